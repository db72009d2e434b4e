/*
 * A TextView whose constructors all end in the three-argument one, which loads a font file from
 * the app's assets and sets it as the typeface, so its characters render as that font's glyphs.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class IconTextView2 extends TextView {

    public IconTextView2(Context context) {
        this(context, null);
    }

    public IconTextView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUIIconTextView();
    }

    /**
     * 设置图标字体
     */
    private void setUIIconTextView(){
        // The font is loaded from the asset path again for each new instance.
        Typeface iconfont = Typeface.createFromAsset(getContext().getAssets(), "iconfont/fontello2.ttf");
        setTypeface(iconfont);
    }
}
