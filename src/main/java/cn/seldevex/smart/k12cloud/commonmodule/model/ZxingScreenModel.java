/*
 * Holds Ip, Port, GroupNumber, HostName and Type as plain strings, each marked @Expose so Gson
 * with the annotation filter maps all five.
 */
package cn.seldevex.smart.k12cloud.commonmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ZxingScreenModel implements Serializable {
    @Expose
    private String Ip;
    /**
     * Port is kept as text, so any numeric use needs parsing, and a missing key leaves it null.
     */
    @Expose
    private String Port;
    @Expose
    private String GroupNumber;
    @Expose
    private String HostName;
    @Expose
    private String Type;

    public String getIp() {
        return Ip;
    }

    public void setIp(String ip) {
        Ip = ip;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getGroupNumber() {
        return GroupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        GroupNumber = groupNumber;
    }

    public String getHostName() {
        return HostName;
    }

    public void setHostName(String hostName) {
        HostName = hostName;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
