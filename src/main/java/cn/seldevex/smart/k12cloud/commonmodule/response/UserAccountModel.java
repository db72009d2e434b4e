package cn.seldevex.smart.k12cloud.commonmodule.response;

import java.io.Serializable;

/**
 * 本地保存的登录账号
 */
public class UserAccountModel implements Serializable {

    private String kid;
    private long login_time;
    private String email;
    private String phone;
    private String schoolToken;
    private String school_code;
    private String schoolName;
    private String regoinName;
    private String loginId;
    private String relationToken;
    private CommonInfoModel commonInfoModel;
    private RelationModel relationModel;
    private RelationModel.RelationListEntity relationListEntity;
    private UserInfoModel userInfoModel;

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSchoolToken() {
        return schoolToken;
    }

    public void setSchoolToken(String schoolToken) {
        this.schoolToken = schoolToken;
    }

    public String getSchool_code() {
        return school_code;
    }

    public void setSchool_code(String school_code) {
        this.school_code = school_code;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getRegoinName() {
        return regoinName;
    }

    public void setRegoinName(String regoinName) {
        this.regoinName = regoinName;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setRelationToken(String relationToken) {
        this.relationToken = relationToken;
    }

    public void setCommonInfoModel(CommonInfoModel commonInfoModel) {
        this.commonInfoModel = commonInfoModel;
    }

    public void setRelationModel(RelationModel relationModel) {
        this.relationModel = relationModel;
    }

    public RelationModel.RelationListEntity getRelationListEntity() {
        return relationListEntity;
    }

    public void setRelationListEntity(RelationModel.RelationListEntity relationListEntity) {
        this.relationListEntity = relationListEntity;
    }

    public UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }

    public void setUserInfoModel(UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;
    }

    /**
     * 文件服务等地址
     */
    public static class CommonInfoModel implements Serializable {
        private String fileUrl;
        private String fileUpUrl;
        private String previewUrl;
        private String webViewHost;

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public void setFileUpUrl(String fileUpUrl) {
            this.fileUpUrl = fileUpUrl;
        }

        public void setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
        }

        public void setWebViewHost(String webViewHost) {
            this.webViewHost = webViewHost;
        }
    }
}
