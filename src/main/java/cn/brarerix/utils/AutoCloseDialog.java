/*
 * Shows a message dialog on ActivityStack's top activity as soon as it is constructed. The
 * dialog's label counts down from countdownSeconds, and it dismisses itself when the countdown
 * finishes. Closing it with the button or by timeout cancels the countdown and then calls the
 * DismissCallback, if one has been set by then.
 */
package cn.brarerix.utils;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Countdown;

public class AutoCloseDialog {
    private Countdown countdown;
    /**
     * Read only when the dialog is dismissed, so it may be set after construction even though the
     * constructor already shows the dialog.
     */
    public DismissCallback dismissCallback;
    private AlertDialog dialog;
    /**
     * Used for the first label text and the countdown length; changing it after construction has
     * no effect, because show has already run.
     */
    private int countdownSeconds = 5;

    /**
     * A top activity must exist at construction time, since both the view inflation and the
     * builder use it.
     */
    public AutoCloseDialog(String message) {
        show(message);
    }


    public static AutoCloseDialog create2(String message) {
        return new AutoCloseDialog(message);
    }

    public void show(String message) {
        View view = View.inflate(ActivityStack.getInstance().getTopActivity(), R.layout.auto_dialog_message_layout, null);
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        TextView tv_second = (TextView) view.findViewById(R.id.tv_second);
        tv_message.setText(message);
        tv_second.setText(countdownSeconds + "秒后弹窗自动关闭");
        dialog = new AlertDialog.Builder(ActivityStack.getInstance().getTopActivity()).setIcon(R.mipmap.ic_launcher).setView(view).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AutoCloseDialog.this.dialog.dismiss();
            }
        }).create();
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stopping the countdown here keeps ticks from writing into a dialog that has
                // already been dismissed.
                if (countdown != null) {
                    countdown.cancel();
                }
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
            }
        });
        dialog.setTitle("提示");
        dialog.show();
        // The countdown starts after show, so tick handlers can find tv_second inside the dialog's
        // content.
        startCountdown();
    }

    private void startCountdown() {
        countdown = new Countdown(countdownSeconds, true);
        countdown.setListener(new Countdown.CountdownListener() {
            @Override
            public void onTimeText(String s) {
            }

            @Override
            public void onTick(Long aLong) {
                // Writes the value each tick reports into the label that was inflated in show.
                TextView tv_show = (TextView) dialog.findViewById(R.id.tv_second);
                tv_show.setText(aLong + "秒后弹窗自动关闭");
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinish() {
                if (countdown != null)
                    countdown.cancel();
                // This dismissal also fires onDismiss, so the callback runs on a timeout just as
                // it does on a button press.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public interface DismissCallback {
        void onDismissed();
    }
}
