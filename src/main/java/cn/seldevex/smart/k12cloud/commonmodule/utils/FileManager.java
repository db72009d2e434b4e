/*
 * Chooses the app's storage root under a fixed folder name. It uses the app-specific external
 * files directory when external storage is mounted and falls back to the internal files directory
 * otherwise. It then builds subfolders beneath that root, optionally marked with a .nomedia file.
 * It also offers small file helpers: file size as text, a regular-file check and recursive
 * deletion. getInstance lazily creates one shared instance. The object keeps no state of its own
 * and gets every context from BaseApplication.getInstance().
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import cn.seldevex.smart.k12cloud.commonmodule.BaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * App目录管理工具类
 */
public class FileManager {

    private static FileManager instance = null;

    // Folder names
    private static String folderName = "K12Cloud_Smart_Student";

    /**
     * Takes the class lock on every call, not only on the first creation.
     */
    public static FileManager getInstance() {
        synchronized (FileManager.class) {
            if (instance == null) {
                instance = new FileManager();
            }
        }
        return instance;
    }

    /**
     * Get root folder if it is mounted.
     *
     * @return String
     */
    public String getExternalFolder() {
        // Falls back to internal storage when external storage is not mounted.
        if (isExternalStorageMounted()) {
            return BaseApplication.getInstance().getExternalFilesDir(folderName).getAbsolutePath();
        }
        return new File(BaseApplication.getInstance().getFilesDir(), folderName).getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public File getFolder(String type, boolean useExternal) {
        // type is appended with no separator, so it needs a leading "/". For example, "/image"
        // yields ".../K12Cloud_Smart_Student/image".
        String pathExternal = getExternalFolder() + type;
        // The boolean only decides whether a .nomedia file is created. Which storage is used was
        // already settled by getExternalFolder.
        return ensureDir(pathExternal, useExternal);
    }

    /**
     * The result of mkdirs is not checked, so the returned File may name a directory that could
     * not be created. null is returned only when an exception escapes. A failure to create
     * .nomedia is printed, and the directory is still returned.
     */
    private File ensureDir(String path, boolean createNoMedia) {
        File dir = null;
        try {
            dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (createNoMedia) {
                try {
                    File noMediaFile = new File(path, ".nomedia");
                    if (!noMediaFile.exists()) {
                        // A .nomedia file tells the Android media scanner to skip this folder.
                        noMediaFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dir = null;
        }

        return dir;
    }

    /**
     * 根据FilePath 获取 对应 文件的大小
     * @param filePath 文件路径
     * @return String
     */
    public String formatFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }else {
            long fileSize = getFileLength(new File(filePath));
            // -1 comes from getFileLength when the path is missing or is a directory, and it is
            // shown as an empty string.
            if (fileSize==-1) {
                return "";
            }else {
                return formatSize(fileSize);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private static String formatSize(long size) {
        if (size < 0) {
            // formatFileSize never reaches this branch, because getFileLength returns either a
            // length of 0 or more, or -1, which is filtered out first.
            return "shouldn't be less than zero!";
        } else if (size < 1024) {
            return String.format("%.3fB", (double) size + 0.0005);
        } else if (size < 1048576) {
            return String.format("%.3fKB", (double) size / 1024 + 0.0005);
        } else if (size < 1073741824) {
            return String.format("%.3fMB", (double) size / 1048576 + 0.0005);
        } else {
            return String.format("%.3fGB", (double) size / 1073741824 + 0.0005);
        }
    }

    private long getFileLength(File file) {
        long size = -1;
        // isFile is false both for a missing path and for a directory.
        if (file.isFile()) {
            size = file.length();
        }
        return size;
    }

    /**
     * 根据filePathValue 判断文件是否存在
     * @param filePathValue 文件路径
     * @return boolean
     */
    public boolean fileExists(String filePathValue) {
        boolean isHas = false;
        if (!TextUtils.isEmpty(filePathValue)) {
            File file = new File(filePathValue);
            // The result is true only for an existing regular file. Directories and empty paths
            // give false.
            if (file!=null&&file.isFile()) {
                if (file.exists()) {
                    isHas = true;
                }
            }
        }
        return isHas;
    }

    /**
     * 根据文件路径删除文件
     * @param path 文件路径
     */
    public void deleteRecursively(String path) {
        // Deletes a file, or deletes a directory tree depth-first. Children are removed before
        // their parent, because a non-empty directory cannot be deleted. Failed deletions are
        // ignored, and a missing path does nothing.
        File fileOrDirectory = new File(path);
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            }
        }

        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null on an I/O error. In that case only a delete of the directory
            // itself is attempted.
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length == 0) {
                fileOrDirectory.delete();
            } else {
                for (File child : files) {
                    deleteRecursively(child.toString());
                }
                fileOrDirectory.delete();
            }
        }
    }
}
