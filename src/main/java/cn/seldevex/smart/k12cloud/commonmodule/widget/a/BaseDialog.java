/*
 * Holds one optional DialogCallback that subclasses notify when showing and dismissing.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget.a;

public class BaseDialog {

    public DialogCallback listener;

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }
}
