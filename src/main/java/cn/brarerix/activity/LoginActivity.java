/*
 * Login screen that checks the typed credentials, encrypts the password with AesUtil and
 * subscribes to LoginManager's login. On completion it opens K12StudentMainActivity and finishes;
 * on error it toasts the error message. Each resume reloads the saved accounts from
 * UserAccountManager into the accounts list and refreshes the region label from RegionManager. The
 * arrow opens a popup that lists those accounts for quick login or deletion, and updateInputArrow
 * keeps the arrow icon and nextShowsList in step when the popup opens and when it closes. Five
 * taps on the logo within two seconds flip AppConfig.testVersionEnabled.
 */
package cn.brarerix.activity;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.K12StudentMainActivity;
import cn.brarerix.R;
import cn.brarerix.utils.LoginManager;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AesUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.RegionManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText userNameEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView termsText;
    private LinearLayout inputLayout;
    private TextView inputArrow;
    private RelativeLayout inputArrowLayout;
    private TextView versionName;
    private LinearLayout regionSelectLayout;
    private TextView regionNameText;
    private ImageView logoImage;

    /**
     * Rebuilt on every arrow tap by showAccountPopup; the adapter callbacks and the dismiss
     * listener read this field, so it always refers to the most recently built popup.
     */
    private PopupWindow accountPopup;
    
    /**
     * Filled only in onResume and read by position from the popup adapter, so every removal here
     * must be followed by a data-set change notification.
     */
    private List<UserAccountModel> accounts = new ArrayList<UserAccountModel>();
    
    /** 测试模式检测时间数组 */
    private long[] clickTimes = new long[5];
    
    /**
     * Value passed to updateInputArrow on the next arrow tap; it starts true so the first tap
     * shows the up arrow, and updateInputArrow(false) on dismissal sets it back to true.
     */
    private boolean nextShowsList = true;
    
    @Override
    public int getLayoutId() {
        return R.layout.app_login_activity_layout;
    }

    @Override
    public void initViews() {
        userNameEdit = (EditText) findView(R.id.etUserName);
        passwordEdit = (EditText) findView(R.id.etPassWord);
        loginButton = (TextView) findView(R.id.tvLogin);
        termsText = (TextView) findView(R.id.tvShiyongtiaokuan);
        inputLayout = (LinearLayout) findView(R.id.input_layout);
        inputArrow = (TextView) findView(R.id.input_arrow);
        inputArrowLayout = (RelativeLayout) findView(R.id.input_arrow_layout);
        versionName = (TextView) findView(R.id.version_name);
        regionSelectLayout = (LinearLayout) findView(R.id.login_select_region);
        logoImage = (ImageView) findView(R.id.imgLogo);
        regionNameText = (TextView) findView(R.id.login_select_region_name);

        // All four clickable views route to this activity's onClick, which tells them apart by
        // view id.
        loginButton.setOnClickListener(this);
        inputArrow.setOnClickListener(this);
        regionSelectLayout.setOnClickListener(this);
        logoImage.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Cleared before reloading so the list is not appended twice when the screen resumes
        // again, for example after returning from region selection.
        if (!accounts.isEmpty()) {
            accounts.clear();
        }
        
        List<UserAccountModel> accountList = UserAccountManager.getInstance().getAccounts(LoginActivity.this);
        // A null or empty result hides the arrow row, so the popup cannot be opened with nothing
        // to list.
        if (null != accountList && !accountList.isEmpty()) {
            inputArrowLayout.setVisibility(View.VISIBLE);
            accounts.addAll(accountList);
        } else {
            inputArrowLayout.setVisibility(View.GONE);
        }
        
        // Picks up a region chosen in RegionalSelectActivity when this screen returns to the
        // front.
        refreshRegionName();
    }

    // action
    // ----------------------------------------

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        
        if (resId == R.id.tvLogin) {
            doLogin();
        } else if (resId == R.id.login_select_region) {
            // Refreshed before leaving; the new choice is shown by onResume on return.
            refreshRegionName();
            
            // 跳转地区选择
            navigateTo(RegionalSelectActivity.class);
        } else if (resId == R.id.input_arrow) {
            showAccountPopup();
            // Runs after the popup is shown; with nextShowsList true it turns the arrow up and
            // stores false, and the popup's dismiss listener later turns it down again.
            updateInputArrow(nextShowsList);
        } else if (resId == R.id.imgLogo) {
            toggleTestVersion();
        }
    }

    /**
     * 测试模式和正式模式切换
     */
    private void toggleTestVersion() {
        // 检测版本切换
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        // After the shift, clickTimes holds the last five tap times oldest first, with the current
        // tap in the last slot.
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        
        // True only when the oldest of the five taps lies within 2000 ms of now. Taps at uptime
        // 10000, 10300, 10600, 10900 and 11200 give 10000 >= 11200 - 2000 = 9200, so the mode
        // flips. Unused slots hold zero, which fails the test once uptime passes 2000 ms, so fewer
        // than five taps never trigger it.
        if (clickTimes[0] >= (SystemClock.uptimeMillis() - 2000)) {
            // Emptying the window means a sixth quick tap cannot flip the mode back; five fresh
            // taps are needed.
            clickTimes = new long[5];
            
            // Each success inverts the static flag and shows a toast; the value is held by
            // AppConfig, not by this activity.
            if (AppConfig.testVersionEnabled) {
                AppConfig.testVersionEnabled = false;
                showToast("已切换到测试版");
                
            } else {
                AppConfig.testVersionEnabled = true;
                showToast("已切换到正式版");
            }
        }
    }

    /**
     * Reads the selected region from RegionManager and shows its name; called from onResume and
     * before region selection opens.
     */
    private void refreshRegionName() {
        setRegionName(RegionManager.getInstance().getSelectedRegion(this).getRegionName());
    }

    /**
     * 执行登录
     */
    private void doLogin() {
        final String userName = userNameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        
        // validateInput toasts the first missing field, so nothing is sent unless both fields are
        // non-empty; whitespace-only input passes because TextUtils.isEmpty only checks for null
        // and zero length.
        if (validateInput(userName, password)) {
            showWaitingDialog();
            
            // Only the AES-encrypted password is passed on; bindUntilEvent(DESTROY) ends the
            // subscription when the activity is destroyed, so the callbacks below do not run on a
            // destroyed screen.
            LoginManager.create(this).login(userName, AesUtil.encrypt(password))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<String>() {
                    
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    
                    // Emitted values are ignored; success is signalled only by onComplete.
                    @Override
                    public void onNext(String s) {
                    }
                    
                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        showToast(e.getMessage());
                    }
                    
                    @Override
                    public void onComplete() {
                        dismissLoading();
                        
                        navigateTo(K12StudentMainActivity.class);
                        // Finishing removes the login screen from the back stack, so Back from the
                        // main screen does not return here.
                        finish();
                    }
                });
        }
    }

    /**
     * 验证登录信息输入
     */
    private boolean validateInput(String userName, String password) {
        // Starts false and becomes true only in the last branch; the user name is checked before
        // the password, so at most one toast appears.
        boolean result = false;
        
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else {
            result = true;
        }
        
        return result;
    }

    /**
     * 展示账号选择列表
     */
    private void showAccountPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent on every call, so each opening builds a fresh view tree and
        // adapter.
        View popUview = layoutInflater.inflate(R.layout.app_recycler_login_downpull, null);
        LinearLayout inputSelectListLayout = (LinearLayout) popUview.findViewById(R.id.input_select_listlayout);
        RecyclerView inputSelectRecyclerView = (RecyclerView) popUview.findViewById(R.id.rvLoginDownpull);
        inputSelectRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        inputSelectRecyclerView.setHasFixedSize(true);
        inputSelectRecyclerView.setVerticalScrollbarPosition(View.SCROLLBARS_INSIDE_OVERLAY);
        
        inputSelectRecyclerView.setAdapter(new BaseAdapter() {
            @Override
            public void bindItem(BaseViewHolder holder, final int position)
            {
                TextView inputSelectItemName = (TextView) holder.findView(R.id.input_selectitem_account);
                SimpleDraweeView usersimgSrc = (SimpleDraweeView) holder.findView(R.id.users_img);

                try {
                    // Each row is the name, two spaces, then grade and class with no separator, so
                    // name "A", grade "G1" and class "C2" read "A  G1C2"; any exception while
                    // reading the nested model or loading the avatar is logged and leaves the row
                    // partly filled.
                    inputSelectItemName
                        .setText(accounts.get(position).getUserInfoModel().getName() + "  " + accounts.get(position).getUserInfoModel()
                            .getGrade_name() + accounts.get(position).getUserInfoModel().getClass_name());
                    
                    AppUtils.loadRoundedImage(LoginActivity.this, usersimgSrc, accounts.get(position).getUserInfoModel().getAvatar());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                ImageButton deletBtn = (ImageButton) holder.findView(R.id.input_selectitem_delete);
                deletBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Deletion asks for confirmation first; only the confirm button's listener
                        // removes anything.
                        ConfirmDialog.show(LoginActivity.this, "删除账号", "该账号下的所有数据将被清空?", "确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                    // The stored copy is removed before the in-memory list, so
                                    // accounts.get(position) still finds the entry being deleted.
                                    UserAccountManager.getInstance().removeAccount(LoginActivity.this, accounts.get(position));
                                    accounts.remove(position);

                                    // When the last account goes, the arrow row is hidden and the
                                    // popup closed, which also resets the arrow through the
                                    // dismiss listener.
                                    if (accounts.size() == 0) {
                                        inputArrowLayout.setVisibility(View.GONE);
                                        accountPopup.dismiss();
                                    }
                                    
                                    // Rebinds every row, so each delete button captures its row's
                                    // new position after the shift.
                                    notifyDataSetChanged();
                                }
                            });
                    }
                });
            }
            
            @Override
            public int resolveItemType(int position)
            {
                // Every row uses the same item layout, so there is a single view type.
                return R.layout.app_item_login_downpull;
            }
            
            @Override
            public boolean isItemClickable()
            {
                return true;
            }
            
            @Override
            public int getItemCount()
            {
                return accounts.size();
            }
            
            @Override
            public void onItemClick(View v, int position)
            {
                // Dismissing first resets the arrow through the dismiss listener; the chosen
                // account is then saved as the login user and passed to loginWithAccount.
                accountPopup.dismiss();
                
                // 记录登录的用户账号
                UserAccountManager.getInstance().saveLoginUser(LoginActivity.this, accounts.get(position));
                
                // 快捷登录
                loginWithAccount(accounts.get(position));
            }
        });
        
        //显示PopupWindow
        accountPopup = new PopupWindow(inputSelectListLayout, inputLayout.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The popup width comes from the input row's measured width so the list lines up under it;
        // being focusable it takes touches, and a touch outside closes it.
        accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_login_choice_account_editbg));
        accountPopup.setOutsideTouchable(true);
        accountPopup.setFocusable(true);
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup (picking an item, deleting the last account,
                // touching outside) comes through here, turns the arrow down and stores
                // nextShowsList as true.
                updateInputArrow(false);
                accountPopup.dismiss();
            }
        });
        
        // Anchored at the input row's lower-left corner with no offset.
        accountPopup.showAsDropDown(inputLayout, 0, 0);
    }

    /**
     * 切换输入框箭头
     */
    public void updateInputArrow(boolean isItemShowsList) {
        // true shows the up arrow for an open list and false the down arrow; nextShowsList is set
        // to the opposite so the next arrow tap passes the other state.
        if (isItemShowsList) {                    // 如果账户列表未展开，点击箭头展开列表

            inputArrow.setText(getString(R.string.icon_arrow_up));
        } else {
            inputArrow.setText(getString(R.string.icon_arrow_down));
        }

        nextShowsList = !isItemShowsList;         // nextShowsList每次变更和点击列表项时，二者同时也会变更
        
        // Every arrow change also hides the soft keyboard.
        hideKeyboard();
    }
    
    public void hideKeyboard() {
        try {
            //得到InputMethodManager的实例
            View view = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // If nothing has focus, getCurrentFocus returns null; the exception from reading its
            // token is caught and logged, and the keyboard is left as it is.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 账号快捷登录
     */
    private void loginWithAccount(UserAccountModel model) {
        // Quick login only selects the account's stored region and opens the main screen; with an
        // empty region name nothing happens, and in neither case is this screen finished.
        if (!TextUtils.isEmpty(model.getRegoinName())) {
            RegionManager.getInstance().selectRegion(this, model.getRegoinName());
            setRegionName(model.getRegoinName());
            
            // 跳转主页
            navigateTo(K12StudentMainActivity.class);
        }
    }

    private void setRegionName(String regionName) {
        regionNameText.setText(regionName);
    }
}
