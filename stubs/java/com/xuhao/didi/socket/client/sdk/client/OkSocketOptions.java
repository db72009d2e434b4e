// Stand-in for OkSocket (com.xuhao.didi, not served): connection settings and their builder.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;

import java.nio.ByteOrder;

public class OkSocketOptions {

    public enum IOThreadMode {
        /** One thread reads and another writes. */
        DUPLEX,
        /** Treated like DUPLEX here. */
        SIMPLEX
    }

    public abstract static class ThreadModeToken {
        public abstract void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable);
    }

    private IOThreadMode ioThreadMode = IOThreadMode.DUPLEX;
    private IReaderProtocol readerProtocol;
    private boolean connectionHolden = true;
    private int connectTimeoutSecond = 3;
    private int maxReadDataMB = 5;
    private ByteOrder readByteOrder = ByteOrder.BIG_ENDIAN;
    private ByteOrder writeByteOrder = ByteOrder.BIG_ENDIAN;
    private int writePackageBytes = 100;
    private int readPackageBytes = 50;
    private AbsReconnectionManager reconnectionManager;
    private int pulseFeedLoseTimes = 5;
    private long pulseFrequency = 5000;
    private ThreadModeToken callbackThreadModeToken;

    public IOThreadMode getIOThreadMode() {
        return ioThreadMode;
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public boolean isConnectionHolden() {
        return connectionHolden;
    }

    public int getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public int getMaxReadDataMB() {
        return maxReadDataMB;
    }

    public ByteOrder getReadByteOrder() {
        return readByteOrder;
    }

    public ByteOrder getWriteByteOrder() {
        return writeByteOrder;
    }

    public int getWritePackageBytes() {
        return writePackageBytes;
    }

    public int getReadPackageBytes() {
        return readPackageBytes;
    }

    public AbsReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    public int getPulseFeedLoseTimes() {
        return pulseFeedLoseTimes;
    }

    public long getPulseFrequency() {
        return pulseFrequency;
    }

    public ThreadModeToken getCallbackThreadModeToken() {
        return callbackThreadModeToken;
    }

    public static class Builder {
        private final OkSocketOptions o = new OkSocketOptions();

        public Builder setIOThreadMode(IOThreadMode mode) {
            o.ioThreadMode = mode;
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol protocol) {
            o.readerProtocol = protocol;
            return this;
        }

        public Builder setConnectionHolden(boolean holden) {
            o.connectionHolden = holden;
            return this;
        }

        public Builder setConnectTimeoutSecond(int seconds) {
            o.connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setMaxReadDataMB(int mb) {
            o.maxReadDataMB = mb;
            return this;
        }

        public Builder setReadByteOrder(ByteOrder order) {
            o.readByteOrder = order;
            return this;
        }

        public Builder setWriteByteOrder(ByteOrder order) {
            o.writeByteOrder = order;
            return this;
        }

        public Builder setWritePackageBytes(int bytes) {
            o.writePackageBytes = bytes;
            return this;
        }

        public Builder setReadPackageBytes(int bytes) {
            o.readPackageBytes = bytes;
            return this;
        }

        public Builder setReconnectionManager(AbsReconnectionManager manager) {
            o.reconnectionManager = manager;
            return this;
        }

        public Builder setPulseFeedLoseTimes(int times) {
            o.pulseFeedLoseTimes = times;
            return this;
        }

        public Builder setPulseFrequency(long millis) {
            o.pulseFrequency = millis;
            return this;
        }

        public Builder setCallbackThreadModeToken(ThreadModeToken token) {
            o.callbackThreadModeToken = token;
            return this;
        }

        public OkSocketOptions build() {
            return o;
        }
    }
}
