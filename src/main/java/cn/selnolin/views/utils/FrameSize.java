package cn.selnolin.views.utils;

import android.content.res.Configuration;
import android.widget.ImageView;

import cn.selnolin.views.symbol.DeviceType;
import cn.selnolin.views.symbol.StrokeBuilder;

/**
 * The board's view size (width, height) and the page's draw area inside it: the page keeps the
 * device's aspect, fitted in (FIT_CENTER) or filling the view (CENTER_CROP). offsetX/offsetY are
 * the margins, negative when the area overflows the view.
 */
public class FrameSize {
    public int width;
    public int height;
    public int drawAreaWidth;
    public int drawAreaHeight;
    public int offsetX;
    public int offsetY;

    private DeviceType deviceType;
    private boolean landscape;
    private ImageView.ScaleType scaleType;

    private void compute() {
        if (deviceType == null || width <= 0 || height <= 0) return;
        float pageW = StrokeBuilder.getWidth(deviceType, landscape);
        float pageH = StrokeBuilder.getHeight(deviceType, landscape);
        float s = scaleType == ImageView.ScaleType.CENTER_CROP
                ? Math.max(width / pageW, height / pageH) : Math.min(width / pageW, height / pageH);
        drawAreaWidth = Math.round(pageW * s);
        drawAreaHeight = Math.round(pageH * s);
        offsetX = (width - drawAreaWidth) / 2;
        offsetY = (height - drawAreaHeight) / 2;
    }

    /** Pixels per device unit. */
    public float getScale() {
        if (deviceType == null || drawAreaWidth <= 0) return 1;
        return drawAreaWidth / StrokeBuilder.getWidth(deviceType, landscape);
    }

    public int getOrientation() {
        return landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
        compute();
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        compute();
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        compute();
    }
}
