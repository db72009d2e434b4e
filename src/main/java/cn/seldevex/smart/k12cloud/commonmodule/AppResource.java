package cn.seldevex.smart.k12cloud.commonmodule;

import cn.brarerix.R;

/**
 * The module's resources, as the widgets and dialogs of commonmodule name them.
 */
public final class AppResource {

    public static final class StyleableRes {
        public static final int[] AnalysisWebView = R.styleable.AnalysisWebView;
        public static final int AnalysisWebView_srcUrl = R.styleable.AnalysisWebView_srcUrl;
        public static final int AnalysisWebView_isNeedScript = R.styleable.AnalysisWebView_isNeedScript;
        public static final int AnalysisWebView_isShowProgressBar = R.styleable.AnalysisWebView_isShowProgressBar;
        public static final int AnalysisWebView_sleepProgressBar = R.styleable.AnalysisWebView_sleepProgressBar;
        public static final int[] ColorPickerView = R.styleable.ColorPickerView;
        public static final int ColorPickerView_bgColor = R.styleable.ColorPickerView_bgColor;
    }

    public static final class DrawableRes {
        public static final int default_video_poster = R.drawable.default_video_poster;
        public static final int comm_webview_bar_color = R.drawable.comm_webview_bar_color;
        public static final int radar_scan_img = R.drawable.radar_scan_img;
        public static final int radar_light_point_ico = R.drawable.radar_light_point_ico;
        public static final int radar_default_point_ico = R.drawable.radar_default_point_ico;
    }

    public static final class IdRes {
        public static final int box_info = R.id.box_info;
        public static final int txt_info = R.id.txt_info;
    }

    public static final class IdRes2 {
        public static final int main_content = R.id.main_content;
        public static final int fullscreen_custom_content = R.id.fullscreen_custom_content;
    }

    public static final class LayoutRes {
        public static final int comm_progress_dialog = R.layout.comm_progress_dialog;
    }

    public static final class LayoutRes2 {
        public static final int custom_screen = R.layout.custom_screen;
        public static final int video_loading_progress = R.layout.video_loading_progress;
    }

    public static final class StyleRes {
        public static final int processDialog = R.style.processDialog;
    }
}
