package cn.brarerix;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app's MyApplication as Robolectric starts it (robolectric.properties): Robolectric leaves
 * ApplicationInfo.nativeLibraryDir empty where Android always sets it, and Fresco's SoLoader needs it;
 * Bugly's reports go to this machine instead of Bugly's host.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        CrashReport.setServerUrl("http://127.0.0.1:1/rqd/async");
        super.onCreate();
    }
}
