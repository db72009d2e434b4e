package cn.brarerix.model;

import com.google.gson.annotations.Expose;

/**
 * PC "11" Cmd 3 下发的分组信息（Information），学生加入时填上组号和kid发回
 */
public class StudentGroupModel {
    @Expose
    private int GroupNumer;
    @Expose
    private int GroupId;
    @Expose
    private String Kid;

    public int getGroupNumer() {
        return GroupNumer;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public String getKid() {
        return Kid;
    }

    public void setKid(String kid) {
        Kid = kid;
    }
}
