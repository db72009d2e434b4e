// Stand-in for OkSocket (com.xuhao.didi, not served): a TCP client over java.net.Socket. A reader
// thread cuts the stream into header + body as the IReaderProtocol says; a writer thread sends what
// send() queues. Callbacks go out through ActionDispatcher.
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.impl.exceptions.ManuallyDisconnectException;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public class ConnectionManagerImpl implements IConnectionManager {
    private final ConnectionInfo info;
    private final OkSocketOptions options;
    private final ActionDispatcher dispatcher;
    private final PulseManager pulseManager;
    private volatile LinkedBlockingQueue<ISendable> queue = new LinkedBlockingQueue<>();
    private volatile Socket socket;
    private volatile boolean connecting;
    private volatile boolean connected;

    public ConnectionManagerImpl(ConnectionInfo info, OkSocketOptions options) {
        this.info = info;
        this.options = options;
        this.dispatcher = new ActionDispatcher(info, options);
        this.pulseManager = new PulseManager(this);
    }

    @Override
    public synchronized void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(info.getIp(), info.getPort()), options.getConnectTimeoutSecond() * 1000);
                    s.setTcpNoDelay(true);
                } catch (Exception e) {
                    closeQuietly(s);
                    connecting = false;
                    dispatcher.dispatch(ActionDispatcher.ACTION_CONNECTION_FAILED, e);
                    return;
                }
                final LinkedBlockingQueue<ISendable> q = new LinkedBlockingQueue<>();
                synchronized (ConnectionManagerImpl.this) {
                    queue = q;
                    socket = s;
                    connected = true;
                    connecting = false;
                }
                startReader(s);
                startWriter(s, q);
                dispatcher.dispatch(ActionDispatcher.ACTION_READ_THREAD_START, null);
                dispatcher.dispatch(ActionDispatcher.ACTION_CONNECTION_SUCCESS, null);
            }
        }, "oksocket-connect " + info).start();
    }

    private void startReader(final Socket s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    IReaderProtocol protocol = options.getReaderProtocol();
                    while (true) {
                        byte[] head = new byte[protocol.getHeaderLength()];
                        in.readFully(head);
                        int len = protocol.getBodyLength(head, options.getReadByteOrder());
                        if (len < 0 || len > options.getMaxReadDataMB() * 1024 * 1024) {
                            throw new IOException("bad body length " + len);
                        }
                        byte[] body = new byte[len];
                        in.readFully(body);
                        OriginalData data = new OriginalData();
                        data.setHeadBytes(head);
                        data.setBodyBytes(body);
                        dispatcher.dispatch(ActionDispatcher.ACTION_READ_COMPLETE, data);
                    }
                } catch (Exception e) {
                    lost(s, e);
                }
            }
        }, "oksocket-read " + info).start();
    }

    private void startWriter(final Socket s, final LinkedBlockingQueue<ISendable> q) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    int chunk = Math.max(1, options.getWritePackageBytes());
                    while (true) {
                        ISendable sendable = q.take();
                        if (sendable == STOP) {
                            break;
                        }
                        byte[] bytes = sendable.parse();
                        for (int off = 0; off < bytes.length; off += chunk) {
                            out.write(bytes, off, Math.min(chunk, bytes.length - off));
                        }
                        out.flush();
                        if (sendable instanceof IPulseSendable) {
                            dispatcher.dispatch(ActionDispatcher.ACTION_PULSE_REQUEST, sendable);
                        } else {
                            dispatcher.dispatch(ActionDispatcher.ACTION_WRITE_COMPLETE, sendable);
                        }
                    }
                } catch (Exception e) {
                    lost(s, e);
                }
            }
        }, "oksocket-write " + info).start();
    }

    private static final ISendable STOP = new ISendable() {
        @Override
        public byte[] parse() {
            return new byte[0];
        }
    };

    /** The link of socket s ended; reported once, and only if s is still the current socket. */
    private void lost(Socket s, Exception e) {
        synchronized (this) {
            if (socket != s) {
                return;
            }
            socket = null;
            connected = false;
            queue.clear();
            queue.offer(STOP);
        }
        pulseManager.dead();
        closeQuietly(s);
        dispatcher.dispatch(ActionDispatcher.ACTION_READ_THREAD_SHUTDOWN, e);
        dispatcher.dispatch(ActionDispatcher.ACTION_DISCONNECTION, e);
    }

    @Override
    public void disconnect() {
        disconnect(new ManuallyDisconnectException());
    }

    @Override
    public void disconnect(Exception e) {
        Socket s = socket;
        if (s != null) {
            lost(s, e);
        }
    }

    @Override
    public boolean isConnect() {
        return connected;
    }

    @Override
    public IConnectionManager send(ISendable sendable) {
        if (connected && sendable != null) {
            queue.offer(sendable);
        }
        return this;
    }

    @Override
    public void registerReceiver(SocketActionAdapter receiver) {
        dispatcher.register(receiver);
    }

    @Override
    public void unRegisterReceiver(SocketActionAdapter receiver) {
        dispatcher.unRegister(receiver);
    }

    @Override
    public PulseManager getPulseManager() {
        return pulseManager;
    }

    @Override
    public OkSocketOptions getOption() {
        return options;
    }

    @Override
    public ConnectionInfo getRemoteConnectionInfo() {
        return info;
    }

    @Override
    public ConnectionInfo getLocalConnectionInfo() {
        Socket s = socket;
        if (s == null || s.getLocalAddress() == null) {
            return null;
        }
        return new ConnectionInfo(s.getLocalAddress().getHostAddress(), s.getLocalPort());
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
