package cn.seldevex.smart.k12cloud.commonmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * 学生信息(user/info)
 */
public class UserInfoModel implements Serializable {

    private String name;
    private String avatar;
    private int student_id;
    private String grade_name;
    private int class_id;
    private String class_name;
    /** 学生所在的其他班级 */
    private List<ClassArrBean> class_arr;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStudent_id() {
        return student_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public List<ClassArrBean> getClass_arr() {
        return class_arr;
    }

    public static class ClassArrBean implements Serializable {
        private int class_id;
        private String class_name;

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }
    }
}
