/*
 * Fragment that shows the current app version and, on request, checks for an update. initRootView
 * binds the label and button, and initData sets the text and the click handler. A click starts an
 * asynchronous network check. If the check passes, AppUpdateChecker does the work. Otherwise the
 * socket is used: if it is connected and getAsv is numerically above the local version code, a
 * confirm dialog sends an "08" message. Either dialog choice finishes the host activity. In every
 * other case a toast explains the outcome.
 */
package cn.brarerix.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.utils.AppUpdateChecker;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppInfoUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class LoginVersionInfoFragment extends BaseFragment {

    private TextView versionLabel;
    private TextView updateButton;

    public static LoginVersionInfoFragment newInstance() {
        return new LoginVersionInfoFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_version_info;
    }

    @Override
    public void initData() {
        versionLabel.setText("目前版本:  " + AppInfoUtil.getVersionInfo(getActivity().getApplicationContext()));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }


    private void checkUpdate() {
        // The raw Consumer receives an Object, which accept casts to Boolean.
        AppUtils.checkNetworkAsync().subscribe(new Consumer() {
            @Override
            public void accept(Object pass) throws Exception {
                // The result arrives asynchronously, and the fragment may be detached by then.
                // Returning here avoids calling getActivity()-dependent code with null.
                if (getActivity() == null) {
                    return;
                }
                onCheckResult((Boolean) pass);
            }

            public void onCheckResult(Boolean networkPass) {
                if (networkPass) {
                    // The online path passes "15", the local version code and true to
                    // AppUpdateChecker and never tries the socket.
                    AppUpdateChecker.newInstance(getActivity(), "15", AppInfoUtil.getVersionCode(getActivity()), true).checkUpdate();
                } else {
                    // The offline path depends only on the socket. When it is not connected, the
                    // toast "未连接PC大屏" is shown.
                    if (SocketManager.getInstance().isConnected()) {
                        //开始进行版本更新检测，如果有更新，直接弹窗，调用socket更新
                        if (!TextUtils.isEmpty(ServerConfig.getInstance().getAsv()) && Integer.parseInt(ServerConfig.getInstance().getAsv()) > AppInfoUtil.getVersionCode(getActivity())) {
                            //进行确定弹框
                            ConfirmDialog.show(getActivity(), "提示", "确认更新？", "确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //调用socket更新
                                    try {

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("Version", "");
                                        jsonObject.put("ApkName", "");
                                        jsonObject.put("ClientType", 1);
                                        String msgContent = jsonObject.toString();
                                        SocketManager.getInstance().sendMessage("08", msgContent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        // The host activity is finished whether or not the send
                                        // threw, and cancel does the same, so both choices leave
                                        // the screen.
                                        getActivity().finish();
                                    }

                                }
                            }, "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                        } else {
                            showToast("当前已经是最新版本");
                        }
                    } else {
                        showToast("未连接PC大屏");
                    }

                }
            }
        });

    }


    @Override
    public void initRootView(View rootView) {
        // These fields are dereferenced by initData and the click path, so they must be bound
        // first.
        versionLabel = (TextView) findView(rootView, R.id.version_number);
        updateButton = (TextView) findView(rootView, R.id.version_update);
    }
}
