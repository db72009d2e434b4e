package cn.seldevex.smart.k12cloud.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The body of the PC's "40" message: which package to fetch and what it holds.
 * classType: 1 客观题, 2 主观题, 3 课堂练习, 4 课堂测验, 5 资源文件, 6 投票.
 * fileType: 2 pdf, 5 图片, 9 网页题目, 10 多张图片 ...
 */
public class SocketPackageModel implements Serializable {

    @Expose
    private String version;
    @Expose
    private String classUuid;
    @Expose
    private String classTitle;
    @Expose
    private int classType;
    @Expose
    private int fileType;
    @Expose
    private String packageName;// PC上的课件包文件名
    @Expose
    private String course_id;
    @Expose
    private String course_name;

    public String getVersion() {
        return version;
    }

    public String getClassUuid() {
        return classUuid;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public int getClassType() {
        return classType;
    }

    public int getFileType() {
        return fileType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }
}
