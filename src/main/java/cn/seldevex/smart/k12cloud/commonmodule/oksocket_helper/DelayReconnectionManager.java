/*
 * Retries a dropped or failed socket connection after a delay, as the reconnection manager
 * installed in SocketManager.connect. Disconnect and failure callbacks either post a delayed
 * message to a main-thread Handler or cancel pending messages and reset the counters. When the
 * message fires, the handler reconnects only if the options still hold the connection and it is
 * not already connected. A success callback cancels any pending retry.
 */
package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xuhao.didi.socket.client.impl.exceptions.ManuallyDisconnectException;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;

public class DelayReconnectionManager extends AbsReconnectionManager {

    private long delayMillis = 3000;


    /**
     * Counts failed attempts that carried an exception; only stopReconnect resets it, so a success
     * in between starts the count over.
     */
    private int  failCount=0;
    @Override
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
        if (shouldIgnoreDisconnect(e)) {
            scheduleReconnect();
        } else {
            stopReconnect();
        }
    }

    @Override
    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
        stopReconnect();
    }

    @Override
    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
        if(e!=null) {
            failCount++;
            // A failure without an exception changes nothing. With one, failures 1 to 10 each
            // schedule a retry, and the eleventh in a row (count 11) cancels retries instead.
            if (failCount > 10) {
                stopReconnect();
            } else {
                scheduleReconnect();
            }
        }

    }

    private Handler reconnectHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the options no longer hold the connection, this manager detaches itself rather
            // than reconnecting.
            if (!mConnectionManager.getOption().isConnectionHolden()) {
                detach();
                return;
            }

            mConnectionManager.getLocalConnectionInfo();
            if (!mConnectionManager.isConnect()) {
                mConnectionManager.connect();
            }
        }
    };

    /**
     * 返回true表示该断开需要重连：异常非空、不是手动断开且不在忽略列表中
     */
    private boolean shouldIgnoreDisconnect(Exception e) {
        synchronized (mIgnoreDisconnectExceptionList) {
            if (e == null || e instanceof ManuallyDisconnectException) {
                return false;
            }
            for (Class<? extends Exception> extendException : mIgnoreDisconnectExceptionList) {
                // isAssignableFrom also matches subclasses of each listed exception type.
                if (extendException.isAssignableFrom(e.getClass())) {
                    return false;
                }
            }
        }
        return true;
    }

    private void stopReconnect() {
        reconnectHandler.removeCallbacksAndMessages(null);
        delayMillis =3000;
        failCount=0;
    }

    private void scheduleReconnect() {
        // Clearing first keeps at most one retry pending, so repeated callbacks do not stack
        // connect attempts.
        reconnectHandler.removeCallbacksAndMessages(null);
        reconnectHandler.sendEmptyMessageDelayed(0, delayMillis);
        if (delayMillis >= 1000 * 30) {
            delayMillis = 3000;
        }
    }
}
