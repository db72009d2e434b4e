package cn.brarerix.model;

/**
 * 局域网内通过UDP广播找到的PC大屏
 */
public class PcInfoModel {
    private String hostName;
    private String ip;
    private String port;
    private String lPort;
    private int type;
    private int groupNumber;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getlPort() {
        return lPort;
    }

    public void setlPort(String lPort) {
        this.lPort = lPort;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }
}
