/*
 * Runs one exercise-answering session. It flattens the exercise's answer items into rows, taken
 * from a cached copy or from the intent's model, and shows objective rows as tappable option
 * chips. It adds a photo grid when the exercise has a subjective part and loads question details
 * into a web view. A Timer posts to the main-thread handler each second to show and advance
 * elapsedSeconds. Submitting collects selected options into JSON, uploads each compressed photo,
 * and posts everything once all uploads return; leaving unsubmitted saves rows and seconds under
 * keys built in initData.
 */
package cn.brarerix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.R;
import cn.brarerix.model.lianXiOnlineModels.BaseModel;
import cn.brarerix.model.lianXiOnlineModels.LianXiDetaileModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiMyAnswerModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiPutModel;
import cn.brarerix.model.lianXiOnlineModels.QuestionDetailsModel;
import cn.brarerix.utils.AnalysisCallback;
import cn.brarerix.utils.AnalysisReportWebView;
import cn.brarerix.utils.LianXiUtils;
import cn.brarerix.utils.MessageUtils;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseRecyclerAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppStateConfig;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.callback.ApiCallback;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.SpUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.upload_file.UploadFileModel;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView2;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrito.photovideopicker.PhotoPicker;
import com.norrito.photovideopicker.listener.OnPhotoPickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LianxiAnswerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_commit_answer;
    }

    /**
     * Binds views and the top-bar click listeners only; the commit button gets its listener in
     * setupAnswerView, so it does nothing until the answer rows have been set up.
     */
    @Override
    public void initView() {
        topbarBack = (ImageView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        rightIcon1 = (IconTextView) findViewById(R.id.normal_topbar_right1);
        rightIcon2 = (IconTextView) findViewById(R.id.normal_topbar_right2);
        commitButton = (Button) findViewById(R.id.lx_answer_commit_button);
        questionLayout = (RelativeLayout) findViewById(R.id.lianxi_tigan);
        answerRecycler = (RecyclerView) findViewById(R.id.lx_answer_recycle);
        timuWebView = (AnalysisReportWebView) findViewById(R.id.timu_webview);


        topbarBack.setOnClickListener(this);
        rightIcon1.setOnClickListener(this);
        rightIcon2.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Paired with the unregister call in onDestroy; the activity stays subscribed for its
        // whole life.
        EventBus.getDefault().register(this);

        // 设置topbar
        rightIcon1.setBackgroundResource(R.mipmap.icon_fujian);
        ViewGroup.LayoutParams params = rightIcon1.getLayoutParams();
        // LayoutParams sizes are raw pixels, not dp, so this 40 by 40 icon looks smaller on denser
        // screens.
        params.width = 40;
        params.height = 40;
        rightIcon1.setLayoutParams(params);

        rightIcon2.setText("附件");
        rightIcon2.setTextSize(16);
        rightIcon2.setTextColor(getResources().getColor(R.color._40C873));


        // 1 获取参数
        exerciseDetail = (LianXiDetaileModel) getIntent().getSerializableExtra("modeldetail");
        // "modeldetail" carries the exercise flags (exist_subject, exist_objective, answer_show,
        // status, type, end_time) that decide layout, submit rules and the page opened after
        // submitting. "model" carries the questions that restoreAnswers flattens and the web view
        // receives.
        intentAnswerModel = (LianxiMyAnswerModel) getIntent().getSerializableExtra("model");

        // A question_type of "2" hides the question pane in setupAnswerView; the value is also
        // forwarded to the result pages and to the photo grid layout.
        questionType = getIntent().getStringExtra("question_type");
        // exerciseId ends both storage keys below and is sent with every request, so each exercise
        // keeps its own saved progress.
        exerciseId = getIntent().getStringExtra("exercise_id");


        // The key is school code, then the user id twice, then the exercise id, joined with no
        // separator. For example, school "S1", user "42" and exercise "7" give "S142427".
        AppStateConfig.answerCacheKey = UserAccountManager.getInstance()
                .getLoginUser(this).getSchool_code() + UserAccountManager.getInstance()
                .getLoginUser(this).getRelationListEntity().getUser_id() + UserAccountManager
                .getInstance().getLoginUser(this).getRelationListEntity().getUser_id() + exerciseId;
        // Same parts as the cache key plus a trailing "1" so the saved seconds live under a
        // separate entry; with the example above it is "S1424271".
        AppStateConfig.answerTimeKey = UserAccountManager.getInstance()
                .getLoginUser(this).getSchool_code() + UserAccountManager.getInstance()
                .getLoginUser(this).getRelationListEntity().getUser_id() + UserAccountManager
                .getInstance().getLoginUser(this).getRelationListEntity().getUser_id() + exerciseId + "1";


        // 2 去加载
        loadBasicData();
    }

    private void loadBasicData() {
        showTip = SpUtils.getBoolean(this, "LIANXITISHI", false);
        // The timer starts before restoreAnswers sets elapsedSeconds, but each tick only posts to
        // the main-thread handler, so the first display runs after this call chain returns and
        // already sees the restored count.
        startTimer();

        restoreAnswers();
    }

    // 恢复数据
    private void restoreAnswers() {
        // -1 is the default when nothing is stored. A stored count is restored minus one because
        // the saved value is already one past the last second shown. For example, if 59 was last
        // shown, 60 was saved; restoring 59 makes the first tick show 59 again.
        int time = SpUtils.getInt(this, AppStateConfig.answerTimeKey, -1);
        if (time != 0 && time != -1)
            elapsedSeconds = time - 1;

        // A cached row list wins over the intent model, so options chosen before leaving reappear
        // with their selection state.
        if (SpUtils.getObject(this, AppStateConfig.answerCacheKey) != null) {
            // The cached object is cast to a raw List; its elements must be the DetailsBean rows
            // that onDestroy stored.
            detailList.addAll((List) SpUtils.getObject(this, AppStateConfig.answerCacheKey));
            setupAnswerView();
        } else {
            if (intentAnswerModel == null || intentAnswerModel.getQuestion() == null) {

            } else {
                // Flattens questions into detailList in order: each item without children becomes
                // one row, and each item with children becomes a parent row followed by one row
                // per child. For example, item A with option "4" and item B with two children give
                // four rows: A, B, B's first child, B's second child.
                for (LianxiMyAnswerModel.QuestionBean question : intentAnswerModel
                        .getQuestion()) {
                    if (question == null) {
                        continue;
                    } else {
                        for (LianxiMyAnswerModel.QuestionBean.DetailsBean itemBean : question
                                .getDetails()) {
                            if (itemBean == null) {
                                continue;
                            } else {
                                // 如果子题集合为空或者没有元素
                                if (itemBean.getChild() == null || itemBean.getChild().size() == 0) {
                                    List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> array_text = new ArrayList();
                                    array_text.clear();
                                    // 如果是选择题
                                    if (question.getType_id() == 1) {
                                        // getOption holds the option count as text; "4" yields
                                        // four unselected entries labelled indexToLetter(0)
                                        // through indexToLetter(3). A value that is not a number
                                        // makes parseInt throw.
                                        for (int i = 0; i < Integer.parseInt(itemBean.getOption()); i++) {
                                            array_text.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List(LianXiUtils.indexToLetter(i), false));
                                        }
                                        // 如果是判断题
                                    } else if (question.getType_id() == 2) {
                                        // True/false rows always get two entries, "1" then "0";
                                        // the option adapter draws "1" as the tick icon and the
                                        // other as the cross.
                                        array_text.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("1", false));
                                        array_text.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("0", false));
                                        // 如果是主观题
                                    } else if (question.getType_id() == 3 || question.getType_id() ==
                                            4) {
                                        // Subjective rows get one null placeholder; they never
                                        // show an option list, and collectObjectiveAnswers skips
                                        // type 3 and 4, so the null is never read.
                                        array_text.add(null);
                                    }

                                    // The last argument is the child list; null marks this row as
                                    // a leaf that can be tapped and is collected on submit.
                                    detailList.add(new LianxiMyAnswerModel.QuestionBean
                                            .DetailsBean(array_text,
                                            question.getType_id(),
                                            itemBean.getQuestion_item_id(),
                                            itemBean.getNumber(),
                                            itemBean.getUuid(),
                                            itemBean.getOption(),
                                            itemBean.getAnswer(),
                                            itemBean.getMy_answer(),
                                            itemBean.getIs_right(),
                                            itemBean.getVoice_key(),
                                            itemBean.getVoice_size(),
                                            itemBean.getIf_evaluate(),
                                            itemBean.getMy_score(),
                                            itemBean.getScore(),
                                            itemBean.getWeike(),
                                            null));
                                } else {
                                    // The parent row keeps its child list and no answer list.
                                    // bindItem hides its options, onItemClick ignores taps on it,
                                    // and collectObjectiveAnswers skips it, because its children
                                    // carry the answers.
                                    detailList.add(new LianxiMyAnswerModel.QuestionBean
                                            .DetailsBean(null,
                                            question.getType_id(),
                                            itemBean.getQuestion_item_id(),
                                            itemBean.getNumber(),
                                            itemBean.getUuid(),
                                            itemBean.getOption(),
                                            itemBean.getAnswer(),
                                            itemBean.getMy_answer(),
                                            itemBean.getIs_right(),
                                            itemBean.getVoice_key(),
                                            itemBean.getVoice_size(),
                                            itemBean.getIf_evaluate(),
                                            itemBean.getMy_score(),
                                            itemBean.getScore(),
                                            itemBean.getWeike(),
                                            itemBean.getChild()));

                                    // Each child is added right after its parent and takes the
                                    // parent question's type id, since children have no type of
                                    // their own here.
                                    for (LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean bean : itemBean
                                            .getChild()) {
                                        List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> array_child_text = new ArrayList();
                                        array_child_text.clear();
                                        // 如果是选择题
                                        if (question.getType_id() == 1) {
                                            for (int i = 0; i < Integer.parseInt(bean.getOption
                                                    ()); i++) {
                                                array_child_text.add(new LianxiMyAnswerModel
                                                        .QuestionBean.DetailsBean.Answer_List
                                                        (LianXiUtils.indexToLetter(i), false));
                                            }
                                            // 如果是判断题
                                        } else if (question.getType_id() == 2) {
                                            array_child_text.add(new LianxiMyAnswerModel
                                                    .QuestionBean.DetailsBean.Answer_List("1",
                                                    false));
                                            array_child_text.add(new LianxiMyAnswerModel
                                                    .QuestionBean.DetailsBean.Answer_List("0",
                                                    false));
                                            // 如果是主观题
                                        } else if (question.getType_id() == 3 || question.getType_id
                                                () == 4) {
                                            array_child_text.add(null);
                                        }

                                        // Child rows pass a null child list, so every later check
                                        // treats them as leaf rows that can be answered.
                                        detailList.add(new LianxiMyAnswerModel.QuestionBean
                                                .DetailsBean(array_child_text,
                                                question.getType_id(),
                                                bean.getQuestion_item_id(),
                                                bean.getNumber(),
                                                bean.getUuid(),
                                                bean.getOption(),
                                                bean.getAnswer(),
                                                bean.getMy_answer(),
                                                bean.getIs_right(),
                                                bean.getVoice_key(),
                                                bean.getVoice_size(),
                                                bean.getIf_evaluate(),
                                                bean.getMy_score(),
                                                bean.getScore(),
                                                bean.getWeike(),
                                                null));
                                    }
                                }
                            }
                        }
                    }
                }
                // Called only when the intent model has questions; with no cache and no questions
                // the list is never set up.
                setupAnswerView();
            }
        }
    }

    // ========================== 成员变量 ============================
    private ImageView topbarBack;
    private TextView titleView;
    private IconTextView rightIcon1;
    private IconTextView rightIcon2;
    private RelativeLayout questionLayout;
    private AnalysisReportWebView timuWebView;
    /**
     * Holds the intent's "model" extra; initAnswerMode copies it into answerModel, which
     * collectUuids and sendDetailsToWeb then read.
     */
    private LianxiMyAnswerModel intentAnswerModel;
    /**
     * Replaced in initData by the intent's "modeldetail" extra; its flags are read throughout for
     * layout, submit checks and navigation.
     */
    private LianXiDetaileModel exerciseDetail = new LianXiDetaileModel();
    private LianxiMyAnswerModel answerModel = new LianxiMyAnswerModel();
    private LianXiDetaileModel detailModel = new LianXiDetaileModel();
    /**
     * Scratch list that sendDetailsToWeb uses to copy answerModel's questions before they are
     * serialized.
     */
    private ArrayList<LianxiMyAnswerModel.QuestionBean> questionList = new ArrayList<>();
    private QuestionDetailsModel questionDetails = new QuestionDetailsModel();
    /**
     * Field-level builder that collectUuids appends to; it is not reset between calls.
     */
    private StringBuilder uuidBuilder = new StringBuilder();


    /**
     * Filled from LianXiUtils.getBaseUrl in initAnswerMode and passed, single-quoted, as the third
     * argument of the page's details() call.
     */
    private String userCode = "";
    /**
     * 0 or 1 as set by initAnswerMode; sent as the last argument of the details() JavaScript call.
     */
    private int answerMode;
    private RecyclerView answerRecycler;
    private Button commitButton;
    /**
     * Created once in setupAnswerView; later calls only refresh it, so it always reads the live
     * detailList.
     */
    private BaseRecyclerAdapter detailAdapter;
    private int displayMode;
    private String questionDetailsJson = "";
    /**
     * One Timer per activity; onDestroy cancels it, after which it cannot be scheduled again.
     */
    private Timer timer = new Timer();
    /**
     * Created with the activity on the main thread, so runnables posted from the Timer thread run
     * where views may be touched.
     */
    private Handler handler = new Handler();
    private TimerTask timerTask;
    // 存储点击提交按钮后客观题的答案
    private List<LianxiPutModel> objectiveAnswers = new ArrayList<>();
    // 客观题答案的JSON
    private String answerDataJson = "";
    // 记录答题时间计数器
    private int elapsedSeconds = 0;
    private String exerciseId;
    private String questionType = "";
    private BaseRecyclerAdapter imageAdapter;
    /**
     * Assigned when the subjective slot is bound; setupImageList sets it up on first use.
     */
    private RecyclerView zhuguanRecycler;
    /**
     * Points to the option list of the row bound most recently; setupOptionRecycler reads it, so
     * it must be set just before that call.
     */
    private RecyclerView optionRecycler;
    /**
     * Rows in display order; the selection flags inside them are what the option adapter draws,
     * what submit collects, and what onDestroy caches.
     */
    private List<LianxiMyAnswerModel.QuestionBean.DetailsBean> detailList = new ArrayList<>();

    // 主观题答案图片的路径
    private List<String> imagePaths = new ArrayList<>();

    // 主观题 保存按照指定序号顺序上传前所有图片
    private SparseArray<String> subjectivePaths = new SparseArray<>();
    /**
     * Upload results keyed by photo index, so the joined URLs keep the photo order whatever order
     * the uploads finish in.
     */
    private SparseArray<String> uploadedUrls = new SparseArray<>();
    /**
     * Caps both the grid size and how many photos the picker may add.
     */
    private final int maxImageCount = 9;
    // 上传好后返回的有关图片参数
    private String answerPicUrls = "";
    // 是否显示提示
    private boolean showTip = false;
    // 判断是否显示取消对话框，true代表显示反之不显示
    boolean canShowExitDialog = true;
    /**
     * The exit dialog shown last; confirmExit checks whether it is still showing.
     */
    private ConfirmDialog exitDialog;
    // 答案是否已提交成功
    private boolean answerSubmitted = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    private void setupAnswerView() {
        // For question_type "2" the question pane is hidden and the web view is never set up, so
        // initAnswerMode does not run and answerModel keeps its default.
        if (questionType.equals("2")) {
            questionLayout.setVisibility(View.GONE);
            displayMode = 8;
        } else {
            questionLayout.setVisibility(View.VISIBLE);
            /* 初始化答题模式 */
            initAnswerMode();

            /* 加载网页 */
            showLoading();
            // The loading indicator shown above is hidden in sendDetailsToWeb after the JavaScript
            // call, or in the failure callback of loadQuestionDetails.
            setupWebView();

            displayMode = 3;
        }

        commitButton.setText("提交答案");
        // The commit button is wired here, so submitting is only possible once the answer list
        // exists.
        commitButton.setOnClickListener(this);

        // On a repeat call the existing adapter is refreshed rather than a new one being attached.
        if (detailAdapter != null) {
            detailAdapter.refresh();
        } else {
            detailAdapter = new BaseRecyclerAdapter() {
                @Override
                public int getLayoutRes(int viewType) {
                    // The layout is chosen by comparing viewType with detailList.size(), so the
                    // photo-grid layout is used only for the view type that equals that index, the
                    // extra slot after all rows.
                    if (exerciseDetail.getExist_subject() == 1 && viewType == detailList.size
                            ())
                        return R.layout.item_lx_zhuguanti;
                    else
                        return R.layout.item_lx_commit;
                }

                @Override
                public int getItemCount() {
                    // When the exercise has a subjective part, one extra slot after the rows holds
                    // the photo grid; for example, 5 rows give 6 items.
                    if (exerciseDetail.getExist_subject() == 1)
                        return detailList.size() + 1;
                    else
                        return detailList.size();

                }

                @Override
                public boolean isEnabledItem() {
                    return true;
                }

                @Override
                public void bindItem(CommonViewHolder commonViewHolder, int position) {
                    // The extra last slot binds the photo grid instead of an answer row.
                    if (exerciseDetail.getExist_subject() == 1 && position == detailList.size()) {
                        zhuguanRecycler = (RecyclerView) commonViewHolder.findView(R.id
                                .recycleZhuguan);

                        setupImageList();
                    } else {
                        TextView numText = (TextView) commonViewHolder.findView(R.id
                                .lx_commit_num);
                        TextView duoxuanText = (TextView) commonViewHolder.findView(R.id
                                .lx_commit_duoxuan);
                        final TextView textText = (TextView) commonViewHolder.findView(R.id
                                .lx_commit_text);
                        // The option list view is stored in the shared field because
                        // setupOptionRecycler reads the field, not a parameter.
                        optionRecycler = (RecyclerView) commonViewHolder.findView(R.id
                                .lx_commit_recycle);
                        // 设置试题的题目序号
                        numText.setText(detailList.get(position).getNumber() + ".");
                        // 有子题时清空文字
                        if (detailList.get(position).getChild() != null && detailList.get(position)
                                .getChild().size() != 0) {
                            // Parent rows show only their number; their children follow as
                            // separate rows.
                            textText.setText("");
                        } else if (detailList.get(position).getTypeid() == 3 || detailList.get
                                (position).getTypeid() == 4) {
                            textText.setText("主观题，请拍照后提交");
                            textText.setTextColor(getResources().getColor(R.color._9B9B9B));
                        }
                        if (detailList.get(position).getTypeid() != 3 && detailList.get
                                (position).getTypeid() != 4) {
                            if (detailList.get(position).getTypeid() == 1) {
                                // The answer key's length tells single from multiple choice: "B"
                                // or an empty key hides the multiple-choice label, while "AC"
                                // shows it. The same test decides toggling in onItemClick.
                                if (detailList.get(position).getAnswer().isEmpty() || detailList.get
                                        (position).getAnswer().length() <= 1) {
                                    // 显示单选
                                    duoxuanText.setVisibility(View.GONE);
                                } else {
                                    // 显示多选
                                    duoxuanText.setVisibility(View.VISIBLE);
                                }
                            } else if (detailList.get(position).getTypeid() == 2) {
                                // 显示判断
                                duoxuanText.setVisibility(View.GONE);
                            }
                            // 隐藏textText
                            textText.setText("");
                            // Objective rows never show the text line; it only carries the hint on
                            // subjective rows.
                            textText.setVisibility(View.GONE);
                            // 有子题时隐藏选项列表
                            if (detailList.get(position).getChild() != null && detailList.get
                                    (position).getChild().size() != 0) {
                                optionRecycler.setVisibility(View.GONE);
                            } else {
                                // 显示optionRecycler
                                optionRecycler.setVisibility(View.VISIBLE);
                                // Each bind builds a fresh option adapter for this row index.
                                setupOptionRecycler(position);
                            }
                        } else {
                            // Subjective rows show only the hint text, without the multiple-choice
                            // label or options.
                            duoxuanText.setVisibility(View.GONE);
                            textText.setVisibility(View.VISIBLE);
                            optionRecycler.setVisibility(View.GONE);
                        }
                    }
                }

            };

            setupLinearRecycler(LianxiAnswerActivity.this, answerRecycler);
            answerRecycler.setAdapter(detailAdapter);
        }
    }

    private void setupWebView() {
        // The question request waits for the page's ready callback, so the details() call is made
        // only once the page can receive it.
        timuWebView.setJavaScriptCallBack(new AnalysisCallback() {
            @Override
            public void onReady() {
                loadQuestionDetails(collectUuids());
            }

            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onWarning(String message) {

            }
        });
    }

    /**
     * ======================= 请求题目解析JSON ===========================
     */

    private void loadQuestionDetails(String uuids) {
        // Requests details for all item and child uuids at once; on success the data goes straight
        // into the page.
        HttpRequests.get(LianxiAnswerActivity.this, "question/public/question_details").tag(this)
                .addParams("uuids", uuids)
                .build()
                .execute(new ApiCallback<BaseModel<QuestionDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<QuestionDetailsModel> o) {
                        handleDetailsResult(o);
                    }

                    @Override
                    public void onFail(ws_ret status) {
                        hideLoading();
                    }

                    @Override
                    public void onAfter() {

                    }

                    public void handleDetailsResult(BaseModel<QuestionDetailsModel> model) {
                        // Stored in a field because buildQuestionDetailsJson reads it rather than
                        // taking a parameter.
                        questionDetails = model.getData();
                        sendDetailsToWeb();
                    }
                });

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void sendDetailsToWeb() {
        // Serializes the whole answer model after copying its question list back into itself
        // through questionList.
        Gson gson = new Gson();
        questionList.clear();
        for (int j = 0; j < answerModel.getQuestion().size(); j++) {
            questionList.add(answerModel.getQuestion().get(j));
        }
        answerModel.getQuestion().clear();
        answerModel.getQuestion().addAll(questionList);
        String thirdJson = gson.toJson(answerModel);

        // The page gets details(answerModelJson, detailsByUuidJson, 'userCode', answerMode); both
        // JSON values are placed unquoted, so they arrive as object literals.
        timuWebView.runJavascript("details(" + thirdJson + "," + buildQuestionDetailsJson() + "," + "'" + userCode + "'," + answerMode + ")");

        hideLoading();
    }

    // 构建解析JSON
    private String buildQuestionDetailsJson() {
        // Indexes the details by uuid so the page can look each item up; if a uuid appears twice,
        // the later entry replaces the earlier one.
        HashMap<String, QuestionDetailsModel.ListEntity> map = new HashMap<>();
        Gson gson = new Gson();
        for (int m = 0; m < questionDetails.getList().size(); m++) {
            map.put(questionDetails.getList().get(m).getUuid(), questionDetails.getList().get(m));
        }
        questionDetailsJson = gson.toJson(map);
        return questionDetailsJson;
    }

    // 获取题目的UUID
    private String collectUuids() {
        // Walks items and their children in order. For example, item u1 with children c1 and c2,
        // then item u2, give "u1,c1,c2,u2".
        for (int i = 0; i < answerModel.getQuestion().size(); i++) {
            for (int j = 0; j < answerModel.getQuestion().get(i).getDetails().size(); j++) {
                List<LianxiMyAnswerModel.QuestionBean.DetailsBean> detailsBean = answerModel
                        .getQuestion()
                        .get(i).getDetails();
                // Items with an empty uuid are skipped, but child uuids are added as they are.
                if (!detailsBean.get(j).getUuid().isEmpty()) {
                    uuidBuilder.append(detailsBean.get(j).getUuid()).append(",");
                }
                // A detail with a null child list adds no child uuids.
                for (int k = 0; detailsBean.get(j).getChild() != null && k < detailsBean.get(j).getChild().size(); k++) {
                    List<LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean> childBean =
                            detailsBean.get
                                    (j).getChild();
                    uuidBuilder.append(childBean.get(k).getUuid()).append(",");
                }
            }
        }
        // Drops the trailing comma left by the last append.
        return uuidBuilder.substring(0, uuidBuilder.length() - 1);
    }

    /**
     * ==================================== 一些情况分析 ================================================
     */

    private void initAnswerMode() {
        // Copies the intent models into the fields that the web-view path reads.
        answerModel = intentAnswerModel;
        detailModel = exerciseDetail;

        userCode = LianXiUtils.getBaseUrl(LianxiAnswerActivity.this);

        // An answer status of 3 or 6 forces mode 0 whatever the exercise flags say.
        if (answerModel.getStatus() == 3 || answerModel.getStatus() == 6) {
            answerMode = 0;
        } else {
            // 判断是否有答案、解析
            if (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 3) {
                // Otherwise mode 1 needs the exercise's answer_show flag set to 1 or its status
                // equal to 3.
                answerMode = 1;
            } else {
                answerMode = 0;
            }
        }
    }

    /* LinearLayoutManager */
    public static void setupLinearRecycler(Context context, RecyclerView recyclerView) {
        // Vertical list with auto measure, used for the answer rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    // 设置每一道小题的选项的布局
    private void setupOptionRecycler(final int questionIndex) {
        BaseRecyclerAdapter optionAdapter = new BaseRecyclerAdapter() {
            @Override
            public int getLayoutRes(int viewType) {
                return R.layout.item_ex_obj_two_answer;
            }

            @Override
            public int getItemCount() {
                // Multiple-choice rows show one chip per entry; true/false rows always have
                // exactly two.
                if (detailList.get(questionIndex).getTypeid() == 1)
                    return detailList.get(questionIndex).getAnswer_list().size();
                else
                    return 2;
            }

            @Override
            public boolean isEnabledItem() {
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                // 有子题时不能点击
                if (detailList.get(questionIndex).getChild() != null && detailList.get(questionIndex)
                        .getChild().size() != 0) {
                    // Parent rows are display only; their children hold the answers.
                    return;
                }
                // 多选题可切换选中，其余题型只能单选
                for (int j = 0; j < detailList.get(questionIndex).getAnswer_list().size(); j++) {
                    // Multiple-choice rows toggle only the tapped entry: with A selected, tapping
                    // C selects A and C, and tapping C again leaves only A.
                    if (detailList.get(questionIndex).getTypeid() == 1 && detailList.get(questionIndex)
                            .getAnswer()
                            .length() > 1) {
                        if (j == position) {
                            detailList.get(questionIndex).getAnswer_list().get(j).setIs_select
                                    (!detailList.get(questionIndex).getAnswer_list().get(j)
                                            .isIs_select());
                        }
                    } else {
                        // All other rows keep exactly one selection: with B selected, tapping D
                        // clears B and selects D.
                        if (j == position) {
                            detailList.get(questionIndex).getAnswer_list().get(j).setIs_select(true);
                        } else {
                            detailList.get(questionIndex).getAnswer_list().get(j).setIs_select(false);
                        }
                    }
                }
                // Redraws the chips from the flags just changed in detailList, which are also what
                // submit and the cache read.
                refresh();
            }

            @Override
            public void bindItem(CommonViewHolder commonViewHolder, int position) {
                IconTextView2 textView = (IconTextView2) commonViewHolder.findView(R.id
                        .item_ex_obj_two_answer);
                textView.setTextSize(18);

                // Selected and unselected chips use different backgrounds and text colors per
                // type; other types keep the layout's default look.
                if (detailList.get(questionIndex).getTypeid() == 1) {
                    if (detailList.get(questionIndex).getAnswer_list().get
                            (position)
                            .isIs_select()) {
                        textView.setBackground(getResources().getDrawable(R.drawable
                                .item_ex_obj_answerl));
                        textView.setTextColor(getResources().getColor(R.color._ffffff));
                    } else {
                        textView.setBackground(getResources().getDrawable(R.drawable
                                .item_ex_obj_answer));
                        textView.setTextColor(getResources().getColor(R.color._9B9B9B));
                    }
                } else if (detailList.get(questionIndex).getTypeid() == 2) {
                    if (detailList.get(questionIndex).getAnswer_list().get
                            (position)
                            .isIs_select()) {
                        textView.setBackground(getResources().getDrawable(R.drawable
                                .item_ex_pandaun_answer));
                        textView.setTextColor(getResources().getColor(R.color._ffffff));
                    } else {
                        textView.setBackground(getResources().getDrawable(R.drawable
                                .item_ex_pandaun_answerl));
                        textView.setTextColor(getResources().getColor(R.color._9B9B9B));
                    }
                }

                // Multiple-choice chips show the entry text; true/false chips show the tick icon
                // for "1" and the cross for the other entry.
                if (detailList.get(questionIndex).getTypeid() == 1) {
                    textView.setText(detailList.get(questionIndex)
                            .getAnswer_list().get(position).getText());
                } else if (detailList.get(questionIndex).getTypeid() == 2) {
                    if (detailList.get(questionIndex).getAnswer_list().get
                            (position).getText()
                            .equals("1")) {
                        // 正确，打勾
                        textView.setText(getResources().getString(R.string
                                .icon_ex_right));
                    } else {
                        // 错误，打叉
                        textView.setText(getResources().getString(R.string.icon_ex_error));
                    }
                }
            }
        };

        // Options are laid out in one horizontal row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LianxiAnswerActivity
                .this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        optionRecycler.setHasFixedSize(true);
        optionRecycler.setItemAnimator(new DefaultItemAnimator());
        optionRecycler.setLayoutManager(linearLayoutManager);
        optionRecycler.setAdapter(optionAdapter);
    }

    /**
     * ============================ 主观题 ========================================
     */
    private void setupImageList() {
        // Built once, on the first bind of the subjective slot; later calls from picking, deleting
        // or returning photos only refresh it.
        if (imageAdapter == null) {
            imageAdapter = new BaseRecyclerAdapter() {
                @Override
                public int getItemCount() {
                    // Below the cap an add tile follows the photos: 3 photos give 4 tiles. At 9
                    // photos there are 9 tiles and no add tile.
                    if (imagePaths.size() >= maxImageCount) {
                        return maxImageCount;
                    } else {
                        return imagePaths.size() + 1;
                    }
                }

                @Override
                public int getLayoutRes(int viewType) {
                    // View types below the photo count get the photo layout; the next one gets the
                    // add tile.
                    if (viewType < imagePaths.size()) {
                        return R.layout.lianxi_img_layout;
                    } else {
                        return R.layout.lianxi_img_add_layout;
                    }
                }

                @Override
                public boolean isEnabledItem() {
                    return true;
                }

                @Override
                public void bindItem(final CommonViewHolder commonViewHolder, final int position) {
                    // Photo tiles load through a URL built by LianXiUtils from the stored path and
                    // the view's current size.
                    if (position < imagePaths.size()) {
                        SimpleDraweeView imagePath = (SimpleDraweeView) commonViewHolder
                                .findView(R.id.imgAnswer);
                        IconTextView2 deleteIcon = (IconTextView2) commonViewHolder.findView(R.id
                                .imgDelete);

                        imagePath.setImageURI(LianXiUtils.parseUri(LianXiUtils.buildImageUrl(LianxiAnswerActivity.this,
                                imagePaths.get(position), imagePath.getWidth(), imagePath.getHeight
                                        (), LianXiUtils.IMGTYPE.WH)));

                        deleteIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the photo at the position captured when this tile was
                                // bound; the refresh rebinds every tile so later listeners get
                                // updated positions.
                                imagePaths.remove(position);
                                imageAdapter.refresh();
                            }
                        });
                    } else {
                        ImageView addImg = (ImageView) commonViewHolder.findView(R.id
                                .active_img_add);
                        addImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickPhotos();
                            }
                        });
                    }
                }

                @Override
                public void onItemClick(View view, int position) {
                    // Opens the pager at the tapped position over the current list; the cast holds
                    // because imagePaths is created as an ArrayList.
                    launchActivity(createIntent(PhotoPagerActivity.class)
                            .putStringArrayListExtra("images", (ArrayList<String>) imagePaths)
                            .putExtra("position", position));
                }
            };

            // The grid layout comes from LianxiSelfAnswerActivity and depends on questionType.
            LianxiSelfAnswerActivity.setupGridLayout(LianxiAnswerActivity.this, zhuguanRecycler,
                    questionType);
            zhuguanRecycler.setAdapter(imageAdapter);
        } else {
            imageAdapter.refresh();
        }
    }

    private void pickPhotos() {
        // The picker limit is the room left under the cap: with 4 photos chosen, up to 5 more can
        // be picked.
        PhotoPicker.from(this)
                .maxCount(maxImageCount - imagePaths.size())
                .start(new OnPhotoPickListener() {
                    @Override
                    public void onPicked(ArrayList<String> photos) {
                        for (int i = 0; i < photos.size(); i++) {
                            imagePaths.add("file://" + photos.get(i));
                        }
                        setupImageList();
                    }
                });
    }

    private void startTimer() {
        // The task runs on the Timer's own thread, so it only posts the view update to the
        // main-thread handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 更新UI
                        String time = "作答中 " + LianXiUtils.formatDuration(elapsedSeconds);
                        // Shows the count first and then advances it, so the value left in
                        // elapsedSeconds is always one past the last one shown; restoreAnswers
                        // subtracts that one.
                        titleView.setText(time);
                        elapsedSeconds++;
                    }
                });
            }
        };

        // 启动计时器
        timer.schedule(timerTask, 0, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top-bar back arrow goes through the same exit dialog as the hardware back key.
            case R.id.normal_topbar_back:
                confirmExit();
                break;
            case R.id.lx_answer_commit_button:
                // Submitting needs a confirmation because the answers cannot be changed
                // afterwards; only the confirm button starts submitAnswer.
                ConfirmDialog.show(LianxiAnswerActivity.this, "提示", "提交后不可修改，确认提交？", "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        submitAnswer();
                    }
                }, "取消", null);
                break;
            case R.id.normal_topbar_right1:
            case R.id.normal_topbar_right2:
                // Both top-bar icons open the exercise's attachment page with from_type 3.
                Intent intent = new Intent(LianxiAnswerActivity.this, LianXiContentActivity.class);
                intent.putExtra("exercise_id", exerciseId);
                intent.putExtra("from_type", 3);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * ================================== 提交代码区域 ===================================================
     */
    private void submitAnswer() {
        // Shown here; each early return below hides it, and the upload or post callbacks hide it
        // otherwise.
        showLoading();

        // 先采集客观题的答案
        if (exerciseDetail.getExist_objective() == 1 && exerciseDetail.getExist_subject() == 1) {
            // Mixed exercises need every objective row answered and at least one photo. The post
            // is then made from the upload callbacks, not at the end of this method.
            collectObjectiveAnswers();
            // 主观客观混合题型需要客观题全部答完
            boolean isFinish = true;
            // Any collected answer that is an empty string means a row was left unanswered, and
            // submission stops.
            for (LianxiPutModel itemBean : objectiveAnswers) {
                if (itemBean.getAnswer().isEmpty()) {
                    isFinish = false;
                    break;
                }
            }
            if (!isFinish) {
                hideLoading();
                MessageUtils.showMessage(answerRecycler, "还有客观题未答完");
                return;
            }
            // 客观题答案
            answerDataJson = new GsonBuilder().excludeFieldsWithModifiers().create().toJson(objectiveAnswers);
            // 进行图片的上传
            if (exerciseDetail.getExist_subject() == 1) {
                // No photos means the subjective part is unanswered, so nothing is uploaded or
                // posted.
                if (imagePaths == null || imagePaths.size() == 0) {
                    hideLoading();
                    MessageUtils.showMessage(answerRecycler, "请上传主观题答案");
                    return;
                } else {
                    for (int i = 0; i < imagePaths.size(); i++) {
                        // Copies the photos into subjectivePaths by index before the upload
                        // starts.
                        subjectivePaths.append(i, imagePaths.get(i));
                    }
                    // 上传主观题的图片
                    uploadSubjectivePics();
                }
                // Returns because the last finished upload calls postAnswer.
                return;
            }
        } else if (exerciseDetail.getExist_objective() == 1) {
            // Objective-only exercises need every row answered and then post directly below,
            // without uploads.
            collectObjectiveAnswers();
            // 客观题需要全部答完
            boolean isFinish = true;
            for (LianxiPutModel itemBean : objectiveAnswers) {
                if (itemBean.getAnswer().isEmpty()) {
                    isFinish = false;
                    break;
                }
            }
            if (!isFinish) {
                hideLoading();
                MessageUtils.showMessage(answerRecycler, "还有客观题未答完");
                return;
            }
            // excludeFieldsWithModifiers with no arguments replaces Gson's default exclusion of
            // static and transient fields, so every field of LianxiPutModel is serialized.
            answerDataJson = new GsonBuilder().excludeFieldsWithModifiers().create().toJson(objectiveAnswers);
        } else if (exerciseDetail.getExist_subject() == 1 && exerciseDetail.getExist_subject() == 1) {
            // Subjective-only exercises upload photos and post from the upload callbacks;
            // exercises with neither part fall through to the post with answerDataJson still
            // empty.
            if (imagePaths == null || imagePaths.size() == 0) {
                hideLoading();
                MessageUtils.showMessage(answerRecycler, "请上传主观题答案");
                return;
            } else {
                for (int i = 0; i < imagePaths.size(); i++) {
                    subjectivePaths.append(i, imagePaths.get(i));
                }
                // 上传主观题的图片
                uploadSubjectivePics();
            }
            return;
        }
        // 提交答案
        postAnswer();
    }

    // 最后提交答案的方法
    private void postAnswer() {
        // Exercises with a subjective part must have uploaded URLs; an empty join stops the post.
        if (exerciseDetail.getExist_subject() == 1) {
            answerPicUrls = joinPicUrls();
            if (answerPicUrls.isEmpty()) {
                MessageUtils.showMessage(answerRecycler, "请上传图片再提交");
                hideLoading();
                return;
            }
        }
        // Posts the objective JSON, the comma-joined photo URLs and the seconds spent; answer
        // fields that were not filled are sent as empty strings.
        HttpRequests.post(LianxiAnswerActivity.this, "exercise_new/set_answer").with(this)
                .addParams("exercise_id", exerciseId)
                .addParams("answer_data", answerDataJson)
                .addParams("answer_pic", answerPicUrls)
                .addParams("size", String.valueOf(elapsedSeconds))
                .build()
                .execute(new ApiCallback<ws_ret>() {

                    @Override
                    public void onSuccess(ws_ret o) {
                        handleSubmitResult(o);
                    }

                    @Override
                    public void onFail(ws_ret status) {
                        MessageUtils.showMessage(answerRecycler, status.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret status) {
                        MessageUtils.showMessage(answerRecycler, status.getMsg());
                    }


                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    // Runs only after the server accepts the answers. It clears the saved
                    // progress, notifies listeners and opens the matching result page with request
                    // code 222.
                    protected void handleSubmitResult(ws_ret result) {
                        // 清空答案记录
                        answerSubmitted = true;
                        // Marking the answers as submitted stops onDestroy from saving them again.
                        // The stored time is removed whenever the stored value, or the -1 default,
                        // is not 0.
                        if (SpUtils.getInt(LianxiAnswerActivity.this, AppStateConfig.answerTimeKey, -1) != 0) {
                            SpUtils.remove(LianxiAnswerActivity.this, AppStateConfig.answerTimeKey);
                        }
                        if (SpUtils.getObject(LianxiAnswerActivity.this, AppStateConfig.answerCacheKey) != null) {
                            SpUtils.remove(LianxiAnswerActivity.this, AppStateConfig.answerCacheKey);
                        }

                        // 发送EventBus消息
                        EventBus eventBus = EventBus.getDefault();
                        RequestCodes.getInstance();
                        // Broadcasts code 1006 on the default bus so other subscribers can react
                        // to the submission.
                        eventBus.post(new EventMessage(1006));

                        MessageUtils.showMessage(answerRecycler, "提交成功！");
                        // Exercises with a subjective part and type 1 or 2 always continue to
                        // LianxiSelfAnswerActivity.
                        if (exerciseDetail.getExist_subject() == 1 && (exerciseDetail.getType() == 1 || exerciseDetail.getType() == 2)) {
                            Intent intent = new Intent(LianxiAnswerActivity.this, LianxiSelfAnswerActivity.class);
                            intent.putExtra("exercise_id", exerciseId);
                            intent.putExtra("question_type", questionType);
                            startActivityForResult(intent, 222);
                        } else if (exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3) {
                            // end_time 大于系统当前时间就是没结束
                            if (exerciseDetail.getAnswer() == null && (exerciseDetail.getType() != 2 || System.currentTimeMillis() / 1000 < exerciseDetail.getEnd_time())) {
                                // When answers may be shown, the self-answer page opens only if
                                // the exercise has no answer and is not a type 2 exercise that has
                                // already ended. end_time is compared in seconds: end 1000 with
                                // now 999.5 s gives 999, so it is not over yet.
                                Intent intent = new Intent(LianxiAnswerActivity.this, LianxiSelfAnswerActivity.class);
                                intent.putExtra("exercise_id", exerciseId);
                                intent.putExtra("question_type", questionType);
                                startActivityForResult(intent, 222);
                            } else {
                                Intent intent = new Intent(LianxiAnswerActivity.this, LianxiAnswerSheetActivity.class);
                                intent.putExtra("exercise_id", exerciseId);
                                intent.putExtra("question_type", questionType);
                                startActivityForResult(intent, 222);
                            }
                        } else if (exerciseDetail.getType() == 2 && System.currentTimeMillis() / 1000 >= exerciseDetail.getEnd_time()) {
                            Intent intent = new Intent(LianxiAnswerActivity.this, LianxiAnswerSheetActivity.class);
                            intent.putExtra("exercise_id", exerciseId);
                            intent.putExtra("question_type", questionType);
                            startActivityForResult(intent, 222);
                        } else {
                            Intent intent = new Intent(LianxiAnswerActivity.this, LianxiSelfAnswerActivity.class);
                            intent.putExtra("exercise_id", exerciseId);
                            intent.putExtra("question_type", questionType);
                            startActivityForResult(intent, 222);

                        }
                    }
                });
    }

    // 按序号把上传后的图片地址拼接成字符串
    private String joinPicUrls() {
        // No uploads gives an empty string, which postAnswer rejects for subjective exercises.
        if (uploadedUrls.size() == 0) {
            return "";
        }

        StringBuffer urls = new StringBuffer();
        // Joins URLs in index order: 0 "a", 1 "b", 2 "c" give "a,b,c", even if the uploads
        // finished as 2, 0, 1.
        SparseArray<String> sorteds = sortByKey(uploadedUrls);
        for (int i = 0; i < uploadedUrls.size(); i++) {
            urls.append(sorteds.get(sorteds.keyAt(i))).append(",");
        }

        if (sorteds.size() != 0) {
            // Removes the trailing comma left by the loop.
            urls.deleteCharAt(urls.length() - 1);
        }

        return urls.toString();
    }

    // 对SparseArray按照键值升序排序
    private SparseArray<String> sortByKey(SparseArray<String> array) {
        // Rebuilds the array by appending keys in ascending order, so positions 0 to n-1 follow
        // the key order.
        SparseArray<String> sorted = new SparseArray<>();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            keys.add(array.keyAt(i));
        }

        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            sorted.append(key, array.get(key));
        }

        return sorted;
    }

    // 上传所有主观题答案照片
    private void uploadSubjectivePics() {
        // Clears earlier results so a retry does not count uploads from a failed attempt.
        if (uploadedUrls != null) {
            uploadedUrls.clear();
        }

        // 单独各自去上传图片
        for (int i = 0; i < imagePaths.size(); i++) {
            // Each callback keeps its own photo index, so the URL is stored at the slot matching
            // its photo.
            final int index = i;

            // Each photo is compressed from its plain file path, then uploaded on its own; all
            // uploads run independently.
            LianXiUtils.compressImage(LianxiAnswerActivity.this, stripFilePrefix(imagePaths.get(i)), new LianXiUtils.PathCallback() {
                @Override
                public void onResult(String path) {
                    HttpRequests.upload(LianxiAnswerActivity.this).file(path).upload(new ApiCallback<BaseModel<UploadFileModel>>() {
                        @Override
                        public void onSuccess(BaseModel<UploadFileModel> o) {
                            handleUploadResult(o);
                        }

                        @Override
                        public void onFail(ws_ret status) {
                            // One failed upload leaves the count short, so postAnswer is never
                            // reached for this attempt.
                            MessageUtils.showMessage(answerRecycler, status.getMsg());
                            hideLoading();
                        }

                        private void handleUploadResult(BaseModel<UploadFileModel> result) {
                            // Stored under the photo's index, not in completion order.
                            uploadedUrls.append(index, result.getData().getUrl());
                            // The upload that makes the count reach the number of photos triggers
                            // the post: with 3 photos, whichever finishes third calls postAnswer.
                            if (imagePaths.size() == uploadedUrls.size()) {
                                postAnswer();
                            }
                        }
                    });
                }
            });
        }
    }

    private String stripFilePrefix(String uri) {
        return uri.substring(7, uri.length());
    }

    private void collectObjectiveAnswers() {
        if (answerDataJson.isEmpty()) {
            answerDataJson = "";
        }
        // Earlier entries are dropped so a repeated submit does not add the same rows twice.
        if (objectiveAnswers != null || objectiveAnswers.size() != 0) {
            objectiveAnswers.clear();
        }

        for (LianxiMyAnswerModel.QuestionBean.DetailsBean itembean : detailList) {
            // Only choice and true/false rows are collected; subjective rows are answered with
            // photos.
            if (itembean.getTypeid() == 1 || itembean.getTypeid() == 2) {
                // Parent rows are skipped and their child rows, whose child list is null, are
                // collected.
                if (itembean.getChild() == null || itembean.getChild().size() == 0) {
                    // 构造拼成答案点击后的String
                    StringBuffer stringBuffer = new StringBuffer();
                    // Joins the texts of selected entries in option order: a true/false row with
                    // "0" chosen gives "0", and a row with nothing selected gives "", which
                    // submitAnswer rejects.
                    for (LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List answer_list : itembean
                            .getAnswer_list()) {
                        if (answer_list.isIs_select()) {
                            stringBuffer.append(answer_list.getText());
                        }
                    }
                    // Each answer is sent with the row's item id and number; the last two
                    // arguments are always "" and 0 here.
                    objectiveAnswers.add(new LianxiPutModel(itembean
                            .getQuestion_item_id(), itembean.getNumber(), stringBuffer.toString(), "", 0));
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through the exit dialog instead of closing at once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 点击返回按钮，退出此练习，再次作答时将累加作答时间。
    private void confirmExit() {
        // The flag keeps repeated back presses from stacking dialogs. Cancel resets it, since
        // Confirm closes the screen; a dialog gone another way (another one took its place) no
        // longer holds it.
        if (canShowExitDialog || !exitDialog.isShowing()) {
            // Confirming calls onBackPressed, which finishes with a result; the seconds and rows
            // are then saved in onDestroy, since nothing was submitted.
            exitDialog = ConfirmDialog.show(LianxiAnswerActivity.this, "提示", "确定退出此练习吗？再次作答时将累加作答时间。",
                    "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            canShowExitDialog = true;
                        }
                    });
            // Cleared right after showing, so further back presses only open a new dialog once
            // this one is gone or cancelled.
            canShowExitDialog = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with "type" 777 to the caller before finishing.
        Intent intent = new Intent();
        intent.putExtra("type", 777);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);

        // 保存作答时间和答案
        if (!answerSubmitted) {
            // Unsubmitted sessions keep their seconds so the next visit continues the count, as
            // the exit dialog warns.
            SpUtils.putInt(LianxiAnswerActivity.this, AppStateConfig.answerTimeKey, elapsedSeconds);
        }
        // Rows are cached only when there are some, so restoreAnswers never gets an empty list
        // back.
        if (!answerSubmitted && detailList != null && detailList.size() != 0) {
            SpUtils.putObject(LianxiAnswerActivity.this, AppStateConfig.answerCacheKey, detailList);
        }

        // Stopping the timer and dropping posted runnables keeps ticks from touching the title
        // after the activity is gone.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A result page opened after submitting returns here; its "type" extra, or -1 if
            // absent, is passed up and this screen closes.
            if (requestCode == 222) {
                Intent intent = new Intent();
                intent.putExtra("type", data.getIntExtra("type", -1));
                setResult(RESULT_OK, intent);
                finish();
            }
            if (requestCode == 10) {
                List<String> list = data.getStringArrayListExtra("extra_result_selection_path");
                for (int i = 0; i < list.size(); i++) {
                    imagePaths.add("file://" + list.get(i));
                }
                setupImageList();
            }
        }
    }
}
