package cn.seldevex.smart.k12cloud.commonmodule.response;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The pushed questions as handed to the question page's data_append, one slice at a time.
 */
public class TiMuAnswerModel {

    private List<ListBean> list;
    private JsonObject item_id_all;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public JsonObject getItem_id_all() {
        return item_id_all;
    }

    public void setItem_id_all(JsonObject item_id_all) {
        this.item_id_all = item_id_all;
    }

    public static class ListBean {
        private int bNumber;
        private int type_id;
        private String type_name;
        private int id;
        private int number;
        private String accuracy;
        private String average;
        private String title;
        private int status;

        public void setBNumber(int bNumber) {
            this.bNumber = bNumber;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public void setAverage(String average) {
            this.average = average;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
