package cn.brarerix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for Android's screen capture (system parts, used by AppStart): the media projection service grants a
 * projection once the user consented (MediaProjectionManager.getMediaProjection), and the screen compositor
 * mirrors the screen into the projection's virtual display: every FRAME_MS it draws the app's windows, bottom to
 * top, scaled to the display, into the display's surface. The surface's images carry those pixels as their plane.
 */
public class ScreenCapture {

    private static final long FRAME_MS = 100;
    /** The last frame drawn into each surface, read as the plane of that surface's images. */
    private static final Map<Surface, Bitmap> frames = new ConcurrentHashMap<>();

    @Implements(MediaProjectionManager.class)
    public static class ProjectionService {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null
                    ? new MediaProjection(RuntimeEnvironment.getApplication(), new Grant()) : null;
        }
    }

    /** The system's record of one granted projection. */
    static class Grant implements IMediaProjection {
        private final Binder binder = new Binder();
        private IMediaProjectionCallback callback;
        volatile boolean stopped;

        @Override public void start(IMediaProjectionCallback c) { callback = c; }
        @Override public void stop() throws RemoteException {
            if (!stopped && callback != null) callback.onStop();
            stopped = true;
        }
        @Override public boolean canProjectAudio() { return false; }
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback c) { callback = c; }
        @Override public void unregisterCallback(IMediaProjectionCallback c) { }
        @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) { }
        @Override public void setTaskId(int id) { }
        @Override public boolean isValid() { return !stopped; }
        @Override public void notifyVirtualDisplayCreated(int displayId) { }
        @Override public IBinder asBinder() { return binder; }
    }

    /** A projection's virtual display is mirrored until the projection stops. */
    @Implements(MediaProjection.class)
    public static class Mirror {
        @RealObject MediaProjection projection;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder, VirtualDisplay.Callback callback, Handler handler) {
            VirtualDisplay display = reflector(MirrorReflector.class, projection).createVirtualDisplay(builder, callback, handler);
            Grant grant = (Grant) projection.getProjection();
            if (display != null && display.getSurface() != null) {
                Handler main = new Handler(Looper.getMainLooper());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (grant.stopped) {
                            frames.remove(display.getSurface());
                            return;
                        }
                        draw(display);
                        main.postDelayed(this, FRAME_MS);
                    }
                });
            }
            return display;
        }
    }

    @ForType(MediaProjection.class)
    interface MirrorReflector {
        @Direct
        VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder builder, VirtualDisplay.Callback callback, Handler handler);
    }

    private static void draw(VirtualDisplay display) {
        android.view.Display d = display.getDisplay();
        int width = d.getWidth(), height = d.getHeight();
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.scale(width / (float) screen.widthPixels, height / (float) screen.heightPixels);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!window.isShown()) continue;
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        Surface surface = display.getSurface();
        frames.put(surface, frame);
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    /** An image of a mirrored surface: its one plane holds the frame's pixels, RGBA rows without padding. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            Bitmap frame = frames.get(reader.getSurface());
            ByteBuffer pixels = ByteBuffer.allocateDirect(reader.getWidth() * reader.getHeight() * 4);
            if (frame != null) frame.copyPixelsToBuffer(pixels);
            pixels.rewind();
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object plane = ReflectionHelpers.callConstructor(planeClass,
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, reader.getWidth() * 4),
                    ClassParameter.from(int.class, 4), ClassParameter.from(ByteBuffer.class, pixels));
            Object planes = java.lang.reflect.Array.newInstance(planeClass, 1);
            java.lang.reflect.Array.set(planes, 0, plane);
            return planes;
        }
    }
}
