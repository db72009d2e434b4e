package cn.brarerix.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.utils.audio_utils.AudioRecorder;

/**
 * Records a voice answer with AudioRecorder: the first tap starts, the second stops. Once the
 * WAV file is written the listener gets its name, its length in seconds and the shown time.
 */
public class RecordPopupWindow extends PopupWindow {
    private final AudioRecorder recorder = new AudioRecorder();
    private final RecordSaveListener listener;
    private final TextView timeText;
    private final TextView recordButton;
    private String fileName;

    public interface RecordSaveListener {
        void onRecordSaved(String filename, int fileSize, String voiceTime);
    }

    public RecordPopupWindow(Context context, String title, String tip, int mode, String name, RecordSaveListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_record_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        this.fileName = TextUtils.isEmpty(name) ? "voice_" + System.currentTimeMillis() + ".wav" : name;
        View view = getContentView();
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.record_title)).setText(title);
        }
        timeText = view.findViewById(R.id.tv_recordtime);
        recordButton = view.findViewById(R.id.btn_record);
        recorder.setOnTimerListener(new AudioRecorder.TimerListener() {
            @Override
            public void onTick(String s) {
                timeText.setText(s);
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                    stop();
                } else {
                    recorder.prepare(fileName);
                    recorder.startRecord();
                    recordButton.setText("停止录音");
                }
            }
        });
    }

    private void stop() {
        final int seconds = recorder.getRecordedSeconds();
        final String time = recorder.getTimeText();
        recorder.stopRecord();
        recordButton.setEnabled(false);
        final Handler main = new Handler(Looper.getMainLooper());
        // The WAV file is merged on another thread, which clears fileName when it is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (recorder.getFileName() != null) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        listener.onRecordSaved(fileName, seconds, time);
                    }
                });
            }
        }).start();
    }
}
