/*
 * Shows a live camera preview on a SurfaceView and drives focusing. The surface callbacks set the
 * lifecycle: surfaceCreated opens the camera and starts the preview, surfaceChanged asks for
 * autofocus, and surfaceDestroyed releases the camera, leaving it null, which startAutoFocus and
 * focusAt check. For the rear camera a 2:3 preview size between 480 and 720 high is used when one
 * is offered, and the size in use is exposed through getters. Taps given to focusAt become a focus
 * area in the camera's coordinate space, rotated for portrait.
 */
package cn.selnolin.views.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.selnolin.views.utils.DisplayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements Camera.AutoFocusCallback, SurfaceHolder.Callback {
    public static final String TAG = "CameraSurfaceView";
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private int degrees = 0;
    private int cameraWidth = 720;
    /**
     * These defaults hold only until openCamera sets the real preview size.
     */
    private int cameraHeight = 480;
    /**
     * Half the side of the tap focus square, in view pixels.
     */
    private final int focusRange;
    private Camera.AutoFocusCallback autoFocusCallback;
    private boolean isFaceCamera;

    public CameraSurfaceView(Context context) {
        super(context);
        // Adding 0.5 before the int cast rounds to the nearest pixel, for example 80dp at density
        // 2.75 gives 220.0, then 220.5, then 220.
        focusRange = (int) (DisplayUtils.dp2px(context, 80.0F) + 0.5);
        setup(context);
    }

    private void setup(Context context) {
        // degrees is 90 in portrait and stays 0 otherwise; it sets the display rotation and also
        // tells focusAt whether to swap axes.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            degrees = 90;
        }

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void openCamera() {
        // A camera is opened only when none is held; calls after that, such as the one from
        // onAutoFocus, only reapply parameters and restart the preview.
        if (camera == null) {
            if (isFaceCamera) {
                int camId = DisplayUtils.findFrontCameraId();
                if (camId >= 0) {
                    camera = Camera.open(camId);
                } else {//使用后置摄像头
                    // No front camera was found, so the rear one is used and the flag is cleared,
                    // letting the size search below run.
                    isFaceCamera = false;
                    camera = Camera.open();
                }
            } else {
                camera = Camera.open();
            }

            camera.setDisplayOrientation(degrees);
        }

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        boolean isSupport = false;
        int width = parameters.getPreviewSize().width;
        int height = parameters.getPreviewSize().height;
        if (!isFaceCamera) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Takes the first offered size that is 480 to 720 high with height over width
                // equal to 2/3, for example 720x480.
                if (size.height >= 480 && size.height <= 720 && 1f * size.height / size.width == 2f / 3) {//高宽比为2 : 3,高度在480到720之间
                    isSupport = true;
                    cameraWidth = size.width;
                    cameraHeight = size.height;
                    break;
                }

            }
        }

        if(isSupport) {
            parameters.setPreviewSize(cameraWidth, cameraHeight);
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();

                // If the camera rejects the chosen size, the getters go back to the size it
                // already had, so they report what is actually in use.
                cameraWidth = width;
                cameraHeight = height;
            }
        }else {
            cameraWidth = width;
            cameraHeight = height;
        }

        // Failures here are only printed, and the camera stays open without a running preview.
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        // The preview callback is cleared before stopping and releasing; afterwards camera is
        // null, so the focus methods return false.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Autofocus is requested each time the surface changes size or format.
        startAutoFocus();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // The outside listener hears every result, success or not, before this view reacts.
        if (autoFocusCallback != null) {
            autoFocusCallback.onAutoFocus(success, camera);
        }

        if (success) {
            // On success the focus cycle is cancelled and openCamera reapplies continuous-picture
            // mode on the open camera and restarts the preview.
            camera.cancelAutoFocus();
            openCamera();
        }
    }

    public void setOnAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
        this.autoFocusCallback = autoFocusCallback;
    }

    /**
     * Returns whether a focus request was sent, which needs an open camera.
     */
    public boolean startAutoFocus() {
        if (camera != null) {
            camera.autoFocus(this);
            return true;
        }
        return false;
    }

    public boolean focusAt(int x, int y) {
        if (camera == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Camera.Parameters parameters = camera.getParameters();
            // A camera that takes no focus areas only gets plain autofocus.
            if (parameters.getMaxNumFocusAreas() <= 0) {
                return startAutoFocus();
            }
            // The tap is mapped to the camera's -1000..1000 space, which follows the sensor
            // orientation, not the display: in portrait (90 degrees) the axes swap.
            int viewX = (int) (2000f * x / getWidth() - 1000);
            int viewY = (int) (2000f * y / getHeight() - 1000);
            // Example for a 1080x1920 portrait view, a tap at (540, 480) and focusRange 220: viewX
            // is 0 and viewY is -500, so the center becomes (-500, 0); rangeX is 2000*220/1920 =
            // 229 and rangeY is 2000*220/1080 = 407.
            int centerX = degrees == 90 ? viewY : viewX;
            int centerY = degrees == 90 ? -viewX : viewY;
            int rangeX = (int) (2000f * focusRange / (degrees == 90 ? getHeight() : getWidth()));
            int rangeY = (int) (2000f * focusRange / (degrees == 90 ? getWidth() : getHeight()));
            List<Camera.Area> areas = new ArrayList<>();
            // Builds a square of side 2*focusRange view pixels around the tap, clamped to the
            // -1000..1000 area bounds below.
            int left = centerX - rangeX;
            int top = centerY - rangeY;
            int right = centerX + rangeX;
            int bottom = centerY + rangeY;

            // Clamping trims the square at the edges rather than moving it, so a center at -900
            // with rangeX 229 gives left -1129, set to -1000.
            if (left < -1000) {
                left = -1000;
            }
            if (top < -1000) {
                top = -1000;
            }
            if (right > 1000) {
                right = 1000;
            }
            if (bottom > 1000) {
                bottom = 1000;
            }
            Rect area = new Rect(left, top, right, bottom);
            // One area with weight 100, which lies in Camera.Area's allowed range of 1 to 1000.
            areas.add(new Camera.Area(area, 100));
            parameters.setFocusAreas(areas);
            // The preview is stopped around setParameters and restarted in finally, so it resumes
            // even when the camera rejects the areas.
            camera.stopPreview();
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                camera.startPreview();
            }
            // Returns true once the areas are submitted, whether or not the camera accepted them;
            // this path does not call autoFocus.
            return true;
        }

        // Before API 14 focus areas are not available, so only plain autofocus is used.
        return startAutoFocus();
    }

    public boolean getIsFaceCamera() {
        return isFaceCamera;
    }

    public int getFocusRange() {
        return focusRange;
    }

    public int getDegrees() {
        return degrees;
    }

    /**
     * Reports the preview size chosen in the last openCamera call, or the defaults before one.
     */
    public int getCameraWidth() {
        return cameraWidth;
    }

    public int getCameraHeight() {
        return cameraHeight;
    }

}
