package cn.brarerix.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MimeUtils {
    /**
     * The MIME type by the file's extension, or the wildcard type when it is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
