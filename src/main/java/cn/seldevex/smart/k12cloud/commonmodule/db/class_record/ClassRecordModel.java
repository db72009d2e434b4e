/*
 * Holds one class record as a plain mutable bean with twenty fields, each with a getter and
 * setter, matching the columns that ClassRecordModelDao reads and writes. The DAO builds instances
 * through the all-argument constructor when it loads a row. It reads them back through the getters
 * when it binds an insert or update. Only reserve_2 starts with a value other than the Java
 * default: it starts as "0".
 */
package cn.seldevex.smart.k12cloud.commonmodule.db.class_record;

/**
 * @des 课堂记录数据库
 */
public class ClassRecordModel {

    //主键
    private String priKey;
    //测试标题
    private String title;
    //接收时间
    private String receiver_time;
    //提交时间
    private String commit_time;
    //科目名称
    private String course_name;
    //科目id
    private String course_id;
    //课堂类型
    private int class_type;
    //文件类型
    private Integer file_type;
    //单项正确
    private Integer single_correct;
    //当前测试是否已提交
    private boolean isCommited;
    //答对题目数
    private String right_number;
    //所有题目数
    private String all_number;
    //文件地址
    private String local_path;
    //唯一标识
    private String uuid;
    //保存答案
    private String answer_json;
    //预留字段1
    private String reserve_1;
    //预留字段2，默认 "0"
    private String reserve_2 = "0";
    //预留字段3
    private String reserve_3;
    //预留字段4
    private String reserve_4;
    //预留字段5
    private String reserve_5;

    /**
     * Leaves reserve_2 at "0", class_type at 0, isCommited at false and every other field null.
     * The DAO binds title, receiver_time, commit_time and course_id without a null check, so set
     * them before inserting such a bean.
     */
    public ClassRecordModel() {
    }

    /**
     * Sets only the primary key; every other field keeps the no-arg defaults, including reserve_2
     * = "0".
     */
    public ClassRecordModel(String priKey) {
        this.priKey = priKey;
    }

    /**
     * Parameters follow the DAO's column ordinals 0 to 19, because readEntity passes cursor values
     * to this constructor by position. Reordering them without changing the DAO would load values
     * into the wrong fields.
     */
    public ClassRecordModel(String priKey, String title, String receiver_time,
                            String commit_time, String course_name, String course_id, int class_type, Integer file_type,
                            Integer single_correct, boolean isCommited, String right_number, String all_number,
                            String local_path, String uuid, String answer_json, String reserve_1, String reserve_2,
                            String reserve_3, String reserve_4, String reserve_5) {
        this.priKey = priKey;
        this.title = title;
        this.receiver_time = receiver_time;
        this.commit_time = commit_time;
        this.course_name = course_name;
        this.course_id = course_id;
        this.class_type = class_type;
        this.file_type = file_type;
        this.single_correct = single_correct;
        this.isCommited = isCommited;
        this.right_number = right_number;
        this.all_number = all_number;
        this.local_path = local_path;
        this.uuid = uuid;
        this.answer_json = answer_json;
        this.reserve_1 = reserve_1;
        // Replaces the "0" default with whatever is passed, including null. A row whose RESERVE_2
        // column is NULL therefore loads with reserve_2 null, not "0".
        this.reserve_2 = reserve_2;
        this.reserve_3 = reserve_3;
        this.reserve_4 = reserve_4;
        this.reserve_5 = reserve_5;
    }

    public String getPriKey() {
        return this.priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReceiver_time() {
        return this.receiver_time;
    }

    public void setReceiver_time(String receiver_time) {
        this.receiver_time = receiver_time;
    }

    public String getCommit_time() {
        return this.commit_time;
    }

    public void setCommit_time(String commit_time) {
        this.commit_time = commit_time;
    }

    public String getCourse_name() {
        return this.course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCourse_id() {
        return this.course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    /**
     * A primitive int, so an unset value is 0; it maps to the NOT NULL CLASS_TYPE column.
     */
    public int getClass_type() {
        return this.class_type;
    }

    public void setClass_type(int class_type) {
        this.class_type = class_type;
    }

    /**
     * A boxed Integer, so null can stand for a NULL FILE_TYPE column; the DAO skips binding it
     * when it is null.
     */
    public Integer getFile_type() {
        return this.file_type;
    }

    public void setFile_type(Integer file_type) {
        this.file_type = file_type;
    }

    public Integer getSingle_correct() {
        return this.single_correct;
    }

    public void setSingle_correct(Integer single_correct) {
        this.single_correct = single_correct;
    }

    /**
     * The DAO stores this as INTEGER 1 or 0 and reads any nonzero value back as true.
     */
    public boolean getIsCommited() {
        return this.isCommited;
    }

    public void setIsCommited(boolean isCommited) {
        this.isCommited = isCommited;
    }

    public String getRight_number() {
        return this.right_number;
    }

    public void setRight_number(String right_number) {
        this.right_number = right_number;
    }

    /**
     * Kept as a string, like right_number, so callers must parse it before using it as a number.
     */
    public String getAll_number() {
        return this.all_number;
    }

    public void setAll_number(String all_number) {
        this.all_number = all_number;
    }

    public String getLocal_path() {
        return this.local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAnswer_json() {
        return this.answer_json;
    }

    public void setAnswer_json(String answer_json) {
        this.answer_json = answer_json;
    }

    public String getReserve_1() {
        return this.reserve_1;
    }

    public void setReserve_1(String reserve_1) {
        this.reserve_1 = reserve_1;
    }

    /**
     * Returns "0" on a bean built with the no-arg or key-only constructor until something else is
     * set.
     */
    public String getReserve_2() {
        return this.reserve_2;
    }

    public void setReserve_2(String reserve_2) {
        this.reserve_2 = reserve_2;
    }

    public String getReserve_3() {
        return this.reserve_3;
    }

    public void setReserve_3(String reserve_3) {
        this.reserve_3 = reserve_3;
    }

    public String getReserve_4() {
        return this.reserve_4;
    }

    public void setReserve_4(String reserve_4) {
        this.reserve_4 = reserve_4;
    }

    public String getReserve_5() {
        return this.reserve_5;
    }

    public void setReserve_5(String reserve_5) {
        this.reserve_5 = reserve_5;
    }


}
