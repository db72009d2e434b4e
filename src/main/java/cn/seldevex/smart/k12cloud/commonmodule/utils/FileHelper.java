/*
 * Gives one shared access point to the app's folders and file operations, delegating to the
 * FileManager singleton. The private constructor fills the static fileManager field, which
 * getBaseDir reads directly, so callers reach everything through getInstance. Folder methods map
 * to fixed paths: class records split into resource/ and package/ subfolders, logs, and copied
 * images. clearCache empties the copied-image folder.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.text.TextUtils;

import java.io.File;

public class FileHelper {

    private static FileManager fileManager = null;
    private static FileHelper instance = null;

    private FileHelper() {
        getFileManager();
    }

    public static FileHelper getInstance() {
        // The whole check runs under the class lock, so concurrent first calls create one
        // instance.
        synchronized (FileHelper.class) {
            if (null == instance) {
                instance = new FileHelper();
            }
        }
        return instance;
    }

    private FileManager getFileManager() {
        if (null == fileManager) {
            synchronized (FileHelper.class) {
                fileManager = FileManager.getInstance();
            }
        }
        return fileManager;
    }

    /**
     * 获取根目录，不存在则创建
     *
     * @return 根目录，出错时为null
     */
    public File getBaseDir() {
        String absPath = fileManager.getExternalFolder();
        Logger.logInfo("FileHelper path = " + absPath);
        File dir = null;
        try {
            // new File throws on a null path, which is the only way this returns null; a failed
            // mkdirs still returns the File.
            dir = new File(absPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dir = null;
        }
        return dir;
    }

    /**
     * 获取 课堂记录下按类型区分的目录
     */
    public File getClassRecordDir(DirType type) {
        return getFileManager().getFolder(buildDirPath(type, "/k12cloud_class_record/"), false);
    }

    /**
     * 获取 log路径
     */
    public File getLogDir() {
        return getFileManager().getFolder("/k12cloud_log/", false);
    }

    /**
     * 获取 拷贝图片路径 路径
     */
    public File getCopyImageDir() {
        return getFileManager().getFolder("/k12cloud_copy_image/", true);
    }

    private String buildDirPath(DirType type, String initPath) {
        // RESOURCE maps to /k12cloud_class_record/resource/, any other type to
        // /k12cloud_class_record/package/.
        return type == DirType.RESOURCE ? (initPath + "resource/") : (initPath + "package/");
    }

    /**
     * 格式化文件大小
     */
    public String formatFileSize(String size) {
        return getFileManager().formatFileSize(size);
    }

    /**
     * 判断本地是否存在该文件
     */
    public boolean fileExists(String fileName) {
        return getFileManager().fileExists(fileName);
    }

    /**
     * 删除文件夹或者文件
     */
    public void deleteRecursively(String path) {
        // Null or empty paths are ignored, so no delete is issued for an unspecified location.
        if (!TextUtils.isEmpty(path)) {
            getFileManager().deleteRecursively(path);
        }
    }

    /**
     * 清空缓存：删除拷贝目录下的文件
     */
    public void clearCache() {
        File dir = getCopyImageDir();
        // listFiles returns null when the folder is missing or unreadable, leaving nothing to
        // delete.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // .nomedia is kept so the folder stays hidden from Android's media scanner.
                if (!".nomedia".equals(file.getName())) {
                    deleteRecursively(file.getAbsolutePath());
                }
            }
        }
    }

    public enum DirType {
        //资源包
        RESOURCE,
        //课件包
        PACKAGE
    }
}
