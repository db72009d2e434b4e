package cn.brarerix.utils;

import java.io.File;

public class FileUtils {
    /**
     * The file's size in bytes (unit 1), KB (2) or MB (3); 0 when it does not exist.
     */
    public static double getFileSize(String path, int unit) {
        double size = new File(path).length();
        for (int i = 1; i < unit; i++) {
            size /= 1024;
        }
        return size;
    }
}
