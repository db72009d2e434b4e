/*
 * Holds the app's one shared socket connection. connect configures OkSocket with the 14-byte
 * header protocol and the delayed reconnection manager, and startConnect registers the action
 * adapter and opens the link. The adapter decodes incoming packets, answers heartbeats and drives
 * the login exchange: "04" from the server, "01" from the client, "01" back, then a "07" request
 * and reply. It also tracks the logged-in flag and forwards messages to listeners. Every sent or
 * received packet is written to the socket log, and connect must run before startConnect or any
 * send.
 */
package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

import android.os.Handler;
import android.text.TextUtils;

import cn.seldevex.smart.k12cloud.commonmodule.BaseApplication;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.model.ZxingModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;
import cn.seldevex.smart.k12cloud.commonmodule.utils.socketlog.SocketLogWriter;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SocketManager {

    private IConnectionManager connectionManager;

    /**
     * A plain ArrayList iterated in every callback, so adding or removing a listener from inside a
     * callback can throw ConcurrentModificationException.
     */
    private List<SocketListener> listeners = new ArrayList<>();

    private static SocketManager instance;

    /**
     * Set on a "04" packet, before any login reply, and cleared on disconnection or on a "70"
     * packet whose Type is not 3.
     */
    private boolean loggedIn;

    /**
     * Bumped by each startConnect so that a delayed unregister from an earlier disconnect can tell
     * a newer connection has started.
     */
    private int connectSeq;

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only builds the options and opens the connection manager; nothing connects until
     * startConnect.
     */
    public void connect(String ip, int port) {

        // new Handler() binds to the calling thread's Looper, so connect must run on a Looper
        // thread, and every socket callback is later posted to that thread.
        final Handler handler = new Handler();
        ConnectionInfo info = new ConnectionInfo(ip, port);
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        builder.setIOThreadMode(OkSocketOptions.IOThreadMode.DUPLEX)
                .setReaderProtocol(new IReaderProtocol() {
                    @Override
                    public int getHeaderLength() { //指定包头的固定长度
                        // Matches PacketHeader.HEADER_LENGTH; this many bytes are read before the
                        // body length is asked for.
                        return 14;
                    }

                    @Override
                    public int getBodyLength(byte[] bytes, ByteOrder byteOrder) { //从包头里读取包体长度
                        // Bytes 2 to 5 of the header, read little-endian, give how many body bytes
                        // follow.
                        PacketHeader h = PacketHeader.parseHeader(bytes);
                        return h.getPackageLength();
                    }
                })
                .setConnectionHolden(true)
                .setConnectTimeoutSecond(10)
                .setMaxReadDataMB(10)
                .setReadByteOrder(ByteOrder.BIG_ENDIAN)
                .setWriteByteOrder(ByteOrder.BIG_ENDIAN)
                .setWritePackageBytes(0x10000) //最大写数据包大小：64KB
                .setReconnectionManager(new DelayReconnectionManager()) //设置重连管理器
                .setReadPackageBytes(0x10000) //最大读数据包大小：64KB
                .setPulseFeedLoseTimes(3)  //失去3次心跳回复则断开连接
                .setPulseFrequency(1000*12)    //发送心跳频率
                .setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() { //回调通过当前线程的Handler分发
                    @Override
                    public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                        // Posting to the connect thread's handler keeps the listener callbacks and
                        // the listeners list on one thread.
                        handler.post(runnable);
                    }
                });

        connectionManager = OkSocket.open(info, builder.build());

    }

    public void startConnect() {
        if (connectionManager != null) {
            // Incrementing before registering lets a delayed unregister from an earlier disconnect
            // see a changed sequence and leave this registration in place.
            connectSeq++;
            connectionManager.registerReceiver(socketActionAdapter);
            connectionManager.connect();
        }
    }

    public void disconnect() {

        if (connectionManager != null) {
            connectionManager.disconnect();

           // Example: disconnect captures seq 3. If startConnect runs within 500 ms, connectSeq
           // becomes 4, the delayed unregister is skipped, and the adapter keeps receiving events
           // for the new connection.
           final int seq = connectSeq;
           // Like connect, this needs a Looper on the calling thread.
           new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (seq == connectSeq) {
                        connectionManager.unRegisterReceiver(socketActionAdapter);
                    }
                }
            },500);

        }
    }

    private SocketActionAdapter socketActionAdapter = new SocketActionAdapter() {
        @Override
        public void onSocketIOThreadStart(String action) {
            super.onSocketIOThreadStart(action);

        }

        @Override
        public void onSocketIOThreadShutdown(String action, Exception e) {
            super.onSocketIOThreadShutdown(action, e);
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            super.onSocketDisconnection(info, action, e);
            // Any disconnection, with or without an exception, clears the logged-in state.
            loggedIn = false;
            if (e == null) {
                SocketLogWriter.writeLog("SocketDisconnection", "正常断开", "");
            }else {
                Logger.logInfo("onSocketDisconnection e = " + e.getMessage() + " action = " + action);
                SocketLogWriter.writeLog("SocketDisconnection", e.getMessage() + " action = " + action, "");
            }
          for (SocketListener listener : listeners) {
                listener.onDisconnected();
            }

        }

        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            super.onSocketConnectionSuccess(info, action);
            SocketLogWriter.writeLog("SocketConnectionSuccess", "", "");
            // Heartbeats begin only once the link is up, using the pulse settings from connect.
            if(connectionManager!=null) {
                PulseManager pulseManager = connectionManager.getPulseManager();
                pulseManager.setPulseSendable(new PulseData());
                pulseManager.pulse();
            }else {
                SocketLogWriter.writeLog("连接成功后开始发送心跳包","manager == null","");
            }
            for (SocketListener listener : listeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            super.onSocketConnectionFailed(info, action, e);
            SocketLogWriter.writeLog("SocketConnectionFailed", "", "");
            for (SocketListener listener : listeners) {
                listener.onConnectFailed(e.getMessage());
            }

        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            super.onSocketReadResponse(info, action, data);

            try {
                byte[] headerB = data.getHeadBytes();
                byte[] bodyB = data.getBodyBytes();

                // The library hands over the 14-byte head and the body separately, with the body
                // sized by getBodyLength above.
                PacketHeader ph = PacketHeader.parseHeader(headerB);
                String commd = ph.getCommand();
                Logger.logDebug("commd = " + ph.getCommand() + " packagecount = " + ph.getPackageCount() + " packagelenth = "
                        + ph.getPackageLength() + " packagenumber = " + ph.getPackageNumber() + " body = " + new String(bodyB));

                // A "02" packet is the server's heartbeat reply. It feeds the pulse manager and is
                // not passed to listeners.
                if(connectionManager!=null && "02".equals(ph.getCommand())){   //收到心跳包处理
                    connectionManager.getPulseManager().feed();
                } else if("04".equals(ph.getCommand())){
                    // "04" opens the login exchange: the client answers with its login JSON under
                    // "01". With no class name set, nothing is sent and listeners never hear of
                    // the "04".
                    loggedIn = true;
                    if(!TextUtils.isEmpty(LoginInfo.getClassName())){
                        try {
                            sendMessage("01", LoginInfo.buildLoginJson(BaseApplication.getInstance().getApplicationContext()));
                            for (SocketListener listener : listeners) {
                                listener.onMessage(ph.getCommand(), new String(bodyB));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }else if("07".equals(ph.getCommand())){
                    // The "07" body becomes the shared ZxingModel in ServerConfig; listeners are
                    // not notified.
                    ZxingModel model = AppUtils.getGson().fromJson(new String(bodyB),ZxingModel.class);
                    ServerConfig.getInstance().setModel(model);

                }else if("01".equalsIgnoreCase(commd)){//登录响应

                    // The login reply triggers a header-only "07" request, whose answer is handled
                    // by the branch above.
                    sendCommand("07");

                    for (SocketListener listener : listeners) {
                        listener.onMessage(ph.getCommand(), new String(bodyB));
                    }

                }else{
                    //Type为3时断开连接
                    if("70".equals(ph.getCommand())){
                        // A Type of 3 posts requestCodeB on EventBus and disconnects. Any other
                        // Type, including 0 when the key is missing since optInt defaults to 0,
                        // only clears the logged-in flag. Listeners receive the packet either way.
                        JSONObject object = new JSONObject(new String(bodyB));
                        int type = object.optInt("Type");
                        if(type == 3){
                            EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().requestCodeB));
                            disconnect();
                        }else{
                            loggedIn = false;
                        }
                    }
                    for (SocketListener listener : listeners) {
                        listener.onMessage(ph.getCommand(), new String(bodyB));
                    }
                }

                // Reached after every branch that did not throw, so each received packet is logged
                // once, heartbeat replies included.
                SocketLogWriter.writeLog(ph.getCommand(), new String(bodyB), "接收");
            } catch (Exception e) {
                // A malformed body, such as invalid JSON in a "70" packet, ends up here and is
                // logged without notifying listeners.
                e.printStackTrace();
                SocketLogWriter.writeLog("异常", e.getMessage(), "接收");
            }
        }

        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
            super.onSocketWriteResponse(info, action, data);
            logSentData(data);

        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable data) {
            super.onPulseSend(info, data);
            logSentData(data);
        }
    };

    /**
     * Throws NullPointerException if connect has not run, since connectionManager is still null.
     */
    public void sendMessage(String commd, String content) {
        SendMsgBean sendMsgBean = new SendMsgBean(commd, content);
        connectionManager.send(sendMsgBean);
    }

    public void sendCommand(String commd) {
        SendCommdBean sendMsgBean = new SendCommdBean(commd);
        connectionManager.send(sendMsgBean);
    }

    /**
     * Null is ignored but duplicates are not, so a listener added twice is called twice per event.
     */
    public void addListener(SocketListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    public void removeListener(SocketListener listener) {
        // remove drops only the first occurrence of a duplicated listener.
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Re-parses the bytes of an outgoing packet to log its command and body; a heartbeat or
     * SendCommdBean has length 0 and logs an empty body. If parse returned null, the copy throws
     * and the exception is only printed.
     */
    private synchronized void logSentData(ISendable data) {
        try {
            byte[] headerB;
            byte[] bodyB;
            byte[] dataB = data.parse();
            headerB = new byte[PacketHeader.HEADER_LENGTH];
            System.arraycopy(dataB, 0, headerB, 0, PacketHeader.HEADER_LENGTH);
            PacketHeader packetHeader = PacketHeader.parseHeader(headerB);
            String command = packetHeader.getCommand();
            bodyB = new byte[packetHeader.getPackageLength()];
            System.arraycopy(dataB, PacketHeader.HEADER_LENGTH, bodyB, 0, packetHeader.getPackageLength());

            SocketLogWriter.writeLog(command, new String(bodyB), "发送");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False before connect has run.
     */
    public boolean isConnected() {
        return connectionManager == null ? false : connectionManager.isConnect();
    }

    /**
     * True from a "04" packet until a disconnection or a "70" packet whose Type is not 3.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }


}
