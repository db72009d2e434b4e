package cn.brarerix;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brarerix.activity.LoginActivity;
import cn.brarerix.activity.LoginInvalidActivity;
import cn.brarerix.activity.LoginUsersInMainActivity;
import cn.brarerix.activity.RegionalSelectActivity;
import cn.brarerix.service.AppUpdateService;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.RegionManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.SpUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Region select, login, saved accounts, re-login, personal centre and update check against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private CloudServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = freshInstall();
        AppConfig.hideDefaultRegions = false;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestPc.settleHttp();
        server.stop();
        AppConfig.cloudServer = "";
    }

    @Test
    public void newUserPicksARegionAndGoesOnToLogin() throws Exception {
        RegionalSelectActivity activity = Robolectric.buildActivity(RegionalSelectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.region_select_rv);
        TestPc.waitUntil(() -> list.getAdapter() != null);
        // the built-in regions first, then the remote ones; the one with status 0 is left out
        assertEquals(Arrays.asList("dev(debug显示)", "test(debug显示)", "北京", "上海"), texts(list, R.id.item_region_name));

        row(list, 2).performClick();
        activity.findViewById(R.id.confirm).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SpUtils.getBoolean(app, "first_use_app_key", true));
        assertEquals("北京", RegionManager.getInstance().getSelectedRegion(app).getRegionName());
        assertEquals(AppConfig.cloudServer + "/api/route", RegionManager.getInstance().getSelectedRegion(app).getRouter());
    }

    @Test
    public void withoutBuiltInRegionsAFailedListAsksToRetry() throws Exception {
        AppConfig.hideDefaultRegions = true;
        server.stop();
        RegionalSelectActivity activity = Robolectric.buildActivity(RegionalSelectActivity.class).setup().get();
        TestPc.waitUntil(() -> shownConfirm() != null);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.region_select_rv)).getChildCount());
    }

    @Test
    public void loginIsRefusedForAnEmptyFieldOrAWrongPassword() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.tvLogin).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etUserName, "zhangsan");
        type(activity, R.id.etPassWord, "654321");
        activity.findViewById(R.id.tvLogin).performClick();
        TestPc.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(UserAccountManager.getInstance().getLoginUser(app));
    }

    @Test
    public void rightPasswordOpensTheHomeScreenAndSavesTheAccount() throws Exception {
        LoginActivity activity = login("zhangsan", "123456");
        assertTrue(activity.isFinishing());
        UserAccountModel user = UserAccountManager.getInstance().getLoginUser(app);
        assertEquals("100001", user.getKid());
        assertEquals("张三", user.getUserInfoModel().getName());
        // the teacher identity at S1002 is passed over for the student one
        assertEquals("S1001", user.getSchool_code());
        assertEquals("第一实验中学", user.getSchoolName());
        assertEquals(user.getSchoolToken(), SpUtils.getString(app, "school_token", ""));
        assertEquals(AppConfig.cloudServer + "/files/", HttpRequests.getFileUrl(app));
        assertEquals(1, UserAccountManager.getInstance().getAccounts(app).size());
    }

    @Test
    public void savedAccountLogsInFromTheDropdown() throws Exception {
        login("zhangsan", "123456");
        UserAccountManager.getInstance().saveLoginUser(app, null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.input_arrow).performClick();
        RecyclerView list = popupList();
        assertEquals(Arrays.asList("张三  七年级3班"), texts(list, R.id.input_selectitem_account));

        row(list, 0).performClick();

        assertEquals(K12StudentMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("100001", UserAccountManager.getInstance().getLoginUser(app).getKid());
    }

    @Test
    public void savedAccountIsDeletedAfterTheConfirm() throws Exception {
        login("zhangsan", "123456");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.input_arrow).performClick();
        row(popupList(), 0).findViewById(R.id.input_selectitem_delete).performClick();
        assertEquals(1, UserAccountManager.getInstance().getAccounts(app).size());

        confirm();

        assertTrue(UserAccountManager.getInstance().getAccounts(app).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.input_arrow_layout).getVisibility());
    }

    @Test
    public void reLoginWithThePasswordOfTheStoredAccount() throws Exception {
        login("zhangsan", "123456");
        String oldToken = SpUtils.getString(app, "school_token", "");
        LoginInvalidActivity activity = Robolectric.buildActivity(LoginInvalidActivity.class).setup().get();
        assertEquals("kid:100001", ((TextView) activity.findViewById(R.id.dialog_users_kid)).getText().toString());

        type(activity, R.id.passwd_relogin, "000000");
        activity.findViewById(R.id.tvLogin).performClick();
        TestPc.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.passwd_relogin, "123456");
        activity.findViewById(R.id.tvLogin).performClick();
        TestPc.waitUntil(activity::isFinishing);
        assertNotEquals(oldToken, SpUtils.getString(app, "school_token", ""));
    }

    @Test
    public void personalCentreShowsTheProfileAndLogsOut() throws Exception {
        login("zhangsan", "123456");
        LoginUsersInMainActivity activity = Robolectric.buildActivity(LoginUsersInMainActivity.class).setup().get();
        idle();
        List<String> rows = texts(activity.findViewById(R.id.personal_info), R.id.personal_content);
        assertEquals(Arrays.asList("", "张三", "100001", "13800000001", "七年级 3班\n英语提高班", "第一实验中学"), rows);

        activity.findViewById(R.id.exit_login).performClick();
        confirm();

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void largeTextSwitchStartsOffAndKeepsItsState() throws Exception {
        login("zhangsan", "123456");
        for (boolean on : new boolean[]{false, true}) {
            LoginUsersInMainActivity activity = Robolectric.buildActivity(LoginUsersInMainActivity.class).setup().get();
            row(activity.findViewById(R.id.login_info_rv), 1).performClick();
            idle();
            SwitchCompat large = activity.findViewById(R.id.graphics_switch_btn);
            assertEquals(on, large.isChecked());
            large.setChecked(true);
        }
    }

    @Test
    public void versionTabFindsTheNewVersionAndDownloadsIt() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        updateFromTheVersionTab();

        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), download.getComponent().getClassName());
        String url = download.getStringExtra("downloadurl");
        assertEquals(AppConfig.cloudServer + "/download/k12-student-1.1.0.apk", url);

        Robolectric.buildService(AppUpdateService.class, download).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
    }

    @Test
    public void updateWithoutTheStoragePermissionAsksForItAndOffersTheUpdateAgain() throws Exception {
        LoginUsersInMainActivity activity = updateFromTheVersionTab();

        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(app).getNextStartedService());
        // the dialog is back, and 更新 now starts the download
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        confirm();
        assertEquals(AppUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------------

    /** Logs in, opens the settings' version tab, checks for a version and taps 更新 in its dialog. */
    private LoginUsersInMainActivity updateFromTheVersionTab() throws Exception {
        login("zhangsan", "123456");
        LoginUsersInMainActivity activity = Robolectric.buildActivity(LoginUsersInMainActivity.class).setup().get();
        row(activity.findViewById(R.id.login_info_rv), 2).performClick();
        idle();
        activity.findViewById(R.id.version_update).performClick();
        TestPc.waitUntil(() -> shownConfirm() != null);
        confirm();
        return activity;
    }

    /** Logs in on the login screen and waits for the home screen to be started. */
    private LoginActivity login(String user, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.etUserName, user);
        type(activity, R.id.etPassWord, password);
        activity.findViewById(R.id.tvLogin).performClick();
        TestPc.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(K12StudentMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return activity;
    }

    private RecyclerView popupList() {
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView().findViewById(R.id.rvLoginDownpull);
    }

    /** The dialog on screen that asks the user to confirm, if any. */
    private static AlertDialog shownConfirm() {
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            View positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            return positive != null && positive.isShown() ? dialog : null;
        }
        return null;
    }

    private static void confirm() {
        shownConfirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh install (the app keeps these in static fields) with the cloud stand-in running as its server. */
    static CloudServer freshInstall() throws Exception {
        clearStatic(SpUtils.class, "prefs");
        clearStatic(RegionManager.class, "instance");
        for (String name : new String[]{"schoolToken", "schoolCode", "fileUrl"}) {
            clearStatic(HttpRequests.class, name);
        }
        CloudServer server = new CloudServer(new File("stubs/server/cloud-data.json"));
        server.start("127.0.0.1", 0);
        AppConfig.cloudServer = "http://127.0.0.1:" + server.getPort();
        return server;
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
