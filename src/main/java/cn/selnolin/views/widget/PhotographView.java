/*
 * Hosts a camera preview surface with a focus indicator on top, and turns preview frames into
 * bitmaps for a listener. When a tap is released, the surface is asked to focus at that point; if
 * it accepts, the indicator square is centred on the tap. Autofocus results arrive here as the
 * surface's callback and set the indicator's focused state. Each frame passed to onPreviewFrame is
 * encoded from NV21 to JPEG and decoded to a bitmap in a background task, rotated by the camera
 * angle, then handed to the listener on the main thread.
 */
package cn.selnolin.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import cn.selnolin.views.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;

/**
 * 功能描述:拍照View<br/>
 */
public class PhotographView extends RelativeLayout implements Camera.AutoFocusCallback, Camera.PreviewCallback {
    public static final String TAG = "PhotographView";

    /**
     * 功能描述:拍照监听<br/>
     */
    public interface OnPhotographListener {
        void onPhotographed(Bitmap bitmap);
    }

    private CameraSurfaceView surfaceView;
    private CameraFocusView focusView;
    private OnPhotographListener listener;

    public PhotographView(Context context) {
        super(context);
        surfaceView = new CameraSurfaceView(context);
        surfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.setOnAutoFocusCallback(this);

        focusView = new CameraFocusView(context);
        // The indicator is a square twice the focus range, so subtracting the range from a point
        // centres the square on that point.
        focusView.setFocusSize(surfaceView.getFocusRange() * 2, surfaceView.getFocusRange() * 2);
        setGravity(Gravity.CENTER);
        addView(surfaceView);
        addView(focusView);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (surfaceView != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        if (surfaceView.focusAt(x, y)) {
                            focusView.setFocusOffset(x - surfaceView.getFocusRange(), y - surfaceView.getFocusRange());
                        }
                    }
                    // Down and move events are consumed too, because a view that declines the down
                    // event does not receive the matching ACTION_UP.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    public void clearViews() {
        removeAllViews();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Starts the indicator at the centre: a 1080x1920 view with a focus range of 100 gives
        // offset (440, 860).
        int x = w / 2 - surfaceView.getFocusRange();
        int y = h / 2 - surfaceView.getFocusRange();
        focusView.setFocusOffset(x, y);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Each frame starts its own task, with preview width, height and angle as the three
        // parameters; a front-facing camera passes a negated angle, and decodeFrame forwards that
        // sign to rotate as its third argument.
        new PreviewDecodeTask(data).execute(surfaceView.getCameraWidth(), surfaceView.getCameraHeight(), surfaceView.getIsFaceCamera() ? -surfaceView.getDegrees() : surfaceView.getDegrees());
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        focusView.setFocused(success);
    }

    public void setOnPhotographListener(OnPhotographListener listener) {
        this.listener = listener;
    }

    public int getCameraWidth() {
        if (surfaceView != null) {
            return surfaceView.getCameraWidth();
        } else {
            return 0;
        }
    }

    public int getCameraHeight() {
        if (surfaceView != null) {
            return surfaceView.getCameraHeight();
        } else {
            return 0;
        }
    }

    /**
     * 功能描述:预览数据异步转码<br/>
     */
    private class PreviewDecodeTask extends AsyncTask<Integer, Void, Bitmap> {

        PreviewDecodeTask(byte[] data) {
            this.frameData = data;
        }

        protected Bitmap decodeFrame(Integer... params) {
            Bitmap bitmap = null;
            // Expects exactly width, height and angle. A null frame, another parameter count or a
            // failed JPEG encode yields null, and the listener receives that null. The whole frame
            // is compressed at quality 100, the stream is pre-sized to the raw frame length, and a
            // zero angle skips rotation.
            if (frameData != null && params.length == 3) {
                YuvImage image = new YuvImage(frameData, ImageFormat.NV21, params[0], params[1], null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream(frameData.length);
                if (image.compressToJpeg(new Rect(0, 0, params[0], params[1]), 100, stream)) {
                    byte[] data = stream.toByteArray();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (params[2] != 0) {
                        bitmap = BitmapUtils.rotate(bitmap, params[2], params[2] < 0);
                    }
                }
            }
            return bitmap;
        }

        protected void deliverResult(Bitmap result) {
            if (listener != null) {
                listener.onPhotographed(result);
            }
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return decodeFrame(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            deliverResult(result);
        }

        private byte[] frameData;
    }

}
