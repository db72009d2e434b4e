/*
 * Lists the group-screen PCs found on the network in a dialog and connects the screen socket to
 * the one the user picks. Attaching starts UdpService and detaching stops it. initData registers
 * the dialog as a ScreenSocketManager callback and subscribes to PcInfoSubject. Each list that
 * PcInfoSubject emits is filtered to type 1 entries and shown in a three-column grid. A tap resets
 * the socket manager and connects a second later. The manager then reports back through
 * onConnected, onScreenError or onConnectStateChanged.
 */
package cn.brarerix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.K12StudentMainActivity;
import cn.brarerix.R;
import cn.brarerix.activity.MultiScreenActivity;
import cn.brarerix.model.PcInfoModel;
import cn.brarerix.service.UdpService;
import cn.brarerix.utils.PcInfoSubject;
import cn.brarerix.utils.screen.ScreenCallback;
import cn.brarerix.utils.screen.ScreenSocketManager;
import cn.brarerix.widget.screenop.RxScreenShot;
import cn.seldevex.smart.k12cloud.commonmodule.BaseDialogFragment;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseRecyclerAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppStateConfig;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.PresentationManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接小组屏的对话框
 */

public class ConnectGroupServerDialogFragment extends BaseDialogFragment implements ScreenCallback {
    private RecyclerView pcRecyclerView;
    private BaseRecyclerAdapter pcAdapter;
    /**
     * Replaced with a fresh list on each PcInfoSubject emission; the adapter reads this field on
     * every bind and count, so it follows the newest list without being rebuilt.
     */
    private List<PcInfoModel> pcList = new ArrayList<>();
    private ImageView backImage;
    private TextView titleView;
    private IconTextView closeButton;
    private TextView currentNameView;
    private LinearLayout connectButton;
    private TextView disconnectView;
    private LinearLayout connectLayout;
    private RelativeLayout notConnectLayout;
    /**
     * Outer PcInfoSubject subscription; while it is non-null, loadPcList returns at once, so
     * repeated calls never subscribe twice.
     */
    private Disposable pcSubscription;
    /**
     * Time of the last grid refresh in milliseconds, used to throttle refreshes while items stream
     * in.
     */
    private long lastUpdateTime = 0;
    /**
     * Set at the start of each emission so its first matching item refreshes the grid even inside
     * the two-second window.
     */
    private boolean firstUpdate;
    /**
     * Collects every inner per-emission subscription so onDetach can dispose them all.
     */
    private List<Disposable> disposables = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and the
     * delayed connect in onItemClick runs there.
     */
    private Handler handler = new Handler();

    public ConnectGroupServerDialogFragment() {
    }

    public static ConnectGroupServerDialogFragment newInstance() {
        Bundle args = new Bundle();
        ConnectGroupServerDialogFragment fragment = new ConnectGroupServerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_connect_group_server_layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes the window to 60% of the display width and 90% of its height; a 1920x1080
            // display gives 1152 by 972 pixels, with fractions truncated by the int cast.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.6), (int) (dm.heightPixels * 0.9));
        }
    }

    @Override
    public void initView(View view) {
        backImage = $(view, R.id.normal_topbar_back);
        titleView = $(view, R.id.normal_topbar_title);
        closeButton = $(view, R.id.normal_topbar_right2);
        connectLayout = $(view, R.id.connectLayout);
        notConnectLayout = $(view, R.id.notConnectLayout);
        disconnectView = $(view, R.id.tvDisConnect);
        connectButton = $(view, R.id.btn_connect_2);
        pcRecyclerView = $(view, R.id.connect_pc_rv);
        currentNameView = $(view, R.id.tvCurrentName);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void initData() {
        // Registered here so connection events reach this dialog; the matching removeCallback is
        // in onDestroy.
        ScreenSocketManager.getInstance().addCallback(this);
        closeButton.setText("关闭");
        closeButton.setTextColor(getResources().getColor(R.color._4a4a4a));
        closeButton.setTextSize(17);
        closeButton.setOnClickListener(this::onCloseClicked);

        titleView.setText("连接小组屏");
        backImage.setVisibility(View.GONE);

        connectButton.setOnClickListener(this::onScanClicked);
        disconnectView.setOnClickListener(this::onDisconnectClicked);

        // Starts the throttle clock at open time; the first item of an emission still refreshes
        // because firstUpdate overrides the check.
        lastUpdateTime = System.currentTimeMillis();
        refreshConnectState();
        loadPcList();
    }

    @Override
    public void onScreenMessage(String tag, String message) {

    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onScanClicked(View view) {
        this.showFragment(ZXingConnectFragment.newInstance(1));
    }

    private void onDisconnectClicked(View view) {
        disconnectServer();
    }

    /**
     * Stops the socket and the Middle screenshot stream, clears the presenting flag, then redraws
     * the layouts to match the new state.
     */
    private void disconnectServer() {
        ScreenSocketManager.getInstance().disconnect();
        RxScreenShot.getInstance().stop(RxScreenShot.ShotType.Middle);
        PresentationManager.getInstance().setPresenting(false);
        refreshConnectState();
    }

    /**
     * When the socket manager reports a connection, notConnectLayout is shown with the connected
     * name and connectLayout is hidden; otherwise the reverse.
     */
    private void refreshConnectState() {
        if (ScreenSocketManager.getInstance().isConnected()) {
            notConnectLayout.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            currentNameView.setText(ScreenSocketManager.getInstance().getConnectedName());
        } else {
            notConnectLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
        }
    }

    private void disposeSubscriptions() {
        // Null entries are skipped; the list itself is not cleared.
        for (Disposable disposable : disposables) {
            if (disposable != null)
                disposable.dispose();
        }
    }

    /**
     * The emission runs on an io thread and is observed on the main thread, so pcList, the flags
     * and the adapter are only touched on the main thread.
     */
    private void loadPcList() {
        if (pcSubscription != null) {
            return;
        }
        PcInfoSubject.prepare();
        pcSubscription = PcInfoSubject.subscribe(new Consumer<List<PcInfoModel>>() {
            @Override
            public void accept(List<PcInfoModel> pcInfoModels) throws Exception {
                // A new list per emission means the grid shows only the PCs of the latest
                // emission, not an accumulation of all of them.
                pcList = new ArrayList<>();
                firstUpdate = true;
                // Only entries whose getType() returns 1 are kept.
                Observable.fromIterable(pcInfoModels).filter(p -> isTypeOne(p)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PcInfoModel>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(PcInfoModel pcInfoModel) {
                                addPcInfo(pcInfoModel);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                                // Always refreshes once at the end, so items held back by the
                                // throttle still appear; an empty emission refreshes to an empty
                                // grid.
                                refreshPcAdapter();
                                lastUpdateTime = System.currentTimeMillis();
                            }
                        });
            }

            // Example: items arriving at 0 ms, 500 ms and 2600 ms refresh at 0 (first item), skip
            // at 500 (500 is not over 2000), and refresh at 2600 (2600 minus 0 is over 2000),
            // after which the clock is 2600.
            private void addPcInfo(PcInfoModel pcInfoModel) {
                pcList.add(pcInfoModel);
                // 首次或距上次刷新超过2秒时刷新列表
                if (firstUpdate || (System.currentTimeMillis() - lastUpdateTime) > 2000) {
                    firstUpdate = false;
                    refreshPcAdapter();
                    lastUpdateTime = System.currentTimeMillis();
                }
            }

            private boolean isTypeOne(PcInfoModel pcInfoModel) throws Exception {
                return pcInfoModel.getType() == 1;
            }
        });
    }

    @Override
    public void onDetach() {
        // Releases the subject, disposes the inner subscriptions and then the outer one, and stops
        // the UDP service, all before super.onDetach while getActivity() still returns the host
        // activity.
        PcInfoSubject.release();
        disposeSubscriptions();
        if (pcSubscription != null) {
            pcSubscription.dispose();
        }
        stopUdpService();
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The service is started on attach, so PC discovery runs for as long as the dialog is
        // attached.
        startUdpService();
    }

    private void startUdpService() {
        UdpService.setListening(true);
        // Keeps the intent in a static field on K12StudentMainActivity so stopUdpService can stop
        // the same service later.
        K12StudentMainActivity.udpServiceIntent = new Intent(getActivity(), UdpService.class);
        getActivity().startService(K12StudentMainActivity.udpServiceIntent);
    }

    private void stopUdpService() {
        // Skips stopping when no intent was ever stored.
        if (K12StudentMainActivity.udpServiceIntent != null) {
            UdpService.setListening(false);
            getActivity().stopService(K12StudentMainActivity.udpServiceIntent);
        }
    }

    private void refreshPcAdapter() {
        // The adapter and the three-column GridLayoutManager are built on the first refresh; later
        // refreshes only notify the existing adapter.
        if (pcAdapter == null) {

            pcAdapter = new BaseRecyclerAdapter() {
                @Override
                public int getLayoutId(int position) {
                    return R.layout.item_group_pc_name;
                }

                @Override
                public int getDataCount() {
                    return pcList.size();
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public void bindView(CommonViewHolder holder, int layoutPosition) {
                    TextView tv = holder.getView(R.id.item_pc_name);
                    tv.setText(pcList.get(layoutPosition).getHostName());
                    ImageView iv = holder.getView(R.id.iv_state);

                    // In mode 1, a PC whose group number differs from
                    // K12StudentMainActivity.groupNo gets the comm_screen_bukexuan image; a
                    // matching one has its image cleared and gets the selector background. In
                    // other modes every item gets the selector background.
                    if (AppStateConfig.mode == 1) {
                            if (pcList.get(layoutPosition).getGroupNumber() != K12StudentMainActivity.groupNo) {
                                iv.setImageResource(R.mipmap.comm_screen_bukexuan);
                            }else {
                                iv.setImageDrawable(null);
                                iv.setBackgroundResource(R.drawable.group_selector_bg);
                            }
                    }else {
                        iv.setBackgroundResource(R.drawable.group_selector_bg);
                    }
                }

                @Override
                public void onItemClick(View view, int position) {
                    // The try covers only the work done before posting; the delayed Runnable runs
                    // later, outside this block.
                    try {
                        if (pcList.isEmpty()) {
                            return;
                        }
                        PcInfoModel pc = pcList.get(position);
                        // Mirrors the mode 1 check in bindView, so a mismatched PC shows a toast
                        // and never starts a connection.
                        if (AppStateConfig.mode == 1&&pc.getGroupNumber() != K12StudentMainActivity.groupNo) {
                            showToast("组号不匹配");
                            return;
                        }
                        showLoading();
                        // An existing connection is dropped before the reset, so tapping a PC
                        // while connected switches to it.
                        if (ScreenSocketManager.getInstance().isConnected()) {
                            ScreenSocketManager.getInstance().disconnect();
                        }
                        String ip = pc.getIp();
                        String port = pc.getPort();
                        Logger.logInfo("ip:" + ip);
                        Logger.logInfo("port:" + port);
                        ScreenSocketManager.getInstance().reset();
                        // 重置后延迟一秒再连接所选电脑
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // ip, port and pc are captured from the tap. The result arrives
                                // later through onConnected or onScreenError, which hide the
                                // loading view.
                                ScreenSocketManager.getInstance().connect(ip, Integer.parseInt(port));
                                ScreenSocketManager.getInstance().setHostName(pc.getHostName());
                                ScreenSocketManager.getInstance().setGroupNumber(pc.getGroupNumber());
                            }
                        }, 1000);
                    } catch (Exception e) {
                        showToast("请检查网络是否连接");
                        e.printStackTrace();
                    }

                }
            };
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            pcRecyclerView.setLayoutManager(gridLayoutManager);
            pcRecyclerView.setAdapter(pcAdapter);
        } else {
            pcAdapter.notifyDataChanged();
        }
    }


    @Override
    public void onDestroy() {
        ScreenSocketManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /////////////////////////// 电脑端连接 ///////////////////////

    @Override
    public void onScreenError(String message) {
        // Ends the loading view started by the tap and shows the manager's message.
        hideLoading();
        showToast(message);
    }

    @Override
    public void onConnected() {
        // On a successful connection the dialog closes itself and opens MultiScreenActivity.
        hideLoading();
        dismiss();
        openActivity(MultiScreenActivity.class);
    }

    @Override
    public void onConnectStateChanged() {
        // Keeps the two layouts in step with connection changes reported by the manager.
        refreshConnectState();
    }
}
