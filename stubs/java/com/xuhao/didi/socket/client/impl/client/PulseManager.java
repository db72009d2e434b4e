// Stand-in for OkSocket (com.xuhao.didi, not served): sends the heartbeat every pulse frequency and
// drops the link after the set number of heartbeats without a feed().
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PulseManager {
    private final IConnectionManager manager;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger lose = new AtomicInteger();
    private IPulseSendable sendable;
    private ScheduledFuture<?> task;

    PulseManager(IConnectionManager manager) {
        this.manager = manager;
    }

    public synchronized PulseManager setPulseSendable(IPulseSendable sendable) {
        this.sendable = sendable;
        return this;
    }

    /** Starts (or restarts) the heartbeat; the first one goes out at once. */
    public synchronized void pulse() {
        dead();
        lose.set(0);
        final long period = manager.getOption().getPulseFrequency();
        task = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (lose.get() >= manager.getOption().getPulseFeedLoseTimes()) {
                    dead();
                    manager.disconnect(new IOException("heartbeat lost"));
                } else if (sendable != null && manager.isConnect()) {
                    lose.incrementAndGet();
                    manager.send(sendable);
                }
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }

    /** The server answered a heartbeat. */
    public void feed() {
        lose.set(0);
    }

    public synchronized void dead() {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
    }
}
