package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;

/**
 * A self-marking row with its question type and whether it is a sub-question.
 */
public class LianxiErrorDataTypeModel implements Serializable {
    private String number;
    private int color;
    private String score;
    private int typeid;
    private boolean chil;

    public LianxiErrorDataTypeModel(String number, int color, String score, int typeid, boolean chil) {
        this.number = number;
        this.color = color;
        this.score = score;
        this.typeid = typeid;
        this.chil = chil;
    }

    public String getNumber() {
        return number;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getTypeid() {
        return typeid;
    }

    public boolean isChil() {
        return chil;
    }
}
