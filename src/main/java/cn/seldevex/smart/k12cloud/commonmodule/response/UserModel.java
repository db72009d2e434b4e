package cn.seldevex.smart.k12cloud.commonmodule.response;

/**
 * 云平台登录(cloud/member/login_app)返回的用户
 */
public class UserModel {

    private String mobile;
    private String email;
    private String kid;
    private String token;
    private String file;
    private String preview_url;
    private String file_up;
    private String tod_domain;

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getKid() {
        return kid;
    }

    public String getToken() {
        return token;
    }

    public String getFile() {
        return file;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public String getFile_up() {
        return file_up;
    }

    public String getTod_domain() {
        return tod_domain;
    }
}
