/*
 * Switches one container between an auto-connect screen and a waiting screen according to the
 * socket state. Both fragments are created once in initData and swapped with replaceFragment. The
 * waiting fragment shows when SocketManager is connected or reports onConnected, and the
 * auto-connect fragment shows on onDisconnected or an EventBus requestCodeDisconnect event. The
 * listener and subscriber registered in initData are removed in onDestroy.
 */
package cn.brarerix.activity;

import android.os.Bundle;

import cn.brarerix.R;
import cn.brarerix.fragment.AutoConnectFragment;
import cn.brarerix.fragment.WaitForClassFragment;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectMainActivity extends BaseActivity {
    private AutoConnectFragment autoConnectFragment;
    private WaitForClassFragment waitFragment;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_connect_main;
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        SocketManager.getInstance().addListener(this);
        // The same two instances are passed on every swap; no new fragment is built on a state
        // change.
        autoConnectFragment = AutoConnectFragment.newInstance();
        waitFragment = WaitForClassFragment.newInstance();

        // Picks the first screen from the current connection state; later changes arrive through
        // onConnected, onDisconnected and the EventBus event.
        if (SocketManager.getInstance().isConnected()) {
            replaceFragment(R.id.id_connect_main, waitFragment);
        } else {
            replaceFragment(R.id.id_connect_main, autoConnectFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConnected() {
        super.onConnected();
        replaceFragment(R.id.id_connect_main, waitFragment);
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
        replaceFragment(R.id.id_connect_main, autoConnectFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // A disconnect event has the same effect as onDisconnected; all other event codes are
        // ignored.
        if (eventMessage.getCode() == RequestCodes.getInstance().requestCodeDisconnect) { // 断开连接
            replaceFragment(R.id.id_connect_main, autoConnectFragment);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        SocketManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
