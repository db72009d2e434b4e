package cn.brarerix;

import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.PacketHeader;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.PulseData;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SendCommdBean;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SendMsgBean;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The 14-byte header: command, then body length, count and number as little-endian int32. */
public class PacketFramingTest {

    @Test
    public void messageHeaderCarriesTheUtf8LengthLittleEndian() {
        byte[] p = new SendMsgBean("01", "你好").parse();
        assertEquals(14 + 6, p.length);
        assertArrayEquals(new byte[]{'0', '1', 6, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0}, Arrays.copyOf(p, 14));
        assertEquals("你好", new String(p, 14, 6, StandardCharsets.UTF_8));
    }

    @Test
    public void commandsAndHeartbeatsAreHeaderOnly() {
        assertArrayEquals(new byte[]{'0', '7', 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0}, new SendCommdBean("07").parse());
        assertArrayEquals(new byte[]{'0', '2', 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0}, new PulseData().parse());
    }

    @Test
    public void headerParsesLengthCountAndNumber() throws Exception {
        PacketHeader h = PacketHeader.parseHeader(new PacketHeader("40", 2, 70000, 3).encode());
        assertEquals("40", h.getCommand());
        assertEquals(70000, h.getPackageLength());
        assertEquals(2, h.getPackageCount());
        assertEquals(3, h.getPackageNumber());
        assertArrayEquals(new byte[]{0x70, 0x11, 0x01, 0}, Arrays.copyOfRange(new PacketHeader("40", 2, 70000, 3).encode(), 2, 6));
    }
}
