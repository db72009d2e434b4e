package cn.selnolin.pen;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds to the service in this app that answers ACTION_PEN_SERVICE.
 */
public class DefaultPenConnection implements PenConnection {
    public static final String ACTION_PEN_SERVICE = "cn.selnolin.pen.PEN_SERVICE";

    private final Context context;

    public DefaultPenConnection(Context context) {
        this.context = context;
    }

    public Intent getServiceIntent() {
        return new Intent(ACTION_PEN_SERVICE).setPackage(context.getPackageName());
    }

    @Override
    public void bind(Context context, ServiceConnection connection) {
        context.bindService(getServiceIntent(), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbind(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // never bound
            e.printStackTrace();
        }
    }
}
