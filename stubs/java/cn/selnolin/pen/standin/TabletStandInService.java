package cn.selnolin.pen.standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.selnolin.pen.PenRemoteService;
import cn.selnolin.pen.callback.PenServiceCallback;
import cn.selnolin.pen.model.Battery;
import cn.selnolin.pen.model.UgeeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Ugee Bluetooth tablet (HU_A5) and the vendor's pen service that talks to it.
 * The tablet is a device and is not rebuilt: this service answers DefaultPenConnection's bind as
 * the real one would, "connects" a MAC at once, and write() plays the tablet's live pen reports
 * (type 6, raw tablet coordinates, state 17 while the pen touches) to every registered callback.
 */
public class TabletStandInService extends Service {
    public static final int WIDTH = 21200, HEIGHT = 30100;

    private final List<PenServiceCallback> callbacks = new ArrayList<>();
    private UgeeDevice device;
    private byte state;

    private final PenRemoteService.UgeeServiceStub binder = new PenRemoteService.UgeeServiceStub() {
        @Override
        public void connectDevice(String mac) {
            device = new UgeeDevice("HU_A5 stand-in", mac, 3);
            state = 6;
            for (PenServiceCallback callback : callbacks) {
                callback.onStateChanged(6, mac);
                callback.onUgeePenWidthAndHeight(WIDTH, HEIGHT, 0);
            }
        }

        @Override
        public void disconnectDevice() {
            device = null;
            state = 0;
            for (PenServiceCallback callback : callbacks) {
                callback.onStateChanged(7, null);
            }
        }

        @Override
        public void disconnect() {
            disconnectDevice();
        }

        @Override
        public void endActiveSession() {
            state = 6;
        }

        @Override
        public void endConnectedSession() {
            disconnectDevice();
        }

        @Override
        public void stopCurrentMode() {
        }

        @Override
        public byte getConnectState() {
            return state;
        }

        @Override
        public UgeeDevice getConnectedDevice() {
            return device;
        }

        @Override
        public int getRemainBattery() {
            return device == null ? 0 : 100;
        }

        @Override
        public Battery getRemainBatteryEM() {
            return new Battery(getRemainBattery());
        }

        @Override
        public boolean startSyncOffLineNote() {
            return false;
        }

        @Override
        public void registerCallback(PenServiceCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(PenServiceCallback callback) {
            callbacks.remove(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** One pen report from the tablet. */
    public void write(int x, int y, int pressure, byte penState) {
        for (PenServiceCallback callback : new ArrayList<>(callbacks)) {
            callback.onPenPositionChanged(6, x, y, pressure, penState);
        }
    }
}
