/*
 * A serializable data holder for the settings that SocketManager receives as the JSON body of a
 * "07" packet, fills through Gson and hands to ServerConfig. Each field carries @Expose, which
 * matters when the Gson in use is built to skip fields without it. With Gson's default naming, the
 * JSON keys must match these capitalized field names exactly, such as "Ip" or "HttpPort".
 */
package cn.seldevex.smart.k12cloud.commonmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ZxingModel implements Serializable {

    /**
     * Integer fields take JSON numbers; a key missing from the body leaves the value at 0.
     */
    @Expose
    private int SH;

    @Expose
    private int SW;
    /**
     * socket地址
     */
    @Expose
    private String Ip;
    /**
     * socket端口
     */
    @Expose
    private String Port;

    /**
     * The ports arrive as text, while SocketManager.connect takes an int port, so a value read
     * from here must be parsed before it can be passed there.
     */
    @Expose
    private String HttpPort;

    @Expose
    private String UDPPort;

    @Expose
    private String ATV;

    @Expose
    private String ASV;

    @Expose
    private String ITV;

    @Expose
    private String ISV;

    @Expose
    private String PV;

    public int getSH() {
        return SH;
    }

    public void setSH(int SH) {
        this.SH = SH;
    }

    public int getSW() {
        return SW;
    }

    public void setSW(int SW) {
        this.SW = SW;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String Ip) {
        this.Ip = Ip;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String Port) {
        this.Port = Port;
    }

    public String getHttpPort() {
        return HttpPort;
    }

    public void setHttpPort(String HttpPort) {
        this.HttpPort = HttpPort;
    }

    public String getUDPPort() {
        return UDPPort;
    }

    public void setUDPPort(String UDPPort) {
        this.UDPPort = UDPPort;
    }

    public String getATV() {
        return ATV;
    }

    public void setATV(String ATV) {
        this.ATV = ATV;
    }

    public String getASV() {
        return ASV;
    }

    public void setASV(String ASV) {
        this.ASV = ASV;
    }

    public String getITV() {
        return ITV;
    }

    public void setITV(String ITV) {
        this.ITV = ITV;
    }

    public String getISV() {
        return ISV;
    }

    public void setISV(String ISV) {
        this.ISV = ISV;
    }

    public String getPV() {
        return PV;
    }

    public void setPV(String PV) {
        this.PV = PV;
    }
}
