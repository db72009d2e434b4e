package cn.selnolin.views.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    public static boolean ensureDir(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * A name ending in .png is written as PNG, anything else as JPEG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            ensureDir(file.getParent());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
