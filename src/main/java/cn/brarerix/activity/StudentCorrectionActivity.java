/*
 * Shows one answer sheet for grading: the submitted images in a pager beside a list of
 * per-question rows. Each question is marked right, wrong or half, or given a score, depending on
 * the model's isKaoShi flag. loadData reads the CorrectionModel from the launching intent and
 * totals the existing grades on an io thread; the list, the image pager and a running timer are
 * then built on the main thread. Every grading control edits that model's DetailBean objects in
 * place and adjusts the running fields correctedScore or correctCount, so the header total is
 * never recounted. Submitting checks that each question is graded, merges the grades into a
 * CollectAnswerModel, sends its JSON over the socket and closes the screen; socket messages can
 * also start a countdown or close it.
 */
package cn.brarerix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.support.v4.view.PagerAdapter;

import cn.brarerix.R;
import cn.brarerix.model.QuestionTypeModel;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.BaseRecyclerAdapter;
import cn.seldevex.smart.k12cloud.commonmodule.adapter.CommonViewHolder;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketCommandFactory;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.CollectAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.CorrectionModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Countdown;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.widget.GridSpacingItemDecoration;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;
import cn.seldevex.smart.k12cloud.commonmodule.widget.canvasview.PinchZoomCanvasView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.viewpager.HackyViewPager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.viewpager.ViewPager;

import com.noober.background.drawable.DrawableCreator;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the header controls. Through the SocketManager registration
 * in initListeners it also receives onSocketMessage callbacks, until onDestroy removes it.
 */
public class StudentCorrectionActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Pager for the answer images, or for a single placeholder page when the model has no image
     * paths; see loadImages.
     */
    private HackyViewPager viewPager;
    /**
     * Outer question-list adapter, created once by setAdapter. switchTab and the dialog callbacks
     * call notifyDataSetChanged on it, so setAdapter must run before either of them.
     */
    private BaseRecyclerAdapter correctAdapter;
    /**
     * Read from the "model" intent extra in loadData. Its DetailBean list is the single record of
     * every grade, and the list rows index into it by each bean's getPosition value.
     */
    private CorrectionModel correctionModel;

    /**
     * Mirrors the selected pager page; written in onPageSelected.
     */
    private int pageIndex = 0;

    /**
     * Copy of all DetailBeans. loadData uses it for the initial totals, and tab 0 refills it.
     */
    private List<CorrectionModel.DetailBean> allDetails = null;
    /**
     * The list the outer adapter displays: getItemCount reads its size and convert reads its
     * beans. switchTab swaps in a filtered copy and then notifies.
     */
    private List<CorrectionModel.DetailBean> detailBeans = null;

    private int zeroCount = 0;

    /**
     * Running sum of awarded scores in isKaoShi mode. Each edit adjusts it by the difference
     * between the new and old score instead of recomputing, so a change must subtract the bean's
     * old stuScore before adding the new one.
     */
    private double correctedScore = 0;
    /**
     * Sum of every question's item score, graded or not; shown as the isKaoShi total.
     */
    private double allScore = 0;
    /**
     * Running count for the other mode: right (right == 1) counts 1, half (right == 3) counts 0.5
     * and wrong (0) counts nothing. It is a double so halves add up; two right and one half give
     * 2.5.
     */
    private double correctCount = 0;
    /**
     * Set true once the submit confirmation is accepted, just before saving.
     */
    private boolean hasCommit = false;

    /**
     * Current timer. startCountdown cancels and replaces it, and onDestroy cancels it.
     */
    private Countdown countdown;
    /**
     * Page index that decides whether the play button shows for the visible image.
     */
    private int currentPage = 0;

    /**
     * Read from the "correctMode" intent extra in loadData, with 1 as the default.
     */
    private int correctMode = 0;

    private List<QuestionTypeModel> questionTypeModels = new ArrayList<>();


    private PinchZoomCanvasView photoView;

    @Override
    public int getLayoutId() {
        return R.layout.teach_correct;
    }

    /**
     * Binds every view field. loadData, the adapters and the socket handler rely on these
     * references being set.
     */
    @Override
    public void initViews() {

        imgReturn = (ImageView) findView(R.id.img_return);
        imgPizhu = (ImageView) findView(R.id.img_pizhu);
        tvIndex = (TextView) findView(R.id.tv_img_index);
        tvName = (TextView) findView(R.id.name);
        tvAll = (TextView) findView(R.id.tv_all);
        tvKg = (TextView) findView(R.id.tv_kg);
        tvZg = (TextView) findView(R.id.tv_zg);
        tvCurrectScore = (TextView) findView(R.id.tv_currect_score);
        tvTotal = (TextView) findView(R.id.tv_total);
        viewPager = (HackyViewPager) findView(R.id.viewPage_img);
        ivLeft = (RelativeLayout) findView(R.id.ic_stu_left);
        ivRight = (RelativeLayout) findView(R.id.ic_stu_right);
        recyclerview = (RecyclerView) findView(R.id.recyclerview);
        btnCommit = (Button) findView(R.id.btn_commit);
        linearlayout = (LinearLayout) findView(R.id.linearlayout);
        detail_pic_ll = (LinearLayout) findView(R.id.ll_ditu);
        imgPlay = (ImageView) findView(R.id.img_bofang);
        tvTitle = (TextView) findView(R.id.tv_title);
        tvTime = (TextView) findView(R.id.time_count_tv);
        timeLayout = (LinearLayout) findView(R.id.time_layout);
    }

    @Override
    public void initListeners() {

        // Registers for socket callbacks; onDestroy removes the same listener, so each screen
        // instance is registered only while it is alive.
        SocketManager.getInstance().addListener(this);
        imgReturn.setOnClickListener(this);
        imgPizhu.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        tvKg.setOnClickListener(this);
        tvZg.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        // Starts loading after the listeners are attached. The totals are computed off the main
        // thread, and the views are filled in its callback.
        loadData();
    }

    /**
     * Builds the image pager. With no paths it shows one placeholder page and "0/0". Otherwise it
     * makes one PinchZoomCanvasView per path, shows "1/N" and follows page changes to update the
     * index and the play button.
     */
    private void loadImages() {

        if (correctionModel.getImagePaths() == null || correctionModel.getImagePaths().isEmpty()) {
            detail_pic_ll.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tvIndex.setText("0/0");
            ArrayList<PinchZoomCanvasView> defaultImagePaths = new ArrayList<>();
            // The loop runs exactly once: the placeholder pager has a single fixed-size page of
            // 150 × 200 dp.
            for (int i = 0; i < 1; i++) {
                photoView = new PinchZoomCanvasView(this);
                photoView.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(this, 150), dipToPx(this, 200)));
                defaultImagePaths.add(photoView);
                photoView.isEnabled();
            }
            // The placeholder adapter draws the same resource on its only page. No page listener
            // is attached in this branch, so the index stays "0/0".
            PlaceholderPagerAdapter noZgImageAdapter = new PlaceholderPagerAdapter(defaultImagePaths, R.mipmap.comm_no_zg_image);
            viewPager.setAdapter(noZgImageAdapter);

        } else {
            detail_pic_ll.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tvIndex.setText("1/" + correctionModel.getImagePaths().size());
            ArrayList<PinchZoomCanvasView> imagePaths = new ArrayList<>();
            // One view per path, in path order, so pager position i shows path i.
            for (int i = 0; i < correctionModel.getImagePaths().size(); i++) {
                photoView = new PinchZoomCanvasView(this);
                photoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                imagePaths.add(photoView);
                photoView.isEnabled();
            }
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(imagePaths, correctionModel.getImagePaths());
            viewPager.setAdapter(pagerAdapter);

            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The index is shown 1-based: selecting position 2 of 5 paths shows "3/5".
                    tvIndex.setText((position + 1) + "/" + correctionModel.getImagePaths().size());
                    currentPage = position;

                    // The play button shows when the points list has no entry for this page or the
                    // entry differs from the fixed marker string; a null or empty list hides it.
                    // With two entries, selecting position 2 runs past the list, so the button
                    // shows.
                    if (correctionModel.getPoints_filePath() != null && !correctionModel.getPoints_filePath().isEmpty()) {
                        if (currentPage >= correctionModel.getPoints_filePath().size() || !correctionModel.getPoints_filePath().get(currentPage).equals("-11111111")) {
                            imgPlay.setVisibility(View.VISIBLE);
                        } else {
                            imgPlay.setVisibility(View.GONE);
                        }
                    } else {
                        imgPlay.setVisibility(View.GONE);
                    }

                    pageIndex = position;
                }
            });
        }

    }

    /**
     * Pager adapter over prebuilt views, one per image path. Each time a page is instantiated its
     * bitmap is decoded again: from the file for local paths, or downloaded through
     * loadRemoteBitmap for paths starting with "http".
     */
    class ImagePagerAdapter extends PagerAdapter {
        ArrayList<PinchZoomCanvasView> views;

        ArrayList<String> paths;

        public ImagePagerAdapter(ArrayList<PinchZoomCanvasView> imagePaths, ArrayList<String> paths) {
            views = imagePaths;

            this.paths = paths;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is reused each time its page is instantiated. Removing it
            // first keeps addView from receiving a view that still has this container as its
            // parent.
            final PinchZoomCanvasView view = views.get(position);

            container.removeView(view);
            container.addView(view);

            // A bounds-only pass (inJustDecodeBounds) fills outWidth and outHeight without
            // allocating pixels, so the sample size can be chosen before the real decode.
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.ARGB_4444;
            op.inJustDecodeBounds = true;
            //只读取本地图片的宽高，用于计算采样率
            if (!paths.get(position).startsWith("http")) {
                BitmapFactory.decodeFile(paths.get(position), op);
            }
            // For http paths no bounds pass runs. These sizes and options are not used by the
            // remote load, which decodes the stream on its own.
            int imageWidth = op.outWidth;
            int imageHeight = op.outHeight;


            Display mDisplay = getWindowManager().getDefaultDisplay();
            int displayWidth = mDisplay.getWidth();
            int displayHeight = mDisplay.getHeight();
            int scale = 1;

            // Integer downscale factor taken from the longer side. A 3000 × 2000 image on a
            // 1080-wide display gives 3000 / 1080 = 2, so the decode keeps every second pixel in
            // each direction. Images that fit the display keep scale 1.
            if (imageWidth > imageHeight) {
                if (imageWidth > displayWidth) {
                    scale = imageWidth / displayWidth;
                }
            } else {
                if (imageHeight > displayHeight) {
                    scale = imageHeight / displayHeight;
                }
            }

            op.inSampleSize = scale;
            // Switches back to a full decode so the second decodeFile call returns pixels.
            op.inJustDecodeBounds = false;

            if (paths.get(position).startsWith("http")) {

                // loadRemoteBitmap delivers on the main thread, so onSuccess sets the bitmap on
                // the view from the UI thread.
                loadRemoteBitmap(paths.get(position)).subscribe(new SingleObserver<Bitmap>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            try {

                                // A bitmap too large to draw surfaces as OutOfMemoryError here and
                                // is passed to onError with an "image too large" message.
                                view.setImageBitmap(bitmap);

                            } catch (OutOfMemoryError error) {

                                onError(new Throwable("图片过大"));
                            }


                        } else {

                            showToast("获取资源失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Shows the Throwable's message as a toast; for failures from
                        // loadRemoteBitmap this is the message set there.
                        showToast(e.getMessage());
                    }
                });

            } else {

                try {
                    // Local decode with the computed inSampleSize. An OutOfMemoryError is caught,
                    // so an oversized page shows a toast instead of ending the activity.
                    Bitmap originalBitmap = BitmapFactory.decodeFile(paths.get(position), op);

                    view.setImageBitmap(originalBitmap);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    showToast("图片过大");
                }

            }


            // Returning the view itself as the page key is what lets isViewFromObject compare by
            // identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in the list, and instantiateItem re-adds it later.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check, matching instantiateItem returning the page view as its key.
            return arg0 == arg1;
        }
    }


    /**
     * Pager adapter that shows one drawable resource on every page it holds; loadImages gives it a
     * single view.
     */
    class PlaceholderPagerAdapter extends PagerAdapter {
        ArrayList<PinchZoomCanvasView> images;
        int resId;

        public PlaceholderPagerAdapter(ArrayList<PinchZoomCanvasView> imagePaths, int resId) {
            images = imagePaths;
            this.resId = resId;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PinchZoomCanvasView view = images.get(position);
            container.removeView(view);
            container.addView(view);
            view.setImageResource(resId);
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(images.get(position));
        }


        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Reads the model, copies its beans and totals the existing grades on an io thread, then shows
     * the results on the main thread. Both outcome callbacks end with the same setup sequence, so
     * the screen is usable even if totalling throws.
     */
    private void loadData() {
        allDetails = new ArrayList<>();
        correctionModel = (CorrectionModel) getIntent().getSerializableExtra("model");
        correctMode = getIntent().getIntExtra("correctMode", 1);
        // A new list, so later filtering of detailBeans leaves the model's own list untouched.
        detailBeans = new ArrayList<>(correctionModel.getDetailBeans());
        allDetails.addAll(detailBeans);


        // subscribeOn(io) runs the tally block on a background thread, while observeOn(mainThread)
        // delivers the result to the observer, which touches views.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    allScore = 0;
                    // For graded beans, stuScore adds to correctedScore, right == 1 adds 1 to
                    // correctCount and right == 3 adds 0.5. Every bean with an item score adds to
                    // allScore. Item scores 5, 5 and 10 with one bean graded at 4 give allScore 20
                    // and correctedScore 4. A non-numeric score string throws
                    // NumberFormatException, which routes to onError.
                    for (CorrectionModel.DetailBean detailBean : allDetails) {
                        if (detailBean.isItemCorrection()) {
                            if (!TextUtils.isEmpty(detailBean.getStuScore()))
                                correctedScore += Double.parseDouble(detailBean.getStuScore());

                            if (detailBean.getRight() == 1) {
                                correctCount++;
                            } else if (detailBean.getRight() == 3) {
                                correctCount += 0.5;
                            }
                        }
                        if (!TextUtils.isEmpty(detailBean.getItemScore())) {
                            allScore += Double.parseDouble(detailBean.getItemScore());
                        }

                    }


                    // The emitted string carries no data; only success versus error matters.
                    e.onSuccess("success");
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                showResult(s);
            }

            // Fills the header. isKaoShi mode shows allScore as the total, followed by
            // correctedScore. The other mode shows the question count, followed by correctCount;
            // 10 questions with 7.5 right show a total of 10 and "7.5题".
            public void showResult(String tableName) {
                tvName.setText(correctionModel.getName());
                if (correctionModel.isKaoShi()) {
                    tvTotal.setText("共" + allScore + "分，目前");
                    tvCurrectScore.setText(correctedScore + "分");

                } else {
                    tvTotal.setText("共" + allDetails.size() + "题，目前正确");
                    tvCurrectScore.setText(correctCount + "题");
                }

                if (correctionModel.getPoints_filePath() != null && !correctionModel.getPoints_filePath().isEmpty()) {

                    // currentPage is still 0 here, so only the first points entry decides the play
                    // button at start.
                    if (correctionModel.getPoints_filePath().get(currentPage).equals("-11111111")) {
                        imgPlay.setVisibility(View.GONE);
                    } else {
                        imgPlay.setVisibility(View.VISIBLE);
                    }
                } else {
                    imgPlay.setVisibility(View.GONE);
                }


                tvTitle.setText(correctionModel.getName() + "的答卷");
                // Order matters: setAdapter must create correctAdapter before switchTab calls
                // notifyDataSetChanged on it. switchTab(2) opens on the questions whose type is
                // not 1, 2 or 3, and the timer starts in non-countdown mode with the value 7200.
                setAdapter();
                loadImages();
                switchTab(2);
                startCountdown(7200, false);

            }

            @Override
            public void onError(Throwable e) {
                tvName.setText(correctionModel.getName());
                if (correctionModel.isKaoShi()) {
                    tvTotal.setText("共" + allScore + "分，目前");
                    tvCurrectScore.setText(correctedScore + "分");

                } else {
                    tvTotal.setText("共" + allDetails.size() + "题，目前正确");
                    tvCurrectScore.setText(correctCount + "题");
                }

                // Unlike the success path, this shows the play button whenever the points list is
                // non-empty, without checking the marker string.
                if (correctionModel.getPoints_filePath() != null && !correctionModel.getPoints_filePath().isEmpty()) {
                    imgPlay.setVisibility(View.VISIBLE);
                } else {
                    imgPlay.setVisibility(View.GONE);
                }
                tvTitle.setText(correctionModel.getName() + "的答卷");
                e.printStackTrace();
                setAdapter();
                loadImages();
                switchTab(2);
                startCountdown(7200, false);
            }
        });
    }

    /**
     * Replaces any running timer. The countDown flag picks the label, "倒计时" or "计时", and enables
     * the ten-second warning. The listener captures the flag, so each Countdown keeps the mode it
     * was created with.
     */
    private void startCountdown(int time, boolean countDown) {
        // Cancelling first stops the old timer's callbacks from writing into tvTime alongside the
        // new one.
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
        countdown = new Countdown(time, countDown);
        countdown.setListener(new Countdown.CountdownListener() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTimeText(String time) {
                if (countDown) {
                    tvTime.setText("倒计时  " + time);
                } else {
                    tvTime.setText("计时  " + time);
                }
            }

            @Override
            public void onError(String msg) {
                // Countdown errors are only logged.
                Logger.logInfo("onError " + msg);
            }

            @Override
            public void onTick(Long time) {
                // The warning appears only in countdown mode, when onTick reports 10.
                if (countDown && time == 10) {
                    showToast("还剩10秒，请尽快提交");
                }
            }
        });
    }

    /**
     * View references bound in initViews and shared by the adapters and handlers above.
     */
    private ImageView imgReturn, imgPizhu;
    private TextView tvName, tvAll, tvKg, tvZg, tvCurrectScore, tvIndex, tvTotal, tvTitle, tvTime;
    private RelativeLayout ivLeft, ivRight;
    private Button btnCommit;
    private RecyclerView recyclerview;
    private LinearLayout linearlayout,detail_pic_ll;
    private LinearLayout timeLayout;
    private ImageView imgPlay;



    /**
     * Empty override: super is never called, so the back key does not close this screen. It closes
     * only through finish, after a save or on the socket close message.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Undoes the socket registration from initListeners and stops the timer, so neither calls back
     * into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocketManager.getInstance().removeListener(this);
        if (countdown != null) {
            countdown.cancel();
        }
    }

    /**
     * Handles two socket commands. "48" closes the screen when its payload has cmd 3 and data.flag
     * 3. "43" switches the timer to the countdown look and, unless EndAnswer is 1, restarts the
     * timer as a countdown from EndSecond seconds.
     */
    @Override
    public void onSocketMessage(String cmd, String data) {
        switch (cmd) {
            case "48":
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int cmd1 = jsonObject.optInt("cmd");
                    // getJSONObject throws when "data" is missing, and the catch then drops the
                    // message. optInt returns 0 for a missing number, so a missing flag never
                    // matches 3.
                    JSONObject data1 = jsonObject.getJSONObject("data");
                    int flag = data1.optInt("flag");
                    if (cmd1 == 3 && flag == 3) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "43":

                try {
                    // The background and text colour change even when EndAnswer is 1 and no
                    // countdown starts.
                    timeLayout.setBackgroundResource(R.drawable.time_down_count_drawable);
                    tvTime.setTextColor(getResources().getColor(R.color._E2443C));
                    JSONObject jsonObject = new JSONObject(data);
                    int EndSecond = jsonObject.optInt("EndSecond");
                    int EndAnswer = jsonObject.optInt("EndAnswer");
                    // {"EndSecond":60,"EndAnswer":0} starts a 60-second countdown with a toast;
                    // EndAnswer 1 starts nothing.
                    if (EndAnswer != 1) {
                        showToast("已开始倒计时");
                        startCountdown(EndSecond, true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Tab labels switch the list filter and the commit button starts submission; R.id.img_return
     * matches a case that does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_return:
                break;
            case R.id.tv_all:

                switchTab(0);
                break;
            case R.id.tv_kg:
                switchTab(1);
                break;
            case R.id.tv_zg:
                switchTab(2);
                break;
            case R.id.btn_commit:

                commitHomeWork();

                break;
        }
    }

    /**
     * First step of submission: off the main thread it checks that every DetailBean is graded,
     * then asks for confirmation. saveCorrectData runs only after the user confirms.
     */
    private void commitHomeWork() {

        showLoading();
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                // A single ungraded bean is enough: the loop stops at the first bean whose
                // isItemCorrection is false. An empty list counts as all graded.
                boolean isAll = true;
                try {
                    for (CorrectionModel.DetailBean detailBean : correctionModel.getDetailBeans()) {
                        if (!detailBean.isItemCorrection()) {
                            isAll = false;
                            break;
                        }
                    }
                    e.onSuccess(isAll);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean s) {
                confirmSubmit(s);
            }

            private void confirmSubmit(Boolean isAll) {
                // The loading indicator shown in commitHomeWork is hidden here, before either the
                // toast or the dialog appears.
                hideLoading();
                if (!isAll) {
                    // The toast asks for every question to be graded before submitting; nothing is
                    // saved on this path.
                    showToast("请批改所有题目后提交!");
                } else {
                    ConfirmDialog.show(StudentCorrectionActivity.this,
                            "你确定要提交吗？",
                            "检查仔细哦，提交后不能修改",
                            "确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Marks the model as submitted. Later edits through the score
                                    // controls see isCorrection true and call resetCommit to
                                    // re-enable the commit button.
                                    hasCommit = true;
                                    correctionModel.setCorrection(true);
                                    saveCorrectData();
                                }
                            },
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                showToast(e.getMessage());
            }
        });


    }

    /**
     * Merges the grades into a CollectAnswerModel on an io thread. On success it sends the model's
     * JSON through SocketCommandFactory and closes the screen. With correct mode 1 the answer
     * model is read from and written back to the local class-record database; otherwise the model
     * carried by correctionModel is updated in place.
     */
    private void saveCorrectData() {
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {

                    String json = "";
                    if (correctionModel.getCorrect_mode() == 1) {
                        // Looked up by the model's primary key; the stored answer_json is then
                        // parsed with Gson into a CollectAnswerModel.
                        ClassRecordModel recordModel = DbUtil.getClassRecordService().query(correctionModel.getPrikey());

                        CollectAnswerModel collectAnswerModel1 = AppUtils.getGson().fromJson(recordModel.getAnswer_json(), CollectAnswerModel.class);


                        // For each stored answer, finds the first graded bean with the same uuid,
                        // skipping types 1, 2 and 3 so their stored result is left alone. isKaoShi
                        // mode stores right 1 and the bean's stuScore. The other mode keeps right
                        // 1 as 1 and stores both wrong (0) and half (3) as 0, so a half-marked
                        // answer is saved with right 0. Answers with no matching graded bean are
                        // unchanged.
                        for (int i = 0; i < collectAnswerModel1.getAnswer().size(); i++) {
                            for (int j = 0; j < correctionModel.getDetailBeans().size(); j++) {
                                if (correctionModel.getDetailBeans().get(j).getType() == 1 ||
                                        correctionModel.getDetailBeans().get(j).getType() == 2 ||
                                        correctionModel.getDetailBeans().get(j).getType() == 3) {
                                    continue;
                                }

                                if (collectAnswerModel1.getAnswer().get(i).getUuid().equals(correctionModel.getDetailBeans().get(j).getUuid())
                                        && correctionModel.getDetailBeans().get(j).isItemCorrection()) {
                                    if (correctionModel.isKaoShi()) {

                                        collectAnswerModel1.getAnswer().get(i).setRight(1);
                                        collectAnswerModel1.getAnswer().get(i).setScore(correctionModel.getDetailBeans().get(j).getStuScore());

                                    } else {

                                        if (correctionModel.getDetailBeans().get(j).getRight() == 0 || correctionModel.getDetailBeans().get(j).getRight() == 3) {
                                            collectAnswerModel1.getAnswer().get(i).setRight(0);
                                        } else if (correctionModel.getDetailBeans().get(j).getRight() == 1) {
                                            collectAnswerModel1.getAnswer().get(i).setRight(1);
                                        }
                                    }
                                    // Stops at the first match, so when beans share a uuid only
                                    // the earliest graded one is used.
                                    break;
                                }
                            }
                        }


                        json = AppUtils.getGson().toJson(collectAnswerModel1);

                        recordModel.setAnswer_json(json);
                        if (correctionModel.isKaoShi()) {
                            // The record's right_number holds the score total in isKaoShi mode and
                            // the right count otherwise, both as the string form of a double, such
                            // as "7.5".
                            recordModel.setRight_number(correctedScore + "");
                        } else {
                            recordModel.setRight_number(correctCount + "");
                        }

                        // Runs on the io thread before onSuccess, so the stored record is already
                        // updated when finishSave sends the JSON.
                        DbUtil.getClassRecordService().saveOrUpdate(recordModel);


                    } else {
                        // In other modes the answer model attached to correctionModel is edited
                        // directly and then serialized; nothing is written to the database.
                        CollectAnswerModel collectAnswerModel = correctionModel.getCollectAnswerModel();


                        for (int i = 0; i < collectAnswerModel.getAnswer().size(); i++) {
                            for (int j = 0; j < correctionModel.getDetailBeans().size(); j++) {

                                if (correctionModel.getDetailBeans().get(j).getType() == 1 ||
                                        correctionModel.getDetailBeans().get(j).getType() == 2 ||
                                        correctionModel.getDetailBeans().get(j).getType() == 3) {
                                    continue;
                                }

                                if (collectAnswerModel.getAnswer().get(i).getUuid().equals(correctionModel.getDetailBeans().get(j).getUuid())
                                        && correctionModel.getDetailBeans().get(j).isItemCorrection()) {
                                    if (correctionModel.isKaoShi()) {

                                        collectAnswerModel.getAnswer().get(i).setRight(1);
                                        collectAnswerModel.getAnswer().get(i).setScore(correctionModel.getDetailBeans().get(j).getStuScore());

                                    } else {

                                        if (correctionModel.getDetailBeans().get(j).getRight() == 0 || correctionModel.getDetailBeans().get(j).getRight() == 3) {
                                            collectAnswerModel.getAnswer().get(i).setRight(0);
                                        } else if (correctionModel.getDetailBeans().get(j).getRight() == 1) {
                                            collectAnswerModel.getAnswer().get(i).setRight(1);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        json = AppUtils.getGson().toJson(collectAnswerModel);
                    }


                    // Any exception, such as a missing record or unparseable answer_json, goes to
                    // onError. onError shows "批改失败" and keeps the screen open.
                    e.onSuccess(json);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String s) {
                finishSave(s);
            }

            // Flags the model with setClickCorrect before the JSON is sent and the activity
            // finishes.
            private void finishSave(String json) {

                correctionModel.setClickCorrect(true);
                hideLoading();
                SocketCommandFactory.sendCorrectResult(json);
                showToast("批改成功");
                finish();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideLoading();
                showToast("批改失败");

            }
        });
    }

    /**
     * Restyles the three tab labels and rebuilds detailBeans, the adapter's list: 0 shows every
     * bean, 1 only types 1, 2 and 3, and 2 every other type. The beans are shared with
     * correctionModel, so a grade entered under one tab appears under the others.
     */
    private void switchTab(int pos) {
        switch (pos) {
            case 0:
                tvAll.setTextColor(ContextCompat.getColor(this, R.color._40C873));
                tvAll.setBackground(buildSelectedTabBackground());
                tvKg.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tvKg.setBackground(buildTabBackground());
                tvZg.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tvZg.setBackground(buildTabBackground());
                // Tab 0 also refills allDetails with the full list.
                detailBeans = new ArrayList<>(correctionModel.getDetailBeans());
                if (allDetails != null) {
                    allDetails.clear();
                }
                allDetails.addAll(detailBeans);
                correctAdapter.notifyDataSetChanged();
                break;

            case 1:
                tvAll.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tvAll.setBackground(buildTabBackground());
                tvKg.setTextColor(ContextCompat.getColor(this, R.color._40C873));
                tvKg.setBackground(buildSelectedTabBackground());
                tvZg.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tvZg.setBackground(buildTabBackground());
                if (detailBeans != null) {
                    detailBeans.clear();
                }
                // A fresh list each time, keeping the order of correctionModel's beans.
                detailBeans = new ArrayList<>();
                for (CorrectionModel.DetailBean bean : correctionModel.getDetailBeans()) {
                    if (bean.getType() == 1 || bean.getType() == 2 || bean.getType() == 3) {
                        detailBeans.add(bean);
                    }
                }
                correctAdapter.notifyDataSetChanged();

                break;
            case 2:
                tvAll.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tvAll.setBackground(buildTabBackground());
                tvKg.setTextColor(ContextCompat.getColor(this, R.color._888888));
                tvKg.setBackground(buildTabBackground());
                tvZg.setTextColor(ContextCompat.getColor(this, R.color._40C873));
                tvZg.setBackground(buildSelectedTabBackground());
                if (detailBeans != null) {
                    detailBeans.clear();
                }
                detailBeans = new ArrayList<>();
                for (CorrectionModel.DetailBean bean : correctionModel.getDetailBeans()) {
                    if (bean.getType() == 1 || bean.getType() == 2 || bean.getType() == 3) {
                        continue;
                    }
                    detailBeans.add(bean);
                }
                correctAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Builds the outer adapter and list on the first call; later calls only refresh them. Each row
     * looks up its bean in correctionModel by getPosition, so that value must equal the bean's
     * index in the model's list.
     */
    private void setAdapter() {
        if (correctAdapter == null) {

            correctAdapter = new BaseRecyclerAdapter() {

                @Override
                public int getItemCount() {
                    // Reads the field on each call, so reassigning detailBeans in switchTab takes
                    // effect on the next notify.
                    return detailBeans.size();
                }

                @Override
                public void convert(CommonViewHolder holder, final int adapterPosition) {
                    TextView tvQuesTitle = (TextView) holder.getView(R.id.tv_ques_type);
                    TextView tvCorrect = (TextView) holder.getView(R.id.tv_correct);
                    TextView tvKgScore = (TextView) holder.getView(R.id.tv_kg_score);
                    final Button pgTextView = (Button) holder.getView(R.id.tv_pg);
                    final TextView et_pg = (TextView) holder.getView(R.id.et_pg);
                    final View divider = holder.getView(R.id.view);
                    final RelativeLayout rl_zg_unscore = (RelativeLayout) holder.getView(R.id.rl_zg_unscore);
                    final RelativeLayout rl_zg_score = (RelativeLayout) holder.getView(R.id.rl_zg_score);
                    final RecyclerView recycler_score = (RecyclerView) holder.getView(R.id.recycler_score);
                    Button btn_right = (Button) holder.getView(R.id.btn_right);
                    Button btn_wrong = (Button) holder.getView(R.id.btn_wrong);
                    Button btn_half = (Button) holder.getView(R.id.btn_half);
                    RelativeLayout rl_right_or_wrong = (RelativeLayout) holder.getView(R.id.rl_right_or_wrong);
                    final Button button_right = (Button) holder.getView(R.id.button_right);
                    final Button button_wrong = (Button) holder.getView(R.id.button_wrong);
                    // Rows are recycled, so every bind first hides the optional parts and then
                    // shows only those this question needs.
                    rl_right_or_wrong.setVisibility(View.GONE);

                    // Index into correctionModel's list, not into detailBeans. Under a filtered
                    // tab the two differ: the first row of tab 2 may be bean 3.
                    final int position = detailBeans.get(adapterPosition).getPosition();
                    // Score label: a graded question with a score shows it as a double, so "3"
                    // becomes "3.0分". A graded question without a score shows nothing, and an
                    // ungraded one shows the "点此打分" prompt.
                    if (correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                        if (!TextUtils.isEmpty(correctionModel.getDetailBeans().get(position).getStuScore()))
                            et_pg.setText(Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore()) + "分");
                        else
                            et_pg.setText("");
                    } else {
                        et_pg.setText("点此打分");
                    }
                    // isKaoShi titles end with this question's item score, for example
                    // "2、title，本题5分".
                    if (correctionModel.isKaoShi()) {
                        tvQuesTitle.setText(
                                correctionModel.getDetailBeans().get(position).getNumber() + "、"
                                        + correctionModel.getDetailBeans().get(position).getTitle()
                                        + "，本题" + correctionModel.getDetailBeans().get(position).getItemScore() + "分");
                    } else {
                        tvQuesTitle.setText(
                                correctionModel.getDetailBeans().get(position).getNumber() + "、"
                                        + correctionModel.getDetailBeans().get(position).getTitle()
                        );
                    }

                    rl_zg_unscore.setVisibility(View.GONE);
                    rl_zg_score.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);


                    // Types 1, 2 and 3 are read-only here: they get no scoring controls, only
                    // their stored result. isKaoShi mode shows stuScore/itemScore, such as
                    // "2.0/5.0分", with the wrong-border background when below full marks. The
                    // other mode shows a right or wrong label from getRight.
                    if (correctionModel.getDetailBeans().get(position).getType() == 1 ||
                            correctionModel.getDetailBeans().get(position).getType() == 2 ||
                            correctionModel.getDetailBeans().get(position).getType() == 3) {

                        pgTextView.setVisibility(View.GONE);
                        et_pg.setVisibility(View.GONE);

                        if (correctionModel.isKaoShi()) {

                            tvKgScore.setVisibility(View.VISIBLE);
                            // Requires stuScore and itemScore to hold numbers for these types in
                            // isKaoShi mode; Double.parseDouble throws on a null or empty string.
                            tvKgScore.setText(Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore()) + "/" + Double.parseDouble(correctionModel.getDetailBeans().get(position).getItemScore()) + "分");
                            if (Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore()) < Double.parseDouble(correctionModel.getDetailBeans().get(position).getItemScore())) {
                                tvKgScore.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._F94A51));
                                tvKgScore.setBackground(buildWrongBorderBackground());
                            } else {
                                tvKgScore.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._40C873));
                                tvKgScore.setBackground(buildCorrectBorderBackground());

                            }
                            tvCorrect.setVisibility(View.GONE);

                        } else {
                            tvCorrect.setVisibility(View.VISIBLE);
                            tvKgScore.setVisibility(View.GONE);
                        }

                        // Only right == 1 shows the right label; every other value, including 3,
                        // shows the wrong label.
                        if (correctionModel.getDetailBeans().get(position).getRight() == 1) {
                            tvCorrect.setText("正确");
                            tvCorrect.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._40C873));
                            tvCorrect.setBackground(buildCorrectBorderBackground());

                        } else {
                            tvCorrect.setText("错误");
                            tvCorrect.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._F94A51));
                            tvCorrect.setBackground(buildWrongBorderBackground());
                        }
                    } else {
                        // Other types get grading controls: the right/wrong buttons outside
                        // isKaoShi mode, and the score label or the score button in isKaoShi mode.
                        tvKgScore.setVisibility(View.GONE);
                        pgTextView.setVisibility(View.VISIBLE);
                        tvCorrect.setVisibility(View.GONE);
                        et_pg.setVisibility(View.GONE);

                        if (!correctionModel.isKaoShi()) {
                            pgTextView.setVisibility(View.GONE);
                            rl_right_or_wrong.setVisibility(View.VISIBLE);
                            // Button style follows getRight: 0 highlights wrong, 1 highlights
                            // right, and 3 or any other value leaves both in the neutral style.
                            if (correctionModel.getDetailBeans().get(position).getRight() == 0) {
                                setCorrectButtonStyle(button_right, button_wrong, 0);
                            } else if (correctionModel.getDetailBeans().get(position).getRight() == 1) {
                                setCorrectButtonStyle(button_right, button_wrong, 1);
                            } else if (correctionModel.getDetailBeans().get(position).getRight() == 3) {
                                setCorrectButtonStyle(button_right, button_wrong, 2);
                            } else {
                                setCorrectButtonStyle(button_right, button_wrong, 2);
                            }
                        } else {
                            // The score dialog compares its input against the item score, so the
                            // tappable score label replaces the score button only when an item
                            // score exists.
                            if (!TextUtils.isEmpty(correctionModel.getDetailBeans().get(position).getItemScore())) {
                                et_pg.setVisibility(View.VISIBLE);
                                pgTextView.setVisibility(View.GONE);
                            }
                            // Fills tvKgScore for a scored question with the same below-full-marks
                            // styling as above; tvKgScore was hidden at the start of this branch.
                            if (!TextUtils.isEmpty(correctionModel.getDetailBeans().get(position).getStuScore())
                                    && correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                                tvKgScore.setText(Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore()) + "/" + Double.parseDouble(correctionModel.getDetailBeans().get(position).getItemScore()) + "分");
                                if (Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore()) < Double.parseDouble(correctionModel.getDetailBeans().get(position).getItemScore())) {
                                    tvKgScore.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._F94A51));
                                    tvKgScore.setBackground(buildWrongBorderBackground());

                                } else {
                                    tvKgScore.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._40C873));
                                    tvKgScore.setBackground(buildCorrectBorderBackground());

                                }
                            } else {
                                // For an unscored question, the score button is reset to the wide
                                // size and the prompt text.
                                applySizeLayout(pgTextView, true);
                                pgTextView.setText("点此打分");
                            }
                        }

                    }

                    // Opens a score-entry dialog for this question. The input is checked in order:
                    // not empty; a number not starting with "."; not above the item score; a whole
                    // number or text ending in 5 or 0. Accepted input replaces the bean's stuScore
                    // and adjusts correctedScore by the difference.
                    et_pg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(StudentCorrectionActivity.this);

                            View view1 = LayoutInflater.from(StudentCorrectionActivity.this).inflate(R.layout.teach_item_score_input, null);
                            final TextView tv_input_title = view1.findViewById(R.id.tv_input_title);
                            final EditText et_score = view1.findViewById(R.id.et_score);
                            Button btn_ok = view1.findViewById(R.id.btn_ok);
                            Button btn_cancle = view1.findViewById(R.id.btn_cancle);
                            ImageView iv_close = view1.findViewById(R.id.iv_close);
                            // Prefills the current score only when the question is graded.
                            if (correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                                et_score.setText(correctionModel.getDetailBeans().get(position).getStuScore());

                            } else
                                et_score.setText("");
                            //获取焦点
                            et_score.setFocusable(true);
                            et_score.setFocusableInTouchMode(true);
                            et_score.requestFocus();
                            //打开键盘
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputManager =
                                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    timer.cancel();
                                }
                            }, 200);

                            final AlertDialog dialog = builder.create();
                            // The custom view is set on the window after show, once the dialog's
                            // window exists. Width and height are then taken from the display: a
                            // 1920 × 1200 display gives 917 × 399 pixels.
                            dialog.show();
                            dialog.getWindow().setContentView(view1);
                            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                            Display d = getWindowManager().getDefaultDisplay();//取屏幕宽、高用
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.height = (int) (d.getHeight() * 0.333);
                            params.width = (int) (d.getWidth() * 0.4777);
                            dialog.getWindow().setAttributes(params);
                            // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the
                            // keyboard away from an EditText in a custom content view. Clearing
                            // the flag lets the score field take input.
                            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            iv_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            tv_input_title.setText("题目打分");
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Empty input just closes the dialog and keeps the old score.
                                    if (!TextUtils.isEmpty(et_score.getText().toString())) {
                                        if (isValidScore(et_score.getText().toString()) && !et_score.getText().toString().startsWith(".")) {
                                            // itemScore must parse here; the label that opens this
                                            // dialog shows only when itemScore is not empty.
                                            if (Double.parseDouble(et_score.getText().toString()) <= Double.parseDouble(correctionModel.getDetailBeans().get(position).getItemScore())) {
                                                // Half-point rule, applied to the text: "3" passes
                                                // as whole, and "2.5" and "2.0" pass by their last
                                                // digit. "2.3" gets the 0.5-step toast. "2." gets
                                                // the enter-a-number toast, because it parses as a
                                                // decimal but ends with the dot.
                                                if (et_score.getText().toString().endsWith("5")||et_score.getText().toString().endsWith("0")||isInteger(et_score.getText().toString())) {


                                                    // With correctedScore 10, an old score of "2" and
                                                    // new input "3.5" give 10 − 2 + 3.5 = 11.5. An empty
                                                    // old score counts as 0.
                                                    correctedScore = correctedScore - (TextUtils.isEmpty(correctionModel.getDetailBeans().get(position).getStuScore())?0:Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore()) )+ Double.parseDouble(et_score.getText().toString());
                                                    tvCurrectScore.setText(correctedScore + "分");
                                                    correctionModel.getDetailBeans().get(position).setStuScore(et_score.getText().toString());
                                                    correctionModel.getDetailBeans().get(position).setItemCorrection(true);
                                                    dialog.dismiss();
                                                    // Notifying the outer adapter rebinds every row, so
                                                    // this row's label picks up the new score.
                                                    correctAdapter.notifyDataSetChanged();
                                                } else {
                                                    if (et_score.getText().toString().endsWith(".")) {
                                                        showToast("请输入数字");
                                                    } else {
                                                        showToast("请以0.5为基准");
                                                    }
                                                }
                                            } else {
                                                showToast("不能超过本题分数");
                                            }

                                        } else {
                                            showToast("请输入数字");
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            btn_cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // Keeps at most one digit after the dot by deleting the character
                            // right after it when a second digit appears. Typing 7 after "2.5"
                            // gives "2.57", which becomes "2.7". Text with no dot, or with the dot
                            // at index 0, is left unchanged.
                            et_score.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    //小数点后只保留一位
                                    String tmp = editable.toString();
                                    int posDot = tmp.indexOf(".");
                                    if (posDot <= 0) return;
                                    if (tmp.length() - posDot - 1 > 1) {
                                        editable.delete(posDot + 1, posDot + 2);
                                    }
                                }
                            });

                        }
                    });

                    // Toggles the score button. In isKaoShi mode, selecting it shows the score
                    // grid and deselecting it hides the grid. The background switches between a
                    // grey selected look and the idle look, and for an ungraded question the
                    // prompt text is restored.
                    pgTextView.setSelected(false);
                    pgTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a submission, this edit re-enables the commit button.
                            if (correctionModel.isCorrection()) {
                                resetCommit();
                            }
                            if (pgTextView.isSelected()) {
                                pgTextView.setSelected(false);
                                rl_zg_score.setVisibility(View.GONE);
                                if (!correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                                    applySizeLayout(pgTextView, true);
                                    if (correctionModel.isKaoShi()) {
                                        pgTextView.setText("点此打分");
                                    } else {
                                        pgTextView.setText("点此批改");
                                    }
                                    pgTextView.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._888888));
                                    pgTextView.setBackground(buildIdleScoreBackground());
                                } else {
                                    if (correctionModel.isKaoShi()) {
                                        applySizeLayout(pgTextView, true);

                                        pgTextView.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._888888));
                                        pgTextView.setBackground(buildIdleScoreBackground());
                                    }

                                }

                            } else {
                                pgTextView.setSelected(true);
                                if (correctionModel.isKaoShi()) {
                                    rl_zg_score.setVisibility(View.VISIBLE);
                                }
                                if (!correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                                    applySizeLayout(pgTextView, true);
                                    if (correctionModel.isKaoShi()) {
                                        pgTextView.setText("点此打分");
                                    } else {
                                        pgTextView.setText("点此批改");
                                    }
                                    pgTextView.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._888888));
                                    pgTextView.setBackground(buildSolidGrayBackground());

                                } else {
                                    if (correctionModel.isKaoShi()) {
                                        applySizeLayout(pgTextView, true);

                                        pgTextView.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._888888));
                                        pgTextView.setBackground(buildSolidGrayBackground());
                                    }

                                }

                            }
                        }
                    });

                    // Moves correctCount by the change from the old mark: wrong to right adds 1,
                    // half to right adds 0.5, right to right adds nothing, and ungraded adds 1. A
                    // count of 4.5 with this question marked half becomes 5.0.
                    button_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                                if (correctionModel.getDetailBeans().get(position).getRight() == 0) {
                                    correctCount++;
                                } else if (correctionModel.getDetailBeans().get(position).getRight() == 3) {
                                    correctCount+=0.5;

                                }
                            } else {
                                correctCount++;
                            }

                            tvCurrectScore.setText(correctCount + "题");
                            correctionModel.getDetailBeans().get(position).setItemCorrection(true);
                            correctionModel.getDetailBeans().get(position).setRight(1);
                            setCorrectButtonStyle(button_right, button_wrong, 1);
                        }
                    });

                    // Mirrors button_right: right to wrong subtracts 1 and half to wrong subtracts
                    // 0.5. An ungraded question subtracts nothing and simply becomes graded as
                    // wrong.
                    button_wrong.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                                if (correctionModel.getDetailBeans().get(position).getRight() == 1) {
                                    correctCount--;
                                } else if (correctionModel.getDetailBeans().get(position).getRight() == 3) {
                                    correctCount-=0.5;

                                }
                            }

                            tvCurrectScore.setText(correctCount + "题");
                            correctionModel.getDetailBeans().get(position).setItemCorrection(true);
                            correctionModel.getDetailBeans().get(position).setRight(0);
                            setCorrectButtonStyle(button_right, button_wrong, 0);
                        }
                    });


                    // Half mark: right to half subtracts 0.5, while wrong to half and ungraded
                    // each add 0.5. The score button then shows the half image at its natural
                    // size.
                    btn_half.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                                if (correctionModel.getDetailBeans().get(position).getRight() == 1) {
                                    correctCount -= 0.5;
                                } else if (correctionModel.getDetailBeans().get(position).getRight() == 0) {
                                    correctCount += 0.5;

                                }
                            } else {
                                correctCount += 0.5;
                            }
                            tvCurrectScore.setText(correctCount + "题");
                            pgTextView.setSelected(false);
                            correctionModel.getDetailBeans().get(position).setItemCorrection(true);
                            correctionModel.getDetailBeans().get(position).setRight(3);
                            divider.setVisibility(View.GONE);
                            rl_zg_unscore.setVisibility(View.GONE);
                            pgTextView.setText("");
                            applySizeLayout(pgTextView, false);
                            pgTextView.setBackgroundResource(R.mipmap.comm_option_half);
                        }
                    });

                    // Score grid for isKaoShi mode: one button for each whole score from 0 up to
                    // the item score, capped at 10, plus a final "+0.5" toggle. Item score 4 gives
                    // 6 cells (0 to 4, then +0.5), 4.5 gives (int) 6.5 = 6, and anything above 10
                    // gives 12. The other mode, or an empty item score, gives no cells.
                    BaseRecyclerAdapter chooseScoreAdapter = new BaseRecyclerAdapter() {
                        //分数按钮(最多0-10)加一个+0.5按钮
                        @Override
                        public int getItemCount() {
                            return correctionModel.isKaoShi() ? TextUtils.isEmpty(detailBeans.get(adapterPosition).getItemScore()) ? 0 :
                                    ((Double.parseDouble(detailBeans.get(adapterPosition).getItemScore()) > 10) ? 12 : (int) (Double.parseDouble(detailBeans.get(adapterPosition).getItemScore()) + 2))
                                    : 0;

                        }

                        @Override
                        public int getLayoutId(int position) {
                            return R.layout.teach_item_score;
                        }

                        @Override
                        public boolean isNestedAdapter() {
                            return true;
                        }

                        @Override
                        public void convert(CommonViewHolder holder, final int position1) {
                            final Button btn_score = (Button) holder.getView(R.id.btn_score);

                            // Every cell but the last is a whole-score button labelled with its
                            // position.
                            if (position1 < getItemCount() - 1) {
                                btn_score.setText(position1 + "");

                                // A cell is highlighted when it equals the bean's score_index, the
                                // last whole score picked.
                                if (correctionModel.getDetailBeans().get(position).getScore_index() != position1) {
                                    btn_score.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._888888));
                                    btn_score.setBackground(buildOvalScoreBackground());

                                } else {
                                    btn_score.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._ffffff));
                                    btn_score.setBackground(buildOvalSelectedBackground());


                                }
                                btn_score.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Replaces the old score in correctedScore: with a total
                                        // of 10 and an old score of "2.5", tapping 4 gives 10 −
                                        // 2.5 + 4 = 11.5. An ungraded question subtracts nothing.
                                        if (correctionModel.getDetailBeans().get(position).isItemCorrection()) {
                                            correctedScore = correctedScore - Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore());
                                        }
                                        correctedScore = correctedScore + position1;

                                        tvCurrectScore.setText(correctedScore + "分");

                                        // After submission only a change of choice re-enables
                                        // commit; tapping the same score again does not.
                                        if (correctionModel.getDetailBeans().get(position).getScore_index() != position1&&correctionModel.isCorrection()) {
                                            resetCommit();

                                        }

                                        correctionModel.getDetailBeans().get(position).setScore_index(position1);
                                        // Choosing a whole score clears the +0.5 toggle, and "4"
                                        // is stored as "4.0".
                                        correctionModel.getDetailBeans().get(position).setStuScore(Double.parseDouble(position1 + "") + "");
                                        correctionModel.getDetailBeans().get(position).setItemCorrection(true);
                                        correctionModel.getDetailBeans().get(position).setHalf_score_index(false);
                                        applySizeLayout(pgTextView, true);

                                        pgTextView.setText(Double.parseDouble(position1 + "") + "分");
                                        // Rebinds this grid so the highlight moves to the new
                                        // button.
                                        notifyDataSetChanged();
                                    }
                                });
                            } else if (position1 == getItemCount() - 1) {
                                btn_score.setText("+0.5");
                                btn_score.setClickable(true);
                                btn_score.setEnabled(true);

                                // The last cell parses stuScore at bind time, so a question
                                // reaching this grid needs a numeric stuScore even before it is
                                // graded.
                                Double oldStuScore = Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore());
                                if (correctionModel.getDetailBeans().get(position).getHalf_score_index()) {
                                    btn_score.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._ffffff));
                                    btn_score.setBackground(buildOvalSelectedBackground());


                                } else {

                                    btn_score.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._888888));
                                    btn_score.setBackground(buildOvalScoreBackground());


                                }
                                // The toggle is disabled once a graded score already reaches the
                                // item score, such as item 5 with score "5.0", so +0.5 cannot go
                                // past full marks.
                                if (correctionModel.getDetailBeans().get(position).isItemCorrection() && oldStuScore >= Double.parseDouble(correctionModel.getDetailBeans().get(position).getItemScore())) {
                                    btn_score.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._888888));
                                    btn_score.setBackground(buildOvalScoreBackground());


                                    btn_score.setClickable(false);
                                    btn_score.setEnabled(false);
                                }

                                btn_score.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (correctionModel.isCorrection()) {
                                            resetCommit();

                                        }

                                        // Toggling off takes 0.5 back from both the bean and
                                        // correctedScore, so "3.5" becomes "3.0". If no whole
                                        // score was ever picked (score_index −1), the question
                                        // returns to ungraded. Toggling on adds 0.5 and marks the
                                        // question graded.
                                        if (correctionModel.getDetailBeans().get(position).getHalf_score_index()) {

                                            correctionModel.getDetailBeans().get(position).setHalf_score_index(false);
                                            btn_score.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._888888));
                                            btn_score.setBackground(buildOvalScoreBackground());

                                            Double currect = Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore());
                                            currect = currect - 0.5;

                                            applySizeLayout(pgTextView, true);

                                            pgTextView.setText(currect +  "分");
                                            correctionModel.getDetailBeans().get(position).setStuScore(currect+ "");
                                            if(correctionModel.getDetailBeans().get(position).getScore_index()==-1){
                                                correctionModel.getDetailBeans().get(position).setItemCorrection(false);

                                            }else{
                                                correctionModel.getDetailBeans().get(position).setItemCorrection(true);

                                            }
                                            correctedScore -= 0.5;
                                            tvCurrectScore.setText(correctedScore + "分");
                                        } else {
                                            correctionModel.getDetailBeans().get(position).setHalf_score_index(true);
                                            btn_score.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._ffffff));
                                            btn_score.setBackground(buildOvalSelectedBackground());
                                            Double currect = Double.parseDouble(correctionModel.getDetailBeans().get(position).getStuScore());
                                            currect = currect + 0.5;

                                            applySizeLayout(pgTextView, true);

                                            pgTextView.setText(currect + "分");
                                            correctionModel.getDetailBeans().get(position).setStuScore(currect + "");
                                            correctionModel.getDetailBeans().get(position).setItemCorrection(true);
                                            correctedScore += 0.5;
                                            tvCurrectScore.setText(correctedScore + "分");
                                        }
                                    }
                                });
                            }


                        }
                    };


                    // Six columns. The spacing decoration must be added only once per grid,
                    // because the RecyclerView is reused across binds and each add would stack
                    // another offset.
                    recycler_score.setLayoutManager(new GridLayoutManager(StudentCorrectionActivity.this, 6));
                    recycler_score.setAdapter(chooseScoreAdapter);
                    try {
                        // getItemDecorationAt throws IndexOutOfBoundsException when the grid has
                        // no decoration yet. The first bind therefore adds it in the catch, and
                        // later binds find it and skip.
                        if (recycler_score.getItemDecorationAt(0) == null) {

                            recycler_score.addItemDecoration(new GridSpacingItemDecoration(6, 10, false));
                        }
                    } catch (Exception e) {
                        recycler_score.addItemDecoration(new GridSpacingItemDecoration(6, 10, false));

                    }


                }

                @Override
                public int getLayoutId(int i) {
                    return R.layout.teach_item_correction;
                }

                @Override
                public boolean isNestedAdapter() {
                    return false;
                }
            };
            final LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerview.setLayoutManager(manager);
            recyclerview.setAdapter(correctAdapter);
            // Added only once, because setAdapter builds the list only on its first call.
            recyclerview.addItemDecoration(new SpacingItemDecoration(10));
        } else {
            correctAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts spacing pixels above every item except the first; the value is used directly as pixels,
     * with no dp conversion.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing;
            }
        }
    }


    /**
     * Converts dp to px, rounded to the nearest pixel: 150 dp at density 2.0 gives 150 × 2.0 + 0.5
     * = 300.5, cast to 300.
     */
    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Downloads and decodes one image on an io thread and delivers it on the main thread. Success
     * is emitted only for a non-null bitmap after HTTP 200; every failure becomes an error whose
     * message is shown as a toast.
     */
    private Single<Bitmap> loadRemoteBitmap(final String url) {
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(SingleEmitter<Bitmap> observableEmitter) throws Exception {

                HttpURLConnection connection = null;
                try {
                    URL imageURL = new URL(url);
                    connection = (HttpURLConnection) imageURL.openConnection();
                    // Allows up to 10 s to connect and 5 s between reads. A timeout throws and
                    // falls into the generic failure path below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try {
                            // Decodes at full resolution with no sample size. An OutOfMemoryError
                            // gets its own message, which suggests viewing the image on a PC.
                            Bitmap decoded = BitmapFactory.decodeStream(connection.getInputStream());
                            if (decoded != null) {
                                observableEmitter.onSuccess(decoded);
                            } else {
                                observableEmitter.onError(new Throwable("访问资源失败"));
                            }
                        } catch (OutOfMemoryError error) {

                            observableEmitter.onError(new Throwable("图片过大，请在pc查看"));
                        }

                    } else {

                        // Non-200 codes are logged with the code and reported with the generic
                        // failure message.
                        Logger.logInfo("访问失败：responseCode=" + responseCode);
                        observableEmitter.onError(new Throwable("访问资源失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    observableEmitter.onError(new Throwable("访问资源失败"));
                } finally {

                    // Runs on every path, so the connection is released after success or failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Replaces the view's layout params outright: wide means a fixed 108 × 45 dp, otherwise wrap
     * content. Both are centred vertically and pinned right with a 10 dp margin. Any rules from
     * the layout file are dropped, and the view's parent must be a RelativeLayout.
     */
    private void applySizeLayout(View view, boolean isWide) {
        RelativeLayout.LayoutParams params;
        if (isWide)
            params = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(this, 108), DisplayUtil.dipToPx(this, 45));
        else
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = DisplayUtil.dipToPx(this, 10);
        view.setLayoutParams(params);

    }

    /**
     * Styles the right/wrong pair as pills with 100 dp corners and 14 sp text. 1 fills the right
     * button, 0 fills the wrong button, and any other value leaves both in the shared neutral
     * style.
     */
    private void setCorrectButtonStyle(Button btn_right, Button btn_wrong, int pos) {
        switch (pos) {
            case 1:
                btn_right.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._ffffff));
                btn_right.setTextSize(14);
                btn_right.setBackgroundDrawable(
                        new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 100))
                                .setSolidColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._40C873))
                                .setStrokeColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._40C873))
                                .setStrokeWidth((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 1))
                                .build());
                btn_wrong.setTextColor(Color.parseColor("#5C6470"));
                btn_wrong.setTextSize(14);
                btn_wrong.setBackgroundDrawable(
                        new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 100))
                                .setSolidColor(Color.parseColor("#EDF2F5"))
                                .setStrokeColor(Color.parseColor("#EDF2F5"))
                                .setStrokeWidth((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 1))
                                .build());

                break;
            case 0:

                btn_right.setTextColor(Color.parseColor("#5C6470"));
                btn_right.setTextSize(14);
                btn_right.setBackgroundDrawable(
                        new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 100))
                                .setSolidColor(Color.parseColor("#EDF2F5"))
                                .setStrokeColor(Color.parseColor("#EDF2F5"))
                                .setStrokeWidth((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 1))
                                .build());
                btn_wrong.setTextColor(ContextCompat.getColor(StudentCorrectionActivity.this, R.color._ffffff));
                btn_wrong.setTextSize(14);
                btn_wrong.setBackgroundDrawable(
                        new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 100))
                                .setSolidColor(Color.parseColor("#F94A51"))
                                .setStrokeColor(Color.parseColor("#F94A51"))
                                .setStrokeWidth((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 1))
                                .build());

                break;
            default:
                btn_right.setTextColor(Color.parseColor("#5C6470"));
                btn_right.setTextSize(14);
                btn_right.setBackgroundDrawable(
                        new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 100))
                                .setSolidColor(Color.parseColor("#EDF2F5"))
                                .setStrokeColor(Color.parseColor("#EDF2F5"))
                                .setStrokeWidth((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 1))
                                .build());
                btn_wrong.setTextColor(Color.parseColor("#5C6470"));
                btn_wrong.setTextSize(14);
                btn_wrong.setBackgroundDrawable(
                        new DrawableCreator.Builder()
                                .setCornersRadius((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 100))
                                .setSolidColor(Color.parseColor("#EDF2F5"))
                                .setStrokeColor(Color.parseColor("#EDF2F5"))
                                .setStrokeWidth((float) DisplayUtil.dipToPx(StudentCorrectionActivity.this, 1))
                                .build());

                break;

        }
    }

    /**
     * True for whole numbers such as "3" and for parseable numbers containing a dot, such as
     * "2.5", "2." or ".5". "1e3", "NaN" and "Infinity" parse as doubles but have no dot, so they
     * fail.
     */
    public static boolean isValidScore(String score) {
        return isInteger(score) || isDecimal(score);
    }

    /**
     * Integer.parseInt accepts an optional leading sign, so "+2" passes here; "3.0" does not.
     */
    public static boolean isInteger(String score) {
        try {
            Integer.parseInt(score);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Needs both a successful Double parse and a literal "."; Double.parseDouble ignores leading
     * and trailing whitespace, so " 2.5" also passes.
     */
    public static boolean isDecimal(String score) {
        try {
            Double.parseDouble(score);
            return score.contains(".");
        } catch (NumberFormatException e) {
            return false;
        }
    }
    /**
     * Filled background that resetCommit applies when the commit button is re-enabled.
     */
    private Drawable buildCommitBackground() {
        return new DrawableCreator.Builder()
                .setSolidColor(ContextCompat.getColor(this, R.color._40C873))
                .setStrokeColor(ContextCompat.getColor(this, R.color._40C873))
                .setStrokeWidth((float) DisplayUtil.dipToPx(this, 1))
                .build();
    }

    /**
     * Selected tab: 16 dp corners with a fill and a stroke. buildTabBackground is the unselected
     * counterpart with the same corner shape.
     */
    private Drawable buildSelectedTabBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dipToPx(this, 16))
                .setSolidColor(Color.parseColor("#3340C873"))
                .setStrokeColor(ContextCompat.getColor(this, R.color._40C873))
                .setStrokeWidth((float) DisplayUtil.dipToPx(this, 1))
                .build();
    }

    private Drawable buildTabBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dipToPx(this, 16))
                .setSolidColor(ContextCompat.getColor(this, R.color._ffffff))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dipToPx(this, 1))
                .build();
    }

    /**
     * Score button background when deselected. buildSolidGrayBackground is its selected look, with
     * no stroke.
     */
    private Drawable buildIdleScoreBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dipToPx(this, 100))
                .setSolidColor(ContextCompat.getColor(this, R.color._f9f9f9))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dipToPx(this, 1))
                .build();
    }

    private Drawable buildSolidGrayBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dipToPx(this, 100))
                .setSolidColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .build();
    }

    /**
     * Grid cell backgrounds, both oval: buildOvalScoreBackground for unchosen cells, and
     * buildOvalSelectedBackground, with no stroke, for the chosen whole score or an active +0.5.
     */
    private Drawable buildOvalScoreBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dipToPx(this, 100))
                .setShape(DrawableCreator.Shape.Oval)
                .setSolidColor(ContextCompat.getColor(this, R.color._f9f9f9))
                .setStrokeColor(ContextCompat.getColor(this, R.color._e5e5e5))
                .setStrokeWidth((float) DisplayUtil.dipToPx(this, 1))
                .build();
    }

    private Drawable buildOvalSelectedBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dipToPx(this, 100))
                .setShape(DrawableCreator.Shape.Oval)
                .setSolidColor(ContextCompat.getColor(this, R.color._62B4FB))
                .build();
    }

    /**
     * Result tag backgrounds with 1 dp corners. buildCorrectBorderBackground marks full marks or a
     * right answer; buildWrongBorderBackground marks anything less.
     */
    private Drawable buildCorrectBorderBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dipToPx(this, 1))
                .setSolidColor(Color.parseColor("#3340C873"))
                .build();
    }

    private Drawable buildWrongBorderBackground() {
        return new DrawableCreator.Builder()
                .setCornersRadius((float) DisplayUtil.dipToPx(this, 1))
                .setSolidColor(Color.parseColor("#33F94A51"))
                .build();
    }

    /**
     * Re-enables the commit button with its label and filled background. It is called when a grade
     * changes after correctionModel has been marked as submitted.
     */
    private void resetCommit() {
        btnCommit.setText("完成批阅");
        btnCommit.setBackground(buildCommitBackground());
        btnCommit.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
        btnCommit.setClickable(true);
        btnCommit.setEnabled(true);
    }
}
