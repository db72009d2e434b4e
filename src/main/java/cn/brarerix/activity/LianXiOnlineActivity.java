/*
 * Screen for online exercises that puts an OnlineExerciseFragment into the main container under a
 * title bar with a back button. Before adding the fragment, initData rewrites the platform web
 * view cookies with the school code, token, version and user type, and stores the cookie URL in
 * AppConstants.
 */
package cn.brarerix.activity;

import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.fragment.OnlineExerciseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConstants;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;

/**
 * 在线练习
 */

public class LianXiOnlineActivity extends BaseActivity implements View.OnClickListener {
    private OnlineExerciseFragment contentFragment = new OnlineExerciseFragment();
    private ImageView backButton;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_online;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.normal_topbar_back);
        titleView = (TextView) findViewById(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        // Cookies are written before the fragment is added, so they are in place before it is
        // attached.
        syncCookies(this);
        Logger.logInfo("LianXiOnlineActivity" + AppConstants.tosWebviewUrl);
        HttpRequests.getWebviewHost(this);
        titleView.setText("在线练习");
        backButton.setOnClickListener(this);
        addFragment(R.id.main_page_container, contentFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_topbar_back:
                // The back arrow behaves like the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Same steps as the syncCookies in FileWebViewActivity, but it uses the platform
     * android.webkit cookie store instead of X5 and sets each cookie on the stored URL plus a
     * trailing slash.
     */
    public void syncCookies(Context context) {
        AppConstants.tosWebviewUrl = HttpRequests.getWebviewHost(context) + "/tos/";
        android.webkit.CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        // All existing cookies are removed first, so only the four pairs set below remain
        // afterwards.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(AppConstants.tosWebviewUrl + "/", "k12code=" + HttpRequests.getSchoolCode(context));
        cookieManager.setCookie(AppConstants.tosWebviewUrl + "/", "k12token=" + HttpRequests.getToken(context));
        cookieManager.setCookie(AppConstants.tosWebviewUrl + "/", "k12version=" + "v2");
        cookieManager.setCookie(AppConstants.tosWebviewUrl + "/", "user_type=" + 2);
        CookieSyncManager.getInstance().sync();
    }
}
