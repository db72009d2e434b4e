// Stand-in for OkSocket (com.xuhao.didi, not served): hands each socket callback to the receivers, on
// the IO thread or through the ThreadModeToken the options name.
package com.xuhao.didi.socket.client.impl.client.action;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionDispatcher {
    public static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    public static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    public static final String ACTION_DISCONNECTION = "action_disconnection";
    public static final String ACTION_READ_COMPLETE = "action_read_complete";
    public static final String ACTION_WRITE_COMPLETE = "action_write_complete";
    public static final String ACTION_PULSE_REQUEST = "action_pulse_request";
    public static final String ACTION_READ_THREAD_START = "action_read_thread_start";
    public static final String ACTION_READ_THREAD_SHUTDOWN = "action_read_thread_shutdown";

    public abstract static class ActionRunnable implements Runnable {
    }

    private final List<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private final ConnectionInfo info;
    private final OkSocketOptions options;

    public ActionDispatcher(ConnectionInfo info, OkSocketOptions options) {
        this.info = info;
        this.options = options;
    }

    public void register(SocketActionAdapter receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unRegister(SocketActionAdapter receiver) {
        receivers.remove(receiver);
    }

    /** Delivers one action with its argument (an Exception, OriginalData or ISendable) to every receiver. */
    public void dispatch(final String action, final Object arg) {
        for (final SocketActionAdapter r : receivers) {
            ActionRunnable runnable = new ActionRunnable() {
                @Override
                public void run() {
                    deliver(r, action, arg);
                }
            };
            if (options.getCallbackThreadModeToken() != null) {
                options.getCallbackThreadModeToken().handleCallbackEvent(runnable);
            } else {
                runnable.run();
            }
        }
    }

    private void deliver(SocketActionAdapter r, String action, Object arg) {
        switch (action) {
            case ACTION_CONNECTION_SUCCESS:
                r.onSocketConnectionSuccess(info, action);
                break;
            case ACTION_CONNECTION_FAILED:
                r.onSocketConnectionFailed(info, action, (Exception) arg);
                break;
            case ACTION_DISCONNECTION:
                r.onSocketDisconnection(info, action, (Exception) arg);
                break;
            case ACTION_READ_COMPLETE:
                r.onSocketReadResponse(info, action, (OriginalData) arg);
                break;
            case ACTION_WRITE_COMPLETE:
                r.onSocketWriteResponse(info, action, (ISendable) arg);
                break;
            case ACTION_PULSE_REQUEST:
                r.onPulseSend(info, (IPulseSendable) arg);
                break;
            case ACTION_READ_THREAD_START:
                r.onSocketIOThreadStart(action);
                break;
            case ACTION_READ_THREAD_SHUTDOWN:
                r.onSocketIOThreadShutdown(action, (Exception) arg);
                break;
        }
    }
}
