/*
 * Bridges a screen's code to a bound pen service. init creates the service callback and binds,
 * then onServiceConnected wraps the binder, registers that callback, links to binder death and
 * reports readiness. Until that happens, every request method that forwards to the remote
 * interface either does nothing or returns false, 0 or null. Events from the service come in
 * through the PenActivityCallback methods and are turned into calls on the adapter callback.
 * release ends the session, unregisters, unbinds and clears the fields.
 */
package cn.selnolin.pen.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.selnolin.pen.DefaultPenConnection;
import cn.selnolin.pen.PenConnection;
import cn.selnolin.pen.PenRemoteService;
import cn.selnolin.pen.callback.PenActivityCallback;
import cn.selnolin.pen.callback.PenServiceCallback;
import cn.selnolin.pen.model.Battery;
import cn.selnolin.pen.model.UgeeDevice;

@Keep
public class PenAdapter<T extends PenAdapterCallback<E>, E> implements ServiceConnection,
        PenActivityCallback {
    private Context ctx;
    /**
     * Set only in onServiceConnected; each forwarding method checks it for null first.
     */
    private PenRemoteService ugeeServiceBinder;
    private PenConnection penService;
    /**
     * Stored even while the service is unbound, so reConnect can use it once the binder arrives.
     */
    private String macAddress;
    private T adapterCallback;
    private PenServiceCallback penServiceCallback;

    public PenAdapter(Context ctx, T adapterCallback) {
        this.ctx = ctx;
        this.adapterCallback = adapterCallback;
    }

    /**
     * The callback is built before binding because onServiceConnected registers penServiceCallback
     * with the service. Returns false only if bind throws.
     */
    public boolean init(Handler activityHandler) {
        this.penServiceCallback = new PenServiceCallback(this, activityHandler);
        this.penService = new DefaultPenConnection(ctx);
        try {
            if (penService != null) {
                penService.bind(ctx, this);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public PenRemoteService getRobotServiceBinder() {
        return ugeeServiceBinder;
    }

    public void connect(String mac) throws RemoteException {
        macAddress = mac;
        if (ugeeServiceBinder != null && !TextUtils.isEmpty(mac)) {
            ugeeServiceBinder.connectDevice(mac);
        }
    }

    /**
     * The callback is replaced before connecting, so state events for this connection reach the
     * new receiver.
     */
    public void connect(T adapterCallback, String mac) throws RemoteException {
        this.adapterCallback = adapterCallback;
        connect(mac);
    }

    /**
     * Returns false both when unbound and when the remote call throws, so callers cannot tell
     * these apart from a refusal.
     */
    public boolean startSyncOffLineNote() {
        boolean enable = false;
        try {
            if (ugeeServiceBinder != null) {
                enable = ugeeServiceBinder.startSyncOffLineNote();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return enable;
    }

    public void reConnect() throws RemoteException {
        if (ugeeServiceBinder != null && !TextUtils.isEmpty(macAddress)) {
            ugeeServiceBinder.connectDevice(macAddress);
        }
    }

    public void disConnect() {
        try {
            if (ugeeServiceBinder != null) {
                ugeeServiceBinder.disconnectDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the service is unbound or the call fails.
     */
    public int getRemainBattery() {
        int battery = 0;
        try {
            if (ugeeServiceBinder != null) {
                battery = ugeeServiceBinder.getRemainBattery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return battery;
    }

    /**
     * Returns null when the service is unbound or the call fails.
     */
    public Battery getRemainBatteryEM() {
        Battery battery = null;
        try {
            if (ugeeServiceBinder != null) {
                battery = ugeeServiceBinder.getRemainBatteryEM();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return battery;
    }

    public void release() {
        if (ugeeServiceBinder != null) {
            try {
                // Only states 10 and 6 end a session, each with its own call; any other state
                // skips straight to unregistering.
                final byte connState = ugeeServiceBinder.getConnectState();
                if (connState == 10) {
                    ugeeServiceBinder.endActiveSession();
                } else if (connState == 6) {
                    ugeeServiceBinder.endConnectedSession();
                }
                ugeeServiceBinder.unregisterCallback(penServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                // Kept in its own try, so unlinking is still attempted when the remote calls above
                // failed.
                ugeeServiceBinder.asBinder().unlinkToDeath(penServiceCallback, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (penService != null) {
            penService.unbind(ctx, this);
        }
        // After this, callbacks arriving late from the service find a null adapterCallback and are
        // dropped.
        this.adapterCallback = null;
        this.penServiceCallback = null;
        this.penService = null;
        this.macAddress = null;
        this.ctx = null;
    }

    @Override
    public void onServiceConnected(ComponentName comp, IBinder binder) {
        ugeeServiceBinder = PenRemoteService.UgeeServiceStub.asInterface(binder);
        try {
            if (ugeeServiceBinder != null) {
                ugeeServiceBinder.registerCallback(penServiceCallback);
                // Binder death is reported to penServiceCallback as well.
                binder.linkToDeath(penServiceCallback, 0);
                if (adapterCallback != null) {
                    adapterCallback.onServiceReady();
                }
            }
        } catch (RemoteException e) {
            // A failed registration is reported as connect failure code 0 with an empty message.
            e.printStackTrace();
            if (adapterCallback != null) {
                adapterCallback.onConnectFailed(0);
                adapterCallback.onError(0, "");
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName comp) {
        if (adapterCallback != null) {
            adapterCallback.onDisconnected();
        }
    }

    @Override
    public void onStateChanged(int state, String macAddress) {
        if (adapterCallback == null) {
            return;
        }
        switch (state) {
            case 0:
                if (adapterCallback != null) {
                    adapterCallback.onDisconnected();
                }
                break;
            case 6:
                if (ugeeServiceBinder == null) {
                    return;
                }
                try {
                    // If no device is returned, the exception this causes is caught below and
                    // reported as a failed connection.
                    final UgeeDevice device = ugeeServiceBinder.getConnectedDevice();
                    adapterCallback.onConnected(device.getDeviceVersion());
                    // 254 and 255 are passed through unscaled; other levels are scaled from 0..7 to a percentage
                    int battery = device.getBatteryLevel();
                    if (battery != 254 && battery != 255) {
                        // For example, level 3 gives 3 / 7 × 100 = 42.86, which the cast truncates
                        // to 42, and level 7 gives 100.
                        battery = (int) (device.getBatteryLevel() * 1.0f / 7 * 100f);
                    } else {
                        battery = device.getBatteryLevel();
                    }
                    adapterCallback.onBatteryChanged(battery);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapterCallback.onConnectFailed(-1);
                    adapterCallback.onError(-1, macAddress);
                }
                break;
            case 3:
                if (adapterCallback != null) {
                    adapterCallback.onConnectFailed(-1);
                    adapterCallback.onError(-1, macAddress);
                }
                break;
            default:
        }
    }

    @Override
    public void onPenServiceError(String macAddress) {
        if (adapterCallback != null) {
            adapterCallback.onConnectFailed(-1);
            adapterCallback.onError(-1, "");
        }
    }

    @Override
    public void onPenPositionChanged(int buffer, int x, int y, int pressure, byte side) {
        if (adapterCallback != null) {
            adapterCallback.onPenPositionChanged(System.currentTimeMillis(), x, y, pressure, side);
        }
    }

    @Override
    public void onUgeePenWidthAndHeight(int w, int h, int macAddress) {

    }

    public void onUgeeKeyEvent(int keyValue) {

    }

    @Override
    public void onUgeeBattery(int battery) {
        if (adapterCallback != null) {
            adapterCallback.onBatteryChanged(battery);
        }
    }

}
