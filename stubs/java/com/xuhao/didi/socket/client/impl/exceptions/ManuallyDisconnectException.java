// Stand-in for OkSocket (com.xuhao.didi, not served): the reason given when the app itself disconnects.
package com.xuhao.didi.socket.client.impl.exceptions;

public class ManuallyDisconnectException extends RuntimeException {
    public ManuallyDisconnectException() {
        super("manually disconnect");
    }
}
