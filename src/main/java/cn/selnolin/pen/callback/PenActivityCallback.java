package cn.selnolin.pen.callback;

/**
 * What the pen service reports to a screen.
 */
public interface PenActivityCallback {

    void onStateChanged(int state, String macAddress);

    void onPenServiceError(String macAddress);

    void onPenPositionChanged(int type, int x, int y, int pressure, byte state);

    void onUgeePenWidthAndHeight(int width, int height, int userIdLength);

    void onUgeeBattery(int battery);
}
