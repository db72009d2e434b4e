/*
 * Image button that the user can drag within its parent and that then snaps to the left or right
 * edge, with optional text drawn near its middle. ACTION_DOWN records the raw touch point and the
 * parent size. Each ACTION_MOVE shifts the view by the raw delta, clamped to the parent. ACTION_UP
 * animates x to 0 or to the right edge depending on which half the finger is in. onDraw stores the
 * view's window bounds, minus the status bar height, in location, and after the first release
 * getLeftX and getTopY report from it. The touch fields are saved to and restored from a Bundle.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import android.support.v7.widget.AppCompatImageButton;

import cn.seldevex.smart.k12cloud.commonmodule.ResourceIds;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;

public class DragFloatActionButton extends AppCompatImageButton {

    /**
     * Set from the isDrag XML attribute in the two-argument constructor only; when false, touches
     * go straight to the default button handling.
     */
    private boolean dragEnabled = true;
    /**
     * True only while ACTION_MOVE is actually moving the view; isAtEdge reads it to decide whether
     * a touch ends in the normal click handling.
     */
    private boolean dragging = true;
    private boolean adsorb = true;
    private int parentHeight;
    private int parentWidth;
    /**
     * Last raw screen coordinates; each move is applied as a delta from them rather than as an
     * absolute position.
     */
    private int lastX;
    private int lastY;
    private Paint textPaint;
    private String text;
    private int textSize = 16;
    /**
     * Four ints written by onDraw: left, top, right and bottom in window coordinates, with the
     * status bar height taken off both y values.
     */
    private int[] location;
    /**
     * Set on the first ACTION_UP while dragging is enabled and never cleared; until then the
     * getters report a default position.
     */
    private boolean located;

    public int[] getLocation() {
        return location;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    public void setAdsorb(boolean adsorb) {
        this.adsorb = adsorb;
    }

    /**
     * 获得横坐标
     *
     * @return
     */
    public int getLeftX() {
        if (!located) {
            // Default x is the right edge, using the parent width from the last ACTION_DOWN;
            // before any touch parentWidth is 0, giving -getWidth().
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
            // Default y centres a 60dp-tall box in the parent: if 60dp converts to 120px, a 1000px
            // parent gives 500 - 60 = 440.
            return parentHeight / 2 - DisplayUtil.dipToPx(getContext(), 60) / 2;
        }
        return location[1];
    }

    public DragFloatActionButton(Context context) {
        super(context);
        initPaint();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the XML attribute; the other two keep dragEnabled at true.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.DragFloatActionButton);
        dragEnabled = ta.getBoolean(ResourceIds.Styleable.DragFloatActionButton_isDrag, true);
        ta.recycle();
        initPaint();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(spToPx(getContext(), textSize));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragEnabled) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            // Masking removes the pointer-index bits, leaving only the action code for the switch.
            int event_code = event.getAction() & MotionEvent.ACTION_MASK;
            switch (event_code) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    // A press starts as not dragging; only a real move sets it to true, which lets
                    // isAtEdge pass a tap on an edge to the normal click handling.
                    dragging = false;
                    // Asks ancestors such as scrolling containers not to take over the gesture
                    // once it has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    lastX = rawX;
                    lastY = rawY;
                    if (getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) getParent();
                        // Parent size is read again on each press, so move clamping follows any
                        // parent resize between gestures.
                        parentHeight = viewGroup.getHeight();
                        parentWidth = viewGroup.getWidth();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Without a measured parent there is nothing to clamp against, so the move is
                    // ignored.
                    if (parentHeight <= 0 || parentWidth == 0) {
                        dragging = false;
                        break;
                    }
                    dragging = true;
                    int dx = rawX - lastX;
                    int dy = rawY - lastY;
                    // The distance is 0 only when dx and dy are both 0, since any nonzero integer
                    // delta gives a root of at least 1.
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    if (distance == 0) {
                        dragging = false;
                        break;
                    }
                    float x = getX() + dx;
                    float y = getY() + dy;
                    // Clamps x to the range 0 to parentWidth - width: in a 1080px parent with a
                    // 120px view, a target of 1000 becomes 960.
                    x = x < 0 ? 0 : x > parentWidth - getWidth() ? parentWidth - getWidth() : x;
                    // Keeps y within 0 .. parentHeight - height.
                    y = y < 0 ? 0 : y + getHeight() > parentHeight ? parentHeight - getHeight() : y;
                    setX(x);
                    setY(y);
                    // Updated only after a real move, so the next delta is measured from the
                    // position just applied.
                    lastX = rawX;
                    lastY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isAtEdge()) {
                        setPressed(false);
                        if (adsorb) {
                            // Picks the side by the finger's raw screen x against half the parent
                            // width; the right branch animates by the remaining distance, the left
                            // one animates x to 0.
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
                    // Set on every release, taps included, so the getters read location from then
                    // on.
                    located = true;
                    break;
            }
            // A tap on an edge passes the event to the superclass so clicks still fire there; in
            // every other case the view consumes the event itself.
            if (isAtEdge()) {
                return super.onTouchEvent(event);
            } else {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtEdge() {
        // Counts as an edge only if x is exactly 0 or exactly parentWidth - width and the current
        // gesture has not moved the view.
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
        // postInvalidate lets this be called from any thread.
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without text only location is refreshed, so the getters stay current whether or not text
        // is shown.
        if (TextUtils.isEmpty(text)) {
            int[] vLoc = new int[2];
            getLocationInWindow(vLoc);
            setLocation(new int[]{vLoc[0], vLoc[1] - DisplayUtil.getStatusBarHeight(getContext()),
                    vLoc[0] + getWidth(), vLoc[1] + getHeight() - DisplayUtil.getStatusBarHeight(getContext())});
            return;
        }
        // The 14sp size is stored in the paint, so it stays in effect for later draws.
        if (text.length() > 5) {
            textPaint.setTextSize(spToPx(getContext(), 14));
        }
        Rect targetRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), targetRect);
        float w = targetRect.width();
        Paint.FontMetricsInt fontInt = textPaint.getFontMetricsInt();
        float th = fontInt.bottom - fontInt.top;
        // Baseline that vertically centres the font box: height 120, top -30 and bottom 8 give th
        // = 38 and yi = 120 - 41 - 8 = 71, before the 12dp shift down.
        float yi = getHeight() - (getHeight() - th) / 2 - fontInt.bottom;
        yi += dpToPx(getContext(), 12);
        // Centred horizontally by the width of the glyph bounds, not the advance width.
        canvas.drawText(text, (getWidth() - w) / 2, yi, textPaint);
        int[] vLoc = new int[2];
        getLocationInWindow(vLoc);
        setLocation(new int[]{vLoc[0], vLoc[1] - DisplayUtil.getStatusBarHeight(getContext()),
                vLoc[0] + getWidth(), vLoc[1] + getHeight() - DisplayUtil.getStatusBarHeight(getContext())});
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

    @Override
    protected Parcelable onSaveInstanceState() {
        // super_data carries the superclass state so onRestoreInstanceState can hand it back; the
        // keys must match the ones read there.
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
        // Expects the Bundle built by onSaveInstanceState; location and located are not in it, so
        // a new instance reports the default position until the next release.
        Bundle bundle = (Bundle) state;
        Parcelable ps = bundle.getParcelable("super_data");
        lastX = bundle.getInt("lastX");
        lastY = bundle.getInt("lastY");
        dragging = bundle.getBoolean("isDrag");
        adsorb = bundle.getBoolean("isAdsorb");
        super.onRestoreInstanceState(ps);
    }
}
