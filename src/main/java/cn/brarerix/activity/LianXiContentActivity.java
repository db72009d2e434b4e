/*
 * Shows one exercise to a student and lets them answer it, or record and submit audio for it.
 * initData reads exercise_id and from_type from the Intent, and initModeView starts loadDetail for
 * modes 1 and 3. loadDetail fetches exercise_new/info and then chains loadMyAnswers for
 * exercise_new/my_answers, whose result triggers renderDetail to draw the text, the attachments
 * and the bottom buttons. detailModel and myAnswerModel are shared by the renderer, the click
 * handler and the exit check. For recording exercises, RecordPopupWindow saves a file,
 * AudioRecorder2 plays it back through the callbacks below, and uploadRecording chains into
 * submitAnswer, which refreshes the screen through an EventBus 1006 message and a new load.
 */
package cn.brarerix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.R;
import cn.brarerix.adapter.DocAdapter;
import cn.brarerix.adapter.ImageAdapter;
import cn.brarerix.model.lianXiOnlineModels.BaseModel;
import cn.brarerix.model.lianXiOnlineModels.LianXiDetaileModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiMyAnswerModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiPutModel;
import cn.brarerix.utils.LianXiUtils;
import cn.brarerix.utils.MessageUtils;
import cn.brarerix.widget.RecordPopupWindow;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.callback.ApiCallback;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.audio_utils.AudioRecorder2;
import cn.seldevex.smart.k12cloud.commonmodule.utils.upload_file.UploadFileModel;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学生端-练习详情
 * 包括作答入口与录音练习
 */

public class LianXiContentActivity extends BaseActivity implements View.OnClickListener, AudioRecorder2.RecorderCallback {

    private TextView contentTitleView;
    private TextView courseText;
    private TextView questionNumText;
    private TextView teacherNameText;
    private TextView timeText;
    private TextView titleView;
    private ImageView backButton;
    private RelativeLayout imgLayout;
    private RelativeLayout docLayout;
    private View dividerView;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private RelativeLayout levelLayout;
    private RelativeLayout titleBarLayout;
    private RelativeLayout imgviewLayout;
    private ImageView typeImage;
    private ImageView levelImage;
    private RelativeLayout contentTitleLayout;
    private ImageView emptyImage;
    private TextView tipText;
    private TextView emptyHintText;
    private RelativeLayout picDocLayout;
    private RecyclerView imgRecycler;
    private RecyclerView docRecycler;
    private View splitView;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomLayout2;
    private RelativeLayout bottomAllLayout;
    private TextView startAnswerButton;
    private TextView retryButton;
    private TextView submitButton;
    private ImageView recordButton;
    private SeekBar recordSeekBar;
    private RelativeLayout recordBar;

    /**
     * Holds the detail's resources whose file_type is "picture", while docResources below holds
     * every other type. renderDetail clears and refills both on each render, and the adapters and
     * click handlers read them by position.
     */
    private List<LianXiDetaileModel.ResourceBean> pictureResources = new ArrayList<>();
    private List<LianXiDetaileModel.ResourceBean> docResources = new ArrayList<>();
    /**
     * Stays null until the first info response carries data, and a later empty response keeps the
     * previous value. The back button, the start button and confirmExit all test it before reading
     * it.
     */
    private LianXiDetaileModel detailModel;
    /**
     * Set only when my_answers returns data, and renderDetail runs only after that, so the
     * renderer's status switches can read it without a null check.
     */
    private LianxiMyAnswerModel myAnswerModel;
    private DocAdapter docAdapter;
    private ImageAdapter imageAdapter;
    private RecordPopupWindow recordPopup;
    /**
     * Gates the exit dialog: true until a dialog is shown, set false while one is open, and set
     * back to true by its Cancel button.
     */
    boolean exitDialogEnabled = true;
    private ConfirmDialog exitDialog;
    /**
     * Name of the last recording saved by the popup; an empty string means no recording is
     * waiting. confirmExit and renderDetail's type 3, status 3 branch test isEmpty on it, and both
     * submit success and onDestroy reset it to "".
     */
    private String fileName = "";
    private String exerciseId;
    /**
     * Read from the from_type extra with -1 as the default. initModeView loads only for 1 and 3,
     * and confirmExit exits without a dialog for 2 and 3.
     */
    private int fromType;
    /**
     * Either the local path of a freshly saved recording or a URL built from the submitted
     * answer's voice key. The play button passes it to audioRecorder.start, and uploadRecording
     * sends this file.
     */
    private String filePath = "";
    /**
     * Used here only for playback through start, setPaused and stop, and its callbacks come back
     * to this activity once initData sets them.
     */
    private AudioRecorder2 audioRecorder = new AudioRecorder2();
    /**
     * Display length of the recording, shown after "/ " in totalTimeText; set from the popup's
     * voiceTime or from onTotalTimeReceived.
     */
    private String durationText = "";
    private int progressSeconds;
    /**
     * recordStarted says whether audioRecorder.start has been called for the current file, and
     * playing says whether that playback is running rather than paused. Both are boxed but start
     * as false, so unboxing them in onClick never meets null.
     */
    private Boolean recordStarted = false;
    private Boolean playing = false;
    private String voiceKey;
    /**
     * Size reported by the popup or parsed from the answer's voice_size. A value of 0 makes the
     * popup listeners ignore the result, and the value is also used as the seek bar maximum and
     * sent as the size parameter on submit.
     */
    private int voiceSize = 0;
    /**
     * answerJson holds the last serialized answer list, and uploadedUrl holds the URL returned by
     * the upload; submitAnswer reads both.
     */
    private String answerJson;
    private String uploadedUrl;

    @Override
    public int getLayoutId() {
        // Layout whose view ids initView looks up.
        return R.layout.activity_lianxi_content;

    }

    @Override
    public void initView() {
        // Binds the widgets to fields. initData sets listeners on several of them, so this binding
        // must happen before initData runs.
        backButton = (ImageView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        dividerView = findViewById(R.id.view);
        titleBarLayout = (RelativeLayout) findViewById(R.id.content_title_bar);
        levelImage = (ImageView) findViewById(R.id.lx_content_yylev);
        typeImage = (ImageView) findViewById(R.id.lx_test_type);
        contentTitleView = (TextView) findViewById(R.id.lx_content_small_title);
        courseText = (TextView) findViewById(R.id.lx_content_course);
        questionNumText = (TextView) findViewById(R.id.lx_content_num);
        teacherNameText = (TextView) findViewById(R.id.lx_content_name);
        timeText = (TextView) findViewById(R.id.lx_content_time);
        imgLayout = (RelativeLayout) findViewById(R.id.lx_content_img_layout);
        imgRecycler = (RecyclerView) findViewById(R.id.lx_content_img);
        docLayout = (RelativeLayout) findViewById(R.id.lx_content_doc_layout);
        docRecycler = (RecyclerView) findViewById(R.id.lx_content_doc);
        contentTitleLayout = (RelativeLayout) findViewById(R.id.lx_content_title);
        emptyImage = (ImageView) findViewById(R.id.lx_content_imgview);
        tipText = (TextView) findViewById(R.id.lx_content_tip);
        splitView = findViewById(R.id.lx_content_spite);
        recordBar = (RelativeLayout) findViewById(R.id.record_bar);
        bottomLayout = (RelativeLayout) findViewById(R.id.lx_content_bottom);
        bottomLayout2 = (RelativeLayout) findViewById(R.id.lx_content_bottom2);
        bottomAllLayout = (RelativeLayout) findViewById(R.id.lx_content_bottom_total_all);
        startAnswerButton = (TextView) findViewById(R.id.lx_content_start_dati);
        retryButton = (TextView) findViewById(R.id.lx_content_retry_video);
        submitButton = (TextView) findViewById(R.id.lx_content_submit_video);
        recordButton = (ImageView) findViewById(R.id.btn_start_record);
        currentTimeText = (TextView) findViewById(R.id.seekbar_current_time);
        totalTimeText = (TextView) findViewById(R.id.seekbar_total_time);
        recordSeekBar = (SeekBar) findViewById(R.id.record_seekBar);
        levelLayout = (RelativeLayout) findViewById(R.id.lx_content_yylev_Re);
        imgviewLayout = (RelativeLayout) findViewById(R.id.lx_content_imgview_layout);
        emptyHintText = (TextView) findViewById(R.id.no_img_and_doc);
        picDocLayout = (RelativeLayout) findViewById(R.id.pic_and_doc);
    }

    @Override
    public void initData() {
        // Registration lets receiverEventBus get the 1006 reload and -999 close messages;
        // onDestroy unregisters. EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // May be null if the caller gave no extra; later requests pass it through String.valueOf,
        // which turns null into the text "null".
        exerciseId = getIntent().getStringExtra("exercise_id");
        fromType = getIntent().getIntExtra("from_type", -1);
        backButton.setOnClickListener(this);
        startAnswerButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        // Placeholder only; renderDetail replaces it with the exercise content once data arrives.
        contentTitleView.setText("练习详情");

        // Routes playback time, total time and reset events back to this activity's
        // RecorderCallback methods.
        audioRecorder.setCallback(this);

        // Chooses the layout mode from fromType and starts the first load.
        initModeView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_topbar_back:
                if (detailModel != null) {
                    // For recording exercises, playback is stopped before the exit check so audio
                    // does not continue behind the dialog. Without a loaded detail, the back arrow
                    // leaves directly.
                    if (detailModel.getType() == 3) {
                        //录音练习先停止播放再确认退出
                        audioRecorder.stop();
                        confirmExit();
                    } else {
                        //其余练习直接退出
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
                break;
            case R.id.lx_content_start_dati:
                //开始答题 查看答案
                loadDetail();
                // loadDetail only starts an asynchronous request, so the switch below reads the
                // detailModel and myAnswerModel kept from the previous load. The press is ignored
                // unless both are non-null.
                if (detailModel == null || myAnswerModel == null) {
                    return;
                }
                // Dispatches on the exercise type (1, 2 or 3), then on the answer status. Every
                // child screen is started with request code 111, so its result comes back through
                // onActivityResult, which reloads.
                switch (detailModel.getType()) {
                    case 1:
                        // Only answer_show values 0 and 1 are handled; any other value leaves the
                        // press without effect.
                        switch (detailModel.getAnswer_show()) {
                            case 0://答案在练习结束后显示
                                switch (myAnswerModel.getStatus()) {
                                    // Status 8 opens the self-marking screen, passing
                                    // question_type as a string and the raw exerciseId.
                                    case 8:
                                        tipText.setVisibility(View.GONE);
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        Intent intent = new Intent(this, LianxiSelfAnswerActivity.class);
                                        intent.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
                                        intent.putExtra("exercise_id", exerciseId);
                                        startActivityForResult(intent, 111);
                                        break;
                                    // Status 3 opens the answering screen and passes both loaded
                                    // models as extras, along with the type and id as strings.
                                    case 3:
                                        Intent intent1 = new Intent(this, LianxiAnswerActivity.class);
                                        intent1.putExtra("modeldetail", detailModel);
                                        intent1.putExtra("model", myAnswerModel);
                                        intent1.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
                                        intent1.putExtra("exercise_id", String.valueOf(exerciseId));
                                        startActivityForResult(intent1, 111);
                                        break;
                                    case 4:
                                        tipText.setVisibility(View.GONE);
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        openAnswerSheet();
                                        break;
                                    // Statuses 4 and any other value open the answer sheet; 4 also
                                    // hides the tip and shows the button first.
                                    default:
                                        openAnswerSheet();
                                        break;
                                }
                                break;
                            // Same routing as answer_show 0, except that statuses 8 and 4 here do
                            // not touch the start button's visibility.
                            case 1://答案在学生做完后立即显示
                                switch (myAnswerModel.getStatus()) {
                                    case 8:
                                        tipText.setVisibility(View.GONE);
                                        Intent intent = new Intent(this, LianxiSelfAnswerActivity.class);
                                        intent.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
                                        intent.putExtra("exercise_id", exerciseId);
                                        startActivityForResult(intent, 111);
                                        break;
                                    case 3:
                                        Intent intent1 = new Intent(this, LianxiAnswerActivity.class);
                                        intent1.putExtra("modeldetail", detailModel);
                                        intent1.putExtra("model", myAnswerModel);
                                        intent1.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
                                        intent1.putExtra("exercise_id", String.valueOf(exerciseId));
                                        startActivityForResult(intent1, 111);
                                        break;
                                    case 4:
                                        tipText.setVisibility(View.GONE);
                                        openAnswerSheet();
                                        break;
                                    default:
                                        openAnswerSheet();
                                        break;
                                }
                                break;
                        }
                        break;
                    case 2:
                        // Type 2 routes status 1 to self-marking and 3 to answering. With
                        // subjective questions, 4 and 5 open the sheet and other statuses do
                        // nothing; without them, every status except 1 and 3 opens the sheet.
                        if (detailModel.getExist_subject() == 1) {
                            //存在主观题的作业
                            switch (myAnswerModel.getStatus()) {
                                case 1:
                                    Intent intent0 = new Intent(this, LianxiSelfAnswerActivity.class);
                                    intent0.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
                                    intent0.putExtra("exercise_id", exerciseId);
                                    startActivityForResult(intent0, 111);
                                    break;
                                case 3:
                                    Intent intent = new Intent(this, LianxiAnswerActivity.class);
                                    intent.putExtra("modeldetail", detailModel);
                                    intent.putExtra("model", myAnswerModel);
                                    intent.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
                                    intent.putExtra("exercise_id", String.valueOf(exerciseId));
                                    startActivityForResult(intent, 111);
                                    break;
                                case 4:
                                    openAnswerSheet();
                                    break;
                                case 5:
                                    openAnswerSheet();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            //不存在主观题的作业
                            switch (myAnswerModel.getStatus()) {
                                case 1:
                                    Intent intent0 = new Intent(this, LianxiSelfAnswerActivity.class);
                                    intent0.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
                                    intent0.putExtra("exercise_id", exerciseId);
                                    startActivityForResult(intent0, 111);
                                    break;
                                case 3:
                                    Intent intent = new Intent(this, LianxiAnswerActivity.class);
                                    intent.putExtra("modeldetail", detailModel);
                                    intent.putExtra("model", myAnswerModel);
                                    intent.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
                                    intent.putExtra("exercise_id", String.valueOf(exerciseId));
                                    startActivityForResult(intent, 111);
                                    break;
                                case 4:
                                    openAnswerSheet();
                                    break;
                                default:
                                    openAnswerSheet();
                                    break;
                            }
                        }
                        break;
                    // For recording exercises, statuses other than 3 leave the press without
                    // effect.
                    case 3:
                        //录音练习
                        if (myAnswerModel.getStatus() == 3) {
                            //开始录音
                            recordPopup = new RecordPopupWindow(this, "", "", 1, "", new RecordPopupWindow.RecordSaveListener() {
                                @Override
                                public void onRecordSaved(String filename, int fileSize, String voiceTime) {
                                    fileName = filename;
                                    voiceSize = fileSize;
                                    durationText = voiceTime;
                                    // The listener gets the saved file's name, size and display
                                    // time. A null name or a size of 0 keeps the current layout
                                    // and filePath, while still overwriting the three fields.
                                    if (fileName != null && voiceSize != 0) {
                                        bottomLayout.setVisibility(View.GONE);
                                        bottomLayout2.setVisibility(View.VISIBLE);
                                        recordBar.setVisibility(View.VISIBLE);
                                        totalTimeText.setText("/ " + durationText);
                                        // Builds the local path as the package-scoped class record
                                        // directory, then "/", then the file name; a directory
                                        // "/d" and a name "a" give "/d/a".
                                        filePath = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + fileName;
                                    }
                                }
                            });
                            // Opens the popup anchored below the back arrow.
                            recordPopup.showAsDropDown(backButton);
                        }
                        break;
                }
                break;
            case R.id.btn_start_record:
                //循环暂停、开始播放
                if (!recordStarted) {
                    audioRecorder.start(filePath);
                    playing = true;
                    recordStarted = !recordStarted;
                } else {
                    audioRecorder.setPaused(playing);
                    playing = !playing;
                }
                // The icon follows the playing flag after the toggle, so it shows the idle image
                // whenever playback is paused.
                if (!playing) {
                    recordButton.setImageResource(R.mipmap.icon_record_brocast);
                } else {
                    recordButton.setImageResource(R.mipmap.icon_record_brocasting);
                }
                break;
            case R.id.lx_content_retry_video:
                //重置回放状态
                if (playing) {
                    audioRecorder.setPaused(playing);
                    playing = !playing;
                    recordButton.setImageResource(R.mipmap.icon_record_brocast);
                }
                //重新录制
                recordPopup = new RecordPopupWindow(this, "", "", 9, "", new RecordPopupWindow.RecordSaveListener() {
                    @Override
                    public void onRecordSaved(String filename, int fileSize, String voiceTime) {
                        fileName = filename;
                        voiceSize = fileSize;
                        durationText = voiceTime;
                        if (fileName != null && voiceSize != 0) {
                            bottomLayout.setVisibility(View.GONE);
                            bottomLayout2.setVisibility(View.VISIBLE);
                            recordBar.setVisibility(View.VISIBLE);
                            totalTimeText.setText("/ " + durationText);
                            filePath = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + fileName;
                            // Resetting progress and recordStarted means the next play press calls
                            // start on the new filePath instead of resuming the old file.
                            recordSeekBar.setProgress(0);
                            currentTimeText.setText("00:00");
                            recordStarted = false;
                        }
                    }
                });
                recordPopup.showAsDropDown(backButton);
                break;
            case R.id.lx_content_submit_video:
                // An empty fileName is not null, so it passes this check; only a null name shows
                // the toast.
                if (fileName != null) {
                    Logger.logDebug("mFilename------------>" + fileName);
                    // uploadRecording runs asynchronously and chains into submitAnswer; the layout
                    // changes below take effect at once, before the upload answers.
                    uploadRecording();
                    recordBar.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    totalTimeText.setText("/ " + durationText);
                } else {
                    showToast("录音为空，请重新录制");
                }
                break;
        }
    }

    @Override
    public void onTotalTimeReceived(String totalTime) {
        // Keeps everything from the seventh character on, so an 11-character value keeps its last
        // 5. A value shorter than 6 characters makes substring throw.
        durationText = totalTime.substring(6);
    }

    /**
     * Called as playback advances with a "minutes:seconds" string, for example "01:05".
     */
    @Override
    public void onCurrentTimeChanged(String currentTime) {
        currentTimeText.setText(currentTime);
        Logger.logDebug("currentTime--------->" + currentTime);
        String[] ss = currentTime.split(":");
        // Converts minutes and seconds to a total in seconds: "01:05" gives 1*60+5 = 65. Text
        // without a colon, or with non-digits, throws here.
        progressSeconds = Integer.valueOf(ss[0]) * 60 + Integer.valueOf(ss[1]);
        recordSeekBar.setProgress(progressSeconds);
        Logger.logDebug("current--------->" + progressSeconds);
        // The maximum is reset to voiceSize and a new listener is set on every tick; the listener
        // only logs.
        recordSeekBar.setMax(voiceSize);
        recordSeekBar.setClickable(false);
        recordSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("LianXiContentActivity", "progress" + progress);
                Log.d("LianXiContentActivity", "voice_time" + voiceSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onRecordReset() {
        // When the recorder reports a reset, clearing recordStarted makes the next play press call
        // start again rather than setPaused, and the icon returns to idle.
        recordStarted = false;
        recordButton.setImageResource(R.mipmap.icon_record_brocast);
        audioRecorder.stop();
    }


    /**
     * Uploads the file at filePath with the loading spinner shown. On success, handleUploadResult
     * stores the returned URL and calls submitAnswer, whose onAfter hides the spinner.
     */
    private void uploadRecording() {
        Logger.logDebug("mPath------>" + filePath);
        showLoading();
        HttpRequests.upload(LianXiContentActivity.this)
                .file(filePath).upload(new ApiCallback<BaseModel<UploadFileModel>>() {
            @Override
            public void onSuccess(BaseModel<UploadFileModel> data) {
                handleUploadResult((BaseModel) data);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                // On failure, shows the server message and makes the retry and submit row visible
                // again so the user can try again.
                hideLoading();
                MessageUtils.showMessage(docRecycler, ws_ret.getMsg());
                bottomLayout2.setVisibility(View.VISIBLE);
            }

            // A null result leaves uploadedUrl unchanged and submits nothing; a non-null result
            // whose data is null throws when getUrl is read.
            public void handleUploadResult(BaseModel<UploadFileModel> data) {
                if (data != null) {
                    uploadedUrl = data.getData().getUrl();
                    submitAnswer();
                }
            }

            @Override
            public void onNoData(ws_ret ret) {
                // Leaves the no-data case to ApiCallback's default behavior.
                super.onNoData(ret);
            }
        });
    }

    /**
     * Needs detailModel to be non-null; every caller reaches it only after onClick has checked
     * that.
     */
    private void openAnswerSheet() {
        Intent intent = new Intent(this, LianxiAnswerSheetActivity.class);
        intent.putExtra("question_type", String.valueOf(detailModel.getQuestion_type()));
        intent.putExtra("exercise_id", exerciseId);
        startActivityForResult(intent, 111);
    }

    /**
     * Builds a one-item answer list holding the uploaded audio URL and size. When the first
     * question exists, it also takes the first detail's question_item_id and number; otherwise it
     * uses item id 0 and an empty number.
     */
    private void submitAnswer() {
        List<LianxiPutModel> lists = new ArrayList<>();
        // Requires myAnswerModel and its question list to be non-null, and the first question's
        // details to hold at least one entry, or this throws.
        if (myAnswerModel.getQuestion().size() != 0 && myAnswerModel.getQuestion().get(0) != null) {
            lists.add(new LianxiPutModel(myAnswerModel.getQuestion().get(0).getDetails().get(0).getQuestion_item_id(),
                    String.valueOf(myAnswerModel.getQuestion().get(0).getDetails().get(0).getNumber()), "", uploadedUrl, voiceSize));
        } else {
            lists.add(new LianxiPutModel(0, "", "", uploadedUrl, voiceSize));
        }

        // Calling excludeFieldsWithModifiers with no arguments replaces Gson's default exclusion
        // of static and transient fields, so this JSON includes those fields too.
        answerJson = new GsonBuilder().excludeFieldsWithModifiers().create().toJson(lists);
        // Posts the answer JSON to exercise_new/set_answer with the size repeated as its own
        // parameter and an empty answer_pic.
        HttpRequests.post(LianXiContentActivity.this, "exercise_new/set_answer")
                .with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_data", answerJson)
                .addParams("size", String.valueOf(voiceSize))
                .addParams("answer_pic", "")
                .build()
                .execute(new ApiCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret data) {
                        handleSubmitResult(data);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        hideLoading();
                        MessageUtils.showMessage(docRecycler, ws_ret.getMsg());
                    }

                    // On success, hides the spinner, broadcasts 1006 so listening screens reload,
                    // hides the recording controls and reloads this screen. Because this activity
                    // is registered, the 1006 post also reaches its own receiverEventBus, which
                    // calls loadDetail in addition to the direct call below.
                    public void handleSubmitResult(ws_ret result) {
                        hideLoading();
                        EventBus eventBus = EventBus.getDefault();
                        RequestCodes.getInstance();
                        eventBus.post(new EventMessage(1006));
                        showToast("提交成功");
                        bottomLayout2.setVisibility(View.GONE);
                        // Clearing fileName makes renderDetail and confirmExit treat the pending
                        // recording as gone.
                        fileName = "";
                        loadDetail();
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        // A no-data response is handled like a failure: the spinner is hidden and
                        // the server message is shown.
                        hideLoading();
                        MessageUtils.showMessage(docRecycler, ws_ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Hides the spinner that uploadRecording showed, once the submit request
                        // has ended.
                        hideLoading();
                    }
                });
    }

    /**
     * Runs on the main thread. Code 1006 reloads the detail and -999 closes the screen; other
     * codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        switch (event.getCode()) {
            case 1006:
                loadDetail();
                break;
            case -999:
                // Handler() binds to the looper of the current thread, which is the main thread
                // here, so finish runs there 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware back key and sends it through confirmExit, so a pending recording
        // is checked before leaving.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves through onBackPressed when the detail is not loaded, when fromType is 2 or 3, when
     * the exercise is not type 3 or when no recording is pending. Only a type 3 exercise with a
     * non-empty fileName, opened with another fromType, asks first. Trace: fromType 1, type 3,
     * fileName "a" leads to the dialog.
     */
    private void confirmExit() {
        if (detailModel != null) {
            if (fromType == 2 ||
                    ((detailModel.getType() != 3) ||//非录音练习
                            (fileName.isEmpty()) ||//录音为空
                            (fromType == 3 )
                    )) {
                onBackPressed();
            } else {
                //录音练习存在录音需要弹窗确认
                if (exitDialogEnabled || !exitDialog.isShowing()) {
                    // Confirm calls finish directly, which stops playback through the overridden
                    // finish but skips onBackPressed, so the 777 result is not set on this path.
                    exitDialog = ConfirmDialog.show(this, "提示", "确定退出此练习吗？退出后当前录音将被清除。", "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitDialogEnabled = true;
                        }
                    });
                    // Blocks a second dialog while this one is open. Cancel re-enables it, and so
                    // does its going another way (another dialog took its place); Confirm closes
                    // the screen.
                    exitDialogEnabled = false;
                }
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * Mode 1 shows the full detail with its bottom buttons, and mode 3 shows only the attachments.
     * Any other value, including the -1 default and 2, loads nothing at startup.
     */
    private void initModeView() {
        if (fromType == 1) {
            bottomLayout.setVisibility(View.VISIBLE);
            contentTitleLayout.setVisibility(View.VISIBLE);
            titleView.setText("练习详情");
            loadDetail();
        }

        if (fromType == 3) {
            titleView.setText("查看附件");
            contentTitleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            loadDetail();
        }
    }

    /**
     * 加载练习详情
     */
    private void loadDetail() {
        // Requests the exercise info with the exercise id and a fixed group_id. On success it
        // always goes on to loadMyAnswers, and rendering happens only after that second request
        // returns data.
        showLoading();
        HttpRequests.get(getApplication(), "exercise_new/info")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(this)
                .build()
                .execute(new ApiCallback<BaseModel<LianXiDetaileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> model) {
                        handleDetailResult((BaseModel) model);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // A no-data or failed response shows the server message and does not load
                        // answers, so the screen is not re-rendered.
                        hideLoading();
                        MessageUtils.showMessage(contentTitleView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        MessageUtils.showMessage(contentTitleView, ret.getMsg());
                    }

                    public void handleDetailResult(BaseModel<LianXiDetaileModel> data) {
                        // A response without data keeps the previously loaded detailModel, and the
                        // answers are still requested.
                        if (data.getData() != null) {
                            detailModel = data.getData();
                        }
                        loadMyAnswers();
                    }
                });
        hideLoading();
    }

    /**
     * Needs a logged-in user, since the student id is read from the stored login without a null
     * check. is_student is fixed at "1".
     */
    private void loadMyAnswers() {
        HttpRequests.get(LianXiContentActivity.this, "exercise_new/my_answers")
                .addParams("student_id", String.valueOf(UserAccountManager.getInstance().getLoginUser(
                        getApplicationContext()).getUserInfoModel().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(this).build()
                .execute(new ApiCallback<BaseModel<LianxiMyAnswerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> model) {
                        handleAnswersResult((BaseModel) model);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // On no data or failure, only the message is shown; myAnswerModel keeps
                        // its earlier value and nothing is re-rendered.
                        MessageUtils.showMessage(contentTitleView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        MessageUtils.showMessage(contentTitleView, ret.getMsg());

                    }

                    public void handleAnswersResult(BaseModel<LianxiMyAnswerModel> data) {
                        // renderDetail runs only when this response carries data, which is why the
                        // renderer reads myAnswerModel without checking it.
                        if (data.getData() != null) {
                            myAnswerModel = data.getData();
                            renderDetail();
                        }

                    }

                    @Override
                    public void onAfter() {
                        // Hides the spinner that loadDetail showed, whatever the outcome of this
                        // request.
                        hideLoading();
                    }
                });
    }

    /**
     * Redraws the whole screen from detailModel and myAnswerModel. It splits the resources into
     * pictures and documents, fills the header text and type icon, and formats the time range. It
     * then either shows a not-started placeholder or the attachments and a bottom layout chosen by
     * type and status, and finally hides answer controls in attachment mode.
     */
    @SuppressLint("SetTextI18n")
    private void renderDetail() {
        if (detailModel != null) {
            // Clearing first keeps a reload from appending the same resources a second time.
            if (docResources != null && docResources.size() != 0) {
                docResources.clear();
            }
            if (pictureResources != null && pictureResources.size() != 0) {
                pictureResources.clear();
            }
            //图片 文档 分组
            if (detailModel.getResource() != null && detailModel.getResource().size() != 0) {
                for (LianXiDetaileModel.ResourceBean resourceBean : detailModel.getResource()) {
                    if (resourceBean.getFile_type().equals("picture")) {
                        pictureResources.add(resourceBean);
                    } else {
                        docResources.add(resourceBean);
                    }
                }
            }

            contentTitleView.setText(detailModel.getContent());

            // Sets the type icon; the question count is filled for every type but is shown only
            // for types 1 and 2.
            switch (detailModel.getType()) {
                case 1:
                    typeImage.setImageResource(R.mipmap.icon_online_text_day);
                    questionNumText.setText(detailModel.getQuestion_num() + "题");
                    questionNumText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    typeImage.setImageResource(R.mipmap.icon_online_test_time);
                    questionNumText.setText(detailModel.getQuestion_num() + "题");
                    questionNumText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    typeImage.setImageResource(R.mipmap.icon_online_test_voice);
                    questionNumText.setText(detailModel.getQuestion_num() + "题");
                    questionNumText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Start and end are turned into strings, and now is taken in seconds so it can be
            // formatted in the same way.
            String startTime = String.valueOf(detailModel.getStart_time());
            String endTime = String.valueOf(detailModel.getEnd_time());
            String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
            // When status is 1 it compares start with end, and otherwise end with now, under
            // LianXiUtils format 12. If the two formatted values match, the range uses format 11,
            // and otherwise format 6.
            if (detailModel.getStatus() == 1) {
                if (LianXiUtils.formatTime(startTime, 12).equals(LianXiUtils.formatTime(endTime, 12))) {
                    timeText.setText(
                            LianXiUtils.formatTime(String.valueOf(detailModel.getStart_time()), 11) +
                                    "-" +
                                    LianXiUtils.formatTime(String.valueOf(detailModel.getEnd_time()), 11));
                } else {
                    timeText.setText(
                            LianXiUtils.formatTime(String.valueOf(detailModel.getStart_time()), 6) +
                                    "-" +
                                    LianXiUtils.formatTime(String.valueOf(detailModel.getEnd_time()), 6));
                }
            } else {
                if (LianXiUtils.formatTime(endTime, 12).equals(LianXiUtils.formatTime(currentTime, 12))) {
                    timeText.setText(
                            LianXiUtils.formatTime(String.valueOf(detailModel.getStart_time()), 11) +
                                    "-" +
                                    LianXiUtils.formatTime(String.valueOf(detailModel.getEnd_time()), 11));
                } else {
                    timeText.setText(
                            LianXiUtils.formatTime(String.valueOf(detailModel.getStart_time()), 6) +
                                    "-" +
                                    LianXiUtils.formatTime(String.valueOf(detailModel.getEnd_time()), 6));
                }
            }


            courseText.setText(detailModel.getCourse_name());
            teacherNameText.setText(detailModel.getTeacher_name());

            // Only type 1 shows the tip, worded by answer_show 1 or 0; any other answer_show hides
            // it, as does every other type.
            if (detailModel.getType() == 1) {
                tipText.setVisibility(View.VISIBLE);
                if (detailModel.getAnswer_show() == 1) {
                    tipText.setText("答案在学生做完后立即出现");
                } else if (detailModel.getAnswer_show() == 0) {
                    tipText.setText("答案在练习结束后出现");
                } else {
                    tipText.setVisibility(View.GONE);
                }
            } else {
                tipText.setVisibility(View.GONE);
            }

            // Status 1 hides the attachment lists and disables the start button, labeling it with
            // the start time in format 11, then shows the placeholder image and text.
            // imgviewLayout is hidden and then shown again, so it ends up visible.
            if (detailModel.getStatus() == 1) {
                imgRecycler.setVisibility(View.GONE);
                docRecycler.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                imgviewLayout.setVisibility(View.GONE);
                startAnswerButton.setClickable(false);
                if (detailModel.getType() == 3) {
                    startAnswerButton.setText(LianXiUtils.formatTime(String.valueOf(detailModel.getStart_time()), 11) + " 可开始录音");
                } else {
                    startAnswerButton.setText(LianXiUtils.formatTime(String.valueOf(detailModel.getStart_time()), 11) + " 可开始答题");
                }
                imgviewLayout.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.mipmap.icon_no_detail);
                emptyHintText.setText("详情内容将在开始后显示");
                picDocLayout.setVisibility(View.GONE);
            } else {
                // The divider appears only when both pictures and documents exist; each list is
                // shown and given a fresh adapter only when it has entries.
                startAnswerButton.setClickable(true);
                if (pictureResources != null && pictureResources.size() != 0 && docResources != null && docResources.size() != 0) {
                    splitView.setVisibility(View.VISIBLE);
                } else {
                    splitView.setVisibility(View.GONE);
                }
                if (pictureResources != null && pictureResources.size() != 0) {
                    imgRecycler.setVisibility(View.VISIBLE);
                    setupImageList(imgRecycler);
                } else {
                    imgRecycler.setVisibility(View.GONE);
                }
                if (docResources != null && docResources.size() != 0) {
                    docRecycler.setVisibility(View.VISIBLE);
                    setupDocList(docRecycler);
                } else {
                    docRecycler.setVisibility(View.GONE);
                }
                // With no attachments at all, the empty placeholder replaces the list area. When
                // there are attachments, imgviewLayout and picDocLayout keep whatever visibility
                // an earlier render gave them.
                if (pictureResources.size() == 0 && docResources.size() == 0) {
                    imgviewLayout.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_no_fujian);
                    emptyHintText.setText("该练习暂无附件");
                    picDocLayout.setVisibility(View.GONE);
                }

                // Chooses the bottom controls. Type 1 switches on myAnswerModel's status, while
                // types 2 and 3 switch on detailModel's status_student; onClick routes every type
                // by myAnswerModel's status.
                switch (detailModel.getType()) {
                    case 1:
                        bottomLayout2.setVisibility(View.GONE);
                        recordBar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        switch (detailModel.getAnswer_show()) {
                            case 0:
                                //答案在练习结束后显示
                                switch (myAnswerModel.getStatus()) {
                                    case 8:
                                        tipText.setVisibility(View.GONE);
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        startAnswerButton.setText("开始自批");
                                        // Compares now in seconds with end_time: for now=1000 and
                                        // end=2000, the label shows the end time in format 11 with
                                        // the self-mark suffix, and after the end it reads plain
                                        // "开始自批".
                                        if (System.currentTimeMillis() / 1000 < detailModel.getEnd_time()) {
                                            startAnswerButton.setText(LianXiUtils.formatTime(String.valueOf(detailModel.getEnd_time()), 11) + " 可开始自批");
                                        } else {
                                            startAnswerButton.setText("开始自批");
                                        }
                                        break;
                                    case 3:
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        startAnswerButton.setText("开始作答");
                                        break;
                                    case 4:
                                        tipText.setVisibility(View.GONE);
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        startAnswerButton.setText("立即订正");
                                        break;
                                    default:
                                        tipText.setVisibility(View.GONE);
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        startAnswerButton.setText("查看我的作答卷");
                                        break;
                                }
                                break;
                            case 1:
                                //答案在学生做完后立即显示
                                switch (myAnswerModel.getStatus()) {
                                    // Status 1 leaves the button as an earlier render or the
                                    // layout left it.
                                    case 1:
                                        break;
                                    case 8:
                                        tipText.setVisibility(View.GONE);
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        startAnswerButton.setText("开始自批");
                                        break;
                                    case 3:
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        startAnswerButton.setText("开始作答");
                                        break;
                                    case 4:
                                        tipText.setVisibility(View.GONE);
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        startAnswerButton.setText("立即订正");
                                        break;
                                    default:
                                        tipText.setVisibility(View.GONE);
                                        startAnswerButton.setVisibility(View.VISIBLE);
                                        startAnswerButton.setText("查看我的作答卷");
                                        break;
                                }
                                break;
                        }
                        break;
                    case 2:
                        bottomLayout2.setVisibility(View.GONE);
                        recordBar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        if (detailModel.getExist_subject() == 1) {
                            //存在主观题
                            switch (detailModel.getStatus_student()) {
                                case 1:
                                    startAnswerButton.setVisibility(View.VISIBLE);
                                    startAnswerButton.setText("待教师批阅");
                                    break;
                                case 3:
                                    startAnswerButton.setVisibility(View.VISIBLE);
                                    startAnswerButton.setText("开始作答");
                                    break;
                                case 4:
                                    startAnswerButton.setVisibility(View.VISIBLE);
                                    startAnswerButton.setText("立即订正");
                                    break;
                                case 5:
                                    startAnswerButton.setVisibility(View.VISIBLE);
                                    startAnswerButton.setText("查看我的作答卷");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            //不存在主观题
                            if (detailModel.getStatus_student() == 3) {
                                startAnswerButton.setVisibility(View.VISIBLE);
                                startAnswerButton.setText("开始作答");
                            } else if (detailModel.getStatus_student() == 4 && System.currentTimeMillis() / 1000 > detailModel.getEnd_time()) {
                                startAnswerButton.setVisibility(View.VISIBLE);
                                startAnswerButton.setText("立即订正");
                            } else {
                                startAnswerButton.setVisibility(View.VISIBLE);
                                startAnswerButton.setText("查看我的作答卷");
                            }
                        }
                        break;
                    case 3:
                        switch (detailModel.getStatus_student()) {
                            // A submitted recording (status 1) is shown for playback only.
                            // filePath becomes the URL for its voice key, so the play button plays
                            // the submitted audio, and voice_size sets the total time and the seek
                            // bar maximum.
                            case 1:
                                // Reads the first detail of the first question, so an empty list
                                // throws here; a null voice key throws at isEmpty.
                                voiceKey = myAnswerModel.getQuestion().get(0).getDetails().get(0).getVoice_key();
                                if (!voiceKey.isEmpty()) {
                                    filePath = LianXiUtils.getVoiceUrl(this, voiceKey);
                                }
                                bottomLayout2.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                recordBar.setVisibility(View.VISIBLE);
                                // voice_size must be an integer string, or parseInt throws.
                                totalTimeText.setText("/ " + AppUtils.formatDuration(Integer.parseInt(myAnswerModel.getQuestion().get(0).getDetails().get(0).getVoice_size())));
                                voiceSize = Integer.parseInt(myAnswerModel.getQuestion().get(0).getDetails().get(0).getVoice_size());
                                break;
                            case 3:
                                // Status 3 shows the start button when nothing has been recorded,
                                // and the retry and submit row with the player when a saved
                                // recording is still waiting.
                                if (fileName.isEmpty()) {
                                    bottomLayout2.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    startAnswerButton.setText("开始录音");
                                } else {
                                    bottomLayout2.setVisibility(View.VISIBLE);
                                    bottomLayout.setVisibility(View.GONE);
                                    retryButton.setText("重新录制");
                                    submitButton.setText("提交录音");
                                    recordBar.setVisibility(View.VISIBLE);
                                    totalTimeText.setText("/ " + durationText);
                                }
                                break;
                            // Status 5 shows the submitted recording like status 1 and also shows
                            // a level badge. An if_evaluate value other than A to D leaves the
                            // badge image unchanged.
                            case 5:
                                bottomLayout2.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                recordBar.setVisibility(View.VISIBLE);
                                totalTimeText.setText("/ " + AppUtils.formatDuration(Integer.parseInt(myAnswerModel.getQuestion().get(0).getDetails().get(0).getVoice_size())));
                                voiceKey = myAnswerModel.getQuestion().get(0).getDetails().get(0).getVoice_key();
                                if (!voiceKey.isEmpty()) {
                                    filePath = LianXiUtils.getVoiceUrl(this, voiceKey);
                                }
                                voiceSize = Integer.parseInt(myAnswerModel.getQuestion().get(0).getDetails().get(0).getVoice_size());
                                levelLayout.setVisibility(View.VISIBLE);
                                switch (myAnswerModel.getQuestion().get(0).getDetails().get(0).getIf_evaluate()) {
                                    case "A":
                                        levelImage.setBackground(getResources().getDrawable(R.mipmap.level_a));
                                        break;
                                    case "B":
                                        levelImage.setBackground(getResources().getDrawable(R.mipmap.level_b));
                                        break;
                                    case "C":
                                        levelImage.setBackground(getResources().getDrawable(R.mipmap.level_c));
                                        break;
                                    case "D":
                                        levelImage.setBackground(getResources().getDrawable(R.mipmap.level_d));
                                        break;
                                }
                                break;
                        }

                        break;
                    default:
                        break;
                }
            }
        }

        // Attachment mode hides the tip, title and both bottom layouts after the type branches
        // above may have shown them; this runs even when detailModel is null.
        if (fromType == 3) {
            tipText.setVisibility(View.GONE);
            contentTitleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.GONE);
            dividerView.setVisibility(View.INVISIBLE);
            if (docResources.size() == 0) {
                pictureResources.size();
            }
        }

    }

    /**
     * Builds a new vertical adapter over docResources on each render. Clicks open only word, pdf
     * and ppt files; other document types ignore the tap.
     */
    private void setupDocList(RecyclerView mRecyclerView) {
        docAdapter = new DocAdapter(this, docResources, docRecycler);
        docRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        docRecycler.setLayoutManager(layoutManager);
        docRecycler.setAdapter(docAdapter);

        //点击进入
        docAdapter.setOnItemClickListener(new DocAdapter.DocItemClickListener() {
            @Override
            public void onDocItemClick(int position) {
                // Reads the clicked entry from docResources by the adapter position, so the list
                // must not change between render and click.
                String fileType = docResources.get(position).getFile_type();
                if (fileType.equals("word") || fileType.equals("pdf") || fileType.equals("ppt")) {
                    openDocument(position);
                }
            }
        });
    }

    private void openDocument(int position) {
        // Passes the resource's file_key as the address, its sha1 as the id and its size as a
        // string.
        LianXiDetaileModel.ResourceBean model = docResources.get(position);
        openFileViewer(this, model.getFile_key(), model.getTitle(), model.getSha1(),
                model.getFile_type(), String.valueOf(model.getFile_size()));
    }

    /**
     * 预览文档
     */
    public void openFileViewer(Activity activity, String address, String fileName, String id, String ftype, String fsize) {
        // Joins the base URL with the key and id as query values, without encoding; base "B", key
        // "k" and id "s" give "B/viewer?key=k&id=s". The title is sent both as title and as fname.
        String url = LianXiUtils.getBaseUrl(activity) + "/viewer?key=" + address + "&id=" + id;
        Logger.logInfo("LianXiContentActivity" + LianXiUtils.getBaseUrl(activity));
        Intent intent = new Intent(activity, FileWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", fileName);
        intent.putExtra("fname", fileName);
        intent.putExtra("address", address);
        intent.putExtra("ftype", ftype);
        intent.putExtra("fsize", fsize);
        activity.startActivity(intent);
    }

    /**
     * Turns each picture's file_key into an image URL and gives the list to a new ImageAdapter. A
     * tap opens the pager on the whole list at the tapped position; urls is created as an
     * ArrayList, so the cast holds.
     */
    private void setupImageList(RecyclerView mRecyclerView) {
        List<String> urls = new ArrayList<>();
        for (LianXiDetaileModel.ResourceBean model : pictureResources) {
            String url = LianXiUtils.getImageUrl(this, model.getFile_key());
            urls.add(url);
        }
        imageAdapter = new ImageAdapter(LianXiContentActivity.this, urls, imgRecycler, 2);
        imgRecycler.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new ImageAdapter.ImageItemClickListener() {
            @Override
            public void onImageItemClick(int position) {
                launchActivity(newIntent(PhotoPagerActivity.class)
                        .putStringArrayListExtra("images", (ArrayList<String>) urls)
                        .putExtra("position", position));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes an open recording popup when the screen leaves the foreground.
        if (recordPopup != null) recordPopup.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Stops playback, clears the pending recording name, undoes the EventBus registration made
        // in initData and closes any popup.
        super.onDestroy();
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
        if (fileName != null) fileName = "";
        EventBus.getDefault().unregister(this);
        if (recordPopup != null) recordPopup.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Tells the caller to refresh, with type 777 and the current answer status. The status is
        // omitted when myAnswerModel is not loaded.
        Intent i = new Intent();
        i.putExtra("type", 777);
        if (myAnswerModel != null) {
            i.putExtra("switch_status", myAnswerModel.getStatus());
        }
        // isFastClick is always sent as true alongside the 777 type.
        i.putExtra("isFastClick", true);
        setResult(RESULT_OK, i);
        // finish here goes through the overridden finish below, which also stops playback.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 111) {
            int type = data.getIntExtra("type", -1);
            switch (type) {
                // 777 reloads this screen; 888 also sets RESULT_OK, with no extras, for this
                // activity's own caller before reloading. Other type values are ignored.
                case 777:
                    loadDetail();
                    break;
                case 888:
                    setResult(RESULT_OK);
                    loadDetail();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
    }
}
