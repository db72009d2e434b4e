package cn.brarerix;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.activity.ClassGroupActivity;
import cn.brarerix.activity.ConnectMainActivity;
import cn.brarerix.model.PcInfoModel;
import cn.brarerix.service.AppUpdateService;
import cn.brarerix.service.UdpService;
import cn.brarerix.utils.LockScreen;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: finding the PC, joining it, and the teacher's commands. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestPc pc;
    private ActivityController<K12StudentMainActivity> home;

    @Before
    public void setUp() throws Exception {
        AppConfig.cloudServer = "http://127.0.0.1:1";
        TestPc.loginStudent(app);
        pc = new TestPc();
        home = Robolectric.buildActivity(K12StudentMainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        home.pause().stop().destroy();
        pc.close();
    }

    private void connectByHand() throws Exception {
        SocketManager.getInstance().connect("127.0.0.1", pc.port());
        SocketManager.getInstance().startConnect();
        TestPc.waitUntil(() -> SocketManager.getInstance().isConnected());
        pc.send("04", "{\"ClassId\":1}");
        pc.next("01");
    }

    private String text(int id) {
        return ((TextView) home.get().findViewById(id)).getText().toString();
    }

    @Test
    public void findsTheOnePcByUdpConnectsByItselfAndShowsTheClass() throws Exception {
        Intent udp = shadowOf(app).getNextStartedService();
        assertEquals(UdpService.class.getName(), udp.getComponent().getClassName());
        Robolectric.buildService(UdpService.class, udp).create().startCommand(0, 1);
        byte[] hello = ("{\"HostName\":\"教师PC\",\"Port\":\"" + pc.port() + "\",\"LPort\":\"9529\"}").getBytes(StandardCharsets.UTF_8);
        // some other program on the network also talks to this port, and not in JSON
        byte[] stray = "hello from a printer".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket udpOut = new DatagramSocket()) {
            long end = System.currentTimeMillis() + 15000;
            while (pc.accepted.get() == 0 && System.currentTimeMillis() < end) {
                udpOut.send(new DatagramPacket(stray, stray.length, InetAddress.getByName("127.0.0.1"), 8082));
                udpOut.send(new DatagramPacket(hello, hello.length, InetAddress.getByName("127.0.0.1"), 8082));
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(300);
            }
        }
        assertTrue("the app stopped listening after the stray datagram", pc.accepted.get() > 0);
        assertEquals("教师PC", UdpService.pcInfoList.get(0).getHostName());
        TestPc.waitUntil(() -> "上课中".equals(text(R.id.tv_class_state)));
        pc.send("04", "{\"ClassId\":1}");
        assertEquals("kid-7", new JSONObject(pc.next("01")).getString("Kid"));
        TestPc.waitUntil(() -> home.get().findViewById(R.id.tv_user_class).getVisibility() == View.VISIBLE);
        assertEquals("三年级 2班", text(R.id.tv_user_class));
        assertEquals(1, pc.accepted.get());
        UdpService.setListening(false);
    }

    @Test
    public void teacherLocksAndUnlocksTheScreen() throws Exception {
        connectByHand();
        pc.send("05", "{\"Type\":\"L\"}");
        TestPc.waitUntil(() -> LockScreen.getInstance().isLocked());
        pc.send("05", "{\"Type\":\"U\"}");
        TestPc.waitUntil(() -> !LockScreen.getInstance().isLocked());
    }

    @Test
    public void classOverHidesTheClassAndPcClosedShowsTheDialog() throws Exception {
        connectByHand();
        TestPc.waitUntil(() -> home.get().findViewById(R.id.tv_user_class).getVisibility() == View.VISIBLE);
        pc.send("70", "{\"Type\":0}");
        TestPc.waitUntil(() -> home.get().findViewById(R.id.tv_user_class).getVisibility() == View.GONE);
        assertEquals(2, K12StudentMainActivity.classState);

        pc.send("70", "{\"Type\":5}");
        TestPc.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到PC大屏已关闭", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        TestPc.waitUntil(() -> !SocketManager.getInstance().isConnected());
    }

    @Test
    public void loginReplySetsTheGroupAndAPushedUpdateStartsTheDownload() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        connectByHand();
        pc.send("01", "{\"GroupNo\":4}");
        pc.next("07");
        assertEquals(4, K12StudentMainActivity.groupNo);
        while (shadowOf(app).getNextStartedService() != null) ;
        pc.send("08", "{\"url\":\"http://127.0.0.1:9528/student.apk\",\"Version\":\"99999\"}");
        TestPc.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9528/student.apk", update.getStringExtra("downloadurl"));
    }

    @Test
    public void groupingOpensTheGroupScreenWhereTheStudentJoins() throws Exception {
        connectByHand();
        pc.send("11", "{\"Cmd\":3,\"Information\":{\"GroupNumer\":3}}");
        TestPc.waitUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ClassGroupActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ClassGroupActivity> group = Robolectric.buildActivity(ClassGroupActivity.class, intent).setup();
        RecyclerView list = group.get().findViewById(R.id.class_group_rv);
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        group.get().findViewById(R.id.join_group_tv).performClick();
        JSONObject join = new JSONObject(pc.next("11"));
        assertEquals(3, join.getInt("Cmd"));
        assertEquals(2, new JSONObject(join.getString("Information")).getInt("GroupId"));

        pc.send("11", "{\"Cmd\":4,\"isSave\":true}");
        TestPc.waitUntil(() -> group.get().isFinishing());
        assertEquals(2, K12StudentMainActivity.groupNo);
        group.destroy();
    }

    @Test
    public void joiningAGroupWithoutThePcIsRefusedAndMarksNothing() throws Exception {
        Intent intent = new Intent(app, ClassGroupActivity.class).putExtra("studentGroupModel", "{\"GroupNumer\":3}");
        ActivityController<ClassGroupActivity> group = Robolectric.buildActivity(ClassGroupActivity.class, intent).setup();
        RecyclerView list = group.get().findViewById(R.id.class_group_rv);
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TextView title = group.get().findViewById(R.id.title_group_tv);
        String before = title.getText().toString();
        View join = group.get().findViewById(R.id.join_group_tv);
        join.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未连接PC大屏，无法加入分组", ShadowToast.getTextOfLatestToast());
        assertEquals(before, title.getText().toString());
        assertTrue("the group must not be marked joined", join.isClickable());
        assertEquals(0, pc.accepted.get());
        group.destroy();
    }

    @Test
    public void tapsOpenScreensAndWifiLossClearsThePcList() throws Exception {
        home.get().findViewById(R.id.index_start_class).performClick();
        assertEquals(ConnectMainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        home.get().findViewById(R.id.ll_wifi_layout).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home.get()).getNextStartedActivity().getAction());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"Classroom\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        app.sendBroadcast(wifiState(NetworkInfo.State.CONNECTED));
        TestPc.waitUntil(() -> "Classroom".equals(text(R.id.tv_wifi_name)));

        UdpService.pcInfoList.add(new PcInfoModel());
        app.sendBroadcast(wifiState(NetworkInfo.State.DISCONNECTED));
        TestPc.waitUntil(() -> "未连接".equals(text(R.id.tv_wifi_name)));
        assertTrue(UdpService.pcInfoList.isEmpty());
    }

    private static Intent wifiState(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }
}
