/*
 * A WebView that loads its start URL from XML attributes, draws a thin loading bar over the page
 * and lets pages switch to fullscreen custom views such as video. Page scripts reach the app
 * through JsBridge, exposed under the name "android", which forwards each event to the
 * EmptyCallbacks set by setJavaScriptCallBack. Most bridge methods post to mainHandler so those
 * callbacks run on the thread that built the view. CustomWebChromeClient and the key handler share
 * customView, which is non-null only while a fullscreen view is shown. The constructor needs an
 * Activity as its context.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.seldevex.smart.k12cloud.commonmodule.AppResource.DrawableRes;
import cn.seldevex.smart.k12cloud.commonmodule.AppResource.IdRes2;
import cn.seldevex.smart.k12cloud.commonmodule.AppResource.LayoutRes2;
import cn.seldevex.smart.k12cloud.commonmodule.AppResource.StyleableRes;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;

public class HTML5WebView extends WebView {

    /**
     * Holds the inflated custom_screen layout and is handed out by getLayout.
     */
    private FrameLayout wrapperLayout; // 最终的layout

    private Context context;
    /**
     * customView and customViewCallback are set together in onShowCustomView and cleared in
     * onHideCustomView, so a non-null customView means fullscreen mode is active.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    private FrameLayout mainContent;
    private FrameLayout screenContent;
    static final FrameLayout.LayoutParams fullSizeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    private CustomWebChromeClient chromeClient;

    private String srcUrl; // 解析页面url
    private ProgressBar progressBar; // 加载进度

    private boolean needScript; // 是否需要注入本地脚本
    private boolean sleepProgressBar; // 可见时点击才隐藏进度条
    private boolean showProgressBar; // 是否显示加载进度

    private String jsInterfaceName = "android"; // js方法接口名称
    private String jsPrefix = "javascript:";

    /**
     * Public and possibly null; every bridge method checks it before use.
     */
    public EmptyCallbacks javaScriptCallback;

    public HTML5WebView(Context context) {
        this(context, null);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before initProgressBar and setupWebView because both depend on
     * showProgressBar and srcUrl; when the isShowProgressBar attribute is missing, showProgressBar
     * defaults to true.
     */
    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.AnalysisWebView);
        srcUrl = a.getString(StyleableRes.AnalysisWebView_srcUrl); // 初始加载url
        needScript = a.getBoolean(StyleableRes.AnalysisWebView_isNeedScript, false);
        showProgressBar = a.getBoolean(StyleableRes.AnalysisWebView_isShowProgressBar, true);
        sleepProgressBar = a.getBoolean(StyleableRes.AnalysisWebView_sleepProgressBar, false);
        a.recycle();

        initProgressBar(context);

        setupWebView(context);
    }

    /**
     * Field initialisers run before the constructor body, so this Handler is bound to the looper
     * of the thread that constructs the view.
     */
    private Handler mainHandler = new Handler();

    @SuppressLint("AddJavascriptInterface")
    @SuppressWarnings("deprecation")
    private void setupWebView(Context context) {
        this.context = context;
        // The cast throws ClassCastException if the view is built with a non-Activity context,
        // such as an application context.
        Activity activity = (Activity) this.context;

        wrapperLayout = new FrameLayout(context);

        // The layout is inflated with a null parent, so its root's own layout params are dropped
        // and fullSizeParams are applied when it is added to wrapperLayout.
        screenContent = (FrameLayout) LayoutInflater.from(activity).inflate(
                LayoutRes2.custom_screen, null);
        mainContent = (FrameLayout) screenContent
                .findViewById(IdRes2.main_content);
        fullscreenContainer = (FrameLayout) screenContent
                .findViewById(IdRes2.fullscreen_custom_content);
        wrapperLayout.addView(screenContent, fullSizeParams);

        // Configure the webview

        chromeClient = new CustomWebChromeClient();
        this.setWebChromeClient(chromeClient);
        this.setWebViewClient(new CustomWebViewClient());

        WebSettings s = this.getSettings();

        // 启用内置缩放装置
        s.setBuiltInZoomControls(true);

        // Wide viewport together with overview mode zooms the page out so its full width fits the
        // view on first load.
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSavePassword(true);
        s.setSaveFormData(true);
        s.setJavaScriptEnabled(true);
        // Every load goes to the network and the HTTP cache is not read.
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // enable navigator.geolocation
        s.setGeolocationEnabled(true);
        // Geolocation data lives in the app's private "geolocation" directory.
        s.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // enable Web Storage: localStorage, sessionStorage
        s.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4+
        }

        // 添加js交互接口类
        this.addJavascriptInterface(new JsBridge(), jsInterfaceName);

        // The URL from the XML attribute starts loading during construction, before a caller can
        // call setJavaScriptCallBack.
        this.loadUrl(srcUrl);
    }

    @SuppressLint("NewApi")
    public void executeJavascript(String js) {
        try {
            // Before KitKat, script runs by loading a "javascript:" URL, with jsPrefix prepended;
            // from KitKat on, evaluateJavascript is used with no result callback. Exceptions are
            // printed and then swallowed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                loadUrl(new StringBuffer(jsPrefix).append(js).toString());
            } else {
                evaluateJavascript(js, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setJavaScriptCallBack(EmptyCallbacks javaScriptCallback) {
        this.javaScriptCallback = javaScriptCallback;
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is logged and then loaded in this same view; returning true stops
            // the system from handling it elsewhere.
            Log.i("HTML5WebView", "shouldOverrideUrlLoading: " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels that load.
            handler.cancel();
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        private Bitmap defaultVideoPoster;
        private View loadingProgressView;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // The WebView is hidden before the duplicate check, and fullscreenContainer then
            // displays the page's view.
            HTML5WebView.this.setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {

            // A hide request with no custom view showing is ignored.
            if (customView == null)
                return;

            // Hide the custom view.
            customView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            // The page is told the view is gone only after it has been removed, and the WebView is
            // shown again last.
            customViewCallback.onCustomViewHidden();

            HTML5WebView.this.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // The poster bitmap is decoded on first request and reused afterwards.
            if (defaultVideoPoster == null) {

                defaultVideoPoster = BitmapFactory.decodeResource(
                        HTML5WebView.this.getResources(),
                        DrawableRes.default_video_poster);

            }
            return defaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The loading view is inflated once and returned on every later call.
            if (loadingProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingProgressView = inflater.inflate(
                        LayoutRes2.video_loading_progress, null);
            }
            return loadingProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) context).setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides unless sleepProgressBar is set, in which case it stays until
            // onAnalysisClick hides it. Below 100 a hidden bar is shown again only when
            // showProgressBar is true.
            if (newProgress == 100) {
                // 可见时页面加载不立刻隐藏
                if (!sleepProgressBar)
                    progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE && showProgressBar)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            Logger.logInfo("webview_log"
                    + "  "
                    + message.message() + " -- From line "
                    + message.lineNumber() + " of "
                    + message.sourceId());
            // Returning true marks the message as handled, so the WebView's default console
            // logging is skipped.
            return true;
        }

    }

    private void initProgressBar(Context context) {
        // A horizontal bar 10 px tall, spanning the width and placed at 0,0 through AbsoluteLayout
        // params, which works because WebView is an AbsoluteLayout subclass.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 10, 0, 0);
        progressBar.setLayoutParams(params1);
        Drawable drawable = context.getResources().getDrawable(DrawableRes.comm_webview_bar_color);
        progressBar.setProgressDrawable(drawable);
        // When showProgressBar is false the bar is never attached, though onProgressChanged still
        // sets its progress.
        if (showProgressBar)
            addView(progressBar);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        if (showProgressBar) {
            // The bar's x and y follow the scroll offset so it stays at the top of the visible
            // area; after scrolling down 300 px, y becomes 300.
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar
                    .getLayoutParams();
            lp.x = l;
            lp.y = t;
            progressBar.setLayoutParams(lp);
        }
        super.onScrollChanged(l, t, oldl, oldt);

    }

    public FrameLayout getLayout() {
        return wrapperLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history only when no fullscreen view is showing and history
        // exists; otherwise the default key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && customView == null
                && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class JsBridge {

        /**
         * Unlike the other bridge methods, this one is not posted and calls onSelect on the
         * bridge's own thread.
         */
        @JavascriptInterface
        public void viewCapture(String[] fileNames) {
            if (javaScriptCallback != null) {
                javaScriptCallback.onSelect(fileNames);
            }
        }

        @JavascriptInterface
        public void viewComplete(final int code) {
            // Code 0 maps to onConfirm and any other value to onCancel.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        if (code == 0)
                            javaScriptCallback.onConfirm();
                        else
                            javaScriptCallback.onCancel();
                    }
                }
            });
        }

        /**
         * The no-argument overload calls onDismiss, while the one-string overload passes its value
         * to onInput.
         */
        @JavascriptInterface
        public void jsLoadComplete() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null)
                        javaScriptCallback.onDismiss();
                }
            });
        }

        @JavascriptInterface
        public void jsLoadComplete(final String showWrongImgUrl) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null)
                        javaScriptCallback.onInput(showWrongImgUrl);
                }
            });
        }

        @JavascriptInterface
        public void onAnalysisClick() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        // In sleep mode this is the only place in the class where the bar is
                        // hidden after loading finishes.
                        if (sleepProgressBar) progressBar.setVisibility(View.GONE);
                        javaScriptCallback.onStart();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSelectPicClick() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        javaScriptCallback.onStop();
                    }
                }
            });
        }

        /**
         * The selected count goes to onProgress; onSelectPicClick above calls onStop.
         */
        @JavascriptInterface
        public void onSelectNumPicClick(final int num) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        javaScriptCallback.onProgress(num);
                    }
                }
            });
        }

        /**
         * Page data is forwarded unchanged: one string goes to onError, two strings to onPair, and
         * the page and count to onResult.
         */
        @JavascriptInterface
        public void onGetQuestioncardData(final String cardData) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null)
                        javaScriptCallback.onError(cardData);
                }
            });
        }

        @JavascriptInterface
        public void onGetQuestioncardData(final String qingjing, final String questionId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null)
                        javaScriptCallback.onPair(qingjing, questionId);
                }
            });
        }

        @JavascriptInterface
        public void onGetPageAndCount(final String currentPage, final String count) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null)
                        javaScriptCallback.onResult(currentPage, count);
                }
            });
        }

    }

}
