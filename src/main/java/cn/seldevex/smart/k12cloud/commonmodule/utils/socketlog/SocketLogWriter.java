/*
 * Writes timestamped socket log lines to a text file in the app's log directory. createLogFile
 * picks the file by stamping the current time into its name and stores the path in the shared
 * static logFilePath, so it must run before writeLog. writeLog formats one line and appends it to
 * that path on an RxJava io thread. Both methods use the one static SimpleDateFormat and lock on
 * it while formatting.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils.socketlog;

import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SocketLogWriter {
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so every format call below runs
     * inside synchronized (dateFormat).
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    /**
     * Stays null until createLogFile runs; writeLog opens whatever path is stored here at the
     * moment its background task runs.
     */
    private static String logFilePath = null;

    /**
     * A file created at 14:03:09 on a day in March would be named like
     * socket_log_2024-03-05_14-03-09.txt. Two calls within the same second produce the same path,
     * and the exists check then reuses that file.
     */
    public static void createLogFile() {
        String stamp;
        synchronized (dateFormat) {
            stamp = dateFormat.format(new Date());
        }
        String fileName = "socket_log_" + stamp + ".txt";
        logFilePath = FileHelper.getInstance().getLogDir().getPath() + "/" + fileName;
        File file = new File(logFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Appends one line to the log file on a background thread.
    public static synchronized void writeLog(String tag, String message, String level) {
        // The method returns without writing anything when AppUtils.alwaysTrue() reports false.
        if (!AppUtils.alwaysTrue())
            return ;
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                BufferedWriter bw = null;
                try {
                    // The second argument true opens the file in append mode, so earlier lines are
                    // kept. If createLogFile has not run, the path is null, the open throws, and
                    // the exception is only printed.
                    FileOutputStream fos = new FileOutputStream(logFilePath, true);
                    bw = new BufferedWriter(new OutputStreamWriter(fos));
                    StringBuffer content = new StringBuffer();
                    String stamp;
                    synchronized (dateFormat) {
                        stamp = dateFormat.format(new Date());
                    }
                    // Fields are separated by two spaces, and the line ends with CRLF, for example
                    // "<stamp>  INFO  Socket  connected\r\n".
                    content.append(stamp)
                            .append("  ")
                            .append(level)
                            .append("  ")
                            .append(tag)
                            .append("  ")
                            .append(message)
                            .append("\r\n");
                    bw.write(content.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing the BufferedWriter flushes the buffered line and closes the
                    // underlying stream; without it the text could stay unwritten.
                    try {
                        if (bw != null) {
                            bw.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                onWritten(s);
            }

            public void onWritten(String filePath) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }
}
