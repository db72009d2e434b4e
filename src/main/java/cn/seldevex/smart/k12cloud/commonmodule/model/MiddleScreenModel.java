/*
 * Holds an IP address, a UDP port, a screen size and a screenshot size. Every field carries
 * @Expose, so a Gson instance that requires the annotation reads and writes all six. Under Gson's
 * default naming the JSON keys must match the capitalised field names exactly, such as IP and
 * UDPPort.
 */
package cn.seldevex.smart.k12cloud.commonmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MiddleScreenModel implements Serializable {
    @Expose
    private String IP;
    /**
     * The int fields have no initializer, so any key missing from the JSON leaves the value at 0.
     */
    @Expose
    private int UDPPort;
    @Expose
    private int ScreenWidth;
    @Expose
    private int ScreenHeight;
    @Expose
    private int ScreenShotWidth;
    @Expose
    private int ScreenShotHeight;

    public int getUDPPort() {
        return UDPPort;
    }

    public void setUDPPort(int UDPPort) {
        this.UDPPort = UDPPort;
    }

    public int getScreenWidth() {
        return ScreenWidth;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setScreenWidth(int screenWidth) {
        ScreenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return ScreenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        ScreenHeight = screenHeight;
    }

    public int getScreenShotWidth() {
        return ScreenShotWidth;
    }

    public void setScreenShotWidth(int screenShotWidth) {
        ScreenShotWidth = screenShotWidth;
    }

    public int getScreenShotHeight() {
        return ScreenShotHeight;
    }

    public void setScreenShotHeight(int screenShotHeight) {
        ScreenShotHeight = screenShotHeight;
    }
}
