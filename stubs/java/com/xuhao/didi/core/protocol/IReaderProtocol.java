// Stand-in for OkSocket (com.xuhao.didi, not served): the framing the reader follows, a fixed header
// that tells the body length.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
