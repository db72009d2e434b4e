/*
 * Callbacks that SocketManager invokes on each registered listener for received messages and
 * connection state changes.
 */
package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

public interface SocketListener {

    /** 接收消息 */
    void onMessage(String commd,String content);

    /** 连接成功 */
    void onConnected();

    /** 连接失败 */
    void onConnectFailed(String str);

    /** 断开连接 */
    void onDisconnected();


}
