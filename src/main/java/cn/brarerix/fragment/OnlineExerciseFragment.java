package cn.brarerix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brarerix.R;
import cn.brarerix.activity.LianXiContentActivity;
import cn.brarerix.utils.LianXiUtils;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;

/**
 * The exercise list page of the practice web host. A link in the app's scheme with an
 * exercise_id opens that exercise's detail screen.
 */
public class OnlineExerciseFragment extends BaseFragment {
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_online_exercise;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(View view) {
        webView = findView(view, R.id.online_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(LianXiUtils.getSchemeByUserType(getContext()))) {
                    Intent intent = new Intent(getContext(), LianXiContentActivity.class);
                    intent.putExtra("exercise_id", Uri.parse(url).getQueryParameter("exercise_id"));
                    intent.putExtra("from_type", 1);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        webView.loadUrl(LianXiUtils.getTosWebviewUrl(getContext()));
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        super.onDestroyView();
    }
}
