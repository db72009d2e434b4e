package cn.seldevex.smart.k12cloud.commonmodule.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.seldevex.smart.k12cloud.commonmodule.AppResource;

/**
 * Waiting dialog with a message, in the comm_progress_dialog layout; cancelling it reaches the
 * ProgressCancelListener.
 */
public class LoadingDialog {

    private final AlertDialog dialog;
    private ProgressCancelListener cancelListener;

    private LoadingDialog(Context context, String message) {
        dialog = new AlertDialog.Builder(context, AppResource.StyleRes.processDialog).setCancelable(false).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onCancelProgress();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setContentView(AppResource.LayoutRes.comm_progress_dialog);
        TextView messageText = (TextView) dialog.getWindow().findViewById(AppResource.IdRes.txt_info);
        messageText.setText(message);
        dialog.getWindow().findViewById(AppResource.IdRes.box_info)
                .setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public static LoadingDialog create(Context context, String message) {
        return new LoadingDialog(context, message);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCancelListener(ProgressCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
