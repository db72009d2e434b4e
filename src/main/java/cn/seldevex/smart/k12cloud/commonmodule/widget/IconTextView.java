/*
 * A TextView that always draws its text with the icon font loaded from assets at
 * "iconfont/fontello.ttf", so characters in it show as icons.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class IconTextView extends TextView {
    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface();
    }

    private void initTypeface() {
        // Each new instance reads the font file again; a missing asset makes
        // Typeface.createFromAsset throw.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                "iconfont/fontello.ttf");
        setTypeface(font);
    }
}
