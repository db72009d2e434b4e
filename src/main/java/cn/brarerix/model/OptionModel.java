package cn.brarerix.model;

/**
 * One answer option shown as a round button: its label and whether it is chosen.
 */
public class OptionModel {

    private String option;
    private boolean checked;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
