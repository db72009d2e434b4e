package cn.selnolin.pen.optimize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * Joins a stroke's points with quadratic curves through their midpoints, at each point's width.
 */
public class DefaultPenDrawer implements PenDrawer {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private PenPoint last;

    public DefaultPenDrawer(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setPaint(Paint paint) {
        this.paint = new Paint(paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void handleTouchEvent(MotionEvent event, Canvas canvas) {
        float width = paint.getStrokeWidth() > 0 ? paint.getStrokeWidth() : 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(new PenPoint((byte) 17, event.getX(), event.getY(), width, 0));
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(new PenPoint((byte) 17, event.getX(), event.getY(), width, 0), canvas);
                break;
            default:
                endStroke(new PenPoint((byte) 0, event.getX(), event.getY(), width, 0), canvas);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (last != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public synchronized void startStroke(PenPoint point) {
        path.reset();
        path.moveTo(point.x, point.y);
        last = point;
    }

    @Override
    public synchronized void continueStroke(PenPoint point, Canvas canvas) {
        if (last == null) {
            startStroke(point);
            return;
        }
        float midX = (last.x + point.x) / 2, midY = (last.y + point.y) / 2;
        path.quadTo(last.x, last.y, midX, midY);
        paint.setStrokeWidth(point.width);
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
        path.reset();
        path.moveTo(midX, midY);
        last = point;
    }

    @Override
    public synchronized void endStroke(PenPoint point, Canvas canvas) {
        if (last != null && canvas != null) {
            path.lineTo(point.x, point.y);
            canvas.drawPath(path, paint);
        }
        path.reset();
        last = null;
    }
}
