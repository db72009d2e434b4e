package cn.brarerix.widget.screenop;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cn.brarerix.utils.ScreenFrameBuffer;
import cn.brarerix.utils.screen.ScreenSocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.model.MiddleScreenModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;

import io.reactivex.disposables.Disposable;

/**
 * Screen frames for the group PC, sent to the address it gave (MiddleScreenModel). Middle streams
 * until stopped; Short sends one more frame and then stops, so switching a running Middle stream
 * to Short ends it with a last frame.
 */
public class RxScreenShot {

    public enum ShotType {
        Middle, Short
    }

    private static RxScreenShot instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ShotType shotType;
    private Disposable capture;
    private ScreenFrameBuffer buffer;

    public static synchronized RxScreenShot getInstance() {
        if (instance == null) {
            instance = new RxScreenShot();
        }
        return instance;
    }

    public void start(ShotType type) {
        MiddleScreenModel target = ScreenSocketManager.getInstance().getMiddleScreen();
        if (target == null) {
            Logger.logInfo("group screen address unknown");
            return;
        }
        shotType = type;
        if (capture == null) {
            buffer = new ScreenFrameBuffer(target.getIP(), target.getUDPPort());
            capture = ScreenCaptureController.startCapture((FragmentActivity) ActivityStack.getInstance().getTopActivity())
                    .subscribe(this::onFrame, e -> mainHandler.post(this::release));
        }
    }

    private void onFrame(byte[] frame) {
        buffer.addFrame(frame);
        if (shotType == ShotType.Short) {
            mainHandler.post(() -> stop(ShotType.Short));
        }
    }

    public void stop(ShotType type) {
        if (shotType == type) {
            release();
        }
    }

    private void release() {
        shotType = null;
        if (capture != null) {
            capture.dispose();
            capture = null;
            ScreenCaptureController.getInstance().stopCapture();
        }
    }
}
