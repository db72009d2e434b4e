/*
 * A ScrollView that, on every intercept check, asks its parent chain not to intercept, so touches
 * inside it drive this view's own scrolling rather than an enclosing scroll container's.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 嵌套的ScrollView 父类ScrollView拦截了事件
 */
public class MyScrollView extends ScrollView {
    public MyScrollView(Context context) {
        this(context,null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs for each event passing through, including ACTION_DOWN, so the request is made again
        // for every gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }
}
