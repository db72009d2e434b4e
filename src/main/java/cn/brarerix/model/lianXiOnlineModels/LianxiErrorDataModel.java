package cn.brarerix.model.lianXiOnlineModels;

import java.io.Serializable;

/**
 * One self-marked row as sent to exercise_new/marking_myself.
 */
public class LianxiErrorDataModel implements Serializable {
    private String number;
    private int color;
    private String score;

    public LianxiErrorDataModel(String number, int color, String score) {
        this.number = number;
        this.color = color;
        this.score = score;
    }

    public String getNumber() {
        return number;
    }

    public int getColor() {
        return color;
    }

    public String getScore() {
        return score;
    }
}
