// Stand-in for OkSocket (com.xuhao.didi, not served): base of a reconnection policy; it receives the
// connection's callbacks once attached.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbsReconnectionManager extends SocketActionAdapter {
    protected volatile IConnectionManager mConnectionManager;
    protected final Set<Class<? extends Exception>> mIgnoreDisconnectExceptionList = new LinkedHashSet<>();

    public synchronized void attach(IConnectionManager manager) {
        if (mConnectionManager != null) {
            detach();
        }
        mConnectionManager = manager;
        manager.registerReceiver(this);
    }

    public synchronized void detach() {
        if (mConnectionManager != null) {
            mConnectionManager.unRegisterReceiver(this);
        }
    }

    public final void addIgnoreException(Class<? extends Exception> e) {
        synchronized (mIgnoreDisconnectExceptionList) {
            mIgnoreDisconnectExceptionList.add(e);
        }
    }
}
