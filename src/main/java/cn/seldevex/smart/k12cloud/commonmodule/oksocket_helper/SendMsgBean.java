/*
 * Turns a command code and text content into one outgoing packet: the 14-byte header followed by
 * the UTF-8 body. SocketManager.sendMessage creates one per call.
 */
package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

import com.google.common.primitives.Bytes;
import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SendMsgBean implements ISendable {

    private String content;
    private String commd;

    public SendMsgBean(String commd, String content) {
        this.content = content;
        this.commd = commd;
    }

    @Override
    public byte[] parse() {
        byte[] returnData = null;
        try {
            byte[] bodyBytes = content.getBytes("utf-8");
            // The length field counts encoded bytes, not characters: a body of "{}" gives 2, while
            // one Chinese character adds 3.
            PacketHeader packetHeader = new PacketHeader(commd, 1, bodyBytes.length, 1);
            byte[] headerBytes = packetHeader.encode();
            byte[] sendContent = Bytes.concat(headerBytes, bodyBytes);

            ByteBuffer bb;
            bb = ByteBuffer.allocate(sendContent.length);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put(sendContent);

            returnData = bb.array();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            returnData = null;
        }

        return returnData;

    }


}
