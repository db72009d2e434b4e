package cn.seldevex.smart.k12cloud.commonmodule.db.hand_write;

/**
 * A handwritten note: local_path lists its .point and .png files, comma-separated; reserve_1 is
 * its page count.
 */
public class HandWriteModel {

    private String priKey;
    private String title;
    private String course_id;
    private String create_time;
    private String local_path;
    private String reserve_1;
    private String reserve_2;
    private String reserve_3;
    private String reserve_4;
    private String reserve_5;

    public HandWriteModel() {
    }

    public HandWriteModel(String priKey, String title, String course_id, String create_time, String local_path,
                          String reserve_1, String reserve_2, String reserve_3, String reserve_4, String reserve_5) {
        this.priKey = priKey;
        this.title = title;
        this.course_id = course_id;
        this.create_time = create_time;
        this.local_path = local_path;
        this.reserve_1 = reserve_1;
        this.reserve_2 = reserve_2;
        this.reserve_3 = reserve_3;
        this.reserve_4 = reserve_4;
        this.reserve_5 = reserve_5;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getReserve_1() {
        return reserve_1;
    }

    public void setReserve_1(String reserve_1) {
        this.reserve_1 = reserve_1;
    }

    public String getReserve_2() {
        return reserve_2;
    }

    public void setReserve_2(String reserve_2) {
        this.reserve_2 = reserve_2;
    }

    public String getReserve_3() {
        return reserve_3;
    }

    public void setReserve_3(String reserve_3) {
        this.reserve_3 = reserve_3;
    }

    public String getReserve_4() {
        return reserve_4;
    }

    public void setReserve_4(String reserve_4) {
        this.reserve_4 = reserve_4;
    }

    public String getReserve_5() {
        return reserve_5;
    }

    public void setReserve_5(String reserve_5) {
        this.reserve_5 = reserve_5;
    }
}
