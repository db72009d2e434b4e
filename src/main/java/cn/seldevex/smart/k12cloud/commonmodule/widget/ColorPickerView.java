/*
 * Draws a round color swatch that can show a selected state. The swatch color comes from the
 * bgColor attribute (default red) or from setBackgroundColor. When checked is true, draw adds a
 * white 2dp ring inset 3dp from the edge. setChecked and setBackgroundColor both update state and
 * call invalidate to trigger a repaint.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import cn.seldevex.smart.k12cloud.commonmodule.AppResource;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;

public class ColorPickerView extends View {
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private boolean checked = false;
    private int bgColor = Color.RED;
    private Context context;

    /**
     * Only this constructor reads the bgColor attribute. The one- and three-argument forms keep
     * the red default.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = this.context.getTheme().obtainStyledAttributes(
                attrs,
                AppResource.StyleableRes.ColorPickerView,
                0, 0);

        try {
            bgColor = a.getColor(AppResource.StyleableRes.ColorPickerView_bgColor, Color.RED);
        } finally {
            a.recycle();
        }
        initPaints();
    }

    public ColorPickerView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        fillPaint.setColor(bgColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2dp converted to pixels. initPaints must run after context is assigned,
        // because the conversion uses it.
        strokePaint.setStrokeWidth(DisplayUtil.dipToPx(context, 2.0F));
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        this.bgColor = bgColor;
        fillPaint.setColor(this.bgColor);
        invalidate();
    }

    /**
     * Adds anti-aliasing and bitmap filtering to every paint used on the canvas, clearing no
     * flags.
     */
    PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // The radius is half the height, so the circle fits vertically and is centered
        // horizontally. Integer division can shift the center by half a pixel on odd sizes.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2, fillPaint);
        if (checked) {
            // On a 40x40 px view at density 2, the inset is 6 px, so the ring's radius is 20 - 6 =
            // 14.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - DisplayUtil.dipToPx(context, 3.0F), strokePaint);
        }
        // super.draw runs after the circles, so any View background or onDraw content is painted
        // on top of them.
        super.draw(canvas);
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean check) {
        checked = check;
        invalidate();
    }

    public int getColor() {
        return bgColor;
    }
}
