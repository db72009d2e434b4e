/*
 * Plain data holders for a class record. The top level carries a paging flag, a list of answer
 * image strings, a submitted flag and a list of QuestionEntity items. Each item carries numbering,
 * type, scoring, answer and analysis fields. Every field is marked @Expose, so a Gson instance set
 * to honour that annotation reads and writes all of them. Gson maps JSON keys to the field names
 * as written, not to the accessor names.
 */
package cn.brarerix.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * hasMore, answerImg, isCommit and question make up the whole record.
 */
public class HtmlClassRecordModel {
    @Expose
    private boolean hasMore;
    @Expose
    private List<String> answerImg;
    /*是否代表提交过*/
    @Expose
    private boolean isCommit;
    @Expose
    private List<QuestionEntity> question;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setAnswerImg(List<String> answerImg) {
        this.answerImg = answerImg;
    }

    public void setQuestion(List<QuestionEntity> question) {
        this.question = question;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public List<String> getAnswerImg() {
        return answerImg;
    }

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public boolean isCommit() {
        return isCommit;
    }

    public void setCommit(boolean commit) {
        isCommit = commit;
    }

    /**
     * One question entry. Gson fills it straight from JSON keys that match the field names below,
     * including bNumber with its lowercase b.
     */
    public static class QuestionEntity {
        @Expose
        private int bNumber;
        @Expose
        private int type;
        @Expose
        private String typeName;
        @Expose
        private int itemNumber;
        /**
         * totalScore, score and getScore are three separate doubles that a caller reads apart from
         * one another.
         */
        @Expose
        private double totalScore;
        @Expose
        private String id;
        @Expose
        private int number;
        @Expose
        private String title;
        @Expose
        private double score;
        /**
         * The field is literally named getScore, so its key is "getScore" and its getter becomes
         * getGetScore(). It is separate from score.
         */
        @Expose
        private double getScore;
        @Expose
        private String answer;
        /*如果是选择题**/
        @Expose
        private String selectedOptions;
        @Expose
        private String analysis;
        /**
         * isResponse and isRight are ints, not booleans. A missing key leaves Gson's default of 0.
         */
        @Expose
        private int isResponse;
        @Expose
        private int isRight;

        public void setBNumber(int bNumber) {
            this.bNumber = bNumber;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setItemNumber(int itemNumber) {
            this.itemNumber = itemNumber;
        }

        public void setTotalScore(double totalScore) {
            this.totalScore = totalScore;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public void setGetScore(double getScore) {
            this.getScore = getScore;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setSelectedOptions(String selectedOptions) {
            this.selectedOptions = selectedOptions;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public void setIsResponse(int isResponse) {
            this.isResponse = isResponse;
        }

        public void setIsRight(int isRight) {
            this.isRight = isRight;
        }

        public int getBNumber() {
            return bNumber;
        }

        public int getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getItemNumber() {
            return itemNumber;
        }

        public double getTotalScore() {
            return totalScore;
        }

        public String getId() {
            return id;
        }

        public int getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public double getScore() {
            return score;
        }

        public double getGetScore() {
            return getScore;
        }

        public String getAnswer() {
            return answer;
        }

        public String getSelectedOptions() {
            return selectedOptions;
        }

        public String getAnalysis() {
            return analysis;
        }

        public int getIsResponse() {
            return isResponse;
        }

        public int getIsRight() {
            return isRight;
        }
    }
}
