package cn.brarerix;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.brarerix.activity.ConnectMainActivity;
import cn.brarerix.activity.MultiScreenActivity;
import cn.brarerix.activity.PhotoPreviewActivity;
import cn.brarerix.activity.RushAnswerActivity;
import cn.brarerix.activity.SelectRecordToolsActivity;
import cn.brarerix.activity.WriteBoardActivity;
import cn.brarerix.fragment.ConnectGroupServerDialogFragment;
import cn.brarerix.model.PcInfoModel;
import cn.brarerix.utils.FloatingPaintSwitch;
import cn.brarerix.utils.PaintToolWindow;
import cn.brarerix.utils.PcInfoSubject;
import cn.brarerix.utils.ScreenFrameBuffer;
import cn.brarerix.utils.screen.ScreenSocketManager;
import cn.brarerix.widget.screenop.ScreenCaptureController;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.model.ZxingModel;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.PresentationManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;
import cn.seldevex.smart.k12cloud.commonmodule.widget.canvasview.PinchZoomCanvasView;

import com.norrito.photovideopicker.PhotoPickerActivity;
import com.norrito.vlc.player.VlcPlayActivity;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In class: sharing a photo, the "52" demonstration, rush answer, the live stream and the group screen. */
@RunWith(RobolectricTestRunner.class)
public class InClassJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestPc pc;

    /** MediaStore as the picker reads it: rows of {path, album, mime type}. */
    public static class FakeMedia extends ContentProvider {
        static final List<String[]> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            List<String> names = Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.MIME_TYPE);
            MatrixCursor c = new MatrixCursor(columns);
            for (String[] row : images) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) values[i] = row[names.indexOf(columns[i])];
                c.addRow(values);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        AppConfig.cloudServer = "http://127.0.0.1:1";
        TestPc.loginStudent(app);
        pc = new TestPc();
        Robolectric.buildContentProvider(FakeMedia.class).create("media");
        FakeMedia.images.clear();
    }

    @After
    public void tearDown() throws Exception {
        pc.close();
        ScreenSocketManager.getInstance().disconnect();
        PresentationManager.getInstance().setPresenting(false);
    }

    private void connect() throws Exception {
        SocketManager.getInstance().connect("127.0.0.1", pc.port());
        SocketManager.getInstance().startConnect();
        TestPc.waitUntil(() -> SocketManager.getInstance().isConnected());
    }

    private File image(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("jpeg " + name).getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
    }

    @Test
    public void sharingAPhotoUploadsItToThePcAndSends44() throws Exception {
        List<String> uploads = new ArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/upload", ex -> {
            uploads.add(ex.getRequestURI().getQuery() + " " + ex.getRequestBody().readAllBytes().length);
            byte[] b = "{\"state\":200,\"name\":\"saved_a.jpg\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        http.start();
        try {
            ZxingModel config = new ZxingModel();
            config.setIp("127.0.0.1");
            config.setHttpPort(String.valueOf(http.getAddress().getPort()));
            ServerConfig.getInstance().setModel(config);
            File photo = image("a.jpg");
            FakeMedia.images.add(new String[]{photo.getPath(), "Camera", "image/jpeg"});
            connect();
            K12StudentMainActivity.classFlag = 0;
            ActivityController<ConnectMainActivity> screen = Robolectric.buildActivity(ConnectMainActivity.class).setup();
            screen.get().findViewById(R.id.tv_tou_ping).performClick();

            Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
            ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup();
            RecyclerView grid = picker.get().findViewById(R.id.picker_grid);
            layout(grid);
            grid.getChildAt(1).performClick();
            picker.get().findViewById(R.id.picker_done).performClick();
            assertTrue(picker.get().isFinishing());
            shadowOf(screen.get()).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

            JSONObject shared = new JSONObject(pc.next("44"));
            assertEquals("kid-7", shared.getString("kid"));
            assertEquals("张三", shared.getString("sName"));
            assertEquals("saved_a.jpg", shared.getString("fName"));
            assertEquals(1, uploads.size());
            assertTrue(uploads.get(0), uploads.get(0).contains("name=a.jpg") && uploads.get(0).contains("type=5")
                    && uploads.get(0).endsWith(" " + photo.length()));
            assertEquals(-1, K12StudentMainActivity.classFlag);
            assertFalse(screen.get().findViewById(R.id.tv_tou_ping).isEnabled());
            screen.pause().stop().destroy();
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void thePickerSkipsGifsAndStopsAtItsMaxCount() throws Exception {
        FakeMedia.images.add(new String[]{image("b.jpg").getPath(), "Camera", "image/jpeg"});
        FakeMedia.images.add(new String[]{image("c.gif").getPath(), "Download", "image/gif"});
        FakeMedia.images.add(new String[]{image("d.png").getPath(), "Download", "image/png"});
        Intent intent = new Intent(app, PhotoPickerActivity.class).putExtra("max_count", 1).putExtra("show_gif", false);
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup();
        RecyclerView grid = picker.get().findViewById(R.id.picker_grid);
        layout(grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        layout(grid);
        grid.getChildAt(2).performClick();
        assertEquals("最多选择1张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(1/1)", ((TextView) picker.get().findViewById(R.id.picker_done)).getText().toString());
        picker.get().findViewById(R.id.picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        assertEquals(Arrays.asList(FakeMedia.images.get(0)[0]),
                shadowOf(picker.get()).getResultIntent().getStringArrayListExtra("picked_paths"));
    }

    @Test
    public void aPhotoFromTheGalleryOpensInThePreview() throws Exception {
        File photo = image("e.jpg");
        FakeMedia.images.add(new String[]{photo.getPath(), "Camera", "image/jpeg"});
        ActivityController<SelectRecordToolsActivity> tools = Robolectric.buildActivity(SelectRecordToolsActivity.class).setup();
        tools.get().findViewById(R.id.tool_photo).performClick();
        Intent pick = shadowOf(tools.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(tools.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        Intent preview = started(PhotoPreviewActivity.class);
        assertEquals(photo.getPath(), preview.getStringExtra("picPath"));
        ActivityController<PhotoPreviewActivity> shown = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup();
        assertEquals("预览(1/1)", ((TextView) shown.get().findViewById(R.id.normal_topbar_title)).getText().toString());
        assertTrue(tools.get().isFinishing());
    }

    @Test
    public void aCameraPhotoOpensInThePreview() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // the provider keeps the roots it read first, an earlier test's storage
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        ComponentName camera = new ComponentName("com.android.camera2", "com.android.camera.CaptureActivity");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ActivityController<SelectRecordToolsActivity> tools = Robolectric.buildActivity(SelectRecordToolsActivity.class).setup();
        tools.get().findViewById(R.id.tool_camera).performClick();
        Intent shot = shadowOf(tools.get()).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cn.brarerix.provider", output.getAuthority());
        shadowOf(tools.get()).receiveResult(shot, Activity.RESULT_OK, new Intent());
        String picPath = started(PhotoPreviewActivity.class).getStringExtra("picPath");
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).getPath(), picPath);
        assertTrue(tools.get().isFinishing());
    }

    /** The next activity the app started of this class, skipping others. */
    private Intent started(Class<?> type) throws InterruptedException {
        TestPc.waitUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                shadowOf(app).getNextStartedActivity();
            }
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theStudentAsksToPresentAndTheTeachersCommandStartsAndStopsTheScreenShare() throws Exception {
        ActivityController<K12StudentMainActivity> home = Robolectric.buildActivity(K12StudentMainActivity.class).setup();
        connect();
        pc.send("52", "{\"Cmd\":1}");
        ActivityController<ConnectMainActivity> screen = Robolectric.buildActivity(ConnectMainActivity.class, started(ConnectMainActivity.class)).setup();
        TextView demo = screen.get().findViewById(R.id.tv_yan_shi);
        assertEquals("我要演示", demo.getText().toString());
        demo.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject ask = new JSONObject(pc.next("52"));
        assertEquals(2, ask.getInt("Cmd"));
        assertEquals("kid-7", ask.getString("Kid"));
        assertFalse(demo.isEnabled());

        pc.send("52", "{\"Cmd\":3,\"Flag\":1}");
        JSONObject started = new JSONObject(pc.next("52"));
        assertEquals(4, started.getInt("Cmd"));
        assertEquals(1, started.getInt("Flag"));
        TestPc.waitUntil(() -> ScreenCaptureController.getInstance().capturing);
        assertTrue(FloatingPaintSwitch.getInstance(app).isShown());
        assertEquals(2, K12StudentMainActivity.pcScreenState);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<SelectRecordToolsActivity> tools = Robolectric.buildActivity(SelectRecordToolsActivity.class,
                started(SelectRecordToolsActivity.class)).setup();
        assertEquals("正在演示", demo.getText().toString());
        tools.get().findViewById(R.id.tool_board).performClick();
        started(WriteBoardActivity.class);
        assertTrue(tools.get().isFinishing());

        pc.send("52", "{\"Cmd\":3,\"Flag\":2}");
        JSONObject stopped = new JSONObject(pc.next("52"));
        assertEquals(4, stopped.getInt("Cmd"));
        assertEquals(2, stopped.getInt("Flag"));
        assertFalse(ScreenCaptureController.getInstance().capturing);
        assertFalse(FloatingPaintSwitch.getInstance(app).isShown());
        assertEquals(-1, K12StudentMainActivity.pcScreenState);
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    private static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void thePaintOverlayDrawsUndoesAndTurnsBackIntoTheSwitch() throws Exception {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        FloatingPaintSwitch.getInstance(app).reshow();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        views.get(views.size() - 1).performClick();
        assertFalse(FloatingPaintSwitch.getInstance(app).isShown());
        assertTrue(PaintToolWindow.getInstance(app).isShown());
        views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View window = views.get(views.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        PinchZoomCanvasView paint = window.findViewById(R.id.paintView);
        touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 60);
        touch(paint, MotionEvent.ACTION_UP, 60, 60);
        assertEquals(1, paint.getSize());
        touch(paint, MotionEvent.ACTION_DOWN, 100, 100);
        touch(paint, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200);
        touch(paint, MotionEvent.ACTION_MOVE, 90, 90, 240, 240);
        assertEquals(1, paint.getSize());

        window.findViewById(R.id.icon_undo).performClick();
        assertEquals(0, paint.getSize());
        window.findViewById(R.id.icon_exit).performClick();
        assertFalse(PaintToolWindow.getInstance(app).isShown());
        assertTrue(FloatingPaintSwitch.getInstance(app).isShown());
        FloatingPaintSwitch.getInstance(app).removeSwitch();
    }

    @Test
    public void rushAnswerCountsDownSends57AndShowsTheResult() throws Exception {
        ActivityController<K12StudentMainActivity> home = Robolectric.buildActivity(K12StudentMainActivity.class).setup();
        connect();
        pc.send("57", "{\"Cmd\":1,\"Args\":[{\"Key\":\"Num\",\"Value\":\"2\"}]}");
        Intent open = started(RushAnswerActivity.class);
        ActivityController<RushAnswerActivity> rush = Robolectric.buildActivity(RushAnswerActivity.class, open).setup();
        View start = rush.get().findViewById(R.id.btn_start);
        assertEquals(View.GONE, start.getVisibility());
        TestPc.waitUntil(() -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        JSONObject buzz = new JSONObject(pc.next("57"));
        assertEquals(1, buzz.getInt("Cmd"));
        assertTrue(buzz.getJSONArray("Args").toString().contains("{\"Key\":\"Kids\",\"Value\":\"kid-7\"}"));
        assertTrue(buzz.getJSONArray("Args").toString().contains("{\"Key\":\"Num\",\"Value\":\"2\"}"));

        pc.send("57", "{\"Cmd\":3}");
        TestPc.waitUntil(() -> rush.get().findViewById(R.id.rl_end).getVisibility() == View.VISIBLE);
        assertEquals("抢答失败", ((TextView) rush.get().findViewById(R.id.tv_content)).getText().toString());
        rush.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void theLiveStreamCommandOpensAndClosesThePlayer() throws Exception {
        ActivityController<K12StudentMainActivity> home = Robolectric.buildActivity(K12StudentMainActivity.class).setup();
        connect();
        pc.send("54", "{\"Flag\":1}");
        Intent open = started(VlcPlayActivity.class);
        assertEquals("udp://@232.255.42.42:1234", open.getStringExtra("vlc_url"));
        ActivityController<VlcPlayActivity> player = Robolectric.buildActivity(VlcPlayActivity.class, open).setup();
        TextView shown = (TextView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().contains("udp://@232.255.42.42:1234"));
        pc.send("54", "{\"Flag\":0}");
        TestPc.waitUntil(() -> player.get().isFinishing());
        home.pause().stop().destroy();
    }

    @Test
    public void theGroupScreenShowsWhoPresentsAndAsksToPresent() throws Exception {
        TestPc group = new TestPc();
        try {
            connect();
            K12StudentMainActivity.groupNo = 2;
            ActivityController<ConnectMainActivity> waiting = Robolectric.buildActivity(ConnectMainActivity.class).setup();
            waiting.get().findViewById(R.id.tvGroupNumber).performClick();
            PcInfoModel groupPc = new PcInfoModel();
            groupPc.setHostName("第2组");
            groupPc.setIp("127.0.0.1");
            groupPc.setPort(String.valueOf(group.port()));
            groupPc.setType(1);
            shadowOf(Looper.getMainLooper()).idle();
            PcInfoSubject.getInstance().onNext(Arrays.asList(groupPc));
            Fragment dialog = waiting.get().getSupportFragmentManager().findFragmentById(R.id.id_connect_main)
                    .getChildFragmentManager().findFragmentByTag(ConnectGroupServerDialogFragment.class.getSimpleName());
            androidx.recyclerview.widget.RecyclerView list = dialog.getView().findViewById(R.id.connect_pc_rv);
            TestPc.waitUntil(() -> list.getAdapter() != null);
            layout(list);
            list.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ActivityController<MultiScreenActivity> screen = Robolectric.buildActivity(MultiScreenActivity.class, started(MultiScreenActivity.class)).setup();
            assertEquals("3", new JSONObject(group.next("81")).getString("Cmd"));
            TextView button = screen.get().findViewById(R.id.tvScreen);
            TextView tips = screen.get().findViewById(R.id.tvTips);

            group.send("81", "{\"Cmd\":\"2\",\"Data\":{\"Kid\":\"kid-9\",\"Name\":\"李四\",\"IsStart\":true}}");
            TestPc.waitUntil(() -> "李四同学正在演示中".equals(tips.getText().toString()));
            assertFalse(button.isClickable());

            group.send("81", "{\"Cmd\":\"2\",\"Data\":{\"Kid\":\"kid-9\",\"Name\":\"李四\",\"IsStart\":false}}");
            TestPc.waitUntil(() -> button.isClickable());
            button.performClick();
            JSONObject ask = new JSONObject(group.next("81"));
            assertEquals("2", ask.getString("Cmd"));
            assertEquals("kid-7", ask.getJSONObject("Data").getString("Kid"));
            assertTrue(ask.getJSONObject("Data").getBoolean("IsStart"));
            assertEquals("退出演示", button.getText().toString());
            assertEquals("第2组", ((TextView) screen.get().findViewById(R.id.normal_topbar_right1)).getText().toString());
            screen.pause().stop().destroy();
            waiting.pause().stop().destroy();
        } finally {
            group.close();
        }
    }

    @Test
    public void aFrameLargerThanADatagramArrivesWholeInNumberedChunks() throws Exception {
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            udp.setSoTimeout(5000);
            byte[] frame = new byte[150000];
            for (int i = 0; i < frame.length; i++) frame[i] = (byte) (i * 31);
            new ScreenFrameBuffer("127.0.0.1", udp.getLocalPort()).addFrame(frame);
            ByteBuffer whole = ByteBuffer.allocate(frame.length);
            for (int i = 0; i < 3; i++) {
                DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
                udp.receive(p);
                ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
                assertEquals(1, b.getInt());
                assertEquals(i, b.getShort());
                assertEquals(3, b.getShort());
                whole.put(p.getData(), 8, p.getLength() - 8);
            }
            assertArrayEquals(frame, whole.array());
        }
    }
}
