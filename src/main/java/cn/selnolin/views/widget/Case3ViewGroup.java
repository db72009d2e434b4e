/*
 * Places its children side by side horizontally, with at most three pages by isValidIndex, and
 * turns vertical finger motion into horizontal scrolling. onInterceptTouchEvent takes the gesture
 * from children once vertical movement passes the touch slop or while a scroll animation is
 * running; onTouchEvent then drags scrollX by the vertical delta and, on release, picks a page
 * from fling speed or from the nearest position. scrollToIndex animates with the shared Scroller,
 * which computeScroll steps each frame. touchState and lastY are shared by both touch handlers.
 */
package cn.selnolin.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 支持上下滑动嵌套ViewGroup
 */
public class Case3ViewGroup extends ViewGroup {
    /**
     * 滑动起始点的y轴坐标
     */
    private float lastY;
    /**
     * 记录当前的子View索引，默认为第一页
     */
    protected int currentIndex = 0;
    /**
     * 滑动类
     */
    public Scroller scroller;
    /**
     * 记录是否拦截事件
     */
    private int touchState = 0;
    /**
     * 识别为移动手势的最短移动距离
     */
    private int touchSlop;
    /**
     * 滑动速度获取工具类
     */
    private VelocityTracker velocityTracker;

    public Case3ViewGroup(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initScroller();
    }

    public Case3ViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initScroller();
    }

    public Case3ViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initScroller();
    }

    public int getCurrentChildId() {
        return getChildAt(currentIndex).getId();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child is measured at exactly the group's size, so each page fills the
            // viewport.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height); // 必须要调用此方法，或者super.onMeasure()
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Child i starts at width*i, so with a 1080 width page 2 spans 2160 to 3240.
            child.layout(getWidth() * i, 0, getWidth() * (i + 1), b - t);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void initScroller() {
        scroller = new Scroller(getContext());
    }

    public void scrollToIndex(int index) {
        if (!isValidIndex(index)) {
            return;
        }
        // With scrollY kept at 0 by onTouchEvent, only the horizontal delta moves: from scrollX
        // 1300 to index 2 at width 1080, dx is 2160-1300 = 860. currentIndex changes now, before
        // the animation ends.
        scroller.startScroll(getScrollX(), getScrollY(), getWidth() * index - getScrollX(), getScrollY());
        currentIndex = index;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's next position and requests another frame until the
        // animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Once intercepting, every later move in the gesture is claimed at once.
        if (action == MotionEvent.ACTION_MOVE && touchState != 0) {
            return true; // 拦截
        }
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                // A down while a scroll animation runs is intercepted right away, so the user can
                // catch the moving page.
                touchState = scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance counts; a horizontal drag never starts interception.
                if ((int) Math.abs(lastY - y) > touchSlop) {
                    touchState = 1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = 0;
                break;
            default:
                break;
        }
        return touchState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true below, so this view keeps getting the rest of the gesture.
        super.onTouchEvent(event);
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 如果滑动还没有结束，在此停止
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (y - lastY);
                // Moving the finger up gives a negative dy and a larger scrollX: lastY 500 to y
                // 450 scrolls 50 pixels toward the next page. The bound 0 to 2*width matches three
                // pages.
                int scrollX = getScrollX() - dy;
                if (scrollX >= 0 && scrollX <= getWidth() * 2) {
                    scrollTo(scrollX, 0);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // 计算滑动的速度
                velocityTracker.computeCurrentVelocity(1000);
                // Positive Y velocity means the finger moved down, which goes back a page.
                float xV = velocityTracker.getYVelocity(); // 一秒内的Y方向滑动速度
                // 如果滑动速度大于600像素/秒
                if (xV > 600 && isValidIndex(getCurrentIndex() - 1)) {
                    scrollToIndex(getCurrentIndex() - 1);
                } else if (xV < -600 && isValidIndex(getCurrentIndex() + 1)) {
                    scrollToIndex(getCurrentIndex() + 1);
                } else {
                    // Without a fast fling it snaps to the nearest page: (1300 + 540) / 1080 = 1
                    // at width 1080.
                    scrollToIndex((getScrollX() + getWidth() / 2) / getWidth());
                }
                if (velocityTracker != null) {
                    // The tracker is recycled and nulled, so the next gesture gets a new one from
                    // the check at the top.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
            default:
                break;
        }
        return true;
    }

    public boolean isValidIndex(int index) {
        // Valid pages are 0, 1 and 2, matching the 2*width drag limit.
        return index < 3 && index >= 0;
    }
}
