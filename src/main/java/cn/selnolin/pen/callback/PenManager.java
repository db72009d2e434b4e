package cn.selnolin.pen.callback;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.selnolin.pen.DefaultPenConnection;
import cn.selnolin.pen.PenConnection;
import cn.selnolin.pen.PenRemoteService;

/**
 * Binds a screen to the pen service on creation and passes the service's reports to the screen's
 * callback until release.
 */
public class PenManager implements ServiceConnection {
    protected final PenActivityCallback callback;
    protected PenRemoteService penService;
    private Context context;
    private PenServiceCallback serviceCallback;
    private PenConnection connection;

    public PenManager(Context context, PenActivityCallback callback) {
        this.context = context;
        this.callback = callback;
        serviceCallback = new PenServiceCallback(callback);
        connection = new DefaultPenConnection(context);
        connection.bind(context, this);
    }

    /**
     * Runs once the service is bound: reports whether a tablet is connected (6) or not (7).
     */
    public void initPen() {
        try {
            int state = penService.getConnectState();
            callback.onStateChanged(state == 6 || state == 10 ? 6 : 7, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        penService = PenRemoteService.UgeeServiceStub.asInterface(binder);
        if (penService == null || serviceCallback == null) return;
        try {
            penService.registerCallback(serviceCallback);
            binder.linkToDeath(serviceCallback, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        initPen();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        penService = null;
    }

    public void release() {
        if (penService != null) {
            try {
                penService.unregisterCallback(serviceCallback);
                penService.asBinder().unlinkToDeath(serviceCallback, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            penService = null;
        }
        if (connection != null) {
            connection.unbind(context, this);
            connection = null;
        }
        if (serviceCallback != null) {
            serviceCallback.release();
            serviceCallback = null;
        }
        context = null;
    }
}
