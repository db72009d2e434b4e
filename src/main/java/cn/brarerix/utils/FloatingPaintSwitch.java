/*
 * Shows a small floating image button as an overlay window in the bottom-right corner of the
 * screen. Tapping it removes the button and opens the PaintToolWindow drawing overlay if that
 * window is not already showing. The paint window's exit button calls reshow, so the two overlays
 * take turns on screen. One shared instance is kept, and shown records whether the button is
 * currently attached.
 */
package cn.brarerix.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.brarerix.R;

public class FloatingPaintSwitch {
    private static FloatingPaintSwitch instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean shown;
    private Context context;
    private ImageView switchView;

    /**
     * Double-checked lazy creation. The context passed on the first call is the one kept for every
     * later call.
     */
    public static FloatingPaintSwitch getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatingPaintSwitch.class) {
                if (instance == null) {
                    instance = new FloatingPaintSwitch(context);
                }
            }
        }
        return instance;
    }

    public FloatingPaintSwitch(Context context) {
        this.context = context;
    }

    public boolean isShown() {
        return shown;
    }

    public void showSwitch() {
            // Each call builds a new window manager handle, new layout params and a new ImageView.
            // removeSwitch then detaches only the view created by the latest call.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
            layoutParams= new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, 40, PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // TYPE_TOAST is replaced by TYPE_APPLICATION_OVERLAY on API 26 and above, and the button
        // is pinned to the bottom-right corner.
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        switchView = new ImageView(context);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSwitch();
                if (!PaintToolWindow.getInstance(context).isShown()) {
                    PaintToolWindow.getInstance(context).show();
                }
            }
        });
        switchView.setBackgroundResource(R.mipmap.paint_switch);
        windowManager.addView(switchView, layoutParams);
        switchView.invalidate();
        shown = true;
    }

    public void reshow() {
        showSwitch();
    }

    public void removeSwitch() {
        try {
            if(windowManager!=null&&switchView!=null) {
                windowManager.removeViewImmediate(switchView);
            }
            // This is cleared even when nothing was attached, but it stays unchanged if the
            // removal throws.
            shown = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
