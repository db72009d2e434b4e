/*
 * WebView that loads a URL taken from its XML attributes and, when the attribute flag is set,
 * exposes a JavaScript bridge named "android" whose calls are relayed to one AnalysisCallback.
 * Bridge methods run on a thread owned by the WebView, so all but viewCapture post to a Handler
 * before calling back. Native code pushes script into the page through runJavascript. release
 * tears everything down and must be the last call on the view.
 */
package cn.brarerix.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;

public class AnalysisReportWebView extends WebView {
    private String url;
    private boolean jsEnabled;
    private String jsInterfaceName = "android";
    private String jsPrefix = "javascript:";

    private Handler handler;

    public AnalysisCallback callBack;


    public AnalysisReportWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnalysisReportWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Handler() binds to the looper of the thread running the constructor, normally the main
        // thread, so posted callbacks land there.
        handler = new Handler();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnalysisReportWebView);
        // Index 1 of the styleable array is read as the URL and index 0 as the bridge flag. With
        // null attrs or a missing attribute, url is null and jsEnabled is false.
        url = typedArray.getString(1);
        jsEnabled = typedArray.getBoolean(0, false);
        typedArray.recycle();
        // Runs inside the constructor, so the page starts loading as soon as the view is inflated.
        initWebView();
    }

    public AnalysisReportWebView(Context context) {
        this(context, null);
    }

    private void initWebView() {
        setWebChromeClient(new ChromeClient());
        // JavaScript is enabled regardless of jsEnabled; the flag only decides whether the bridge
        // object is registered.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setDomStorageEnabled(true);
        int apiVersion = Build.VERSION.SDK_INT;
        if (jsEnabled) {
            addJavascriptInterface(new JsInterface(), jsInterfaceName);
        }
        loadUrl(url);
    }


    public void runJavascript(String script) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Below KitKat there is no evaluateJavascript, so the script is run by loading a
                // javascript: URL instead.
                loadUrl(new StringBuffer(jsPrefix).append(script).toString());
            } else {
                // The null callback discards whatever value the script returns.
                evaluateJavascript(script, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setJavaScriptCallBack(AnalysisCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 回调接口,js端调用
     */
    public class JsInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getUuid(String uuid) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onGetUuid(uuid);
                    }
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getAns(String ans) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onGetAns(ans);
                    }
                }
            });
        }


        /**
         * 分析点击跳转
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onAnalysisClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onAnalysisClick();
                    }
                }
            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void jsLoadComplete() {
            // The load-complete callback fires 500 ms after the page reports it; release cancels
            // it if it is still pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onJsLoadComplete();
                    }
                }
            }, 500);
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void viewComplete(final int result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        // A result of 0 is reported as completed; any other value, negatives
                        // included, is reported as failed.
                        if (result == 0) {
                            callBack.onViewCompleted();
                        } else {
                            callBack.onViewFailed();
                        }
                    }
                }
            });
        }

        /**
         * 数据收集
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void viewCapture(String[] capture){
            // This method calls the callback directly on the bridge thread without posting, so an
            // implementation that touches views has to switch to the main thread itself.
            if(callBack != null){
                callBack.onViewCapture(capture);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.logInfo("webview_log  " + consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId());
            // Returning true marks the message as handled once it is logged with its line number
            // and source id.
            return true;
        }

    }

    public void release() {

        if (jsEnabled) {
            removeJavascriptInterface(jsInterfaceName);
        }
        // Loading an empty document replaces the current page before history is cleared and the
        // view is destroyed.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearHistory();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
        // Clearing all callbacks and messages drops any queued bridge callback, including a
        // delayed jsLoadComplete, so none fires after destroy.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }

    }

}
