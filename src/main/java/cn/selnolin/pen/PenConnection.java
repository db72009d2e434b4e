package cn.selnolin.pen;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * Binds a caller to the pen service.
 */
public interface PenConnection {

    void bind(Context context, ServiceConnection connection);

    void unbind(Context context, ServiceConnection connection);
}
