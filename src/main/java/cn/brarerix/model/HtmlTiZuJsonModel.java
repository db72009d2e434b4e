/*
 * Gson model for a question group list. Each QuestionEntity has a number, a type_name and a list
 * of ListEntity items, and each of those holds only a number and a title. Every field is @Expose,
 * so a Gson instance set to honour the annotation maps all of them by their exact field names.
 */
package cn.brarerix.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HtmlTiZuJsonModel {
    @Expose
    private List<QuestionEntity> question;

    public void setQuestion(List<QuestionEntity> question) {
        this.question = question;
    }

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    /**
     * One group of questions: its number, its type label and the items under it.
     */
    public static class QuestionEntity {
        @Expose
        private int number;
        /**
         * The snake_case name is kept so that it matches the JSON key "type_name" directly. The
         * accessors follow the same spelling.
         */
        @Expose
        private String type_name;
        /**
         * Null when the JSON has no "list" key, because no default list is assigned.
         */
        @Expose
        private List<ListEntity> list;

        public void setNumber(int number) {
            this.number = number;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public int getNumber() {
            return number;
        }

        public String getType_name() {
            return type_name;
        }

        public List<ListEntity> getList() {
            return list;
        }


        /**
         * A single item inside a group, holding just its number and title text.
         */
        public static class ListEntity {
            @Expose
            private int number;
            @Expose
            private String title;

            public void setNumber(int number) {
                this.number = number;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getNumber() {
                return number;
            }

            public String getTitle() {
                return title;
            }
        }
    }

}
