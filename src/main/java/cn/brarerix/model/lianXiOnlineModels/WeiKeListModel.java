/*
 * Serializable wrapper around a list of entries. Each entry holds a creation string, play count,
 * power, source, uuid and teacher name. Every field carries Gson's @Expose, so a Gson built to
 * skip fields without that annotation still reads and writes all of them; with a default Gson the
 * annotation changes nothing.
 */
package cn.brarerix.model.lianXiOnlineModels;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class WeiKeListModel implements Serializable{

    @Expose
    private List<ListBean> list;


    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested type that must stay Serializable for the outer list to serialize. Int fields
     * that are never filled in keep Java's default of 0.
     */
    public static class ListBean implements Serializable{

        @Expose
        private String created;
        @Expose
        private int play_count;
        @Expose
        private int power;

        @Expose
        private int source;
        @Expose
        private String uuid;
        @Expose
        private String teacher_name;

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }


        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }
    }
}
