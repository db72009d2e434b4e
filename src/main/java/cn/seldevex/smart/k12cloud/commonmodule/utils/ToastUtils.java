/*
 * Keeps one reusable Toast, so each new message replaces the text of the same toast instead of
 * queuing another. getInstance must be called with a Context before showToast. Until then the
 * static toast is null and showToast does nothing.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * ToastUtils
 */
public class ToastUtils {

    private static volatile ToastUtils instance = null;

    public static Toast toast;

    public static ToastUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils(context);
                }
            }
        }
        return instance;
    }

    private ToastUtils(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Borrows the standard toast view from makeText, because Toast.setText needs that standard
        // view and would otherwise throw.
        toast.setView(Toast.makeText(context, "", Toast.LENGTH_SHORT).getView());
    }

    /**
     * 显示Toast
     * @param msg 显示信息
     */
    public static void showToast(String msg) {
        // Null or empty messages are ignored and leave the current toast as it is.
        if (toast == null || TextUtils.isEmpty(msg)) return;
        toast.setText(msg);
        toast.show();
    }

    public static  void cancelToast() {
        if (toast != null) toast.cancel();
    }
}
