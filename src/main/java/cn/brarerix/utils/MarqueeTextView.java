/*
 * IconTextView subclass that always reports itself as focused, so a marquee set on it keeps
 * scrolling even though the view never holds real focus.
 */
package cn.brarerix.utils;

import android.content.Context;
import android.util.AttributeSet;

import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

/**
 * 继承IconTextView,实现跑马灯效果
 */

public class MarqueeTextView extends IconTextView {

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
