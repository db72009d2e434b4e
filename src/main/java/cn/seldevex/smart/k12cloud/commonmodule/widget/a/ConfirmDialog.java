/*
 * Shows a two-button confirmation AlertDialog through a single shared instance. The static show
 * overloads fill in default button labels and delegate to the full one. Under a class lock, that
 * one stores the texts and listeners and builds a fresh AlertDialog, dismissing any that is still
 * showing. The listener, cancelable flag and last dialog persist on the instance across calls, and
 * dismissIfShowing closes whatever it last showed.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.seldevex.smart.k12cloud.commonmodule.utils.AppInfoUtil;

public class ConfirmDialog extends BaseDialog {

    private Context context;

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private boolean cancelable = false;

    private AlertDialog dialog;

    private static ConfirmDialog instance;
    private ConfirmDialog() {
        positiveText = "确定";
        negativeText = "取消";
    }
    /**
     * Uses the default positive and negative labels, with no negative listener.
     */
    public static ConfirmDialog show(Context context,
                                   String title, String message,
                                   DialogInterface.OnClickListener listener) {

        return ConfirmDialog.show(context, title, message,
                "确定", listener,
                "取消", null);
    }

    public static ConfirmDialog show(Context context,
                                     String title, String message, String positiveText,
                                     DialogInterface.OnClickListener listener) {

        return ConfirmDialog.show(context, title, message,
                positiveText, listener,
                "取消", null);
    }

    public static ConfirmDialog show(Context context,
                                     String title, String message,
                                     String positiveText, DialogInterface.OnClickListener positiveListener,
                                     String negativeText, DialogInterface.OnClickListener negativeListener) {

        synchronized (ConfirmDialog.class) {
            if (instance == null) {
                instance = new ConfirmDialog();
            }

            // The context is held only while showDialog runs and is cleared right after, so the
            // shared instance keeps no reference to it between calls; showDialog must not run
            // outside this block.
            instance.context = context;

            instance.title = title;
            instance.message = message;

            instance.positiveText = positiveText;
            instance.negativeText = negativeText;

            instance.positiveListener = positiveListener;
            instance.negativeListener = negativeListener;

            instance.showDialog();
            instance.context = null;

            return instance;
        }
    }

    private void showDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Its activity was destroyed, and the window is already gone.
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);

        dialog = builder.create();

        // onBeforeShow runs before the title, message and buttons are set, so any of those it sets
        // may be overwritten below.
        if (listener != null) {
            listener.onBeforeShow(dialog);
        }

        if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog.setIcon(AppInfoUtil.getAppIcon(context.getApplicationContext()));
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The old dialog, dismissed at the start of a later show, can report its dismissal
                // after dialog already points to the new one; the identity check keeps that from
                // clearing the new reference.
                if (ConfirmDialog.this.dialog == dialog) {
                    ConfirmDialog.this.dialog = null;
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        dialog.show();

        if (listener != null) {
            listener.onAfterShow(dialog);
        }
    }

    /**
     * Kept for later shows of the shared instance; on a dialog already built it updates
     * cancelability, while touch-outside cancel is enabled only when building.
     */
    public ConfirmDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;

        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }

        return this;
    }

    /**
     * Does nothing when no dialog has been shown or the last one is already closed.
     */
    public static void dismissIfShowing() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
