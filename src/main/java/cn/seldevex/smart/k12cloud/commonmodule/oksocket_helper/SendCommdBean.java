/*
 * Wraps a command code as an outgoing packet whose header declares count 1, body length 0 and
 * number 1, so parse returns exactly 14 bytes. SocketManager.sendCommand uses it, for example to
 * request "07" after the login reply.
 */
package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 发送命令的数据类（只有包头，没有包体）
 */
public class SendCommdBean implements ISendable {

    private String commd;

    public SendCommdBean(String commd) {
        this.commd = commd;
    }

    @Override
    public byte[] parse() {
        byte[] returnData = null;
        try {
            PacketHeader packetHeader = new PacketHeader(commd, 1, 0, 1);
            byte[] headerBytes = packetHeader.encode();
            ByteBuffer bb;
            bb = ByteBuffer.allocate(headerBytes.length);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put(headerBytes);

            returnData = bb.array();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            returnData = null;
        }

        return returnData;

    }
}
