package cn.brarerix.widget.handwrite;

/**
 * A replay speed: its label and the pause between two points in ms.
 */
public class MultipleModel {
    private final String value;
    private final int millis;
    private boolean check;

    public MultipleModel(String value, int millis, boolean check) {
        this.value = value;
        this.millis = millis;
        this.check = check;
    }

    public String getValue() {
        return value;
    }

    public int getMillis() {
        return millis;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
