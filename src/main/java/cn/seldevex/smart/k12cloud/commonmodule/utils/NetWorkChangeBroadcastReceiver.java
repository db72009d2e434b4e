/*
 * Logs Wi-Fi on/off state broadcasts and turns Wi-Fi network state broadcasts into onConnected or
 * onDisconnected calls on a single optional listener. setListener replaces any earlier listener,
 * and with none set, events are only logged. Other actions are logged and otherwise ignored.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

public class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;

    public void setListener(NetworkStateListener networkStateListener) {
        this.listener = networkStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logInfo("action = " + action);
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as -1, which matches no case, so only the raw value is logged.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            Logger.logInfo("WIFI状态 wifiState:" + wifiState);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Logger.logInfo("WIFI状态 wifiState:WIFI_STATE_DISABLED");
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Logger.logInfo("WIFI状态 wifiState:WIFI_STATE_DISABLING");
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Logger.logInfo("WIFI状态 wifiState:WIFI_STATE_ENABLED");
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Logger.logInfo("WIFI状态 wifiState:WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Logger.logInfo("WIFI状态 wifiState:WIFI_STATE_UNKNOWN");
                    break;
            }
        }
        // This check is independent of the one above, but an intent carries one action, so at most
        // one branch runs.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                // Every state other than CONNECTED, including CONNECTING, counts as disconnected,
                // so onDisconnected can fire several times while a connection is forming.
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Logger.logInfo("isConnected" + isConnected);
                if (isConnected) {
                    // onReceive runs on the main thread by default, so listener callbacks should
                    // return quickly.
                    if (listener != null) {
                        listener.onConnected();
                    }
                } else {
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
            }
        }
    }

    /**
     * Callbacks for the connected or disconnected outcome of each Wi-Fi network state broadcast.
     */
    public interface NetworkStateListener {
        void onConnected();

        void onDisconnected();
    }
}
