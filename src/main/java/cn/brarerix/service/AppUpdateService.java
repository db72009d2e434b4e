/*
 * Downloads a file from the "downloadurl" extra through the system DownloadManager into public
 * Downloads/apk/, then opens it with an ACTION_VIEW intent. onStartCommand names the file, reads
 * the extras, removes any file already at that path and enqueues the download. A receiver
 * registered at enqueue time waits for the matching completion broadcast. That receiver optionally
 * saves a class record in the local database and posts a change event, opens the file and then
 * calls stopSelf, and onDestroy unregisters the receiver. If enqueuing throws, the service opens
 * the store page for this package instead.
 */
package cn.brarerix.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.brarerix.R;
import cn.brarerix.utils.DownloadNotification;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class AppUpdateService extends Service {
    private DownloadCompleteReceiver downloadReceiver;
    /**
     * Must match the "apk/" subpath given to setDestinationInExternalPublicDir, so that filePath
     * names the same file DownloadManager writes.
     */
    private String downloadDir = "/" + Environment.DIRECTORY_DOWNLOADS + "/apk/";
    private String fileName;
    private String filePath = "";

    private String downloadUrl;
    private boolean needRecord;
    private int courseId;
    private String courseName;

    private DownloadManager downloadManager;
    /**
     * Holds the id of the most recent enqueue. The receiver ignores completion broadcasts for any
     * other id.
     */
    private long downloadId = -1;


    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request req = new DownloadManager.Request(uri);

        // Any Wi-Fi or mobile connection is allowed, but roaming is not.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        req.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension. A URL with no recognised extension gives
        // null here.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
                .getFileExtensionFromUrl(downloadUrl));
        req.setMimeType(mimeString);
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        req.setVisibleInDownloadsUi(true);
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "apk/" + fileName);
        req.setTitle(getString(R.string.app_name));
        downloadId = downloadManager.enqueue(req);
        // The receiver is registered once per service instance. A later start replaces downloadId,
        // so only the newest download is then handled.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver();
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The millisecond timestamp makes each start produce a new file name of the form
        // "<app_name>-<millis>.apk".
        fileName = getString(R.string.app_name) + "-" + System.currentTimeMillis() + ".apk";
        downloadUrl = intent.getStringExtra("downloadurl");
        // The defaults apply when an extra is absent: a record is saved, the course id is 0 and
        // the course name is empty.
        needRecord = intent.getExtras().getBoolean("DOWN_NEED_RECORD", true);
        courseId = intent.getIntExtra("DOWN_COURSE_ID", 0);
        courseName = intent.getExtras().getString("DOWN_COURSE_NAME", "");
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + downloadDir
                + fileName;
        if (new File(filePath).exists()) {
            deleteLocalFile(filePath);
        }
        try {
            startDownload();
        } catch (Exception e) {
            e.printStackTrace();

            try {
                Uri uri = Uri.parse("market://details?id="
                        + getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(marketIntent);
            } catch (Exception e1) {
                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
            }
        }

        // The system will not restart the service after it is killed. A completion that arrives
        // after that point is not handled here.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Guarded because the receiver only exists once startDownload has reached registration.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onDestroy();
    }

    /**
     * Stores the finished download as a ClassRecordModel under a fresh UUID, stamping both time
     * fields with the current time. It then posts classRecordChanged on EventBus so that listeners
     * reload, and shows a DownloadNotification already set to 100.
     */
    private void saveDownloadRecord() {
        ClassRecordModel classRecordModel = new ClassRecordModel();
        classRecordModel.setPriKey(AppUtils.generateUuid());
        classRecordModel.setTitle(fileName);
        classRecordModel.setCourse_id(courseId + "");
        classRecordModel.setCourse_name(courseName);
        classRecordModel.setReceiver_time(System.currentTimeMillis() + "");
        classRecordModel.setCommit_time(System.currentTimeMillis() + "");
        classRecordModel.setIsCommited(false);
        classRecordModel.setFile_type(12);
        classRecordModel.setLocal_path(filePath);
        classRecordModel.setClass_type(5);
        classRecordModel.setSingle_correct(2);

        // reserve_1 holds the human-readable size of the file at filePath, read after the download
        // has finished.
        classRecordModel.setReserve_1(FileHelper.getInstance().formatFileSize(filePath));
        DbUtil.getClassRecordService().saveOrUpdate(classRecordModel);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().classRecordChanged));
        // The 12 passed here is the same value stored as file_type above.
        DownloadNotification notification = new DownloadNotification(this, 12, fileName, 10001);
        notification.show();
        notification.updateProgress(100);
    }

    /**
     * Inner class, so it reads the service's downloadId, downloadManager, needRecord and filePath
     * directly.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // DownloadManager broadcasts completions for every app's downloads, so ids other
                // than ours are dropped.
                if (downId != downloadId) {
                    return;
                }
                // A null URI means the download did not leave a file behind, which is reported as
                // a failure.
                Uri uri = downloadManager.getUriForDownloadedFile(downId);
                if (uri == null) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (needRecord) {
                        saveDownloadRecord();
                    }

                    // The URI is turned into a filesystem path. If that resolution yields null,
                    // openDownloadedFile falls back to the path the service computed.
                    openDownloadedFile(context, getPathFromUri(context, downloadManager.getUriForDownloadedFile(downId)));

                }
                // Runs on both success and failure. It leads to onDestroy, which unregisters this
                // receiver.
                stopSelf();
            }
        }

        private void openDownloadedFile(Context context, String filePath) {
            // Uses the resolved path when one exists, otherwise the service's own filePath field,
            // which this parameter shadows.
            File f = new File(filePath != null ? filePath : AppUpdateService.this.filePath);
            if (f.exists()) {
                openFile(f, context);
            } else {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns uri.getPath() for file: URIs and for URIs without a scheme. For content: URIs it
     * reads the MediaStore DATA column of the first row, if that column is present. Any other
     * scheme, a null URI or an empty cursor gives null.
     */
    public String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String pathStr = null;
        if (scheme == null) {
            pathStr = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            pathStr = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore
                    .Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        pathStr = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return pathStr;
    }

    /**
     * 打开并安装文件
     */
    public void openFile(File file, final Context context) {
        // 打开文件
        Intent intent = new Intent();
        // NEW_TASK is required because the context passed in may be a service or receiver context
        // rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);//在AndroidManifest中的android:authorities值
            // The grant lets the receiving app read the content URI, which it could not otherwise
            // open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The type comes from the provider for this content URI rather than from the file
            // name.
            intent.setDataAndType(apkUri, context.getContentResolver().getType(apkUri));
        } else {
            intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        }

        try {
            // The catch covers the case where no installed activity accepts this data and type.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取文件mimetype
     */
    public String getMimeType(File file) {
        // Takes the text after the last dot, lowercased. "Foo.APK" gives "apk", while a name with
        // no dot gives lastIndexOf -1, so the whole name is used as the suffix.
        String suffix = "";
        String fileName = file.getName();
        suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
        // 获取文件的MimeType
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return type;
    }

    /**
     * Returns true whenever the path names a regular file once delete() has been called, and false
     * for a directory or a missing path. checkDelete runs first, so a refusing security manager
     * throws before anything is deleted.
     */
    public static boolean deleteLocalFile(String path) {
        SecurityManager checker = new SecurityManager();
        File file = new File(path);
        checker.checkDelete(path);
        if (file.isFile()) {
            file.delete();
            return true;
        }
        return false;
    }
}
