package cn.seldevex.smart.k12cloud.commonmodule.utils.download;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManagerHolder {

    private static volatile DownloadManager2 instance = null;

    /**
     * With an unbounded queue, the pool never grows beyond its 5 core threads.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            5,
            8,
            5,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Creation is handed to the executor, so this returns the field's current value without
     * waiting for that task.
     */
    public static DownloadManager2 getInstance(final Context context) {

        synchronized (DownloadManagerHolder.class) {
            if (instance == null) {
                synchronized (DownloadManagerHolder.class) {
                    // 实例在线程池中异步创建
                    executor.execute(() -> {
                        instance = new DownloadManager2(context);
                    });
                }
            }
        }
        return instance;
    }

}
