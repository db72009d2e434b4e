/*
 * Wraps an RxDownload client limited to 3 threads, 5 retries and 5 simultaneous downloads.
 * Alongside it are URL-keyed maps for progress and subscriptions, a pending-URL set, an observer
 * list and a main-thread Handler. It is built through DownloadManagerHolder, which calls the
 * protected constructor.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadManager2 {
    private com.zhang.rxdownload.RxDownload rxDownload;

    private volatile Map<String, Integer> progressMap = new HashMap<>();
    private volatile Set<String> pendingUrls = new HashSet<>();
    private volatile Map<String, Disposable> disposableMap = new HashMap<>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile List<Object> observers = new ArrayList<>();

    private Context context;

    protected DownloadManager2(Context context) {
        // Only the application context is kept, so the manager holds no shorter-lived context such
        // as an Activity.
        this.context = context.getApplicationContext();
        if (rxDownload == null) {
            rxDownload = com.zhang.rxdownload.RxDownload.getInstance(this.context.getApplicationContext())
                    .maxThread(3)
                    .maxRetryCount(5).maxDownloadNumber(5);
        }
    }

}
