/*
 * Carries a Kid, a Name and an IsStart flag, all @Expose for Gson; isStart and setStart wrap the
 * flag, which stays false when its key is absent.
 */
package cn.seldevex.smart.k12cloud.commonmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ScreenStateModel implements Serializable {
    @Expose
    private String Kid;
    @Expose
    private String Name;
    @Expose
    private boolean IsStart;

    public String getKid() {
        return Kid;
    }

    public void setKid(String kid) {
        Kid = kid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isStart() {
        return IsStart;
    }

    public void setStart(boolean start) {
        IsStart = start;
    }
}
