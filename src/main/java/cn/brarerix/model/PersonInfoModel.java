package cn.brarerix.model;

/**
 * 个人信息的一行: 标题和内容
 */
public class PersonInfoModel {

    private String titleName;
    private String info;

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
