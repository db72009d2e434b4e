/*
 * Runs the student's home screen: it shows the user, the wifi name, a ticking clock and the class
 * state, and it acts on commands a PC sends over the socket. initData sets everything up in order.
 * It registers the network receiver, starts the UDP service and registers with EventBus and
 * SocketManager. It then starts TickThread, which drives the clock through timeHandler, and
 * subscribes to PC lists. The first PC list leads to one countdown that connects when exactly one
 * PC was found. onMessage switches on the command code and updates static fields other screens can
 * read (groupNo, classState, classFlag, pcScreenState). It opens answer, group or video screens
 * and relays many commands through EventBus. onDestroy undoes each registration made in initData.
 */
package cn.brarerix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.activity.ClassGroupActivity;
import cn.brarerix.activity.ClassRecordIndexActivity;
import cn.brarerix.activity.ConnectMainActivity;
import cn.brarerix.activity.KeGuanAnswerActivity;
import cn.brarerix.activity.LoginUsersInMainActivity;
import cn.brarerix.activity.PhotoPreviewActivity;
import cn.brarerix.activity.RushAnswerActivity;
import cn.brarerix.activity.SelectRecordToolsActivity;
import cn.brarerix.activity.TizuAnswerActivity;
import cn.brarerix.activity.TouPiaoAnswerActivity;
import cn.brarerix.activity.WriteBoardActivity;
import cn.brarerix.activity.ZhuGuanQuestionEditActivity;
import cn.brarerix.model.PcInfoModel;
import cn.brarerix.model.RushAnswerModel;
import cn.brarerix.service.AppUpdateService;
import cn.brarerix.service.UdpService;
import cn.brarerix.utils.ActivityRegistrar;
import cn.brarerix.utils.AppUpdateChecker;
import cn.brarerix.utils.AutoCloseDialog;
import cn.brarerix.utils.FloatingPaintSwitch;
import cn.brarerix.utils.PackageCallback;
import cn.brarerix.utils.PackageLoader;
import cn.brarerix.utils.PaintToolWindow;
import cn.brarerix.utils.PcInfoSubject;
import cn.brarerix.utils.QuestionTypeCache;
import cn.brarerix.utils.ScreenFrameBuffer;
import cn.brarerix.utils.LockScreen;
import cn.brarerix.utils.tracker.ActivityTracker;
import cn.brarerix.widget.screenop.ScreenCaptureController;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.LoginInfo;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserInfoModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppInfoUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Countdown;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.NetWorkChangeBroadcastReceiver;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.socketlog.SocketLogWriter;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.norrito.vlc.player.VlcPlayActivity;
import com.norrito.vlc.player.manager.VlcActivityStack;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives socket callbacks through the overridden onConnected, onDisconnected and onMessage once
 * initData has added it as a SocketManager listener, and handles clicks on its four clickable
 * areas itself.
 */
public class K12StudentMainActivity extends BaseActivity implements View.OnClickListener {
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last "flag" from command "46" and starts at -1 until that command arrives; a value
     * of 0 releases the lock screen through restoreMainActivity.
     */
    public static int classFlag = -1;
    /**
     * Set to 1 by command "52" Cmd 1 and to 2 by Cmd 3 Flag 1, and reset to -1 by Cmd 3 Flag 2 or
     * Cmd 5; while it is 2, a "54" Flag 1 closes the video player instead of opening it.
     */
    public static int pcScreenState = -1; //1共享屏幕，2共享图片文档
    /**
     * Starts at -1, becomes 1 when command "04" shows the class and 2 when command "70" arrives
     * with Type 0 or 3.
     */
    public static int classState = -1;
    /**
     * Kept so stopUdpService stops the same service startUdpService started; while it is null,
     * stopping is skipped.
     */
    public static Intent udpServiceIntent;
    private SimpleDraweeView userImageView;//用户头像
    private TextView userNameView;//用户名
    private TextView wifiNameView;//wifi网络名
    private TextView classStateView;//当前上课状态
    private TextView timeView;//当前时间
    private TextView weekView;//当前星期
    private RelativeLayout classRecordLayout;//查看记录布局
    private RelativeLayout startClassLayout;//开始上课布局
    private LinearLayout userLayout;//用户信息布局
    private LinearLayout wifiLayout;//wifi布局
    private TextView userClassView;  //当前班级
    /**
     * Once non-null it marks that a search countdown exists, so together with pcSelected only the
     * first PC list starts a search.
     */
    private Countdown pcSearcher;//检测后立即连接
    /**
     * Becomes true when the countdown finishes, whatever it found, and from then on new PC lists
     * no longer trigger a connection attempt.
     */
    private boolean pcSelected;//选择服务端
    private NetWorkChangeBroadcastReceiver netChangeReceiver;
    /**
     * Set by command "43" when EndAnswer is 1 and cleared when "40" brings a new package version;
     * while true, loaded question packages of types 1, 2, 3, 4 and 6 are removed from
     * QuestionTypeCache instead of opened.
     */
    private boolean endAnswer;
    /**
     * Non-null after the first subscription, which keeps subscribePcList from subscribing twice;
     * disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable disposablePcList;
    private TickThread tickThread;
    /**
     * Re-runs updateWifiName; it is posted on timeHandler one second later each time the SSID
     * cannot yet be read.
     */
    private final Runnable wifiNameRetry = new Runnable() {
        @Override
        public void run() {
            updateWifiName();
        }
    };

    /**
     * Set from GroupNo in command "01" and reset to 0 by command "70", by "11" Cmd 7, or when "01"
     * fails to parse.
     */
    public static int groupNo; //小组分组
    public static String themeImagePath;
    public static int screenStatus;
    /**
     * Version of the last answer package accepted from command "40". Starting at "0" means the
     * first package with any other version is taken, and a repeat of the same version is ignored.
     * The local version read in command "08" shadows this field, so update messages never change
     * it.
     */
    private String version = "0";


    @Override
    public int getLayoutId() {
        return R.layout.k12_student_main_layout;
    }

    /**
     * Binds the header and menu views and sends clicks on the record, start-class, user and wifi
     * areas to onClick.
     */
    @Override
    public void initViews() {
        userImageView = (SimpleDraweeView) findView(R.id.comm_user_img);
        userNameView = (TextView) findView(R.id.tv_user_name);
        wifiNameView = (TextView) findView(R.id.tv_wifi_name);
        classStateView = (TextView) findView(R.id.tv_class_state);
        timeView = (TextView) findView(R.id.tv_index_time);
        weekView = (TextView) findView(R.id.tv_index_week);
        classRecordLayout = (RelativeLayout) findView(R.id.index_class_record);
        startClassLayout = (RelativeLayout) findView(R.id.index_start_class);
        userLayout = (LinearLayout) findView(R.id.ll_user_layout);
        wifiLayout = (LinearLayout) findView(R.id.ll_wifi_layout);
        userClassView = (TextView) findView(R.id.tv_user_class);

        classRecordLayout.setOnClickListener(this);
        startClassLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
    }

    /**
     * 注册wifi广播
     */
    private void registerNetReceiver() {
        // On connect the listener refreshes the wifi name. On disconnect it clears the PC info
        // held by UdpService and shows "未连接".
        netChangeReceiver = new NetWorkChangeBroadcastReceiver();
        netChangeReceiver.setListener(new NetWorkChangeBroadcastReceiver.NetworkStateListener() {
            @Override
            public void onConnected() {
                //wifi已连接
                updateWifiName();
            }

            @Override
            public void onDisconnected() {
                //wifi已断开
                UdpService.clearPcInfo();
                wifiNameView.setText("未连接");
            }
        });
        // Listening to the connectivity, wifi state and network state actions lets both connect
        // and disconnect changes reach the receiver, which onDestroy unregisters.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);//WifiManager.WIFI_STATE_DISABLED 网络不可用 WIFI_STATE_ENABLED wifi可用
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(netChangeReceiver, intentFilter);
    }

    /**
     * Shows the current SSID, retrying once per second until Android reports a real name.
     */
    private void updateWifiName() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Any queued retry is dropped first so at most one retry is pending at a time.
        timeHandler.removeCallbacks(wifiNameRetry);
        // A null WifiInfo or an SSID containing "unknown", the placeholder Android reports while
        // the name is not available, schedules another attempt in 1000 ms; this repeats until a
        // name appears.
        if (wifiInfo == null || wifiInfo.getSSID().contains("unknown")) {
            timeHandler.postDelayed(wifiNameRetry, 1000);

        } else {
            Logger.logInfo("wifiInfo = " + wifiInfo.toString() + " SSID = " + wifiInfo.getSSID());
            // getSSID wraps a readable network name in double quotes, so a reported "\"Class5\""
            // is shown as Class5.
            String ssid = wifiInfo.getSSID().replace("\"", "");
            wifiNameView.setText(ssid);
        }
    }

    /**
     * The order matters: the network receiver and UDP service start first, then EventBus and the
     * socket listener are registered so events and commands can reach this screen, and only after
     * that do the clock, user info, PC-list subscription and update check start.
     */
    @Override
    public void initData() {
        if (AppUtils.alwaysTrue()) {
            SocketLogWriter.createLogFile();
        }
        ActivityTracker.getInstance().track(this);
        registerNetReceiver();//注册wifi监听
        startUdpService();//开启udp服务
        EventBus.getDefault().register(this);
        SocketManager.getInstance().addListener(this);
        AppUtils.clearFileCache();
        AppUtils.initUserDatabase(this);
        // Sets the clock once right away, because the first tick from TickThread only comes after
        // one second.
        updateTime();
        tickThread = new TickThread();
        tickThread.start();
        // "EEEE" gives the full weekday name in the default locale; it is set once here and not
        // refreshed by the tick.
        String time = AppUtils.formatDate(System.currentTimeMillis(), new SimpleDateFormat("EEEE"));
        weekView.setText(time);
        loadUserInfo();
        subscribePcList();
        requestStoragePermission();
    }

    /**
     * 申请必要权限
     */
    private void requestStoragePermission() {
        // Subscribes to AppUtils.checkNetworkAsync and casts the emitted value to Boolean; only
        // true runs the AppUpdateChecker with "15", the installed version code and false.
        AppUtils.checkNetworkAsync().subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                onPermissionResult((Boolean) o);
            }

            public void onPermissionResult(Boolean granted) {
                if (granted) {
                    AppUpdateChecker.newInstance(K12StudentMainActivity.this, "15", AppInfoUtil.getVersionCode(K12StudentMainActivity.this), false).checkUpdate();
                }
            }
        });

    }

    /**
     * 开启udp服务
     */
    private void startUdpService() {
        // The listening flag is switched on before the service starts, and stopUdpService switches
        // it off before stopping the service.
        UdpService.setListening(true);
        udpServiceIntent = new Intent(this, UdpService.class);
        startService(udpServiceIntent);//开启udp服务
    }

    /**
     * 关闭udp服务
     */
    private void stopUdpService() {
        // Stops the service only if startUdpService has set the intent.
        if (udpServiceIntent != null) {
            UdpService.setListening(false);
            stopService(udpServiceIntent);
        }
    }


    private void loadUserInfo() {
        // When the login user has no UserInfoModel, the header keeps its layout defaults and
        // LoginInfo gets no class id or name. The class name joins grade and class names, so "三年级"
        // and "2班" give "三年级2班".
        UserInfoModel info = UserAccountManager.getInstance().getLoginUser(this).getUserInfoModel();
        if (info != null) {
            AppUtils.loadRoundedImage(this, userImageView, info.getAvatar());
            userNameView.setText(info.getName());
            LoginInfo.setClassId(info.getClass_id());
            LoginInfo.setClassName(info.getGrade_name() + info.getClass_name());
        }


    }

    /**
     * 倒计时结束后根据查找到的PC列表连接
     */
    private void startPcSearch(final List<PcInfoModel> pcList) {
        // Builds a Countdown(3, true) whose onFinish decides with the list passed in. An empty or
        // null list shows a toast, more than one PC asks the user to choose, and exactly one PC is
        // connected to directly.
        pcSearcher = new Countdown(3, true);
        pcSearcher.setListener(new Countdown.CountdownListener() {
            @Override
            public void onTimeText(String s) {

            }

            @Override
            public void onTick(Long aLong) {

            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinish() {
                if (pcList == null || pcList.isEmpty()) {
                    showToast("未检测到可连接的PC大屏");
                } else {
                    if (pcList != null && pcList.size() > 1) {
                        showToast("检测到多台PC大屏，请选择要连接的大屏");
                    } else if (pcList != null && pcList.size() == 1) {
                        // With a single PC, connect is called with its ip and its port parsed to
                        // int before startConnect is called.
                        String ip = pcList.get(0).getIp();
                        String port = pcList.get(0).getPort();
                        String l = pcList.get(0).getlPort();
                        SocketManager.getInstance().connect(ip, Integer.parseInt(port));
                        SocketManager.getInstance().startConnect();
                    }
                }
                // pcSelected is set in every branch, so even when no PC was found, later PC lists
                // do not start a new search.
                pcSelected = true;
            }
        });
    }

    /**
     * PcInfoSubject.prepare runs before subscribing; the null check keeps a second call from
     * adding another subscription.
     */
    private void subscribePcList() {
        if (disposablePcList == null) {
            PcInfoSubject.prepare();
            disposablePcList = PcInfoSubject.subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onPcList((List<PcInfoModel>) o);
                }

                public void onPcList(List<PcInfoModel> list) {
                    // Starts a search only for the first list that arrives while no search exists
                    // and none has finished.
                    if (!pcSelected && pcSearcher == null) {
                        startPcSearch(list);
                    }
                }
            });
        }
    }

    /**
     * Formats the current time as 24-hour HH:mm, for example 14:05.
     */
    private void updateTime() {
        timeView.setText(AppUtils.formatDate(System.currentTimeMillis(), new SimpleDateFormat("HH:mm")));
    }

    /**
     * Message what 1 refreshes the clock; TickThread sends it once per second. The handler also
     * carries the wifiNameRetry callbacks, and onDestroy clears both.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateTime();
                    break;
            }
        }
    };

    @Override
    public void onConnected() {
        super.onConnected();
        classStateView.setText("上课中");
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        classStateView.setText("未连接");
        restoreMainActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.index_class_record:
                startActivity(new Intent(this, ClassRecordIndexActivity.class));
                break;
            case R.id.index_start_class:
                startActivity(new Intent(this, ConnectMainActivity.class));
                break;
            case R.id.ll_user_layout:
                navigateTo(LoginUsersInMainActivity.class);
                break;
            case R.id.ll_wifi_layout:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);//直接进入手机中的wifi网络设置界面
                startActivity(intent);
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint, because the elapsed time is then far above 2000 ms.
     */
    private long lastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (LockScreen.getInstance().isLocked()) {
                return false;
            }
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                showToast("再按一次退出程序");
                lastBackTime = System.currentTimeMillis();
            } else {
                UdpService.clearPcInfo();
                moveTaskToBack(true);
            }
            return false;
        }
        return false;
    }


    /**
     * Loops forever, sleeping one second and then sending what 1 to timeHandler; the interrupt
     * from onDestroy raises InterruptedException, and the thread then returns.
     */
    class TickThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = 1;
                    timeHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Set when command "57" Cmd 1 opens RushAnswerActivity; only the first Cmd 2 or 3 after that
     * is relayed, because relaying clears it, while any other Cmd is always relayed and also
     * clears it.
     */
    private boolean rushAnswerToStart;

    @Override
    public void onMessage(String cmd, String message) {
        Logger.logInfo("receive= " + cmd + "   " + message);
        try {
            switch (cmd) {
                case "01":
                    String trim = new String(message);
                    // A parse failure sets groupNo to 0; a missing GroupNo also gives 0 through
                    // optInt.
                    try {
                        JSONObject jsonObject = new JSONObject(trim);
                        groupNo = jsonObject.optInt("GroupNo");

                    } catch (Exception e) {
                        e.printStackTrace();
                        groupNo = 0;
                    }
                    break;
                case "70":
                    // groupNo is reset before parsing, so it is 0 even if the body then fails to
                    // parse.
                    groupNo = 0;
                    JSONObject json = new JSONObject(message);
                    int type = json.optInt("Type");
                    //老师下课
                    if (type == 0) {
                        // Type 0 returns to the main screen, sets classState to 2 and relays the
                        // command. Type 3 does the same but also disconnects the socket. Type 5
                        // disconnects and shows a closing dialog. Any other Type only runs the
                        // shared steps after the branches.
                        restoreMainActivity();
                        classState = 2;
                        postCommandEvent(cmd, message);
                    } else if (type == 3) {
                        restoreMainActivity();
                        SocketManager.getInstance().disconnect();
                        classState = 2;
                        postCommandEvent(cmd, message);
                    } else if (type == 5) {
                        restoreMainActivity();
                        SocketManager.getInstance().disconnect();
                        // When the dialog is dismissed it clears PC info, resets the state label
                        // and navigates back to this activity.
                        AutoCloseDialog.create2("检测到PC大屏已关闭").setDismissCallback(new AutoCloseDialog.DismissCallback() {
                            @Override
                            public void onDismissed() {
                                UdpService.clearPcInfo();
                                classStateView.setText("未连接");
                                navigateTo(K12StudentMainActivity.class);
                            }
                        });
                    }
                    // For every Type the class name is hidden and
                    // ActivityRegistrar.registerActivities runs.
                    showClassName(false, 0);
                    ActivityRegistrar.registerActivities();
                    break;
                case "05"://锁屏
                    org.json.JSONObject jo = new org.json.JSONObject(message);
                    // Any Type other than "L" only releases the lock screen. "L" relays the
                    // command first and then shows the lock, which showLockScreen skips if it is
                    // already locked.
                    if (!"L".equals(jo.optString("Type"))) {
                        restoreMainActivity();
                    } else {
                        postCommandEvent(cmd, message);
                        showLockScreen();
                    }
                    break;
                case "43"://上课
                    // The reply with cmd 1 and the user's kid goes out before the body is read;
                    // EndAnswer 1 sets endAnswer, and any other value leaves it as it was.
                    JSONObject intoClassJson = new JSONObject();
                    intoClassJson.put("cmd", 1);
                    intoClassJson.put("kid", UserAccountManager.getInstance().getLoginUser(this).getKid());
                    SocketManager.getInstance().sendMessage("43", intoClassJson.toString());
                    JSONObject o = new JSONObject(message);
                    if (o.optInt("EndAnswer") == 1) {
                        endAnswer = true;
                    }
                    break;
                case "40"://答题
                    String answerVersion = new JSONObject(message).optString("version");
                    // A package whose version equals the last accepted one is ignored with no
                    // reply. A new version is stored, confirmed with cmd 1 and kid, clears
                    // endAnswer, and is handed to PackageLoader once the callback is set.
                    if (!version.equals(answerVersion)) {
                        version = answerVersion;
                        JSONObject confirmJson = new JSONObject();
                        confirmJson.put("cmd", 1);
                        confirmJson.put("kid", UserAccountManager.getInstance().getLoginUser(this).getKid());
                        SocketManager.getInstance().sendMessage("40", confirmJson.toString());
                        endAnswer = false;
                        PackageLoader.getInstance(this).setCallback(new PackageCallback() {
                            @Override
                            public void onPackageLoaded(int type, Bundle bundle, String questionPrefix) {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                // Types 3 and 4 open TizuAnswerActivity, 1 opens
                                // KeGuanAnswerActivity, 2 opens ZhuGuanQuestionEditActivity and 6
                                // opens TouPiaoAnswerActivity. Type 5 posts requestCodeC when an
                                // answer screen is showing and otherwise opens the class record
                                // list. Other types are ignored. For the opening types, a "43"
                                // with EndAnswer 1 that arrives before loading ends removes the
                                // cached question instead.
                                switch (type) {
                                    case 3:
                                    case 4:
                                        if (endAnswer) {
                                            QuestionTypeCache.remove(questionPrefix);
                                        } else {
                                            restoreMainActivity();
                                            intent.setClass(K12StudentMainActivity.this, TizuAnswerActivity.class);
                                            startIntent(intent);
                                        }
                                        break;
                                    case 1:
                                        if (endAnswer) {
                                            QuestionTypeCache.remove(questionPrefix);
                                        } else {
                                            restoreMainActivity();
                                            intent.setClass(K12StudentMainActivity.this, KeGuanAnswerActivity.class);
                                            startIntent(intent);
                                        }
                                        break;
                                    case 5:
                                        if (AppUtils.isAnswerActivity()) {
                                            EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().requestCodeC));
                                        } else {
                                            navigateTo(ClassRecordIndexActivity.class);
                                        }
                                        break;

                                    case 2:
                                        if (endAnswer) {
                                            QuestionTypeCache.remove(questionPrefix);
                                        } else {
                                            restoreMainActivity();
                                            intent.setClass(K12StudentMainActivity.this, ZhuGuanQuestionEditActivity.class);
                                            startIntent(intent);
                                        }
                                        break;

                                    case 6:
                                        if (endAnswer) {
                                            QuestionTypeCache.remove(questionPrefix);
                                        } else {
                                            restoreMainActivity();
                                            intent.setClass(K12StudentMainActivity.this, TouPiaoAnswerActivity.class);
                                            startIntent(intent);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onPackageError(String errorTip) {
                                // A failed package load is shown to the user as a toast with the
                                // loader's message.
                                showToast(errorTip);
                            }
                        }).receiverPackage(message);
                    }
                    break;
                case "08"://更新APP
                    JSONObject o1 = new JSONObject(message);
                    o1.optString("ApkName");
                    String downloadUrl = o1.optString("url");
                    // Version defaults to "1" and is compared with the installed version code.
                    // With 20 installed, Version "18" only shows the toast and returns from
                    // onMessage, while "21" starts the update. A non-numeric Version throws and is
                    // caught by the outer catch.
                    String version = o1.optString("Version", "1");
                    int courseId = o1.optInt("course_id");
                    String courseName = o1.optString("course_name");
                    if (AppInfoUtil.getVersionCode(this) >= Integer.parseInt(version)) {
                        showToast("当前已经是最新版本");
                        return;
                    }
                    restoreMainActivity();
                    // The download only starts if write storage permission was granted; see
                    // startUpdateService.
                    startUpdateService(downloadUrl, courseId, courseName);
                    break;
                case "54"://直播流
                    JSONObject o3 = new JSONObject(message);
                    int flage = o3.optInt("Flag");
                    // Flag 1 opens the VLC player on the fixed stream unless screen capture is
                    // running or a picture share is active (pcScreenState 2), in which case the
                    // player is closed instead. Any other Flag closes it.
                    if (flage == 1) {
                        if (ScreenCaptureController.getInstance().capturing
                                || pcScreenState == 2) {
                            VlcActivityStack.getInstance().finishActivity(VlcPlayActivity.class);
                        } else {
                            restoreMainActivity();
                            Intent intent = createIntent(VlcPlayActivity.class);
                            intent.putExtra("vlc_url", "udp://@232.255.42.42:1234");
                            startIntent(intent);
                        }
                    } else {
                        VlcActivityStack.getInstance().finishActivity(VlcPlayActivity.class);
                    }
                    break;
                case "46":
                    JSONObject o2 = new JSONObject(message);
                    // flag 0 first releases the lock screen. In every case the connect page is
                    // opened unless it is already on top, and the command is relayed.
                    classFlag = o2.optInt("flag");
                    if (classFlag == 0) {
                        restoreMainActivity();
                    }
                    openConnectPageIfNeeded();
                    postCommandEvent(cmd, message);
                    break;
                case "04"://显示当前班级
                    // The ClassId is turned into a grade and class name; if the lookup gives an
                    // empty name, the class label keeps its previous visibility.
                    int suggestClassId = new JSONObject(message).optInt("ClassId");
                    classState = 1;
                    showClassName(true, suggestClassId);
                    postCommandEvent(cmd, message);
                    break;
                case "11"://Pc端分组操作
                    try {
                        // A JSONException here is caught locally. Cmd 3 opens the group screen
                        // with the Information value as a string, and Cmd 7 clears the group
                        // number.
                        JSONObject obj = new JSONObject(message);
                        int c = obj.optInt("Cmd");
                        if (c == 3) {
                            restoreMainActivity();
                            Intent intent = createIntent(ClassGroupActivity.class);
                            intent.putExtra("studentGroupModel", obj.opt("Information").toString());
                            startIntent(intent);
                        } else if (c == 7) {
                            groupNo = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "52":
                    JSONObject jsonObject = new JSONObject(message);
                    int cmdd = jsonObject.optInt("Cmd");
                    // Cmd 1 sets pcScreenState to 1 and opens the connect page.
                    if (cmdd == 1) {
                        // 共享屏幕
                        restoreMainActivity();
                        pcScreenState = 1;
                        openConnectPageIfNeeded();
                    } else if (cmdd == 3) {
                        //确认发送图片
                        int flagg = jsonObject.optInt("Flag");
                        // Flag 1 releases the lock screen, reshows the floating paint switch if it
                        // is hidden, starts capture and opens the record tools after 100 * 16 =
                        // 1600 ms.
                        if (flagg == 1) {
                            restoreMainActivity();
                            if (!FloatingPaintSwitch.getInstance(this).isShown()) {
                                FloatingPaintSwitch.getInstance(this).reshow();
                            }
                            pcScreenState = 2;
                            startScreenShare();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    navigateTo(SelectRecordToolsActivity.class);
                                }
                            }, 100 * 16);
                        } else if (flagg == 2) {
                            // Flag 2 ends the share. It hides the paint tools, sends class command
                            // 4, 2 (startScreenShare sends 4, 1), stops capture and clears
                            // buffered frames. It then closes the three share screens and brings
                            // the main screen forward if the app is in the background.
                            if (PaintToolWindow.getInstance(this).isShown()) {
                                PaintToolWindow.getInstance(this).hide();
                            }
                            if (FloatingPaintSwitch.getInstance(this).isShown()) {
                                FloatingPaintSwitch.getInstance(this).removeSwitch();
                            }
                            pcScreenState = -1;
                            LoginInfo.sendClassCommand(this, 4, 2);
                            ScreenCaptureController.getInstance().stopCapture();
                            ScreenFrameBuffer.getInstance().clear();
                            ActivityStack.getInstance().finishActivity(SelectRecordToolsActivity.class);
                            ActivityStack.getInstance().finishActivity(WriteBoardActivity.class);
                            ActivityStack.getInstance().finishActivity(PhotoPreviewActivity.class);
                            if (ActivityStack.getInstance().isAppInBackground(this.getApplicationContext())) { //返回首页
                                startActivity(new Intent(getApplicationContext(), K12StudentMainActivity.class));
                            }
                        }
                    } else if (cmdd == 5) {
                        pcScreenState = -1;
                    }
                    // Each branch of "52", including unknown Cmd values, ends by relaying the
                    // command.
                    postCommandEvent(cmd, message);
                    break;
                case "57":
                    // The lock screen is released for every "57" command. The Cmd is compared as
                    // text through string concatenation.
                    restoreMainActivity();
                    Gson gson = new Gson();
                    RushAnswerModel model = gson.fromJson(message, RushAnswerModel.class);
                    String cmdC = model.getCmd() + "";
                    String numberMax = "";
                    if (cmdC.equals("1")) {
                        // Takes the value of the last "Num" argument; when there is none,
                        // numberMax stays empty and no screen opens.
                        for (int i = 0; i < model.getArgs().size(); i++) {
                            if (model.getArgs().get(i).getKey().equals("Num")) {
                                numberMax = model.getArgs().get(i).getValue();
                            }
                        }
                        if (!TextUtils.isEmpty(numberMax)) {
                            //抢答界面
                            rushAnswerToStart = true;
                            // Both numberMax and cmd are parsed to int for the rush answer screen.
                            startIntent(createIntent(RushAnswerActivity.class).putExtra("numberMax", Integer.parseInt(numberMax)).putExtra("cmd", Integer.parseInt(cmdC)));
                        }
                    } else if (cmdC.equals("2") || cmdC.equals("3")) {
                        if (rushAnswerToStart) {
                            rushAnswerToStart = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("cmd", cmdC);
                            EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().requestCodeD, bundle));
                        }
                    } else {
                        rushAnswerToStart = false;
                        Bundle b = new Bundle();
                        b.putString("cmd", cmdC);
                        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().requestCodeD, b));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * true with an empty lookup result leaves the label unchanged; false hides it.
     */
    private void showClassName(boolean show, int classId) {
        if (show) {
            String classname = AppUtils.getGradeClassName(this, classId);
            if (!TextUtils.isEmpty(classname)) {
                userClassView.setVisibility(View.VISIBLE);
                userClassView.setText(classname);
            }
        } else {
            userClassView.setVisibility(View.GONE);
        }
    }

    /**
     * 开启ScreenCaptureController 录屏
     */
    private void startScreenShare() {
        // Sends class command 4, 1 and then starts capture on the top activity, which must be a
        // FragmentActivity because it is cast. The work runs on the io scheduler, and each frame
        // is appended to ScreenFrameBuffer until the "52" Flag 2 branch stops and clears it.
        // Errors are shown as a toast.
        LoginInfo.sendClassCommand(this, 4, 1);
        ScreenCaptureController.startCapture((FragmentActivity) ActivityStack.getInstance().getTopActivity())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onNext(byte[] o) {
                        onBytes(o);
                    }

                    public void onBytes(byte[] bytes) {
                        Logger.logInfo("byteSize" + bytes.length);
                        ScreenFrameBuffer.getInstance().addFrame(bytes);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Logger.logInfo("byteSize  complete");
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }
                });
    }

    /**
     * getLocalClassName gives the class name relative to the app package, so
     * "activity.ConnectMainActivity" means the connect page is already on top and no second copy
     * is started.
     */
    private void openConnectPageIfNeeded() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (!topActivity.getLocalClassName().equals("activity.ConnectMainActivity")) {
            Intent i = new Intent(this, ConnectMainActivity.class);
            startActivity(i);
        }
    }

    /**
     * Wraps the command code and raw body under "cmd" and "body" and posts them as a requestCodeA
     * event for any subscribed screen.
     */
    private void postCommandEvent(String cmd, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putString("body", message);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().requestCodeA, bundle));
    }

    /**
     * Builds and shows a cancelable lock view only when none is showing, so repeated lock commands
     * do not stack.
     */
    private void showLockScreen() {
        if (!LockScreen.getInstance().isLocked()) {
            View view = View.inflate(this, R.layout.app_activity_lock_screen_layout, null);
            LockScreen.create(this)
                    .setCancelable(true)
                    .setView(view)
                    .show();
        }
    }

    /**
     * Does nothing unless the lock screen is up. When it is, it gives LockScreen an unlock
     * listener that brings this activity forward if the app is in the background at unlock time.
     */
    private void restoreMainActivity() {
        if (LockScreen.getInstance().isLocked()) {
            LockScreen.create(this)
                    .setUnlockListener(new LockScreen.Builder.UnlockListener() {
                        @Override
                        public void onUnlock() {
                            if (ActivityStack.getInstance().isAppInBackground(K12StudentMainActivity.this.getApplicationContext())) {
                                Intent i = new Intent(K12StudentMainActivity.this.getApplicationContext(), K12StudentMainActivity.class);
                                K12StudentMainActivity.this.startActivity(i);
                            }
                        }
                    });
        }
    }

    /**
     * The extras carry the download URL and course fields for AppUpdateService; without
     * WRITE_EXTERNAL_STORAGE granted, nothing starts and no message is shown.
     */
    private void startUpdateService(String downloadUrl, int courseId, String courseName) {
        Intent intent = new Intent(this, AppUpdateService.class);
        intent.putExtra("downloadurl", downloadUrl);
        intent.putExtra("DOWN_COURSE_ID", courseId);
        intent.putExtra("DOWN_COURSE_NAME", courseName);
        intent.putExtra("DOWN_NEED_RECORD", true);
        int permission = ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission == PackageManager.PERMISSION_GRANTED) {
            startService(intent);
        }
    }


    /**
     * Runs on the main thread. Only requestCodeB is handled: it shows the signed-in-elsewhere
     * dialog over the top activity, and any exception from showing it is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        if (event.getCode() == RequestCodes.getInstance().requestCodeB) {
            try {
                ConfirmDialog.show(
                        ActivityStack.getInstance().getTopActivity(),
                        "提示",
                        "您的账号在另一台设备登录，您已下线,请重新登录。",
                        "知道了",
                        null,
                        "",
                        null
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undoes initData. It unregisters EventBus and the receiver, stops the UDP service,
     * disconnects a live socket, removes the listener and disposes the PC subscription. It then
     * interrupts TickThread and clears timeHandler, so no clock tick or wifi retry runs after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopUdpService();//关闭udp服务
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
        if (isSocketConnected()) {
            SocketManager.getInstance().disconnect();
        }
        SocketManager.getInstance().removeListener(this);
        if (disposablePcList != null) {
            disposablePcList.dispose();
        }
        if (tickThread != null) {
            tickThread.interrupt();
        }
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
