/*
 * Shows a vote question for the class session named by the launching socket package, lets the user
 * pick options under one of three selection rules, and submits the choice. initData reads the
 * intent extras and the question list cached under the class uuid. loadQuestion then has
 * loadOptions build the shared options list, which setupOptions renders; taps go through
 * onOptionSelected, which changes that list before the adapter is refreshed. Submitting writes a
 * committed class record, posts a record-updated event, sends the answer over the socket and
 * closes the screen. A type "43" socket message with EndAnswer 1 before submission instead stores
 * an uncommitted empty answer, and onDestroy undoes the EventBus and socket registrations and
 * drops the cached questions.
 */
package cn.brarerix.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import cn.seldevex.smart.k12cloud.commonmodule.response.CollectAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.SocketPackageModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TouPiaoAnswerActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleView, questionTypeView, submitView, timeCountView;
    private RecyclerView optionRecycler;
    /**
     * One entry per option in label order; the adapter, the selection rules and submitVote all
     * read and change this same list.
     */
    private List<OptionModel> options = new ArrayList<>();
    private BaseAdapter optionAdapter;
    private String kid, classTitle, classUuid, version, localPath;
    private UserAccountModel userAccount;
    /**
     * 0 means single choice, 1 means no limit and 2 means at most two; loadQuestion maps any
     * cached type other than 0 or 1 to 2.
     */
    private int questionTypeCode;
    private List<QuestionTypeModel> questions;
    private ImageView resultImage;
    /**
     * Set once submitVote has run, so a later end-of-answer socket message does not overwrite the
     * committed record with an empty one.
     */
    private boolean submited = false;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_toupiao_answer_layout;
    }

    @Override
    public void initData() {

        // Paired with unregister and removeListener in onDestroy.
        EventBus.getDefault().register(this);
        userAccount = UserAccountManager.getInstance().getLoginUser(this);
        kid = userAccount.getKid();
        SocketManager.getInstance().addListener(this);
        Bundle extras = getIntent().getExtras();
        // The extras bundle and the TYPE_MODEL entry must be present, since both are dereferenced
        // without checks.
        SocketPackageModel socketPackage = (SocketPackageModel) extras.getSerializable("TYPE_MODEL");
        version = socketPackage.getVersion();
        localPath = extras.getString("TYPE_PATH");
        classTitle = socketPackage.getClassTitle();
        classUuid = socketPackage.getClassUuid();
        // The questions must already be cached under this class uuid; loadQuestion reports bad
        // data for null or for anything other than exactly one entry.
        questions = QuestionTypeCache.get(classUuid);
        titleView.setText(classTitle);
        timeCountView.setVisibility(View.GONE);

        loadQuestion();
    }

    @Override
    public void initViews() {

        titleView = (TextView) findView(R.id.title);
        submitView = (TextView) findView(R.id.submit_tv);
        timeCountView = (TextView) findView(R.id.time_count_tv);

        optionRecycler = (RecyclerView) findView(R.id.keguan_answer_rv);
        questionTypeView = (TextView) findView(R.id.question_type);
        resultImage = (ImageView) findView(R.id.toupiao_result_image);

        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit_tv:
                // The tip stays empty only when there are no options, in which case the dialog
                // opens without the no-vote check; with options, at least one must be checked or a
                // toast is shown and nothing is submitted.
                String submitTip = "";
                if (options.size() > 0) {
                    for (OptionModel option : options) {
                        if (option.isChecked()) {
                            submitTip = "确认提交投票?";
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(submitTip)) {
                        showToast("您未投票无法提交！");
                        return;
                    }
                }
                // submitVote runs from the dialog's click listener, not directly from the submit
                // tap.
                ConfirmDialog.show(this, "提示", submitTip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitVote();
                    }
                });
                break;
        }
    }

    /**
     * Sets the rule label from the type code and builds the horizontal option list on the first
     * call; later calls only refresh the existing adapter.
     */
    private void setupOptions(final int type) {

        if (type == 0) {
            questionTypeView.setText("单选");
        } else {
            if (type == 1) {
                questionTypeView.setText("不限制");
            } else {
                questionTypeView.setText("选两项");
            }
        }

        if (optionAdapter == null) {
            optionAdapter = new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, final int position) {
                    holder.setText2(R.id.item_option, options.get(position).getOption());
                    if (options.get(position).isChecked()) {
                        holder.setBackground2(R.id.item_option, getResources().getDrawable(R.drawable.circle_nomal_blue));
                        holder.setTextColor2(R.id.item_option, getResources().getColor(R.color._ffffff));
                    } else {
                        holder.setBackground2(R.id.item_option, getResources().getDrawable(R.drawable.circle_normal_gray));
                        holder.setTextColor2(R.id.item_option, getResources().getColor(R.color._333333));
                    }
                    ((TextView) holder.findView(R.id.item_option)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOptionSelected(position, type);
                            optionAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Taps are handled by the per-option listener set in bindItem, so this stays
                // empty.
                @Override
                public void onItemClick(View view, int position) {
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
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            optionRecycler.setLayoutManager(layoutManager);
            optionRecycler.setAdapter(optionAdapter);
        } else {
            optionAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {


    }

    private void loadQuestion() {

        // Exactly one cached question is expected; an empty, null or multi-question list only
        // shows the data-error toast and leaves the option list empty.
        if (questions != null && questions.size() == 1) {
            QuestionTypeModel question = questions.get(0);
            question.getOptionNum();
            if (question.getType() == 0) {
                questionTypeCode = 0;
            } else {
                if (question.getType() == 1) {
                    questionTypeCode = 1;
                } else {
                    questionTypeCode = 2;
                }
            }

            loadOptions(question);
            String localPath = this.localPath;
            // The result image is shown only when the TYPE_PATH extra is a non-empty path.
            if (!TextUtils.isEmpty(localPath)) {
                resultImage.setImageURI(Uri.fromFile(new File(localPath)));
            }
        } else {
            showToast("数据异常");
        }
    }

    private void loadOptions(QuestionTypeModel question) {

        // Labels come from AppConfig.optionLabels by index, so the option count must not exceed
        // that array's length; for example, a count of 4 takes labels 0 to 3, all unchecked.
        for (int i = 0; i < question.getOptionNum(); i++) {
            OptionModel model = new OptionModel();
            model.setOption(AppConfig.optionLabels[i]);
            model.setChecked(false);
            options.add(model);
        }
        setupOptions(questionTypeCode);
    }


    private void uncheckAll(List<OptionModel> options) {
        for (OptionModel option : options
                ) {
            option.setChecked(false);
        }
    }

    /**
     * Applies the selection rule to the tapped option in place; the caller refreshes the view
     * afterwards.
     */
    private void onOptionSelected(int position, final int type) {


        if (type == 0) {
            // In single choice, tapping the option that is already checked keeps it checked;
            // tapping another clears every option and then checks that one.
            if (options.get(position).isChecked()) {

            } else {
                uncheckAll(options);
                options.get(position).setChecked(true);
            }
        } else {
            if (type == 1) {
                if (options.get(position).isChecked()) {
                    options.get(position).setChecked(false);
                } else {
                    options.get(position).setChecked(true);
                }
            } else {

                // Counts the checked options before toggling. With two checked, tapping a third
                // shows the limit toast and changes nothing, while tapping one of the two unchecks
                // it; with zero or one checked, the tap simply toggles.
                int checkedCount = 0;
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).isChecked()) checkedCount++;
                }
                if(checkedCount == 2){
                    if(options.get(position).isChecked()) {
                        options.get(position).setChecked(false);
                    } else {
                        showToast("最多选两项");
                    }
                } else {
                    if (options.get(position).isChecked()) {
                        options.get(position).setChecked(false);
                    } else {
                        options.get(position).setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Joins the labels of checked options in list order into one option string; for example,
     * checked first and third options give those two labels back to back. The answer is saved in
     * the class record as committed and then sent over the socket.
     */
    private void submitVote() {

        CollectAnswerModel answerModel = new CollectAnswerModel();
        List<CollectAnswerModel.AnswerBean> answerBeans = new ArrayList<>();
        answerModel.setKid(kid);
        answerModel.setZipPackageName("");
        answerModel.setVersion(version);
        CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
        String submitOption = "";
        for (OptionModel model : options) {
            if (model.isChecked())
                submitOption += model.getOption();
        }
        answerBean.setOption(submitOption);

        // A record must already exist for this class uuid, because the query result is updated
        // without a null check.
        ClassRecordModel classRecordModel = DbUtil.getClassRecordService().query(classUuid);
        classRecordModel.setCommit_time(System.currentTimeMillis() + "");
        answerBeans.add(answerBean);
        classRecordModel.setTitle(classTitle);
        answerModel.setAnswer(answerBeans);
        classRecordModel.setLocal_path(this.localPath);
        classRecordModel.setIsCommited(true);
        // The same serialized answer is stored locally and sent over the socket under type "41".
        classRecordModel.setAnswer_json(AppUtils.getGson().toJson(answerModel));
        Logger.logVerbose(new Gson().toJson(classRecordModel));
        DbUtil.getClassRecordService().saveOrUpdate(classRecordModel);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().recordUpdated));
        SocketManager.getInstance().sendMessage("41", AppUtils.getGson().toJson(answerModel));
        // The flag is set before finishing, so an end-of-answer message arriving later is ignored.
        submited = true;
        this.finish();
    }


    /**
     * Stores a blank answer, with right and single_correct set to 2, when answering is ended
     * before a submission; the record is saved with isCommited false and nothing is sent over the
     * socket.
     */
    private void submitEmptyVote(){

        CollectAnswerModel answerModel = new CollectAnswerModel();
        List<CollectAnswerModel.AnswerBean> answerBeans = new ArrayList<>();
        answerModel.setKid(kid);
        CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
        // Takes the uuid and score from the first cached question, when one is cached.
        if (questions != null && !questions.isEmpty()) {
            answerBean.setUuid(questions.get(0).getUuid());
            answerBean.setScore(questions.get(0).getScore());
        }
        answerBean.setInput("");
        answerBean.setRight(2);
        answerBean.setOption("");
        answerBeans.add(answerBean);
        answerModel.setAnswer(answerBeans);

        ClassRecordModel classRecordModel = DbUtil.getClassRecordService().query(classUuid);
        classRecordModel.setCommit_time(System.currentTimeMillis() + "");
        classRecordModel.setSingle_correct(2);
        classRecordModel.setTitle(classTitle);
        classRecordModel.setIsCommited(false);
        classRecordModel.setAnswer_json(AppUtils.getGson().toJson(answerModel));
        DbUtil.getClassRecordService().saveOrUpdate(classRecordModel);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().recordUpdated));
        this.finish();

    }

    /**
     * Left empty so the back key does nothing; this screen closes through submitVote or
     * submitEmptyVote.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // After removal, a later screen for the same class uuid finds no questions unless they are
        // cached again.
        QuestionTypeCache.remove(classUuid);
        SocketManager.getInstance().removeListener(this);
    }

    @Override
    public void onMessage(String type, String response) {

        // Only type "43" messages are read. optInt gives 0 for a missing EndAnswer field, so that
        // case does nothing; malformed JSON is printed and ignored.
        if(type.equals("43")){

            try {
                JSONObject jo = new JSONObject(response);
                if(jo.optInt("EndAnswer") == 1 && !submited)
                    submitEmptyVote();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
