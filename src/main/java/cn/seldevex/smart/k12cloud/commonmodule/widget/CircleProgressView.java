/*
 * Draws a circular progress gauge on a canvas: a grey-toned background ring, then up to 100 short
 * tick marks at 3.6° steps, coloured for the first count of them, then three text strings at fixed
 * dp positions. The constructor sets a default 60dp radius, which onMeasure turns into an exact
 * size when the parent does not force one. onSizeChanged then recomputes radius and diameter from
 * the real size, and onDraw centres the ring and ticks at diameter / 2. The public setters only
 * store values and call invalidate, so each draw reads the latest count and strings.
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

import cn.seldevex.smart.k12cloud.commonmodule.ResourceIds;

/**
 * 圆形进度条
 */
public class CircleProgressView extends View {

    /**
     * Inset of the ring in pixels, fixed at 10 by readAttributes; it shrinks radius in
     * onSizeChanged and is the y where each tick starts.
     */
    private float margin;
    private float radius;
    private float defaultTextSize;
    private Paint ringPaint;
    private int progressColor;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Pixel side used as the drawing centre reference: the ring and the tick rotation are both
     * centred at diameter / 2 on each axis.
     */
    private int diameter;
    private Paint centerPaint;
    private Paint unitPaint;
    private Paint suffixPaint;
    private String textDesc = "";
    private String rateTitle = "";
    private String textSymbol = "";
    /**
     * Number of ticks to colour; the loop has 100 slots, so values above 100 colour all of them
     * and zero or negative values colour none.
     */
    private int count = 0;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //读取属性配置
        readAttributes(attrs);
        //初始化画笔
        initRingPaint();

        // Set on the canvas in onDraw, so anti-alias and bitmap filtering apply to every paint
        // used there, even paints that lack those flags.
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Depends on readAttributes having already set radius to 60dp. onMeasure may only shrink
        // diameter, and onSizeChanged sets it to the smaller side of the view.
        diameter = (int) (radius * 2);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setDither(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(Color.parseColor("#202833"));
        // Text sizes go through scaledDensity and follow the user's font scale, while the text
        // positions in onDraw are fixed dp values.
        centerPaint.setTextSize(spToPx(context, 36));


        unitPaint = new Paint();
        unitPaint.setAntiAlias(true);
        unitPaint.setDither(true);
        unitPaint.setStyle(Paint.Style.FILL);
        unitPaint.setColor(Color.parseColor("#9CA1A8"));
        unitPaint.setTextSize(spToPx(context, 12));

        suffixPaint = new Paint();
        suffixPaint.setAntiAlias(true);
        suffixPaint.setDither(true);
        suffixPaint.setStyle(Paint.Style.FILL);
        suffixPaint.setColor(Color.parseColor("#202833"));
        suffixPaint.setTextSize(spToPx(context, 12));

    }

    /**
     * 初始化进度条画笔
     */
    private void initRingPaint() {
        // Shared by the background ring and the ticks; each of those methods sets the colour and
        // stroke width it needs before drawing.
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
    }

    /**
     * 读取属性配置
     *
     * @param attrs
     */
    private void readAttributes(AttributeSet attrs) {
        // Only the default text size comes from XML; margin, radius and progress colour are fixed
        // here, and the TypedArray is recycled right after reading.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.WatchBoard);
        margin = 10;
        defaultTextSize = ta.getDimension(ResourceIds.Styleable.WatchBoard_default_text_size, toSp(16));
        // Initial radius used by onMeasure: at density 2.0 this is 120px, so a wrap_content side
        // becomes padding + 1 + 240.
        radius = dpToPx(getContext(), 60);
        progressColor = Color.parseColor("#40C873");
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fits the ring to the shorter side: for a 200x160 view, radius = (160 - 10) / 2 = 75 and
        // diameter = 160, so the circle is centred at (80, 80) with 5px left on each side of the
        // short dimension.
        radius = (Math.min(w, h) - margin) / 2;
        diameter = Math.min(w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Any mode other than EXACTLY, such as wrap_content, is replaced by an exact size of the
        // ring diameter plus padding and one extra pixel.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getPaddingLeft() + 1 + 2 * radius + getPaddingRight()), MeasureSpec.EXACTLY);
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getPaddingTop() + 1 + 2 * radius + getPaddingBottom()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only lowers diameter to the measured width; height is not considered here, and
        // onSizeChanged later sets the value actually used.
        diameter = Math.min(diameter, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        // 画进度背景圆环
        drawBackgroundRing(canvas);
        // 画进度圆环
        drawTicks(canvas);
        //画中央数字
        float countTextWidth = centerPaint.measureText(textDesc);
        // Text is centred horizontally on x = radius, and the baselines are fixed at 84dp for the
        // number and 38dp for the title, independent of the measured size.
        float countTextX = radius - countTextWidth / 2;
        float countTextBaseline = dpToPx(getContext(), 84);
        canvas.drawText(textDesc, countTextX, countTextBaseline, centerPaint);
        //画达标人数
        float rateTextWidth = unitPaint.measureText(rateTitle);
        float rateTextX = radius - rateTextWidth / 2;
        float rateTextBaseline = dpToPx(getContext(), 38);
        canvas.drawText(rateTitle, rateTextX, rateTextBaseline, unitPaint);
        //画符号
        float fuhaoTextWidth = dpToPx(getContext(), 92);
        // The symbol starts at a fixed 92dp from the left, on the same 84dp baseline as the
        // number.
        float fuhaoTextX = fuhaoTextWidth;
        float fuhaoTextBaseline = dpToPx(getContext(), 84);
        canvas.drawText(textSymbol, fuhaoTextX, fuhaoTextBaseline, suffixPaint);
    }

    /**
     * 画笔点
     *
     * @param canvas
     */
    private void drawTicks(Canvas canvas) {
        // Walks 100 slots of 3.6° each, one full turn; the canvas is rotated after each slot, so
        // every tick is drawn as the same vertical line at the top.
        int percent = 100;
        for (int i = 0; i < percent; i++) {
            ringPaint.setColor(progressColor);
            ringPaint.setStrokeWidth((float) (dpToPx(getContext(), 2)));
            // A slot is coloured only when i < count: count 30 colours slots 0 to 29, the last at
            // 29 × 3.6 = 104.4° clockwise from the top.
            if (count == 0 || i > count - 1) {
            } else {
                // The tick runs from y = margin to margin + 6; with the onSizeChanged radius the
                // ring's top sits at y = margin / 2, so the tick lies inside it.
                canvas.drawLine(diameter / 2, margin, diameter / 2, margin + 6, ringPaint);
            }
            // The hundred rotations add up to 360°, so the text drawn after drawTicks comes out
            // upright.
            canvas.rotate(3.6f, diameter / 2, diameter / 2);
        }
    }

    /**
     * 画进度背景圆环
     */
    private void drawBackgroundRing(Canvas canvas) {
        ringPaint.setColor(Color.parseColor("#E1E6E9"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth((float) (dpToPx(getContext(), 2)));
        // The 2dp stroke is centred on radius, so half of it lies outside the circle of that
        // radius.
        canvas.drawCircle(diameter / 2, diameter / 2, radius, ringPaint);
    }

    private float toSp(int value) {
        return spToPx(getContext(), value);
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 2dp at density 2.625 gives 5.25 + 0.5 = 5.75, truncated to
        // 5.
        return (int) (dp * scale + 0.5f);
    }

    private int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * 刷新控件
     *
     * @param rateTitle
     * @param count
     * @param textSymbol
     */
    public void setRate(String rateTitle, int count, String textSymbol) {
        // Sets the centre text to the decimal form of count, replacing any text from setTextDesc,
        // and redraws once for all four fields.
        this.rateTitle = rateTitle;
        this.count = count;
        this.textDesc = count + "";
        this.textSymbol = textSymbol;
        invalidate();
    }


    /**
     * 刷新控件
     *
     * @param textDesc
     */
    public void setTextDesc(String textDesc) {
        // Lets the centre text differ from count; a later setRate replaces it again.
        this.textDesc = textDesc;
        invalidate();
    }

    /**
     * 刷新控件
     *
     * @param rateTitle
     */
    public void setRateTitle(String rateTitle) {
        this.rateTitle = rateTitle;
        invalidate();
    }

    /**
     * 刷新控件
     *
     * @param textFuHao
     */
    public void setTextFuHao(String textFuHao) {
        this.textSymbol = textFuHao;
        invalidate();
    }

    /**
     * 刷新控件
     *
     * @param count
     */
    public void setCount(int count) {
        // Changes only the tick count, so the centre text keeps its old value until setTextDesc or
        // setRate is called.
        this.count = count;
        invalidate();
    }

}
