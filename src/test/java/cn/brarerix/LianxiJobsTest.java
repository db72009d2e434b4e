package cn.brarerix;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.activity.FileWebViewActivity;
import cn.brarerix.activity.LianXiContentActivity;
import cn.brarerix.activity.LianXiContentImgActivity;
import cn.brarerix.activity.LianXiOnlineActivity;
import cn.brarerix.activity.LianxiAnswerActivity;
import cn.brarerix.activity.LianxiAnswerSheetActivity;
import cn.brarerix.activity.LianxiSelfAnswerActivity;
import cn.brarerix.activity.LoginActivity;
import cn.brarerix.activity.PhotoPagerActivity;
import cn.brarerix.activity.WeiKePlayLocalActivity;
import cn.brarerix.utils.AnalysisReportWebView;
import cn.brarerix.utils.LianXiUtils;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConstants;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppStateConfig;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.SpUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;
import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Online practice against the cloud stand-in: detail, answering, voice, result sheet, self-marking, viewers. */
@RunWith(RobolectricTestRunner.class)
public class LianxiJobsTest {

    private CloudServer server;
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LoginJobsTest.freshInstall();
        app = RuntimeEnvironment.getApplication();
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
        login.findViewById(R.id.tvLogin).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        // replies still on their way would land in the next test's main looper, and screens left
        // alive keep their EventBus subscriptions and timers
        TestPc.settleHttp();
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        TestPc.settleHttp();
        server.stop();
        AppConfig.cloudServer = "";
    }

    @Test
    public void exerciseDetailShowsTheExerciseAndItsAttachments() throws Exception {
        LianXiContentActivity activity = openExercise("1");
        assertEquals("第一单元练习", text(activity, R.id.lx_content_small_title));
        assertEquals("王老师", text(activity, R.id.lx_content_name));
        assertEquals("开始作答", text(activity, R.id.lx_content_start_dati));

        // the picture opens in the pager, the document in the viewer page of the file server
        row(activity.findViewById(R.id.lx_content_img), 0).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(AppConfig.cloudServer + "/files/exercise/1/figure.png", pager.getStringArrayListExtra("images").get(0));
        row(activity.findViewById(R.id.lx_content_doc), 0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileWebViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("url").endsWith("/viewer?key=exercise/1/notes.pdf&id=d3c4"));

        activity.findViewById(R.id.lx_content_start_dati).performClick();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(LianxiAnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("1", answer.getStringExtra("exercise_id"));
    }

    @Test
    public void startBeforeTheDetailHasLoadedDoesNothingAndBackLeaves() throws Exception {
        // opened neither from the list nor for the attachments, the screen loads no detail
        LianXiContentActivity activity = start(LianXiContentActivity.class, new Intent(app, LianXiContentActivity.class)
                .putExtra("exercise_id", "1").putExtra("from_type", 2));

        activity.findViewById(R.id.lx_content_start_dati).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.normal_topbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeringSendsTheChoicesAndThePhotoThenOpensSelfMarking() throws Exception {
        LianxiAnswerActivity activity = startAnswering();
        RecyclerView rows = activity.findViewById(R.id.lx_answer_recycle);
        choose(rows, 0, 1);      // 1. B
        choose(rows, 1, 0);      // 2. A and C
        choose(rows, 1, 2);
        choose(rows, 2, 0);      // 3. true
        addPhoto(activity, rows);

        activity.findViewById(R.id.lx_answer_commit_button).performClick();
        confirm();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(LianxiSelfAnswerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LianxiAnswerSheetActivity sheet = openSheet("1");
        assertEquals("4", text(sheet, R.id.lianxi_question_count_num));
        assertEquals("3", text(sheet, R.id.lianxi_question_right_num));
        assertEquals("0", text(sheet, R.id.lianxi_question_false_num));
    }

    @Test
    public void submittedAnswersAreNotKeptForTheNextOpening() throws Exception {
        LianxiAnswerActivity activity = answerAndSubmit();

        // the answering screen closes after the submit; nothing of it may come back next time
        started.remove(started.size() - 1).pause().stop().destroy();
        assertEquals(null, SpUtils.getObject(app, AppStateConfig.answerCacheKey));
        assertEquals(-1, SpUtils.getInt(app, AppStateConfig.answerTimeKey, -1));
    }

    @Test
    public void backAsksAgainAfterAnotherNoticeTookTheExitQuestionsPlace() throws Exception {
        LianxiAnswerActivity activity = startAnswering();
        activity.findViewById(R.id.normal_topbar_back).performClick();
        // the home screen's notice of a login elsewhere, shown over the top screen
        ConfirmDialog.show(activity, "提示", "您的账号在另一台设备登录，您已下线,请重新登录。", "知道了", null, "", null);
        confirm();

        activity.findViewById(R.id.normal_topbar_back).performClick();
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unansweredChoicesStopTheSubmit() throws Exception {
        LianxiAnswerActivity activity = startAnswering();
        choose(activity.findViewById(R.id.lx_answer_recycle), 0, 1);

        activity.findViewById(R.id.lx_answer_commit_button).performClick();
        confirm();

        assertEquals("还有客观题未答完", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageReadyLoadsTheQuestionStemsIntoThePage() throws Exception {
        LianxiAnswerActivity activity = startAnswering();
        AnalysisReportWebView page = activity.findViewById(R.id.timu_webview);

        page.callBack.onJsLoadComplete();

        waitUntil(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("details("));
        assertTrue(script, script.contains("写出 12 的所有因数"));
    }

    @Test
    public void voiceAnswerIsRecordedUploadedAndPlayedBack() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // the microphone gives 16 kHz 16-bit mono as it comes, not as fast as it is read
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        LianXiContentActivity activity = openExercise("2");
        assertEquals("开始录音", text(activity, R.id.lx_content_start_dati));

        activity.findViewById(R.id.lx_content_start_dati).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View record = popup.getContentView().findViewById(R.id.btn_record);
        record.performClick();
        Thread.sleep(1200);
        idle();
        record.performClick();
        waitUntil(() -> activity.findViewById(R.id.lx_content_bottom2).getVisibility() == View.VISIBLE);
        File[] voices = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).listFiles((dir, name) -> name.endsWith(".wav"));
        assertEquals(1, voices.length);
        assertTrue(voices[0].length() > 44);

        activity.findViewById(R.id.lx_content_submit_video).performClick();
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // reloaded: the answer now waits for the teacher and plays back from the file server
        waitUntil(() -> activity.findViewById(R.id.lx_content_bottom2).getVisibility() == View.GONE
                && activity.findViewById(R.id.record_bar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void resultSheetShowsTheWrongAnswersAndTakesACorrection() throws Exception {
        // 分数小测: two choices, both answered wrong, so it can be corrected
        LianXiContentActivity detail = openExercise("3");
        detail.findViewById(R.id.lx_content_start_dati).performClick();
        LianxiAnswerActivity answering = start(LianxiAnswerActivity.class,
                shadowOf(detail).getNextStartedActivity());
        RecyclerView rows = answering.findViewById(R.id.lx_answer_recycle);
        choose(rows, 0, 0);
        choose(rows, 1, 1);
        answering.findViewById(R.id.lx_answer_commit_button).performClick();
        confirm();
        waitUntil(() -> shadowOf(answering).peekNextStartedActivity() != null);

        LianxiAnswerSheetActivity sheet = openSheet("3");
        assertEquals("2", text(sheet, R.id.lianxi_question_count_num));
        assertEquals("0", text(sheet, R.id.lianxi_question_right_num));
        assertEquals("2", text(sheet, R.id.lianxi_question_false_num));

        RecyclerView grid = sheet.findViewById(R.id.lx_ding_recycle);
        row(grid, 0).findViewById(R.id.active_img_add).performClick();
        pickPhoto(sheet);
        sheet.findViewById(R.id.lx_answer_commit_button).performClick();
        waitUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));

        LianxiAnswerSheetActivity again = openSheet("3");
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.lx_ding_recycle)).getAdapter().getItemCount());
    }

    @Test
    public void microLessonOfAQuestionPlaysFromTheFileServer() throws Exception {
        LianxiAnswerSheetActivity sheet = openSheet("1");
        AnalysisReportWebView page = sheet.findViewById(R.id.timu_webview_dingzheng);

        page.callBack.onGetUuid("q-1-1");
        waitUntil(() -> lessonList() != null);
        RecyclerView lessons = lessonList();
        assertEquals(2, lessons.getAdapter().getItemCount());
        row(lessons, 0).findViewById(R.id.tvWeiKeItemTitle).performClick();
        waitUntil(() -> shadowOf(sheet).peekNextStartedActivity() != null);

        Intent play = shadowOf(sheet).getNextStartedActivity();
        assertEquals(WeiKePlayLocalActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(AppConfig.cloudServer + "/files/weike/w-1.mp4", play.getStringExtra("url"));
    }

    @Test
    public void selfMarkingSendsTheScoreAndOpensTheResultSheet() throws Exception {
        LianxiAnswerActivity answering = answerAndSubmit();
        LianxiSelfAnswerActivity activity = start(LianxiSelfAnswerActivity.class,
                shadowOf(answering).getNextStartedActivity());
        RecyclerView list = activity.findViewById(R.id.mRecycle);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        activity.findViewById(R.id.lx_answer_commit_button).performClick();
        assertEquals("主观题尚未批完", ShadowToast.getTextOfLatestToast());

        // the third row holds the answer sheet: three choice rows, then the photo question
        View subjective = row(row(list, 2).findViewById(R.id.lx_daan_recycle), 3);
        assertTrue(subjective.findViewById(R.id.lx_dafen).isShown());
        subjective.findViewById(R.id.lx_dafen).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("1.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.lx_answer_commit_button).performClick();
        confirm();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(LianxiAnswerSheetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        LianxiAnswerSheetActivity sheet = openSheet("1");
        assertEquals("6.5分", text(sheet, R.id.lianxi_question_result_num));
    }

    @Test
    public void viewerDownloadsTheDocumentAndOpensIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(app, FileWebViewActivity.class)
                .putExtra("url", AppConfig.cloudServer + "/files/viewer?key=exercise/1/notes.pdf&id=d3c4")
                .putExtra("title", "讲义").putExtra("fname", "讲义").putExtra("address", "exercise/1/notes.pdf")
                .putExtra("ftype", "pdf").putExtra("fsize", "900");
        FileWebViewActivity activity = start(FileWebViewActivity.class, intent);

        activity.findViewById(R.id.webview_right).performClick();
        confirm();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
        assertTrue(new File(FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE), "讲义.pdf").isFile());
    }

    @Test
    public void photoPagerSavesTheShownPicture() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(AppConfig.cloudServer + "/files/exercise/1/figure.png");
        images.add(AppConfig.cloudServer + "/files/exercise/1/key.png");
        PhotoPagerActivity activity = start(PhotoPagerActivity.class,
                new Intent(app, PhotoPagerActivity.class).putStringArrayListExtra("images", images).putExtra("position", 1));
        assertEquals("2/2", text(activity, R.id.lx_img_tv_title));

        activity.findViewById(R.id.lx_img_tv_save).performClick();
        waitUntil(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));

        File[] saved = new File(FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString())
                .listFiles((dir, name) -> name.endsWith("-key.png"));
        assertEquals(1, saved.length);
    }

    @Test
    public void exerciseListSetsThePageCookiesAndOpensAnExercise() throws Exception {
        LianXiOnlineActivity activity = start(LianXiOnlineActivity.class);
        idle();
        String cookies = android.webkit.CookieManager.getInstance().getCookie(AppConstants.tosWebviewUrl + "/");
        assertTrue(cookies, cookies.contains("k12token=" + HttpRequests.getToken(app)));
        assertTrue(cookies, cookies.contains("user_type=2"));

        android.webkit.WebView page = activity.findViewById(R.id.online_webview);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "k12tos://exercise?exercise_id=3");

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LianXiContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("exercise_id"));
        assertEquals(1, detail.getIntExtra("from_type", 0));
    }

    @Test
    public void imagePagerShowsThePictureAndItsThumbnails() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(app.getCacheDir() + "/a.png");
        images.add(app.getCacheDir() + "/b.png");
        LianXiContentImgActivity activity = start(LianXiContentImgActivity.class,
                new Intent(app, LianXiContentImgActivity.class).putStringArrayListExtra("images", images).putExtra("position", 1));
        assertEquals("2/2", text(activity, R.id.lx_img_tv_title));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.lx_img_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void imageAddressesGetTheFileServerAndTheSizeQuery() {
        String files = AppConfig.cloudServer + "/files/";
        assertEquals(files + "a.png?imageView2/1/w/200/h/100/interlace/1",
                LianXiUtils.buildImageUrl(app, "a.png", 200, 100, LianXiUtils.IMGTYPE.WH));
        assertEquals(files + "a.png?imageView2/2/w/200/interlace/1",
                LianXiUtils.buildImageUrl(app, "a.png", 200, 0, LianXiUtils.IMGTYPE.MAX_W_SCALE));
        // a width-and-height crop without a height adds nothing; full addresses stay as they are
        assertEquals(files + "a.png", LianXiUtils.buildImageUrl(app, "a.png", 200, 0, LianXiUtils.IMGTYPE.WH));
        assertEquals("http://x/a.png", LianXiUtils.buildImageUrl(app, "http://x/a.png", 200, 100, LianXiUtils.IMGTYPE.WH));
        assertEquals("http://error", LianXiUtils.buildImageUrl(app, "", 200, 100, LianXiUtils.IMGTYPE.WH));
    }

    // ---------------------------------------------------------------------------------------------

    private <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    private LianXiContentActivity openExercise(String id) throws Exception {
        Intent intent = new Intent(app, LianXiContentActivity.class).putExtra("exercise_id", id).putExtra("from_type", 1);
        LianXiContentActivity activity = start(LianXiContentActivity.class, intent);
        waitUntil(() -> ((TextView) activity.findViewById(R.id.lx_content_name)).length() > 0);
        return activity;
    }

    /** The detail screen's start button, then the answering screen it opens. */
    /** Answers B, A and true with a photo and submits; the next screen has been started. */
    private LianxiAnswerActivity answerAndSubmit() throws Exception {
        LianxiAnswerActivity activity = startAnswering();
        RecyclerView rows = activity.findViewById(R.id.lx_answer_recycle);
        choose(rows, 0, 1);
        choose(rows, 1, 0);
        choose(rows, 2, 0);
        addPhoto(activity, rows);
        activity.findViewById(R.id.lx_answer_commit_button).performClick();
        confirm();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    private LianxiAnswerActivity startAnswering() throws Exception {
        LianXiContentActivity detail = openExercise("1");
        detail.findViewById(R.id.lx_content_start_dati).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        LianxiAnswerActivity activity = start(LianxiAnswerActivity.class, intent);
        idle();
        return activity;
    }

    private LianxiAnswerSheetActivity openSheet(String exerciseId) throws Exception {
        Intent intent = new Intent(app, LianxiAnswerSheetActivity.class).putExtra("exercise_id", exerciseId).putExtra("question_type", "1");
        LianxiAnswerSheetActivity activity = start(LianxiAnswerSheetActivity.class, intent);
        waitUntil(() -> ((TextView) activity.findViewById(R.id.lianxi_question_count_num)).length() > 0);
        return activity;
    }

    /** Taps option {@code option} of answer row {@code question}. */
    private static void choose(RecyclerView rows, int question, int option) {
        RecyclerView options = row(rows, question).findViewById(R.id.lx_commit_recycle);
        row(options, option).performClick();
        idle();
    }

    /** Adds one photo through the picker to the subjective answer grid (the row after the last question). */
    private void addPhoto(Activity activity, RecyclerView rows) throws Exception {
        RecyclerView grid = row(rows, rows.getAdapter().getItemCount() - 1).findViewById(R.id.recycleZhuguan);
        row(grid, 0).findViewById(R.id.active_img_add).performClick();
        pickPhoto(activity);
    }

    /** Answers the photo picker the screen has just opened with one new photo. */
    private void pickPhoto(Activity activity) throws Exception {
        File photo = new File(app.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picked_paths", paths));
        idle();
    }

    /** The list of the micro-lesson dialog on screen, if any. */
    private static RecyclerView lessonList() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.rlvWeikeList) != null) {
                return dialog.findViewById(R.id.rlvWeikeList);
            }
        }
        return null;
    }

    private static void confirm() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 2400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }
}
