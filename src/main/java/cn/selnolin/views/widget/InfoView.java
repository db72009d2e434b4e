/*
 * A plain TextView that has only a Context constructor, for creating it in code.
 */
package cn.selnolin.views.widget;

import android.content.Context;
import android.widget.TextView;

public class InfoView extends TextView{
    public InfoView(Context context) {
        super(context);
    }
}
