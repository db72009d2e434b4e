package cn.brarerix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One question of a pushed package, as listed in the package's questions.json.
 */
public class QuestionTypeModel implements Serializable {

    @Expose
    private String uuid;
    @Expose
    private int type;// 1 选择题, 2 判断题, 其他 主观题
    @Expose
    private int optionNum;
    @Expose
    private String answer;
    @Expose
    private String score;
    @Expose
    private String missingScore;// 少选得分
    @Expose
    private String bNumber;// 大题号
    @Expose
    private String sNumber;// 小题号
    @Expose
    private String bTitle;// 大题名称
    @Expose
    private String body;// 题目 html
    @Expose
    private String analysis;

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return type;
    }

    public int getOptionNum() {
        return optionNum;
    }

    public String getAnswer() {
        return answer;
    }

    public String getScore() {
        return score;
    }

    public String getMissingScore() {
        return missingScore;
    }

    public String getbNumber() {
        return bNumber;
    }

    public String getsNumber() {
        return sNumber;
    }

    public String getbTitle() {
        return bTitle;
    }

    public String getBody() {
        return body;
    }

    public String getAnalysis() {
        return analysis;
    }
}
