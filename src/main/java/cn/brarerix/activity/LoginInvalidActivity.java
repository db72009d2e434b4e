/*
 * Loads the stored login account, shows its name, circular avatar and kid, and lets the user type
 * the password again. The login button rejects empty input, encrypts the password with AesUtil and
 * subscribes to LoginManager's login stream, which is bound to the activity's DESTROY event. An
 * error hides the spinner and toasts the message so the user can retry, while completion posts
 * EventMessage(1008) and finishes. The back text instead posts EventMessage(1007) and finishes.
 * EventBus registration in initData is paired with unregistration in onDestroy, and
 * onAttachedToWindow sizes the root layout to a fraction of the screen.
 */
package cn.brarerix.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.utils.LoginManager;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AesUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for entering the password again for the stored account. Both exits post an EventMessage on
 * EventBus and then finish().
 */
public class LoginInvalidActivity extends BaseActivity {

    /**
     * loginButton and backText are plain TextViews made clickable in loadUserInfo; all of these
     * views are looked up in initView, which must run before initData uses them.
     */
    private TextView userNameView, kidText, backText, loginButton;

    private SimpleDraweeView avatarView;

    private EditText passwordEdit;

    private LoginManager loginHelper;
    /**
     * Filled by loadUserInfo; when it is null the listeners below are never attached, so both
     * buttons do nothing.
     */
    private UserAccountModel userAccount;

    private LinearLayout rootLayout;

    @Override
    public void initView() {
        rootLayout = (LinearLayout) findView(R.id.relogin_root);
        userNameView = (TextView) findView(R.id.dialog_users_name);
        kidText = (TextView) findView(R.id.dialog_users_kid);
        avatarView = (SimpleDraweeView) findView(R.id.dialog_users_img);
        backText = (TextView) findView(R.id.dialog_users_back);
        passwordEdit = (EditText) findView(R.id.passwd_relogin);
        loginButton = (TextView) findView(R.id.tvLogin);

    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy; EventBus rejects registration of a class
        // without an @Subscribe method, which receiverEventBus provides.
        EventBus.getDefault().register(this);
        loadUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_login_invalid_layout;
    }

    private void loadUserInfo() {
        userAccount = UserAccountManager.getInstance().getLoginUser(this);
        // Returns before any listener is set, so the screen stays visible but inert except for the
        // toast.
        if (userAccount == null) {
            showToast("获取用户信息失败，请退至登陆页重新登录");
            hideLoading();
            return;
        }
        loginHelper = new LoginManager(this);
        // The circle rounding goes on the hierarchy before the image loads, so the avatar is drawn
        // round from the first frame.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(roundingParams);
        // User info can be missing even when the account exists; the name is then blanked and no
        // avatar is requested.
        if (userAccount.getUserInfoModel() != null) {
            userNameView.setText(userAccount.getUserInfoModel().getName());
            AppUtils.loadImage(avatarView, DisplayUtil.getImageUrl(this, userAccount.getUserInfoModel().getAvatar()));
        } else {
            userNameView.setText("");
        }
        kidText.setText("kid:" + userAccount.getKid());

        loginButton.setClickable(true);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                // The check runs before showLoading, so a rejected empty password never shows the
                // spinner.
                if (TextUtils.isEmpty(password)) {
                    showToast("密码不能为空");
                    return;
                }
                showLoading();
                // The password is AES-encrypted before it leaves the screen and is sent with the
                // stored kid; bindUntilEvent ends the stream when the activity reaches DESTROY.
                LoginManager.create(LoginInvalidActivity.this).login(userAccount.getKid(),
                        AesUtil.encrypt(password)).compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(new Observer() {

                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // Each emitted item is cast to String before it is handed on.
                                onLoginSuccess(((String) o));
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the screen stays open with the typed password, so the
                                // user can correct it and tap again.
                                hideLoading();
                                showToast(e.getMessage());
                            }

                            @Override
                            public void onComplete() {
                                // Completion is the success signal: the spinner is hidden before
                                // the event is posted and the activity finishes.
                                hideLoading();
                                // notify that the re-login has succeeded
                                EventBus eventBus = EventBus.getDefault();
                                RequestCodes.getInstance();
                                eventBus.post(new EventMessage(1008));
                                finish();
                            }

                            public void onLoginSuccess(String msg) {

                            }

                        });
            }
        });


        backText.setClickable(true);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify that the user chose to go back instead of logging in again
                EventBus eventBus = EventBus.getDefault();
                RequestCodes.getInstance();
                eventBus.post(new EventMessage(1007));
                finish();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resizing waits until the window is attached, when rootLayout already has layout params
        // to change.
        resizeRootLayout();
    }

    private void resizeRootLayout() {

        // The cast requires the root layout's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();

        int[] screes = ((DisplayUtil.getScreenSize(this)));
        // The layout takes half the screen width and 80% of its height; on a 1920x1200 screen that
        // gives 960 x 960 pixels.
        params.width = (int) (screes[0] * 0.5);
        params.height = (int) (screes[1] * 0.8);
        rootLayout.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initData so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage messageEvent) {

    }

}
