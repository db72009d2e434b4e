package cn.brarerix.widget.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a replay one point at a time: each point joins the previous one of its stroke with a line
 * of the stroke's colour and width. drawPoint may be called from a background thread.
 */
public class AutoDrawView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private PointBean last;

    public AutoDrawView(Context context) {
        this(context, null);
    }

    public AutoDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public synchronized void drawPoint(PointBean point) {
        if (bitmapCanvas == null) {
            if (getWidth() <= 0 || getHeight() <= 0) return;
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        try {
            paint.setColor(Color.parseColor(point.getColor()));
        } catch (RuntimeException e) {
            paint.setColor(Color.BLACK);
        }
        paint.setStrokeWidth(point.getWidth());
        if (point.isFirst() || last == null) {
            bitmapCanvas.drawPoint(point.getX(), point.getY(), paint);
        } else {
            bitmapCanvas.drawLine(last.getX(), last.getY(), point.getX(), point.getY(), paint);
        }
        last = point.isLast() ? null : point;
        postInvalidate();
    }

    public synchronized void clear() {
        last = null;
        if (bitmapCanvas != null) {
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        postInvalidate();
    }

    public synchronized void release() {
        last = null;
        bitmapCanvas = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
