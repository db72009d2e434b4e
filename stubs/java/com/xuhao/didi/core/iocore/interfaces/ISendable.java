// Stand-in for OkSocket (com.xuhao.didi, not served): a packet the connection writes as parse() gives it.
package com.xuhao.didi.core.iocore.interfaces;

public interface ISendable {
    byte[] parse();
}
