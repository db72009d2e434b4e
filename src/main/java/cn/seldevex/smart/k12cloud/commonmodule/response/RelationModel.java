package cn.seldevex.smart.k12cloud.commonmodule.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户关联的学校身份(cloud/index_relation_list)
 */
public class RelationModel implements Serializable {

    private List<RelationListEntity> list = new ArrayList<>();

    public List<RelationListEntity> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "RelationModel{list=" + list + "}";
    }

    public static class RelationListEntity implements Serializable {
        /** 0: 学生 */
        private int user_type;
        private String user_id;
        private String school_token;
        private String school_code;
        private String school_name;

        public int getUser_type() {
            return user_type;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getSchool_token() {
            return school_token;
        }

        public String getSchool_code() {
            return school_code;
        }

        public String getSchool_name() {
            return school_name;
        }

        @Override
        public String toString() {
            return "{user_type=" + user_type + ", user_id=" + user_id + ", school_code=" + school_code + "}";
        }
    }
}
