package cn.seldevex.smart.k12cloud.commonmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketListener;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ToastUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.DialogCallback;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ProgressDialog2;
import cn.seldevex.smart.k12cloud.commonmodule.widget.dialog.LoadingDialog;
import cn.seldevex.smart.k12cloud.commonmodule.widget.dialog.ProgressCancelListener;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens: sets the layout from getLayoutId, then runs the init hooks in order
 * initViews/initView, initParams, initListeners, initData. Socket callbacks are empty unless
 * overridden; onMessage hands on to onSocketMessage.
 */
public abstract class BaseActivity extends RxAppCompatActivity implements SocketListener {

    protected Context context;
    private ProgressDialog2 loadingDialog;
    private LoadingDialog progressDialog;
    private boolean hideKeyboardEnabled = true;

    public abstract int getLayoutId();

    public void initViews() {
    }

    public void initView() {
    }

    public void initParams() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    public void initData(Bundle savedInstanceState) {
        initData();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        initViews();
        initView();
        initParams();
        initListeners();
        initData(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showLoading() {
        showLoading("", null);
    }

    public void showLoading(String msg, DialogCallback callback) {
        dismissLoading();
        loadingDialog = ProgressDialog2.show(this, msg == null ? "" : msg);
        loadingDialog.setListener(callback);
    }

    public void showWaitingDialog() {
        showLoading();
    }

    /** A waiting dialog the user may cancel with the back key. */
    public void showProgressDialog(String msg, ProgressCancelListener cancelListener) {
        dismissLoading();
        progressDialog = LoadingDialog.create(this, msg);
        progressDialog.setCancelable(true);
        progressDialog.setCancelListener(cancelListener);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public Intent createIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    public Intent newIntent(Class<?> cls) {
        return createIntent(cls);
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    public void openActivity(Class<?> cls) {
        startActivity(createIntent(cls));
    }

    public void navigateTo(Class<?> cls) {
        startActivity(createIntent(cls));
    }

    public void navigateForResult(Class<?> cls, int requestCode) {
        startActivityForResult(createIntent(cls), requestCode);
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    public void showDialogFragment(DialogFragment fragment) {
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }

    /** Whether a touch outside the focused text field hides the soft keyboard (on by default). */
    public void setHideKeyboardEnabled(boolean enabled) {
        hideKeyboardEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View focus = getCurrentFocus();
        if (hideKeyboardEnabled && ev.getAction() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
            int[] loc = new int[2];
            focus.getLocationInWindow(loc);
            if (ev.getX() < loc[0] || ev.getX() > loc[0] + focus.getWidth()
                    || ev.getY() < loc[1] || ev.getY() > loc[1] + focus.getHeight()) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isSocketConnected() {
        return SocketManager.getInstance().isConnected();
    }

    @Override
    public void onMessage(String cmd, String content) {
        onSocketMessage(cmd, content);
    }

    public void onSocketMessage(String cmd, String content) {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectFailed(String str) {
    }

    @Override
    public void onDisconnected() {
    }

    public void setStatusBarColor(int colorRes) {
        getWindow().setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, colorRes));
    }

    /** Dark status-bar icons on a light bar when light is true. */
    public void setStatusBarLightMode(boolean light) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
