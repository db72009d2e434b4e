package cn.brarerix.activity;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;

/**
 * Shows a "url" extra that is not a web address (an embed snippet) as HTML in the platform web view.
 */
public class WebViewTwoActivity extends BaseActivity {
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_two;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        webView = findView(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void initData() {
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("url"), "text/html", "utf-8", null);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
