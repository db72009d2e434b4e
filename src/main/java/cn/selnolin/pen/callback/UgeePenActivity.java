/*
 * Base activity that gets runtime permissions, binds to the pen service and ends the session again
 * when destroyed. onResume either starts the bind or asks for the permissions once, and the
 * permission result starts the bind if the first two were granted. When the service connects, its
 * binder is wrapped as PenRemoteService, and one PenServiceCallback object is both registered as
 * the remote callback and linked as the death recipient. onDestroy undoes those steps in reverse
 * order and relies on the objects made in onCreate.
 */
package cn.selnolin.pen.callback;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.app.ActivityCompat;

import cn.selnolin.pen.DefaultPenConnection;
import cn.selnolin.pen.PenConnection;
import cn.selnolin.pen.PenRemoteService;

/**
 *    desc   : 笔连接回调抽象类
 */
public abstract class UgeePenActivity extends Activity implements ServiceConnection, PenActivityCallback {

    /**
     * Order matters: onResume checks each index by position, and onRequestPermissionsResult reads
     * results 0 and 1, the two storage permissions.
     */
    private final String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN
    };//动态权限
    private boolean permissionGranted;
    /**
     * Set before the first request and never cleared, so the system dialog is shown at most once
     * per activity instance; later resumes without the permissions do nothing.
     */
    private boolean permissionRequested;
    private PenRemoteService penService;
    private PenServiceCallback deathRecipient;
    private PenConnection penConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deathRecipient = new PenServiceCallback(this);
        penConnection = new DefaultPenConnection(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All five must be granted; a single denial falls through to the request branch.
        boolean hasPermission = ActivityCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, requiredPermissions[2]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, requiredPermissions[3]) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, requiredPermissions[4]) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            startPenConnection();
        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, requiredPermissions, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 with at least two results is accepted, and only the first two grants
        // are checked before binding.
        if (requestCode == 0 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            startPenConnection();
        }
    }

    public void startPenConnection() {
        // This activity is passed both as the context and as the ServiceConnection, so
        // onServiceConnected below receives the binder.
        penConnection.bind(this, this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Kept for onDestroy, which ends the session and unregisters and unlinks deathRecipient.
        penService = PenRemoteService.UgeeServiceStub.asInterface(binder);
        // asInterface can yield null; then no callback is registered and onDestroy skips the
        // remote teardown.
        if (penService == null) return;
        try {
            penService.registerCallback(deathRecipient);
            // The same object is registered remotely and linked to the binder, so one release call
            // in onDestroy frees it in both roles.
            binder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (penService != null) {
            try {
                // The session is ended according to the reported state: 10 leads to disconnect, 6
                // leads to stopCurrentMode, and any other value leads to neither before the
                // callback is unregistered.
                byte status = penService.getConnectState();
                if (status == 10) {
                    penService.disconnect();
                } else if (status == 6) {
                    penService.stopCurrentMode();
                }
                penService.unregisterCallback(deathRecipient);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Kept in its own try block, so a RemoteException above still lets the death link be
            // removed.
            try {
                penService.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unbinding and releasing run whether or not the service ever connected.
        try {
            if (penConnection != null) {
                penConnection.unbind(this, this);
            }
            if (deathRecipient != null) {
                deathRecipient.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
