/*
 * Shows one student's answer sheet for an exercise and lets the student mark their own subjective
 * items, then posts those marks. initData reads the extras and calls loadData, which chains three
 * GET requests: exercise info, then my_answers parsed as LianxiMyAnswerModel, then my_answers
 * again parsed as LianxiMyAnswerZipiModel, ending in bindAnswerSheet. bindAnswerSheet flattens the
 * questions into detailList and a parallel errorTypeList with the same index per row, then fills a
 * fixed three-row list and, unless the question type is "2", wires the web view whose ready
 * callback fetches question details and calls a JavaScript details function. A background thread
 * watches the exercise end time and posts to timeHandler, which either reloads or opens the
 * answer-sheet screen. Marks entered by chip taps or the score dialog go into errorTypeList, and
 * showCommitConfirm turns them into JSON before submitSelfMarking posts it.
 */
package cn.brarerix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.R;
import cn.brarerix.adapter.SimpleAdapter;
import cn.brarerix.model.lianXiOnlineModels.LianXiDetaileModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiErrorDataModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiErrorDataTypeModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiMyAnswerModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiMyAnswerZipiModel;
import cn.brarerix.model.lianXiOnlineModels.QuestionDetailsModel;
import cn.brarerix.model.lianXiOnlineModels.WeiKeListModel;
import cn.brarerix.model.lianXiOnlineModels.WeiKeiDetailResponseModel;
import cn.brarerix.utils.AnalysisCallback;
import cn.brarerix.utils.AnalysisReportWebView;
import cn.brarerix.utils.LianXiUtils;
import cn.brarerix.utils.MessageUtils;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseRecyclerAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.OnItemClickListener;
import cn.seldevex.smart.k12cloud.commonmodule.callback.ApiCallback;
import cn.seldevex.smart.k12cloud.commonmodule.response.BaseModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView2;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LianxiSelfAnswerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set true when the answers block is shown or when timeHandler fires, and false when row 0
     * hides the answers; the web view's onWeikeClick only loads the weike list while this is true.
     */
    private boolean hasAnswerVisible;
    /**
     * Read by the choice-question rows to decide between full size and zero size, and flipped by
     * the collapse control in row 2 of the outer list; starts expanded.
     */
    private boolean isExpanded = true;
    /**
     * Loop flag of EndTimeThread, set by onDestroy and by the thread itself right after it posts
     * its message. Nothing sets it back to false, so a thread started after it is set exits at
     * once.
     */
    private boolean destroyed = false;
    /**
     * Either 0 or 1 as chosen by prepareData, and passed as the last argument of the JavaScript
     * details call.
     */
    private int answerShowFlag;


    private RecyclerView commitRecycler;

    /**
     * Replaced by the exercise_new/info payload when that payload is non-null; until then the
     * empty model is what the status checks read.
     */
    private LianXiDetaileModel exerciseDetail = new LianXiDetaileModel();
    /**
     * Chooses the check applied to every row in validateScores. It is set to true when a row that
     * uses the score button is bound, and nothing sets it back to false.
     */
    private boolean scoreAsText;
    /**
     * Filled only by a validateScores call that passes, and sent by submitSelfMarking, so it
     * always holds the rows from the last passing check.
     */
    private String errorDataJson = "";
    private String exerciseId = "";
    private LianxiMyAnswerModel myAnswerModel = new LianxiMyAnswerModel();

    private LianxiMyAnswerZipiModel myAnswerZipi = new LianxiMyAnswerZipiModel();
    private SimpleAdapter imageAdapter;
    /**
     * One entry per displayed sheet row, built by buildQuestionItems: a header row for each
     * question that has children, then one row per child, plus one row for each question without
     * children.
     */
    private List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean> detailList = new ArrayList<>();
    private BaseRecyclerAdapter questionAdapter;
    private BaseRecyclerAdapter detailListAdapter;
    /**
     * Kept index-aligned with detailList because buildQuestionItems adds exactly one entry here
     * for each row it adds there. The chip click and the score dialog write to
     * errorTypeList.get(position) using the detailList position, so the two lists must never be
     * filled separately.
     */
    private List<LianxiErrorDataTypeModel> errorTypeList = new ArrayList<LianxiErrorDataTypeModel>();
    /**
     * Rebuilt from errorTypeList on every validateScores call and then serialized into
     * errorDataJson.
     */
    private List<LianxiErrorDataModel> errorDataList = new ArrayList<>();
    /**
     * Image URLs for the subjective block: for each answer, the postil URL when it is non-empty,
     * otherwise the original URL.
     */
    List<String> answerImages = new ArrayList<>();
    private SimpleAdapter answerImageAdapter;
    private Dialog weikeDialog;
    private List<WeiKeListModel.ListBean> weikeList = new ArrayList<>();
    /**
     * The uuid that the next delete or open acts on. It is set before confirmDeleteWeike runs, so
     * the confirm dialog deletes the row that was tapped.
     */
    private String selectedWeikeUuid;
    /**
     * The last uuid passed to loadWeikeList, reused after a delete to refresh the popup.
     */
    private String weikeQuery;
    private String questionType = "";
    /**
     * Guards timeHandler so the reload after the end time is scheduled once. Row binding in
     * setupQuestionList also writes it, false in read-only mode and true in marking mode, so it
     * can be cleared again.
     */
    private boolean isTimeUp;
    private long lastTimeMillis;
    private TextView titleText;
    private TextView tipText;
    private ImageView backButton;
    private RelativeLayout questionLayout;
    private RecyclerView questionRecycler;

    private Button commitButton;
    private DisplayMetrics displayMetrics;
    private TextView timeText;
    /**
     * Pixel limit for the estimated height of a choice row: screenWidth when the question type is
     * "2", otherwise two fifths of it. A taller estimate switches the row to its second result
     * layout.
     */
    private int zipiMaxHeight;
    /**
     * Default display width in pixels, read once in initData.
     */
    private int screenWidth;

    private RelativeLayout tipTimeLayout;
    /**
     * Sets a RecyclerView to a grid whose column count comes from the display width in dp divided
     * by 110, using the full width for question type "2" and two fifths of it otherwise. Integer
     * division runs left to right: at 392 dp, type "2" gives 392/110 = 3 columns, and any other
     * type gives 392*2 = 784, then 784/5 = 156, then 156/110 = 1 column. GridLayoutManager needs a
     * span count of at least 1, so the width must be at least 110 dp, or 275 dp for other types.
     * questionType must be non-null.
     */
    public static void setupGridLayout(Context mContext, RecyclerView mRecycle, String questionType) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int displayWidth = wm.getDefaultDisplay().getWidth();
        int lie;
        if (questionType.equals("2")) {
            lie = LianXiUtils.pxToDp(mContext, displayWidth) / 110;
        } else {
            lie = LianXiUtils.pxToDp(mContext, displayWidth) * 2 / 5 / 110;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, lie);
        gridLayoutManager.setAutoMeasureEnabled(true);
        mRecycle.setHasFixedSize(true);
        mRecycle.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        mRecycle.setLayoutManager(gridLayoutManager);
    }


    /**
     * Content layout used by BaseActivity for this screen.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_lx_answer_zipi;
    }

    /**
     * Finds the views used later. webView is assigned here even though its field is declared
     * further down, and both the back and commit clicks go to onClick.
     */
    @Override
    public void initView() {
        backButton = (ImageView) findView(R.id.normal_topbar_back);
        titleText =  (TextView) findView(R.id.normal_topbar_title);
        questionLayout = (RelativeLayout) findViewById(R.id.lianxi_tigan);
        commitButton = (Button) findViewById(R.id.lx_answer_commit_button);
        questionRecycler = (RecyclerView) findViewById(R.id.mRecycle);
        webView = (AnalysisReportWebView) findViewById(R.id.timu_webview_zipi);
        timeText = (TextView) findViewById(R.id.time);
        tipText = (TextView) findViewById(R.id.lx_zipi_tip);
        tipTimeLayout = (RelativeLayout) findViewById(R.id.tip_time);

        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    /**
     * Reads the question_type and exercise_id extras, which every request and layout choice below
     * depend on, then starts the load chain. loadData writes to titleText, so initView must
     * already have run.
     */
    @Override
    public void initData() {
        questionType = getIntent().getStringExtra("question_type");
        exerciseId = getIntent().getStringExtra("exercise_id");
        displayMetrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        loadData();
    }

    // 轮询练习结束时间
    class EndTimeThread extends Thread {
        /**
         * Polls without sleeping, comparing the current time in seconds with the exercise
         * end_time, which is in seconds. Once the end time is reached it sends one message with
         * what 1 to timeHandler and sets destroyed, which ends this loop. It also stops early when
         * onDestroy sets destroyed.
         */
        @Override
        public void run() {
            while (!destroyed) {
                if (System.currentTimeMillis() / 1000 >= exerciseDetail.getEnd_time()) {
                    Message message = new Message();
                    message.what = 1;
                    timeHandler.sendMessage(message); // 在Handler中执行
                    destroyed = true;
                }
            }
        }
    }

    /**
     * Created during field initialization, so the no-argument Handler is bound to the Looper of
     * the thread that builds the activity, the main thread. The message from EndTimeThread
     * therefore touches views on the UI thread.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                lastTimeMillis = System.currentTimeMillis();
                if (exerciseDetail != null) {
                    // When the exercise has subjective questions, it checks the time again and
                    // uses isTimeUp so that only one reload is scheduled. Both row lists are
                    // cleared so that the next buildQuestionItems rebuilds them instead of adding
                    // to them. After one second it sets status 3 and reloads. handleExerciseInfo
                    // then replaces exerciseDetail with the server's data when that data is
                    // non-null, which replaces this status too.
                    if (exerciseDetail.getExist_subject() == 1) {
                        if (lastTimeMillis / 1000 >= exerciseDetail.getEnd_time()) {
                            if (!isTimeUp) {

                                dismissLoading();
                                isTimeUp = true;
                                //刷新
                                detailList.clear();
                                errorTypeList.clear();
                                hasAnswerVisible = true;
                                //代表考试时间已经结束
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exerciseDetail.setStatus(3);
                                        loadData();
                                    }
                                }, 1000);
                            }
                        }

                    } else {
                        //客观题
                        dismissLoading();
                        // With no subjective questions there is nothing to mark here, so it goes
                        // straight to the answer sheet with request code 444. onActivityResult
                        // finishes this screen when that screen returns RESULT_OK.
                        Intent intent = new Intent(LianxiSelfAnswerActivity.this, LianxiAnswerSheetActivity.class);
                        intent.putExtra("exercise_id", exerciseId);
                        intent.putExtra("question_type", questionType);
                        startActivityForResult(intent, 444);
                        hasAnswerVisible = true;

                    }

                }
            }
        }
    };


    /**
     * Clears the title until bindAnswerSheet sets it, then starts the request chain at
     * exercise_new/info.
     */
    private void loadData() {
        titleText.setText("");
        loadExerciseInfo();

    }


    /**
     * Sets destroyed before the rest of teardown so the polling thread's loop stops, and
     * unregisters this activity from the EventBus default instance.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Back goes through onBackPressed, which sets a result, and commit goes through the validation
     * and confirm step. Thread.interrupted() is a static call that clears the interrupt status of
     * the calling thread, the UI thread; the polling thread stops through destroyed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_topbar_back:
                // Called through the class name, but as a static method it acts on the UI thread,
                // not on an EndTimeThread instance.
                EndTimeThread.interrupted();
                onBackPressed();
                break;
            case R.id.lx_answer_commit_button:
                showCommitConfirm();
                break;

        }
    }


    /**
     * Gathers the marks that need checking and returns true only when every gathered row has a
     * mark. It collects rows of type 3 or 4 whose isChil flag is true, meaning the rows that show
     * chips or a score button; header rows of questions with children carry false. For example,
     * with rows [type 1, type 4 header, type 4 child, type 3 standalone], two entries are
     * collected. It returns false when errorTypeList is empty or when no row qualifies.
     */
    private boolean validateScores() {

        // Empties errorDataList so that repeated commit taps do not add the same rows again.
        if (errorDataList != null || errorDataList.size() != 0) {
            errorDataList.clear();
        }

        if (errorTypeList == null || errorTypeList.size() == 0) {
            return false;
        }
        for (int i = 0; i < errorTypeList.size(); i++) {

            // Type 1 and type 2 rows are choice and true/false rows without manual marking, so
            // they are left out.
            if (errorTypeList.get(i).getTypeid() == 3 || errorTypeList.get(i).getTypeid() == 4) {

                if (errorTypeList.get(i).isChil()) {
                    errorDataList.add(new LianxiErrorDataModel(errorTypeList.get(i).getNumber(),
                            errorTypeList.get(i).getColor(), errorTypeList.get(i).getScore()));
                }
            }
        }
        // excludeFieldsWithModifiers() with no arguments tells Gson to exclude no modifiers, so
        // static and transient fields of LianxiErrorDataModel are serialized too, which the
        // default Gson instance would skip.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        if (errorDataList == null || errorDataList.size() == 0)
            return false;

        for (int i = 0; i < errorDataList.size(); i++) {
            // scoreAsText picks the rule for every row at once. In score mode a row needs a
            // non-empty score string, or a color other than 0 for a chip-graded row. In chip mode
            // a row needs a color other than 0, because 0 means no chip is selected. If any single
            // row fails, the whole check fails.
            if (scoreAsText) {
                if (errorDataList.get(i).getScore().isEmpty() && errorDataList.get(i).getColor() == 0)
                    return false;
            } else {
                if (errorDataList.get(i).getColor() == 0)
                    return false;
            }
        }
        // Only reached when every row passed, so errorDataJson is only overwritten by a complete
        // set of marks.
        errorDataJson = gson.toJson(errorDataList);
        return true;


    }

    /**
     * Shows a message under the list when any gradable row is unmarked. Otherwise it asks for
     * confirmation, and only the confirm button submits.
     */
    private void showCommitConfirm() {
        if (!validateScores()) {
            MessageUtils.showMessage(questionRecycler, "主观题尚未批完");
            return;
        }
        ConfirmDialog.show(this, "提示", "提交后不可修改，确认提交？",
                "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitSelfMarking();
                    }
                }, "取消", null);

    }

    /**
     * Posts the exercise id and the JSON built by validateScores to exercise_new/marking_myself.
     * On success it broadcasts EventMessage 1006 on the EventBus and opens the answer sheet with
     * request code 444. When that screen returns RESULT_OK, this activity finishes with type 888.
     * onAfter hides the loading indicator shown at the start.
     */
    private void submitSelfMarking() {
        showLoading();
        HttpRequests.post(this, "exercise_new/marking_myself")
                .with(this)
                .addParams("exercise_id", exerciseId)
                .addParams("error_data", errorDataJson)
                .build()
                .execute(new ApiCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        handleSubmitResult(result);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        MessageUtils.showMessage(questionRecycler, response.getMsg());
                    }

                    public void handleSubmitResult(ws_ret result) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage(1006));
                        MessageUtils.showMessage(questionRecycler, "提交成功！");
                        Intent intent = new Intent(LianxiSelfAnswerActivity.this, LianxiAnswerSheetActivity.class);
                        intent.putExtra("exercise_id", exerciseId);
                        intent.putExtra("question_type", questionType);
                        startActivityForResult(intent, 444);
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        MessageUtils.showMessage(questionRecycler, response.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Set by prepareData from LianXiUtils.getBaseUrl and inserted into the JavaScript call inside
     * single quotes.
     */
    private String baseUrl = "";


    /**
     * Connects the web view's JavaScript bridge. A weike click is ignored unless hasAnswerVisible
     * is true. The ready signal starts the details fetch: collectUuids, then loadQuestionDetails,
     * then renderDetails.
     */
    private void setupWebCallback() {
        webView.setJavaScriptCallBack(new AnalysisCallback() {
            @Override
            public void onWeikeClick(String data) {
                if (hasAnswerVisible)
                    loadWeikeList(data);
            }

            @Override
            public void onReady() {
                String uuids = collectUuids();
                loadQuestionDetails(uuids);
            }
        });
    }
    /**
     * Remembers the uuid in weikeQuery so deleteWeike can refresh the same list, then fetches
     * weike_new/list_question for it.
     */
    private void loadWeikeList(String data) {
        weikeQuery = data;
        showLoading();
        HttpRequests.get(this, "weike_new/list_question")
                .addParams("uuid", data)
                .build()
                .execute(new ApiCallback<BaseModel<WeiKeListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeListModel> model) {
                        handleWeikeList(model);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        MessageUtils.showMessage(webView, response.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        MessageUtils.showMessage(webView, "暂无微课程");
                    }

                    public void handleWeikeList(BaseModel<WeiKeListModel> model) {
                        // A null model or a null list shows the same message as an empty result.
                        if (model == null || model.getData().getList() == null) {
                            MessageUtils.showMessage(webView, "暂无微课程");
                        } else {
                            // Replaces the previous contents, so after a delete the popup shows
                            // only what the server returns now. An empty list shows the message
                            // instead of the popup.
                            if (!weikeList.isEmpty())
                                weikeList.clear();
                            weikeList.addAll(model.getData().getList());
                            if (!weikeList.isEmpty())
                                showWeikePopup();
                            else
                                MessageUtils.showMessage(webView, "暂无微课程");
                        }
                    }
                });
    }

    /**
     * Builds a new bottom dialog each time and stores it in weikeDialog, so dismissWeikeDialog
     * always acts on the latest one. With exactly one item, it shows a single play row and a
     * delete row only when that item's power is 1. With several items, it shows a list whose
     * height is fixed by the count.
     */
    public void showWeikePopup() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_weike_play_buttom, null);
        RecyclerView rlvWeikeList = (RecyclerView) contentView.findViewById(R.id.rlvWeikeList);
        TextView tvWeikeTitle = (TextView) contentView.findViewById(R.id.tvWeikeTitle);
        LinearLayout llWeikePlay = (LinearLayout) contentView.findViewById(R.id.ll_weike_play);
        LinearLayout llWeikeDelete = (LinearLayout) contentView.findViewById(R.id.ll_weike_delete);
        TextView tvWeikeCancel = (TextView) contentView.findViewById(R.id.tvWeikeCancel);
        TextView tvWeikePlay = (TextView) contentView.findViewById(R.id.tvWeikePlay);
        weikeDialog = new Dialog(this, R.style.dialog);
        tvWeikeCancel.setClickable(true);
        weikeDialog.setContentView(contentView);
        weikeDialog.setCancelable(true);
        Window dialogWindow = weikeDialog.getWindow();

        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        if (weikeList.size() == 1) {
            // Keeps the part of created before the first space, the date portion, for the play-row
            // text.
            String date = weikeList.get(0).getCreated().split(" ")[0];
            tvWeikeTitle.setText("微课");
            selectedWeikeUuid = weikeList.get(0).getUuid();
            rlvWeikeList.setVisibility(View.GONE);
            llWeikePlay.setVisibility(View.VISIBLE);
            tvWeikePlay.setText(weikeList.get(0).getTeacher_name() + " " + date + " " + weikeList.get(0).getPlay_count() + "次播放");
            llWeikePlay.setClickable(true);
            llWeikePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWeikeDialog();
                    openWeike(weikeList.get(0).getSource(), selectedWeikeUuid);
                }
            });

            // Delete is offered only for power 1; any other value hides the row and makes it
            // unclickable.
            if (weikeList.get(0).getPower() == 1) {
                llWeikeDelete.setVisibility(View.VISIBLE);
                llWeikeDelete.setClickable(true);
                llWeikeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWeikeDialog();
                        confirmDeleteWeike();
                    }
                });
            } else {
                llWeikeDelete.setVisibility(View.GONE);
                llWeikeDelete.setClickable(false);
            }
        } else {
            tvWeikeTitle.setText("微课");
            rlvWeikeList.setVisibility(View.VISIBLE);
            llWeikePlay.setVisibility(View.GONE);
            llWeikeDelete.setVisibility(View.GONE);
            llWeikePlay.setClickable(false);
            llWeikePlay.setOnClickListener(null);
            llWeikeDelete.setClickable(false);
            llWeikeDelete.setOnClickListener(null);
            setupWeikeList(rlvWeikeList);
            // List height: with two items, dpToPx(60*1.5) = dpToPx(90); with three or more,
            // dpToPx(90*1.5) = dpToPx(135), so about three rows fit and the rest scroll.
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (weikeList.size() == 2) {
                llParams.height = LianXiUtils.dpToPx(this, 60 * 1.5f);
            } else {
                llParams.height = LianXiUtils.dpToPx(this, 90 * 1.5f);
            }
            rlvWeikeList.setLayoutParams(llParams);
        }
        weikeDialog.show();
        tvWeikeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWeikeDialog();
            }
        });

    }

    /**
     * One row per weike item. Each row shows the teacher name, a compact date and the play count.
     * Tapping the title opens the item, and tapping delete, shown only for power 1, confirms and
     * deletes it. Both taps set selectedWeikeUuid to the row's uuid first.
     */
    private void setupWeikeList(RecyclerView rlvWeikeList) {

        rlvWeikeList.setAdapter(new SimpleAdapter<WeiKeListModel.ListBean>(weikeList, R.layout.item_dialog_weike) {
            @Override
            protected void convert(final CommonViewHolder holder, final int position) {
                TextView tvWeiKeItemTitle = holder.getView(R.id.tvWeiKeItemTitle);
                TextView tvWeikeItemDelete = holder.getView(R.id.tvWeikeItemDelete);
                final WeiKeListModel.ListBean listBean = weikeList.get(position);
                if (listBean != null) {
                    // Takes the text before the first space, splits it on "-" and joins the pieces
                    // with nothing between them, because concat("") adds nothing. A value shaped
                    // "YYYY-MM-DD hh:mm" becomes "YYYYMMDD".
                    String date = listBean.getCreated().split(" ")[0];
                    String[] newdateStr = date.split("-");
                    String strDate = "";
                    for (int i = 0; i < newdateStr.length; i++) {
                        strDate += newdateStr[i].concat("");
                    }
                    tvWeiKeItemTitle.setText(listBean.getTeacher_name() + " " + strDate + " " + listBean.getPlay_count() + "次播放");

                    if (listBean.getPower() == 1) {
                        tvWeikeItemDelete.setVisibility(View.VISIBLE);
                        tvWeikeItemDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissWeikeDialog();
                                selectedWeikeUuid = listBean.getUuid();
                                confirmDeleteWeike();
                            }
                        });
                    } else {
                        tvWeikeItemDelete.setVisibility(View.GONE);
                    }
                    tvWeiKeItemTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWeikeDialog();
                            selectedWeikeUuid = listBean.getUuid();
                            openWeike(listBean.getSource(), selectedWeikeUuid);
                        }
                    });
                }
            }
        });
        LinearLayoutManager mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mManager.setAutoMeasureEnabled(true);
        rlvWeikeList.setLayoutManager(mManager);
        rlvWeikeList.setHasFixedSize(true);

    }

    /**
     * Reads selectedWeikeUuid when confirm is pressed, so whichever path set it last decides what
     * is deleted. The cancel button only closes the dialog.
     */
    private void confirmDeleteWeike() {
        ConfirmDialog.show(this, "提示", "你确定要删除该微课程吗？",
                "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteWeike(selectedWeikeUuid);
                        dialog.dismiss();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }


    /**
     * Sends a DELETE to weike_new/del with the uuid. On success it reloads the list for
     * weikeQuery, which reopens the popup with the remaining items or shows the no-weike message
     * if none are left. onAfter hides the loading shown at the start.
     */
    private void deleteWeike(String data) {
        showLoading("提交中...", null);
        HttpRequests.delete(this, "weike_new/del")
                .addParams("uuid", data)
                .build()
                .execute(new ApiCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        handleDeleteResult(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        MessageUtils.showMessage(webView, response.getMsg());
                    }

                    public void handleDeleteResult(ws_ret result) {
                        MessageUtils.showMessage(webView, "删除成功");
                        if (weikeQuery != null) {
                            loadWeikeList(weikeQuery);
                        }
                    }
                });

    }

    /**
     * Source 0 opens the player directly with the uuid; any other source first fetches the
     * details, which decide where the item opens.
     */
    private void openWeike(int source, String openWeikeUuid) {
        if (source == 0) {  //去玩
            Intent intent = new Intent(LianxiSelfAnswerActivity.this, WeiKePlayActivity.class);
            intent.putExtra("weike_id", openWeikeUuid);
            startActivity(intent);
        } else {  //去查看
            loadWeikeDetail(openWeikeUuid);
        }
    }

    /**
     * Fetches weike_new/details for the uuid. onAfter dismisses loading, although this path does
     * not show any itself.
     */
    private void loadWeikeDetail(String data) {
        HttpRequests.get(this, "weike_new/details")
                .with(this)
                .addParams("uuid", data)
                .build()
                .execute(new ApiCallback<BaseModel<WeiKeiDetailResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeiDetailResponseModel> model) {
                        handleWeikeDetail(model);
                    }

                    @Override
                    public void onAfter() {
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        MessageUtils.showMessage(webView, response.getMsg());
                    }

                    public void handleWeikeDetail(BaseModel<WeiKeiDetailResponseModel> model) {
                        // Source 1 plays a local file whose address is the base URL, a slash and
                        // local_key. For any other source, LianXiUtils.isWebUrl on file_url
                        // chooses between WebViewActivity and WebViewTwoActivity.
                        if (model.getData().getSource() == 1) {
                            String localPath = LianXiUtils.getBaseUrl(LianxiSelfAnswerActivity.this)
                                    + "/"
                                    + model.getData().getLocal_key();
                            Intent intent = new Intent(LianxiSelfAnswerActivity.this, WeiKePlayLocalActivity.class);
                            intent.putExtra("url", localPath);
                            openActivity(intent);
                        } else {
                            if (LianXiUtils.isWebUrl(model.getData().getFile_url())) {
                                Intent intent = new Intent(LianxiSelfAnswerActivity.this, WebViewActivity.class);
                                intent.putExtra("url", model.getData().getFile_url());
                                openActivity(intent);
                            } else {
                                Intent intent = new Intent(LianxiSelfAnswerActivity.this, WebViewTwoActivity.class);
                                intent.putExtra("url", model.getData().getFile_url());
                                openActivity(intent);
                            }
                        }
                    }
                });
    }

    /**
     * The null check covers a call made before any popup exists; dismissing is skipped when the
     * dialog is already hidden.
     */
    private void dismissWeikeDialog() {
        if (weikeDialog != null) {
            if (weikeDialog.isShowing()) {
                weikeDialog.dismiss();
            }
        }
    }

    /**
     * Requests the details for the comma-separated uuids. On success it stores them and renders. A
     * failure only hides the loading indicator shown by bindAnswerSheet, so the web view is not
     * updated.
     */
    private void loadQuestionDetails(String id) {
        HttpRequests.get(this, "question/public/question_details")
                .tag(this)
                .addParams("uuids", id)
                .build()
                .execute(new ApiCallback<cn.brarerix.model.lianXiOnlineModels.BaseModel<QuestionDetailsModel>>() {
                    @Override
                    public void onSuccess(cn.brarerix.model.lianXiOnlineModels.BaseModel<QuestionDetailsModel> model) {
                        handleQuestionDetails(model);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        dismissLoading();
                    }

                    @Override
                    public void onAfter() {
                    }

                    public void handleQuestionDetails(cn.brarerix.model.lianXiOnlineModels.BaseModel<QuestionDetailsModel> model) {
                        questionDetails = model.getData();
                        renderDetails();
                    }
                });
    }
    private QuestionDetailsModel questionDetails = new QuestionDetailsModel();
    private ArrayList<LianxiMyAnswerModel.QuestionBean> questionList = new ArrayList<>();

    /**
     * Copies the answer groups out and back in, which leaves the same groups in the same order,
     * then serializes myAnswerData. It calls details with four arguments: the answers JSON, the
     * uuid-to-detail map, the base URL as a quoted string, and answerShowFlag. For example:
     * details({...},{"u1":{...}},'base',1). It then hides loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void renderDetails() {
        Gson gson = new Gson();
        questionList.clear();
        for (int i = 0; i < myAnswerData.getQuestion().size(); i++) {
            questionList.add(myAnswerData.getQuestion().get(i));
        }
        myAnswerData.getQuestion().clear();
        myAnswerData.getQuestion().addAll(questionList);
        String data = gson.toJson(myAnswerData);
        webView.runJavascript("details(" + data + "," +
                buildQuestionDetailsJson() + ","
                + "'" + baseUrl + "'" + "," + answerShowFlag
                + ")");
        dismissLoading();
    }


    private String questionDetailsJson = "";

    /**
     * Builds a map from uuid to detail entry and serializes it, so the page can look up each
     * question by uuid. If two entries share a uuid, the later one replaces the earlier. An empty
     * list gives "{}".
     */
    private String buildQuestionDetailsJson() {
        HashMap<String, QuestionDetailsModel.ListEntity> questionDetailsMap = new HashMap<>();
        Gson gson = new Gson();
        for (int i = 0; i < questionDetails.getList().size(); i++) {
            questionDetailsMap.put(questionDetails.getList().get(i).getUuid(), questionDetails.getList().get(i));
        }
        questionDetailsJson = gson.toJson(questionDetailsMap);
        return questionDetailsJson;
    }

    private StringBuilder uuidBuilder = new StringBuilder();

    /**
     * Walks every group and detail and appends each non-empty detail uuid and each child uuid,
     * with a comma after each. The last comma is then cut off: details A with children c1 and c2,
     * followed by detail B, give "A,c1,c2,B". At least one uuid must have been appended, because
     * with none, substring(0, -1) throws.
     */
    private String collectUuids() {
        for (int i = 0; i < myAnswerData.getQuestion().size(); i++) {
            for (int j = 0; j < myAnswerData.getQuestion().get(i).getDetails().size(); j++) {
                List<LianxiMyAnswerModel.QuestionBean.DetailsBean> details = myAnswerData
                        .getQuestion().get(i).getDetails();
                // Only the detail's own uuid is checked for empty; child uuids are added without
                // that check.
                if (!details.get(j).getUuid().isEmpty())
                    uuidBuilder.append(details.get(j).getUuid()).append(",");
                for (int k = 0; details.get(j).getChild() != null && k < details.get(j).getChild().size(); k++) {
                    List<LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean> child = details
                            .get(j).getChild();
                    uuidBuilder.append(child.get(k).getUuid()).append(",");
                }
            }
        }
        String uuids = uuidBuilder.substring(0, uuidBuilder.length() - 1);
        return uuids;
    }

    /**
     * Pointed at myAnswerModel by prepareData, so both names refer to the same object from then
     * on.
     */
    private LianxiMyAnswerModel myAnswerData = new LianxiMyAnswerModel();
    private LianXiDetaileModel exerciseData = new LianXiDetaileModel();
     private AnalysisReportWebView webView;//题干

    /**
     * Aliases the loaded models and picks the flag for the page. A my_answers status of 3 or 6
     * always gives 0. Otherwise, answer_show 1 or exercise status 3 gives 1, and everything else
     * gives 0. For example, status 4 with answer_show 1 gives 1, and status 6 with answer_show 1
     * gives 0.
     */
    private void prepareData() {
        myAnswerData = myAnswerModel;
        exerciseData = exerciseDetail;
        baseUrl = LianXiUtils.getBaseUrl(this);
        if (myAnswerData.getStatus() == 3 || myAnswerData.getStatus() == 6) {
            answerShowFlag = 0;
        } else if (exerciseData.getAnswer_show() == 1 || exerciseData.getStatus() == 3) {
            answerShowFlag = 1;
        } else {
            answerShowFlag = 0;
        }
    }

    //获取学生练习信息
    private void loadExerciseInfo() {
        // First step of the chain. The loading shown here stays up through the following requests
        // until one of them fails, returns no data or finishes binding. group_id is sent as the
        // fixed "102". When the payload is null, the previous exerciseDetail is kept and the chain
        // still goes on to loadMyAnswers.
        showLoading();
        HttpRequests.get(LianxiSelfAnswerActivity.this, "exercise_new/info")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(LianxiSelfAnswerActivity.this)
                .build()
                .execute(new ApiCallback<BaseModel<LianXiDetaileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> result) {
                        handleExerciseInfo(result);
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        dismissLoading();
                        MessageUtils.showMessage(questionRecycler, response.getMsg());

                    }

                    public void handleExerciseInfo(BaseModel<LianXiDetaileModel> result) {
                        if (result.getData() != null) {
                            exerciseDetail = result.getData();
                        }
                        loadMyAnswers();
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        dismissLoading();
                        MessageUtils.showMessage(questionRecycler, response.getMsg());
                    }
                });
    }

    //试卷详情（/exercise_new/my_answers）
    private void loadMyAnswers() {
        // Second step: the student's answers, parsed as LianxiMyAnswerModel, which prepareData and
        // the status switch in bindAnswerSheet use. Null data ends the chain here and only hides
        // loading.
        HttpRequests.get(LianxiSelfAnswerActivity.this, "exercise_new/my_answers")
                .addParams("student_id", String.valueOf(UserAccountManager.getInstance().getLoginUser(getApplicationContext()).getUserInfoModel().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(LianxiSelfAnswerActivity.this)
                .build()
                .execute(new ApiCallback<BaseModel<LianxiMyAnswerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> result) {
                        handleMyAnswers(result);
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        dismissLoading();
                        MessageUtils.showMessage(questionRecycler, response.getMsg());
                    }

                    public void handleMyAnswers(BaseModel<LianxiMyAnswerModel> result) {
                        if (result.getData() != null) {
                            myAnswerModel = result.getData();
                            loadMyAnswerZipi();
                        } else {
                            dismissLoading();
                        }
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        dismissLoading();
                        MessageUtils.showMessage(questionRecycler, response.getMsg());
                    }
                });
    }

    //试卷详情（/exercise_new/my_answers）
    private void loadMyAnswerZipi() {
        // Third step: the same endpoint and parameters as loadMyAnswers, parsed as
        // LianxiMyAnswerZipiModel, which feeds the row building and the sheet. Loading is hidden
        // before binding, and null data leaves the screen unbound.
        HttpRequests.get(LianxiSelfAnswerActivity.this, "exercise_new/my_answers")
                .addParams("student_id", String.valueOf(UserAccountManager.getInstance().getLoginUser(getApplicationContext()).getUserInfoModel().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(LianxiSelfAnswerActivity.this)
                .build()
                .execute(new ApiCallback<BaseModel<LianxiMyAnswerZipiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerZipiModel> result) {
                        handleMyAnswerZipi(result);
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        dismissLoading();
                        MessageUtils.showMessage(questionRecycler, response.getMsg());
                    }

                    public void handleMyAnswerZipi(BaseModel<LianxiMyAnswerZipiModel> result) {
                        dismissLoading();
                        if (result.getData() != null) {
                            myAnswerZipi = result.getData();
                            bindAnswerSheet();
                        }
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        dismissLoading();
                        MessageUtils.showMessage(questionRecycler, response.getMsg());
                    }
                });
    }


    /**
     * True only when the student status is one of the four listed in isSubmittedStatus and the
     * answers are public, either through answer_show 1 or exercise status 3. For example,
     * status_student 4 with status 3 gives true, and status_student 2 gives false whatever the
     * other values.
     */
    private boolean canViewAnswer() {
        return isSubmittedStatus() && (exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3);
    }

    /**
     * The accepted status_student values are 1, 4, 5 and 8; any other value gives false.
     */
    private boolean isSubmittedStatus() {
        return exerciseDetail.getStatus_student() == 1
                || exerciseDetail.getStatus_student() == 4
                || exerciseDetail.getStatus_student() == 5
                || exerciseDetail.getStatus_student() == 8;
    }

    /**
     * Builds the rows first, because every adapter below reads detailList and errorTypeList. It
     * then sets the title and tip, starts the end-time thread only while the end time is still
     * ahead, and picks the row height limit. For question types other than "2", it also prepares
     * and wires the web view. Last, it fills or refreshes the three-row list and adjusts the
     * commit button.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindAnswerSheet() {
        buildQuestionItems();
        // For type 2 with a zipi status of 1, the tip line is hidden under the "my answer sheet"
        // title; every other case shows the tip under the self-marking title.
        if (exerciseDetail.getType() == 2 && myAnswerZipi.getStatus() == 1) {
            tipTimeLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            titleText.setText("我的作答卷");
        } else {
            tipTimeLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            titleText.setText("自批练习");
        }
        if (System.currentTimeMillis() / 1000 < exerciseDetail.getEnd_time()) {
            EndTimeThread endTimeThread = new EndTimeThread();
            endTimeThread.start();
        }

        // Question type "2" hides the question panel and allows rows as tall as the screen width.
        // Other types show the panel, set up the web view and allow two fifths of the width: 1080
        // px gives 432 px.
        if (questionType.equals("2")) {
            questionLayout.setVisibility(View.GONE);
            zipiMaxHeight = screenWidth;
        } else {
            questionLayout.setVisibility(View.VISIBLE);
            prepareData();
            showLoading();
            setupWebCallback();
            zipiMaxHeight = screenWidth * 2 / 5;
        }
        // End time formatted by LianXiUtils, used in the tip texts that give the time when answers
        // will be published.
        String date = LianXiUtils.formatTime(String.valueOf(exerciseDetail.getEnd_time()),11);
        timeText.setText("作答用时：" + LianXiUtils.formatDuration(myAnswerZipi.getSize()));
        // Picks the tip text by the my_answers status. Status 1 only changes the tip for type 2.
        // Statuses 4 and 5 only change it while answers cannot be viewed. Status 8 has a text for
        // both cases. Any other status leaves the tip as it was.
        switch (myAnswerModel.getStatus()) {
            case 1:
                if (exerciseDetail.getType() == 2) {
                    if (canViewAnswer()) {
                        tipText.setText("答案已公布，可进行查看");
                        commitButton.setText("开始自批");
                    } else {
                        tipText.setText("答案将在" + date + "公布，需要教师批阅，届时可得到最终结果（若无主观题系统将帮助教师进行批阅）");
                        commitButton.setText("开始自批");
                    }
                }
                break;
            case 4:
                if (!canViewAnswer()) {
                    tipText.setText("答案将在" + date + "公布，届时才可进行查看");
                    commitButton.setClickable(true);
                    commitButton.setText("开始自批");
                }
                break;
            case 5:
                if (!canViewAnswer()) {
                    tipText.setText("答案将在" + date + "公布，届时才可进行查看");
                    commitButton.setText("开始自批");
                }
                break;
            case 8:
                if (canViewAnswer()) {
                    commitButton.setText("开始自批");
                    tipText.setText("本次练习存在主观题需要自批，自批后才可得到最终结果。答案已公布可进行自批");
                } else {
                    tipText.setText("答案将在" + date + "公布，需要自批，届时可得到最终结果（若无主观题系统将自动批阅）");
                    commitButton.setText("开始自批");
                }
                break;
        }
        //刷新界面
        if (questionAdapter == null) {
            // Created on the first bind only; later calls just notify it. Its rows read the
            // activity's fields directly, so a notify is enough to show new data.
            questionAdapter = new BaseRecyclerAdapter() {
                @Override
                public int getItemLayoutId(int viewType) {
                    return R.layout.item_lx_zipi_bottom;
                }

                @Override
                public boolean isShowEmptyView() {
                    return false;
                }

                @Override
                public int getItemCount() {
                    // Three fixed rows: 0 is the published answers, 1 is the subjective answer
                    // images, and 2 is the answer sheet itself.
                    return 3;
                }


                @Override
                public void bindView(CommonViewHolder holder, final int position) {
                    LinearLayout lx_daan_layout = holder.getView(R.id.lx_daan_layout);
                    TextView lx_daan_title = holder.getView(R.id.lx_daan_title);
                    TextView lx_daan_yincang = holder.getView(R.id.lx_daan_yincang);
                    RecyclerView lx_daan_recycle = holder.getView(R.id.lx_daan_recycle);
                    RelativeLayout np_answer_layout_1 = holder.getView(R.id.np_answer_layout_1);
                    holder.getView(R.id.view);
                    ImageView lx_daan_yincang_icon = holder.getView(R.id.lx_daan_yincang_icon);
                    RelativeLayout shouqiAndZhankai = holder.getView(R.id.shouqiAndZhankai);

                    switch (position) {
                        //练习答案
                        case 0:
                            lx_daan_title.setText("练习答案");


                            shouqiAndZhankai.setVisibility(View.GONE);
                            lx_daan_yincang_icon.setVisibility(View.GONE);
                            // Row 0 is hidden by setting its layout params to 0 by 0, not by
                            // changing visibility. The answers count as public with answer_show 1
                            // or status 3, and only with a non-null answer list. An empty list
                            // shows the no-answer placeholder; otherwise the answer images are
                            // shown in a grid. When the answers are not public, the commit button
                            // is hidden as well.
                            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lx_daan_layout.getLayoutParams();
                            if ((exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3) &&
                                    exerciseDetail.getAnswer() != null) {
                                hasAnswerVisible = true;
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                if (exerciseDetail.getAnswer() == null || exerciseDetail.getAnswer().size() == 0) {
                                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    np_answer_layout_1.setVisibility(View.VISIBLE);
                                    lx_daan_recycle.setVisibility(View.GONE);
                                    shouqiAndZhankai.setVisibility(View.GONE);
                                } else {
                                    lx_daan_recycle.setVisibility(View.VISIBLE);
                                    shouqiAndZhankai.setVisibility(View.VISIBLE);
                                    np_answer_layout_1.setVisibility(View.GONE);
                                    setupStudentImages(lx_daan_recycle);
                                }

                            } else {
                                hasAnswerVisible = false;
                                params.width = 0;
                                params.height = 0;
                                commitButton.setVisibility(View.GONE);
                            }
                            lx_daan_layout.setLayoutParams(params);
                            break;

                        //主观题
                        case 1:
                            lx_daan_yincang_icon.setVisibility(View.GONE);
                            np_answer_layout_1.setVisibility(View.GONE);
                            RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) lx_daan_layout.getLayoutParams();

                            // With no subjective questions, row 1 shrinks to 0 by 0, but
                            // setupAnswerImages still runs; it does nothing when there are no
                            // answer images.
                            if (exerciseDetail.getExist_subject() != 1) {
                                lx_daan_title.setVisibility(View.GONE);
                                params2.width = 0;
                                params2.height = 0;
                            } else {
                                lx_daan_title.setText("主观题");
                                params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                            lx_daan_layout.setLayoutParams(params2);
                            shouqiAndZhankai.setVisibility(View.GONE);
                            lx_daan_recycle.setVisibility(View.VISIBLE);
                            setupAnswerImages(lx_daan_recycle);
                            break;
                        //答卷
                        case 2:
                            shouqiAndZhankai.setVisibility(View.VISIBLE);
                            np_answer_layout_1.setVisibility(View.GONE);
                            lx_daan_recycle.setVisibility(View.VISIBLE);
                            // Before the end time, the title shows only the question count. After
                            // it, is_score 1 adds the current score, and otherwise the title adds
                            // the number of correct answers.
                            if (myAnswerZipi.getIs_score() == 1) {
                                if (System.currentTimeMillis() / 1000 < exerciseDetail.getEnd_time()) {
                                    lx_daan_title.setText("答卷（共" + myAnswerZipi.getQuestion_count() + "题)");
                                } else {
                                    lx_daan_title.setText("答卷（共" + myAnswerZipi.getQuestion_count() + "题，目前得分" + myAnswerZipi.getStudent_score() + "分）");
                                }
                            } else {
                                if (System.currentTimeMillis() / 1000 < exerciseDetail.getEnd_time()) {
                                    lx_daan_title.setText("答卷（共" + myAnswerZipi.getQuestion_count() + "题)");
                                } else {
                                    lx_daan_title.setText("答卷（共" + myAnswerZipi.getQuestion_count() + "题，目前正确" + myAnswerZipi.getRight_count() + "题）");
                                }
                            }

                            setupQuestionList(lx_daan_recycle);
                            // The collapse control only matters for choice rows, so it is hidden
                            // when the exercise has no objective questions.
                            if (exerciseDetail.getExist_objective() == 0) {
                                shouqiAndZhankai.setVisibility(View.GONE);
                            } else {
                                shouqiAndZhankai.setVisibility(View.VISIBLE);
                            }
                            if (isExpanded) {
                                lx_daan_yincang.setText("收起");
                                lx_daan_yincang_icon.setBackgroundResource(R.mipmap.icon_shouqi);
                            } else {
                                lx_daan_yincang.setText("展开");
                                lx_daan_yincang_icon.setBackgroundResource(R.mipmap.icon_zhankai);

                            }
                            // Flips isExpanded and rebinds all three rows. Rebinding row 2 calls
                            // setupQuestionList, which notifies the inner adapter, so every choice
                            // row picks up the new size.
                            shouqiAndZhankai.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isExpanded = !isExpanded;
                                    questionAdapter.notifyDataSetChanged();
                                }
                            });
                            break;
                    }
                }
            };

            LianxiAnswerActivity.setupLinearRecycler(this, questionRecycler);
            questionRecycler.setAdapter(questionAdapter);

        } else {
            questionAdapter.notifyDataSetChanged();
        }


        // selfCorrectEnabled comes from buildQuestionItems: type 1, answers public and
        // status_student 1. In that case the button reads "finish self-marking" and is shown.
        if (selfCorrectEnabled) {
            commitButton.setText("完成自批");
            commitButton.setVisibility(View.VISIBLE);
        } else if (myAnswerZipi.getCorrect() != null) {
            myAnswerZipi.getCorrect().size();
        }
        // Type 2 exercises never show the tip or the commit button here, whatever the status
        // switch set above.
        if (exerciseDetail.getType() == 2) {
            tipText.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
        }
        dismissLoading();
    }

    /**
     * Only acts when the subjective answer list is non-empty. It rebuilds answerImages, preferring
     * each answer's postil over its original image, then sets a grid adapter whose tap opens the
     * photo pager at the tapped index.
     */
    private void setupAnswerImages(RecyclerView view) {
        if (myAnswerZipi.getSubject().getAnswer() != null && myAnswerZipi.getSubject().getAnswer().size() != 0) {
            if (answerImages != null && answerImages.size() != 0) {
                answerImages.clear();
            }

            for (int i = 0; i < myAnswerZipi.getSubject().getAnswer().size(); i++) {
                if (!myAnswerZipi.getSubject().getAnswer().get(i).getPostil().isEmpty()) {
                    answerImages.add(myAnswerZipi.getSubject().getAnswer().get(i).getPostil());
                } else {
                    answerImages.add(myAnswerZipi.getSubject().getAnswer().get(i).getOriginal());
                }
            }


            answerImageAdapter = new SimpleAdapter<String>(answerImages, R.layout.item_lianxi_image_layout) {

                @Override
                protected void convert(CommonViewHolder holder, int position) {
                    // Each image URL is built from the image view's current width and height
                    // through LianXiUtils.buildImageUrl with the WH type.
                    SimpleDraweeView mImage = holder.getView(R.id.ivPhoto);
                    mImage.setImageURI(LianXiUtils.parseUri(LianXiUtils.buildImageUrl(mImage.getContext(),
                            answerImages.get(position), mImage.getWidth(), mImage.getHeight(), LianXiUtils.IMGTYPE.WH)));
                }
            };
            answerImageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // The pager receives the whole list as full URLs plus the tapped position, so
                    // it can page through every answer image.
                    openActivity((createIntent(PhotoPagerActivity.class))
                            .putStringArrayListExtra("images", (ArrayList) LianXiUtils.buildImageUrls(LianxiSelfAnswerActivity.this,answerImages))
                            .putExtra("position", i));
                    answerImageAdapter.notifyDataSetChanged();
                }
            });


            setupGridLayout(this, view, questionType);
            view.setAdapter(answerImageAdapter);

        }
    }


    /**
     * Set by buildQuestionItems on every bind and read at the end of bindAnswerSheet to show the
     * finish button.
     */
    private boolean selfCorrectEnabled;
    /**
     * The last value parsed from the score dialog; only a value that passes every check is written
     * to the rows.
     */
    private double inputScore;

    /**
     * Creates the sheet adapter once and later only notifies it. Each row's layout depends on its
     * type id: types 1 and 2 use the choice layout, and every other type uses the marking layout.
     * The argument of getItemLayoutId is used as a detailList index. The layout manager refuses
     * vertical scrolling so that the outer list does all the scrolling.
     */
    private void setupQuestionList(RecyclerView view) {
        if (detailListAdapter == null) {
            detailListAdapter = new BaseRecyclerAdapter() {
                @Override
                public int getItemLayoutId(int position) {
                    int typeId = detailList.get(position).getTypeid();
                    if (typeId == 1 || typeId == 2) {
                        return R.layout.item_lx_ding_3tim;
                    } else {
                        return R.layout.item_lx_zipi;
                    }

                }

                @Override
                public int getItemCount() {
                    return detailList.size();
                }

                @Override
                public boolean isShowEmptyView() {
                    return false;
                }

                @Override
                public void bindView(final CommonViewHolder holder, final int position) {
                    int typeId;
                    typeId = detailList.get(position).getTypeid();
                    if (typeId != 1 && typeId != 2) {
                        TextView lx_1 = holder.getView(R.id.lx_1);
                        TextView lx_dafen = holder.getView(R.id.lx_dafen);
                        RecyclerView zipiRecycler = holder.getView(R.id.lx_layout);
                        TextView lx_weizipi = holder.getView(R.id.lx_weizipi);
                        // Read-only mode: answers not public, no answer list, or a type 2
                        // exercise. Rows only show their number and type name. Rows with no
                        // children also get an "unmarked" label, whose wording differs for type 2,
                        // and parent rows show no label.
                        if ((exerciseDetail.getAnswer_show() != 1 && exerciseDetail.getStatus() != 3) || exerciseDetail.getAnswer() == null
                                || exerciseDetail.getType() == 2) {
                            if (exerciseDetail.getType() == 2) {
                                lx_1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()));
                                zipiRecycler.setVisibility(View.GONE);
                                isTimeUp = false;
                                if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {
                                    lx_1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()));
                                    lx_weizipi.setVisibility(View.GONE);
                                } else {
                                    lx_1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()));
                                    lx_weizipi.setVisibility(View.VISIBLE);
                                    lx_weizipi.setText("未批");
                                }
                            } else {
                                lx_1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()));
                                zipiRecycler.setVisibility(View.GONE);
                                isTimeUp = false;
                                if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {
                                    lx_1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()));
                                    lx_weizipi.setVisibility(View.GONE);
                                } else {
                                    lx_1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()));
                                    lx_weizipi.setVisibility(View.VISIBLE);
                                    lx_weizipi.setText("未自批");
                                }

                            }
                        } else {
                            // Marking mode. Parent rows show only their number. Leaf rows get
                            // either a score button or the three chips.
                            isTimeUp = true;
                            if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {
                                lx_1.setText(detailList.get(position).getNumber() + ".");
                                lx_dafen.setVisibility(View.GONE);
                                zipiRecycler.setVisibility(View.GONE);
                            } else {
                                lx_dafen.setVisibility(View.VISIBLE);
                                zipiRecycler.setVisibility(View.VISIBLE);
                                // The score button is used when both the exercise score and the
                                // row score are not "0"; otherwise the chips are used. For
                                // example, exercise "100" with row "5" shows the button with a
                                // maximum of 5, and row "0" shows the chips. Both are compared as
                                // strings, so "0.0" counts as non-zero.
                                if (!exerciseDetail.getScore().equals("0") && !detailList.get(position).getScore().equals("0")) {
                                    scoreAsText = true;
                                    lx_1.setText(detailList.get(position).getNumber() + "." + getTypeName(
                                            detailList.get(position).getTypeid()) + "(" + detailList.get(position).getScore() + "分)");
                                    zipiRecycler.setVisibility(View.GONE);
                                    lx_dafen.setVisibility(View.VISIBLE);
                                    if (detailList.get(position).getMy_score().isEmpty()) {
                                        lx_dafen.setText("打分");
                                    } else {
                                        lx_dafen.setText(detailList.get(position).getMy_score());
                                    }
                                    lx_dafen.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showScoreDialog(position, detailList.get(position).getMy_score(),
                                                    Double.valueOf(detailList.get(position).getScore()));
                                        }
                                    });
                                } else {
                                    lx_1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()));
                                    zipiRecycler.setVisibility(View.VISIBLE);
                                    lx_dafen.setVisibility(View.GONE);
                                    // The chips come from the row's ZipiList, which
                                    // buildQuestionItems fills with colors 3, 2 and 1 in that
                                    // order. A selected chip gets the white text and the
                                    // background for its color; an unselected chip is grey.
                                    final SimpleAdapter zipiAdapter = new SimpleAdapter<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList>(
                                            detailList.get(position).getZipiLists(), R.layout.item_lx_zipi_item) {
                                        @Override
                                        protected void convert(CommonViewHolder itemHolder, int i) {
                                            List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists = detailList.get(position).getZipiLists();
                                            TextView item_lx_item = itemHolder.getView(R.id.item_lx_item);
                                            item_lx_item.setText(zipiLists.get(i).getColortex());
                                            for (int j = 0; j < zipiLists.size(); j++) {
                                                if (zipiLists.get(i).isSelect()) {
                                                    switch (zipiLists.get(i).getColor()) {
                                                        case 1:
                                                            item_lx_item.setTextColor(getResources().getColor(R.color._ffffff));
                                                            item_lx_item.setBackground(getResources().getDrawable(R.drawable.item_lx_zipi_cuo));
                                                            break;
                                                        case 2:
                                                            item_lx_item.setTextColor(getResources().getColor(R.color._ffffff));
                                                            item_lx_item.setBackground(getResources().getDrawable(R.drawable.item_lx_zipi_ban));
                                                            break;
                                                        case 3:
                                                            item_lx_item.setTextColor(getResources().getColor(R.color._ffffff));
                                                            item_lx_item.setBackground(getResources().getDrawable(R.drawable.item_lx_zipi_dui));
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                } else {
                                                    item_lx_item.setTextColor(getResources().getColor(R.color._5C6470));
                                                    item_lx_item.setBackground(getResources().getDrawable(R.drawable.item_lx_zipi_hui));
                                                }
                                            }
                                        }
                                    };
                                    // Single-choice toggle. Tapping the selected chip clears it
                                    // and records color 0 for this row in errorTypeList. Tapping
                                    // another chip selects it, clears the others and records its
                                    // color. For example, tapping the color-2 chip records 2, and
                                    // tapping it again records 0, which fails validateScores in
                                    // chip mode.
                                    zipiAdapter.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int i) {
                                            //修改本地错误点数据
                                            // 0未选择成绩，1错误，2半对，3对
                                            List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists = detailList.get(position).getZipiLists();
                                            for (int j = 0; j < zipiLists.size(); j++) {
                                                if (j == i) {
                                                    if (zipiLists.get(j).isSelect()) {
                                                        errorTypeList.get(position).setColor(0);
                                                    } else {
                                                        errorTypeList.get(position).setColor(zipiLists.get(j).getColor());
                                                    }
                                                    zipiLists.get(j).setSelect(!zipiLists.get(j).isSelect());
                                                } else {
                                                    zipiLists.get(j).setSelect(false);
                                                }
                                            }
                                            zipiAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    LinearLayoutManager zipiManager = new LinearLayoutManager(LianxiSelfAnswerActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                    zipiManager.setAutoMeasureEnabled(true);
                                    zipiRecycler.setHasFixedSize(true);
                                    zipiRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                                    zipiRecycler.setLayoutManager(zipiManager);
                                    zipiRecycler.setAdapter(zipiAdapter);
                                }
                            }
                            lx_weizipi.setVisibility(View.GONE);
                        }
                    } else {

                        // Choice rows fill two parallel result blocks with the same data: the
                        // inline one, and a second one under switch_line. The height estimate at
                        // the end of this branch decides which one is visible.
                        LinearLayout duo_lx_layout = holder.getView(R.id.lx_layout);
                        RelativeLayout duo_score_result = holder.getView(R.id.score_result);
                        TextView duo_myScore = holder.getView(R.id.myScore);
                        TextView duo_score = holder.getView(R.id.score);

                        TextView duo_lx_commit_num = holder.getView(R.id.lx_commit_num);
                        //多选
                        TextView duoxuan = holder.getView(R.id.lx_commit_duoxuan);
                        TextView duo_lx_commit_text = holder.getView(R.id.lx_commit_text);
                        TextView duo_result = holder.getView(R.id.result);
                        TextView zhen_answer = holder.getView(R.id.right_answer);
                        TextView unCorrect = holder.getView(R.id.unCorrect);
                        // commitRecycler is a shared field set to this row's recycler just before
                        // setupChoiceAnswers uses it, so the assignment must come first.
                        commitRecycler = holder.getView(R.id.lx_commit_recycle);
                        RelativeLayout duo_result_layout = holder.getView(R.id.result_layout);

                        duo_lx_commit_num.setText(detailList.get(position).getNumber() + ".");

                        RelativeLayout duo_switch_line = holder.getView(R.id.switch_line);
                        RelativeLayout duo_result_layout2 = holder.getView(R.id.result_layout2);


                        RelativeLayout score_result2 = holder.getView(R.id.score_result2);
                        TextView myScore2 = holder.getView(R.id.myScore2);
                        TextView score2 = holder.getView(R.id.score2);
                        TextView result2 = holder.getView(R.id.result2);
                        TextView unCorrect2 = holder.getView(R.id.unCorrect2);
                        TextView right_answer2 = holder.getView(R.id.right_answer2);
                        duo_switch_line.setVisibility(View.GONE);

                        if ((exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3) && exerciseDetail.getAnswer() != null) {
                            //选择题 多选
                            if (detailList.get(position).getTypeid() == 1) {
                                // The multiple-choice badge appears only when the answer key has
                                // more than one character: "AC" shows it, and "B" or an empty key
                                // hides it.
                                if (detailList.get(position).getAnswer().isEmpty() || detailList.get(position).getAnswer().length() <= 1) {
                                    duoxuan.setVisibility(View.GONE);

                                } else {
                                    duoxuan.setVisibility(View.VISIBLE);
                                }
                            } else if (detailList.get(position).getTypeid() == 2) {
                                duoxuan.setVisibility(View.GONE);
                            }


                            duo_lx_commit_text.setText("");
                            duo_lx_commit_text.setVisibility(View.GONE);
                            if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {
                                commitRecycler.setVisibility(View.GONE);
                            } else {
                                commitRecycler.setVisibility(View.VISIBLE);
                                setupChoiceAnswers(position);
                            }

                            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) duo_lx_layout.getLayoutParams();
                            //判断用户是否展开或者收起子项
                            if (isExpanded) {
                                // Expanded rows are full width with wrap-content height. Collapsed
                                // rows go to 0 by 0 and GONE. Parent rows with children hide every
                                // answer and result view and keep only the number.
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                duo_lx_layout.setVisibility(View.VISIBLE);
                                if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {
                                    duo_lx_commit_num.setText(detailList.get(position).getNumber() + ".");
                                    duoxuan.setVisibility(View.GONE);
                                    duo_lx_commit_text.setVisibility(View.GONE);
                                    duo_result.setVisibility(View.GONE);
                                    duo_myScore.setVisibility(View.GONE);
                                    duo_score.setVisibility(View.GONE);
                                    duoxuan.setVisibility(View.GONE);
                                    result2.setVisibility(View.GONE);
                                    myScore2.setVisibility(View.GONE);
                                    score2.setVisibility(View.GONE);

                                } else {
                                    //根据is_score判断学生是否显示得分
                                    if (myAnswerZipi.getIs_score() == 1) {
                                        // With is_score 1, the row shows my_score over the full
                                        // score. The two strings must be equal for the green
                                        // style, so "5" against "5" is green. When they differ,
                                        // type 1 rows add the answer key in red and other types
                                        // show red without the key.
                                        duo_result.setVisibility(View.INVISIBLE);
                                        result2.setVisibility(View.INVISIBLE);
                                        duo_score_result.setVisibility(View.VISIBLE);
                                        score_result2.setVisibility(View.VISIBLE);
                                        duo_myScore.setText(detailList.get(position).getMy_score());
                                        myScore2.setText(detailList.get(position).getMy_score());
                                        duo_score.setText("/" + detailList.get(position).getScore() + "分");
                                        score2.setText("/" + detailList.get(position).getScore() + "分");
                                        if (detailList.get(position).getMy_score().equals(detailList.get(position).getScore())) {
                                            //答题正确
                                            zhen_answer.setVisibility(View.GONE);
                                            right_answer2.setVisibility(View.GONE);
                                            duo_score_result.setBackground(getResources().getDrawable(R.drawable.bg_answer_right));
                                            score_result2.setBackground(getResources().getDrawable(R.drawable.bg_answer_right));
                                            duo_myScore.setTextColor(getResources().getColor(R.color._40C873));
                                            myScore2.setTextColor(getResources().getColor(R.color._40C873));
                                            duo_score.setTextColor(getResources().getColor(R.color._40C873));
                                            score2.setTextColor(getResources().getColor(R.color._40C873));

                                        } else if (detailList.get(position).getTypeid() == 1) {
                                            //答题错误
                                            zhen_answer.setVisibility(View.VISIBLE);
                                            right_answer2.setVisibility(View.VISIBLE);
                                            zhen_answer.setText("答案为" + detailList.get(position).getAnswer());
                                            right_answer2.setText("答案为" + detailList.get(position).getAnswer());
                                            duo_score_result.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                            score_result2.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                            duo_myScore.setTextColor(getResources().getColor(R.color._F94A51));
                                            myScore2.setTextColor(getResources().getColor(R.color._F94A51));
                                            duo_score.setTextColor(getResources().getColor(R.color._F94A51));
                                            score2.setTextColor(getResources().getColor(R.color._F94A51));
                                        } else {
                                            zhen_answer.setVisibility(View.GONE);
                                            right_answer2.setVisibility(View.GONE);
                                            duo_score_result.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                            score_result2.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                            duo_myScore.setTextColor(getResources().getColor(R.color._F94A51));
                                            myScore2.setTextColor(getResources().getColor(R.color._F94A51));
                                            duo_score.setTextColor(getResources().getColor(R.color._F94A51));
                                            score2.setTextColor(getResources().getColor(R.color._F94A51));

                                        }
                                    } else {
                                        // Without scores, the is_right code chooses the label: "1"
                                        // and "2" show wrong, with the key for type 1 rows; "3"
                                        // shows right; and any other value shows unmarked in grey.
                                        duo_result.setVisibility(View.VISIBLE);
                                        result2.setVisibility(View.VISIBLE);
                                        duo_score_result.setVisibility(View.INVISIBLE);
                                        score_result2.setVisibility(View.INVISIBLE);
                                        if (detailList.get(position).getIs_right().equals("1")) {
                                            duo_result.setText("错误");
                                            result2.setText("错误");

                                            if (detailList.get(position).getTypeid() == 1) {
                                                zhen_answer.setText("答案为" + detailList.get(position).getAnswer());
                                                right_answer2.setText("答案为" + detailList.get(position).getAnswer());
                                            } else {
                                                zhen_answer.setVisibility(View.GONE);
                                                right_answer2.setVisibility(View.GONE);
                                            }

                                            duo_result.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                            duo_result.setTextColor(getResources().getColor(R.color._F94A51));
                                            result2.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                            result2.setTextColor(getResources().getColor(R.color._F94A51));
                                        } else if (detailList.get(position).getIs_right().equals("2")) {
                                            duo_result.setText("错误");
                                            result2.setText("错误");
                                            if (detailList.get(position).getTypeid() == 1) {
                                                zhen_answer.setText("答案为" + detailList.get(position).getAnswer());
                                                right_answer2.setText("答案为" + detailList.get(position).getAnswer());
                                            } else {
                                                zhen_answer.setVisibility(View.GONE);
                                                right_answer2.setVisibility(View.GONE);
                                            }

                                            duo_result.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                            duo_result.setTextColor(getResources().getColor(R.color._F94A51));
                                            result2.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                            result2.setTextColor(getResources().getColor(R.color._F94A51));
                                        } else if (detailList.get(position).getIs_right().equals("3")) {
                                            duo_result.setText("正确");
                                            zhen_answer.setVisibility(View.GONE);
                                            duo_result.setBackground(getResources().getDrawable(R.drawable.bg_answer_right));
                                            duo_result.setTextColor(getResources().getColor(R.color._40C873));
                                            result2.setText("正确");
                                            right_answer2.setVisibility(View.GONE);
                                            result2.setBackground(getResources().getDrawable(R.drawable.bg_answer_right));
                                            result2.setTextColor(getResources().getColor(R.color._40C873));
                                        } else {
                                            zhen_answer.setVisibility(View.GONE);
                                            duo_result.setText("未批");
                                            duo_result.setTextColor(getResources().getColor(R.color._9B9B9B));
                                            right_answer2.setVisibility(View.GONE);
                                            result2.setText("未批");
                                            result2.setTextColor(getResources().getColor(R.color._9B9B9B));
                                        }
                                    }

                                    // An is_right of "0" then replaces the result and the key in
                                    // both blocks with the unCorrect view.
                                    if (detailList.get(position).getIs_right().equals("0")) {
                                        zhen_answer.setVisibility(View.GONE);
                                        duo_result.setVisibility(View.INVISIBLE);
                                        unCorrect.setVisibility(View.VISIBLE);
                                        right_answer2.setVisibility(View.GONE);
                                        result2.setVisibility(View.INVISIBLE);
                                        unCorrect2.setVisibility(View.VISIBLE);
                                    }
                                }
                                duo_lx_layout.setLayoutParams(params);
                            } else {
                                duo_lx_layout.setVisibility(View.GONE);

                                params.height = 0;
                                params.width = 0;
                            }
                            duo_lx_layout.setLayoutParams(params);
                            if (exerciseDetail.getType() == 2) {
                                titleText.setText("我的作答卷");
                            }

                            // Rough height estimate for the row. Key line: 82 + 18 per key
                            // character. Badge: 68. Chosen answers: dpToPx(41) per character plus
                            // dpToPx(80) and dpToPx(30). Extra: 30. With key "AC", answer "AB" and
                            // dpToPx multiplying by 3, that is 118 + 68 + (246 + 240 + 90) + 30 =
                            // 792. This exceeds the 432 limit of a 1080 px screen, so the
                            // switch_line layout is used.
                            int lineHeight1 = 0;
                            if (zhen_answer.getVisibility() == View.VISIBLE) {
                                lineHeight1 = 82 + detailList.get(position).getAnswer().toCharArray().length * 18;
                            }

                            int lineHeight2 = 0;
                            if (duoxuan.getVisibility() == View.VISIBLE) {
                                lineHeight2 = 68;
                            }
                            int lineHeight3 = LianXiUtils.dpToPx(LianxiSelfAnswerActivity.this, 41) * detailList.get(position).getMy_answer().toCharArray().length + LianXiUtils.dpToPx(LianxiSelfAnswerActivity.this, 80) + LianXiUtils.dpToPx(LianxiSelfAnswerActivity.this, 30);
                            int lineHeight4 = 30;

                            int lineHeight = lineHeight1 + lineHeight2 + lineHeight3 + lineHeight4;
                            if (lineHeight > zipiMaxHeight) {
                                duo_switch_line.setVisibility(View.VISIBLE);
                                duo_result_layout.setVisibility(View.GONE);
                            } else {
                                duo_switch_line.setVisibility(View.GONE);
                                duo_result_layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // When answers are not public, the row shows only what the student
                            // chose, with the key, score and result hidden, and the title is set
                            // to the answer-sheet title.
                            titleText.setText("我的作答卷");
                            if (detailList.get(position).getTypeid() == 1) {
                                if (detailList.get(position).getAnswer().isEmpty() || detailList.get(position).getAnswer().length() <= 1) {
                                    duoxuan.setVisibility(View.GONE);
                                } else {
                                    duoxuan.setVisibility(View.VISIBLE);
                                }
                            } else if (detailList.get(position).getTypeid() == 2) {
                                duoxuan.setVisibility(View.GONE);
                            }
                            duo_lx_commit_text.setText("");
                            duo_lx_commit_text.setVisibility(View.GONE);

                            if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {
                                commitRecycler.setVisibility(View.GONE);
                            } else {
                                commitRecycler.setVisibility(View.VISIBLE);
                                setupChoiceAnswers(position);
                            }

                            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) duo_lx_layout.getLayoutParams();
                            //判断用户是否展开或者收起子项
                            if (isExpanded) {
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                duo_lx_layout.setVisibility(View.VISIBLE);
                                duo_lx_layout.setLayoutParams(params);
                            } else {
                                duo_lx_layout.setVisibility(View.GONE);

                                params.height = 0;
                                params.width = 0;
                            }
                            duo_lx_layout.setLayoutParams(params);
                            zhen_answer.setVisibility(View.GONE);
                            duo_myScore.setVisibility(View.GONE);
                            duo_score.setVisibility(View.GONE);
                            duo_result.setVisibility(View.GONE);

                        }
                    }
                }
            };
            LinearLayoutManager mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            view.setLayoutManager(mManager);
            view.setAdapter(detailListAdapter);
        } else {
            detailListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the student's choices for row position in the shared commitRecycler as one chip per
     * character of my_answer for type 1, or a single chip for every other type. Type 2 shows the
     * right icon when the first character is "1" and the error icon otherwise. Once answers are
     * public, a choice is green when the key contains it and red when it does not. Type 2 instead
     * uses the is_right "3" check with its own drawables.
     */
    private void setupChoiceAnswers(final int position) {
        BaseRecyclerAdapter choiceAnswerAdapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                if (detailList.get(position).getTypeid() == 1) {
                    // For type 1, the chip count is the length of my_answer, so an empty answer
                    // shows no chips.
                    return detailList.get(position).getMy_answer().toCharArray().length;
                }
                return 1;
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_ex_obj_two_answer;
            }

            @Override
            public boolean isShowEmptyView() {
                return false;
            }

            @Override
            public void bindView(final CommonViewHolder holder, final int position1) {

                IconTextView2 item_ex_obj_two_answer = holder.getView(R.id.item_ex_obj_two_answer);

                // setTextSize(float) takes scaled pixels (sp), so this is 18sp.
                item_ex_obj_two_answer.setTextSize(18);


                if (detailList.get(position).getTypeid() == 1) {
                    String answer = String.valueOf(detailList.get(position).getMy_answer().toCharArray()[position1]);
                    item_ex_obj_two_answer.setText(answer);
                } else if (detailList.get(position).getTypeid() == 2) {
                    String answer = String.valueOf(detailList.get(position).getMy_answer().toCharArray()[position1]);
                    item_ex_obj_two_answer.setText(answer);
                    if (answer.equals("1")) {
                        item_ex_obj_two_answer.setText(getResources().getString(R.string.icon_ex_right));
                    } else {
                        item_ex_obj_two_answer.setText(getResources().getString(R.string.icon_ex_error));
                    }
                }


                if ((exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3) && exerciseDetail.getAnswer() != null) {
                    //答案已公布，答题正确，设置选项的背景颜色的为绿色
                    if (detailList.get(position).getIs_right().equals("3")) {
                        item_ex_obj_two_answer.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answerl));
                        item_ex_obj_two_answer.setTextColor(getResources().getColor(R.color._ffffff));
                    } else {
                        item_ex_obj_two_answer.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answer_false));
                        item_ex_obj_two_answer.setTextColor(getResources().getColor(R.color._ffffff));
                    }

                    // This check runs after the is_right-based background, so for choice rows the
                    // final color depends on whether the key contains the letter: key "AC" with
                    // answer "AB" gives A green and B red.
                    String answer = String.valueOf(detailList.get(position).getMy_answer().toCharArray()[position1]);
                    if (detailList.get(position).getAnswer().contains(answer)) {
                        item_ex_obj_two_answer.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answerl));
                        item_ex_obj_two_answer.setTextColor(getResources().getColor(R.color._ffffff));
                    } else {
                        item_ex_obj_two_answer.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answer_false));
                        item_ex_obj_two_answer.setTextColor(getResources().getColor(R.color._ffffff));
                    }
                    if (detailList.get(position).getTypeid() == 2) {
                        if (detailList.get(position).getIs_right().equals("3")) {
                            item_ex_obj_two_answer.setBackground(getResources().getDrawable(R.drawable.item_ex_pandaun_answer));
                            item_ex_obj_two_answer.setTextColor(getResources().getColor(R.color._ffffff));
                        } else {
                            item_ex_obj_two_answer.setBackground(getResources().getDrawable(R.drawable.item_ex_panduan_answer2));
                            item_ex_obj_two_answer.setTextColor(getResources().getColor(R.color._ffffff));
                        }
                    }

                } else {
                    item_ex_obj_two_answer.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answerl));
                    item_ex_obj_two_answer.setTextColor(getResources().getColor(R.color._ffffff));
                }
            }
        };
        LinearLayoutManager mManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mManager.setAutoMeasureEnabled(true);
        commitRecycler.setHasFixedSize(true);
        commitRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        commitRecycler.setLayoutManager(mManager);
        commitRecycler.setAdapter(choiceAnswerAdapter);
    }


    /**
     * Asks for a score with a ceiling of score. The positive button's listener is replaced after
     * show(), so a failed check leaves the dialog open with a hint; only a value that passes every
     * check closes it.
     */
    private void showScoreDialog(final int position, String my_score, final double score) {
        final EditText scoreEdit;
        final TextView tishi;
        View alertLayout = LayoutInflater.from(this).inflate(R.layout.layout_zipi_dafen, null);
        scoreEdit = (EditText) alertLayout.findViewById(R.id.edit);
        tishi = (TextView) alertLayout.findViewById(R.id.tishi);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(alertLayout)
                .setCancelable(false)
                .setTitle("请填写分数")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT, which asks for the keyboard as soon
                // as the dialog is visible.
                inputManager.showSoftInput(scoreEdit, 1);
            }
        });
        alertDialog.show();
        //防止dialog弹出自动关闭
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = scoreEdit.getText();
                if (TextUtils.isEmpty(editable)) {
                    tishi.setText("分值不能为空");
                } else {
                    // Checks run in order: empty, parse, below 0, not a multiple of 0.5, above the
                    // maximum. With a maximum of 5: "3.5" passes, "3.2" fails because 3.2 % 0.5 is
                    // 0.2, "6" is over the maximum, and "abc" throws NumberFormatException and
                    // shows the generic error.
                    try {
                        //输入的分数
                        inputScore = Double.valueOf(editable.toString());
                        //不能小于0
                        if (inputScore < 0) {
                            tishi.setText("分值不能小于0");
                        } else if (inputScore % 0.5 != 0f) {
                            tishi.setText("分值必须是0.5的整数倍");
                        } else if (inputScore > score) {
                            tishi.setText("最大不能超过" + score + "分");
                        } else {
                            // my_score stores the Double's text with the score suffix, so an input
                            // of 3 appears as "3.0" plus the suffix. errorTypeList gets the bare
                            // "3.0", which validateScores checks as non-empty. Only this row is
                            // rebound.
                            detailList.get(position).setMy_score(inputScore + "分");
                            errorTypeList.get(position).setScore("" + inputScore);
                            alertDialog.dismiss();
                            detailListAdapter.notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        tishi.setText("发生未知错误，请重试");
                    }
                }
            }
        });
    }

    /**
     * Shows the exercise's answer images in the same grid as the subjective images, with the
     * delete and pin badges hidden. Tapping an image opens the photo pager at that index with the
     * full URL list.
     */
    private void setupStudentImages(RecyclerView view) {
        imageAdapter = new SimpleAdapter<String>(exerciseDetail.getAnswer(), R.layout.ex_img_two_layout) {
            @Override
            protected void convert(final CommonViewHolder holder, final int position) {
                SimpleDraweeView image_answer = holder.getView(R.id.imgAnswer);
                TextView img_delete = holder.getView(R.id.imgDelete);
                TextView img_ding = holder.getView(R.id.imgDing);
                img_ding.setVisibility(View.GONE);
                img_delete.setVisibility(View.GONE);
                image_answer.setImageURI(LianXiUtils.parseUri(LianXiUtils.buildImageUrl(LianxiSelfAnswerActivity.this,
                        exerciseDetail.getAnswer().get(position), image_answer.getWidth(), image_answer.getHeight(), LianXiUtils.IMGTYPE.WH)));
            }
        };
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                openActivity((createIntent(PhotoPagerActivity.class))
                        .putStringArrayListExtra("images", (ArrayList) LianXiUtils.buildImageUrls(LianxiSelfAnswerActivity.this,exerciseDetail.getAnswer()))
                        .putExtra("position", i));
            }
        });
        setupGridLayout(this, view, questionType);
        view.setAdapter(imageAdapter);
    }


    /**
     * Enables the finish button for type 1 exercises whose answers are public and whose
     * status_student is 1. It then flattens every group into rows, adding an errorTypeList entry
     * with color 0 and an empty score alongside each row. It adds to both lists without clearing
     * them; the timeHandler path clears them before reloading.
     */
    private void buildQuestionItems() {
        if (exerciseDetail.getType() == 1 && (exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3) && exerciseDetail.getStatus_student() == 1) {
            selfCorrectEnabled = true;
        } else {
            selfCorrectEnabled = false;
        }
        // 数据处理
        if (myAnswerZipi != null) {
            for (LianxiMyAnswerZipiModel.QuestionBean questionBean : myAnswerZipi.getQuestion()) {
                if (questionBean != null) {
                    for (LianxiMyAnswerZipiModel.QuestionBean.DetailsBean detailsBean : questionBean.getDetails()) {
                        if (detailsBean != null) {
                            // 含小题的大题
                            if (detailsBean.getChild() != null && detailsBean.getChild().size() != 0) {
                                // A question with children becomes a header row with no chips,
                                // whose isChil flag is false so validateScores skips it. Each
                                // child becomes its own row with three fresh chips and the flag
                                // set to true. For example, one question with two children plus
                                // one plain question give four rows flagged false, true, true,
                                // true.
                                LianxiMyAnswerZipiModel.QuestionBean.DetailsBean detailsBean1 = new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(null, null,
                                        questionBean.getType_id(), detailsBean.getQuestion_item_id(),
                                        detailsBean.getNumber(), detailsBean.getUuid(), detailsBean.getOption(), detailsBean.getAnswer(),
                                        detailsBean.getMy_answer(), detailsBean.getIs_right(), detailsBean.getVoice_key(), detailsBean.getVoice_size(),
                                        detailsBean.getIf_evaluate(), detailsBean.getMy_score(), detailsBean.getScore(), detailsBean.getWeike(),
                                        detailsBean.getChild());
                                detailList.add(detailsBean1);
                                // The type id comes from the enclosing group, not from the detail,
                                // so every row in a group shares its group's type.
                                LianxiErrorDataTypeModel data = new LianxiErrorDataTypeModel(detailsBean.getNumber(), 0, "", questionBean.getType_id(), false);
                                errorTypeList.add(data);

                                List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> itemList;
                                for (LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ChildBean child : detailsBean.getChild()) {
                                    itemList = new ArrayList<>();
                                    itemList.clear();
                                    itemList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(3, "对", false));
                                    itemList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(2, "半对", false));
                                    itemList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(1, "错", false));
                                    LianxiMyAnswerZipiModel.QuestionBean.DetailsBean detailsBeanAzz = new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(itemList, null,
                                            questionBean.getType_id(), child.getQuestion_item_id(),
                                            child.getNumber(), child.getUuid(), child.getOption(), child.getAnswer(),
                                            child.getMy_answer(), child.getIs_right(), child.getVoice_key(), child.getVoice_size(),
                                            child.getIf_evaluate(), child.getMy_score(), child.getScore(), child.getWeike(), null);
                                    detailList.add(detailsBeanAzz);
                                    LianxiErrorDataTypeModel dataaa = new LianxiErrorDataTypeModel(child.getNumber(), 0, "", questionBean.getType_id(), true);
                                    errorTypeList.add(dataaa);
                                }
                            } else {//单独的大题
                                // A question without children becomes a single row with its own
                                // three chips, and it is gradable.
                                List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> itemList = new ArrayList<>();
                                itemList.clear();
                                itemList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(3, "对", false));
                                itemList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(2, "半对", false));
                                itemList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(1, "错", false));
                                LianxiMyAnswerZipiModel.QuestionBean.DetailsBean detailsBean1 = new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(itemList, null,
                                        questionBean.getType_id(), detailsBean.getQuestion_item_id(), detailsBean.getNumber(), detailsBean.getUuid(), detailsBean.getOption(), detailsBean.getAnswer(),
                                        detailsBean.getMy_answer(), detailsBean.getIs_right(), detailsBean.getVoice_key(), detailsBean.getVoice_size(),
                                        detailsBean.getIf_evaluate(), detailsBean.getMy_score(), detailsBean.getScore(), detailsBean.getWeike(), null);
                                detailList.add(detailsBean1);
                                LianxiErrorDataTypeModel data = new LianxiErrorDataTypeModel(detailsBean.getNumber(), 0, "", questionBean.getType_id(), true);
                                errorTypeList.add(data);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Only request 444 with RESULT_OK is handled: this screen then returns RESULT_OK with type 888
     * to its caller and closes. Any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 444) {
                setResult(RESULT_OK, new Intent().putExtra("type", 888));
                finish();
            }
        }
    }

    /**
     * Returns RESULT_OK with type 777 so the caller can tell a back press from the 888 result sent
     * after submitting.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("type", 777));
        finish();
        super.onBackPressed();
    }
    /**
     * 根据题型id获取题型名称
     */
    private String getTypeName(int typeId) {

        // Type ids outside 1 to 4 get an empty name, so the row title shows only the number and a
        // dot.
        String typeName = "";
        switch (typeId) {
            case 1:
                typeName = "选择题";
                break;
            case 2:
                typeName = "判断题";
                break;
            case 3:
                typeName = "填空题";
                break;
            case 4:
                typeName = "解答题";
                break;
        }
        return typeName;
    }
}
