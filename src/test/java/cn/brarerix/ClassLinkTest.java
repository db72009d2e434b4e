package cn.brarerix;

import android.os.Looper;

import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.LoginInfo;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketListener;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The socket link to the teacher's PC through SocketManager: handshake, heartbeat, framing, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class ClassLinkTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final SocketListener listener = new SocketListener() {
        public void onMessage(String cmd, String content) { heard.add(cmd + " " + content); }
        public void onConnected() { heard.add("connected"); }
        public void onConnectFailed(String s) { heard.add("failed"); }
        public void onDisconnected() { heard.add("disconnected"); }
    };
    private TestPc pc;

    @Before
    public void setUp() throws Exception {
        TestPc.loginStudent(RuntimeEnvironment.getApplication());
        LoginInfo.setClassName("三年级2班");
        LoginInfo.setClassId(1);
        pc = new TestPc();
        SocketManager.getInstance().addListener(listener);
        SocketManager.getInstance().connect("127.0.0.1", pc.port());
        SocketManager.getInstance().startConnect();
        TestPc.waitUntil(() -> heard.contains("connected") && pc.student != null);
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
        SocketManager.getInstance().removeListener(listener);
    }

    @Test
    public void handshakeLogsInAndStoresThePcConfig() throws Exception {
        pc.next("02");
        pc.send("02", "");
        pc.send("04", "{\"ClassId\":\"1\"}");
        JSONObject login = new JSONObject(pc.next("01"));
        assertEquals("kid-7", login.getString("Kid"));
        assertEquals("S", login.getString("Type"));
        assertEquals("三年级2班", login.getString("ClassName"));
        assertTrue(SocketManager.getInstance().isLoggedIn());

        pc.send("01", "{\"GroupNo\":2}");
        assertEquals("", pc.next("07"));
        pc.send("07", "{\"Ip\":\"127.0.0.1\",\"Port\":\"" + pc.port() + "\",\"HttpPort\":\"9528\",\"ASV\":\"3\",\"SW\":1920}");
        TestPc.waitUntil(() -> "9528".equals(ServerConfig.getInstance().getHttpPort()));
        assertEquals("3", ServerConfig.getInstance().getAsv());
        assertTrue(heard.contains("04 {\"ClassId\":\"1\"}"));
        assertTrue(heard.contains("01 {\"GroupNo\":2}"));
    }

    @Test
    public void packetsAreCutByTheLittleEndianBodyLength() throws Exception {
        byte[] a = new cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SendMsgBean("46", "{\"flag\":\"上课\"}").parse();
        byte[] b = new cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SendMsgBean("05", "{\"Type\":\"L\"}").parse();
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        pc.student.getOutputStream().write(both);
        TestPc.waitUntil(() -> heard.contains("05 {\"Type\":\"L\"}"));
        assertTrue(heard.contains("46 {\"flag\":\"上课\"}"));
    }

    @Test
    public void reconnectsAfterThePcDropsTheLink() throws Exception {
        pc.student.close();
        TestPc.waitUntil(() -> heard.contains("disconnected"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestPc.waitUntil(() -> pc.accepted.get() == 2 && SocketManager.getInstance().isConnected());
    }

    @Test
    public void leavingOnPurposeDoesNotReconnect() throws Exception {
        SocketManager.getInstance().disconnect();
        TestPc.waitUntil(() -> heard.contains("disconnected"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(300);
        assertEquals(1, pc.accepted.get());
    }

    @Test
    public void reconnectingRightAfterLeavingKeepsListening() throws Exception {
        SocketManager.getInstance().disconnect();
        TestPc.waitUntil(() -> heard.contains("disconnected"));
        heard.clear();
        SocketManager.getInstance().connect("127.0.0.1", pc.port());
        SocketManager.getInstance().startConnect();
        TestPc.waitUntil(() -> heard.contains("connected") && pc.accepted.get() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        pc.send("04", "{\"ClassId\":\"1\"}");
        JSONObject login = new JSONObject(pc.next("01"));
        assertEquals("kid-7", login.getString("Kid"));
        TestPc.waitUntil(() -> heard.contains("04 {\"ClassId\":\"1\"}"));
    }
}
