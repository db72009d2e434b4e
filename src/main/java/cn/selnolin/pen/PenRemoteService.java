package cn.selnolin.pen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.selnolin.pen.callback.PenServiceCallback;
import cn.selnolin.pen.model.Battery;
import cn.selnolin.pen.model.UgeeDevice;

/**
 * The pen service's interface. Connect states: 0 off, 3 failed, 6 connected, 10 active session.
 */
public interface PenRemoteService extends IInterface {

    void connectDevice(String mac) throws RemoteException;

    void disconnectDevice() throws RemoteException;

    void disconnect() throws RemoteException;

    void endActiveSession() throws RemoteException;

    void endConnectedSession() throws RemoteException;

    void stopCurrentMode() throws RemoteException;

    byte getConnectState() throws RemoteException;

    UgeeDevice getConnectedDevice() throws RemoteException;

    int getRemainBattery() throws RemoteException;

    Battery getRemainBatteryEM() throws RemoteException;

    boolean startSyncOffLineNote() throws RemoteException;

    void registerCallback(PenServiceCallback callback) throws RemoteException;

    void unregisterCallback(PenServiceCallback callback) throws RemoteException;

    /**
     * The service's binder. The service runs in the app's own process, so callers get the service
     * object itself back from its binder.
     */
    abstract class UgeeServiceStub extends Binder implements PenRemoteService {
        private static final String DESCRIPTOR = "cn.selnolin.pen.PenRemoteService";

        public UgeeServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PenRemoteService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PenRemoteService ? (PenRemoteService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
