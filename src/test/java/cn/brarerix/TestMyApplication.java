package cn.brarerix;

import com.facebook.imagepipeline.core.MemoryChunkType;
import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.util.ReflectionHelpers;

import cn.seldevex.smart.k12cloud.commonmodule.utils.FrescoHelper;

/**
 * The app's MyApplication as Robolectric starts it (robolectric.properties): Robolectric leaves
 * ApplicationInfo.nativeLibraryDir empty where Android always sets it, and Fresco's SoLoader needs it;
 * Fresco's native library (libimagepipeline.so) is built for the tablet's ABI and can't load here, so the
 * app's own pipeline keeps its memory in Java buffers; Bugly's reports go to this machine instead of Bugly's host.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        CrashReport.setServerUrl("http://127.0.0.1:1/rqd/async");
        ReflectionHelpers.setField(FrescoHelper.getImagePipeline(this), "mMemoryChunkType", MemoryChunkType.BUFFER_MEMORY);
        super.onCreate();
    }
}
