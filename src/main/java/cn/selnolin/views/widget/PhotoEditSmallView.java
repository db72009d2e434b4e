/*
 * ImageView that, while marked focused, draws a border rectangle inset by half the border width;
 * setFocused stores the flag and requests a redraw.
 */
package cn.selnolin.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoEditSmallView extends ImageView {

    private Paint borderPaint = new Paint();
    private Rect borderRect = new Rect();
    private int borderWidth;
    private boolean focused;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (focused) {
            // The inset keeps a stroke centred on the edge inside the view, e.g. borderWidth 4
            // gives a rect from 2 to width-2.
            int left = 0 + borderWidth/2, top = 0 + borderWidth/2;
            int right = getWidth() - borderWidth/2, bottom = getHeight() - borderWidth/2;

            this.borderRect.set(left, top, right, bottom);

            canvas.drawRect(this.borderRect, borderPaint);
        }
    }

    public void setFocused(boolean f) {
        focused = f;
        invalidate();
    }

    protected PhotoEditSmallView() {
        super(null);
    }

    public PhotoEditSmallView(Context context) {
        super(context);
        // Only the style is set; colour and stroke width keep Paint defaults.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public PhotoEditSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }
}
