package cn.brarerix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.brarerix.activity.AnswerWriteBoardActivity;
import cn.brarerix.activity.KeGuanAnswerActivity;
import cn.brarerix.activity.TizuAnswerActivity;
import cn.brarerix.activity.TouPiaoAnswerActivity;
import cn.brarerix.activity.ZhuGuanQuestionEditActivity;
import cn.brarerix.utils.QuestionTypeCache;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.model.ZxingModel;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.CorrectionModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.SocketPackageModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ServerConfig;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.AnalysisWebView;

import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher's "40" package, the answer screens, "41", "43" and "48", against a teacher PC
 * started in the test on 127.0.0.1 (socket, /download and /upload).
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerJobsTest {

    private static final String SINGLE = "{\"uuid\":\"q1\",\"type\":1,\"optionNum\":4,\"answer\":\"B\",\"score\":\"5\",\"bNumber\":\"一\",\"sNumber\":\"1\",\"bTitle\":\"选择题\",\"body\":\"1+1=?\"}";
    private static final String MULTI = "{\"uuid\":\"q2\",\"type\":1,\"optionNum\":4,\"answer\":\"A,C\",\"score\":\"4\",\"missingScore\":\"2\",\"bNumber\":\"一\",\"sNumber\":\"2\",\"bTitle\":\"选择题\",\"body\":\"偶数\"}";
    private static final String JUDGE = "{\"uuid\":\"q3\",\"type\":2,\"optionNum\":2,\"answer\":\"1\",\"score\":\"2\",\"bNumber\":\"二\",\"sNumber\":\"3\",\"bTitle\":\"判断题\",\"body\":\"对吗\"}";
    private static final String OPEN = "{\"uuid\":\"q4\",\"type\":3,\"optionNum\":0,\"answer\":\"\",\"score\":\"10\",\"bNumber\":\"三\",\"sNumber\":\"4\",\"bTitle\":\"解答题\",\"body\":\"画图\"}";

    private static int users;
    private Application app;
    private TestPc pc;
    private PcFiles http;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserAccountModel user = new UserAccountModel();
        user.setKid("answer" + (++users));
        UserAccountManager.getInstance().saveLoginUser(app, user);
        AppUtils.initUserDatabase(app);
        pc = new TestPc();
        http = new PcFiles();
        ZxingModel server = new ZxingModel();
        server.setIp("127.0.0.1");
        server.setHttpPort(http.server.getAddress().getPort() + "");
        ServerConfig.getInstance().setModel(server);
        SocketManager.getInstance().connect("127.0.0.1", pc.port());
        SocketManager.getInstance().startConnect();
        TestPc.waitUntil(() -> SocketManager.getInstance().isConnected() && pc.student != null);
        idle();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        pc.close();
        http.server.stop(0);
    }

    // ---- jobs ----

    @Test
    public void package40TypeOneOpensKeGuanWithTheBundle() throws Exception {
        Intent intent = push(1, 9, "k1", "[" + SINGLE + "]");

        assertEquals(KeGuanAnswerActivity.class.getName(), intent.getComponent().getClassName());
        SocketPackageModel model = (SocketPackageModel) intent.getSerializableExtra("TYPE_MODEL");
        assertEquals("k1", model.getClassUuid());
        assertEquals("", intent.getStringExtra("TYPE_PATH"));
        assertEquals("q1", QuestionTypeCache.get("k1").get(0).getUuid());
        ClassRecordModel record = DbUtil.getClassRecordService().query("k1");
        assertTrue(record.getLocal_path().endsWith("questions.json"));
        assertEquals(1, record.getClass_type());
        assertFalse(record.getIsCommited());
        assertEquals(1, new JSONObject(pc.next("40")).getInt("cmd"));
    }

    @Test
    public void packageWithItsFilesInAFolderOpensWithItsQuestions() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("k5/"));
            zip.putNextEntry(new ZipEntry("k5/questions.json"));
            zip.write(("[" + SINGLE + "]").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("k5/img/"));
        }
        Intent intent = push(1, 9, "k5", bytes.toByteArray());

        assertEquals(KeGuanAnswerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("q1", QuestionTypeCache.get("k5").get(0).getUuid());
    }

    @Test
    public void chineseQuestionNumbersReadEveryDigitBeforeTheirUnit() {
        assertEquals(120000, AppUtils.parseChineseNumber("十二万"));
        assertEquals(1200000000L, AppUtils.parseChineseNumber("十二亿"));
    }

    @Test
    public void packageThatCannotBeHadEndsInTheErrorMessage() throws Exception {
        K12StudentMainActivity main = Robolectric.buildActivity(K12StudentMainActivity.class).get();
        main.onMessage("40", message(1, 9, "gone", "missing"));
        TestPc.waitUntil(() -> "课件包下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, QuestionTypeCache.get("gone"));
    }

    @Test
    public void keGuanChooseAndSubmitSends41WithTheAnswer() throws Exception {
        KeGuanAnswerActivity a = start(push(1, 9, "k2", "[" + SINGLE + "]"));
        assertEquals("单选题", ((TextView) a.findViewById(R.id.question_type)).getText().toString());

        option(a, 1).performClick();
        a.findViewById(R.id.submit_tv).performClick();
        confirm();

        JSONObject answer = new JSONObject(pc.next("41")).getJSONArray("answer").getJSONObject(0);
        assertEquals("B", answer.getString("option"));
        assertEquals(1, answer.getInt("right"));
        ClassRecordModel record = DbUtil.getClassRecordService().query("k2");
        assertTrue(record.getIsCommited());
        assertEquals(1, (int) record.getSingle_correct());
        assertTrue(a.isFinishing());
    }

    @Test
    public void endAnswer43StoresAnEmptyAnswerAndCloses() throws Exception {
        KeGuanAnswerActivity a = start(push(1, 9, "k3", "[" + SINGLE + "]"));
        pc.send("43", "{\"EndSecond\":0,\"EndAnswer\":1}");
        TestPc.waitUntil(a::isFinishing);

        ClassRecordModel record = DbUtil.getClassRecordService().query("k3");
        assertFalse(record.getIsCommited());
        assertEquals(2, (int) record.getSingle_correct());
        assertEquals("", new JSONObject(record.getAnswer_json()).getJSONArray("answer").getJSONObject(0).getString("option"));
    }

    @Test
    public void timer43SwitchesToACountdown() throws Exception {
        KeGuanAnswerActivity a = start(push(1, 9, "k4", "[" + SINGLE + "]"));
        pc.send("43", "{\"EndSecond\":90,\"EndAnswer\":0}");
        TextView time = a.findViewById(R.id.time_count_tv);
        TestPc.waitUntil(() -> time.getText().toString().startsWith("倒计时"));
        assertEquals("已开始倒计时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zhuGuanUploadsTheDrawnPictureAndSends41() throws Exception {
        ZhuGuanQuestionEditActivity a = start(push(2, 9, "z1", "[" + OPEN + "]"));
        a.findViewById(R.id.write_layout).performClick();
        Intent board = shadowOf(a).getNextStartedActivity();
        assertEquals(AnswerWriteBoardActivity.class.getName(), board.getComponent().getClassName());
        File picture = new File(app.getFilesDir(), "drawn.png");
        new FileOutputStream(picture).close();
        shadowOf(a).receiveResult(board, Activity.RESULT_OK, new Intent().putExtra("VIEW_CAPTURE_PATH", picture.getPath()));

        a.findViewById(R.id.submit_tv).performClick();
        confirm();

        JSONObject sent = new JSONObject(pc.next("41"));
        assertEquals(http.uploads.get(0), sent.getString("zipPackageName") + " type=1");
        assertEquals(4, (int) DbUtil.getClassRecordService().query("z1").getSingle_correct());
    }

    @Test
    public void writeBoardSavesTheDrawingAndReturnsItsPath() throws Exception {
        AnswerWriteBoardActivity a = start(new Intent(app, AnswerWriteBoardActivity.class));
        a.findViewById(R.id.normal_topbar_right2).performClick();
        TestPc.waitUntil(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(new File(shadowOf(a).getResultIntent().getStringExtra("VIEW_CAPTURE_PATH")).length() > 0);
    }

    @Test
    public void tizuGradesTheAnswerCardAndSends41() throws Exception {
        TizuAnswerActivity a = start(push(3, 9, "t1", "[" + SINGLE + "," + MULTI + "," + JUDGE + "," + OPEN + "]"));
        AnalysisWebView card = openCard(a);
        idle();
        card.callback.onPair("{\"is_answer\":true,\"question\":["
                + "{\"list\":[{\"number\":1,\"questionType\":\"single\",\"selectedOptions\":\"B\"},{\"number\":2,\"questionType\":\"multi\",\"selectedOptions\":\"A\"}]},"
                + "{\"list\":[{\"number\":3,\"questionType\":\"2\",\"selectedOptions\":\"0\"}]},"
                + "{\"list\":[{\"number\":4,\"questionType\":\"3\",\"selectedOptions\":\"\"}]}]}", "");
        confirm();

        JSONObject sent = new JSONObject(pc.next("41"));
        assertEquals("5", sent.getJSONArray("answer").getJSONObject(0).getString("score"));
        assertEquals("2", sent.getJSONArray("answer").getJSONObject(1).getString("score"));
        assertEquals(0, sent.getJSONArray("answer").getJSONObject(2).getInt("right"));
        assertEquals(2, sent.getJSONArray("answer").getJSONObject(3).getInt("right"));
        ClassRecordModel record = DbUtil.getClassRecordService().query("t1");
        assertEquals("4", record.getAll_number());
        assertEquals("1", record.getRight_number());
    }

    @Test
    public void tizuZipsSeveralAnswerImagesForTheUpload() throws Exception {
        TizuAnswerActivity a = start(push(3, 9, "t3", "[" + OPEN + "]"));
        AnalysisWebView card = openCard(a);
        File one = new File(app.getFilesDir(), "one.png");
        File two = new File(app.getFilesDir(), "two.png");
        new FileOutputStream(one).close();
        new FileOutputStream(two).close();
        card.callback.onPair("{\"is_answer\":true,\"answer_img\":[\"" + one + "\",\"" + two + "\"],"
                + "\"question\":[{\"list\":[{\"number\":4,\"questionType\":\"3\",\"selectedOptions\":\"\"}]}]}", "");
        confirm();

        JSONObject sent = new JSONObject(pc.next("41"));
        assertTrue(sent.getString("zipPackageName").endsWith(".zip"));
        assertEquals("up_" + sent.getString("zipPackageName") + " type=3", http.uploads.get(0));
    }

    @Test
    public void tizuWithAnEmptyAnswerImgListSends41WithoutAnUpload() throws Exception {
        TizuAnswerActivity a = start(push(3, 9, "t4", "[" + OPEN + "]"));
        AnalysisWebView card = openCard(a);
        idle();
        card.callback.onPair("{\"is_answer\":true,\"answer_img\":[],"
                + "\"question\":[{\"list\":[{\"number\":4,\"questionType\":\"3\",\"selectedOptions\":\"\"}]}]}", "");
        assertFalse("数据有误".equals(ShadowToast.getTextOfLatestToast()));
        confirm();

        assertEquals("", new JSONObject(pc.next("41")).getString("zipPackageName"));
        assertTrue(http.uploads.isEmpty());
        assertTrue(DbUtil.getClassRecordService().query("t4").getIsCommited());
    }

    @Test
    public void tizuShowsThePushedImagesInItsPager() throws Exception {
        TizuAnswerActivity a = start(push(4, 10, "t2", "[" + SINGLE + "]", "0_a.png", "1_b.png"));
        assertEquals("正在预览(1/2)", ((TextView) a.findViewById(R.id.preview_photo_tv)).getText().toString());
    }

    @Test
    public void touPiaoVotesForTwoAndSends41() throws Exception {
        String vote = "{\"uuid\":\"v1\",\"type\":1,\"optionNum\":3,\"answer\":\"\",\"score\":\"0\",\"bNumber\":\"一\",\"sNumber\":\"1\",\"bTitle\":\"投票\",\"body\":\"去哪\"}";
        TouPiaoAnswerActivity a = start(push(6, 9, "v1", "[" + vote + "]"));
        option(a, 0).performClick();
        option(a, 2).performClick();
        a.findViewById(R.id.submit_tv).performClick();
        confirm();

        assertEquals("AC", new JSONObject(pc.next("41")).getJSONArray("answer").getJSONObject(0).getString("option"));
        assertTrue(DbUtil.getClassRecordService().query("v1").getIsCommited());
    }

    @Test
    public void touPiaoEndAnswer43WithoutCachedQuestionsStoresAnEmptyVoteAndCloses() throws Exception {
        String vote = "{\"uuid\":\"v3\",\"type\":1,\"optionNum\":3,\"answer\":\"\",\"score\":\"0\",\"bNumber\":\"一\",\"sNumber\":\"1\",\"bTitle\":\"投票\",\"body\":\"去哪\"}";
        Intent intent = push(6, 9, "v3", "[" + vote + "]");
        QuestionTypeCache.remove("v3");
        TouPiaoAnswerActivity a = start(intent);
        pc.send("43", "{\"EndSecond\":0,\"EndAnswer\":1}");
        TestPc.waitUntil(a::isFinishing);

        ClassRecordModel record = DbUtil.getClassRecordService().query("v3");
        assertFalse(record.getIsCommited());
        assertEquals(2, (int) record.getSingle_correct());
    }

    @Test
    public void marking43TimesAnd48ClosesTheCorrectionScreen() throws Exception {
        CorrectionModel model = AppUtils.getGson().fromJson("{\"kid\":\"s1\",\"name\":\"张三\",\"correct_mode\":2,\"imagePaths\":[],"
                + "\"detailBeans\":[{\"uuid\":\"q4\",\"number\":\"1\",\"title\":\"画图\",\"itemScore\":\"10\",\"type\":3}]}", CorrectionModel.class);
        Activity a = start(new Intent().setClassName(app, "cn.brarerix.activity.StudentCorrectionActivity").putExtra("model", model));
        pc.send("43", "{\"EndSecond\":60,\"EndAnswer\":0}");
        TextView time = a.findViewById(R.id.time_count_tv);
        TestPc.waitUntil(() -> time.getText().toString().startsWith("倒计时"));

        pc.send("48", "{\"cmd\":3,\"data\":{\"flag\":3}}");
        TestPc.waitUntil(a::isFinishing);
    }

    // ---- grading rules ----

    @Test
    public void keGuanPartOfAMultipleChoiceIsHalfRightLocallyAndWrongForThePc() throws Exception {
        KeGuanAnswerActivity a = start(push(1, 9, "k5", "[" + MULTI + "]"));
        assertEquals("多选题", ((TextView) a.findViewById(R.id.question_type)).getText().toString());
        option(a, 0).performClick();
        a.findViewById(R.id.submit_tv).performClick();
        confirm();

        assertEquals(0, new JSONObject(pc.next("41")).getJSONArray("answer").getJSONObject(0).getInt("right"));
        ClassRecordModel record = DbUtil.getClassRecordService().query("k5");
        assertEquals(3, (int) record.getSingle_correct());
        assertEquals(3, new JSONObject(record.getAnswer_json()).getJSONArray("answer").getJSONObject(0).getInt("right"));
    }

    @Test
    public void keGuanRefusesToSubmitWithoutAnAnswer() throws Exception {
        KeGuanAnswerActivity a = start(push(1, 9, "k6", "[" + SINGLE + "]"));
        a.findViewById(R.id.submit_tv).performClick();
        assertEquals("必须作答", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void touPiaoOfTwoRefusesAThirdChoice() throws Exception {
        String vote = "{\"uuid\":\"v2\",\"type\":2,\"optionNum\":4,\"answer\":\"\",\"score\":\"0\",\"bNumber\":\"一\",\"sNumber\":\"1\",\"bTitle\":\"投票\",\"body\":\"选两项\"}";
        TouPiaoAnswerActivity a = start(push(6, 9, "v2", "[" + vote + "]"));
        option(a, 0).performClick();
        option(a, 1).performClick();
        option(a, 2).performClick();
        assertEquals("最多选两项", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** "40" reaches the home screen's handler, which loads the package and starts the screen. */
    private Intent push(int classType, int fileType, String uuid, String questions, String... images) throws Exception {
        return push(classType, fileType, uuid, zip(questions, images));
    }

    private Intent push(int classType, int fileType, String uuid, byte[] zip) throws Exception {
        http.files.put(uuid, zip);
        K12StudentMainActivity main = Robolectric.buildActivity(K12StudentMainActivity.class).get();
        main.onMessage("40", message(classType, fileType, uuid, uuid));
        Intent[] next = new Intent[1];
        TestPc.waitUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String message(int classType, int fileType, String uuid, String packageName) {
        return "{\"version\":\"" + uuid + System.nanoTime() + "\",\"classUuid\":\"" + uuid + "\",\"classTitle\":\"标题" + uuid
                + "\",\"classType\":" + classType + ",\"fileType\":" + fileType + ",\"course_id\":\"1\",\"course_name\":\"数学\",\"packageName\":\"" + packageName + "\"}";
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) {
        ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity(intentClass(intent), intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static TextView option(Activity a, int index) {
        RecyclerView rv = a.findViewById(R.id.keguan_answer_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 2000, 200);
        return rv.getChildAt(index).findViewById(R.id.item_option);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A package as the PC serves it: questions.json and any resource files. */
    private static byte[] zip(String questions, String... images) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("questions.json"));
            zip.write(questions.getBytes(StandardCharsets.UTF_8));
            for (String image : images) {
                zip.putNextEntry(new ZipEntry(image));
                zip.write(new byte[]{1});
            }
        }
        return bytes.toByteArray();
    }

    /** The teacher's PC's HTTP side: /download of packages and /upload. */
    private static class PcFiles {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        final List<String> uploads = new CopyOnWriteArrayList<>();

        PcFiles() throws Exception {
            server.createContext("/download", ex -> {
                byte[] body = files.get(ex.getRequestURI().getQuery().replace("name=", ""));
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    ex.getResponseBody().write(body);
                }
                ex.close();
            });
            server.createContext("/upload", ex -> {
                Map<String, String> query = new HashMap<>();
                for (String kv : ex.getRequestURI().getQuery().split("&")) {
                    query.put(kv.split("=")[0], kv.split("=")[1]);
                }
                String name = "up_" + query.get("name");
                uploads.add(name + " type=" + query.get("type"));
                byte[] body = ("{\"state\":200,\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
                ex.getRequestBody().readAllBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
        }
    }

    /** The card page closes its loading dialog; the card's parsing runs at once. */
    private static AnalysisWebView openCard(TizuAnswerActivity a) {
        AnalysisWebView card = a.findViewById(R.id.tizu_answer_webview);
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        card.callback.onDismiss();
        RxJavaPlugins.setComputationSchedulerHandler(null);
        return card;
    }
}
