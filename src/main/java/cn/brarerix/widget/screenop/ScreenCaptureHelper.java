package cn.brarerix.widget.screenop;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * Hands out the platform's screen-capture consent intent.
 */
public class ScreenCaptureHelper {

    private static ScreenCaptureHelper instance;

    private final MediaProjectionManager projectionManager;

    private ScreenCaptureHelper(Context context) {
        projectionManager = (MediaProjectionManager) context.getApplicationContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public static synchronized ScreenCaptureHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenCaptureHelper(context);
        }
        return instance;
    }

    public Intent createScreenCaptureIntent() {
        return projectionManager.createScreenCaptureIntent();
    }
}
