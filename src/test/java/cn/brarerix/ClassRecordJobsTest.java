package cn.brarerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brarerix.activity.ClassRecordActivity;
import cn.brarerix.activity.ClassRecordIndexActivity;
import cn.brarerix.activity.PhotoPreviewActivity;
import cn.brarerix.activity.TouPiaoRecordActivity;
import cn.brarerix.fragment.ClassRecordFragment;
import cn.brarerix.pdf.PreviewPdfActivity;
import cn.brarerix.service.AppUpdateService;
import cn.brarerix.utils.DownloadNotification;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.AnalysisWebView;

import com.cjj.MaterialRefreshLayout;
import com.norrito.k12ijkplayer.VideoPlayer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassRecordJobsTest {

    private static int users;
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the first test's folders in a static cache; each test has its own.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        login("student" + (++users));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        RxJavaPlugins.reset();
    }

    private void login(String kid) {
        UserAccountModel user = new UserAccountModel();
        user.setKid(kid);
        UserAccountManager.getInstance().saveLoginUser(app, user);
        AppUtils.initUserDatabase(app);
    }

    private ClassRecordModel save(String key, int courseId, int classType, Integer fileType, String path, long time) {
        ClassRecordModel r = new ClassRecordModel(key);
        r.setTitle(key);
        r.setReceiver_time(time + "");
        r.setCommit_time(time + "");
        r.setCourse_id(courseId + "");
        r.setCourse_name("课程" + courseId);
        r.setClass_type(classType);
        r.setFile_type(fileType);
        r.setSingle_correct(2);
        r.setLocal_path(path);
        DbUtil.getClassRecordService().saveOrUpdate(r);
        return r;
    }

    private File file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write("x");
        }
        return f;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private ClassRecordIndexActivity browser() {
        return start(ClassRecordIndexActivity.class, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static ClassRecordFragment page(Activity a, int courseId) {
        Fragment main = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (f instanceof ClassRecordFragment && f.isAdded() && f.getArguments().getInt("courseId") == courseId) {
                return (ClassRecordFragment) f;
            }
        }
        return null;
    }

    private static CardView card(ClassRecordFragment page, String title) {
        RecyclerView rv = page.getView().findViewById(R.id.keTang_record_rv);
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            rv.scrollToPosition(p);
            idle();
            for (int i = 0; i < rv.getChildCount(); i++) {
                View item = rv.getChildAt(i);
                if (texts(item).contains(title)) {
                    return (CardView) item.findViewById(R.id.record_item_cv);
                }
            }
        }
        return null;
    }

    private static int shown(ClassRecordFragment page) {
        return ((RecyclerView) page.getView().findViewById(R.id.keTang_record_rv)).getAdapter().getItemCount();
    }

    private static void pullUp(ClassRecordFragment page) {
        RecyclerView rv = page.getView().findViewById(R.id.keTang_record_rv);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
        MaterialRefreshLayout layout = page.getView().findViewById(R.id.refresh);
        long t = 0;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    @Test
    public void browserShowsAllAndOneTabPerCourseWithItsRecords() {
        save("语文练习", 2, 1, null, null, now);
        save("数学课件", 1, 5, 1, "/none.doc", now - 1000);
        Activity a = browser();

        TabLayout tabs = a.findViewById(R.id.tabLayot);
        assertEquals(3, tabs.getTabCount());
        assertEquals("全部", tabs.getTabAt(0).getText());
        assertEquals("课程1", tabs.getTabAt(1).getText());
        assertEquals("课程2", tabs.getTabAt(2).getText());
        assertNotNull(card(page(a, 0), "语文练习"));
        assertNotNull(card(page(a, 0), "数学课件"));

        tabs.getTabAt(1).select();
        idle();
        assertNotNull(card(page(a, 1), "数学课件"));
        assertNull(card(page(a, 1), "语文练习"));
    }

    @Test
    public void tapOpensEachRecordByItsType() throws Exception {
        save("课件pdf", 1, 5, 2, "/sdcard/a.pdf", now);
        save("视频", 1, 5, 6, "/sdcard/a.mp4", now - 1);
        save("图片", 1, 5, 5, "/sdcard/a.png", now - 2);
        save("文档", 1, 5, 1, file("a.doc").getPath(), now - 3);
        save("投票", 1, 6, null, null, now - 4);
        save("测验", 1, 4, null, null, now - 5);
        Activity a = browser();
        ClassRecordFragment all = page(a, 0);

        card(all, "课件pdf").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewPdfActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/a.pdf", next.getStringExtra("pdf_path"));

        card(all, "视频").performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayer.PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/a.mp4", next.getStringExtra("path"));

        card(all, "图片").performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/a.png", next.getStringExtra("picPath"));

        card(all, "文档").performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("cn.brarerix.provider", next.getData().getAuthority());
        assertEquals("application/msword", next.getType());

        card(all, "投票").performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(TouPiaoRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("投票", next.getStringExtra("priKey"));

        card(all, "测验").performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ClassRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("测验", next.getStringExtra("priKey"));
    }

    @Test
    public void longPressDeletesTheFileAndTheRow() throws Exception {
        File doc = file("b.doc");
        save("旧文档", 1, 5, 1, doc.getPath(), now);
        save("留下", 1, 5, 1, "/none.doc", now - 1);
        Activity a = browser();

        card(page(a, 0), "旧文档").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewById(R.id.tv_ok).performClick();
        idle();

        assertFalse(doc.exists());
        assertNull(DbUtil.getClassRecordService().query("旧文档"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(card(page(a, 0), "旧文档"));
        assertNotNull(card(page(a, 0), "留下"));
    }

    @Test
    public void aRecordSavedElsewhereAppearsWhenItsChangeIsPosted() {
        Activity a = browser();
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());

        save("新测验", 3, 1, null, null, now);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().classRecordChanged));
        idle();

        assertEquals(View.GONE, a.findViewById(R.id.empty_layout).getVisibility());
        TabLayout tabs = a.findViewById(R.id.tabLayot);
        assertEquals(2, tabs.getTabCount());
        assertEquals("课程3", tabs.getTabAt(1).getText());
        assertNotNull(card(page(a, 0), "新测验"));

        save("又一个", 3, 1, null, null, now + 1);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().recordUpdated));
        idle();
        assertNotNull(card(page(a, 0), "又一个"));
    }

    @Test
    public void aRecordStoredWhileAnotherTabIsShownAppearsOnReturn() {
        save("数学课件", 1, 5, 1, "/none.doc", now - 1000);
        Activity a = browser();
        TabLayout tabs = a.findViewById(R.id.tabLayot);
        tabs.getTabAt(1).select();
        idle();

        // stored without a change being posted, as a pushed package is
        save("新课件", 1, 5, 1, "/new.doc", now);
        tabs.getTabAt(0).select();
        idle();
        assertNotNull(card(page(a, 0), "新课件"));
    }

    @Test
    public void coursePagesTenAtATimeNewestFirst() {
        for (int i = 0; i < 12; i++) {
            save("c1-" + i, 1, 1, null, null, now - 100000 + i);
        }
        save("c2", 2, 1, null, null, now);
        Activity a = browser();
        ((TabLayout) a.findViewById(R.id.tabLayot)).getTabAt(1).select();
        idle();
        ClassRecordFragment course1 = page(a, 1);

        assertEquals(10, shown(course1));
        assertNotNull(card(course1, "c1-11"));
        pullUp(course1);
        assertEquals(12, shown(course1));
        pullUp(course1);
        assertEquals("没有可加载数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachUserHasItsOwnRecords() {
        save("甲的记录", 1, 1, null, null, now);
        login("student-other" + users);
        assertTrue(DbUtil.getClassRecordService().queryAll().isEmpty());
    }

    @Test
    public void recordDetailScoresTheSavedAnswersIntoThePage() {
        ClassRecordModel r = save("测验详情", 1, 1, 9, null, now);
        r.setReserve_1("[{\"uuid\":\"q1\",\"type\":1,\"bNumber\":\"一\",\"bTitle\":\"单选题\",\"sNumber\":\"1\","
                + "\"score\":\"5\",\"answer\":\"A\",\"body\":\"1+1=?\"}]");
        r.setAnswer_json("{\"answer\":[{\"uuid\":\"q1\",\"option\":\"A\",\"right\":1}]}");
        DbUtil.getClassRecordService().saveOrUpdate(r);
        Intent intent = new Intent(app, ClassRecordActivity.class).putExtra("priKey", "测验详情");
        Activity a = start(ClassRecordActivity.class, intent);

        assertEquals(View.GONE, a.findViewById(R.id.resource_layout).getVisibility());
        AnalysisWebView web = a.findViewById(R.id.question_info_wv);
        web.callback.onInput("0");
        idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("data_append("));
        assertTrue(js, js.contains("\"isRight\":1") && js.contains("\"getScore\":5.0"));
    }

    @Test
    public void recordWithImagesShowsThemBesideTheQuestions() {
        save("拍照题", 1, 2, 10, "/sdcard/a.png,/sdcard/b.png", now);
        Activity a = start(ClassRecordActivity.class, new Intent(app, ClassRecordActivity.class).putExtra("priKey", "拍照题"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.resource_layout).getVisibility());
        assertEquals("1/2", ((TextView) a.findViewById(R.id.pic_count_tv)).getText().toString());
        assertNotNull(a.findViewById(R.id.question_info_wv));
    }

    @Test
    public void recordWithPdfShowsItsPages() {
        save("讲义", 1, 2, 2, "/sdcard/none.pdf", now);
        Activity a = start(ClassRecordActivity.class, new Intent(app, ClassRecordActivity.class).putExtra("priKey", "讲义"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.resource_layout).getVisibility());
        assertNotNull(a.findViewById(R.id.pdf_view));
        assertEquals("1/0", ((TextView) a.findViewById(R.id.pdf_page_number_tv)).getText().toString());
    }

    @Test
    public void photoPreviewDecodesAFullSizePhotoOnlyAsLargeAsTheScreenNeeds() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4000, 3000, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        Activity a = start(PhotoPreviewActivity.class, new Intent(app, PhotoPreviewActivity.class).putExtra("picPath", photo.getPath()));

        ImageView page = (ImageView) ((ViewGroup) a.findViewById(R.id.photo_view_pager)).getChildAt(0);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) page.getDrawable()).getBitmap();
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() < 4000);
        assertTrue(shown.getWidth() >= a.getResources().getDisplayMetrics().widthPixels);
    }

    /** The system's downloads provider: tells where a finished download was written. */
    public static class DownloadsProvider extends android.content.ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }
    }

    @Test
    public void aPushedCourseDownloadBecomesARecord() throws Exception {
        start(Activity.class, null);
        DownloadsProvider.path = file("course.apk").getPath();
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        Intent intent = new Intent(app, AppUpdateService.class).putExtra("downloadurl", "http://127.0.0.1/course.apk")
                .putExtra("DOWN_NEED_RECORD", true).putExtra("DOWN_COURSE_ID", 4).putExtra("DOWN_COURSE_NAME", "物理");
        Robolectric.buildService(AppUpdateService.class, intent).create().startCommand(0, 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) {
            id++;
        }
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();

        List<ClassRecordModel> records = DbUtil.getClassRecordService().queryAll();
        assertEquals(1, records.size());
        assertEquals(12, (int) records.get(0).getFile_type());
        assertEquals("物理", records.get(0).getCourse_name());
        assertEquals("4", records.get(0).getCourse_id());
    }

    @Test
    public void downloadNotificationOpensTheRecordBrowser() {
        start(Activity.class, null);
        new DownloadNotification(app, 12, "app.apk", 7).show();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(7);
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ClassRecordIndexActivity.class.getName(), target.getComponent().getClassName());
    }
}
