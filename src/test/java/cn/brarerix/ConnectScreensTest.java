package cn.brarerix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.brarerix.activity.ConnectMainActivity;
import cn.brarerix.fragment.AutoConnectFragment;
import cn.brarerix.fragment.ShoudongConnectFragment;
import cn.brarerix.fragment.WaitForClassFragment;
import cn.brarerix.fragment.ZXingConnectFragment;
import cn.brarerix.model.PcInfoModel;
import cn.brarerix.service.UdpService;
import cn.brarerix.utils.PcInfoSubject;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The connect screen: the list of found PCs, the typed address and the QR code. */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
    private TestPc pc;
    private ActivityController<ConnectMainActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestPc.loginStudent(RuntimeEnvironment.getApplication());
        pc = new TestPc();
        screen = Robolectric.buildActivity(ConnectMainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        screen.pause().stop().destroy();
        pc.close();
        UdpService.clearPcInfo();
    }

    private Fragment shown() {
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.id_connect_main);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T dialog(Class<T> type) {
        FragmentManager fm = shown().getChildFragmentManager();
        fm.executePendingTransactions();
        return (T) fm.findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void tappingAFoundPcConnectsAndShowsTheWaitingPage() throws Exception {
        assertTrue(shown() instanceof AutoConnectFragment);
        PcInfoModel found = new PcInfoModel();
        found.setHostName("教师PC");
        found.setIp("127.0.0.1");
        found.setPort(String.valueOf(pc.port()));
        UdpService.pcInfoList.add(found);
        PcInfoSubject.getInstance().onNext(UdpService.pcInfoList);
        RecyclerView list = shown().getView().findViewById(R.id.connect_pc_rv);
        TestPc.waitUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        assertEquals("教师PC", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        TestPc.waitUntil(() -> shown() instanceof WaitForClassFragment);
        assertEquals(1, pc.accepted.get());
        assertTrue(((TextView) shown().getView().findViewById(R.id.wait_class_tv)).getText().toString().startsWith("连接正常"));
    }

    @Test
    public void aTypedAddressIsCheckedBeforeConnecting() throws Exception {
        shown().getView().findViewById(R.id.btn_connect_1).performClick();
        ShoudongConnectFragment manual = dialog(ShoudongConnectFragment.class);
        EditText ip = manual.getView().findViewById(R.id.fragment_connect_ip_ed);
        ((EditText) manual.getView().findViewById(R.id.fragment_connect_port_ed)).setText(String.valueOf(pc.port()));
        ((EditText) manual.getView().findViewById(R.id.fragment_connect_lport_ed)).setText("9529");
        ip.setText("127.0.0");
        manual.getView().findViewById(R.id.fragment_connect_btn).performClick();
        assertEquals("请输入大屏显示的ip地址", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(0, pc.accepted.get());

        ip.setText("127.0.0.1");
        manual.getView().findViewById(R.id.fragment_connect_btn).performClick();
        TestPc.waitUntil(() -> pc.accepted.get() == 1 && shown() instanceof WaitForClassFragment);
    }

    @Test
    public void aScannedCodeFillsTheServerConfigAndConnects() throws Exception {
        shown().getView().findViewById(R.id.btn_connect_2).performClick();
        ZXingConnectFragment qr = dialog(ZXingConnectFragment.class);
        BarcodeCallback scan = ReflectionHelpers.getField(qr, "scanCallback");
        scan.barcodeResult(new BarcodeResult(new Result("不是二维码", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals("解析二维码错误", ShadowToast.getTextOfLatestToast());

        scan.barcodeResult(new BarcodeResult(new Result("{\"Ip\":\"127.0.0.1\",\"Port\":\"" + pc.port()
                + "\",\"HttpPort\":\"9528\",\"ASV\":\"5\"}", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals("127.0.0.1", ServerConfig.getInstance().getIp());
        assertEquals("9528", ServerConfig.getInstance().getHttpPort());
        TestPc.waitUntil(() -> pc.accepted.get() == 1);
    }
}
