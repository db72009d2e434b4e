/*
 * Lazily creates one shared DownloadManager2. The first getInstance call builds it on a pool
 * thread and blocks until that finishes; later calls return the cached object and ignore their
 * context argument. The pool has 5 core threads, and because its queue is unbounded it queues
 * extra tasks instead of growing to 8.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils.download;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManagerHolder {

    private static volatile DownloadManager2 instance = null;

    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            5,
            8,
            5,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Creation is handed to the executor, and this waits for that task before returning
     * the instance.
     */
    public static DownloadManager2 getInstance(final Context context) {

        synchronized (DownloadManagerHolder.class) {
            if (instance == null) {
                synchronized (DownloadManagerHolder.class) {
                    // 实例在线程池中创建，并等待其完成
                    try {
                        instance = executor.submit(() -> new DownloadManager2(context)).get();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag before rethrowing unchecked, so callers can
                        // still see the interruption.
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    } catch (ExecutionException e) {
                        // Unwraps the failure so that the constructor's own exception becomes the
                        // cause.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
        return instance;
    }

}
