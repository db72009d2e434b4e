/*
 * In-memory model of a question card. It holds a list of big questions, each with an id, a type, a
 * type name, a big-question score and a list of child questions. Each child stores its id, option
 * counts, the right option and answer, the selected answer, free edit text, selected image
 * strings, OptionModel entries and its own score. No field carries @Expose and no serializer is
 * imported here, so the fields are plain state that callers read and write through the accessors.
 */
package cn.brarerix.model;

import java.util.ArrayList;
import java.util.List;

public class QuestionCardModel {

    /**
     * Null until setQuestion_list is called. No empty default is given here.
     */
    private List<QuestionListEntity> question_list;

    public void setQuestion_list(List<QuestionListEntity> question_list) {
        this.question_list = question_list;
    }

    public List<QuestionListEntity> getQuestion_list() {
        return question_list;
    }

    /**
     * One big question on the card. It groups child questions under a shared id, type and score.
     */
    public static class QuestionListEntity {

        private int id;
        private int type;
        private String type_name;
        private int bigQuestionScore;//大题分值

        public int getBigQuestionScore() {
            return bigQuestionScore;
        }

        public void setBigQuestionScore(int bigQuestionScore) {
            this.bigQuestionScore = bigQuestionScore;
        }

        /**
         * Declared after the score accessors but belongs to the same entity. It is null until
         * setChild_question is called.
         */
        private List<ChildQuestionEntity> child_question;

        public void setId(int id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setChild_question(List<ChildQuestionEntity> child_question) {
            this.child_question = child_question;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getType_name() {
            return type_name;
        }

        public List<ChildQuestionEntity> getChild_question() {
            return child_question;
        }

        /**
         * One sub-question. It pairs the expected answer (right_option, right_answer) with what
         * was entered (select_answer, edit_string, select_imgs).
         */
        public static class ChildQuestionEntity {

            private int child_id;
            /**
             * option and right_option are both plain ints. Nothing here constrains one against the
             * other.
             */
            private int option;
            private int right_option;
            private String right_answer;
            private String select_answer;
            private String edit_string;
            /**
             * Both lists start out empty, so their getters return a non-null list unless a setter
             * later replaces it with null. Callers may add to the returned list directly.
             */
            private List<String> select_imgs = new ArrayList<>();
            private List<OptionModel> optionModelList = new ArrayList<>();
            /**
             * An int, like bigQuestionScore, so fractional scores cannot be stored.
             */
            private int smallQuestionScore;//分值

            public int getSmallQuestionScore() {
                return smallQuestionScore;
            }

            public void setSmallQuestionScore(int smallQuestionScore) {
                this.smallQuestionScore = smallQuestionScore;
            }

            public List<OptionModel> getOptionModelList() {
                return optionModelList;
            }

            public void setOptionModelList(List<OptionModel> optionModelList) {
                this.optionModelList = optionModelList;
            }

            public String getEdit_string() {
                return edit_string;
            }

            public void setEdit_string(String edit_string) {
                this.edit_string = edit_string;
            }

            public List<String> getSelect_imgs() {
                return select_imgs;
            }

            public void setSelect_imgs(List<String> select_imgs) {
                this.select_imgs = select_imgs;
            }

            public String getSelect_answer() {
                return select_answer;
            }

            public void setSelect_answer(String select_answer) {
                this.select_answer = select_answer;
            }

            public void setChild_id(int child_id) {
                this.child_id = child_id;
            }

            public void setOption(int option) {
                this.option = option;
            }

            public void setRight_option(int right_option) {
                this.right_option = right_option;
            }

            public void setRight_answer(String right_answer) {
                this.right_answer = right_answer;
            }

            public int getChild_id() {
                return child_id;
            }

            public int getOption() {
                return option;
            }

            public int getRight_option() {
                return right_option;
            }

            public String getRight_answer() {
                return right_answer;
            }
        }
    }
}
