package cn.brarerix;

/**
 * The app's MyApplication as Robolectric starts it (robolectric.properties): Robolectric leaves
 * ApplicationInfo.nativeLibraryDir empty where Android always sets it, and Fresco's SoLoader needs it.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
