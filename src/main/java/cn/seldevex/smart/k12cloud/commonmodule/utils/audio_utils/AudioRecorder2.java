package cn.seldevex.smart.k12cloud.commonmodule.utils.audio_utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Plays a recorded answer from a local path or a URL and reports the time once a second.
 */
public class AudioRecorder2 {
    private MediaPlayer player;
    private RecorderCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && callback != null) {
                callback.onCurrentTimeChanged(format(player.getCurrentPosition()));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public interface RecorderCallback {
        /**
         * "00:00/mm:ss", the total after the slash.
         */
        void onTotalTimeReceived(String totalTime);

        void onCurrentTimeChanged(String currentTime);

        void onRecordReset();
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    public void start(String path) {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (callback != null) {
                        callback.onTotalTimeReceived("00:00/" + format(mp.getDuration()));
                    }
                    handler.post(tick);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(tick);
                    if (callback != null) {
                        callback.onRecordReset();
                    }
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            // Posted, so that it reaches the caller after the caller's own bookkeeping for start.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRecordReset();
                    }
                }
            });
        }
    }

    /**
     * true pauses, false goes on.
     */
    public void setPaused(boolean paused) {
        if (player == null) {
            return;
        }
        if (paused) {
            player.pause();
            handler.removeCallbacks(tick);
        } else {
            player.start();
            handler.post(tick);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
