package cn.brarerix.utils.screen;

/**
 * Events of the group-screen socket (ScreenSocketManager). Callbacks run on the main thread.
 */
public interface ScreenCallback {

    void onConnected();

    default void onDisconnected() {
    }

    /**
     * After every connect, disconnect or failure.
     */
    default void onConnectStateChanged() {
    }

    void onScreenError(String message);

    void onScreenMessage(String type, String data);
}
