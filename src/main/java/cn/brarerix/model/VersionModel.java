package cn.brarerix.model;

/**
 * 最新版本(version_last)
 */
public class VersionModel {

    /** 版本号(versionCode) */
    private int number;
    private String version;
    /** 更新说明 */
    private String sub_type_name;
    private String download;
    /** 1: 强制更新 */
    private int mandatory;

    public int getNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    public String getSub_type_name() {
        return sub_type_name;
    }

    public String getDownload() {
        return download;
    }

    public int getMandatory() {
        return mandatory;
    }
}
