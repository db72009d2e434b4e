package cn.selnolin.pen.adapter;

/**
 * What PenAdapter reports to its user.
 */
public interface PenAdapterCallback<E> {

    void onServiceReady();

    void onConnected(int deviceVersion);

    void onDisconnected();

    void onConnectFailed(int code);

    void onError(int code, String message);

    void onBatteryChanged(int battery);

    void onPenPositionChanged(long time, int x, int y, int pressure, byte state);
}
