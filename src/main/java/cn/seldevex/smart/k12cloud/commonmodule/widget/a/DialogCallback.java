/*
 * Hooks called before and after a dialog shows, and on its dismissal.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget.a;

import android.support.v7.app.AlertDialog;

public interface DialogCallback {
    void onDismiss();
    void onBeforeShow(AlertDialog dialog);
    void onAfterShow(AlertDialog dialog);
}
