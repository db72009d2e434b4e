// Stand-in for RxDownload (com.zhang.rxdownload, not served): downloads a URL over OkHttp into
// savePath/saveName and reports progress as an Observable; failed attempts are retried.
package com.zhang.rxdownload;

import android.content.Context;

import com.zhang.rxdownload.entity.DownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RxDownload {
    private static final OkHttpClient client = new OkHttpClient();
    private int maxRetryCount = 3;

    public static RxDownload getInstance(Context context) {
        return new RxDownload();
    }

    public RxDownload maxThread(int max) {
        return this;
    }

    public RxDownload maxRetryCount(int max) {
        this.maxRetryCount = max;
        return this;
    }

    public RxDownload maxDownloadNumber(int max) {
        return this;
    }

    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.create(new ObservableOnSubscribe<DownloadStatus>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadStatus> emitter) throws Exception {
                String name = saveName != null && !saveName.isEmpty() ? saveName
                        : url.substring(url.lastIndexOf('/') + 1).split("\\?")[0];
                File dir = new File(savePath);
                dir.mkdirs();
                File target = new File(dir, name);
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            emitter.onNext(new DownloadStatus(done, total));
                        }
                    }
                    emitter.onNext(new DownloadStatus(done, done));
                }
                emitter.onComplete();
            }
        }).retry(maxRetryCount);
    }
}
