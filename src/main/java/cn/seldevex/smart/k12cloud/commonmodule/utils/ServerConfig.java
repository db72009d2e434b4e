/*
 * Keeps one process-wide holder for the settings model last passed to setModel, created lazily
 * under a class lock on the first getInstance call. Each getter reads from that model and returns
 * an empty string or 0 until a model is set, so callers need no null check on the model.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import cn.seldevex.smart.k12cloud.commonmodule.model.ZxingModel;

public class ServerConfig {

    private static ServerConfig instance;
    private ZxingModel model;

    public static ServerConfig getInstance() {

        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null)
                    instance = new ServerConfig();
            }
        }
        return instance;
    }

    /**
     * Replaces the model for every later getter call; passing null brings the getters back to
     * their defaults.
     */
    public void setModel(ZxingModel model) {
        this.model = model;
    }

    public String getIp() {
        return model != null ? model.getIp() : "";
    }

    public String getHttpPort() {
        return model != null ? model.getHttpPort() : "";
    }

    public String getUdpPort() {
        return model != null ? model.getUDPPort() : "";
    }

    public String getAsv() {
        return model != null ? model.getASV() : "";
    }

    public int getScreenWidth() {
        return model != null ? model.getSW() : 0;
    }

    public int getScreenHeight() {
        return model != null ? model.getSH() : 0;
    }
}
