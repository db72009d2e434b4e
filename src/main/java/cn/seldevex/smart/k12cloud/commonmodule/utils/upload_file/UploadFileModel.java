package cn.seldevex.smart.k12cloud.commonmodule.utils.upload_file;

/**
 * 文件上传的返回数据: 文件在文件服务器上的地址
 */
public class UploadFileModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
