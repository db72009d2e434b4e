/*
 * Zips files and folders into one archive, unpacks archives, deletes and lists directory trees,
 * and copies single files. When zipFiles is asked to copy, it first copies each input into the
 * copy-image directory with an "index_" name prefix. unzipAsync unpacks on an RxJava io thread,
 * lists the extracted files recursively and sorts them by that prefix, so the input order survives
 * the round trip. Before writing, unzip clears the previous extraction folder through deleteDir
 * and clearDirectory, and it checks every entry with checkEntryInDir before creating anything for
 * it.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.util.Log;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class FileUtils {
    /**
     * 将多个文件压缩到一个指定的压缩文件中
     */
    public static boolean zipFiles(File[] fs, String zipfilename, boolean copy) {
        // A null array throws here, before the try block, instead of being logged below as a
        // failed zip.
        if (fs == null) {
            throw new NullPointerException("fs == null");
        }
        boolean result = false;
        ZipOutputStream zouts = null;
        try {
            if (copy) {//将文件拷贝到缓存目录再压缩
                //复制文件到缓存目录，文件名前加上序号
                int idx = 0;
                // fs1 has one slot per input. A slot stays null when copyFile returns false, as it
                // does for a directory input, and the zip loop skips nulls, so folders are left
                // out when copy is true.
                File[] fs1 = new File[fs.length];
                for (File file : fs) {
                    // The prefix is the input's position, so a.jpg and b.jpg become 0_a.jpg and
                    // 1_b.jpg; unzipAsync sorts on this number.
                    File file1 = new File(FileHelper.getInstance().getCopyImageDir() + "/" + idx + "_" + file.getName());
                    if (!file1.exists()) {
                        file1.createNewFile();
                    }
                    if (copyFile(file, file1)) {
                        fs1[idx] = file1;
                    }
                    idx++;
                }
                fs = fs1;
            }
            // Opening the stream creates or truncates zipfilename; an exception before the loop
            // finishes is logged and the method returns false.
            zouts = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfilename)));
            for (File file : fs) {
                if (file != null && file.exists()) {
                    // A folder keeps its own name as the top entry folder, so folder docs gives
                    // entries under docs/, while plain files sit at the archive root.
                    if (file.isDirectory()) {
                        addToZip(zouts, file, file.getName() + File.separator);
                    } else {
                        //不用创建文件夹，直接将文件放进压缩包
                        String base2 = "";
                        addToZip(zouts, file, base2);
                    }
                }
            }
            result = true;
            zouts.flush();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ZipHelper", "zip file failed err: " + e.getMessage());
        } finally {
            if (zouts != null) {
                try {
                    zouts.closeEntry();
                    zouts.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Writes a file as the entry base + name, or walks a directory recursively so entry paths
     * mirror the folder layout; a directory gets no entry of its own, so empty folders add nothing
     * to the archive.
     */
    private static void addToZip(ZipOutputStream zouts, File newFile, String base)
            throws IOException {
        if (!newFile.isDirectory()) {
            Log.i("ZipHelper", "the file name is -->>" + newFile.getName() + " the base dir -->>" + base);
            // Copies in 2048-byte chunks and closes the input in finally; the entry stays open
            // until the next putNextEntry or the closeEntry in zipFiles.
            byte[] buffer = new byte[2048];
            BufferedInputStream bis = new BufferedInputStream(new java.io.FileInputStream(newFile));
            try {
                zouts.putNextEntry(new ZipEntry(base + newFile.getName()));
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) != -1) {
                    zouts.write(buffer, 0, bytesRead);
                }
            } finally {
                bis.close();
            }
        } else {
            Log.i("ZipHelper", "the file is dir name -->>" + newFile.getName() + " the baseDir-->>>" + base);
            File[] fs = newFile.listFiles();
            File baseFile;
            for (File f : fs) {
                baseFile = f;
                if (baseFile != null) {
                    if (baseFile.isDirectory()) {
                        // A subdirectory's base is the parent's base plus the child's name,
                        // e.g. "a/b/" for child b of a.
                        String subBase = base + baseFile.getName() + File.separator;
                        Log.i("ZipHelper", "basDir111-->>" + subBase);
                        addToZip(zouts, baseFile, subBase);
                    } else {
                        Log.i("ZipHelper", "basDir222-->>" + base);
                        addToZip(zouts, baseFile, base);
                    }
                }
            }
        }
    }

    /**
     * 解压文件
     */
    @SuppressWarnings("rawtypes")
    public static String unzip(String filepath, String dirPath) throws IOException {
        String result = "";

        String filename = filepath;
        // Deletes the previous extraction of this archive: the last path segment, minus its last
        // four characters, is appended directly to dirPath, so "/x/pkg.zip" with "/out/" deletes
        // "/out/pkg".
        deleteDir(dirPath + filename.substring(filename.lastIndexOf("/") + 1, filename.length() - 4));

        // Entry names are decoded with the GBK charset.
        ZipFile zip = new ZipFile(filepath, "GBK");
        try {
            Enumeration e = zip.getEntries();
            ZipEntry zipEntry = null;
            while (e.hasMoreElements()) {
                zipEntry = (ZipEntry) e.nextElement();
                String entryName = zipEntry.getName();
                // This runs before any directory or file is created, so an entry such as
                // "../a.txt" aborts the whole unzip with an IOException; entries written before it
                // stay on disk.
                checkEntryInDir(dirPath, entryName);
                if (zipEntry.isDirectory()) {
                    File dirFile = new File(dirPath + "/" + entryName);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    // The archive's top folder under dirPath, taken from the last directory entry;
                    // "pkg/img/" gives dirPath + "/pkg/", so files beside img stay listed.
                    result = dirPath + "/" + entryName.substring(0, entryName.indexOf("/") + 1);

                } else {
                    String path = dirPath + "/" + entryName;
                    // Cuts off the file name to get the parent folder, so "/out/pkg/img/a.png"
                    // gives "/out/pkg/img". Files whose folders have no directory entry still get
                    // those folders.
                    path = path.substring(0, path.lastIndexOf("/"));
                    File dirFile = new File(path);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    int bytesRead;

                    BufferedOutputStream bos = new BufferedOutputStream(new java.io.FileOutputStream(dirPath + "/" + entryName));
                    try {
                        BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(zipEntry));
                        try {
                            byte[] buffer = new byte[1024];

                            while ((bytesRead = bis.read(buffer)) != -1) {
                                bos.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            bis.close();
                        }
                    } finally {
                        bos.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
        // If there are no directory entries, as in an archive of loose files, the caller gets
        // dirPath itself.
        return result.isEmpty() ? dirPath : result;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and accepts the target only
     * if it is dirPath itself or lies below it. Adding the trailing separator to the prefix stops
     * "/out2/a" from matching the base "/out".
     */
    private static void checkEntryInDir(String dirPath, String entryName) throws IOException {
        String basePath = new File(dirPath + "/").getCanonicalPath();
        String targetPath = new File(dirPath + "/" + entryName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * 删除指定文件夹下所有文件
     * param path 文件夹完整绝对路径
     */
    public static void deleteDir(String path) {
        try {
            // The folder is emptied first because File.delete fails on a non-empty directory. Any
            // exception is printed and swallowed, and a missing path ends as a no-op.
            clearDirectory(path);
            StringBuffer Path = new StringBuffer();
            Path.append(path);
            String newPath = Path.toString();
            File myFilePath = new File(newPath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes everything inside path, depth first, but not path itself. It returns true only if at
     * least one subdirectory was found, so a folder holding only files gives false even after they
     * are deleted; a missing path or a plain file also gives false.
     */
    public static boolean clearDirectory(String path) {
        File file = new File(path);
        boolean flag = false;
        if (file.exists() && file.isDirectory()) {
            String[] tempList = file.list();
            File temp;
            flag = false;
            for (int i = 0; i < tempList.length; ++i) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }

                if (temp.isFile()) {
                    temp.delete();
                }

                if (temp.isDirectory()) {
                    clearDirectory(path + "/" + tempList[i]);
                    deleteDir(path + "/" + tempList[i]);
                    flag = true;
                }
            }
        }
        return flag;
    }


    /**
     * 遍历文件夹，所有文件集合
     */
    public static List<String> listFiles(String file) {
        // Collects absolute paths of regular files only, searching recursively; folders are
        // descended into but not listed, and a missing path yields an empty list, never null.
        List<String> fs = new ArrayList<>();
        File dir = new File(file);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File _file : files) {
                    if (_file.isFile()) {
                        fs.add(_file.getAbsolutePath());
                    } else if (_file.isDirectory()) {
                        fs.addAll(listFiles(_file.getAbsolutePath()));
                    }
                }
            }
        }
        return fs;
    }

    /**
     * 解压文件 异步返回解压文件路径集合
     */
    public static Single<List<String>> unzipAsync(String zipPath, String destPath) {
        // Runs on Schedulers.io once subscribed; exceptions from unzip or from sorting reach the
        // subscriber through onError.
        return Single.<List<String>>create(emitter -> {
            try {
                String unzip = unzip(zipPath, destPath);
                List<String> files = listFiles(unzip);
                // An empty list signals onError but execution goes on; the later onSuccess is
                // ignored because the emitter has already terminated.
                if (files == null || files.isEmpty()) {
                    emitter.onError(new Throwable("发生异常"));
                }
                // Sorts numerically by the number before the first "_" in the file name, so
                // ".../2_b.jpg" comes before ".../10_a.jpg", where string order would put 10
                // first. Names without a numeric prefix compare as equal, because the parse
                // exception leaves result at 0.
                Collections.sort(files, (o1value, o2value) -> {
                    int result = 0;
                    try {
                        // 数字是压缩时添加的标识
                        String temp1 = o1value.substring(o1value.lastIndexOf("/") + 1);
                        String temp2 = o2value.substring(o2value.lastIndexOf("/") + 1);

                        int index1 = Integer.parseInt(temp1.substring(0, temp1.indexOf("_")));
                        int index2 = Integer.parseInt(temp2.substring(0, temp2.indexOf("_")));

                        if (index1 > index2) {
                            result = 1;
                        } else if (index1 == index2) {
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                    return result;
                });
                emitter.onSuccess(files);
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Returns false without opening anything if src or dst is a directory. Otherwise it copies in
     * 1024-byte chunks, overwriting dst, and returns true; any IOException propagates after both
     * streams are closed.
     */
    public static boolean copyFile(File src, File dst) throws IOException {
        if (src.isDirectory() || dst.isDirectory()) return false;

        FileInputStream sInput = new FileInputStream(src);
        try {
            FileOutputStream oInput = new FileOutputStream(dst);
            try {
                byte[] bytes = new byte[1024];

                int len;
                while ((len = sInput.read(bytes)) != -1) {
                    oInput.write(bytes, 0, len);
                }
                oInput.flush();
            } finally {
                oInput.close();
            }
        } finally {
            sInput.close();
        }
        return true;
    }
}
