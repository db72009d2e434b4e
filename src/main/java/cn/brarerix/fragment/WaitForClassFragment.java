/*
 * Shows the student's waiting-for-class screen: connection status, current group, and two action
 * buttons whose state comes from static fields shared on K12StudentMainActivity (groupNo,
 * classFlag, pcScreenState). initRootView binds views and listeners, initData registers with
 * EventBus and paints the initial state, and receiverEventBus repaints as socket commands arrive.
 * The upload button picks one photo, uploads it through FileUploader and announces it with socket
 * command "44". The demo button either sends a request with command "52" or opens
 * SelectRecordToolsActivity.
 */
package cn.brarerix.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brarerix.K12StudentMainActivity;
import cn.brarerix.R;
import cn.brarerix.activity.SelectRecordToolsActivity;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.upload.FileUploader;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.DialogCallback;

import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnPhotoPickListener;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WaitForClassFragment extends BaseFragment implements View.OnClickListener {

    private IconTextView backButton;
    private TextView titleText;
    private TextView connectStatusText;
    private TextView evaluateButton;
    private TextView demoButton;
    private ImageView statusIcon;
    private TextView groupNumberText;
    
    public static WaitForClassFragment newInstance() {
        WaitForClassFragment fragment = new WaitForClassFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_wait_class;
    }
    
    @Override
    public void initRootView(View rootView) {
        super.initRootView(rootView);
        backButton = findView(getRootView(), R.id.normal_topbar_back);
        titleText = findView(getRootView(), R.id.normal_topbar_title);
        connectStatusText = findView(rootView, R.id.wait_class_tv);
        evaluateButton = findView(rootView, R.id.tv_tou_ping);
        demoButton = findView(rootView, R.id.tv_yan_shi);
        statusIcon = findView(rootView, R.id.wait_class_iv);
        groupNumberText = findView(rootView, R.id.tvGroupNumber);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is delegated to the hosting activity, so that activity's own back handling
                // decides what leaves the screen.
                getActivity().onBackPressed();
            }
        });
        // Both action buttons share this fragment's onClick, which tells them apart by view id.
        evaluateButton.setOnClickListener(this);
        demoButton.setOnClickListener(this);
        // The group label leads to the group screen: pick the group PC, then MultiScreenActivity.
        groupNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(ConnectGroupServerDialogFragment.newInstance());
            }
        });
    }

    @Override
    public void initData() {
        // The matching unregister runs in onDestroy; keep the two in step.
        EventBus.getDefault().register(this);
        titleText.setText("课堂互动");
        // Group label and buttons are painted from the static fields at creation; later changes
        // arrive through receiverEventBus.
        refreshGroupNumber();
        refreshButtonStates();
    }

    /**
     * groupNo 0 hides the label and any other value shows it. For example, groupNo 3 shows
     * "当前小组：第3组".
     */
    private void refreshGroupNumber() {
        if (K12StudentMainActivity.groupNo == 0) groupNumberText.setVisibility(View.GONE);
        else {
            groupNumberText.setVisibility(View.VISIBLE);
            groupNumberText.setText("当前小组：第"+K12StudentMainActivity.groupNo+"组");
        }
    }

    /**
     * Repaints the status and both buttons purely from shared state, without reading anything back
     * from this fragment's views.
     */
    private void refreshButtonStates() {
        // Login and connection must both hold for the teacher icon and teaching text. If either is
        // false, the student icon and waiting text are shown.
        if (SocketManager.getInstance().isLoggedIn() && SocketManager.getInstance().isConnected()) {
            // 连接正常
            statusIcon.setBackgroundResource(R.mipmap.icon_teacher_connect_success);
            connectStatusText.setText("连接正常，教师授课中...");
        } else {
            statusIcon.setBackgroundResource(R.mipmap.icon_student_connect_success);
            connectStatusText.setText("连接正常，等待授课中...");
        }
        // classFlag 0 enables the upload button with white text on blue. Any other value,
        // including the -1 set after a successful share, greys it out.
        if (K12StudentMainActivity.classFlag == 0)
        {
            evaluateButton.setClickable(true);
            evaluateButton.setEnabled(true);
            evaluateButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
            evaluateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
        } else {
            evaluateButton.setClickable(false);
            evaluateButton.setEnabled(false);
            evaluateButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._9b9b9b));
            evaluateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
        }
        // pcScreenState 1 enables the demo button as an offer, -1 disables it after a request was
        // sent, and 2 enables it with the in-progress label. Any other value leaves the button as
        // earlier calls or the layout set it.
        if (K12StudentMainActivity.pcScreenState == 1)
        {
            //字体背景都改
            demoButton.setClickable(true);
            demoButton.setEnabled(true);
            demoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
            demoButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            demoButton.setText("我要演示");
        } else if (K12StudentMainActivity.pcScreenState == -1)
        {
            demoButton.setClickable(false);
            demoButton.setEnabled(false);
            demoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._9b9b9b));
            demoButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
            demoButton.setText("我要演示");
        } else if (K12StudentMainActivity.pcScreenState == 2)
        {
            //字体背景都改
            demoButton.setClickable(true);
            demoButton.setEnabled(true);
            demoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
            demoButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
            demoButton.setText("正在演示");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tou_ping:
                // maxCount(1) means the picked list holds at most one path, which is why only
                // index 0 is read. A null or empty result skips the upload.
                PhotoPicker.from(getActivity())
                    .maxCount(1)
                    .showGif(false)
                    .start(new OnPhotoPickListener() {
                        @Override
                        public void onPicked(ArrayList<String> result) {
                            if (result == null || result.isEmpty()) return;
                            String filePath = result.get(0);
                            shareFile(filePath);
                        }
                    });

                break;
            case R.id.tv_yan_shi:
                // The click acts only in state 1 (ask the teacher) or state 2 (open the recording
                // tools). In state -1 or any other value nothing happens, and a disabled view does
                // not deliver clicks anyway.
                if (K12StudentMainActivity.pcScreenState == 1) {
                    // The dialog is attached to the top activity from ActivityStack. The cancel
                    // button has no listener, so cancelling changes no state.
                    ConfirmDialog.show(ActivityStack.getInstance().getTopActivity(), "提示", "确定向老师申请演示吗？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendDemoApplication();
                            // Setting the shared state to -1 right after sending keeps both
                            // refreshButtonStates and the "52" handler showing the button disabled
                            // until other code sets the state again.
                            K12StudentMainActivity.pcScreenState = -1;
                            demoButton.setClickable(false);
                            demoButton.setEnabled(false);
                            demoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._9b9b9b));
                            demoButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                            demoButton.setText("我要演示");
                        }
                    }, "取消", null);
                } else if (K12StudentMainActivity.pcScreenState == 2) {
                    navigateTo(SelectRecordToolsActivity.class);
                }
                break;
        }
    }

    /**
     * Runs on the main thread, which the view updates below require. Socket events carry the
     * command id in the extra "cmd" and its JSON payload in "body". A missing cmd or an unparsable
     * body throws inside the try and is only logged, leaving the views unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        if (eventMessage.getCode() == RequestCodes.getInstance().socketCommandCode) {
            String cmd = eventMessage.getExtras().getString("cmd");
            String body = eventMessage.getExtras().getString("body");
            try {
                // Command "46": optInt yields 0 when flag is absent, so a payload without it also
                // enables the upload button. Any non-zero flag greys the button out.
                if (cmd.equals("46")) {
                    JSONObject jsonObject = new JSONObject(body);
                    int flag = jsonObject.optInt("flag");
                    if (flag  == 0) {
                        evaluateButton.setClickable(true);
                        evaluateButton.setEnabled(true);
                        evaluateButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                        evaluateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                    } else  {
                        evaluateButton.setClickable(false);
                        evaluateButton.setEnabled(false);
                        evaluateButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._9b9b9b));
                        evaluateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                    }
                } else if (cmd.equals("04")) {
                    // 连接正常
                    statusIcon.setBackgroundResource(R.mipmap.icon_teacher_connect_success);
                    connectStatusText.setText("连接正常，教师授课中...");
                    refreshGroupNumber();
                } else if (cmd.equals("05")) {
                    JSONObject jsonObject = new JSONObject(body);
                    if ("L".equals(jsonObject.optString("Type"))) {
                        // 连接正常
                        statusIcon.setBackgroundResource(R.mipmap.icon_teacher_connect_success);
                        connectStatusText.setText("连接正常，教师授课中...");
                    }
                    refreshGroupNumber();
                } else if (cmd.equals("70")) {
                    statusIcon.setBackgroundResource(R.mipmap.icon_student_connect_success);
                    connectStatusText.setText("连接正常，等待授课中...");
                    refreshGroupNumber();
                } else if (cmd.equals("52"))
                {
                    // For command "52" the body is not read; the demo button is re-applied from
                    // the shared pcScreenState with the same three-way mapping as
                    // refreshButtonStates.
                    if (K12StudentMainActivity.pcScreenState == 1) {
                        //字体背景都改
                        demoButton.setClickable(true);
                        demoButton.setEnabled(true);
                        demoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                        demoButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        demoButton.setText("我要演示");
                    } else if (K12StudentMainActivity.pcScreenState == -1)
                    {
                        demoButton.setClickable(false);
                        demoButton.setEnabled(false);
                        demoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._9b9b9b));
                        demoButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                        demoButton.setText("我要演示");
                    } else if (K12StudentMainActivity.pcScreenState == 2)
                    {
                        //字体背景都改
                        demoButton.setClickable(true);
                        demoButton.setEnabled(true);
                        demoButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                        demoButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._62B4FB));
                        demoButton.setText("正在演示");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventMessage.getCode() == RequestCodes.getInstance().groupChangeCode) {
            refreshGroupNumber();
        }
    }

    /**
     * Builds the payload {"Cmd":2,"Type":"S","Kid":<user kid>} and sends it as command "52". If
     * anything inside the try throws, it is logged and nothing is sent.
     */
    private void sendDemoApplication() {
        try {
            // 发送申请演示
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Cmd", 2);
            jsonObject.put("Type", "S");
            jsonObject.put("Kid", UserAccountManager.getInstance().getLoginUser(getActivity()).getKid());
            SocketManager.getInstance().sendMessage("52", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the file, then reports it over the socket. showLoading opens the spinner first, and
     * both outcomes close it: onError directly and onSuccess through handleResult.
     */
    private void shareFile(String filePath)
    {
        showLoading("分享中...", (DialogCallback) null);
        Map<String, String> params = new HashMap<>();
        // The upload name is the text after the last slash, so "/sdcard/DCIM/a.jpg" gives "a.jpg".
        // For a path without a slash, lastIndexOf returns -1 and the whole path is kept.
        params.put("name", filePath.substring(filePath.lastIndexOf("/") + 1));
        params.put("kid", UserAccountManager.getInstance().getLoginUser(getActivity()).getKid());
        params.put("type", "5");
        FileUploader.upload(new File(filePath), params)
                .map(new Function() {
                    @Override
                    public Object apply(Object o) {
                        return  toJson((String) o);
                    }

                    public String toJson(String fName) {
                        String result = "";
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("kid", UserAccountManager.getInstance().getLoginUser(getActivity()).getKid());
                            jsonObject.put("sName", UserAccountManager.getInstance().getLoginUser(getActivity()).getUserInfoModel().getName());
                            jsonObject.put("fName", fName);
                            result = jsonObject.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .compose(this.<String>singleTransformer())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String s) {
                        handleResult(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoading();
                        showToast("分享失败");
                    }

                    // The "44" message is sent before the spinner closes. Setting classFlag to -1
                    // locks the upload button, so a later refreshButtonStates also keeps it greyed
                    // out.
                    public void handleResult(String result) {
                        SocketManager.getInstance().sendMessage("44", result);
                        dismissLoading();
                        showToast("分享成功");
                        K12StudentMainActivity.classFlag = -1;
                        evaluateButton.setClickable(false);
                        evaluateButton.setEnabled(false);
                        evaluateButton.setTextColor(ContextCompat.getColor(getActivity(), R.color._9b9b9b));
                        evaluateButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._ffffff));
                    }

                });

    }
    
    /**
     * Unregistering before super.onDestroy stops further EventBus deliveries to receiverEventBus
     * once teardown starts.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
