package cn.seldevex.smart.k12cloud.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The answer card the question-set page returns through android.onGetQuestioncardData.
 */
public class CollectAnswerTiZuModel {

    @Expose
    private boolean is_answer;
    @Expose
    private List<String> answer_img;
    @Expose
    private List<QuestionBean> question;

    public boolean isIs_answer() {
        return is_answer;
    }

    public List<String> getAnswer_img() {
        return answer_img;
    }

    public List<QuestionBean> getQuestion() {
        return question;
    }

    public static class QuestionBean {
        @Expose
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            @Expose
            private int number;
            @Expose
            private String questionType;// single, multi, 2, 3
            @Expose
            private String selectedOptions;

            public int getNumber() {
                return number;
            }

            public String getQuestionType() {
                return questionType;
            }

            public String getSelectedOptions() {
                return selectedOptions;
            }
        }
    }
}
