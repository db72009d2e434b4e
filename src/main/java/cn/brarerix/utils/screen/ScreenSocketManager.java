package cn.brarerix.utils.screen;

import android.os.Handler;
import android.os.Looper;

import cn.seldevex.smart.k12cloud.commonmodule.model.MiddleScreenModel;
import cn.seldevex.smart.k12cloud.commonmodule.model.ScreenStateModel;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.PacketHeader;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SendMsgBean;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.PresentationManager;

import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import org.json.JSONObject;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Socket to a group PC (the "small screen" a group shares), with the same packets as the
 * classroom socket. Its "81" messages carry {"Cmd":..,"Data":..}: Cmd "1" tells where to send
 * the screen frames (MiddleScreenModel), Cmd "2" who presents (ScreenStateModel).
 */
public class ScreenSocketManager {

    private static ScreenSocketManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ScreenCallback> callbacks = new ArrayList<>();
    private IConnectionManager connectionManager;
    private boolean connected;
    private String hostName = "";
    private int groupNumber;
    private MiddleScreenModel middleScreen;

    public static synchronized ScreenSocketManager getInstance() {
        if (instance == null) {
            instance = new ScreenSocketManager();
        }
        return instance;
    }

    public void addCallback(ScreenCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ScreenCallback callback) {
        callbacks.remove(callback);
    }

    public void connect(String ip, int port) {
        OkSocketOptions options = new OkSocketOptions.Builder()
                .setReaderProtocol(new IReaderProtocol() {
                    @Override
                    public int getHeaderLength() {
                        return PacketHeader.HEADER_LENGTH;
                    }

                    @Override
                    public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                        return PacketHeader.parseHeader(header).getPackageLength();
                    }
                })
                .setConnectTimeoutSecond(10)
                .setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
                    @Override
                    public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                        handler.post(runnable);
                    }
                })
                .build();
        connectionManager = OkSocket.open(new ConnectionInfo(ip, port), options);
        connectionManager.registerReceiver(adapter);
        connectionManager.connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(String type, String json) {
        if (connected) {
            connectionManager.send(new SendMsgBean(type, json));
        }
    }

    public void disconnect() {
        if (connectionManager != null) {
            IConnectionManager manager = connectionManager;
            connectionManager = null;
            manager.disconnect();
            manager.unRegisterReceiver(adapter);
        }
        if (connected) {
            connected = false;
            for (ScreenCallback callback : new ArrayList<>(callbacks)) {
                callback.onDisconnected();
                callback.onConnectStateChanged();
            }
        }
    }

    /**
     * Forgets the last group PC before connecting to another one.
     */
    public void reset() {
        hostName = "";
        groupNumber = 0;
        middleScreen = null;
    }

    public String getConnectedName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    /**
     * Where RxScreenShot sends frames; null until the group PC has sent it.
     */
    public MiddleScreenModel getMiddleScreen() {
        return middleScreen;
    }

    private final SocketActionAdapter adapter = new SocketActionAdapter() {
        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            connected = true;
            for (ScreenCallback callback : new ArrayList<>(callbacks)) {
                callback.onConnected();
                callback.onConnectStateChanged();
            }
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            connected = false;
            for (ScreenCallback callback : new ArrayList<>(callbacks)) {
                callback.onScreenError("连接小组屏失败");
                callback.onConnectStateChanged();
            }
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            disconnect();
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            String type = PacketHeader.parseHeader(data.getHeadBytes()).getCommand();
            String body = new String(data.getBodyBytes());
            Logger.logInfo("screen receive= " + type + "   " + body);
            try {
                JSONObject json = new JSONObject(body);
                if ("81".equals(type) && "1".equals(json.optString("Cmd"))) {
                    middleScreen = AppUtils.getGson().fromJson(json.optString("Data"), MiddleScreenModel.class);
                } else if ("81".equals(type) && "2".equals(json.optString("Cmd"))) {
                    PresentationManager.getInstance().setScreenState(
                            AppUtils.getGson().fromJson(json.optString("Data"), ScreenStateModel.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (ScreenCallback callback : new ArrayList<>(callbacks)) {
                callback.onScreenMessage(type, body);
            }
        }
    };
}
