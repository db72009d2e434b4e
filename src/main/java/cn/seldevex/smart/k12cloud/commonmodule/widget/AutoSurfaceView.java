/*
 * A SurfaceView that declares itself a SurfaceHolder callback but leaves all three surface
 * lifecycle methods empty; nothing here registers it with its holder, so these callbacks run only
 * if other code adds it.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AutoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public AutoSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
