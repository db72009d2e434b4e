/*
 * Builds the heartbeat packet, a bare 14-byte header with command "02", count 1, body length 0 and
 * number 1. SocketManager installs it on the pulse manager after connecting, and feeds that
 * manager whenever a "02" packet arrives.
 */
package cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PulseData implements IPulseSendable {
    @Override
    public byte[] parse() {
        byte[] returnData = null;
        try {

            PacketHeader packetHeader = new PacketHeader("02", 1, 0, 1);
            byte[] headerBytes = packetHeader.encode();
            ByteBuffer bb;
            bb = ByteBuffer.allocate(headerBytes.length);
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.put(headerBytes);

            returnData = bb.array();
        } catch (Exception e) {
            e.printStackTrace();
            returnData = null;
        }

        return returnData;
    }
}
