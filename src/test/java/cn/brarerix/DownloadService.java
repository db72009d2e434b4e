package cn.brarerix;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for Android's download service (a system part, used by AppStart): a queued DownloadManager request is
 * fetched over HTTP (addresses on this machine only) to its destination and marked successful or failed, its row
 * answers {@code content://downloads} queries with {@code _data}, the file's path, and ACTION_DOWNLOAD_COMPLETE is
 * broadcast to the app, as the platform's download provider does.
 */
@Implements(DownloadManager.class)
public class DownloadService extends ShadowDownloadManager {

    private static boolean providerUp;

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        if (!providerUp) {
            Robolectric.setupContentProvider(Rows.class, "downloads");
            providerUp = true;
        }
        ShadowRequest row = Shadow.extract(request);
        row.setStatus(DownloadManager.STATUS_PENDING);
        Context app = RuntimeEnvironment.getApplication();
        new Thread(() -> {
            row.setStatus(fetch(row) ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        }, "download " + id).start();
        return id;
    }

    private static boolean fetch(ShadowRequest row) {
        String host = row.getUri().getHost();
        if (row.getDestination() == null || host == null || !(host.startsWith("127.") || host.equals("localhost"))) {
            return false;
        }
        row.setStatus(DownloadManager.STATUS_RUNNING);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(row.getUri().toString()).openConnection();
            if (c.getResponseCode() != 200) return false;
            row.setTotalSize(c.getContentLengthLong());
            File to = new File(row.getDestination().getPath());
            to.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream()) {
                row.setBytesSoFar(Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING));
            }
            return true;
        } catch (Exception e) {
            System.out.println("[download] " + row.getUri() + ": " + e);
            return false;
        }
    }

    /** The download provider's rows (content://downloads/.../ID): {@code _data} is the downloaded file. */
    public static class Rows extends TabletDevice.QueryOnlyProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            DownloadService service = Shadow.extract(getContext().getSystemService(Context.DOWNLOAD_SERVICE));
            DownloadManager.Request request = service.getRequest(ContentUris.parseId(uri));
            String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
            MatrixCursor cursor = new MatrixCursor(columns);
            if (request == null) return cursor;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals("_data")) row[i] = ((ShadowRequest) Shadow.extract(request)).getDestination().getPath();
                else if (columns[i].equals("_id")) row[i] = ContentUris.parseId(uri);
            }
            cursor.addRow(row);
            return cursor;
        }
    }
}
