/*
 * Draggable image card with a fixed size of 200x150dp that snaps to the left or right edge of its
 * parent when released. onDraw paints a border and an inner fill, then the image, and when text is
 * set a gradient strip along the bottom left with the text on top. ACTION_DOWN records the raw
 * touch point and the parent size, each ACTION_MOVE shifts the view by the raw delta clamped to
 * the parent, and ACTION_UP animates x to 0 or to the right edge. Each draw also stores the window
 * bounds, minus the status bar height, in location; after the first release, isLocated, getLeftX
 * and getTopY read from it.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import android.support.v7.widget.AppCompatImageButton;

import cn.seldevex.smart.k12cloud.commonmodule.ResourceIds;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;

public class DragImageActionButton extends AppCompatImageButton {

    /**
     * Its shader is replaced by a new LinearGradient on each text-bar draw.
     */
    private Paint gradientPaint;
    /**
     * Uses borderWidth, which already holds 2 when initPaint runs, because field initialisers run
     * before any constructor body.
     */
    private Paint borderPaint;
    /**
     * Taken from the isDrag XML attribute by the two-argument constructor only; when false, all
     * touches use the default button handling.
     */
    private boolean dragEnabled = true;
    /**
     * True only while a move is actually shifting the view; a press resets it, and isAtEdge
     * depends on it.
     */
    private boolean dragging = true;
    private boolean adsorb = true;
    /**
     * Set on the first release while dragging is enabled and never cleared.
     */
    private boolean located;
    private int parentHeight;
    private int parentWidth;
    /**
     * Last raw screen coordinates; each move is applied as a delta from them.
     */
    private int lastX;
    private int lastY;
    private Paint textPaint;
    private String text;
    /**
     * Initial 10sp size; drawing text longer than five characters switches the paint to 14sp,
     * which then stays.
     */
    private int textSize = 10;
    /**
     * Left, top, right and bottom in window coordinates, with the status bar height taken off both
     * y values, written on every draw.
     */
    private int[] location;

    public int[] getLocation() {
        return location;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public void setAdsorb(boolean adsorb) {
        this.adsorb = adsorb;
    }

    public boolean isLocated() {
        return located;
    }

    /**
     * 获得横坐标
     *
     * @return
     */
    public int getLeftX() {
        if (!located) {
            // Before the first release, reports the right edge from the parent width seen at the
            // last press; that width is 0 until a touch arrives.
            return parentWidth - getWidth();
        }
        return location[0];
    }

    /**
     * 获得纵坐标
     *
     * @return
     */
    public int getTopY() {
        if (!located) {
            // Default y centres a 60dp-tall box: if 60dp converts to 120px, a 1000px parent gives
            // 500 - 60 = 440.
            return parentHeight / 2 - DisplayUtil.dipToPx(getContext(), 60) / 2;
        }
        return location[1];
    }

    public DragImageActionButton(Context context) {
        super(context);
        initPaint();
    }

    public DragImageActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the same styleable and isDrag attribute as the floating button; the other
        // constructors leave dragEnabled true.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.DragFloatActionButton);
        dragEnabled = ta.getBoolean(ResourceIds.Styleable.DragFloatActionButton_isDrag, true);
        ta.recycle();
        initPaint();
    }

    public DragImageActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        // CENTER_CROP scales the image to cover the whole fixed-size view and crops any overflow.
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        //初始化画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(spToPx(getContext(), textSize));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        gradientPaint = new Paint();
        // 边框画笔
        borderPaint = new Paint();
        // The width is in raw pixels, not dp, so the border looks thinner on denser screens.
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#62B4FB"));
        borderPaint.setAntiAlias(true);
        fillPaint = new Paint();
        // 开启抗锯齿
        fillPaint.setAntiAlias(true);
        // 开启抖动防止失真
        fillPaint.setDither(true);
        // 设置画笔为填充模式
        fillPaint.setStyle(Paint.Style.FILL);
        // 默认为白色 : 画笔颜色
        fillPaint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragEnabled) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            // Masking removes the pointer-index bits so the switch sees only the action code.
            int event_code = event.getAction() & MotionEvent.ACTION_MASK;
            switch (event_code) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    // A press starts as not dragging, so a tap with no movement can reach the
                    // click handling if the view is at an edge.
                    dragging = false;
                    // Asks ancestors not to intercept this gesture, so enclosing scrolling views
                    // do not take over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    lastX = rawX;
                    lastY = rawY;
                    if (getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) getParent();
                        // Parent size is refreshed on each press and is the bound for every move
                        // in the gesture.
                        parentHeight = viewGroup.getHeight();
                        parentWidth = viewGroup.getWidth();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Without a measured parent there is no bound to clamp to, so the move is
                    // ignored.
                    if (parentHeight <= 0 || parentWidth == 0) {
                        dragging = false;
                        break;
                    }
                    dragging = true;
                    int dx = rawX - lastX;
                    int dy = rawY - lastY;
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    // Only a zero delta on both axes gives 0 here, so any real pixel movement
                    // counts as a drag.
                    if (distance == 0) {
                        dragging = false;
                        break;
                    }
                    float x = getX() + dx;
                    float y = getY() + dy;
                    // Clamps x to the range 0 to parentWidth - width: in a 1080px parent a
                    // 400px-wide card is kept at or below 680.
                    x = x < 0 ? 0 : x > parentWidth - getWidth() ? parentWidth - getWidth() : x;
                    // Same clamp as x, applied to the new y.
                    y = y < 0 ? 0 : y > parentHeight - getHeight() ? parentHeight - getHeight() : y;
                    setX(x);
                    setY(y);
                    lastX = rawX;
                    lastY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isAtEdge()) {
                        setPressed(false);
                        if (adsorb) {
                            // The side is chosen by the raw screen x of the finger against half
                            // the parent width; the right branch animates by the remaining
                            // distance to parentWidth - width.
                            if (rawX >= parentWidth / 2) {
                                animate().setInterpolator(new DecelerateInterpolator()).setDuration(500)
                                        .xBy(parentWidth - getWidth() - getX()).start();
                            } else {
                                ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                                oa.setInterpolator(new DecelerateInterpolator());
                                oa.setDuration(500);
                                oa.start();
                            }
                        }
                    }
                    // Set on every release, so the getters switch to the drawn location from then
                    // on.
                    located = true;
                    break;
            }
            // Only a tap on an edge reaches the superclass, so clicks fire there; every other
            // event in drag mode is consumed here.
            if (isAtEdge()) {
                return super.onTouchEvent(event);
            } else {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtEdge() {
        // Edge means x exactly 0 or exactly parentWidth - width, and only while the gesture has
        // not moved the view.
        if (!dragging && (getX() == 0 || getX() == parentWidth - getWidth())) {
            return true;
        }
        return false;
    }

    /**
     * 设置Button文本
     *
     * @param text
     */
    public void setText(String text) {
        this.text = text;
        // postInvalidate makes this callable from any thread.
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border and fill are painted before super.onDraw, so the image is drawn over them,
        // and the text bar afterwards covers the image.
        drawBorder(canvas);
        super.onDraw(canvas);
        // With no text, only location is refreshed, so the getters stay current either way.
        if (TextUtils.isEmpty(text)) {
            int[] vLoc = new int[2];
            getLocationInWindow(vLoc);
            setLocation(new int[]{vLoc[0], vLoc[1] - DisplayUtil.getStatusBarHeight(getContext()),
                    vLoc[0] + getWidth(), vLoc[1] + getHeight() - DisplayUtil.getStatusBarHeight(getContext())});
            return;
        }
        if (text.length() > 5) {
            textPaint.setTextSize(spToPx(getContext(), 14));
        }
        drawTextBar(canvas);
        int[] vLoc = new int[2];
        getLocationInWindow(vLoc);
        setLocation(new int[]{vLoc[0], vLoc[1] - DisplayUtil.getStatusBarHeight(getContext()),
                vLoc[0] + getWidth(), vLoc[1] + getHeight() - DisplayUtil.getStatusBarHeight(getContext())});
    }

    private void drawTextBar(Canvas canvas) {
        Rect targetRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), targetRect);
        float w = targetRect.width();
        Paint.FontMetricsInt fontInt = textPaint.getFontMetricsInt();
        float th = fontInt.bottom - fontInt.top;
        float yi = getHeight() - (getHeight() - th) / 2 - fontInt.bottom;
        yi += dpToPx(getContext(), 5);
        //画面底部渐变条
        float top = getHeight() - dpToPx(getContext(), 24);
        float bottom = getHeight();
        RectF rectF = new RectF(0, top, dpToPx(getContext(), 80), bottom);
        LinearGradient linearGradient = new LinearGradient(0, getHeight(),
                dpToPx(getContext(), 80),
                getHeight(),
                new int[]{Color.parseColor("#FF62B4FB"), Color.parseColor("#4062B4FB"),
                        Color.parseColor("#0062B4FB")},
                new float[]{0f, (float) (72.0 / 96), 1f}, Shader.TileMode.CLAMP);
        gradientPaint.setShader(linearGradient);
        canvas.drawRect(rectF, gradientPaint);

        //画出文字
        canvas.drawText(this.text, dpToPx(getContext(), 8), getHeight() - dpToPx(getContext(), 6), textPaint);

    }

    private int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    //设置控件高宽度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure runs first, then its result is always overwritten with 200x150dp, so the
        // parent's measure specs do not change the measured size.
        setMeasuredDimension(
                DisplayUtil.dipToPx(getContext(), 200),
                DisplayUtil.dipToPx(getContext(), 150));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_data", super.onSaveInstanceState());
        bundle.putInt("lastX", lastX);
        bundle.putInt("lastY", lastY);
        bundle.putBoolean("isDrag", dragging);
        bundle.putBoolean("isAdsorb", adsorb);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        Parcelable ps = bundle.getParcelable("super_data");
        lastX = bundle.getInt("lastX");
        lastY = bundle.getInt("lastY");
        dragging = bundle.getBoolean("isDrag");
        adsorb = bundle.getBoolean("isAdsorb");
        super.onRestoreInstanceState(ps);
    }

    /**
     * Declared here but set before any constructor body runs, so initPaint reads 2.
     */
    private int borderWidth = 2;

    /**
     * 画边框和内部背景
     *
     * @param canvas
     */
    private void drawBorder(Canvas canvas) {
        // A zero corner radius makes drawRoundRect draw plain rectangles.
        int radius = 0;
        // Integer division gives 1 for a border of 2, half the stroke width, so a stroke centred
        // on this rectangle stays inside the view.
        float adjustWidth = borderWidth / 2;
        RectF rectBg = new RectF(adjustWidth, adjustWidth, getWidth() - adjustWidth, getHeight() - adjustWidth);
        canvas.drawRoundRect(rectBg, radius, radius, borderPaint);
        // 画边框内侧的白色背景
        float adjustWidth1 = borderWidth;
        RectF rect1 = new RectF(adjustWidth1, adjustWidth1, getWidth() - adjustWidth1, getHeight() - adjustWidth1);
        canvas.drawRoundRect(rect1, radius, radius, fillPaint);
    }

    /**
     * Assigned in initPaint; it has no initialiser, so this declaration after the constructors
     * does not reset it.
     */
    private Paint fillPaint;

}
