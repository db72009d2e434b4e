package cn.seldevex.smart.k12cloud.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The answer card's questions as handed to the question-set page's data_append.
 */
public class AnswerTiZuDaTiModel {

    @Expose
    private List<ListBean> list;

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        @Expose
        private int number;
        @Expose
        private int id;
        @Expose
        private int bNumber;
        @Expose
        private int type_id;
        @Expose
        private String type_name;
        @Expose
        private String questionType;
        @Expose
        private int optionsNumber;
        @Expose
        private String title;

        public void setNumber(int number) {
            this.number = number;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setBNumber(int bNumber) {
            this.bNumber = bNumber;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public void setOptionsNumber(int optionsNumber) {
            this.optionsNumber = optionsNumber;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
