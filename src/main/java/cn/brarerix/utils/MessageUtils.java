package cn.brarerix.utils;

import android.view.View;
import android.widget.Toast;

/**
 * Short messages shown over a screen, from any view on it.
 */
public class MessageUtils {
    public static void showMessage(View view, String message) {
        if (view != null && message != null) {
            Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(View view, String message) {
        showMessage(view, message);
    }
}
