package cn.selnolin.views.symbol;

import android.content.res.Configuration;

/**
 * Converts one point between the tablet's raw coordinates, device positions on the page and view
 * pixels. The tablet reports x in [0, width] and y in [0, height]. In landscape the page keeps the
 * tablet's axes; in portrait it is turned a quarter, like a set rotation of 270 degrees. View
 * pixels fit the page into the canvas or area size keeping its aspect, so the page's top-left
 * corner is pixel (0, 0).
 */
public class StrokeBuilder {
    /** Raw range of the connected tablet; set from the device when it reports its size. */
    public static float width = 21200;
    public static float height = 30100;

    private DeviceType deviceType = DeviceType.UG_A5;
    private boolean landscape = true;
    private int rotation;
    private float canvasWidth, canvasHeight, areaWidth, areaHeight;
    private byte state;
    private boolean pen;
    private float rawX, rawY;
    private float posX, posY;

    public StrokeBuilder() {
    }

    /** Takes a view position inside an area of areaW x areaH pixels, as getPosX/getPosY. */
    public StrokeBuilder(DeviceType deviceType, boolean landscape, float x, float y, int areaW, int areaH) {
        this.deviceType = deviceType;
        this.landscape = landscape;
        setAreaWidth(areaW);
        setAreaHeight(areaH);
        float s = fit(areaW, areaH);
        posX = s > 0 ? x / s : x;
        posY = s > 0 ? y / s : y;
    }

    /** The page size in device units as the board shows it. */
    public static float getWidth(DeviceType deviceType, boolean landscape) {
        return landscape ? width : height;
    }

    public static float getHeight(DeviceType deviceType, boolean landscape) {
        return landscape ? height : width;
    }

    private int turn() {
        return ((rotation + (landscape ? 0 : 270)) % 360 + 360) % 360;
    }

    private boolean swapped() {
        return turn() == 90 || turn() == 270;
    }

    private float pageWidth() {
        return swapped() ? height : width;
    }

    private float pageHeight() {
        return swapped() ? width : height;
    }

    /** Pixels per device unit when the page is fitted into w x h; 1 when no size is set. */
    private float fit(float w, float h) {
        if (w <= 0 || h <= 0) return 1;
        return Math.min(w / pageWidth(), h / pageHeight());
    }

    private float pageX() {
        switch (turn()) {
            case 90:
                return height - rawY;
            case 180:
                return width - rawX;
            case 270:
                return rawY;
            default:
                return rawX;
        }
    }

    private float pageY() {
        switch (turn()) {
            case 90:
                return rawX;
            case 180:
                return height - rawY;
            case 270:
                return width - rawX;
            default:
                return rawY;
        }
    }

    /** The raw point in canvas pixels (device units when no canvas size is set). */
    public float getX() {
        return pageX() * fit(canvasWidth, canvasHeight);
    }

    public float getY() {
        return pageY() * fit(canvasWidth, canvasHeight);
    }

    /** Sets the point from canvas pixels x, y on a w x h canvas. */
    public void setPosition(float x, float y, float w, float h) {
        float s = fit(w, h);
        posX = x / s;
        posY = y / s;
        switch (turn()) {
            case 90:
                rawX = posY;
                rawY = height - posX;
                break;
            case 180:
                rawX = width - posX;
                rawY = height - posY;
                break;
            case 270:
                rawX = width - posY;
                rawY = posX;
                break;
            default:
                rawX = posX;
                rawY = posY;
        }
    }

    /** The device position in area pixels. */
    public float getViewX() {
        return posX * fit(areaWidth, areaHeight);
    }

    public float getViewY() {
        return posY * fit(areaWidth, areaHeight);
    }

    public boolean isDrawing() {
        return state == 17;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = DeviceType.toDeviceType(deviceType);
    }

    public void setOrientation(int orientation) {
        this.landscape = orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCanvasWidth(float canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setAreaWidth(float areaWidth) {
        this.areaWidth = areaWidth;
    }

    public void setAreaHeight(float areaHeight) {
        this.areaHeight = areaHeight;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setPen(boolean pen) {
        this.pen = pen;
    }

    public void setRawX(float rawX) {
        this.rawX = rawX;
    }

    public void setRawY(float rawY) {
        this.rawY = rawY;
    }

    public float getRawX() {
        return rawX;
    }

    public float getRawY() {
        return rawY;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }
}
