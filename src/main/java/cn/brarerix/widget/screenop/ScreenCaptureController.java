package cn.brarerix.widget.screenop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Records the screen through MediaProjection and emits it as JPEG frames, at most one each
 * FRAME_INTERVAL ms. Each start asks the user for consent (ScreenCaptureHelper's intent).
 */
public class ScreenCaptureController {

    private static final long FRAME_INTERVAL = 200;
    private static final ScreenCaptureController instance = new ScreenCaptureController();

    public boolean capturing;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ObservableEmitter<byte[]> emitter;
    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;
    private HandlerThread frameThread;
    private Handler frameHandler;
    private long lastFrameTime;

    public static ScreenCaptureController getInstance() {
        return instance;
    }

    public static Observable<byte[]> startCapture(final FragmentActivity activity) {
        return Observable.create(emitter -> instance.mainHandler.post(() -> instance.requestConsent(activity, emitter)));
    }

    private void requestConsent(FragmentActivity activity, ObservableEmitter<byte[]> emitter) {
        stopCapture();
        this.emitter = emitter;
        capturing = true;
        ConsentFragment fragment = new ConsentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "screen_capture_consent").commitNowAllowingStateLoss();
        fragment.startActivityForResult(ScreenCaptureHelper.getInstance(activity).createScreenCaptureIntent(), ConsentFragment.REQUEST_CAPTURE);
    }

    void onConsent(Context context, int resultCode, Intent data) {
        if (emitter == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            ObservableEmitter<byte[]> e = emitter;
            stopCapture();
            e.onError(new Exception("未允许录屏"));
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection granted = manager.getMediaProjection(resultCode, data);
        projection = granted;
        // Stopped from the system UI: end this capture, unless a newer one has begun.
        granted.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (projection == granted) {
                    stopCapture();
                }
            }
        }, mainHandler);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels / 2;
        int height = metrics.heightPixels / 2;
        frameThread = new HandlerThread("screen-frames");
        frameThread.start();
        frameHandler = new Handler(frameThread.getLooper());
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(r -> onImage(r.acquireLatestImage()), frameHandler);
        display = projection.createVirtualDisplay("screen-share", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, frameHandler);
    }

    private void onImage(Image image) {
        if (image == null) {
            return;
        }
        long now = System.currentTimeMillis();
        ObservableEmitter<byte[]> e = emitter;
        if (now - lastFrameTime >= FRAME_INTERVAL && e != null) {
            lastFrameTime = now;
            e.onNext(toJpeg(image));
        }
        image.close();
    }

    /**
     * Rows of the image buffer may be padded past the width, so the bitmap is made as wide as a
     * padded row and then cropped.
     */
    private static byte[] toJpeg(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowWidth = plane.getRowStride() / plane.getPixelStride();
        Bitmap padded = Bitmap.createBitmap(rowWidth, image.getHeight(), Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        Bitmap frame = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 60, out);
        return out.toByteArray();
    }

    public void stopCapture() {
        capturing = false;
        if (display != null) {
            display.release();
            display = null;
        }
        if (reader != null) {
            // Closed on the frame thread, so an image being read there is finished first.
            frameHandler.post(reader::close);
            reader = null;
        }
        if (projection != null) {
            MediaProjection stopping = projection;
            projection = null;
            stopping.stop();
        }
        if (frameThread != null) {
            frameThread.quitSafely();
            frameThread = null;
        }
        if (emitter != null) {
            ObservableEmitter<byte[]> e = emitter;
            emitter = null;
            e.onComplete();
        }
    }

    /**
     * Headless fragment that receives the consent result.
     */
    public static class ConsentFragment extends Fragment {
        static final int REQUEST_CAPTURE = 100;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CAPTURE) {
                instance.onConsent(getActivity().getApplicationContext(), resultCode, data);
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
