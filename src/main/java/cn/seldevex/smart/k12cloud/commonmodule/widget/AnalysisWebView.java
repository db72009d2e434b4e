/*
 * A WebView that loads a URL given in layout XML and, on request, exposes a JavaScript bridge
 * whose calls are forwarded to one EmptyCallbacks listener. The constructor reads the styled
 * attributes, and init then configures settings, installs the bridge and loads the page, in that
 * order. Page scripts invoke JsBridge methods under the name "android". Most of these methods
 * repost their work through a Handler, so the callback runs on the thread that built the view.
 * evaluateJs sends script in the opposite direction, from Java to the page.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.seldevex.smart.k12cloud.commonmodule.AppResource;

public class AnalysisWebView extends WebView {
    /**
     * Name under which the bridge appears in page JavaScript, for example
     * window.android.viewComplete(0).
     */
    private String jsInterfaceName = "android";
    /**
     * Created in a field initializer, so it binds to the Looper of the thread constructing the
     * view. Bridge calls posted here run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Used only on API levels below 19, where script runs by loading a javascript: URL.
     */
    private String jsPrefix = "javascript:";
    public EmptyCallbacks callback;
    private String srcUrl;
    private boolean needScript;
    private boolean showProgressBar;
    private boolean sleepProgressBar;

    public AnalysisWebView(Context context) {
        this(context, null);
    }

    public AnalysisWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults: isNeedScript false, isShowProgressBar true, sleepProgressBar false. srcUrl is
        // null when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResource.StyleableRes.AnalysisWebView);
        srcUrl = typedArray.getString(AppResource.StyleableRes.AnalysisWebView_srcUrl);
        needScript = typedArray.getBoolean(AppResource.StyleableRes.AnalysisWebView_isNeedScript, false);
        showProgressBar = typedArray.getBoolean(AppResource.StyleableRes.AnalysisWebView_isShowProgressBar, true);
        sleepProgressBar = typedArray.getBoolean(AppResource.StyleableRes.AnalysisWebView_sleepProgressBar, false);
        typedArray.recycle();
        init();
    }

    private void init() {
        setWebChromeClient(new LogChromeClient());
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= 19) {
        }
        if (needScript) {
            // The bridge is registered before loadUrl, so scripts on the first page can already
            // call it.
            addJavascriptInterface(new JsBridge(), jsInterfaceName);
        }
        loadUrl(srcUrl);
    }

    /**
     * API 19 and later use evaluateJavascript with no result callback, so return values are
     * discarded. Earlier versions use the javascript: URL form. Any exception is printed and
     * swallowed.
     */
    public void evaluateJs(String script) {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                loadUrl(new StringBuffer(jsPrefix).append(script).toString());
            } else {
                evaluateJavascript(script, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setJavaScriptCallBack(EmptyCallbacks callback) {
        this.callback = callback;
    }

    private class LogChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks the console message as handled. It is logged here with an empty
            // tag instead of through the default handling.
            Log.i("", "webview_log  " + consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    public class JsBridge {

        @JavascriptInterface
        public void viewCapture(final String[] imgPaths) {
            if (callback != null) {
                callback.onSelect(imgPaths);
            }
        }

        @JavascriptInterface
        public void viewComplete(final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // A status of 0 maps to onConfirm; any other value, such as 1 or -1, maps
                        // to onCancel.
                        if (status == 0) {
                            callback.onConfirm();
                        } else {
                            callback.onCancel();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsLoadComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            });
        }
        @JavascriptInterface
        public void jsLoadComplete(final String value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onInput(value);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSelectPicClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStop();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSelectNumPicClick(final int index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProgress(index);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onSelectNumPenClick(final int index) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onIndex(index);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onAnalysisClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });
        }
        
        @JavascriptInterface
        public void onGetQuestioncardData(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(data);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onGetQuestioncardData(final String id, final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPair(id,data);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onGetPageAndCount(final String page,final String count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(page,count);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onShowAnswerImg(final int type) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onState(type);
                    }
                }
            });
        }
    }
}
