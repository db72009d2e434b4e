package cn.brarerix.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, once enabled, zooms (up to maxScale times its first size) and moves under the
 * fingers, and with rotation enabled also turns with a two-finger twist.
 */
public class RotatePhotoView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean zoomEnabled;
    private boolean rotateEnabled;
    private float maxScale = 3f;
    private float baseScale;
    private float lastX, lastY, lastAngle;

    public RotatePhotoView(Context context) {
        this(context, null);
    }

    public RotatePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = Math.max(baseScale / scale, Math.min(detector.getScaleFactor(), baseScale * maxScale / scale));
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void enable() {
        zoomEnabled = true;
    }

    public void enableRotate() {
        rotateEnabled = true;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Gestures start from the picture as the scale type laid it out.
            matrix.set(getImageMatrix());
            baseScale = currentScale();
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (rotateEnabled) {
                        float angle = angle(event);
                        matrix.postRotate(angle - lastAngle, scaleDetector.getFocusX(), scaleDetector.getFocusY());
                        lastAngle = angle;
                    }
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down continues the move from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
        }
        setImageMatrix(matrix);
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
