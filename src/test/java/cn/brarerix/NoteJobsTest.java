package cn.brarerix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.activity.ClassNoteActivity;
import cn.brarerix.activity.HandWritingPlayActivity;
import cn.brarerix.activity.NoteShowActivity;
import cn.brarerix.activity.PenWriteActivity;
import cn.brarerix.activity.PointImagesActivity;
import cn.brarerix.model.BrushModel;
import cn.selnolin.pen.standin.TabletStandInService;
import cn.selnolin.views.symbol.DeviceType;
import cn.selnolin.views.symbol.StrokeBuilder;
import cn.selnolin.views.widget.WhiteBoardView;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbCore;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModelDao;
import cn.seldevex.smart.k12cloud.commonmodule.db.hand_write.HandWriteModel;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    private static int users;
    private Application app;
    private TabletStandInService tablet;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        UserAccountModel user = new UserAccountModel();
        user.setKid("notes" + (++users));
        UserAccountManager.getInstance().saveLoginUser(app, user);
        AppUtils.initUserDatabase(app);
        tablet = Robolectric.buildService(TabletStandInService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TabletStandInService.class), tablet.onBind(null));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        RxJavaPlugins.reset();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        settle(() -> true);
        return c;
    }

    /** Runs the main looper (with time) and lets background tasks finish until done holds. */
    private static void settle(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (i > 2 && done.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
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

    private static View row(Activity a, String title) {
        RecyclerView rv = a.findViewById(R.id.rv_total);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(title)) return rv.getChildAt(i);
        }
        return null;
    }

    private static WhiteBoardView board(Activity a) {
        return a.findViewById(R.id.white_view);
    }

    /** One stroke on the tablet: pen down at the points, then up. */
    private void stroke(int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            tablet.write(xy[i], xy[i + 1], 800, (byte) 17);
        }
        tablet.write(xy[xy.length - 2], xy[xy.length - 1], 0, (byte) 16);
        settle(() -> true);
    }

    private PenWriteActivity openBoard(Intent intent) {
        PenWriteActivity a = start(PenWriteActivity.class, intent).get();
        settle(() -> board(a).getBlockCount() == 1);
        return a;
    }

    private HandWriteModel saveNote(String title, String... files) throws Exception {
        StringBuilder paths = new StringBuilder();
        for (String name : files) {
            File f = new File(app.getFilesDir(), name);
            // Robolectric cannot decode a file:// image for ImageView, so pages' images stay unwritten
            if (!name.endsWith(".png")) {
                try (FileWriter w = new FileWriter(f)) {
                    w.write("{\"width\":100,\"height\":200,\"points\":[{\"p\":[{\"x\":10,\"y\":20},{\"x\":50,\"y\":80}],\"color\":\"#ff112233\",\"width\":3}]}");
                }
            }
            paths.append(paths.length() == 0 ? "" : ",").append(f.getPath());
        }
        HandWriteModel m = new HandWriteModel();
        m.setPriKey(title);
        m.setTitle(title);
        m.setCourse_id("-1");
        m.setCreate_time(System.currentTimeMillis() + "");
        m.setLocal_path(paths.toString());
        m.setReserve_1("1");
        DbUtil.getHandWriteService().saveOrUpdate(m);
        return m;
    }

    @Test
    public void penNoteIsSavedByDoneAndListed() throws Exception {
        ActivityController<ClassNoteActivity> list = start(ClassNoteActivity.class, null);
        list.get().findViewById(R.id.id_float_action_bar).performClick();
        Intent write = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(PenWriteActivity.class.getName(), write.getComponent().getClassName());
        list.pause().stop();

        PenWriteActivity a = openBoard(write);
        stroke(1000, 1000, 2000, 2500, 3000, 4000);
        stroke(5000, 5000, 6000, 5000);
        ((View) a.findViewById(R.id.normal_topbar_right2)).performClick();
        settle(a::isFinishing);

        List<HandWriteModel> rows = DbUtil.getHandWriteService().queryAll();
        assertEquals(1, rows.size());
        HandWriteModel note = rows.get(0);
        assertTrue(note.getTitle().startsWith("随堂笔记 "));
        assertEquals("1", note.getReserve_1());
        String[] files = note.getLocal_path().split(",");
        assertEquals(2, files.length);
        assertTrue(files[0].endsWith(".point") && files[1].endsWith(".png"));
        assertTrue(new File(files[1]).length() > 0);
        BrushModel page = AppUtils.getGson().fromJson(new String(Files.readAllBytes(new File(files[0]).toPath()), StandardCharsets.UTF_8), BrushModel.class);
        assertEquals(StrokeBuilder.width, page.getWidth(), 0);
        assertEquals(2, page.getPoints().size());
        assertEquals(3, page.getPoints().get(0).getP().size());
        assertEquals(2000, page.getPoints().get(0).getP().get(1).getX());
        assertEquals("#ff112233", page.getPoints().get(0).getColor());

        list.restart().resume();
        settle(() -> row(list.get(), note.getTitle()) != null);
        assertTrue(texts(row(list.get(), note.getTitle())).contains("1张"));
    }

    @Test
    public void notesChangedEventListsTheSavedNote() throws Exception {
        ActivityController<ClassNoteActivity> list = start(ClassNoteActivity.class, null);
        saveNote("随堂笔记 C", "c_0.point");
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().noteChangedCode));
        settle(() -> row(list.get(), "随堂笔记 C") != null);
    }

    @Test
    public void boardPagesAddStepAndDelete() {
        PenWriteActivity a = openBoard(new Intent(app, PenWriteActivity.class));
        WhiteBoardView board = board(a);
        TextView number = a.findViewById(R.id.tvNumber);
        a.findViewById(R.id.tvAdd).performClick();
        settle(() -> board.getBlockCount() == 2 && "2 / 2".equals(number.getText().toString()));
        stroke(1000, 1000, 2000, 2000);
        a.findViewById(R.id.tvLast).performClick();
        settle(() -> board.getBlockIndex() == 0 && "1 / 2".equals(number.getText().toString()));
        a.findViewById(R.id.tvNext).performClick();
        settle(() -> board.getBlockIndex() == 1);
        assertEquals(1, board.noteManager.getTrailsByBlock(board.getTrailBlock()).size());
        a.findViewById(R.id.tvDelete).performClick();
        settle(() -> board.getBlockCount() == 1 && board.getBlockIndex() == 0);
    }

    @Test
    public void tapOpensNoteAndRenameIsSavedByTheList() throws Exception {
        saveNote("随堂笔记 A", "a_0.point", "a_0.png");
        ActivityController<ClassNoteActivity> list = start(ClassNoteActivity.class, null);
        settle(() -> row(list.get(), "随堂笔记 A") != null);
        row(list.get(), "随堂笔记 A").performClick();
        settle(() -> shadowOf(list.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult open = shadowOf(list.get()).getNextStartedActivityForResult();
        assertEquals(NoteShowActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1, open.intent.getStringArrayListExtra("picture").size());
        assertTrue(open.intent.getStringArrayListExtra("json").get(0).endsWith("a_0.point"));

        NoteShowActivity show = start(NoteShowActivity.class, open.intent).get();
        assertEquals("随堂笔记 A", ((TextView) show.findViewById(R.id.normal_topbar_title)).getText().toString());
        show.findViewById(R.id.LL_modify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("物理笔记");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(show.isFinishing());

        shadowOf(list.get()).receiveResult(open.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        settle(() -> row(list.get(), "物理笔记") != null);
        assertEquals("物理笔记", DbUtil.getHandWriteService().query("随堂笔记 A").getTitle());
    }

    @Test
    public void listShowsTenNewestFirstAndPullingUpLoadsTheRest() throws Exception {
        for (int i = 0; i < 12; i++) {
            saveNote("笔记" + i, "p" + i + ".point");
        }
        List<HandWriteModel> all = DbUtil.getHandWriteService().queryAll();
        for (HandWriteModel m : all) {
            m.setCreate_time((1000L + Integer.parseInt(m.getTitle().substring(2))) + "");
        }
        DbUtil.getHandWriteService().saveOrUpdate(all);
        ActivityController<ClassNoteActivity> list = start(ClassNoteActivity.class, null);
        RecyclerView rv = list.get().findViewById(R.id.rv_total);
        settle(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        assertTrue(texts(rv.getChildAt(0)).contains("笔记11"));

        rv.scrollToPosition(9);
        settle(() -> true);
        View layout = list.get().findViewById(R.id.refresh);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
        settle(() -> rv.getAdapter().getItemCount() == 12);
    }

    @Test
    public void longPressDeletesFilesAndRow() throws Exception {
        HandWriteModel note = saveNote("随堂笔记 B", "b_0.point", "b_0.png");
        ActivityController<ClassNoteActivity> list = start(ClassNoteActivity.class, null);
        settle(() -> row(list.get(), "随堂笔记 B") != null);
        row(list.get(), "随堂笔记 B").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        settle(() -> row(list.get(), "随堂笔记 B") == null);

        assertEquals(0, DbUtil.getHandWriteService().queryAll().size());
        for (String path : note.getLocal_path().split(",")) {
            assertFalse(new File(path).exists());
        }
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void deleteConfirmedAfterAReloadDeletesTheLongPressedNote() throws Exception {
        HandWriteModel older = saveNote("随堂笔记 E", "e_0.point");
        older.setCreate_time("1000");
        DbUtil.getHandWriteService().saveOrUpdate(older);
        HandWriteModel newer = saveNote("随堂笔记 F", "f_0.point");
        newer.setCreate_time("2000");
        DbUtil.getHandWriteService().saveOrUpdate(newer);
        ActivityController<ClassNoteActivity> list = start(ClassNoteActivity.class, null);
        settle(() -> row(list.get(), "随堂笔记 E") != null);
        row(list.get(), "随堂笔记 E").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // a newer note arrives while the dialog is open, so the list reloads with it first
        HandWriteModel newest = saveNote("随堂笔记 G", "g_0.point");
        newest.setCreate_time("3000");
        DbUtil.getHandWriteService().saveOrUpdate(newest);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().noteChangedCode));
        settle(() -> row(list.get(), "随堂笔记 G") != null);
        dialog.findViewById(R.id.tv_ok).performClick();
        settle(() -> DbUtil.getHandWriteService().queryAll().size() == 2);

        assertNull(DbUtil.getHandWriteService().query("随堂笔记 E"));
        assertNotNull(DbUtil.getHandWriteService().query("随堂笔记 F"));
        assertNotNull(DbUtil.getHandWriteService().query("随堂笔记 G"));
    }

    @Test
    public void scrollingWhilePullToRefreshIsLoadingDoesNotBindClearedRows() throws Exception {
        for (int i = 0; i < 10; i++) {
            saveNote("笔记" + i, "r" + i + ".point");
        }
        ActivityController<ClassNoteActivity> list = start(ClassNoteActivity.class, null);
        RecyclerView rv = list.get().findViewById(R.id.rv_total);
        settle(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        assertTrue(rv.getChildCount() < 10);

        // pull down at the top; the reload is still on its way back when the list is scrolled
        View layout = list.get().findViewById(R.id.refresh);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 400, 0));
        rv.scrollBy(0, 2000);
        settle(() -> rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0);
    }

    @Test
    public void pageViewerPlaysThePageAndReplayRunsToTheEnd() throws Exception {
        HandWriteModel note = saveNote("随堂笔记 C", "c_0.point", "c_0.png");
        String[] files = note.getLocal_path().split(",");
        Intent intent = new Intent(app, PointImagesActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(files[1])))
                .putStringArrayListExtra("point_filePath", new ArrayList<>(Arrays.asList(files[0])))
                .putExtra("position", 0);
        Activity pages = start(PointImagesActivity.class, intent).get();
        assertEquals(View.VISIBLE, pages.findViewById(R.id.rl_bottom).getVisibility());
        pages.findViewById(R.id.iv_bofang).performClick();
        Intent play = shadowOf(pages).getNextStartedActivity();
        assertEquals(files[0], play.getStringExtra("filePath"));

        HandWritingPlayActivity player = start(HandWritingPlayActivity.class, play).get();
        View playButton = player.findViewById(R.id.ivPlay);
        settle(() -> shadowOf(playButton.getBackground()).getCreatedFromResId() == R.mipmap.bofang2);

        RecyclerView speeds = player.findViewById(R.id.rlvMultiple);
        speeds.getChildAt(3).performClick();
        settle(() -> true);
        TextView fastest = speeds.getChildAt(3).findViewById(R.id.tv);
        assertEquals("2.0X", fastest.getText().toString());
        assertEquals(app.getResources().getColor(R.color._40C873), fastest.getCurrentTextColor());

        playButton.performClick();
        assertEquals(R.mipmap.zanting, shadowOf(playButton.getBackground()).getCreatedFromResId());
        player.findViewById(R.id.ivRefresh).performClick();
        settle(() -> shadowOf(playButton.getBackground()).getCreatedFromResId() == R.mipmap.bofang2);
    }

    @Test
    public void aDatabaseMadeBeforeTheNotesTableGetsItOnUpgrade() throws Exception {
        File path = app.getDatabasePath("before-notes" + (++users) + ".db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        ClassRecordModelDao.createTable(old, false);
        old.setVersion(1);
        old.close();
        DbCore.init(app, path.getName());
        saveNote("随堂笔记 D", "d_0.point");
        assertEquals(1, DbUtil.getHandWriteService().queryAll().size());
    }

    @Test
    public void strokeBuilderMapsTabletPointsToPixelsAndBack() {
        StrokeBuilder b = new StrokeBuilder();
        b.setDeviceType(DeviceType.UG_A5);
        b.setLandscape(true);
        b.setCanvasWidth(StrokeBuilder.width / 10);
        b.setCanvasHeight(StrokeBuilder.height / 5);
        b.setRawX(2000);
        b.setRawY(3000);
        assertEquals(200, b.getX(), 0.01);
        assertEquals(300, b.getY(), 0.01);

        // portrait turns the page a quarter: the tablet's y runs along the screen's x
        b.setLandscape(false);
        b.setCanvasWidth(StrokeBuilder.height / 10);
        b.setCanvasHeight(StrokeBuilder.width / 10);
        assertEquals(300, b.getX(), 0.01);
        assertEquals((StrokeBuilder.width - 2000) / 10, b.getY(), 0.01);
        b.setPosition(b.getX(), b.getY(), StrokeBuilder.height / 10, StrokeBuilder.width / 10);
        assertEquals(2000, b.getRawX(), 0.01);
        assertEquals(3000, b.getRawY(), 0.01);

        // the tablet's type-3 reports are turned by 270 degrees into device units
        StrokeBuilder turned = new StrokeBuilder();
        turned.setRotation(270);
        turned.setRawX(2000);
        turned.setRawY(3000);
        assertEquals(3000, turned.getX(), 0.01);
        assertEquals(StrokeBuilder.width - 2000, turned.getY(), 0.01);
    }

    @Test
    public void withoutSavingToDbDoneReturnsThePathsAndPenUpClosesEachStroke() throws Exception {
        PenWriteActivity a = openBoard(new Intent(app, PenWriteActivity.class));
        a.findViewById(R.id.icon_color).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.red).performClick();
        a.findViewById(R.id.icon_pen).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.line_Extralarge).performClick();
        stroke(1000, 1000);
        stroke(3000, 3000, 3500, 3600);
        ((View) a.findViewById(R.id.normal_topbar_right2)).performClick();
        settle(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<String> paths = shadowOf(a).getResultIntent().getStringArrayListExtra("hand_write_path");
        assertTrue(paths.get(0).endsWith(".point") && paths.get(1).endsWith(".png"));
        BrushModel page = AppUtils.getGson().fromJson(new String(Files.readAllBytes(new File(paths.get(0)).toPath()), StandardCharsets.UTF_8), BrushModel.class);
        assertEquals(2, page.getPoints().size());
        assertEquals(1, page.getPoints().get(0).getP().size());
        assertEquals(2, page.getPoints().get(1).getP().size());
        assertEquals("#ffff3b30", page.getPoints().get(1).getColor());
        assertEquals(5, page.getPoints().get(1).getWidth());
        assertEquals(0, DbUtil.getHandWriteService().queryAll().size());
    }

    @Test
    public void clearEmptiesThePage() {
        PenWriteActivity a = openBoard(new Intent(app, PenWriteActivity.class));
        WhiteBoardView board = board(a);
        stroke(1000, 1000, 2000, 2000);
        assertEquals(1, board.noteManager.getTrailsByBlock(board.getTrailBlock()).size());
        a.findViewById(R.id.icon_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle(() -> true);
        assertEquals(0, board.noteManager.getTrailsByBlock(board.getTrailBlock()).size());
    }
}
