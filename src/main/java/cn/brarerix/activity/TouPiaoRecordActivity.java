/*
 * Shows a stored vote record read-only. initData loads the record by the priKey extra and shows
 * its title and any result image. loadRecord then decodes the saved answer JSON into a character
 * array, which showOptions renders as one highlighted bubble per character. A record with no
 * answer JSON is treated like an empty vote, so the list is empty and the label says no vote was
 * made.
 */
package cn.brarerix.activity;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.CollectAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TouPiaoRecordActivity extends BaseActivity{


    private TextView titleView, questionTypeView;
    private IconTextView backButton;
    private RecyclerView optionRecycler;
    private BaseAdapter optionAdapter;
    private String priKey;
    private ClassRecordModel classRecord;
    /**
     * One character per chosen option label, taken from the first answer's option string; the
     * adapter's item count is its length.
     */
    private char[] answerChars;
    private PhotoView resultImage;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_toupiao_record_layout;
    }

    @Override
    public void initData() {

        priKey = getIntent().getStringExtra("priKey");
        // The record must exist for this key, since it is read without a null check.
        classRecord = DbUtil.getClassRecordService().query(priKey);
        titleView.setText(classRecord.getTitle());
        String localPath = classRecord.getLocal_path();
        if (!TextUtils.isEmpty(localPath)) {
            resultImage.setImageURI(Uri.fromFile(new File(localPath)));
        }
        loadRecord();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initViews() {

        titleView = (TextView) findView(R.id.normal_topbar_title);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        optionRecycler = (RecyclerView) findView(R.id.keguan_answer_rv);
        questionTypeView = (TextView) findView(R.id.question_type);
        resultImage = (PhotoView) findView(R.id.toupiao_result_image);
    }


    private void loadRecord(){
        String json = classRecord.getAnswer_json();
        CollectAnswerModel answerModel = null;
        // Stands in for a missing answer with the same blank bean that an ended, unsubmitted vote
        // stores, so the option string is empty rather than null.
        if (TextUtils.isEmpty(json)) {
            answerModel = new CollectAnswerModel();
            List<CollectAnswerModel.AnswerBean> answerBeans = new ArrayList<>();
            CollectAnswerModel.AnswerBean answerBean = new CollectAnswerModel.AnswerBean();
            answerBean.setInput("");
            answerBean.setRight(2);
            answerBean.setOption("");
            answerBeans.add(answerBean);
            answerModel.setAnswer(answerBeans);
        } else {
            answerModel = AppUtils.getGson().fromJson(json, CollectAnswerModel.class);
        }

        // Only the first answer bean is read; a stored option string of two one-character labels
        // gives two bubbles, and an empty string gives none.
        answerChars = answerModel.getAnswer().get(0).getOption().toCharArray();
        showOptions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {


    }

    private void showOptions() {

        // The label depends only on whether any option characters were stored.
        if (answerChars.length == 0) {
            questionTypeView.setText("未进行投票");
        } else {
            questionTypeView.setText("您的选择");
        }

        if (optionAdapter == null) {
            optionAdapter = new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    holder.setText2(R.id.item_option, "" + answerChars[position]);
                    // Every shown character is a chosen option, so each bubble uses the selected
                    // style.
                    holder.setBackground2(R.id.item_option, getResources().getDrawable(R.drawable.circle_nomal_blue));
                    holder.setTextColor2(R.id.item_option, getResources().getColor(R.color._ffffff));
                }

                @Override
                public int resolveItemType(int position) {
                    return R.layout.app_item_answer_option;
                }

                @Override
                public boolean isItemClickable() {
                    // The list is display-only; no taps are handled.
                    return false;
                }

                @Override
                public int getItemCount() {
                    return answerChars.length;
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            optionRecycler.setLayoutManager(layoutManager);
            optionRecycler.setAdapter(optionAdapter);
        } else {
            optionAdapter.notifyDataSetChanged();
        }
    }
}
