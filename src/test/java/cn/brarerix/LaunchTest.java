package cn.brarerix;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.brarerix.activity.LoginActivity;
import cn.brarerix.activity.RegionalSelectActivity;
import cn.brarerix.activity.SplashActivity;
import cn.seldevex.smart.k12cloud.commonmodule.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: permissions, screen-capture consent, then region selection or login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // SpUtils keeps its preferences in a static field; each test starts as a fresh install
        Field prefs = SpUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    private Activity launch(boolean grantPermissions) throws Exception {
        assertTrue(app instanceof MyApplication);
        if (grantPermissions) {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** Answers the system's screen-capture consent screen and returns the screen the app opens next. */
    private Intent answerCaptureConsent(Activity splash, int resultCode) {
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertEquals(100, consent.requestCode);
        shadow.clearNextStartedActivities();
        shadow.receiveResult(consent.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void firstUseOpensRegionSelection() throws Exception {
        Activity splash = launch(true);
        Intent next = answerCaptureConsent(splash, Activity.RESULT_OK);
        assertEquals(RegionalSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartsOpenLogin() throws Exception {
        SpUtils.putBoolean2(app, "first_use_app_key", false);
        Activity splash = launch(true);
        Intent next = answerCaptureConsent(splash, Activity.RESULT_OK);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsAndRefusedConsentAreAskedAgain() throws Exception {
        Activity splash = launch(false);
        // the user denies the runtime permissions
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("申请权限失败，请前往设置。", ((TextView) denied.findViewById(R.id.alertTitle)).getText().toString());
        // "稍后尝试" goes on to the screen-capture consent; refusing it asks again
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answerCaptureConsent(splash, Activity.RESULT_CANCELED));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, shadowOf(splash).getNextStartedActivityForResult().requestCode);
    }
}
