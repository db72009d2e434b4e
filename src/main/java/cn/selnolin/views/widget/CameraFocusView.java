/*
 * Draws a stroked rectangle marking a camera focus area, green once focused and red otherwise; the
 * setters store size, offset or state and request a redraw.
 */
package cn.selnolin.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class CameraFocusView extends View {
    private Paint paint;
    private Rect rect;
    private int focusWidth;
    private int focusHeight;
    private int offsetX;
    private int offsetY;
    private boolean focused;

    public CameraFocusView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        rect = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rebuilt from the offset and size on each draw; until setFocusSize is called both sizes
        // are 0, so the rectangle is empty.
        rect.set(offsetX, offsetY, offsetX + focusWidth, offsetY + focusHeight);
        // The stroke color is chosen from the focused flag at draw time.
        paint.setColor(focused ? Color.GREEN : Color.RED);
        canvas.drawRect(rect, paint);
    }

    public void setFocusSize(int focusWidth, int focusHeight) {
        this.focusWidth = focusWidth;
        this.focusHeight = focusHeight;
        invalidate();
    }

    public void setFocusOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        invalidate();
    }

    public void setFocused(boolean f) {
        // Redraws only when the state actually changes, so repeated calls with the same value cost
        // nothing.
        if(focused != f) {
            focused = f;
            invalidate();
        }
    }
}
