package cn.selnolin.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The eraser's outline: a circle of the given radius.
 */
public class RubberView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public RubberView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        int size = (int) (radius * 2) + 2;
        setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(radius + 1, radius + 1, radius, paint);
    }
}
