package cn.selnolin.views.adapter;

import android.view.MotionEvent;

import cn.selnolin.views.symbol.DeviceType;
import cn.selnolin.views.symbol.StrokeBuilder;

/**
 * Turns touch and tablet points into down/move/up MotionEvents for the listener. State 17 is
 * contact: the first contact point is DOWN and later ones MOVE; the first other state after
 * contact is UP. With pressure enabled the width follows the pressure (0..1023).
 */
public class DrawAdapter {

    public interface PointListener {
        void onDrawPoint(MotionEvent event, float w, float rotation);
    }

    private final PointListener listener;
    private final StrokeBuilder builder = new StrokeBuilder();
    private DeviceType deviceType = DeviceType.TOUCH;
    private boolean pressureEnabled;
    private byte lastState;
    private long downTime;

    public DrawAdapter(PointListener listener) {
        this.listener = listener;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
        builder.setDeviceType(deviceType);
    }

    public void setPressureEnabled(boolean pressureEnabled) {
        this.pressureEnabled = pressureEnabled;
    }

    public void setOrientation(int orientation) {
        builder.setOrientation(orientation);
    }

    public void setCanvasSize(int width, int height) {
        builder.setCanvasWidth(width);
        builder.setCanvasHeight(height);
    }

    /** x, y in view pixels. */
    public void addTouchPoint(float x, float y, int pressure, float width, byte state) {
        int action;
        if (state == 17) {
            action = lastState == 17 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN;
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
            }
        } else if (lastState == 17) {
            action = MotionEvent.ACTION_UP;
        } else {
            return;
        }
        lastState = state;
        float w = pressureEnabled ? width * (0.4f + 0.6f * Math.min(pressure, 1023) / 1023f) : width;
        MotionEvent event = MotionEvent.obtain(downTime, System.currentTimeMillis(), action, x, y, 0);
        listener.onDrawPoint(event, w, 0);
        event.recycle();
    }

    /** x, y in the tablet's raw coordinates. */
    public void addDevicePoint(int x, int y, int pressure, float width, byte state, boolean pen) {
        builder.setPen(pen);
        builder.setRawX(x);
        builder.setRawY(y);
        addTouchPoint(builder.getX(), builder.getY(), pressure, width, state);
    }
}
