package cn.seldevex.smart.k12cloud.commonmodule.widget.canvasview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An image with strokes drawn over it. In pen mode (PEN_MODE) one finger draws; two fingers, or
 * one finger in any other mode, zoom and move the image together with its strokes.
 */
public class PinchZoomCanvasView extends View {

    public static final int PEN_MODE = 4;

    private final List<Path> paths = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private boolean needKeepMatrix;
    private int penMode;
    private int penColor = Color.BLACK;
    private Path drawing;
    private float lastX, lastY;

    public PinchZoomCanvasView(Context context) {
        this(context, null);
    }

    public PinchZoomCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * A null bitmap gives a blank board. Unless the matrix is kept, the image is fitted to the
     * view again.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (!needKeepMatrix) {
            fitImage();
        }
        invalidate();
    }

    public void setImageResource(int resId) {
        setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setNeedKeepMatrix(boolean needKeepMatrix) {
        this.needKeepMatrix = needKeepMatrix;
    }

    public void setPenMode(int penMode) {
        this.penMode = penMode;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    /**
     * Number of strokes drawn.
     */
    public int getSize() {
        return paths.size();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            colors.remove(colors.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        paths.clear();
        colors.clear();
        invalidate();
    }

    /**
     * Clears the strokes and undoes any zoom.
     */
    public void reset() {
        fitImage();
        clear();
    }

    private void fitImage() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!needKeepMatrix) {
            fitImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(matrix);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        for (int i = 0; i < paths.size(); i++) {
            strokePaint.setColor(colors.get(i));
            canvas.drawPath(paths.get(i), strokePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                if (penMode == PEN_MODE) {
                    float[] p = toContent(x, y);
                    drawing = new Path();
                    drawing.moveTo(p[0], p[1]);
                    paths.add(drawing);
                    colors.add(penColor);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the stroke just begun into a zoom.
                if (drawing != null) {
                    undo();
                    drawing = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing != null) {
                    float[] p = toContent(x, y);
                    drawing.lineTo(p[0], p[1]);
                } else if (event.getPointerCount() == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = null;
                break;
        }
        return true;
    }

    private float[] toContent(float x, float y) {
        float[] point = {x, y};
        matrix.invert(inverse);
        inverse.mapPoints(point);
        return point;
    }
}
