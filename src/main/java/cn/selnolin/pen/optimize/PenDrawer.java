package cn.selnolin.pen.optimize;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * Draws strokes point by point: the open stroke in draw, finished segments onto the given canvas.
 */
public interface PenDrawer {

    void setPaint(Paint paint);

    void handleTouchEvent(MotionEvent event, Canvas canvas);

    void draw(Canvas canvas);

    void startStroke(PenPoint point);

    void continueStroke(PenPoint point, Canvas canvas);

    void endStroke(PenPoint point, Canvas canvas);
}
