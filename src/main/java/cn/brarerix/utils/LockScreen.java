package cn.brarerix.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 教师锁屏：盖住整个屏幕的悬浮层，解锁时移除
 */
public class LockScreen {

    private static LockScreen instance;
    private WindowManager windowManager;
    private View lockView;

    public static synchronized LockScreen getInstance() {
        if (instance == null) {
            instance = new LockScreen();
        }
        return instance;
    }

    public boolean isLocked() {
        return lockView != null;
    }

    public static Builder create(Context context) {
        return new Builder(context.getApplicationContext());
    }

    private void unlock() {
        if (lockView != null) {
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lockView = null;
        }
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable;
        private View view;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * true: 返回键仍交给下面的界面处理；false: 锁屏层拦截所有按键
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder show() {
            LockScreen lock = getInstance();
            if (lock.isLocked() || view == null) {
                return this;
            }
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (cancelable) {
                flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, type, flags, PixelFormat.OPAQUE);
            view.setClickable(true);
            lock.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            lock.windowManager.addView(view, params);
            lock.lockView = view;
            return this;
        }

        /**
         * 解锁，然后回调
         */
        public Builder setUnlockListener(UnlockListener listener) {
            getInstance().unlock();
            if (listener != null) {
                listener.onUnlock();
            }
            return this;
        }

        public interface UnlockListener {
            void onUnlock();
        }
    }
}
