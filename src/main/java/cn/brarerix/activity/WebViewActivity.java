package cn.brarerix.activity;

import cn.brarerix.R;
import cn.brarerix.utils.X5WebView;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;

/**
 * Shows the web page at the "url" extra in the X5 web view.
 */
public class WebViewActivity extends BaseActivity {
    private X5WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_x5_webview;
    }

    @Override
    public void initViews() {
        webView = findView(R.id.webview);
    }

    @Override
    public void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
