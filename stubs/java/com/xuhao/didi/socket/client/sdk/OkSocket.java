// Stand-in for OkSocket (com.xuhao.didi, not served): entry point that builds a client connection.
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.impl.client.ConnectionManagerImpl;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

public class OkSocket {
    /** Builds the connection; nothing connects until connect() is called on it. */
    public static IConnectionManager open(ConnectionInfo info, OkSocketOptions options) {
        ConnectionManagerImpl manager = new ConnectionManagerImpl(info, options);
        if (options.getReconnectionManager() != null) {
            options.getReconnectionManager().attach(manager);
        }
        return manager;
    }
}
