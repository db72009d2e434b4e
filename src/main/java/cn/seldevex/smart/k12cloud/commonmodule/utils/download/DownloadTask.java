/*
 * Builds one download: the setters return this for chaining. start checks url and savePath,
 * subscribes to RxDownload's download stream on an io thread, and handles events on the Android
 * main thread. The listener receives each rise in progress as an int percent, the throwable's
 * message on failure, or the configured fileName on completion. The static client is configured
 * once, by the first task created in the process, while start fetches the client with getInstance.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils.download;

import android.content.Context;
import android.text.TextUtils;

import com.zhang.rxdownload.entity.DownloadStatus;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.HashMap;
import java.util.Map;

public class DownloadTask {
    private String url;
    private String fileName;
    private String savePath;

    private static com.zhang.rxdownload.RxDownload rxDownload;

    private Map<String, Integer> progressMap = new HashMap<>();
    private Disposable disposable;

    private DownloadListener listener;

    private Observer subscriber;

    private Context context;

    public DownloadTask(Context context) {
        this.context = context;
        if (rxDownload == null) {
            rxDownload = com.zhang.rxdownload.RxDownload.getInstance(this.context)
                    .maxThread(10)
                    .maxRetryCount(3).maxDownloadNumber(5);
        }
    }

    public static DownloadTask create(Context context) {
        return new DownloadTask(context);
    }

    public DownloadTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadTask setSavePath(String path) {
        this.savePath = path;
        return this;
    }

    public DownloadTask setFileName(String name) {
        this.fileName = name;
        return this;
    }

    public DownloadTask setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadTask start() {
        // A null or empty url or save path is reported through the listener, if one is set, and
        // start returns without downloading.
        if (TextUtils.isEmpty(this.url)) {
            if (listener != null)
                listener.onError("url is null");
            return this;
        }
        if (TextUtils.isEmpty(this.savePath)) {
            if (listener != null)
                listener.onError("path is null");
            return this;
        }
        Observable<DownloadStatus> download = com.zhang.rxdownload.RxDownload.getInstance(this.context).download(this.url, fileName, this.savePath);
        // A subscriber, if set, is subscribed directly to the same observable, separately from the
        // listener subscription below.
        if (subscriber != null)
            download.subscribe(subscriber);
        // Seeds the entry with 0 so the first progress comparison unboxes a number rather than
        // null.
        progressMap.put(url, 0);
        disposable = download.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    // 只在进度增大时更新并回调
                    if (progressMap.get(url) < status.getPercentNumber()) {
                        // The percentage is truncated, so 42.7 is stored and reported as 42.
                        progressMap.put(url, (int) status.getPercentNumber());
                        if (listener != null)
                            listener.onProgress((int) status.getPercentNumber());
                    }
                }, throwable -> {
                    // The URL's entry is removed on error or completion, so progressMap keeps
                    // entries only for downloads that have not finished.
                    progressMap.remove(url);
                    if (listener != null)
                        listener.onError(throwable.getMessage());
                }, () -> {
                    progressMap.remove(url);
                    if (listener != null)
                        listener.onComplete(fileName);
                });
        return this;
    }
}
