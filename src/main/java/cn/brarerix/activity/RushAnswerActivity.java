/*
 * Runs a quick-answer round against a big screen over a socket. On start it registers with
 * EventBus and SocketManager, reads numberMax from the intent and runs a prepare countdown. When
 * that ends and no result is showing yet, the start button and a round timer appear. Tapping start
 * sends a JSON message under "57" and hides the start controls. The outcome arrives as an
 * EventMessage carrying requestCodeD, and its cmd extra shows success or failure, or closes the
 * screen. Both countdowns share countDownTimer, which is cancelled when a result arrives and in
 * onDestroy.
 */
package cn.brarerix.activity;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.model.RushAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Countdown;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RushAnswerActivity extends BaseActivity implements View.OnClickListener {
    private TextView startText, timeText, endText, countdownText, contentText;
    private RecyclerView answerList;
    private ImageView startButton, resultImage;
    private RelativeLayout prepareLayout, endLayout;
    private Space spacer;
    /**
     * Stays 1 when the intent has no "numberMax"; sets how many placeholder answers are added and
     * is sent as Num.
     */
    private int maxNumber = 1;
    /**
     * Package-visible so RushAnswerAdapter can read it; holds one "待定" placeholder per answer
     * slot.
     */
    ArrayList<String> answers = new ArrayList<>();
    /**
     * Holds the countdown started last; the prepare countdown's onFinish replaces it with the
     * round timer.
     */
    private Countdown countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_rush_answer;
    }

    @Override
    public void initViews() {
        startText = (TextView) findView(R.id.tv_start);
        timeText = (TextView) findView(R.id.tv_time);
        endText = (TextView) findView(R.id.tv_end);
        answerList = (RecyclerView) findView(R.id.recyclerview);
        startButton = (ImageView) findView(R.id.btn_start);
        countdownText = (TextView) findView(R.id.tv_timedown);
        prepareLayout = (RelativeLayout) findView(R.id.rl_prepare);
        endLayout = (RelativeLayout) findView(R.id.rl_end);
        spacer = (Space) findView(R.id.space);
        resultImage = (ImageView) findView(R.id.image);
        contentText = (TextView) findView(R.id.tv_content);
    }

    @Override
    public void initData() {
        // Both registrations must be undone in onDestroy, or the bus and the socket manager keep
        // pointing at this activity.
        EventBus.getDefault().register(this);
        SocketManager.getInstance().addListener(this);
        //初始化
        maxNumber = getIntent().getIntExtra("numberMax", 1);
        startButton.setOnClickListener(this);
        // The start button stays hidden until this countdown's onFinish.
        startPrepareCountdown(3);
        //设置抢答的答案
        for (int i = 0; i < maxNumber; i++) {
            answers.add("待定");
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_start) {
            try {
                // Without a connection the tap is refused and the button stays clickable for
                // another try.
                if (!isSocketConnected()) {
                    showToast("未连接大屏");
                    return;
                }
                // Disabled before sending, so repeated taps can't send a second request.
                startButton.setClickable(false);
                RushAnswerModel model = new RushAnswerModel();
                model.setCmd(1);
                List<RushAnswerModel.ArgsBean> list = new ArrayList<>();
                RushAnswerModel.ArgsBean type = new RushAnswerModel.ArgsBean();
                type.setKey("Type");
                type.setValue("S");
                list.add(type);
                RushAnswerModel.ArgsBean Num = new RushAnswerModel.ArgsBean();
                Num.setKey("Num");
                Num.setValue(maxNumber + "");
                list.add(Num);
                RushAnswerModel.ArgsBean kids = new RushAnswerModel.ArgsBean();
                kids.setKey("Kids");
                kids.setValue(UserAccountManager.getInstance().getLoginUser(this).getKid());
                list.add(kids);
                model.setArgs(list);
                // The args go in a fixed order. For maxNumber 2 the list holds Type=S, Num=2 and
                // Kids=the logged-in user's kid, with cmd set to 1.
                SocketManager.getInstance().sendMessage("57", new Gson().toJson(model));
                timeText.setVisibility(View.GONE);
                startText.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                timeText.setVisibility(View.GONE);
                startText.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // May be null if the screen closes before any countdown was created.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
        SocketManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * 抢答计时，显示在计时文本上
     */
    private void startTimer(int time) {
        // Each text update goes to timeText. The other callbacks are empty, so the timer's end
        // triggers nothing.
        countDownTimer = new Countdown(time, false);
        countDownTimer.setListener(new Countdown.CountdownListener() {
            @Override
            public void onTimeText(String text) {
                timeText.setText(text);
            }

            @Override
            public void onTick(Long millisUntilFinished) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    //倒计时
    private void startPrepareCountdown(int time) {
        countDownTimer = new Countdown(time, true);
        countDownTimer.setListener(new Countdown.CountdownListener() {
            @Override
            public void onTimeText(String text) {
                // Only the last character of the countdown text is shown; a text ending in "3"
                // shows "3".
                countdownText.setText(text.substring(text.length() - 1));
            }

            @Override
            public void onTick(Long millisUntilFinished) {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinish() {
                //倒计时完成
                if (endLayout.getVisibility() != View.VISIBLE) {
                    prepareLayout.setVisibility(View.GONE);
                    spacer.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    // Replaces countDownTimer with the round timer, so a later cancel stops this
                    // one.
                    startTimer(1000000000);
                    startText.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Only messages with requestCodeD are handled; ThreadMode.MAIN delivers them on the UI
        // thread, so views can be changed here.
        if (message.getCode() == RequestCodes.getInstance().requestCodeD) {
            //销毁倒计时
            if (countDownTimer != null) {
                // Stops whichever countdown is running. The visibility check in the prepare
                // onFinish also keeps the start controls hidden.
                countDownTimer.cancel();
            }
            //服务端指令
            startButton.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            startText.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            // A null or empty cmd leaves the end layout showing with no image or text set.
            String cmd = message.getExtras().getString("cmd");
            if (!TextUtils.isEmpty(cmd)) {
                if (cmd.equals("2")) {//抢答成功
                    resultImage.setImageResource(R.mipmap.comm_rush_success);
                    contentText.setTextColor(ContextCompat.getColor(this, R.color._62B4FB));
                    contentText.setText("抢答成功");
                } else if (cmd.equals("3")) {//抢答失败
                    resultImage.setImageResource(R.mipmap.comm_rush_fail);
                    contentText.setTextColor(ContextCompat.getColor(this, R.color._AAAAAA));
                    contentText.setText("抢答失败");
                } else if (cmd.equals("4")) {
                    // cmd "4" closes the screen.
                    onBackPressed();
                    finish();
                }
            }
        }
    }
}
