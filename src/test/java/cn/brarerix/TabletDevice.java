package cn.brarerix;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in for the start (AppStart): the classroom tablet's own parts, which Robolectric leaves empty.
 * Its screen is AppStart's qualifiers (1280x800 dp, landscape). Here: external storage, mounted, holding the public
 * folders (Pictures, Download) and the apps' folders; the system camera, which writes a JPEG to EXTRA_OUTPUT; the
 * gallery, whose ACTION_PICK answers with the newest picture of the media store; the media store, which lists the
 * pictures it finds on external storage (a few plain ones are there from the start); the microphone, which delivers
 * a quiet tone at real-time pace; the media player's knowledge of a sound file's duration, read from the file; and the
 * back camera's preview frames, which show what is held before it ({@link BackCamera}, a shadow given to AppStart).
 */
final class TabletDevice {
    private static final ComponentName CAMERA = new ComponentName("com.android.camera2", "com.android.camera.CaptureActivity");
    private static final ComponentName GALLERY = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.PickActivity");

    private TabletDevice() {
    }

    static void install(Application app) throws Exception {
        Path sdcard = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); // made on first use
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        int[] colors = {Color.rgb(70, 130, 180), Color.rgb(60, 179, 113), Color.rgb(238, 173, 14)};
        for (int n = 0; n < colors.length; n++) {
            File f = new File(pictures, "IMG_0" + (n + 1) + ".jpg");
            try (OutputStream out = new FileOutputStream(f)) {
                picture(out, colors[n], "IMG_0" + (n + 1));
            }
            f.setLastModified(System.currentTimeMillis() - (colors.length - n) * 60_000L);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CAMERA);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(CAMERA, capture);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(GALLERY);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(GALLERY, pick);

        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long frames;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int frameBytes = record.getChannelCount() * 2, rate = record.getSampleRate();
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (800 * Math.sin(2 * Math.PI * 440 * ((frames + i / frameBytes) / (double) rate)));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                frames += size / frameBytes;
                try {
                    Thread.sleep(size * 1000L / frameBytes / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String s = ReflectionHelpers.getField(source, "dataSource");
            try (AudioInputStream in = AudioSystem.getAudioInputStream(s.contains("://") ? new URL(s) : new File(s).toURI().toURL())) {
                return new ShadowMediaPlayer.MediaInfo((int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate()), 50);
            } catch (Exception e) {
                return null;
            }
        });
    }

    /** What a system screen opened for a result gives back when the user does the plain thing on it. */
    static Intent answer(Intent request) {
        Application app = RuntimeEnvironment.getApplication();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (out != null) {
                try (OutputStream o = new ParcelFileDescriptor.AutoCloseOutputStream(app.getContentResolver().openFileDescriptor(out, "w"))) {
                    picture(o, Color.DKGRAY, "camera " + new java.util.Date());
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
        } else if (Intent.ACTION_PICK.equals(request.getAction())) {
            try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                if (c.moveToFirst()) {
                    return new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
                }
            }
        }
        return new Intent();
    }

    private static void picture(OutputStream out, int color, String label) {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(color);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(32);
        c.drawText(label, 24, 456, p);
        b.compress(Bitmap.CompressFormat.JPEG, 85, out);
    }

    /**
     * The back camera, as a scanner drives it: a preview frame asked for comes when something is held before the
     * camera, and shows it (NV21, its luminance plane); none comes while nothing is held.
     */
    @Implements(android.hardware.Camera.class)
    public static class BackCamera extends ShadowCamera {
        private static String heldCode;
        private static BackCamera asking;
        private static Looper askingLooper;

        /** Holds a QR code holding text before the camera, until the next preview frame asked for has shown it. */
        static synchronized void holdQrCode(String text) {
            heldCode = text;
            deliver();
        }

        static synchronized boolean holding() {
            return heldCode != null;
        }

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(android.hardware.Camera.PreviewCallback callback) {
            super.setOneShotPreviewCallback(callback);
            synchronized (BackCamera.class) {
                asking = this;
                askingLooper = Looper.myLooper(); // a frame comes on the looper of the thread that asked, as on the tablet
                deliver();
            }
        }

        @Implementation
        @Override
        protected void release() {
            super.release();
            synchronized (BackCamera.class) {
                if (asking == this) asking = null;
            }
        }

        private static void deliver() {
            if (heldCode == null || asking == null || askingLooper == null) return;
            BackCamera camera = asking;
            String text = heldCode;
            asking = null;
            heldCode = null;
            new Handler(askingLooper).post(() -> camera.invokePreviewCallback(camera.frame(text)));
        }

        /** The preview frame, at the preview size the scanner set: the QR code in the middle of a white page. */
        private byte[] frame(String text) {
            android.hardware.Camera.Size size = getParameters().getPreviewSize();
            int w = size.width, h = size.height, side = Math.min(w, h) / 2;
            byte[] nv21 = new byte[w * h * 3 / 2];
            java.util.Arrays.fill(nv21, (byte) 128);
            java.util.Arrays.fill(nv21, 0, w * h, (byte) 235);
            try {
                BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
                for (int y = 0; y < side; y++) {
                    for (int x = 0; x < side; x++) if (code.get(x, y)) nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = 16;
                }
            } catch (WriterException e) {
                System.out.println("  (no QR code holds that text: " + e + ")");
            }
            return nv21;
        }
    }

    /** The media store: the pictures on external storage (folders holding .nomedia left out), ids kept per file. */
    public static class MediaStoreProvider extends QueryOnlyProvider {
        private final List<File> known = new ArrayList<>();


        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<File> found = new ArrayList<>();
            if (uri.getPath().startsWith("/external/images/media")) scan(Environment.getExternalStorageDirectory(), found);
            Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
            found.sort(sortOrder != null && sortOrder.toUpperCase().contains("DESC") ? byDate.reversed() : byDate);
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED};
            MatrixCursor cursor = new MatrixCursor(columns);
            String only = uri.getLastPathSegment();
            for (File f : found) {
                if (!known.contains(f)) known.add(f);
                long id = known.indexOf(f) + 1;
                if (only != null && only.matches("\\d+") && Long.parseLong(only) != id) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        case MediaStore.Images.Media._ID: row[i] = id; break;
                        case MediaStore.Images.Media.DATA: row[i] = f.getAbsolutePath(); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = f.getParentFile().getName(); break;
                        case MediaStore.Images.Media.MIME_TYPE: row[i] = URLConnection.guessContentTypeFromName(f.getName()); break;
                        case MediaStore.Images.Media.DISPLAY_NAME: row[i] = f.getName(); break;
                        case MediaStore.Images.Media.SIZE: row[i] = f.length(); break;
                        case MediaStore.Images.Media.DATE_ADDED: case MediaStore.Images.Media.DATE_MODIFIED: row[i] = f.lastModified() / 1000; break;
                        default: break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        private static void scan(File dir, List<File> found) {
            File[] files = dir.listFiles();
            if (files == null || new File(dir, ".nomedia").exists()) return;
            for (File f : files) {
                if (f.isDirectory()) scan(f, found);
                else if (f.length() > 0 && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) found.add(f);
            }
        }
    }

    /** A system provider that only answers queries, as the media store and the download provider do for the app. */
    abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
