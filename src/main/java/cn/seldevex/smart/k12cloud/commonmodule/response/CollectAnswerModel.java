package cn.seldevex.smart.k12cloud.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A student's answer as saved in the class record and sent to the PC with "41".
 */
public class CollectAnswerModel implements Serializable {

    @Expose
    private String kid;
    @Expose
    private String version;
    @Expose
    private String zipPackageName;
    @Expose
    private List<String> imgAdressList;
    @Expose
    private List<AnswerBean> answer;

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setZipPackageName(String zipPackageName) {
        this.zipPackageName = zipPackageName;
    }

    public List<String> getImgAdressList() {
        return imgAdressList;
    }

    public void setImgAdressList(List<String> imgAdressList) {
        this.imgAdressList = imgAdressList;
    }

    public List<AnswerBean> getAnswer() {
        return answer;
    }

    public void setAnswer(List<AnswerBean> answer) {
        this.answer = answer;
    }

    public static class AnswerBean implements Serializable {
        @Expose
        private String uuid;
        @Expose
        private String score;
        @Expose
        private String input;
        @Expose
        private String option;
        @Expose
        private int right;// 1 对, 0 错, 2 未答/待批, 3 半对
        @Expose
        private int type;
        @Expose
        private int number;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getInput() {
            return input;
        }

        public void setInput(String input) {
            this.input = input;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }
}
