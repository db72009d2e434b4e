/*
 * Dialog fragment that shows the logged-in user's profile and app version, and offers close,
 * update and logout actions. initRootView binds the views and attaches the click handlers.
 * initData then fills those same fields from the account returned by UserAccountManager, so it
 * must run after initRootView. The update handler acts only while the socket is connected. It
 * compares the server-config value getAsv with the local version code and, once the user confirms,
 * sends an "08" socket message. Logout runs after a confirm dialog: it clears the activity stack,
 * disconnects the socket and opens LoginActivity.
 */
package cn.brarerix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.activity.LoginActivity;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.BaseDialogFragment;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserInfoModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppInfoUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

public class LoginUserInfoFragment extends BaseDialogFragment {

    private SimpleDraweeView avatarImage;

    private TextView phoneText;
    private TextView nameText;
    private TextView kidText;
    private TextView backButton;
    private TextView schoolText;
    private TextView classText;
    private TextView versionText;
    private RelativeLayout updateLayout;
    private Button exitButton;


    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_login_userinfo_layout;
    }


    @Override
    public void initRootView(View rootView) {
        this.avatarImage = (SimpleDraweeView) findView(rootView, R.id.dialog_users_img);
        this.nameText = (TextView) findView(rootView, R.id.dialog_users_name);
        this.kidText = (TextView) findView(rootView, R.id.dialog_users_kid);
        this.backButton = (TextView) findView(rootView, R.id.dialog_users_back);
        this.phoneText = (TextView) findView(rootView, R.id.dialog_users_phone);
        this.exitButton = (Button) findView(rootView, R.id.dialog_main_exitlogin);
        this.versionText = (TextView) findView(rootView, R.id.dialog_users_version_app);    //版本号
        this.schoolText = (TextView) findView(rootView, R.id.dialog_users_school);
        this.classText = (TextView) findView(rootView, R.id.dialog_users_class);
        updateLayout = (RelativeLayout) findView(rootView, R.id.rl_app_update);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no socket connection the click does nothing and shows no toast. When
                // connected, an empty getAsv, or one whose parsed value is not above the local
                // version code, counts as up to date. For example, "12" against local 12 shows the
                // toast, while "13" against local 12 opens the confirm dialog.
                if (SocketManager.getInstance().isConnected()) {
                    //开始进行版本更新检测，如果有更新，直接弹窗，调用socket更新
                    if (TextUtils.isEmpty(ServerConfig.getInstance().getAsv())
                            || Integer.parseInt(ServerConfig.getInstance().getAsv()) <= AppInfoUtil.getVersionCode(getActivity())) {
                        showToast("当前已经是最新版");
                    } else {
                        //进行确定弹框
                        ConfirmDialog.show(getActivity(), "提示", "确认更新？", "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //调用socket更新
                                try {

                                    // The payload carries empty Version and ApkName and a
                                    // ClientType of 1, and serialises to
                                    // {"Version":"","ApkName":"","ClientType":1}.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("Version", "");
                                    jsonObject.put("ApkName", "");
                                    jsonObject.put("ClientType", 1);
                                    String msgContent = jsonObject.toString();
                                    SocketManager.getInstance().sendMessage("08", msgContent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The finally block closes this fragment whether the send
                                    // succeeded or threw.
                                    dismiss();
                                }

                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel also dismisses the whole fragment, not only the confirm
                                // dialog.
                                dismiss();
                            }
                        });
                    }
                }


            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog(getActivity());
            }
        });

    }

    /**
     * The context is final so the anonymous confirm listener can use it after this method returns.
     */
    private void showLogoutDialog(final Context context) {
        ConfirmDialog.show(context, "提示", "确认退出?", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The order is: clear the activity stack through the application context, then
                // drop the socket, then open the login screen.
                ActivityStack.getInstance().exitApp(context.getApplicationContext());

                SocketManager.getInstance().disconnect();

                navigateTo(LoginActivity.class);
            }
        });
    }


    @Override
    public void initData() {
        UserAccountModel userAccountModel = UserAccountManager.getInstance().getLoginUser(getActivity());
        // A missing account is treated the same as missing user info, so the next check sees null
        // for both.
        UserInfoModel userInfoModel = userAccountModel == null ? null : userAccountModel.getUserInfoModel();
        if(userAccountModel == null || userInfoModel == null){
            // On failure the views keep their layout defaults and no avatar is loaded.
            showToast("获取个人信息失败，请重新登录");
            return;
        }

        nameText.setText(userInfoModel.getName());
        kidText.setText("Kid: " + userAccountModel.getKid());
        // A null or empty phone shows the placeholder "暂无" instead.
        String phone = TextUtils.isEmpty(userAccountModel.getPhone()) ? "暂无" : userAccountModel.getPhone();
        phoneText.setText("手机号: " + phone );
        versionText.setText(AppInfoUtil.getVersionInfo(getActivity().getApplicationContext()));
        // Grade and class names are joined with no separator, so "A" plus "B" displays as "AB".
        classText.setText(userInfoModel.getGrade_name()+userInfoModel.getClass_name());
        schoolText.setText(userAccountModel.getSchoolName());

        AppUtils.loadRoundedImage(getActivity(), avatarImage, userInfoModel.getAvatar());
    }
}
