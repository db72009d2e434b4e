package cn.selnolin.views.res;

import cn.selnolin.views.R;

public class Icons {
    public static final int ic_pen = R.drawable.ic_pen;
}
