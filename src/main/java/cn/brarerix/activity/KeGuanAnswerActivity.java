/*
 * Runs a timed answering screen for one objective question pushed from a classroom PC screen over
 * a socket. initData reads the socket package from the intent extras and pulls the question list
 * cached under the class uuid. It starts a timer and calls loadQuestion, which picks single
 * choice, multiple choice or true/false, builds the option buttons, and shows either a captured
 * image or a web view fed with question data in pages through data_append. Tapping submit grades
 * the checked options against the stored answer, saves the class record, posts a record-changed
 * event, sends message "41" and closes the screen. Socket message "43" either starts a countdown
 * or forces an empty answer, and a finished timer also writes an empty answer.
 */
package cn.brarerix.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.model.OptionModel;
import cn.brarerix.model.QuestionTypeModel;
import cn.brarerix.utils.QuestionTypeCache;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.AnswerXiTiModels;
import cn.seldevex.smart.k12cloud.commonmodule.response.CollectAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.SocketPackageModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Countdown;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.AnalysisWebView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.EmptyCallbacks;
import cn.seldevex.smart.k12cloud.commonmodule.widget.PhotoView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the submit button; option taps are wired per item
 * inside the adapter.
 */
public class KeGuanAnswerActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv, submitTv, timeCountTv;
    private RecyclerView answerRv;
    private BaseAdapter adapter;
    /**
     * 0 means single choice, 1 multiple choice and 2 true/false; set once in loadQuestion and
     * passed to showQuestionType, which fixes how option taps behave.
     */
    private int questionType;
    /**
     * One entry per answer button; the adapter reads this list directly, so the checked flags are
     * both what is drawn and what submitAnswer sends.
     */
    private List<OptionModel> options = new ArrayList<>();
    /**
     * Filled from the cache in loadQuestion, which only continues when it holds exactly one
     * question; both submit paths read index 0.
     */
    private List<QuestionTypeModel> questionList = new ArrayList<>();
    private String classTitle, classUuid, version, kid, typePath;
    /**
     * May be null when nothing was cached for the class uuid; loadQuestionGroups reads it directly
     * to build the web view data.
     */
    private List<QuestionTypeModel> questions;
    /**
     * Set only by submitAnswer, so a later "43" end message does not overwrite a real answer with
     * an empty one.
     */
    private boolean isSubmitted = false;
    private UserAccountModel userAccount;
    private TextView questionTypeTv;
    private Countdown countDownTimer;
    private AnalysisWebView analysisWebView;
    /**
     * Holds the full list built by loadAnswerList and the group index map; sendAnswerData sends
     * slices of it.
     */
    private AnswerXiTiModels answerModel = new AnswerXiTiModels();
    /**
     * Highest begin index already sent to the web view; starting at -1 lets index 0 through, and
     * any later request with a begin at or below it is dropped.
     */
    private int lastPage = -1;
    /**
     * True when the class uuid starts with "capture", meaning the question is a local image file
     * rather than web content.
     */
    private boolean isCapture;
    private PhotoView captureImage;
    private LinearLayout timeLayout;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_keguan_answer_layout;
    }

    @Override
    public void initData() {
        // EventBus.register needs at least one @Subscribe method in the class, which
        // receiverEventBus provides; onDestroy unregisters.
        EventBus.getDefault().register(this);
        userAccount = UserAccountManager.getInstance().getLoginUser(this);
        // The logged-in user's kid is stamped on every answer model this screen saves or sends.
        kid = userAccount.getKid();
        //注册监听器
        SocketManager.getInstance().addListener(this);
        Bundle extras = getIntent().getExtras();
        // The extras must carry a serializable SocketPackageModel under "TYPE_MODEL"; a missing
        // bundle or key makes the following lines throw.
        SocketPackageModel socketPackageModel = (SocketPackageModel) extras.getSerializable("TYPE_MODEL");
        version = socketPackageModel.getVersion();
        // Only read as an image file path when the class uuid marks a captured question.
        typePath = extras.getString("TYPE_PATH");
        classTitle = socketPackageModel.getClassTitle();
        classUuid = socketPackageModel.getClassUuid();
        questions = QuestionTypeCache.get(classUuid);

        // Views are used here, so initViews must have run before initData.
        titleTv.setText(classTitle);
        // 60 * 60 * 2 = 7200 seconds in non-countdown mode, so the label reads "计时" and no
        // ten-second warning is shown; the listener's onFinish still writes an empty answer.
        startTimer(60 * 60 * 2, false);

        loadQuestion();
    }

    @Override
    public void initViews() {
        titleTv = findView(R.id.title);
        submitTv = findView(R.id.submit_tv);
        timeCountTv = findView(R.id.time_count_tv);
        answerRv = findView(R.id.keguan_answer_rv);
        questionTypeTv = findView(R.id.question_type);
        captureImage = findView(R.id.capture_result_image);
        submitTv.setOnClickListener(this);
        analysisWebView = findView(R.id.timu_wv);
        timeLayout = findView(R.id.time_layout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {

    }

    /**
     * Does nothing when the option list is empty, which happens when loadQuestion rejected the
     * cached data.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_tv:
                if (isSocketConnected()) {
                    if (options.size() > 0) {
                        boolean isAnswered = false;
                        // Stops at the first checked option so the confirm dialog is shown once;
                        // the actual answer is gathered later in submitAnswer.
                        for (OptionModel optionModel : options) {
                            if (optionModel.isChecked()) {
                                isAnswered = true;
                                ConfirmDialog.show(KeGuanAnswerActivity.this, "提示", "确认提交答案?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitAnswer();
                                    }
                                });
                                break;
                            }
                        }
                        if (!isAnswered) {
                            showToast("必须作答");
                        }
                    }
                } else {
                    // Answers are only submitted while the socket to the PC screen is connected,
                    // since submitAnswer sends them over it.
                    showToast("PC大屏已断开,无法提交答案!");
                }
                break;
        }
    }

    /**
     * Any type other than 0 or 1 gets the true/false label.
     */
    private void showQuestionType(int type) {
        if (type == 0) {
            questionTypeTv.setText("单选题");
        } else {
            if (type == 1) {
                questionTypeTv.setText("多选题");
            } else {
                questionTypeTv.setText("判断题");
            }
        }
        // The adapter is built only on the first call; later calls just redraw the current
        // options.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    holder.setText2(R.id.item_option, options.get(position).getOption());
                    // Checked options get the blue circle with white text, unchecked ones the gray
                    // circle with dark text.
                    if (options.get(position).isChecked()) {
                        holder.setBackground2(R.id.item_option, getResources().getDrawable(R.drawable.circle_nomal_blue));
                        holder.setTextColor2(R.id.item_option, getResources().getColor(R.color._ffffff));
                    } else {
                        holder.setBackground2(R.id.item_option, getResources().getDrawable(R.drawable.circle_normal_gray));
                        holder.setTextColor2(R.id.item_option, getResources().getColor(R.color._333333));
                    }
                    TextView optionTv = (TextView) holder.findView(R.id.item_option);
                    optionTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the type passed to the first showQuestionType call, then
                            // redraws every item because a single-choice tap can uncheck another
                            // option.
                            selectOption(position, type);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public int resolveItemType(int position) {
                    return R.layout.app_item_answer_option;
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }

                @Override
                public int getItemCount() {
                    return options.size();
                }

                @Override
                public void onItemClick(View view, int position) {

                }
            };
            // Options are laid out in one horizontal row.
            LinearLayoutManager manager = new LinearLayoutManager(KeGuanAnswerActivity.this, LinearLayoutManager.HORIZONTAL, false);
            answerRv.setLayoutManager(manager);
            answerRv.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 缩放图片
     */
    private void fitImagesToWidth() {
        // Injects a script that caps every img at 100% of the page width with auto height, so
        // images pushed in by data_append fit the web view; it runs after each append.
        analysisWebView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{"
                + "var img = objs[i];    "
                + "img.style.maxWidth = '100%';img.style.height='auto';"
                + "}" +
                "})()");
    }

    private void startTimer(int second, final boolean isCountdown) {
        // The old timer is cancelled and dropped first so only one listener updates the label and
        // can trigger an empty submission.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new Countdown(second, isCountdown);
        countDownTimer.setListener(new Countdown.CountdownListener() {
            @Override
            public void onTimeText(String text) {
                // The mode chooses the label prefix: "倒计时" for a countdown started by message
                // "43", "计时" for the initial timer.
                if (isCountdown) {
                    timeCountTv.setText("倒计时  " + text);
                } else {
                    timeCountTv.setText("计时  " + text);
                }
            }

            @Override
            public void onTick(Long aLong) {
                if (isCountdown) {
                    // Only in countdown mode, and only on the tick whose value equals 10.
                    if (aLong == 10) {
                        showToast("还剩10秒，请尽快提交! ");
                    }
                }
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFinish() {
                // Writes an empty answer and closes the screen whether or not the user picked
                // anything.
                submitEmptyAnswer();
            }
        });
    }

    private void loadQuestion() {
        // Copies the cached list so questionList stays usable after onDestroy removes the cache
        // entry.
        if (null != questions) {
            questionList.addAll(questions);
        }
        // Exactly one question is required; otherwise options stay empty and submitting is
        // impossible.
        if (questionList == null || questionList.size() != 1) {
            showToast("数据异常");
            return;
        }
        QuestionTypeModel testPaperBean = questionList.get(0);
        int optionNum = testPaperBean.getOptionNum();
        // Type 1 counts as multiple choice only when the stored answer is longer than one
        // character: "A,C" (length 3) gives 1, while "B" is shown as single choice 0.
        if (testPaperBean.getType() == 1 && testPaperBean.getAnswer().length() > 1) {
            questionType = 1;
        } else if (testPaperBean.getType() == 2) {
            questionType = 2;
        } else {
            questionType = 0;
        }
        // Builds the option models before the image or web view is chosen, so the answer row
        // appears in both cases.
        buildOptions(testPaperBean);
        isCapture = classUuid.startsWith("capture");
        if (isCapture) {
            String imagePath = typePath;
            // Loads the captured question image from the file path given in the intent and hides
            // the web view.
            captureImage.setImageURI(Uri.fromFile(new File(imagePath)));
            captureImage.setVisibility(View.VISIBLE);
            analysisWebView.setVisibility(View.GONE);
        } else {
            captureImage.setVisibility(View.GONE);
            analysisWebView.setVisibility(View.VISIBLE);
            // The web view only gets the data callbacks in the non-capture case.
            setupJsBridge();
        }
    }

    private void setupJsBridge() {
        analysisWebView.setJavaScriptCallBack(new EmptyCallbacks() {
            @Override
            public void onResult(String page, String pageSize) {
                // pageMode is set in loadQuestionGroups, so this relies on onInput having loaded
                // the data first; "1" sends the flags false and 0, anything else true and 1.
                if (pageMode.equals("1")) {
                    // Page is 1-based: page 2 with pageSize 10 gives begin "11" and end "21", and
                    // sendAnswerData clamps the end to the list size.
                    sendAnswerData(false, (Integer.parseInt(page) - 1) * Integer.parseInt(pageSize) + 1 + "", Integer.parseInt(page) * Integer.parseInt(pageSize) + 1 + "", 0);
                } else {
                    sendAnswerData(true, (Integer.parseInt(page) - 1) * Integer.parseInt(pageSize) + 1 + "", Integer.parseInt(page) * Integer.parseInt(pageSize) + 1 + "", 1);
                }
                Logger.logInfo("page:" + page + "   " + pageSize);
            }

            @Override
            public void onInput(String index) {
                // Rebuilds the whole answer list off the main thread, stores it in answerModel,
                // then sends it from the start.
                loadAnswerList().subscribe(new SingleObserver<List<AnswerXiTiModels.ListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<AnswerXiTiModels.ListBean> list) {
                        answerModel.setList(list);
                        if (pageMode.equals("1")) {
                            // Begin is "0" and end is index + 1, so index "4" sends the first five
                            // items; sendAnswerData treats end as exclusive.
                            sendAnswerData(false, "0", (Integer.parseInt(index) + 1) + "", 0);
                        } else {
                            sendAnswerData(true, "0", (Integer.parseInt(index) + 1) + "", 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors, including the one raised when no question groups could be built,
                        // are shown as a toast.
                        showToast(e.getMessage());
                    }
                });
            }
        });
    }

    // 第一道题的大题号为"0"时是"0"，否则是"1"
    private String pageMode;

    //获取已编辑好的答题数据
    private Single<List<AnswerXiTiModels.ListBean>> loadAnswerList() {
        // Stage one groups the cached questions by big-question number; the map stage flattens
        // them into numbered answer beans.
        return Single.create(new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
            @Override
            public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> emitter) throws Exception {
                try {
                    List<List<QuestionTypeModel>> loadQuestionGroups = loadQuestionGroups();
                    // A null group list is reported as an error so the map stage never runs on
                    // null.
                    if (loadQuestionGroups == null) {
                        emitter.onError(new Throwable());
                    }
                    emitter.onSuccess(loadQuestionGroups);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).map(new Function<List<List<QuestionTypeModel>>, List<AnswerXiTiModels.ListBean>>() {
            @Override
            public List<AnswerXiTiModels.ListBean> apply(List<List<QuestionTypeModel>> list) throws Exception {
                List<AnswerXiTiModels.ListBean> answerXiTiModelLis = new ArrayList<>(); //答案的bean
                JsonObject object = new JsonObject(); //题目数
                // Running question number across all groups, starting at 1.
                int count = 1;
                try {
                    // Group sizes 2 and 3 produce item_id_all {"1":[1,2],"2":[3,4,5]}, keyed by
                    // group position j + 1.
                    for (int j = 0; j < list.size(); j++) {
                        JsonArray typeChild = new JsonArray();//题型
                        for (int i = 0; i < list.get(j).size(); i++) {
                            typeChild.add(count);
                            count++;
                            AnswerXiTiModels.ListBean model = new AnswerXiTiModels.ListBean();
                            model.setBNumber(j + 1);
                            // Type and big-question title come from the group's first question, so
                            // every question in a group shares them.
                            model.setType_id(list.get(j).get(0).getType());
                            model.setType_name(list.get(j).get(0).getbTitle());
                            // Id and number both come from the question's sNumber string; a
                            // non-numeric value throws, and the catch below keeps only the beans
                            // built so far.
                            model.setId(Integer.parseInt(list.get(j).get(i).getsNumber()));
                            model.setNumber(Integer.parseInt(list.get(j).get(i).getsNumber()));
                            model.setAccuracy("");
                            model.setAverage("");
                            model.setTitle(list.get(j).get(i).getBody());
                            answerXiTiModelLis.add(model);
                        }
                        object.add(j + 1 + "", typeChild);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even after a caught failure, so the index map matches whatever beans were
                // built.
                answerModel.setItem_id_all(object);
                return answerXiTiModelLis;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns null when there are no questions or when questions is null, since the null case
     * throws inside the try and is caught.
     */
    public List<List<QuestionTypeModel>> loadQuestionGroups() {
        List<List<QuestionTypeModel>> questionGroups = null;
        try {
            Logger.logInfo("QuestionTypeModel:" + AppUtils.getGson().toJson(questions));
            if (questions.size() <= 0) {
                return null;
            }
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < questions.size(); i++) {
                // One big-question number per question, duplicates included, in cache order.
                list.add(questions.get(i).getbNumber());
            }
            // pageMode is decided from the first question before sorting: a first number of "0"
            // gives "0", anything else "1".
            if (list.get(0).equals("0")) {
                pageMode = "0";
            } else {
                pageMode = "1";
            }
            // Deduplicates in place, keeping first-seen order.
            removeDuplicates(list);
            // Sorting is skipped when the first number is an empty string.
            if (list.size() > 0 && !list.get(0).equals("") && list.get(0) != null) {
                //排序
                Collections.sort(list, new NumericStringComparator());
            }
            questionGroups = new ArrayList<>();
            // Each group collects all questions whose bNumber equals that sorted number, so groups
            // follow the sorted order while questions inside a group keep cache order.
            for (int i = 0; i < list.size(); i++) {
                List<QuestionTypeModel> questionTemp = new ArrayList<>();
                for (int j = 0; j < questions.size(); j++) {
                    if (questions.get(j).getbNumber().equals(list.get(i))) {
                        questionTemp.add(questions.get(j));
                    }
                }
                questionGroups.add(questionTemp);
            }
        } catch (Exception e) {
            // A failure here returns null if it happens before groups are created, or the groups
            // built so far.
            e.printStackTrace();
        }
        return questionGroups;
    }

    /**
     * Copies into a LinkedHashSet, which keeps first occurrences in order, then refills the same
     * list: ["2","1","2"] becomes ["2","1"].
     */
    public static List<String> removeDuplicates(List<String> list) {
        Set set = new LinkedHashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Orders big-question numbers by the value AppUtils.parseChineseNumber gives for each string.
     */
    public static class NumericStringComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            String str1 = (String) obj1;
            String str2 = (String) obj2;
            return compareNumeric(str1, str2);
        }

        public int compareNumeric(String str1, String str2) {
            long num1 = AppUtils.parseChineseNumber(str1);
            long num2 = AppUtils.parseChineseNumber(str2);
            // Returns 1 only when the first value is larger and -1 in every other case, including
            // equal values.
            if (num1 > num2) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * 把答题列表中 beginNumber 到 endNumber 的部分传给网页的 data_append
     */
    private void sendAnswerData(boolean isNewVersion, String beginNumber, String endNumber, int webLoadFinished) {
        // The work is posted to the web view's message queue so the script call runs on the UI
        // thread even when this is called from a bridge callback.
        try {
            analysisWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends only when begin is inside the list and beyond the last sent page;
                        // with nothing loaded yet the list access throws and is caught, so nothing
                        // is sent.
                        if (Integer.parseInt(beginNumber) < answerModel.getList().size() && Integer.parseInt(beginNumber) > lastPage) {
                            lastPage = Integer.parseInt(beginNumber);
                            AnswerXiTiModels answerXiTiModels = new AnswerXiTiModels();
                            // The end index is clamped: a list of 15 with begin 11 and end 21
                            // sends subList(11, 15).
                            if (Integer.parseInt(endNumber) > answerModel.getList().size()) {
                                answerXiTiModels.setList(answerModel.getList().subList(Integer.parseInt(beginNumber), answerModel.getList().size()));
                            } else {
                                answerXiTiModels.setList(answerModel.getList().subList(Integer.parseInt(beginNumber), Integer.parseInt(endNumber)));
                            }
                            // Each page carries the full group index map built in loadAnswerList,
                            // not a slice of it.
                            answerXiTiModels.setItem_id_all(answerModel.getItem_id_all());
                            StringBuffer stringBuffer = new StringBuffer(new Gson().toJson(answerXiTiModels));
                            StringBuffer buffer = new StringBuffer("data_append(");
                            // Builds data_append(json, 1 or 0, webLoadFinished) with the version
                            // flag written as 1 for true.
                            buffer.append(stringBuffer.toString()).append(",").append(isNewVersion ? 1 : 0).append(",").append(webLoadFinished).append(")");
                            analysisWebView.evaluateJs(buffer.toString());
                            fitImagesToWidth();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * True/false questions get one option per AppConfig.JUDGE_OPTIONS entry; other types take the
     * first optionNum labels of AppConfig.CHOICE_OPTIONS, so optionNum must not exceed that
     * array's length.
     */
    private void buildOptions(QuestionTypeModel question) {
        if (question.getType() == 2) {
            for (String option : AppConfig.JUDGE_OPTIONS) {
                OptionModel optionModel = new OptionModel();
                optionModel.setOption(option);
                optionModel.setChecked(false);
                options.add(optionModel);
            }
        } else {
            for (int i = 0; i < question.getOptionNum(); i++) {
                OptionModel optionModel = new OptionModel();
                optionModel.setOption(AppConfig.CHOICE_OPTIONS[i]);
                optionModel.setChecked(false);
                options.add(optionModel);
            }
        }
        // Called after the options exist so the adapter's first item count is correct.
        showQuestionType(questionType);
    }

    private void clearChecked(List<OptionModel> options) {
        for (OptionModel optionModel : options) {
            optionModel.setChecked(false);
        }
    }

    /**
     * Multiple choice toggles the tapped option; otherwise an unchecked tap clears all others and
     * checks it, and tapping the checked one does nothing, so single choice never ends up with
     * nothing checked.
     */
    private void selectOption(int position, int type) {
        if (type == 1) {
            if (options.get(position).isChecked()) {
                options.get(position).setChecked(false);
            } else {
                options.get(position).setChecked(true);
            }
        } else {
            if (!options.get(position).isChecked()) {
                clearChecked(options);
                options.get(position).setChecked(true);
            }
        }


    }

    /**
     * Builds two answer models from the same selection: the first, without version, is stored in
     * the local record, the second, with version, is sent over the socket.
     */
    private void submitAnswer() {
        CollectAnswerModel collectAnswerModel = new CollectAnswerModel();
        CollectAnswerModel collectAnswerModel2 = new CollectAnswerModel();
        List<CollectAnswerModel.AnswerBean> answer = new ArrayList<>();
        List<CollectAnswerModel.AnswerBean> answer2 = new ArrayList<>();
        collectAnswerModel.setKid(kid);
        collectAnswerModel2.setKid(kid);
        collectAnswerModel.setZipPackageName("");
        collectAnswerModel2.setZipPackageName("");
        collectAnswerModel2.setVersion(version);
        CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
        CollectAnswerModel.AnswerBean answerBean2 = new CollectAnswerModel.AnswerBean();
        answerBean.setInput("");
        answerBean2.setInput("");
        answerBean.setUuid(questionList.get(0).getUuid());
        answerBean2.setUuid(questionList.get(0).getUuid());
        answerBean.setScore(questionList.get(0).getScore());
        answerBean2.setScore(questionList.get(0).getScore());
        // True/false answers become "1" when the checked option equals JUDGE_OPTIONS[0], "0" for
        // the other option, and "" when nothing is checked.
        if (questionList.get(0).getType() == 2) {
            answerBean.setOption("");
            answerBean2.setOption("");
            for (OptionModel optionModel : options) {
                if (optionModel.isChecked()) {
                    if (optionModel.getOption().equals(AppConfig.JUDGE_OPTIONS[0])) {
                        answerBean.setOption("1");
                        answerBean2.setOption("1");
                    } else {
                        answerBean.setOption("0");
                        answerBean2.setOption("0");
                    }
                }
            }
        } else {
            // Checked labels are joined in list order, so A and C give "AC".
            String selectedOption = "";
            for (OptionModel optionModel : options) {
                if (optionModel.isChecked()) {
                    selectedOption = selectedOption + optionModel.getOption();
                }
            }
            answerBean.setOption(selectedOption);
            answerBean2.setOption(selectedOption);
        }

        // The class record must already exist for this class uuid, since the query result is used
        // directly.
        ClassRecordModel record = DbUtil.getClassRecordService().query(classUuid);
        record.setTitle(classTitle);
        record.setCommit_time(System.currentTimeMillis() + "");
        // The stored answer has commas removed before comparing, so "A,C" matches "AC".
        if (answerBean.getOption().equals(questionList.get(0).getAnswer().replace(",", ""))) {
            record.setSingle_correct(1);
            answerBean.setRight(1);
        } else if (!TextUtils.isEmpty(answerBean.getOption()) && AppUtils.matchLevel(questionList.get(0).getAnswer().replace(",", ""),answerBean.getOption())== 1) {
            record.setSingle_correct(3);
            answerBean.setRight(3);
        } else if (TextUtils.isEmpty(answerBean.getOption())) {
            record.setSingle_correct(2);
            answerBean.setRight(2);
        } else {
            record.setSingle_correct(0);
            answerBean.setRight(0);
        }
        // The socket copy gets right 1 only on an exact match and 0 in every other case; the
        // record's single_correct is set again with the same result, because both options are
        // equal.
        if (answerBean2.getOption().equals(questionList.get(0).getAnswer().replace(",", ""))) {
            record.setSingle_correct(1);
            answerBean2.setRight(1);
        } else if (!TextUtils.isEmpty(answerBean2.getOption()) && AppUtils.matchLevel(questionList.get(0).getAnswer().replace(",", ""),answerBean2.getOption())== 1) {
            record.setSingle_correct(3);
            answerBean2.setRight(0);
        } else if (TextUtils.isEmpty(answerBean2.getOption())) {
            record.setSingle_correct(2);
            answerBean2.setRight(0);
        } else {
            record.setSingle_correct(0);
            answerBean2.setRight(0);
        }
        answer.add(answerBean);
        answer2.add(answerBean2);
        collectAnswerModel.setAnswer(answer);
        collectAnswerModel2.setAnswer(answer2);
        record.setAll_number("1");
        // Marks the record as committed, which submitEmptyAnswer does not.
        record.setIsCommited(true);
        record.setAnswer_json(AppUtils.getGson().toJson(collectAnswerModel));
        DbUtil.getClassRecordService().saveOrUpdate(record);
        Logger.logVerbose(new Gson().toJson(record));
        // Tells other screens the class record list has changed.
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().classRecordChanged));
        // Sends the versioned copy as message type "41" to the PC screen.
        SocketManager.getInstance().sendMessage("41", AppUtils.getGson().toJson(collectAnswerModel2));
        isSubmitted = true;
        finish();
    }

    /***
     * 提交空答案
     */
    private void submitEmptyAnswer() {
        // With no question there is nothing to record, so the screen just closes.
        if (questionList.isEmpty()) {
            finish();
            return;
        }
        CollectAnswerModel collectAnswerModel = new CollectAnswerModel();
        List<CollectAnswerModel.AnswerBean> answer = new ArrayList<>();
        collectAnswerModel.setKid(kid);
        CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
        answerBean.setUuid(questionList.get(0).getUuid());
        answerBean.setScore(questionList.get(0).getScore());
        answerBean.setInput("");
        answerBean.setRight(0);
        // The same list object is stored before the bean is added to it.
        collectAnswerModel.setAnswer(answer);
        answerBean.setOption("");
        answer.add(answerBean);
        ClassRecordModel record = DbUtil.getClassRecordService().query(classUuid);
        record.setTitle(classTitle);
        record.setCommit_time(System.currentTimeMillis() + "");
        // Code 2 matches the empty-answer code used in submitAnswer, but the record stays
        // uncommitted and nothing is sent over the socket.
        record.setSingle_correct(2);
        record.setAll_number("1");
        record.setIsCommited(false);
        record.setAnswer_json(AppUtils.getGson().toJson(collectAnswerModel));
        DbUtil.getClassRecordService().saveOrUpdate(record);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().classRecordChanged));
        finish();
    }

    /**
     * Left empty so the back key cannot close the screen; it closes only through the submit or
     * empty-answer paths.
     */
    @Override
    public void onBackPressed() {
        //禁止返回
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops this class's cached questions, which loadQuestion already copied into
        // questionList.
        QuestionTypeCache.remove(classUuid);
        // countDownTimer is always set by the startTimer call in initData.
        countDownTimer.cancel();
        SocketManager.getInstance().removeListener(this);
    }

    @Override
    public void onMessage(String type, String message) {
        // Only message type "43" is handled; all other socket messages are ignored.
        if (type.equals("43")) {
            try {
                // Switches the time area to the red countdown style before parsing, so it changes
                // even if the JSON is malformed.
                timeLayout.setBackgroundResource(R.drawable.time_down_count_drawable);
                timeCountTv.setTextColor(getResources().getColor(R.color._E2443C));
                JSONObject EndAnswer = new JSONObject(message);
                // optInt gives 0 for missing keys, so a message without EndAnswer starts a
                // countdown of EndSecond seconds.
                int time = EndAnswer.optInt("EndSecond");
                int isEndAnswer = EndAnswer.optInt("EndAnswer");
                // EndAnswer 1 ends answering at once; an empty answer is written only if nothing
                // was submitted yet.
                if (isEndAnswer == 1) {
                    if (!isSubmitted) {
                        submitEmptyAnswer();
                    }
                } else {
                    showToast("已开始倒计时");
                    // For example {"EndSecond":30,"EndAnswer":0} replaces the timer with a
                    // 30-second countdown that warns at 10 and writes an empty answer when it
                    // finishes.
                    startTimer(time, true);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
