/*
 * Shows a student's result for one exercise and lets them submit correction photos. Loading is a
 * chain: the student's answers are fetched, then the exercise info, and only then does showResult
 * fill the score summary, the per-question result rows, the answer-key and teacher-marked image
 * grids and the correction grid. For question types other than "2", a web view renders question
 * analysis: when its page reports ready, question details are fetched and handed to a JavaScript
 * details(...) call, and micro-lesson requests from the page open a bottom dialog to play or
 * delete a lesson. A correction submission uploads local images, registers them as attachments,
 * posts the joined URLs and then reloads the whole chain. The request callbacks fill the shared
 * fields answerData, detailData, displayAnswer and listDetails, and the builders read them, so the
 * builders depend on both requests having finished.
 */
package cn.brarerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.brarerix.R;
import cn.brarerix.adapter.SimpleAdapter;
import cn.brarerix.adapter.TypedAdapter;
import cn.brarerix.model.lianXiOnlineModels.AttachModel;
import cn.brarerix.model.lianXiOnlineModels.LianXiDetaileModel;
import cn.brarerix.model.lianXiOnlineModels.LianxiMyAnswerModel;
import cn.brarerix.model.lianXiOnlineModels.QuestionDetailsModel;
import cn.brarerix.model.lianXiOnlineModels.WeiKeListModel;
import cn.brarerix.model.lianXiOnlineModels.WeiKeiDetailResponseModel;
import cn.brarerix.utils.AnalysisReportWebView;
import cn.brarerix.utils.LianXiUtils;
import cn.brarerix.utils.FileUtils;
import cn.brarerix.utils.AnalysisCallback;
import cn.brarerix.utils.MessageUtils;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.response.BaseModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.HttpRequests;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.upload_file.UploadFileModel;
import cn.seldevex.smart.k12cloud.commonmodule.widget.CircleProgressView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView2;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseRecyclerAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.OnItemClickListener;
import cn.seldevex.smart.k12cloud.commonmodule.callback.ApiCallback;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.widget.dialog.ProgressCancelListener;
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

import org.greenrobot.eventbus.EventBus;

public class LianxiAnswerSheetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * questionType and exerciseId come from the launching intent. A questionType of "2" hides the
     * analysis web view and gives the result rows the full screen width. exerciseId is sent with
     * every exercise request.
     */
    private String questionType, exerciseId;
    private TextView daanToggle, tijiaoDingzheng, tiTitle;
    private TextView titleView;
    private CircleProgressView circle_result;
    private TextView time, question_count_num, question_right_num, question_false_num, question_result_num, question_result;
    private RelativeLayout layout_tijiao, dingzhengLayout, result_layout, tip_time, answerLayout, questionLayout;
    private LinearLayout ll_correct_layout, daanLayout, zhuLayout;
    private ImageView backIcon;
    /**
     * Base URL set in initShowMode and passed, inside single quotes, as the third argument of the
     * JavaScript details call.
     */
    private String storagePath = "";
    private ScrollView scrollView;
    private DisplayMetrics displayMetrics;
    /**
     * 1 when the exercise allows answers to be shown and the student's status is neither 3 nor 6,
     * otherwise 0. It is the last argument of the details call.
     */
    private int showMode;
    /**
     * Holds the latest my_answers payload. After a successful load displayAnswer refers to this
     * same object, so the two names read the same data.
     */
    private LianxiMyAnswerModel answerData = new LianxiMyAnswerModel();
    /**
     * Exercise info from exercise_new/info. showResult and initStates read its status,
     * answer_show, type and end_time to decide what is visible.
     */
    private LianXiDetaileModel detailData = new LianXiDetaileModel();
    private LianxiMyAnswerModel displayAnswer = new LianxiMyAnswerModel();
    private TypedAdapter detailAdapter;
    private TypedAdapter uploadAdapter;
    private List<String> pickedImages = new ArrayList<>();
    private RecyclerView dingRecycler, tiRecycler, zhuRecycler, daanRecycler, commitRecycler;
    private SimpleAdapter answerImageAdapter;
    private SimpleAdapter teacherImageAdapter;
    /**
     * initShowMode sets answerModel and detailModel to the same objects as answerData and
     * detailData. The web view helpers read answerModel.
     */
    private LianxiMyAnswerModel answerModel = new LianxiMyAnswerModel();
    private LianXiDetaileModel detailModel = new LianXiDetaileModel();
    /**
     * Positional String.format templates for the answer-sheet title. For example,
     * totalTitleTemplate with 10 and "85" gives "共10题，目前得分85分".
     */
    private String totalTitleTemplate = "共%1$s题，目前得分%2$s分";
    private String rightCountTitleTemplate = "共%1$s题，目前正确%2$s题";
    private String rightCountTitleTemplate2 = "共%1$s分，最终%2$s分";
    private String score_result2_text = "共%1$s题，错误%2$s题，正确率%3$s";
    /**
     * Set by initStates. When true the correction grid offers an add cell and the commit button is
     * shown.
     */
    private boolean canCorrect;
    private AnalysisReportWebView analysisWebView;
    /**
     * contentWidth is the pixel budget each result row uses to decide whether the result moves to
     * a second line. It is the full screen width for type "2" and two fifths otherwise, so 1080
     * becomes 432.
     */
    private int contentWidth, screenWidth;
    /**
     * Caps the correction grid at 9 cells and limits the picker to the slots still free.
     */
    private final int MAX_IMAGES = 9;
    /**
     * Reused buffer for the photo pager. It is cleared and refilled on each tap in the correction
     * grid.
     */
    ArrayList<String> allImages = new ArrayList<>();
    /**
     * Comma-joined question and child uuids built by buildQuestionUuids. As a field it keeps
     * whatever was appended earlier.
     */
    private StringBuilder questionIds = new StringBuilder();
    private QuestionDetailsModel questionDetails = new QuestionDetailsModel();
    /**
     * Temporary copy used by showQuestionDetails to refill answerModel's question list.
     */
    private ArrayList<LianxiMyAnswerModel.QuestionBean> questionList = new ArrayList<>();
    /**
     * JSON object keyed by question uuid, built by buildDetailsJson and passed as the second
     * argument of the details call.
     */
    private String detailsById = "";
    /**
     * Flat list of result rows built by initStates. Each top-level detail is followed by its child
     * questions, and this list backs the result adapter.
     */
    private List<LianxiMyAnswerModel.QuestionBean.DetailsBean> listDetails = new ArrayList<>();
    /**
     * Toggle state for the answer-key images. onClick reads it and then flips it.
     */
    private boolean answerCollapsed = true;
    /**
     * answersVisible shows the answer-key images. attachmentsVisible switches the sheet title to
     * the score or accuracy summary. Both are set in initStates.
     */
    private boolean answersVisible, attachmentsVisible;
    /**
     * Teacher-marked image paths, one per subject answer, with the marked version preferred over
     * the original.
     */
    List<String> imageUrls = new ArrayList<>();
    private TextView result_shouqi;
    private SparseArray<String> imgPathChild = new SparseArray<>();
    private SparseArray<String> imgUrlChild = new SparseArray<>();
    /**
     * Comma-joined URLs last sent as answer_pic.
     */
    private String imgUrls = "";
    /**
     * True while the summary block is collapsed. The result toggle flips it.
     */
    private boolean isResultHidden = false;
    /**
     * Micro-lessons from the last list_question response. Each load replaces the whole list.
     */
    private List<WeiKeListModel.ListBean> listWeike = new ArrayList<>();
    /**
     * The micro-lesson dialog currently built. It is kept in a field so every row and button
     * handler can dismiss it.
     */
    private Dialog dialog;
    /**
     * Target of play and delete. It is set when a single-lesson dialog is built or when a list row
     * is tapped, and confirmDeleteWeike reads it afterwards.
     */
    private String weikeUuid;
    /**
     * Query last passed to loadWeikeList. It is kept so a successful delete can reload the same
     * list.
     */
    private String weikeQuery;


    @Override
    public int getLayoutId() {
        // Layout inflated by BaseActivity for this screen.
        return R.layout.activity_lx_answer_commit_zipi;
    }

    @Override
    public void initView() {
        // Only the back icon and the summary toggle get listeners here. Other listeners are
        // attached in showResult, once the loaded state decides which controls exist.
        backIcon = (ImageView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        circle_result = (CircleProgressView) findViewById(R.id.lx_circle_result);
        time = (TextView) findViewById(R.id.time);
        question_count_num = (TextView) findViewById(R.id.lianxi_question_count_num);
        question_right_num = (TextView) findViewById(R.id.lianxi_question_right_num);
        question_false_num = (TextView) findViewById(R.id.lianxi_question_false_num);
        question_result_num = (TextView) findViewById(R.id.lianxi_question_result_num);
        question_result = (TextView) findViewById(R.id.lianxi_question_result);
        tijiaoDingzheng = (TextView) findViewById(R.id.lx_answer_commit_button);
        layout_tijiao = (RelativeLayout) findViewById(R.id.lx_answer_commit_layout);
        dingzhengLayout = (RelativeLayout) findViewById(R.id.tijiao_dingzheng);
        answerLayout = (RelativeLayout) findViewById(R.id.np_answer_layout);
        analysisWebView = (AnalysisReportWebView) findViewById(R.id.timu_webview_dingzheng);
        questionLayout = (RelativeLayout) findViewById(R.id.lianxi_tigan);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_correct_layout = (LinearLayout) findViewById(R.id.lx_ding_layout);
        daanLayout = (LinearLayout) findViewById(R.id.lx_daan_layout);
        daanToggle = (TextView) findViewById(R.id.lx_daan_shouqi);
        daanRecycler = (RecyclerView) findViewById(R.id.lx_daan_recycle);
        tiTitle = (TextView) findViewById(R.id.lx_ti_title);
        tiRecycler = (RecyclerView) findViewById(R.id.lx_ti_recycle);
        zhuLayout = (LinearLayout) findViewById(R.id.lx_zhu_layout);
        zhuRecycler = (RecyclerView) findViewById(R.id.lx_zhu_recycle);
        dingRecycler = (RecyclerView) findViewById(R.id.lx_ding_recycle);
        result_shouqi = (TextView) findViewById(R.id.result_shouqi);
        result_layout = (RelativeLayout) findViewById(R.id.lianxi_result);
        tip_time = (RelativeLayout) findViewById(R.id.tip_time);

        backIcon.setOnClickListener(this);
        result_shouqi.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        // questionType must be present, because showResult calls equals on it.
        questionType = getIntent().getStringExtra("question_type");
        exerciseId = getIntent().getStringExtra("exercise_id");

        displayMetrics = getResources().getDisplayMetrics();
        // screenWidth must be known before showResult derives contentWidth from it.
        getMetrics();

    }

    @Override
    public void initData() {
        // Starts the load chain: my_answers, then exercise info, then showResult.
        requestMyAnswers();//初始化网络请求数据：分数信息
        titleView.setText("作答结果");
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the superclass teardown.
        analysisWebView.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initJavaScriptCallback() {
        // Registered from showResult only for types other than "2". onShowWeike opens the
        // micro-lesson list, onReady triggers the details request, and onEvent is ignored.
        analysisWebView.setJavaScriptCallBack(new AnalysisCallback() {
            @Override
            public void onShowWeike(String json) {
                loadWeikeList(json);
            }

            @Override
            public void onEvent(String json) {

            }

            @Override
            public void onReady() {
                // Details are fetched only after the page reports ready, so the details(...) call
                // made after the response runs in a loaded page.
                requestQuestionDetails(buildQuestionUuids());
            }
        });

    }

    /**
     * Fetches the micro-lessons for the uuid text the page sent. Loading is hidden in onAfter, and
     * an empty result or a failure shows a message anchored on the web view.
     */
    private void loadWeikeList(String json) {
        weikeQuery = json;
        showLoading();
        HttpRequests.get(this, "weike_new/list_question")
                .addParams("uuid", json)
                .build()
                .execute(new ApiCallback<BaseModel<WeiKeListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeListModel> object) {
                        handleWeikeList(object);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        MessageUtils.show(analysisWebView, "暂无微课程");
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        MessageUtils.show(analysisWebView, error.getMsg());
                    }

                    private void handleWeikeList(BaseModel<WeiKeListModel> data) {
                        // A missing payload or list shows the empty message. Otherwise the list is
                        // replaced rather than appended to, so a reload after a delete does not
                        // duplicate rows.
                        if (data != null && data.getData().getList() != null) {
                            if (!listWeike.isEmpty()) {
                                listWeike.clear();
                            }
                            listWeike.addAll(data.getData().getList());

                            // The dialog opens only when at least one lesson came back.
                            if (!listWeike.isEmpty()) {
                                showWeikeDialog();
                            } else {
                                MessageUtils.show(analysisWebView, "暂无微课程");

                            }
                        } else {
                            MessageUtils.show(analysisWebView, "暂无微课程");
                        }
                    }
                });
    }

    /**
     * Builds a full-width bottom dialog. With one lesson it shows a single row (teacher, date,
     * play count) plus a delete row when power is 1. With more lessons it shows a list, and the
     * single-row views are hidden and unbound.
     */
    public void showWeikeDialog() {
        View top = getLayoutInflater().inflate(R.layout.pop_weike_play_buttom, null);
        RecyclerView recycleView = (RecyclerView) top.findViewById(R.id.rlvWeikeList);
        TextView tvWeikeTitle = (TextView) top.findViewById(R.id.tvWeikeTitle);//弹框标题
        LinearLayout ll_weike_play = (LinearLayout) top.findViewById(R.id.ll_weike_play);//一个微课播放
        LinearLayout ll_weike_delete = (LinearLayout) top.findViewById(R.id.ll_weike_delete);//一个微课删除
        TextView tvWeikeCancel = (TextView) top.findViewById(R.id.tvWeikeCancel);//取消
        TextView tvWeikePlay = (TextView) top.findViewById(R.id.tvWeikePlay);//播放

        dialog = new Dialog(this, R.style.dialog);
        tvWeikeCancel.setClickable(true);
        dialog.setContentView(top);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        if (listWeike.size() == 1) {//一个时播放标题
            String date = listWeike.get(0).getCreated();
            // Keeps only the text before the first space of created, which drops any time part.
            date = date.split(" ")[0];
            tvWeikeTitle.setText("微课");
            // Stored now so the delete confirmation, which reads the field, targets this lesson.
            weikeUuid = listWeike.get(0).getUuid();
            recycleView.setVisibility(View.GONE);
            ll_weike_play.setVisibility(View.VISIBLE);
            tvWeikePlay.setText(listWeike.get(0).getTeacher_name() + " " + date + " " + listWeike.get(0).getPlay_count() + "次播放");

            ll_weike_play.setClickable(true);
            ll_weike_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWeikeDialog();
                    openWeike(listWeike.get(0).getSource(), weikeUuid);
                }
            });
            // The delete row appears only when power is 1. Any other value hides it and makes it
            // unclickable.
            if (listWeike.get(0).getPower() == 1) {
                ll_weike_delete.setVisibility(View.VISIBLE);

                ll_weike_delete.setClickable(true);
                ll_weike_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWeikeDialog();
                        confirmDeleteWeike();


                    }
                });
            } else {
                ll_weike_delete.setVisibility(View.GONE);
                ll_weike_delete.setClickable(false);
            }
        } else {
            tvWeikeTitle.setText("微课");
            recycleView.setVisibility(View.VISIBLE);
            ll_weike_play.setVisibility(View.GONE);
            ll_weike_delete.setVisibility(View.GONE);

            ll_weike_play.setClickable(false);
            ll_weike_play.setOnClickListener(null);

            ll_weike_delete.setClickable(false);
            ll_weike_delete.setOnClickListener(null);

            initWeikeRecycler(recycleView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The list gets 90dp for two lessons and 135dp for three or more. Longer lists scroll
            // inside that height.
            if (listWeike.size() == 2) {
                params.height = LianXiUtils.dpToPx(this, 90.0F);
            } else {
                params.height = LianXiUtils.dpToPx(this, 135.0F);
            }
            recycleView.setLayoutParams(params);
        }

        dialog.show();

        // Cancel only closes the dialog.
        tvWeikeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWeikeDialog();
            }
        });
    }

    private void initWeikeRecycler(RecyclerView recyclerView) {

        // Each row shows teacher, compact date and play count. The date keeps the part before the
        // first space and removes the hyphens, so "a-b-c d" becomes "abc".
        SimpleAdapter adapter = new SimpleAdapter<WeiKeListModel.ListBean>(listWeike, R.layout.item_dialog_weike) {
            @Override
            protected void bindView(CommonViewHolder holder, int position) {
                TextView tvWeiKeItemTitle = (TextView) holder.getView(R.id.tvWeiKeItemTitle);
                TextView tvWeikeItemDelete = (TextView) holder.getView(R.id.tvWeikeItemDelete);
                WeiKeListModel.ListBean listBean = listWeike.get(position);
                if (listBean != null) {
                    String date = listBean.getCreated();
                    String[] split = date.split(" ")[0].split("-");
                    date = "";
                    for (int i = 0; i < split.length; i++) {
                        date = date.concat(split[i]);
                    }
                    tvWeiKeItemTitle.setText(listBean.getTeacher_name() + " " + date + " " + listBean.getPlay_count() + "次播放");

                    if (listBean.getPower() == 1) {
                        tvWeikeItemDelete.setVisibility(View.VISIBLE);
                        tvWeikeItemDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissWeikeDialog();
                                // weikeUuid is set before the confirmation because
                                // confirmDeleteWeike reads the field, not a parameter.
                                weikeUuid = listBean.getUuid();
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
                            weikeUuid = listBean.getUuid();
                            openWeike(listBean.getSource(), weikeUuid);
                        }
                    });
                }
            }


        };
        recyclerView.setAdapter(adapter);
        // Vertical layout manager that auto-measures so the list fits the height set by
        // showWeikeDialog.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
    }

    private void confirmDeleteWeike() {

        // Confirm deletes the lesson in weikeUuid and closes the dialog. Cancel does nothing more
        // than close it.
        ConfirmDialog.show(this, "提示", "你确定要删除该微课程吗？", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteWeike(weikeUuid);
                dialog.dismiss();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


    }

    /**
     * Posts the delete. On success it shows a message and re-runs loadWeikeList with the last
     * query, which reopens the dialog if any lessons remain.
     */
    private void deleteWeike(String weikeUuid) {
        showProgressDialog("提交中...", (ProgressCancelListener) null);
        HttpRequests.post(this, "weike_new/del")
                .addParams("uuid", weikeUuid)
                .build()
                .execute(new ApiCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret object) {
                        handleDeleted(object);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        MessageUtils.show(analysisWebView, error.getMsg());
                    }

                    private void handleDeleted(ws_ret data) {
                        MessageUtils.show(analysisWebView, "删除成功");
                        if (weikeQuery != null) {
                            loadWeikeList(weikeQuery);
                        }
                    }
                });
    }

    /**
     * Does nothing when no dialog has been built or when it is already closed.
     */
    private void dismissWeikeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Source 0 plays in WeiKePlayActivity using the uuid. Any other source fetches the lesson
     * details first to choose a player.
     */
    private void openWeike(int source, String uuid) {
        if (source == 0) {
            Intent intentPlay = new Intent(this, WeiKePlayActivity.class);
            intentPlay.putExtra("weike_id", uuid);
            startActivity(intentPlay);
        } else {
            openWeikeDetail(uuid);
        }
    }


    /**
     * Source 1 plays a local file whose URL is the base URL plus "/" plus local_key. Otherwise
     * file_url opens in WebViewActivity when isWebUrl accepts it, and in WebViewTwoActivity when
     * it does not. Failures are ignored.
     */
    private void openWeikeDetail(String uuid) {
        HttpRequests.get(this, "weike_new/details")
                .with(this)
                .addParams("uuid", uuid)
                .build()
                .execute(new ApiCallback<BaseModel<WeiKeiDetailResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeiDetailResponseModel> object) {
                        handleWeikeDetail(object);
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {

                    }

                    private void handleWeikeDetail(BaseModel<WeiKeiDetailResponseModel> data) {
                        if (data.getData().getSource() == 1) {
                            String url = LianXiUtils.getBaseUrl(LianxiAnswerSheetActivity.this) + "/" + data.getData().getLocal_key();
                            Intent intent = new Intent(LianxiAnswerSheetActivity.this, WeiKePlayLocalActivity.class);
                            intent.putExtra("url", url);
                            openActivity(intent);
                        } else {
                            String serverUrl = data.getData().getFile_url();
                            if (LianXiUtils.isWebUrl(serverUrl)) {
                                Intent intent = new Intent(LianxiAnswerSheetActivity.this, WebViewActivity.class);
                                intent.putExtra("url", serverUrl);
                                openActivity(intent);
                            } else {
                                Intent intent = new Intent(LianxiAnswerSheetActivity.this, WebViewTwoActivity.class);
                                intent.putExtra("url", serverUrl);
                                openActivity(intent);
                            }
                        }
                    }
                });

    }

    /**
     * Sends the comma-joined uuids. On success the details are stored and pushed to the web view.
     * On failure only loading is hidden.
     */
    private void requestQuestionDetails(String paramString) {
        HttpRequests.get(this, "question/public/question_details")
                .tag(this)
                .addParams("uuids", paramString)
                .build()
                .execute(new ApiCallback<cn.brarerix.model.lianXiOnlineModels.BaseModel<QuestionDetailsModel>>() {
                    @Override
                    public void onSuccess(cn.brarerix.model.lianXiOnlineModels.BaseModel<QuestionDetailsModel> object) {
                        handleQuestionDetails(object);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                    }

                    @Override
                    public void onAfter() {
                    }

                    private void handleQuestionDetails(cn.brarerix.model.lianXiOnlineModels.BaseModel<QuestionDetailsModel> data) {
                        questionDetails = data.getData();
                        showQuestionDetails();
                    }
                });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showQuestionDetails() {
        Gson gson = new Gson();

        questionList.clear();
        String dataJson = "";

        for (int i = 0; i < answerModel.getQuestion().size(); i++) {
            questionList.add(answerModel.getQuestion().get(i));
        }
        answerModel.getQuestion().clear();
        answerModel.getQuestion().addAll(questionList);
        dataJson = gson.toJson(answerModel);

        analysisWebView.runJavascript("details(" + dataJson + "," + buildDetailsJson() + ",'" + storagePath + "'," + showMode + ")");
    }

    /**
     * Maps each detail entity by uuid. With duplicate uuids the last entity wins, because
     * HashMap.put replaces the earlier one. The JSON is also kept in detailsById.
     */
    private String buildDetailsJson() {
        HashMap<String, QuestionDetailsModel.ListEntity> map = new HashMap();
        Gson gson = new Gson();

        for (int i = 0; i < questionDetails.getList().size(); i++) {
            map.put(questionDetails.getList().get(i).getUuid(), questionDetails.getList().get(i));
        }
        detailsById = gson.toJson(map);
        return detailsById;
    }

    /**
     * Walks questions, then details, then children. A detail with an empty uuid is skipped, but
     * child uuids are always appended. A detail "a" with children "b" and "c" gives "a,b,c" once
     * the trailing comma is cut. At least one uuid must be collected, otherwise substring(0, -1)
     * throws.
     */
    private String buildQuestionUuids() {
        //拼接题目的id，请求接口

        for (int i = 0; i < answerModel.getQuestion().size(); i++) {

            for (int j = 0; j < answerModel.getQuestion().get(i).getDetails().size(); j++) {
                List<LianxiMyAnswerModel.QuestionBean.DetailsBean> details = answerModel.getQuestion().get(i).getDetails();
                if (!details.get(j).getUuid().isEmpty())
                    questionIds.append(details.get(j).getUuid()).append(",");
                for (int k = 0; details.get(j).getChild() != null && k < details.get(j).getChild().size(); k++) {
                    List<LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean> child = details.get(j).getChild();
                    questionIds.append(child.get(k).getUuid()).append(",");
                }
            }
        }

        return questionIds.substring(0, questionIds.length() - 1);
    }


    /**
     * Copies the loaded models into the web-view fields and derives showMode. For example, student
     * status 2 with answer_show 0 and exercise status 3 gives 1, while student status 3 or 6
     * always gives 0.
     */
    private void initShowMode() {
        answerModel = answerData;
        detailModel = detailData;
        storagePath = LianXiUtils.getBaseUrl(this);

        if (answerModel.getStatus() != 3 && answerModel.getStatus() != 6) {
            if (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 3) {
                showMode = 1;
            } else {
                showMode = 0;
            }
        } else {
            showMode = 0;

        }
    }

    /**
     * The student id comes from the logged-in user. Loading shown here is hidden by the
     * exercise-info callbacks, or here on no data or failure.
     */
    private void requestMyAnswers() {
        showLoading();
        HttpRequests.get(this, "exercise_new/my_answers")
                .addParams("student_id", String.valueOf(UserAccountManager.getInstance().getLoginUser(getApplicationContext()).getUserInfoModel().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")

                .with(this)
                .build()
                .execute(new ApiCallback<cn.brarerix.model.lianXiOnlineModels.BaseModel<LianxiMyAnswerModel>>() {
                    @Override
                    public void onSuccess(cn.brarerix.model.lianXiOnlineModels.BaseModel<LianxiMyAnswerModel> object) {
                        handleMyAnswers(object);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        hideLoading();
                        MessageUtils.show(time, error.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                        MessageUtils.show(time, error.getMsg());
                    }

                    private void handleMyAnswers(cn.brarerix.model.lianXiOnlineModels.BaseModel<LianxiMyAnswerModel> data) {
                        // A null payload keeps the previous answerData, and exercise info is still
                        // requested.
                        if (data.getData() != null) {
                            answerData = data.getData();
                            displayAnswer = answerData;

                        }
                        requestExerciseInfo();
                    }
                });
    }

    private void requestExerciseInfo() {
        // Fetches the exercise info with the fixed group_id shown. Only a non-null payload reaches
        // showResult, so an empty reply leaves the screen unfilled.
        HttpRequests.get(this, "exercise_new/info")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(this)
                .build()
                .execute(new ApiCallback<cn.brarerix.model.lianXiOnlineModels.BaseModel<LianXiDetaileModel>>() {
                    @Override
                    public void onSuccess(cn.brarerix.model.lianXiOnlineModels.BaseModel<LianXiDetaileModel> object) {
                        handleExerciseInfo(object);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        MessageUtils.show(time, error.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        MessageUtils.show(time, error.getMsg());
                    }

                    private void handleExerciseInfo(cn.brarerix.model.lianXiOnlineModels.BaseModel<LianXiDetaileModel> data) {
                        hideLoading();
                        if (detailData != null) {
                            // detailData is replaced by an empty model before the new payload is
                            // applied.
                            detailData = new LianXiDetaileModel();
                        }
                        if (data.getData() != null) {
                            detailData = data.getData();
                            showResult();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }
                });
    }

    private void showResult() {
        // The stored size is formatted by LianXiUtils.formatDuration for the time label.
        time.setText(LianXiUtils.formatDuration(answerData.getSize()));
        question_count_num.setText(String.valueOf(answerData.getQuestion_count()));
        question_right_num.setText(String.valueOf(answerData.getRight_count()));
        question_false_num.setText(String.valueOf(answerData.getErr_count()));

        // is_score 0 means accuracy mode, where the ring shows the percentage. Any other value
        // means score mode, where the ring shows the score against the full score.
        if (answerData.getIs_score() == 0) {
            question_result.setText("正确率");
            question_result_num.setText(answerData.getPercentage() + "%");
            circle_result.setRateTitle("正确率");
            circle_result.setTextDesc(answerData.getPercentage() );
            circle_result.setTextFuHao("%");
            // The percentage may carry a fraction, so it is parsed as a double and truncated.
            circle_result.setCount((int) Double.parseDouble(answerData.getPercentage()));
        } else {
            question_result.setText("得分");
            question_result_num.setText(answerData.getStudent_score() + "分");

            // A missing score, or the literal "0" instance, leaves the ring at 0 and skips the
            // division by the full score.
            if (answerData.getStudent_score() != null && answerData.getStudent_score() != "0") {
                circle_result.setRateTitle("得分");
                circle_result.setTextDesc(answerData.getStudent_score());
                circle_result.setTextFuHao("分");
                // The ratio is computed in double and truncated at the end. student "7.5" of score
                // "10" gives 75.
                circle_result.setCount((int) (Double.parseDouble(answerData.getStudent_score()) * 100 / Double.parseDouble(answerData.getScore())));
            } else {
                circle_result.setRateTitle("得分");
                circle_result.setTextDesc(answerData.getStudent_score());
                circle_result.setTextFuHao("分");
                circle_result.setCount(0);
            }
        }

        //是否可以订正
        initStates();

        // Type "2" has no analysis page, so the rows get the full width. Other types get two
        // fifths and register the JavaScript callback that starts the details request.
        if (questionType.equals("2")) {
            questionLayout.setVisibility(View.GONE);
            contentWidth = screenWidth;

        } else {
            questionLayout.setVisibility(View.VISIBLE);
            contentWidth = screenWidth * 2 / 5;
            initShowMode();
            initJavaScriptCallback();
        }

        //提交订正的初始化
        if (canCorrect) {
            tijiaoDingzheng.setText("提交订正");
            tijiaoDingzheng.setVisibility(View.VISIBLE);
            tijiaoDingzheng.setOnClickListener(this);
            RelativeLayout.LayoutParams parame = new RelativeLayout.LayoutParams(-1, -1);
            parame.setMargins(0, 0, 0, 82);
            ll_correct_layout.setVisibility(View.VISIBLE);
            initCorrectImages();
        } else {
            if (displayAnswer.getCorrect() == null || displayAnswer.getCorrect().size() == 0) {
                tijiaoDingzheng.setVisibility(View.GONE);
                layout_tijiao.setVisibility(View.GONE);

                RelativeLayout.LayoutParams parame = new RelativeLayout.LayoutParams(-1, -1);
                parame.setMargins(0, 0, 0, 0);
                ll_correct_layout.setVisibility(View.GONE);
            } else {
                tijiaoDingzheng.setVisibility(View.GONE);
                layout_tijiao.setVisibility(View.GONE);

                RelativeLayout.LayoutParams parame = new RelativeLayout.LayoutParams(-1, -1);
                parame.setMargins(0, 0, 0, 0);
                ll_correct_layout.setVisibility(View.VISIBLE);
                initCorrectImages();
            }
        }


        //初始化试卷答案
        if (answersVisible) {
            daanLayout.setVisibility(View.VISIBLE);
            daanToggle.setOnClickListener(this);
            daanRecycler.setVisibility(View.VISIBLE);
            daanToggle.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.GONE);
            initDaanImages(daanRecycler);
        } else {
            daanLayout.setVisibility(View.VISIBLE);
            daanRecycler.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
            daanToggle.setVisibility(View.INVISIBLE);
        }


        //初始化题目显示
        if (attachmentsVisible && detailData.getStatus() == 8) {

            if (displayAnswer.getIs_score() == 1) {

                String format = String.format(totalTitleTemplate, String.valueOf(displayAnswer.getQuestion_count()), displayAnswer.getStudent_score());
                tiTitle.setText(format);

            } else {

                String format = String.format(rightCountTitleTemplate, String.valueOf(displayAnswer.getQuestion_count()), String.valueOf(displayAnswer.getRight_count()));
                tiTitle.setText(format);

            }

        } else if (attachmentsVisible && (detailData.getStatus() == 4 || detailData.getStatus() == 5)) {
            if (displayAnswer.getIs_score() == 1) {

                String format = String.format(rightCountTitleTemplate2, String.valueOf(displayAnswer.getScore()), displayAnswer.getStudent_score());

                tiTitle.setText(format);

            } else {

                String format = String.format(score_result2_text, String.valueOf(displayAnswer.getQuestion_count()), String.valueOf(displayAnswer.getErr_count()), displayAnswer.getPercentage()) + "%";

                tiTitle.setText(format);

            }

        } else {
            tiTitle.setText("答卷（共" + displayAnswer.getQuestion_count() + "题）");
        }
        initDetailList(tiRecycler);

        // exist_subject 1 shows the teacher-marked images. Otherwise that block is hidden and
        // tip_time is shown.
        if (detailData.getExist_subject() == 1) {
            zhuLayout.setVisibility(View.VISIBLE);
            initTeacherImages(zhuRecycler);

        } else {
            zhuLayout.setVisibility(View.GONE);
            tip_time.setVisibility(View.VISIBLE);
        }

        // Android returns 0 from getHeight before layout, so the minimum height applied here is
        // the correction block's height at this moment.
        int height = dingzhengLayout.getHeight();
        analysisWebView.setMinimumHeight(height);

    }

    private void initStates() {
        // Correction needs status_student 4, answers shown or exercise status 2 or 3, and a
        // finished student status of 1, 4, 5 or 8.
        if (detailData.getStatus_student() == 4 && (detailData.getAnswer_show() == 1 || detailData.getStatus() == 3 || detailData.getStatus() == 2)) {
            if (displayAnswer.getStatus() == 1 || displayAnswer.getStatus() == 4 || displayAnswer.getStatus() == 5 || displayAnswer.getStatus() == 8) {
                canCorrect = true;
            } else {
                canCorrect = false;
            }
        } else {
            canCorrect = false;
        }

        // A finished sheet whose answers are shown enables the summary title, and the key images
        // too when the exercise has any. Otherwise both are enabled only for type 1 with
        // answer_show 0 once the current time in seconds has passed end_time.
        if (isAnswerFinished() && (detailData.getAnswer_show() == 1 || detailData.getStatus() == 3)) {
            if (detailData.getAnswer() != null && detailData.getAnswer().size() != 0) {

                answersVisible = true;
            } else {

                answersVisible = false;
            }
            attachmentsVisible = true;
        } else {
            if (detailData.getType() != 1 || detailData.getAnswer_show() != 0 || System.currentTimeMillis() / 1000 <= detailData.getEnd_time()) {
                attachmentsVisible = false;

            } else {
                if (detailData.getAnswer() != null && detailData.getAnswer().size() != 0) {

                    answersVisible = true;
                } else {

                    answersVisible = false;
                }
                attachmentsVisible = true;

            }
        }
        if (detailData == null) {
            return;
        }
        // listDetails is rebuilt from scratch on every call, so a reload after submitting does not
        // duplicate rows.
        if (listDetails != null || listDetails.size() != 0) {
            listDetails.clear();
        }
        // Flattens the answers into rows, taking the type from the parent question. A detail
        // without children gives one row. A detail with children gives a parent row carrying the
        // child list, followed by one childless row per child. A detail with two children yields
        // three rows.
        for (LianxiMyAnswerModel.QuestionBean questionBean : displayAnswer.getQuestion()) {
            if (questionBean == null) {
                continue;
            }
            //拿到题目
            for (LianxiMyAnswerModel.QuestionBean.DetailsBean detailBean : questionBean.getDetails()) {
                if (detailBean == null) {
                    continue;
                }
                //判断大题还是小题
                if (detailBean.getChild() == null || detailBean.getChild().size() == 0) {
                    LianxiMyAnswerModel.QuestionBean.DetailsBean bean = new LianxiMyAnswerModel.QuestionBean.DetailsBean(null, questionBean.getType_id(),
                            detailBean.getQuestion_item_id(), detailBean.getNumber(), detailBean.getUuid(), detailBean.getOption(),
                            detailBean.getAnswer(), detailBean.getMy_answer(), detailBean.getIs_right(), detailBean.getVoice_key(), detailBean.getVoice_size()
                            , detailBean.getIf_evaluate(), detailBean.getMy_score(), detailBean.getScore(), detailBean.getWeike(), null);
                    listDetails.add(bean);
                } else {
                    LianxiMyAnswerModel.QuestionBean.DetailsBean detail = new LianxiMyAnswerModel.QuestionBean.DetailsBean(null, questionBean.getType_id(),
                            detailBean.getQuestion_item_id(), detailBean.getNumber(), detailBean.getUuid(), detailBean.getOption(),
                            detailBean.getAnswer(), detailBean.getMy_answer(), detailBean.getIs_right(), detailBean.getVoice_key(), detailBean.getVoice_size()
                            , detailBean.getIf_evaluate(), detailBean.getMy_score(), detailBean.getScore(), detailBean.getWeike(), detailBean.getChild());
                    listDetails.add(detail);
                    for (LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean childBean : detailBean.getChild()) {
                        LianxiMyAnswerModel.QuestionBean.DetailsBean childDetail = new LianxiMyAnswerModel.QuestionBean.DetailsBean(null, questionBean.getType_id(),
                                childBean.getQuestion_item_id(), childBean.getNumber(), childBean.getUuid(), childBean.getOption(),
                                childBean.getAnswer(), childBean.getMy_answer(), childBean.getIs_right(), childBean.getVoice_key(), childBean.getVoice_size()
                                , childBean.getIf_evaluate(), childBean.getMy_score(), childBean.getScore(), childBean.getWeike(), null);
                        listDetails.add(childDetail);
                    }
                }
            }
        }

    }

    /**
     * Student statuses 1, 4, 5 and 8 count as a finished sheet. initStates uses the same set for
     * canCorrect.
     */
    private boolean isAnswerFinished() {
        return displayAnswer.getStatus() == 1 || displayAnswer.getStatus() == 4 || displayAnswer.getStatus() == 5 || displayAnswer.getStatus() == 8;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The label names the next action. The flag flips after the visibility is applied.
        if (id == R.id.lx_daan_shouqi) {
            if (!answerCollapsed) {
                daanToggle.setText("收起");
                daanRecycler.setVisibility(View.VISIBLE);
            } else {
                daanToggle.setText("展开");
                daanRecycler.setVisibility(View.GONE);
            }
            answerCollapsed = !answerCollapsed;
        } else if (id == R.id.lx_answer_commit_button) {
            if (pickedImages == null || pickedImages.size() == 0) {
                MessageUtils.show(daanRecycler, "请上传订正图片");
                return;
            }
            imgPathChild.clear();
            for (int i = 0; i < pickedImages.size(); i++) {
                imgPathChild.append(i, pickedImages.get(i));
            }
            submitCorrection();
        } else if (id == R.id.normal_topbar_back) {
            // onBackPressed finishes first. The summary is then posted on EventBus as message
            // 1009, with right_count under "getPercentage" in accuracy mode or the score string in
            // score mode, followed by message 1006.
            onBackPressed();
            Bundle bundle = new Bundle();
            bundle.putInt("Is_score", answerData.getIs_score());
            if (answerData.getIs_score() == 0) {
                bundle.putInt("getPercentage", answerData.getRight_count());
            } else bundle.putString("getStudent_score", answerData.getStudent_score());
            EventBus eventBus = EventBus.getDefault();
            RequestCodes.getInstance();
            eventBus.post(new EventMessage(1009, bundle));
            EventBus.getDefault().post(new EventMessage(1006));
        } else if (id == R.id.result_shouqi) {
            //训练结果的展示与收起
            if (isResultHidden) {
                //打开
                result_layout.setVisibility(View.VISIBLE);
                result_shouqi.setText("收起");
                isResultHidden = false;
            } else {
                //收起
                result_layout.setVisibility(View.GONE);
                result_shouqi.setText("展开");
                isResultHidden = true;
            }
        }


    }

    private void submitCorrection() {
        //传图片

        showLoading();
        // There are three paths. With no images the attachments are added directly. If no path is
        // local the paths are used as URLs. Otherwise the uploads run on a new background thread.
        if (imgPathChild == null || imgPathChild.size() == 0) {
            addAttachments();
        } else if (allUploaded()) {
            //url上传集合
            for (int i = 0; i < imgPathChild.size(); i++) {
                int key = imgPathChild.keyAt(i);
                imgUrlChild.append(key, imgPathChild.get(key));
            }
            addAttachments();
        } else {
            //压缩
            //本地上传
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadImages();
                }
            }).start();
        }
    }

    /**
     * Each local image is compressed and then uploaded, and its URL is stored under the same key.
     * A non-local path is stored as it is. An exception for one image hides loading and shows a
     * retry message, and the loop goes on.
     */
    private void uploadImages() {
        //传图片，获得URl传给服务器
        for (int i = 0; i < imgPathChild.size(); i++) {
            try {

                imgUrlChild.clear();

                final int key = imgPathChild.keyAt(i);

                if (imgPathChild.get(key).startsWith("file://")) {
                    LianXiUtils.compressImage(LianxiAnswerSheetActivity.this, stripFileScheme(imgPathChild.get(key).toString()), new LianXiUtils.PathCallback() {
                        @Override
                        public void onResult(final String path) {
                            HttpRequests.upload(LianxiAnswerSheetActivity.this)
                                    .file(path)
                                    .upload(new ApiCallback<cn.brarerix.model.lianXiOnlineModels.BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onSuccess(cn.brarerix.model.lianXiOnlineModels.BaseModel<UploadFileModel> object) {
                                            handleUploaded(object);
                                        }

                                        @Override
                                        public void onFail(ws_ret error) {
                                            MessageUtils.show(daanRecycler, error.getMsg());
                                            hideLoading();
                                        }

                                        private void handleUploaded(cn.brarerix.model.lianXiOnlineModels.BaseModel<UploadFileModel> data) {
                                            if (data != null) {
                                                imgUrlChild.append(key, data.getData().getUrl());

                                                // Uploads finish in any order. When the URL count
                                                // reaches the path count every image has one, and
                                                // the attachments are registered once.
                                                if (imgUrlChild.size() == imgPathChild.size()) {
                                                    addAttachments();
                                                }
                                            }
                                        }
                                    });
                        }
                    });
                } else {
                    imgUrlChild.append(key, imgPathChild.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                MessageUtils.show(daanRecycler, "上传失败，请重新上传！");
            }
        }
    }

    private String stripFileScheme(String imgUrl) {
        return imgUrl.substring(7, imgUrl.length());
    }

    private void addAttachments() {
        // Registers the attachments with a freshly generated hash and the fixed oss_id and status
        // values shown. Success goes on to submitCorrect, and failure hides loading and shows the
        // server message.
        HttpRequests.postJson(this, "attachment/add_batch")
                .with(this)
                .addParams("attachment", buildAttachmentJson())
                .addParams("hash", LianXiUtils.generateUuid())
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .build()
                .execute(new ApiCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret object) {
                        handleAttachmentAdded(object);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                        MessageUtils.show(daanRecycler, error.getMsg());
                    }

                    private void handleAttachmentAdded(ws_ret data) {
                        submitCorrect();
                    }
                });

    }

    private void submitCorrect() {
        // The URLs are joined in pick order and also kept in imgUrls.
        imgUrls = joinUploadedUrls();

        HttpRequests.postJson(this, "exercise_new/correct")
                .with(this)
                .addParams("exercise_id", exerciseId)
                .addParams("answer_pic", imgUrls)
                .build()
                .execute(new ApiCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret object) {
                        handleCorrectSubmitted(object);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        MessageUtils.show(daanRecycler, error.getMsg());
                    }

                    // After a successful submit the full load chain runs again, so the grid
                    // switches to the server's correction images and the other screens get message
                    // 1006.
                    private void handleCorrectSubmitted(ws_ret data) {
                        MessageUtils.show(daanRecycler, "提交成功！");
                        requestMyAnswers();
                        EventBus.getDefault().post(new EventMessage(1006));
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        MessageUtils.show(daanRecycler, error.getMsg());

                    }

                    // The loading spinner is hidden when the correct request ends.
                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });

    }

    /**
     * Joins the URLs in ascending key order with commas. {2:"c", 0:"a", 1:"b"} gives "a,b,c", and
     * an empty map gives "".
     */
    private String joinUploadedUrls() {
        if (imgUrlChild.size() == 0) {
            return "";
        }

        StringBuffer sbf = new StringBuffer();
        SparseArray<String> urlUpload = sortedByKey(imgUrlChild);
        for (int i = 0; i < imgUrlChild.size(); i++) {
            sbf.append(urlUpload.get(urlUpload.keyAt(i)));
            sbf.append(",");
        }
        if (urlUpload.size() != 0) {
            // Removes the trailing comma left by the loop.
            sbf.deleteCharAt(sbf.length() - 1);
        }

        return sbf.toString();

    }

    /**
     * Returns a new array holding the same entries, inserted in ascending key order.
     */
    private SparseArray<String> sortedByKey(SparseArray<String> originArr) {
        SparseArray<String> sortedArr = new SparseArray<>();
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < originArr.size(); i++) {
            indexes.add(originArr.keyAt(i));
        }
        Collections.sort(indexes);
        for (int i = 0; i < indexes.size(); i++) {
            int key = indexes.get(i);
            sortedArr.append(key, originArr.get(key));
        }
        return sortedArr;
    }

    /**
     * Builds one attachment entry per picked image. The uploaded URL is taken from the same key,
     * the file type is the text after the last dot ("jpg" for "a.jpg"), and the full path is the
     * name. The list is wrapped as {"attachment": [...]}. No images gives "".
     */
    private String buildAttachmentJson() {
        String postil = "";
        if (imgPathChild == null || imgPathChild.size() == 0) {
            return postil;
        }

        List<AttachModel.AttachmentEntity> attachmentList = new ArrayList<>();
        for (int i = 0; i < imgPathChild.size(); i++) {
            int key = imgPathChild.keyAt(i);
            AttachModel.AttachmentEntity attachment = new AttachModel.AttachmentEntity();
            attachment.setAttach(imgUrlChild.get(key));
            attachment.setFilekind(2);
            attachment.setFiletype(imgPathChild.get(key).substring(imgPathChild.get(key).lastIndexOf(".") + 1));
            attachment.setFilename(imgPathChild.get(key));
            // Size comes from FileUtils.getFileSize with the mode argument 2, cast to int.
            attachment.setFilesize((int) FileUtils.getFileSize(imgPathChild.get(key), 2));//文件大小
            attachment.setPlaytime(0);
            attachment.setSort(0);
            attachmentList.add(attachment);
        }
        // In Gson, excludeFieldsWithModifiers with no arguments lifts the default exclusion of
        // static and transient fields, so all fields are serialised.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        String json = gson.toJson(attachmentList);
        postil = "{\"attachment\":" + json + "}";

        return postil;
    }

    private boolean allUploaded() {
        for (int i = 0; i < imgPathChild.size(); i++) {
            int key = imgPathChild.keyAt(i);
            if (imgPathChild.get(key).startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result code and the type 777 extra are set before finish so the caller receives
        // them.
        setResult(RESULT_OK, new Intent().putExtra("type", 777));
        finish();

        super.onBackPressed();

    }

    private void initTeacherImages(RecyclerView recyclerView) {
        // Returns early when the subject has no answers, leaving the grid without an adapter.
        if (answerData.getSubject().getAnswer() == null || answerData.getSubject().getAnswer().size() == 0) {
            return;
        }
        if (imageUrls != null && imageUrls.size() != 0) {
            imageUrls.clear();
        }
        for (int i = 0; i < answerData.getSubject().getAnswer().size(); i++) {
            // A non-empty postil is shown in preference to the original image.
            if (!answerData.getSubject().getAnswer().get(i).getPostil().isEmpty()) {
                imageUrls.add(answerData.getSubject().getAnswer().get(i).getPostil());
            } else {
                imageUrls.add(answerData.getSubject().getAnswer().get(i).getOriginal());

            }
        }


        answerImageAdapter = new SimpleAdapter<String>(imageUrls, R.layout.item_lianxi_image_layout) {
            @Override
            protected void bindView(CommonViewHolder holder, final int position) {
                SimpleDraweeView iv = (SimpleDraweeView) holder.getView(R.id.ivPhoto);

                String imageUrl = imageUrls.get(position);
                // The image URL is built from the view's current width and height by
                // LianXiUtils.buildImageUrl.
                String finalUrl = LianXiUtils.buildImageUrl(iv.getContext(), imageUrl, iv.getWidth(), iv.getHeight(), LianXiUtils.IMGTYPE.WH);

                Uri uri = LianXiUtils.parseUri(finalUrl);
                iv.setImageURI(uri);

            }
        };
        answerImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The pager receives URLs built from all the marked images and opens at the tapped
                // one.
                List<String> photoUrls = LianXiUtils.buildImageUrls(LianxiAnswerSheetActivity.this, imageUrls);
                openActivity(newIntent(PhotoPagerActivity.class)
                        .putStringArrayListExtra("images", (ArrayList<String>) photoUrls)
                        .putExtra("position", position));
            }
        });

        LianxiSelfAnswerActivity.setupGridLayout(this, recyclerView, questionType);
        recyclerView.setAdapter(answerImageAdapter);
    }

    /**
     * Shows the answer-key images from detailData with the delete and badge overlays hidden.
     * Tapping one opens the pager over the whole key.
     */
    private void initDaanImages(RecyclerView recyclerView) {
        if (teacherImageAdapter != null) {
            teacherImageAdapter.refresh();
        }
        teacherImageAdapter = new SimpleAdapter<String>(detailData.getAnswer(), R.layout.ex_img_two_layout) {
            @Override
            protected void bindView(CommonViewHolder holder, final int position) {
                SimpleDraweeView iv = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                TextView tvDelete = (TextView) holder.getView(R.id.imgDelete);
                TextView imgDing = (TextView) holder.getView(R.id.imgDing);
                imgDing.setVisibility(View.GONE);
                tvDelete.setVisibility(View.GONE);

                Uri uri = LianXiUtils.parseUri(LianXiUtils.buildImageUrl(LianxiAnswerSheetActivity.this, detailData.getAnswer().get(position), iv.getWidth(), iv.getHeight(), LianXiUtils.IMGTYPE.WH));
                iv.setImageURI(uri);
            }


        };
        teacherImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                List<String> answerImages = detailData.getAnswer();
                List<String> URL = LianXiUtils.buildImageUrls(LianxiAnswerSheetActivity.this, answerImages);
                openActivity(newIntent(PhotoPagerActivity.class)
                        .putStringArrayListExtra("images", (ArrayList<String>) URL)
                        .putExtra("position", position));
            }
        });
        LianxiSelfAnswerActivity.setupGridLayout(this, recyclerView, questionType);
        recyclerView.setAdapter(teacherImageAdapter);

    }

    /**
     * 列表整合
     */
    private void initDetailList(final RecyclerView recyclerView) {
        // The adapter is built once. Later calls only refresh it, so the list shows the rebuilt
        // listDetails.
        if (detailAdapter == null) {

            detailAdapter = new TypedAdapter() {
                @Override
                public int getDataCount() {
                    return listDetails.size();
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lx_ding_3tim;
                }


                @Override
                protected void bindView(CommonViewHolder holder, final int position) {
                    LinearLayout lx_layout = (LinearLayout) holder.getView(R.id.lx_layout);

                    RelativeLayout score_result = (RelativeLayout) holder.getView(R.id.score_result);

                    TextView myScoreText = (TextView) holder.getView(R.id.myScore);//得分
                    TextView scoreText = (TextView) holder.getView(R.id.score);//满分
                    TextView number = (TextView) holder.getView(R.id.lx_commit_num);
                    TextView questionNum = (TextView) holder.getView(R.id.lx_commit_duoxuan);
                    TextView result = (TextView) holder.getView(R.id.result);//结果
                    TextView rightAnswer = (TextView) holder.getView(R.id.right_answer);//答案
                    TextView unCorrect = (TextView) holder.getView(R.id.unCorrect);
                    // Each bind writes this row's answer recycler into the shared field, and
                    // setupAnswerCharRow, called later in the same bind, targets it.
                    commitRecycler = (RecyclerView) holder.getView(R.id.lx_commit_recycle);
                    RelativeLayout resultLayout = (RelativeLayout) holder.getView(R.id.result_layout);
                    number.setText(listDetails.get(position).getNumber() + ".");

                    //换行后的下面的部分
                    RelativeLayout switch_line = (RelativeLayout) holder.getView(R.id.switch_line);//首行长度部分不够
                    RelativeLayout result_layout2 = (RelativeLayout) holder.getView(R.id.result_layout2);//换行后的下面的部分
                    RelativeLayout score_result2 = (RelativeLayout) holder.getView(R.id.score_result2);//分数根布局
                    TextView score_result2_my = (TextView) holder.getView(R.id.myScore2);//得分
                    TextView scoreText2 = (TextView) holder.getView(R.id.score2);//满分
                    TextView result_text2 = (TextView) holder.getView(R.id.result2);
                    TextView is_corret2 = (TextView) holder.getView(R.id.unCorrect2);//未批
                    TextView right_answer2 = (TextView) holder.getView(R.id.right_answer2);//答案
                    // Hidden by default. The width estimate at the end of the bind decides which
                    // line shows the result.
                    switch_line.setVisibility(View.GONE);

                    //题目类型
                    if (listDetails.get(position).getTypeid() == 1) {
                        //选择题
                        if (listDetails.get(position).getAnswer().isEmpty() || listDetails.get(position).getAnswer().toCharArray().length <= 1) {
                            questionNum.setVisibility(View.GONE);
                            if (!listDetails.get(position).getIs_right().equals("3")) {
                                rightAnswer.setText("答案为" + listDetails.get(position).getAnswer());
                                right_answer2.setText("答案为" + listDetails.get(position).getAnswer());
                            }
                        } else {
                            //多选
                            questionNum.setVisibility(View.VISIBLE);
                            if (!listDetails.get(position).getIs_right().equals("3")) {
                                rightAnswer.setText("答案为" + listDetails.get(position).getAnswer());
                                right_answer2.setText("答案为" + listDetails.get(position).getAnswer());
                            }
                        }
                    } else if (listDetails.get(position).getTypeid() == 2) {
                        //判断题
                        questionNum.setVisibility(View.GONE);
                    }

                    // Only childless choice and true-false rows show the character row of the
                    // student's answer.
                    if (listDetails.get(position).getTypeid() == 1 || listDetails.get(position).getTypeid() == 2) {
                        if (listDetails.get(position).getChild() == null || listDetails.get(position).getChild().size() == 0) {
                            commitRecycler.setVisibility(View.VISIBLE);
                            setupAnswerCharRow(position);
                        } else {
                            commitRecycler.setVisibility(View.GONE);
                        }
                    }

                    // Resets the row size so a recycled holder keeps wrap-content height and full
                    // width.
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) lx_layout.getLayoutParams();
                    lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                    lx_layout.setVisibility(View.VISIBLE);

                    //判断大题、把大题的结果先隐藏掉
                    if (listDetails.get(position).getChild() != null && listDetails.get(position).getChild().size() != 0) {
                        number.setText(listDetails.get(position).getNumber() + ".");
                        questionNum.setVisibility(View.GONE);
                        result.setVisibility(View.GONE);//正确or错误
                        scoreText.setVisibility(View.GONE);//分数
                        myScoreText.setVisibility(View.GONE);//分数
                        rightAnswer.setVisibility(View.INVISIBLE);//答案
                        result_text2.setVisibility(View.GONE);//正确or错误
                        scoreText2.setVisibility(View.GONE);//分数
                        score_result2_my.setVisibility(View.GONE);//分数
                        right_answer2.setVisibility(View.INVISIBLE);//答案

                    } else {

                        // In score mode the row is styled as right only when my_score and score
                        // are equal strings. Then the answer is hidden. Otherwise the row is
                        // styled as wrong and the answer shows.
                        if (answerData.getIs_score() == 1) {
                            result.setVisibility(View.GONE);
                            result_text2.setVisibility(View.GONE);
                            score_result.setVisibility(View.VISIBLE);
                            score_result2.setVisibility(View.VISIBLE);
                            myScoreText.setText(listDetails.get(position).getMy_score());
                            score_result2_my.setText(listDetails.get(position).getMy_score());
                            scoreText.setText("/" + listDetails.get(position).getScore() + "分");
                            scoreText2.setText("/" + listDetails.get(position).getScore() + "分");

                            if (listDetails.get(position).getMy_score().equals(listDetails.get(position).getScore())) {
                                rightAnswer.setVisibility(View.GONE);
                                myScoreText.setVisibility(View.VISIBLE);
                                scoreText.setVisibility(View.VISIBLE);
                                score_result.setBackground(getResources().getDrawable(R.drawable.bg_answer_right));
                                myScoreText.setTextColor(getResources().getColor(R.color._40C873));
                                scoreText.setTextColor(getResources().getColor(R.color._40C873));

                                right_answer2.setVisibility(View.GONE);
                                score_result2_my.setVisibility(View.VISIBLE);
                                scoreText2.setVisibility(View.VISIBLE);
                                score_result2.setBackground(getResources().getDrawable(R.drawable.bg_answer_right));
                                score_result2_my.setTextColor(getResources().getColor(R.color._40C873));
                                scoreText2.setTextColor(getResources().getColor(R.color._40C873));
                            } else {
                                myScoreText.setVisibility(View.VISIBLE);
                                scoreText.setVisibility(View.VISIBLE);
                                rightAnswer.setVisibility(View.VISIBLE);
                                score_result.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                myScoreText.setTextColor(getResources().getColor(R.color._F94A51));
                                scoreText.setTextColor(getResources().getColor(R.color._F94A51));

                                score_result2_my.setVisibility(View.VISIBLE);
                                scoreText2.setVisibility(View.VISIBLE);
                                right_answer2.setVisibility(View.VISIBLE);
                                score_result2.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                score_result2_my.setTextColor(getResources().getColor(R.color._F94A51));
                                scoreText2.setTextColor(getResources().getColor(R.color._F94A51));
                            }

                        } else {
                            result.setVisibility(View.VISIBLE);
                            score_result.setVisibility(View.GONE);
                            result_text2.setVisibility(View.VISIBLE);
                            score_result2.setVisibility(View.GONE);

                            // is_right "1" or "2" marks the row wrong and "3" marks it right. Any
                            // other value shows it as not yet marked.
                            if (listDetails.get(position).getIs_right().equals("1") || listDetails.get(position).getIs_right().equals("2")) {
                                //回答错误
                                rightAnswer.setVisibility(View.VISIBLE);
                                result.setText("错误");
                                result.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                result.setTextColor(getResources().getColor(R.color._F94A51));

                                right_answer2.setVisibility(View.VISIBLE);
                                result_text2.setText("错误");
                                result_text2.setBackground(getResources().getDrawable(R.drawable.bg_answer_false));
                                result_text2.setTextColor(getResources().getColor(R.color._F94A51));

                            } else if (listDetails.get(position).getIs_right().equals("3")) {
                                //回答正确
                                rightAnswer.setVisibility(View.INVISIBLE);
                                result.setText("正确");
                                rightAnswer.setVisibility(View.INVISIBLE);
                                result.setBackground(getResources().getDrawable(R.drawable.bg_answer_right));
                                result.setTextColor(getResources().getColor(R.color._40C873));

                                right_answer2.setVisibility(View.INVISIBLE);
                                result_text2.setText("正确");
                                right_answer2.setVisibility(View.INVISIBLE);
                                result_text2.setBackground(getResources().getDrawable(R.drawable.bg_answer_right));
                                result_text2.setTextColor(getResources().getColor(R.color._40C873));
                            } else {
                                //尚未批阅
                                rightAnswer.setVisibility(View.INVISIBLE);
                                result.setText("未批");
                                result.setTextColor(getResources().getColor(R.color._9B9B9B));

                                right_answer2.setVisibility(View.INVISIBLE);
                                result_text2.setText("未批");
                                result_text2.setTextColor(getResources().getColor(R.color._9B9B9B));
                            }
                        }

                        // displayAnswer holds the loaded answers for every question type.
                        if (detailData.getType() == 2 && displayAnswer.getStatus() == 1 && (listDetails.get(position).getTypeid() == 3 || listDetails.get(position).getTypeid() == 4)) {
                            //未提交暂未批阅
                            rightAnswer.setVisibility(View.INVISIBLE);
                            myScoreText.setVisibility(View.INVISIBLE);
                            scoreText.setVisibility(View.INVISIBLE);
                            result.setVisibility(View.INVISIBLE);
                            score_result.setVisibility(View.INVISIBLE);//分数
                            unCorrect.setVisibility(View.VISIBLE);
                            unCorrect.setText("未批");
                            unCorrect.setTextColor(getResources().getColor(R.color._9B9B9B));

                            right_answer2.setVisibility(View.INVISIBLE);
                            score_result2_my.setVisibility(View.INVISIBLE);
                            scoreText2.setVisibility(View.INVISIBLE);
                            result_text2.setVisibility(View.INVISIBLE);
                            score_result2.setVisibility(View.INVISIBLE);
                            is_corret2.setVisibility(View.VISIBLE);
                            is_corret2.setText("未批");
                            is_corret2.setTextColor(getResources().getColor(R.color._9B9B9B));
                        }


                    }

                    // Fill and essay rows never show the reference answer and always show their
                    // type label.
                    if (listDetails.get(position).getTypeid() == 3 || listDetails.get(position).getTypeid() == 4) {
                        rightAnswer.setVisibility(View.INVISIBLE);
                        right_answer2.setVisibility(View.INVISIBLE);
                        questionNum.setVisibility(View.VISIBLE);
                        questionNum.setText(typeLabel(listDetails.get(position).getTypeid()));
                    }

                    lx_layout.setLayoutParams(lp);

                    //估算首行宽度，超出时换行显示结果
                    int len1 = rightAnswer.getVisibility() == View.VISIBLE ? listDetails.get(position).getAnswer().toCharArray().length * 18 + 82 : 0;

                    int len2 = questionNum.getVisibility() == View.VISIBLE ? (18 + 50) : 0;
                    int len3 = LianXiUtils.dpToPx(LianxiAnswerSheetActivity.this, 41.0F) * listDetails.get(position).getMy_answer().toCharArray().length;
                    int len4 = LianXiUtils.dpToPx(LianxiAnswerSheetActivity.this, 80.0F);
                    int len5 = LianXiUtils.dpToPx(LianxiAnswerSheetActivity.this, 30.0F);
                    int len6 = 30;
                    if ((len1 + len2 + len3 + len4 + len5 + len6) > contentWidth) {
                        switch_line.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    } else {
                        switch_line.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                    }
                }
            };

            LianxiAnswerActivity.setupLinearRecycler(this, recyclerView);
            recyclerView.setAdapter(detailAdapter);
        } else detailAdapter.refresh();
    }

    /**
     * Fills the current row's commitRecycler with one cell per character of the student's answer.
     * The position parameter is the row in listDetails, and position1 is the character index.
     */
    private void setupAnswerCharRow(final int position) {

        BaseRecyclerAdapter buttonAdapter = new BaseRecyclerAdapter() {

            @Override
            public void bindView(CommonViewHolder holder, final int position1) {

                IconTextView2 buttonView = (IconTextView2) holder.getView(R.id.item_ex_obj_two_answer);
                //字体默认大小
                buttonView.setTextSize(18.0F);

                if (listDetails.get(position).getTypeid() == 1) {
                    // Choice cells show the character itself. True-false cells show the right icon
                    // for "1" and the error icon for any other character.
                    buttonView.setText(String.valueOf(listDetails.get(position).getMy_answer().toCharArray()[position1]));
                } else if (listDetails.get(position).getTypeid() == 2) {
                    String text = String.valueOf(listDetails.get(position).getMy_answer().toCharArray()[position1]);
                    buttonView.setText(text);
                    if (text.equals("1")) {
                        buttonView.setText(getResources().getString(R.string.icon_ex_right));
                    } else {
                        buttonView.setText(getResources().getString(R.string.icon_ex_error));
                    }
                }

                //行1的颜色
                if (listDetails.get(position).getIs_right().equals("3")) {
                    buttonView.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answerl));
                    buttonView.setTextColor(getResources().getColor(R.color._ffffff));
                } else {
                    buttonView.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answer_false));
                    buttonView.setTextColor(getResources().getColor(R.color._ffffff));
                }
                //行2的颜色

                String rowMyAnswer = String.valueOf(listDetails.get(position).getMy_answer().toCharArray()[position1]);
                if (listDetails.get(position).getAnswer().contains(rowMyAnswer)) {
                    buttonView.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answerl));
                    buttonView.setTextColor(getResources().getColor(R.color._ffffff));
                } else {
                    buttonView.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answer_false));
                    buttonView.setTextColor(getResources().getColor(R.color._ffffff));

                }
                //判断题区分对错
                if (listDetails.get(position).getTypeid() == 2) {
                    if (listDetails.get(position).getIs_right().equals("3")) {
                        buttonView.setBackground(getResources().getDrawable(R.drawable.item_ex_pandaun_answer));
                        buttonView.setTextColor(getResources().getColor(R.color._ffffff));
                    } else {
                        buttonView.setBackground(getResources().getDrawable(R.drawable.item_ex_panduan_answer2));
                        buttonView.setTextColor(getResources().getColor(R.color._ffffff));
                    }

                }
            }

            @Override
            public int getDataCount() {
                // Type 1 gets one cell per character of my_answer, and every other type gets
                // one cell, or none when my_answer is empty.
                int len = 1;
                if (listDetails.get(position).getTypeid() == 1 || listDetails.get(position).getMy_answer().isEmpty()) {
                    len = listDetails.get(position).getMy_answer().toCharArray().length;
                }
                return len;
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_ex_obj_two_answer;
            }

            @Override
            public boolean hasFixedItems() {
                // Reports fixed items to BaseRecyclerAdapter.
                return true;
            }

        };

        // Horizontal so the answer characters sit in one row.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        manager.setAutoMeasureEnabled(true);
        commitRecycler.setHasFixedSize(true);
        commitRecycler.setItemAnimator(new DefaultItemAnimator());
        commitRecycler.setLayoutManager(manager);
        commitRecycler.setAdapter(buttonAdapter);
    }

    private String typeLabel(int typeid) {
        // Maps type ids 1 to 4 to their labels. Any other id gives "".
        switch (typeid) {
            case 1:
                return "选择题";
            case 2:
                return "判断题";
            case 3:
                return "填空题";
            case 4:
                return "解答题";
        }
        return "";
    }

    /**
     * 订正
     */


    private void initCorrectImages() {
        // The grid works in two modes. When the server already holds correction images it shows
        // them read-only. Otherwise it shows the picked images plus a trailing add cell while
        // fewer than 9 are picked.
        if (uploadAdapter == null) {
            uploadAdapter = new TypedAdapter() {


                @Override
                public int getLayoutId(int pos) {
                    // The argument is compared with pickedImages.size(), as a position, so the
                    // cell just past the picks gets the add layout.
                    if (displayAnswer.getCorrect() != null && displayAnswer.getCorrect().size() != 0) {
                        return R.layout.lianxi_img_layout;
                    } else if (pos < pickedImages.size()) {
                        return R.layout.lianxi_img_layout;
                    } else {
                        return R.layout.lianxi_img_add_layout;

                    }
                }


                @Override
                public int getDataCount() {
                    if (displayAnswer.getCorrect() != null && displayAnswer.getCorrect().size() != 0) {
                        return displayAnswer.getCorrect().size();
                    } else {
                        // 3 picks give 4 cells, the last being the add cell. 9 picks give exactly
                        // 9 cells and no add cell.
                        if (pickedImages.size() >= MAX_IMAGES) {
                            return MAX_IMAGES;
                        } else {
                            return pickedImages.size() + 1;
                        }
                    }

                }


                @Override
                public void bindView(CommonViewHolder holder, final int position) {
                    if (displayAnswer.getCorrect() != null && displayAnswer.getCorrect().size() != 0) {
                        SimpleDraweeView svImage = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                        IconTextView2 tvImgDelete = (IconTextView2) holder.getView(R.id.imgDelete);
                        tvImgDelete.setVisibility(View.GONE);
                        Uri uri = LianXiUtils.parseUri(LianXiUtils.buildImageUrl(LianxiAnswerSheetActivity.this, displayAnswer.getCorrect().get(position), svImage.getWidth(), svImage.getHeight(), LianXiUtils.IMGTYPE.WH));
                        svImage.setImageURI(uri);
                    } else {
                        if (position < pickedImages.size()) {
                            //显示已选中的图片
                            SimpleDraweeView svImage = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                            IconTextView2 tvImgDelete = (IconTextView2) holder.getView(R.id.imgDelete);
                            Uri uri = LianXiUtils.parseUri(LianXiUtils.buildImageUrl(LianxiAnswerSheetActivity.this, pickedImages.get(position), svImage.getWidth(), svImage.getHeight(), LianXiUtils.IMGTYPE.WH));
                            svImage.setImageURI(uri);
                            tvImgDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the pick at this position, then refreshes so the
                                    // remaining cells rebind with new positions and listeners.
                                    pickedImages.remove(position);
                                    uploadAdapter.refresh();
                                }
                            });
                        } else {
                            //显示加号
                            ((ImageView) holder.getView(R.id.active_img_add))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            pickImages();
                                        }
                                    });
                        }

                    }
                }
            };
            uploadAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Fills the buffer from the server images when they exist and from the picks
                    // otherwise, so the pager position matches the tapped cell.
                    if (allImages != null || allImages.size() != 0) {
                        allImages.clear();
                    }
                    if (displayAnswer.getCorrect() != null && displayAnswer.getCorrect().size() != 0) {
                        allImages.addAll(displayAnswer.getCorrect());
                    } else {
                        allImages.addAll(pickedImages);
                    }
                    openActivity(newIntent(PhotoPagerActivity.class)
                            .putStringArrayListExtra("images", (ArrayList<String>) LianXiUtils.buildImageUrls(LianxiAnswerSheetActivity.this, allImages))
                            .putExtra("position", position));
                }
            });
            LianxiSelfAnswerActivity.setupGridLayout(this, dingRecycler, questionType);
            dingRecycler.setAdapter(uploadAdapter);
        } else {
            uploadAdapter.refresh();
        }


    }

    private void pickImages() {
        // Only the free slots can be picked, so 4 existing picks allow 5 more.
        PhotoPicker.from(this)
                .maxCount(MAX_IMAGES - pickedImages.size())
                .showGif(false)
                .start(new OnPhotoPickListener() {
                    @Override
                    public void onPicked(ArrayList<String> photos) {
                        for (int i = 0; i < photos.size(); i++) {
                            pickedImages.add("file://" + photos.get(i));
                        }
                        // Creates the grid on the first pick and refreshes it after that.
                        initCorrectImages();
                    }
                });
    }

    private void getMetrics() {
        // Reads the default display's width in pixels into screenWidth.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
    }

}
