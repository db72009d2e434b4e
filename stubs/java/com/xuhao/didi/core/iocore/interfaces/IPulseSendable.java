// Stand-in for OkSocket (com.xuhao.didi, not served): the heartbeat packet PulseManager sends.
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
