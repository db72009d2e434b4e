/*
 * Runs a timed answer sheet for the question set described by the intent's SocketPackageModel. It
 * shows the set's material in a web, PDF or zip fragment, fills an AnalysisWebView answer card
 * from the cached question types, scores the student's choices and writes the result into the
 * local class record. Data goes from QuestionTypeCache through groupQuestions, which also sets the
 * shared mode and questionGroups fields, to the page through data_append; the page's callbacks
 * then pass answer JSON to buildAnswerModel. The page's onDismiss callback must run first, because
 * scoring, blank submission and total score all read questionGroups and mode. Submission ends in
 * submitRecord (after any image upload) or, on timeout or an end signal, in submitBlankRecord;
 * both save the record, post an EventBus message and finish.
 */
package cn.brarerix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.fragment.KetangTizuPdfFragment;
import cn.brarerix.fragment.KetangTizuWebFragment;
import cn.brarerix.fragment.KetangTizuZipFragment;
import cn.brarerix.model.QuestionTypeModel;
import cn.brarerix.utils.QuestionTypeCache;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.AnswerTiZuDaTiModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.CollectAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.CollectAnswerTiZuModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.SocketPackageModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Countdown;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.upload.FileUploader;
import cn.seldevex.smart.k12cloud.commonmodule.widget.AnalysisWebView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.EmptyCallbacks;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TizuAnswerActivity extends BaseActivity implements View.OnClickListener

{

    private LinearLayout timeLayout;
    private TextView timeCountView;
    private Button submitButton;
    private AnalysisWebView webView;
    private KetangTizuWebFragment webFragment;
    private KetangTizuPdfFragment pdfFragment;
    private KetangTizuZipFragment zipFragment;
    /**
     * Read from the "TYPE_MODEL" extra in initData; loadData copies its class uuid, version, file
     * type and class type into the fields below.
     */
    private SocketPackageModel typeModel;
    private String path;
    /**
     * Cached question types for this class, looked up by class uuid; groupQuestions turns them
     * into questionGroups and onDestroy drops the cache entry.
     */
    private List<QuestionTypeModel> questionTypes;
    /**
     * Set by each buildAnswerModel call, which also returns it into submitModel, so both hold the
     * same object after a submission attempt; getUserScore and getRightCount read it.
     */
    private CollectAnswerModel collectAnswer;
    /**
     * Reused holder whose list is replaced on every onDismiss callback before it is serialized
     * into answerJson.
     */
    private AnswerTiZuDaTiModel daTiModel = new AnswerTiZuDaTiModel();
    /**
     * Questions grouped by their bNumber in sorted group order; null until groupQuestions has run.
     * Which index is the group depends on mode (see buildAnswerModel).
     */
    List<List<QuestionTypeModel>> questionGroups = null;
    private String version;
    private int fileType;
    private String filePath;
    private Countdown countDownTimer;
    private TextView titleView;
    private String classUuid;
    private CollectAnswerModel submitModel = null;
    private int classType;
    private String answerJson;
    /**
     * "0" when the first question's bNumber is "0", otherwise "1"; set only inside groupQuestions,
     * so it stays null until the page's onDismiss callback has run.
     */
    private String mode;
    private File zipFile;
    /**
     * Number of cached question types, used as the total in the classType 3 record.
     */
    private int questionCount;
    /**
     * Last "EndAnswer" value from a type "43" socket message; 1 ends the answer right away with a
     * blank record.
     */
    private int endAnswer = 0;
    /**
     * Target path of the zip for multi-image answers, built fresh with the current time in each
     * buildAnswerModel call.
     */
    private String zipPath = null;
    private String zipName = null;
    /**
     * Image paths the page reports with the answer; any non-empty list sends confirmSubmit through
     * uploadAnswer instead of straight to submitRecord.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Files handed to FileUtils.zipFiles; filled only when there is more than one image.
     */
    private File[] imageFiles;
    /**
     * Copied from the page's is_answer flag; confirmSubmit refuses to submit while it is false.
     */
    private boolean hasAnswered;
    private String tipMessage = "";
    /**
     * Stays "1" unless getUserScore or getRightCount finds an answer of type 1 or 2, which sets it
     * to "0"; submitRecord stores it as reserve_4.
     */
    private String reserveFlag = "1";

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_tizu_answer;
    }

    /**
     * Back presses are swallowed, so in this class the activity ends only through the finish()
     * calls in submitRecord and submitBlankRecord.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Binds the timer, submit button, answer-card web view and title; the submit button asks the
     * page for its answer data.
     */
    @Override
    public void initViews() {
        timeLayout = (LinearLayout) findView(R.id.time_layout);
        timeCountView = (TextView) findView(R.id.time_count_tv);
        submitButton = (Button) findView(R.id.submit_tv);
        webView = (AnalysisWebView) findView(R.id.tizu_answer_webview);
        titleView = (TextView) findView(R.id.title);
        submitButton.setOnClickListener(this);
    }

    /**
     * Registers for EventBus and socket messages, then reads the launching extras before building
     * the web callbacks and fragment. The opening timer is started with 7200 and countUp false,
     * which shows the "计时" label and needs no socket message.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        SocketManager.getInstance().addListener(this);

        Bundle bundle = getIntent().getExtras();
        typeModel = (SocketPackageModel) bundle.getSerializable("TYPE_MODEL");
        path = bundle.getString("TYPE_PATH");
        initWebView();
        loadData();
        startCountdown(7200, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
    }

    /**
     * When typeModel is null every field keeps its default, so fileType is 0 and loadFragment
     * falls to the default web fragment with a null class uuid.
     */
    private void loadData() {
        if (typeModel != null) {
            questionTypes = QuestionTypeCache.get(typeModel.getClassUuid());
            version = typeModel.getVersion();
            fileType = typeModel.getFileType();
            filePath = path;
            classUuid = typeModel.getClassUuid();
            classType = typeModel.getClassType();
            questionCount = questionTypes.size();
            titleView.setText(typeModel.getClassTitle());
        }
        loadFragment();
    }

    /**
     * fileType 9 and any unlisted value both show the web fragment keyed by class uuid; 5 or 10
     * show the zip fragment and 2 the PDF fragment, both fed the TYPE_PATH file path.
     */
    private void loadFragment() {
        if (fileType == 9) {
            webFragment = KetangTizuWebFragment.newInstance(classUuid);
            switchFragment(null, webFragment);
        } else if (fileType == 5 || fileType == 10) {
            zipFragment = KetangTizuZipFragment.newInstance(filePath);
            switchFragment(null, zipFragment);
        } else if (fileType == 2) {
            pdfFragment = KetangTizuPdfFragment.newInstance(filePath);
            switchFragment(null, pdfFragment);
        } else {
            webFragment = KetangTizuWebFragment.newInstance(classUuid);
            switchFragment(null, webFragment);
        }
    }

    /**
     * With a null source the container is simply replaced; otherwise the source is hidden and the
     * target added on first use or just shown again, so fragments keep their state between
     * switches. Calls in this class always pass null as the source.
     */
    public void switchFragment(BaseFragment from, BaseFragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (from == null) {
            if (to != null) {
                transaction.replace(R.id.tizu_content_framelayout, to);
                transaction.commit();
            }
        } else if (!to.isAdded()) {
            transaction.hide(from).add(R.id.tizu_content_framelayout, to).commit();
        } else {
            transaction.hide(from).show(to).commit();
        }

    }

    /**
     * Installs the page-to-native callbacks that drive the whole answer flow: filling the card,
     * picking photos, opening the write board and receiving the final answer data.
     */
    private void initWebView() {
        webView.setJavaScriptCallBack(new EmptyCallbacks() {
            @Override
            public void onDismiss() {
                // Groups and converts the questions off the main thread; the result comes back on
                // the main thread, so the web view can be touched in onSuccess.
                TizuAnswerActivity.this.createDaTiObservable().subscribe(new SingleObserver<List<AnswerTiZuDaTiModel.ListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<AnswerTiZuDaTiModel.ListBean> t) {
                        daTiModel.setList(t);
                        answerJson = AppUtils.getGson().toJson(daTiModel);
                        // The data_append flag is 0 in mode "1" and 1 in mode "0".
                        if (mode.equals("1")) {
                            appendWebData(answerJson, false);
                        } else {
                            appendWebData(answerJson, true);
                        }
                        // Runs after the card data has been appended so the images it adds are
                        // scaled as well.
                        scaleWebImages();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }
                });

            }

            @Override
            public void onProgress(int progress) {
                // progress is taken as the number of images already used, so the picker allows the
                // rest of four: with progress 1 up to 3 photos can be picked. Each picked path is
                // pushed into the page one at a time.
                com.norrito.photovideopicker.PhotoPicker.from(TizuAnswerActivity.this)
                        .maxCount(4 - progress).showGif(false).start(new com.norrito.photovideopicker.listener.OnPhotoPickListener() {
                    @Override
                    public void onPicked(ArrayList<String> photos) {
                        for (int i = 0; i < photos.size(); i++) {
                            loadImage(photos.get(i));
                        }
                    }
                });
            }

            @Override
            public void onIndex(int index) {
                // Request code 1001 is matched in onActivityResult, which loads the drawn image
                // into the page.
                navigateForResult(AnswerWriteBoardActivity.class, 1001);

            }

            // Receives the page's answer JSON and optional hint text. Empty data, a parse or
            // scoring exception, or an offline socket each end with a toast, and nothing is
            // submitted.
            @Override
            public void onPair(String s, String tipMessage) {
                Logger.logInfo("onGetQuestioncardData = " + s);
                if (TextUtils.isEmpty(s))
                    showToast("数据有误");
                else {
                    // The hint is stored before building the model so that confirmSubmit can show
                    // it as the dialog message.
                    TizuAnswerActivity.this.tipMessage = tipMessage;
                    try {
                        submitModel = buildAnswerModel(s);
                        //确保socket在线才提交
                        if (isSocketConnected()) {
                            confirmSubmit();
                        } else {
                            showToast("PC大屏已断开,无法提交答案!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("数据有误");
                    }
                }
            }
        });
    }

    /**
     * Turns the page's answer JSON into a CollectAnswerModel, scoring each choice against the
     * grouped key answers. It reads questionGroups and mode, so groupQuestions must have run
     * already. It also sets hasAnswered, imageList, zipFile and zipName, which confirmSubmit and
     * the upload methods use later.
     */
    private CollectAnswerModel buildAnswerModel(String data) {
        collectAnswer = new CollectAnswerModel();
        collectAnswer.setKid(UserAccountManager.getInstance().getLoginUser(this).getKid());
        collectAnswer.setVersion(version);
        CollectAnswerTiZuModel zuModel = AppUtils.getGson().fromJson(data, CollectAnswerTiZuModel.class);
        //是否有答案,没有答案不能提交
        if (zuModel.isIs_answer()) {
            hasAnswered = true;
        } else {
            hasAnswered = false;
        }
        //图片路径
        imageList = zuModel.getAnswer_img();
        collectAnswer.setImgAdressList(imageList);
        // A fresh timestamped zip path is made on every call, so repeated submissions never reuse
        // an earlier zip name.
        zipPath = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.RESOURCE).toString() + "/" + System.currentTimeMillis() + ".zip";
        zipFile = new File(zipPath);
        if (imageList == null || imageList.isEmpty()) {
            collectAnswer.setZipPackageName("");
        } else {
            // Several images are zipped later under zipPath, and the package name is the zip's
            // file name: ".../123.zip" gives "123.zip". The list is reversed in place first.
            if (imageList.size() > 1) {
                Collections.reverse(imageList);
                zipName = zipFile.getAbsolutePath().substring(zipFile.getAbsolutePath().lastIndexOf("/") + 1);
            } else {
                // A single image is uploaded as it is, so zipFile points at the image and the name
                // is its own: "/x/y/a.jpg" gives "a.jpg".
                zipFile = new File(imageList.get(0));
                zipName = zipFile.getAbsolutePath().substring(zipFile.getAbsolutePath().lastIndexOf("/") + 1);
            }
            collectAnswer.setZipPackageName(zipName);
        }

        List<CollectAnswerModel.AnswerBean> answerBeanList = new ArrayList<>();
        // z counts every answer across all groups, starting at 1 for the first; it only feeds the
        // fallback uuid.
        int z = 0;
        for (int i = 0; i < zuModel.getQuestion().size(); i++) {
            List<CollectAnswerTiZuModel.QuestionBean.ListBean> listBeen = zuModel.getQuestion().get(i).getList();
            //按照列号的json数据
            for (int j = 0; j < listBeen.size(); j++) {
                z++;
                CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
                // The page's outer list i and inner list j are swapped against questionGroups in
                // mode "0" ([j][i]) but not in mode "1" ([i][j]). If mode is neither, uuid, right
                // and score stay unset.
                if (mode.equals("0")) {
                    if (TextUtils.isEmpty(questionGroups.get(j).get(i).getUuid())) {
                        // The expression in parentheses is summed as numbers before the string
                        // join: with i=0, j=1, z=2 and time M the uuid is M+4.
                        answerBean.setUuid("" + (i + j + System.currentTimeMillis() + i + j + z));
                    } else {
                        answerBean.setUuid("" + questionGroups.get(j).get(i).getUuid());
                    }
                } else if (mode.equals("1")) {
                    if (TextUtils.isEmpty(questionGroups.get(i).get(j).getUuid())) {
                        answerBean.setUuid("" + (i + j + System.currentTimeMillis() + i + j + z));
                    } else {
                        answerBean.setUuid("" + questionGroups.get(i).get(j).getUuid());
                    }
                }
                answerBean.setOption(listBeen.get(j).getSelectedOptions());
                // "single" gets full score only when both key and choice are non-empty and
                // matchLevel returns 0; anything else is right 0 with score "0".
                if (listBeen.get(j).getQuestionType().equals("single")) {
                    answerBean.setType(1);
                    if (mode.equals("0")) {
                        if (!TextUtils.isEmpty(questionGroups.get(j).get(i).getAnswer()) && !TextUtils.isEmpty(listBeen.get(j).getSelectedOptions())) {
                            if (AppUtils.matchLevel(questionGroups.get(j).get(i).getAnswer(), listBeen.get(j).getSelectedOptions())
                                    == 0) {
                                answerBean.setRight(1);
                                answerBean.setScore(questionGroups.get(j).get(i).getScore());
                            } else {
                                answerBean.setRight(0);
                                answerBean.setScore("0");
                            }
                        } else {
                            answerBean.setRight(0);
                            answerBean.setScore("0");
                        }
                    } else if (mode.equals("1")) {
                        if (!TextUtils.isEmpty(questionGroups.get(i).get(j).getAnswer()) && !TextUtils.isEmpty(listBeen.get(j).getSelectedOptions())) {
                            if (AppUtils.matchLevel(questionGroups.get(i).get(j).getAnswer(), listBeen.get(j).getSelectedOptions())
                                    == 0) {
                                answerBean.setRight(1);
                                answerBean.setScore(questionGroups.get(i).get(j).getScore());
                            } else {
                                answerBean.setRight(0);
                                answerBean.setScore("0");
                            }
                        } else {
                            answerBean.setRight(0);
                            answerBean.setScore("0");
                        }
                    }
                } else if (listBeen.get(j).getQuestionType().equals("multi")) {
                    // For "multi", matchLevel 0 gives right 1 and full score, 1 gives right 0 with
                    // the question's missingScore, and any other value gives "0".
                    answerBean.setType(1);
                    /**没有答案不得分,部分答对得分,全部答对得分*/
                    if (mode.equals("0")) {
                        if (!TextUtils.isEmpty(questionGroups.get(j).get(i).getAnswer()) && !TextUtils.isEmpty(listBeen.get(j).getSelectedOptions())) {
                            if (AppUtils.matchLevel(questionGroups.get(j).get(i).getAnswer(), listBeen.get(j).getSelectedOptions())
                                    == 0) {
                                answerBean.setRight(1);
                                answerBean.setScore(questionGroups.get(j).get(i).getScore());
                            } else if (AppUtils.matchLevel(questionGroups.get(j).get(i).getAnswer(),
                                    listBeen.get(j).getSelectedOptions()) == 1) {
                                answerBean.setRight(0);
                                answerBean.setScore(questionGroups.get(j).get(i).getMissingScore());
                            } else {
                                answerBean.setRight(0);
                                answerBean.setScore("0");
                            }
                        } else {
                            answerBean.setRight(0);
                            answerBean.setScore("0");
                        }
                    } else if (mode.equals("1")) {
                        if (!TextUtils.isEmpty(questionGroups.get(i).get(j).getAnswer()) && !TextUtils.isEmpty(listBeen.get(j).getSelectedOptions())) {
                            if (AppUtils.matchLevel(questionGroups.get(i).get(j).getAnswer(), listBeen.get(j).getSelectedOptions())
                                    == 0) {
                                answerBean.setRight(1);
                                answerBean.setScore(questionGroups.get(i).get(j).getScore());
                            } else if (AppUtils.matchLevel(questionGroups.get(i).get(j).getAnswer(),
                                    listBeen.get(j).getSelectedOptions()) == 1) {
                                answerBean.setRight(0);
                                answerBean.setScore(questionGroups.get(i).get(j).getMissingScore());
                            } else {
                                answerBean.setRight(0);
                                answerBean.setScore("0");
                            }
                        } else {
                            answerBean.setRight(0);
                            answerBean.setScore("0");
                        }
                    }
                } else if (listBeen.get(j).getQuestionType().equals("2")) {
                    answerBean.setType(2);
                    if (mode.equals("0")) {
                        if (!TextUtils.isEmpty(questionGroups.get(j).get(i).getAnswer()) && !TextUtils.isEmpty(listBeen.get(j).getSelectedOptions())) {
                            if (questionGroups.get(j).get(i).getAnswer().equals(listBeen.get(j).getSelectedOptions())) {
                                answerBean.setRight(1);
                                answerBean.setScore(questionGroups.get(j).get(i).getScore());
                            } else {
                                answerBean.setRight(0);
                                answerBean.setScore("0");
                            }
                        } else {
                            answerBean.setRight(0);
                            answerBean.setScore("0");
                        }
                    } else if (mode.equals("1")) {
                        if (!TextUtils.isEmpty(questionGroups.get(i).get(j).getAnswer()) && !TextUtils.isEmpty(listBeen.get(j).getSelectedOptions())) {
                            if (questionGroups.get(i).get(j).getAnswer().equals(listBeen.get(j).getSelectedOptions())) {
                                answerBean.setRight(1);
                                answerBean.setScore(questionGroups.get(i).get(j).getScore());
                            } else {
                                answerBean.setRight(0);
                                answerBean.setScore("0");
                            }
                        } else {
                            answerBean.setRight(0);
                            answerBean.setScore("0");
                        }
                    }
                } else {
                    // Every other question type is stored with right 2 and an empty score; the
                    // score sums skip empty strings, so these add nothing.
                    answerBean.setType(3);
                    answerBean.setRight(2);
                    answerBean.setScore("");
                }
                answerBean.setNumber(listBeen.get(j).getNumber());
                answerBean.setInput("");
                answerBeanList.add(answerBean);
            }

        }
        collectAnswer.setAnswer(answerBeanList);
        return collectAnswer;
    }

    /**
     * 构造Observable对象
     */
    private Single<List<AnswerTiZuDaTiModel.ListBean>> createDaTiObservable() {
        // Emits questionGroups (also storing it and mode in the fields) on a computation thread,
        // then maps each question to one answer-card entry. Any exception, including a bNumber or
        // sNumber that does not parse, reaches the observer's onError as a toast.
        return Single.create(
                new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> emitter) throws Exception {
                        try {
                            questionGroups = groupQuestions();
                            if (questionGroups == null) {
                                emitter.onError(new Throwable());
                            }
                            emitter.onSuccess(questionGroups);
                        } catch (Exception e) {
                            emitter.onError(e);
                        }

                    }
                })
                .map(new Function<List<List<QuestionTypeModel>>, List<AnswerTiZuDaTiModel.ListBean>>() {
                    @Override
                    public List<AnswerTiZuDaTiModel.ListBean> apply(List<List<QuestionTypeModel>> list) throws Exception {
                        List<AnswerTiZuDaTiModel.ListBean> listBeens = new ArrayList<>();
                        for (int j = 0; j < list.size(); j++) {
                            for (int k = 0; k < list.get(j).size(); k++) {
                                // Type 1 answers longer than one character become "multi": key
                                // "AC" gives "multi", "B" gives "single".
                                if (list.get(j).get(k).getType() == 1) {
                                    AnswerTiZuDaTiModel.ListBean listBeen = new AnswerTiZuDaTiModel.ListBean();
                                    // number and id are both the parsed sNumber, so a non-numeric
                                    // sNumber aborts the whole conversion with
                                    // NumberFormatException.
                                    listBeen.setNumber(Integer.parseInt(list.get(j).get(k).getsNumber()));
                                    listBeen.setId(Integer.parseInt(list.get(j).get(k).getsNumber()));
                                    // In mode "0" the group number is the position inside the
                                    // group plus one; in mode "1" it is the value
                                    // AppUtils.parseChineseNumber returns for the question's
                                    // bNumber.
                                    if (mode.equals("0")) {
                                        listBeen.setBNumber(k + 1);
                                    } else if (mode.equals("1")) {
                                        listBeen.setBNumber((int) AppUtils.parseChineseNumber(list.get(j).get(k).getbNumber()));
                                    } else {
                                        listBeen.setBNumber(k + 1);
                                    }
                                    listBeen.setType_id(1);
                                    listBeen.setType_name(list.get(j).get(k).getbTitle());
                                    if (list.get(j).get(k).getAnswer().length() > 1) {
                                        listBeen.setQuestionType("multi");
                                    } else {
                                        listBeen.setQuestionType("single");
                                    }
                                    listBeen.setOptionsNumber(list.get(j).get(k).getOptionNum());
                                    listBeen.setTitle("");
                                    listBeens.add(listBeen);
                                } else if (list.get(j).get(k).getType() == 2) {
                                    AnswerTiZuDaTiModel.ListBean listBeen = new AnswerTiZuDaTiModel.ListBean();
                                    listBeen.setNumber(Integer.parseInt(list.get(j).get(k).getsNumber()));
                                    listBeen.setId(Integer.parseInt(list.get(j).get(k).getsNumber()));
                                    if (mode.equals("0")) {
                                        listBeen.setBNumber(k + 1);
                                    } else if (mode.equals("1")) {
                                        listBeen.setBNumber((int) AppUtils.parseChineseNumber(list.get(j).get(k).getbNumber()));
                                    } else {
                                        listBeen.setBNumber(k + 1);
                                    }
                                    listBeen.setType_id(2);
                                    listBeen.setType_name(list.get(j).get(k).getbTitle());
                                    listBeen.setQuestionType("2");
                                    listBeen.setOptionsNumber(list.get(j).get(k).getOptionNum());
                                    listBeen.setTitle("");
                                    listBeens.add(listBeen);
                                } else {
                                    // Any type other than 1 or 2 becomes type_id 3 with
                                    // questionType "3", which buildAnswerModel scores as unscored
                                    // (right 2).
                                    AnswerTiZuDaTiModel.ListBean listBeen = new AnswerTiZuDaTiModel.ListBean();
                                    listBeen.setNumber(Integer.parseInt(list.get(j).get(k).getsNumber()));
                                    listBeen.setId(Integer.parseInt(list.get(j).get(k).getsNumber()));
                                    if (mode.equals("0")) {
                                        listBeen.setBNumber(k + 1);
                                    } else if (mode.equals("1")) {
                                        listBeen.setBNumber((int) AppUtils.parseChineseNumber(list.get(j).get(k).getbNumber()));
                                    } else {
                                        listBeen.setBNumber(k + 1);
                                    }
                                    listBeen.setType_id(3);
                                    listBeen.setType_name(list.get(j).get(k).getbTitle());
                                    listBeen.setQuestionType("3");
                                    listBeen.setOptionsNumber(list.get(j).get(k).getOptionNum());
                                    listBeen.setTitle("");
                                    listBeens.add(listBeen);
                                }
                            }

                        }
                        return listBeens;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Raw Comparator used on the group-number strings; non-String items fail the cast. Strings are
     * ordered by the double AppUtils.parseChineseNumber gives them, and equal values compare as 0,
     * so Collections.sort's stable order keeps them as they were.
     */
    public static class ScoreComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareNumbers((String) o1, (String) o2);
        }

        public int compareNumbers(String s1, String s2) {
            double i1 = AppUtils.parseChineseNumber(s1);
            double i2 = AppUtils.parseChineseNumber(s2);
            return Double.compare(i1, i2);
        }
    }

    /**
     * Returns null when there are no question types; if an exception occurs partway through, the
     * list built so far is returned. Labels [B, A, B] for q0..q2, with A sorting first, dedupe to
     * [B, A], sort to [A, B] and give [[q1], [q0, q2]], each group keeping the original question
     * order.
     */
    public List<List<QuestionTypeModel>> groupQuestions() {
        List<List<QuestionTypeModel>> result = null;
        try {
            if (questionTypes != null && questionTypes.size() > 0) {
                List<String> bNumberList = new ArrayList<>();
                for (int j = 0; j < questionTypes.size(); j++) {
                    bNumberList.add(questionTypes.get(j).getbNumber()
                    );
                }
                // mode is taken from the first question only, before deduplication and sorting.
                if (bNumberList.get(0).equals("0")) {
                    mode = "0";
                } else {
                    mode = "1";
                }
                removeDuplicates(bNumberList);
                //对大题编号进行排序
                if (bNumberList.size() > 0 && !bNumberList.get(0).equals("") && bNumberList.get(0) != null) {
                    Collections.sort(bNumberList, new ScoreComparator());
                }
                result = new ArrayList<>();
                for (int i = 0; i < bNumberList.size(); i++) {
                    List<QuestionTypeModel> groups = new ArrayList<>();
                    for (int j = 0; j < questionTypes.size(); j++) {
                        if (questionTypes.get(j).getbNumber().equals(bNumberList.get(i)))
                            groups.add(questionTypes.get(j));
                    }
                    result.add(groups);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 移除重复的大题数量
     */
    public static List<String> removeDuplicates(List<String> bigNumber) {
        Set<String> set = new LinkedHashSet<>();
        set.addAll(bigNumber);
        bigNumber.clear();
        bigNumber.addAll(set);
        return bigNumber;
    }

    /**
     * Only socket type "43" is handled. Missing "EndSecond" or "EndAnswer" keys read as 0 through
     * optInt. EndAnswer 1 ends the answer with a blank record at once; otherwise the timer is
     * restarted with EndSecond and countUp true.
     */
    @Override
    public void onMessage(String type, String data) {
        if (type.equals("43")) {
            try {
                // The timer changes to the red style before the JSON is parsed, so it changes even
                // when the data then fails to parse.
                timeLayout.setBackgroundResource(R.drawable.time_down_count_drawable);
                timeCountView.setTextColor(getResources().getColor(R.color._E2443C));
                JSONObject jsonObject = new JSONObject(data);
                int time = jsonObject.optInt("EndSecond");
                endAnswer = jsonObject.optInt("EndAnswer");
                if (endAnswer == 1) {
                    submitBlankRecord();
                } else {
                    showToast("已开始倒计时");
                    startCountdown(time, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any running timer is cancelled and dropped first, so only one Countdown ever reports to this
     * activity. Both kinds of timer write a blank record when they finish.
     */
    private void startCountdown(int time, final boolean countUp) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new Countdown(time, countUp);
        countDownTimer.setListener(new Countdown.CountdownListener() {
            @Override
            public void onTick(Long timeInFuture) {
                // The ten-second warning is shown only for the timer started from a socket message
                // (countUp true).
                if (countUp && timeInFuture == 10) {
                    showToast("还剩10秒，请尽快提交");
                }
            }

            @Override
            public void onError(String text) {
            }

            @Override
            public void onFinish() {
                submitBlankRecord();
            }

            @Override
            public void onTimeText(String timeText) {
                // countUp true shows the "倒计时" label and false shows "计时", followed by the text
                // Countdown provides.
                if (countUp) {
                    timeCountView.setText("倒计时  " + timeText);
                } else {
                    timeCountView.setText("计时  " + timeText);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The button only asks the page for its data; the submission itself continues through the
        // onPair callback.
        if (view.getId() == R.id.submit_tv) {
            requestDataDetails();
        }
    }

    /**
     * 提交前确认
     */
    private void confirmSubmit() {
        // Does nothing without a built model. In the dialog the confirm button uploads images
        // first if there are any and otherwise writes the record directly; finally dismisses the
        // dialog even when submission throws.
        if (submitModel != null) {
            if (hasAnswered) {
                ConfirmDialog.show(this, "你确定要提交吗？", TextUtils.isEmpty(tipMessage)
                        ? "检查仔细哦，提交后不能修改" : tipMessage, "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (imageList != null && !imageList.isEmpty()) {
                                uploadAnswer();
                            } else {
                                submitRecord();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dialog.dismiss();
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                showToast("你尚未答题，不能提交答案");
            }

        }
    }

    /**
     * 提交作答结果
     */
    private void submitRecord() {
        // Marks the class record as committed and stores the answer JSON. classType 4 records
        // total and earned scores, 3 records question count and correct count, and any other type
        // leaves both unchanged.
        ClassRecordModel recordModel = DbUtil.getClassRecordService().query(classUuid);
        recordModel.setCommit_time(System.currentTimeMillis() + "");
        recordModel.setIsCommited(true);
        if (classType == 4) {
            recordModel.setAll_number(String.valueOf(getTotalScore()));
            recordModel.setRight_number(String.valueOf(getUserScore()));
        } else if (classType == 3) {
            recordModel.setAll_number(questionCount + "");
            recordModel.setRight_number(getRightCount() + "");
        }
        // getUserScore and getRightCount update reserveFlag as they run, so this line must stay
        // after them to store the flag they settle on.
        recordModel.setReserve_4(reserveFlag);
        // This local copy of the submitted model's JSON is what gets saved and sent; the field of
        // the same name holds the answer-card data instead.
        String answerJson = AppUtils.getGson().toJson(submitModel);
        recordModel.setAnswer_json(answerJson);
        DbUtil.getClassRecordService().saveOrUpdate(recordModel);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().requestCodeC));
        // The same JSON is sent as socket message "41" after the local save, and the activity then
        // finishes.
        SocketManager.getInstance().sendMessage("41", answerJson);
        hideLoading();
        finish();

    }

    /**
     * 提交空答案
     */
    private void submitBlankRecord() {
        CollectAnswerModel collectAnswer = new CollectAnswerModel();
        List<CollectAnswerModel.AnswerBean> answerBeans = new ArrayList<>();
        collectAnswer.setKid(UserAccountManager.getInstance().getLoginUser(this).getKid());
        for (int j = 0; j < questionGroups.size(); j++) {
            for (int k = 0; k < questionGroups.get(j).size(); k++) {
                CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
                answerBean.setUuid(questionGroups.get(j).get(k).getUuid());
                answerBean.setScore(questionGroups.get(j).get(k).getScore());
                answerBean.setInput("");
                answerBean.setRight(2);
                answerBean.setOption("");
                answerBeans.add(answerBean);
            }
        }
        collectAnswer.setAnswer(answerBeans);
        // The image list is emptied in place, so no images are stored with the blank answer.
        if (imageList != null) {
            imageList.clear();
        }
        collectAnswer.setImgAdressList(imageList);
        ClassRecordModel recordModel = DbUtil.getClassRecordService().query(classUuid);
        recordModel.setCommit_time(System.currentTimeMillis() + "");
        recordModel.setSingle_correct(2);
        recordModel.setAnswer_json(AppUtils.getGson().toJson(collectAnswer));
        // The earned count is always "0" here, while the total follows the same classType rule as
        // submitRecord.
        if (classType == 4) {
            recordModel.setAll_number(String.valueOf(getTotalScore()));
            recordModel.setRight_number("0");
        } else if (classType == 3) {
            recordModel.setAll_number(questionCount + "");
            recordModel.setRight_number("0");
        }
        recordModel.setIsCommited(false);
        DbUtil.getClassRecordService().saveOrUpdate(recordModel);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().requestCodeC));
        finish();
    }

    /**
     * 提交图片答案
     */
    private void uploadAnswer() {
        showLoading();
        submitButton.setEnabled(false);
        Map<String, String> request;
        if (imageList != null) {
            if (imageList.size() > 1) {
                imageFiles = new File[imageList.size()];
                // Only the paths are copied into File objects here; zipping and upload happen
                // asynchronously in compressAndUpload.
                for (int i = 0; i < imageList.size(); i++) {
                    File file = new File(imageList.get(i));
                    imageFiles[i] = file;
                }
                compressAndUpload();
            } else {
                request = new HashMap<>();
                request.put("name", zipName);
                request.put("type", "1");
                FileUploader.upload(zipFile, request).subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        Logger.logInfo("onSuccess__上传成功" + s);
                        showToast("作答成功");
                        submitRecord();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("答题上传失败");
                        dismissLoading();
                        submitButton.setEnabled(true);
                        Logger.logInfo("onError__上传失败" + e.getMessage());
                    }
                });
            }

        }

    }

    /**
     * 压缩成功后上传
     */
    private void compressAndUpload() {
        Single.create(
                new SingleOnSubscribe<Boolean>() {

                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        try {
                            Boolean isSuccess = FileUtils.zipFiles(imageFiles, zipPath, true);
                            emitter.onSuccess(isSuccess);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The original exception is printed and replaced by a fixed message,
                            // which the observer's onError only logs.
                            emitter.onError(new Throwable("图片压缩失败"));
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean flag) {
                        if (flag) {
                            Map<String, String> request;
                            request = new HashMap<>();
                            request.put("name", zipName);
                            request.put("type", "3");
                            FileUploader.upload(zipFile, request).subscribe(new SingleObserver<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onSuccess(String s) {
                                    showToast("作答成功");
                                    Logger.logInfo("onSuccess__上传成功" + s);
                                    submitRecord();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showToast("答题上传失败");
                                    dismissLoading();
                                    submitButton.setEnabled(true);
                                }
                            });
                        } else {
                            showToast("图片压缩失败");
                            dismissLoading();
                            submitButton.setEnabled(true);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logInfo("Error" + e.getMessage());
                        dismissLoading();
                        submitButton.setEnabled(true);
                    }
                });

    }

    /**
     * Injects a script that limits every img in the page to the view's width.
     */
    private void scaleWebImages() {
        webView.loadUrl("javascript:" +
                "(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++) " +
                " {var img = objs[i];    img.style.maxWidth = '100%';img.style.height='100%';}" +
                "})()");
    }

    /**
     * 添加网页答案
     */
    private void appendWebData(String str, boolean flag) {
        try {
            String js = "data_append(" + str + "," + (!flag ? 0 : 1) + ")";
            webView.evaluateJs(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载图片
     */
    public void loadImage(String imagePath) {
        try {
            // escape the path so it stays inside the single-quoted JS string
            String safePath = imagePath == null ? null : imagePath.replace("\\", "\\\\").replace("'", "\\'");
            String js = "get_img_tml('" + safePath + "')";
            webView.evaluateJs(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the page for its answer data; exceptions from the script call are only printed.
     */
    private void requestDataDetails() {
        try {
            String js = "get_data_details()";
            webView.evaluateJs(js);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sums every grouped question's score, skipping empty ones: "2", "3" and "" give 5.0. A
     * non-numeric score throws NumberFormatException.
     */
    private double getTotalScore() {
        double score = 0;
        if (questionGroups != null && questionGroups.size() != 0) {
            for (int i = 0; i < questionGroups.size(); i++) {
                for (int j = 0; j < questionGroups.get(i).size(); j++) {
                    String str = questionGroups.get(i).get(j).getScore();
                    if (!TextUtils.isEmpty(str)) {
                        score += Double.parseDouble(str);
                    }
                }
            }
        }
        return score;
    }

    /**
     * Sums the earned scores in the last built answer model, skipping empty strings, so unscored
     * type 3 answers add nothing. Any type 1 or 2 answer also sets reserveFlag to "0".
     */
    private double getUserScore() {
        double score = 0;
        if (collectAnswer != null && collectAnswer.getAnswer().size() != 0) {
            for (int i = 0; i < collectAnswer.getAnswer().size(); i++) {
                if (collectAnswer.getAnswer().get(i).getType() == 1
                        || collectAnswer.getAnswer().get(i).getType() == 2) {
                    reserveFlag = "0";
                }
                String str = collectAnswer.getAnswer().get(i).getScore();
                if (!TextUtils.isEmpty(str)) {
                    score += Double.parseDouble(str);
                }
            }
        }
        return score;
    }

    /**
     * Adds the right value of each type 1 or 2 answer, which buildAnswerModel sets to 0 or 1, so
     * this is the number answered correctly; it updates reserveFlag the same way as getUserScore.
     */
    private int getRightCount() {
        int count = 0;
        if (collectAnswer != null && collectAnswer.getAnswer().size() != 0) {
            for (int i = 0; i < collectAnswer.getAnswer().size(); i++) {
                if (collectAnswer.getAnswer().get(i).getType() == 1
                        || collectAnswer.getAnswer().get(i).getType() == 2) {
                    reserveFlag = "0";
                }
                if (collectAnswer.getAnswer().get(i).getType() == 1
                        || collectAnswer.getAnswer().get(i).getType() == 2) {
                    int right = collectAnswer.getAnswer().get(i).getRight();
                    if (!TextUtils.isEmpty(right + "")) {
                        count += right;
                    }
                }
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for request 1001, started from the page's onIndex callback, are
        // used; an empty image path shows a toast instead.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                String imagePath = data.getStringExtra("VIEW_CAPTURE_PATH");
                if (!TextUtils.isEmpty(imagePath)) {
                    loadImage(imagePath);
                } else {
                    showToast("获取手写版图片失败");
                }
            }
        }
    }

    /**
     * Cancels the timer, closes any confirm dialog and unregisters from EventBus and the socket so
     * no callbacks reach a destroyed activity; the cached question types for this class are
     * dropped as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null)
            countDownTimer.cancel();
        ConfirmDialog.dismissIfShowing();
        EventBus.getDefault().unregister(this);
        SocketManager.getInstance().removeListener(this);
        QuestionTypeCache.remove(classUuid);
    }
}
