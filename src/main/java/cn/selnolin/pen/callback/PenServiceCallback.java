package cn.selnolin.pen.callback;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Registered with the pen service: hands its reports to the screen's callback on the handler's
 * thread (the main thread by default), and reports the service's death as an error.
 */
public class PenServiceCallback implements PenActivityCallback, IBinder.DeathRecipient {
    private volatile PenActivityCallback callback;
    private final Handler handler;

    public PenServiceCallback(PenActivityCallback callback) {
        this(callback, null);
    }

    public PenServiceCallback(PenActivityCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    private void deliver(final Report report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PenActivityCallback target = callback;
                if (target != null) {
                    report.to(target);
                }
            }
        });
    }

    private interface Report {
        void to(PenActivityCallback target);
    }

    @Override
    public void onStateChanged(final int state, final String macAddress) {
        deliver(target -> target.onStateChanged(state, macAddress));
    }

    @Override
    public void onPenServiceError(final String macAddress) {
        deliver(target -> target.onPenServiceError(macAddress));
    }

    @Override
    public void onPenPositionChanged(final int type, final int x, final int y, final int pressure, final byte state) {
        deliver(target -> target.onPenPositionChanged(type, x, y, pressure, state));
    }

    @Override
    public void onUgeePenWidthAndHeight(final int width, final int height, final int userIdLength) {
        deliver(target -> target.onUgeePenWidthAndHeight(width, height, userIdLength));
    }

    @Override
    public void onUgeeBattery(final int battery) {
        deliver(target -> target.onUgeeBattery(battery));
    }

    @Override
    public void binderDied() {
        onPenServiceError("");
    }

    public void release() {
        callback = null;
    }
}
