package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The round floating view a screen shrinks into on back; tapping it brings that screen back.
 */
public class ScreenScaleManager {

    private static final ScreenScaleManager instance = new ScreenScaleManager();
    private static final int SIZE_DP = 64;
    private static final int MARGIN_DP = 16;

    private TextView floatView;
    private WindowManager windowManager;
    private Class<? extends Activity> scaledActivity;

    public static ScreenScaleManager getInstance() {
        return instance;
    }

    /**
     * Adds the float view, still transparent, at the right edge of the screen.
     */
    public void prepareScale(Activity activity) {
        scaledActivity = activity.getClass();
        if (floatView != null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int size = DisplayUtil.dipToPx(context, SIZE_DP);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.x = DisplayUtil.dipToPx(context, MARGIN_DP);
        floatView = new TextView(context);
        floatView.setText("投屏");
        floatView.setGravity(Gravity.CENTER);
        floatView.setTextColor(0xFFFFFFFF);
        floatView.setBackgroundResource(android.R.drawable.presence_online);
        floatView.setAlpha(0f);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, scaledActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                removeFloatView();
                context.startActivity(intent);
            }
        });
        windowManager.addView(floatView, params);
    }

    /**
     * Where the float view sits on screen: {left, top, width, height}.
     */
    public int[] getLocation(Activity activity) {
        int size = DisplayUtil.dipToPx(activity, SIZE_DP);
        int margin = DisplayUtil.dipToPx(activity, MARGIN_DP);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        return new int[]{width - margin - size, (height - size) / 2, size, size};
    }

    public View getFloatView() {
        return floatView;
    }

    public void finishScale(Activity activity) {
        if (floatView != null) {
            floatView.setAlpha(1f);
        }
    }

    private void removeFloatView() {
        if (floatView != null) {
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
    }
}
