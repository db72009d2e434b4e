// Stand-in for OkSocket (com.xuhao.didi, not served): one client connection.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.impl.client.PulseManager;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

public interface IConnectionManager {
    void connect();

    void disconnect();

    void disconnect(Exception e);

    boolean isConnect();

    IConnectionManager send(ISendable sendable);

    void registerReceiver(SocketActionAdapter receiver);

    void unRegisterReceiver(SocketActionAdapter receiver);

    PulseManager getPulseManager();

    OkSocketOptions getOption();

    ConnectionInfo getRemoteConnectionInfo();

    ConnectionInfo getLocalConnectionInfo();
}
