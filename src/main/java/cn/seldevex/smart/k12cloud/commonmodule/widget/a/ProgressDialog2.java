/*
 * Shows a progress AlertDialog with a custom layout and an optional message through one shared
 * instance. show stores the context and message under a class lock and rebuilds the dialog,
 * dismissing any that is still showing; the listener and cancelable flag persist across calls.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldevex.smart.k12cloud.commonmodule.AppResource;

public class ProgressDialog2 extends BaseDialog {
    private Context context;

    private String message;
    private boolean cancelable = false;

    private RelativeLayout messageBox;
    private TextView messageText;

    private AlertDialog dialog;

    private static ProgressDialog2 instance;
    private ProgressDialog2 () {}

    public static ProgressDialog2 show(Context context, String message) {
        synchronized (ProgressDialog2.class) {
            if (instance == null) {
                instance = new ProgressDialog2();
            }

            // The context stays referenced by the shared instance until a later show replaces it.
            instance.context = context;
            instance.message = message;
            instance.buildView();

            return instance;
        }
    }

    private void buildView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppResource.StyleRes.processDialog);
        builder.setCancelable(cancelable);

        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Its activity was destroyed, and the window is already gone.
            }
        }

        dialog = builder.create();

        if (listener != null) {
            listener.onBeforeShow(dialog);
        }

        if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }

        // The layout is set on the window only after show, so it replaces the content AlertDialog
        // installs when first shown.
        dialog.show();

        Window window = dialog.getWindow();

        window.setContentView(AppResource.LayoutRes.comm_progress_dialog);

        messageBox = (RelativeLayout)window.findViewById(AppResource.IdRes.box_info);
        messageText= (TextView) window.findViewById(AppResource.IdRes.txt_info);

        // message must not be null; an empty one hides the message box so only the rest of the
        // layout shows.
        if (!message.isEmpty()) {
            messageBox.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageBox.setVisibility(View.GONE);
        }

        // This listener only forwards the dismissal; dialog keeps pointing at the closed dialog,
        // so isShowing relies on that dialog's own isShowing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
             @Override
             public void onDismiss(DialogInterface dialog) {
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
     * Kept for later shows; on a built dialog it updates cancelability, while touch-outside cancel
     * is enabled only when building.
     */
    public ProgressDialog2 setCancelable(boolean cancelable) {
        this.cancelable = cancelable;

        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }

        return this;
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
