/*
 * Shows one subjective question to a student, takes a single image answer from the photo picker or
 * the drawing board, and reports it over the socket connection. initData reads the socket package
 * and the cached questions for the class, starts a count-up timer of 2 * 60 * 60 = 7200 seconds,
 * and shows either a plain question image or a web view whose JavaScript callbacks ask for pages
 * of answer beans. The beans are built off the main thread by grouping questions by their bNumber,
 * and appendPageData then sends them to the page in slices. Submitting uploads the image, stores a
 * committed class record, posts an update event and sends message "41". A timer finish or an end
 * message "43" stores an uncommitted record instead. picturePath, imagePaths and submitted are
 * shared by these paths, and onDestroy undoes the registrations made in initData.
 */
package cn.brarerix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.model.QuestionTypeModel;
import cn.brarerix.utils.QuestionTypeCache;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.response.AnswerXiTiModels;
import cn.seldevex.smart.k12cloud.commonmodule.response.CollectAnswerModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.SocketPackageModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Countdown;
import cn.seldevex.smart.k12cloud.commonmodule.utils.UserAccountManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.upload.FileUploader;
import cn.seldevex.smart.k12cloud.commonmodule.widget.AnalysisWebView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.EmptyCallbacks;
import cn.seldevex.smart.k12cloud.commonmodule.widget.PhotoView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.android.ActivityEvent;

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

public class ZhuGuanQuestionEditActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private TextView submitTv;
    private TextView timeCountTv;
    private TextView deleteIcon;

    private ImageView selectedPicIv;
    private RelativeLayout picLayout;

    private LinearLayout timeLayout;
    private LinearLayout photoLayout;
    private LinearLayout writeLayout;
    private LinearLayout answerLayout;

    private Countdown timer;

    private AnalysisWebView timuWebView;

    private PhotoView captureResultImage;

    private String classTitle;
    private String classUuid;
    private String version;

    private UserAccountModel userAccount;

    /**
     * sortMode is "0" or "1" and is set by groupQuestionsByType from the first cached bNumber;
     * both web view callbacks read it, so it has to be set before onInput or onResult fire.
     */
    private String kid,sortMode;
    private SocketPackageModel typeModel;
    /**
     * Copy of questionTypes made in initAnswerView; both record builders take the uuid and score
     * of its first entry.
     */
    private List<QuestionTypeModel> questionList = new ArrayList<>();
    /**
     * After each pick or drawing it holds exactly one path, because it is cleared before the new
     * path is added; the saved record uses it as the image address list.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Local path of the chosen or drawn image, or an empty string after delete; once the upload
     * succeeds, the uploaded path replaces it.
     */
    private String picturePath;
    private String typePath;
    /**
     * Questions cached under classUuid; when the cache has no entry, questionList stays empty and
     * grouping returns null.
     */
    private List<QuestionTypeModel> questionTypes;
    /**
     * Highest start index already pushed to the page. Starting at -1 lets the first request, with
     * start 0, through; any later request whose start is not larger is dropped.
     */
    private int lastStartIndex = -1;
    /**
     * Set once the answer has been sent, so that a later end message does not overwrite the
     * committed record with an uncommitted one.
     */
    private boolean submitted = false;
    /**
     * Holds the full ordered bean list built by buildAnswerObservable; appendPageData sends slices
     * of it and reads its item_id_all.
     */
    private AnswerXiTiModels answerModel=new AnswerXiTiModels();

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_zhu_guan_edit_layout;
    }

    @Override
    public void initViews() {
        titleTv = findView(R.id.title);
        selectedPicIv = findView(R.id.selected_pic_iv);
        submitTv = findView(R.id.submit_tv);
        timeLayout = findView(R.id.time_layout);
        timeCountTv = findView(R.id.time_count_tv);
        photoLayout = findView(R.id.photo_layout);
        writeLayout = findView(R.id.write_layout);
        answerLayout = findView(R.id.answer_layout);
        timuWebView = findView(R.id.timu_wv);
        deleteIcon = findView(R.id.icon_delete);
        picLayout = findView(R.id.pic_layout);
        captureResultImage = findView(R.id.capture_result_image);

        photoLayout.setOnClickListener(this);
        writeLayout.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registration here is paired with unregister in onDestroy; the socket listener added
        // below is removed there too.
        EventBus.getDefault().register(this);

        //处理登录用户信息
        userAccount = UserAccountManager.getInstance().getLoginUser(this);
        kid = userAccount.getKid();

        //注册Socket监听
        SocketManager.getInstance().addListener(this);

        Bundle bundle = getIntent().getExtras();

        // Version, class title, class uuid and the file type all come from the SocketPackageModel
        // passed under TYPE_MODEL.
        typeModel = (SocketPackageModel) bundle.getSerializable("TYPE_MODEL");

        version = typeModel.getVersion();

        // Used only when the file type is 5, as the path of the question image file.
        typePath = bundle.getString("TYPE_PATH");

        //处理界面数据
        classTitle = typeModel.getClassTitle();
        classUuid = typeModel.getClassUuid();

        questionTypes = QuestionTypeCache.get(classUuid);

        titleTv.setText(classTitle);

        //开始计时
        startTimer(2 * 60 * 60, false);
        setHideKeyboardEnabled(false);
        initAnswerView();
    }

    /**
     * The empty body swallows the back key without calling super, so the screen closes only
     * through submit, the timer finishing or an end message.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.photo_layout) {
            //选择照片
            openPicturePicker();
        } else if (id == R.id.write_layout) {
            //跳转在线画板;
            navigateForResult(AnswerWriteBoardActivity.class, 1001);
        } else if (id == R.id.submit_tv) {
            //检查PC连接;
            if (isSocketConnected()) {
                // The image check comes after the connection check, so a disconnected socket shows
                // its toast even when there is no answer yet.
                if (!TextUtils.isEmpty(picturePath)) {
                    // submitAnswer runs only when the user confirms in this dialog.
                    ConfirmDialog.show(this, "提示", "确认提交答案?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            submitAnswer();
                        }
                    });

                } else {
                    showToast("必须作答");
                }
            } else {
                showToast("PC大屏已断开,无法提交答案!");
            }
        } else if (id == R.id.icon_delete) {
            //删除选择的图片
            picLayout.setVisibility(View.GONE);
            // With the path cleared, submit is refused until a new image is chosen, and the answer
            // entry buttons show again.
            picturePath = "";
            answerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the drawing board result (request 1001) is handled here; a cancelled board leaves
        // the current answer as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                //画板作答
                imagePaths.clear();
                picturePath = data.getStringExtra("VIEW_CAPTURE_PATH");

                //选择了图片;
                if (!TextUtils.isEmpty(picturePath)) {
                    selectedPicIv.setVisibility(View.VISIBLE);
                    selectedPicIv.setImageURI(Uri.parse(picturePath));

                    //显示图片预览
                    picLayout.setVisibility(View.VISIBLE);
                    answerLayout.setVisibility(View.GONE);
                } else {
                    answerLayout.setVisibility(View.VISIBLE);
                    picLayout.setVisibility(View.GONE);
                    selectedPicIv.setVisibility(View.GONE);
                }

                imagePaths.add(picturePath);
            }
        }
    }

    /***
     * 开始计时, countDown为true时倒计时
     */
    private void startTimer(int seconds, final boolean countDown) {
        // A running timer is cancelled first, so message 43 replaces the count-up with a countdown
        // instead of running both.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Countdown(seconds, countDown);
        timer.setListener(new Countdown.CountdownListener() {
            @Override
            public void onTimeText(String timeText) {
                // The text prefix tells the count-up from the countdown.
                if (countDown) {
                    timeCountTv.setText("倒计时  " + timeText);
                } else {
                    timeCountTv.setText("计时  " + timeText);
                }
            }

            @Override
            public void onTick(Long second) {
                if (countDown) {
                    // The warning shows only in countdown mode, once the tick value reaches 10.
                    if (second == 10) {
                        showToast("还剩10秒，请尽快提交!");
                    }
                }
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onFinish() {
                // When the timer finishes, an uncommitted record is stored and the screen closes,
                // even if an image was chosen.
                saveRecordAndFinish();
            }
        });
    }

    /***
     * 打开图片选择
     */
    private void openPicturePicker() {
        // Limited to one image and no GIFs; the result comes back through this callback, not
        // through onActivityResult.
        com.norrito.photovideopicker.PhotoPicker.from(this)
                .maxCount(1)
                .showGif(false)
                .start(new com.norrito.photovideopicker.listener.OnPhotoPickListener() {
                    @Override
                    public void onPicked(ArrayList<String> photos) {
                        // A null or empty result leaves the previous answer untouched and is only
                        // logged.
                        if (photos != null && photos.size() > 0) {
                            //接收图片路径
                            picturePath = photos.get(0);

                            imagePaths.clear();

                            //判断是否有图片;
                            if (!TextUtils.isEmpty(picturePath)) {
                                selectedPicIv.setVisibility(View.VISIBLE);
                                selectedPicIv.setImageURI(Uri.parse(picturePath));
                            } else {
                                selectedPicIv.setVisibility(View.GONE);
                            }

                            imagePaths.add(picturePath);

                            if (imagePaths.size() < 1) {
                                picLayout.setVisibility(View.GONE);
                                answerLayout.setVisibility(View.VISIBLE);
                            } else {
                                //更新图片显示
                                picLayout.setVisibility(View.VISIBLE);
                                answerLayout.setVisibility(View.GONE);
                            }
                        }

                        Logger.logInfo("picker_result= " + (photos == null ? 0 : photos.size()));
                    }
                });
    }

    /***
     * 初始化作答界面
     */
    private void initAnswerView() {
        // A null cache entry leaves questionList empty; the submit path then fails, and the
        // timeout record is saved without a uuid or score.
        if (questionTypes != null) {
            questionList.addAll(questionTypes);
        }

        // For file type 5 the question is a local image and no JavaScript callbacks are set, so no
        // answer beans are built or paged.
        if (typeModel.getFileType() == 5) {
            //图片显示
            String mTempPath = typePath;

            captureResultImage.setImageURI(Uri.fromFile(new File(mTempPath)));
            captureResultImage.setVisibility(View.VISIBLE);
            timuWebView.setVisibility(View.GONE);
        } else {
            captureResultImage.setVisibility(View.GONE);
            timuWebView.setVisibility(View.VISIBLE);

            //初始化JavaScript回调
            initJsCallback();
        }
    }

    /***
     * 初始化JS回调
     */
    private void initJsCallback() {
        // The page drives paging: onInput builds all beans and sends the first slice, and onResult
        // sends later slices.
        timuWebView.setJavaScriptCallBack(new EmptyCallbacks() {
            @Override
            public void onInput(String height) {

                //构建答题数据
                buildAnswerObservable()
                        .subscribe(new SingleObserver<List<AnswerXiTiModels.ListBean>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(List<AnswerXiTiModels.ListBean> beans) {
                                answerModel.setList(beans);
                                answerModel.setItem_id_all(new JsonObject());

                                // Example: height "4" gives end 5, so beans 0 to 4 are sent.
                                // Sequential mode passes append flag 0 and sort 0; shuffled mode
                                // passes 1 and 1.
                                if (sortMode.equals("1")){
                                    //顺序
                                    appendPageData(false, "0", (Integer.parseInt(height) + 1) + "",0);
                                }else {//乱序
                                    appendPageData(true, "0", (Integer.parseInt(height) + 1) + "",1);
                                }

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                showToast(throwable.getMessage());
                            }
                        });
            }

            @Override
            public void onResult(String curIndex, String pageSize) {
                if (sortMode.equals("1")){//顺序
                    // Example: curIndex 2 and pageSize 10 give start 11 and end 21, so beans 11 to
                    // 20 go out, as long as 11 is above lastStartIndex.
                    appendPageData(false, (Integer.parseInt(curIndex) - 1) * Integer.parseInt(pageSize) + 1 + "",
                            Integer.parseInt(curIndex) * Integer.parseInt(pageSize) + 1 + "",0);
                }else {//乱序
                    appendPageData(true, (Integer.parseInt(curIndex) - 1) * Integer.parseInt(pageSize) + 1 + "",
                            Integer.parseInt(curIndex) * Integer.parseInt(pageSize) + 1 + "",1);
                }

                Logger.logInfo("page:" + curIndex + "   " + pageSize);
            }
        });
    }

    /***
     * 根据题型构建被观察者
     */
    private Single<List<AnswerXiTiModels.ListBean>> buildAnswerObservable() {
        // Grouping runs in the emitter on a computation thread; an exception thrown there turns
        // into onError, which the web view callback shows as a toast.
        return Single.create(new SingleOnSubscribe<List<List<QuestionTypeModel>>>() {
            @Override
            public void subscribe(SingleEmitter<List<List<QuestionTypeModel>>> emitter) {
                try {
                    List<List<QuestionTypeModel>> structLists = groupQuestionsByType();

                    if (structLists == null) {
                        emitter.onError(new Throwable());
                    }

                    emitter.onSuccess(structLists);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).map(new Function<List<List<QuestionTypeModel>>, List<AnswerXiTiModels.ListBean>>() {
            // Beans are numbered group by group. bNumber is the group position counted from 1,
            // type id and name come from the group's first question, and id and number come from
            // the parsed sNumber. Example: groups [[a(sNumber 1), c(sNumber 3)], [b(sNumber 2)]]
            // give beans (1,1), (1,3), (2,2).
            @Override
            public List<AnswerXiTiModels.ListBean> apply(List<List<QuestionTypeModel>> structLists) {
                List<AnswerXiTiModels.ListBean> beans = new ArrayList<>();
                JsonObject item_id = new JsonObject();

                int index = 1;
                // A non-numeric sNumber ends the loop; the beans built up to that point are still
                // returned.
                try {
                    for (int i = 0; i < structLists.size(); i++) {
                        JsonArray jsonArray = new JsonArray();
                        for (int j = 0; j < structLists.get(i).size(); j++) {
                            jsonArray.add(index);
                            index++;

                            AnswerXiTiModels.ListBean bean = new AnswerXiTiModels.ListBean();
                            bean.setBNumber(i + 1);
                            bean.setType_id(structLists.get(i).get(0).getType());
                            bean.setType_name(structLists.get(i).get(0).getbTitle());
                            bean.setId(Integer.parseInt(structLists.get(i).get(j).getsNumber()));
                            bean.setNumber(Integer.parseInt(structLists.get(i).get(j).getsNumber()));
                            bean.setAccuracy("");
                            bean.setAverage("");
                            bean.setTitle(structLists.get(i).get(j).getBody());

                            beans.add(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                answerModel.setItem_id_all(item_id);

                return beans;
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Groups the cached questions by bNumber, orders the groups by the numeric value of bNumber
     * and keeps cache order inside each group; it also sets sortMode. Returns null for an empty
     * list, and also when an exception is thrown, including for a null question list. Example:
     * bNumbers "2","1","2" for q0, q1, q2 give types "1","2" and groups [[q1],[q0,q2]].
     */
    public List<List<QuestionTypeModel>> groupQuestionsByType() {
        List<List<QuestionTypeModel>> structLists = null;
        try {
            List<String> types;

            Logger.logInfo("QuestionTypeModel:" + AppUtils.getGson().toJson(questionTypes));

            if (questionTypes.size() > 0) {
                types = new ArrayList<>();

                for (int i = 0; i < questionTypes.size(); i++) {
                    types.add(questionTypes.get(i).getbNumber());
                }

                // Only the first cached entry decides the mode: a bNumber of "0" there gives
                // shuffled mode "0", and anything else gives sequential mode "1". This is read
                // before deduplication.
                if (types.get(0).equals("0")){
                    sortMode = "0";
                }else {
                    sortMode = "1";
                }

                //去重
                removeDuplicates(types);


                // Sorting is skipped when the first type is an empty string, so the groups then
                // keep their order of first appearance.
                if (types.size() > 0){
                    if (!types.get(0).equals("") && types.get(0)!=null){
                        //对bNumber进行排序;
                        Collections.sort(types, new NumberComparator());
                    }
                }

            } else {
                return null;
            }

            structLists = new ArrayList<>();

            for (int i = 0; i < types.size(); i++) {
                List<QuestionTypeModel> models = new ArrayList<>();
                for (int j = 0; j < questionTypes.size(); j++) {
                    if (questionTypes.get(j).getbNumber().equals(types.get(i))) {
                        models.add(questionTypes.get(j));
                    }
                }

                structLists.add(models);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return structLists;
    }


    /**
     * Removes later repeats in place and keeps the order of first appearance; the argument list
     * itself is changed and returned. Example: "2","1","2" becomes "2","1".
     */
    public static List<String> removeDuplicates(List<String> items) {
        //LinkedHashSet可以去掉重复，也可以保持插入顺序不变
        Set s = new LinkedHashSet();
        s.addAll(items);
        items.clear();
        items.addAll(s);
        return items;
    }

    /*** 按数字大小排序;
     *
     */
    public static class NumberComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            String str1 = (String) lhs;
            String str2 = (String) rhs;
            return compareByNumber(str1, str2);
        }

        public int compareByNumber(String str1, String str2) {
            double num1 = AppUtils.parseChineseNumber(str1);
            double num2 = AppUtils.parseChineseNumber(str2);

            // Higher values sort later. Equal values give 0. The list is
            // deduplicated first, so only distinct strings are compared.
            return Double.compare(num1, num2);
        }
    }

    /*** 缩放图片宽度
     *
     */
    private void scaleImagesToWidth() {
        // Injects a script that limits every img in the page to full width with auto height, so
        // appended question images fit the view; it runs after each data_append.
        final StringBuffer sb = new StringBuffer();
        sb.append("javascript:(function()")
                .append("{").append("var objs = document.getElementsByTagName('img');")
                .append(" for(var i=0;i<objs.length;i++) ")
                .append(" {")
                .append("var img = objs[i]; ")
                .append("   img.style.maxWidth = '100%';img.style.height='auto';")
                .append("}")
                .append("})()");


        //执行JS
        timuWebView.loadUrl(sb.toString());
    }

    /***
     * 追加页面数据
     * @param start
     * @param end
     */
    private void appendPageData(final boolean isAppend, final String start, final String end, final int sort) {
        // Sends beans from start up to end, exclusive, to the page as data_append(json, append
        // flag, sort), posted to the web view's thread. Nothing is sent when start is at or past
        // the list size or not above lastStartIndex, and an end past the size is clamped. Example:
        // with 12 beans, start 11 and end 21 send only the last bean.
        try {
            timuWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (Integer.parseInt(start) < answerModel.getList().size()) {
                            if (Integer.parseInt(start) > lastStartIndex) {
                                lastStartIndex = Integer.parseInt(start);

                                StringBuffer sb = new StringBuffer();

                                AnswerXiTiModels  cloneBean=new AnswerXiTiModels();

                                if (Integer.parseInt(end)>answerModel.getList().size()){
                                    cloneBean.setList(answerModel.getList().subList(Integer.parseInt(start),answerModel.getList().size()));
                                }else {
                                    cloneBean.setList(answerModel.getList().subList(Integer.parseInt(start),Integer.parseInt(end)));
                                }


                                // item_id_all is passed along whole, not sliced to the page.
                                cloneBean.setItem_id_all(answerModel.getItem_id_all());

                                sb.append(new Gson().toJson(cloneBean));

                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append("data_append(").append(sb.toString()).append(",").append(isAppend?1:0).append(",")
                                        .append(sort).append(")");

                                //调用WebView并传入字符串
                                timuWebView.evaluateJs(stringBuffer.toString());
                                //适应图片的宽度
                                scaleImagesToWidth();
                            }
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


    /***
     * 提交答案
     */
    private void submitAnswer() {
        //上传图片;
        if (!TextUtils.isEmpty(picturePath)) {
            showWaitingDialog();

            //获取图片名称;
            String photoName = picturePath.substring(picturePath.lastIndexOf("/") + 1);

            // The options carry the bare file name, taken after the last slash (for example b.jpg
            // from /x/b.jpg), and type 1.
            Map<String, String> options = new HashMap<>();
            options.put("name", photoName);
            options.put("type", "1");

            FileUploader.upload(new File(picturePath), options)
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(String uploadPath) {
                            // On success the uploaded path replaces the local one before the
                            // record is built, so the package name points at the upload while
                            // imagePaths keeps the local path.
                            dismissLoading();

                            //保存路径
                            picturePath = uploadPath;
                            saveAndSubmitRecord();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On failure only the loading dialog closes; nothing is saved and the
                            // screen stays open.
                            dismissLoading();

                            throwable.printStackTrace();
                        }
                    });
        } else {
            saveAndSubmitRecord();
        }
    }

    /***
     * 保存并提交答案
     */
    private void saveAndSubmitRecord() {
        // Building the record, writing it to the database and posting the event all run on an IO
        // thread; the chain is bound to the activity lifecycle until DESTROY through
        // bindUntilEvent.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                try {
                    //构建作答记录
                    CollectAnswerModel collectAnswerModel = new CollectAnswerModel();
                    List<CollectAnswerModel.AnswerBean> answerBeans = new ArrayList<>();

                    collectAnswerModel.setKid(kid);
                    collectAnswerModel.setImgAdressList(imagePaths);
                    collectAnswerModel.setZipPackageName(picturePath);
                    collectAnswerModel.setVersion(version);

                    CollectAnswerModel.AnswerBean answerBean;

                    answerBean = new CollectAnswerModel.AnswerBean();
                    // An empty questionList throws here; the exception reaches onError and is
                    // shown as a toast.
                    answerBean.setUuid(questionList.get(0).getUuid());
                    answerBean.setScore(questionList.get(0).getScore());
                    answerBean.setInput("");
                    answerBean.setRight(2);
                    answerBean.setOption("");
                    // The stored record for classUuid is edited and written back with
                    // saveOrUpdate.
                    ClassRecordModel recordModel = DbUtil.getClassRecordService().query(classUuid);

                    recordModel.setTitle(classTitle);
                    recordModel.setCommit_time(System.currentTimeMillis() + "");

                    //判断数据是否有效;
                    if (!TextUtils.isEmpty(answerBean.getInput()) || !TextUtils.isEmpty(picturePath)) {
                        recordModel.setSingle_correct(4);
                    } else {
                        recordModel.setSingle_correct(2);
                    }


                    answerBeans.add(answerBean);

                    collectAnswerModel.setAnswer(answerBeans);
                    recordModel.setAll_number("1");
                    recordModel.setIsCommited(true);
                    recordModel.setAnswer_json(AppUtils.getGson().toJson(collectAnswerModel));


                    //保存批改记录
                    DbUtil.getClassRecordService().saveOrUpdate(recordModel);
                    // Other subscribers learn of the new record through the classRecordUpdated
                    // event.
                    EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().classRecordUpdated));

                    emitter.onSuccess(AppUtils.getGson().toJson(collectAnswerModel));
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showToast(throwable.getMessage());
                    }

                    @Override
                    public void onSuccess(String answerJson) {
                        // Set before sending, so that an end message arriving later does not store
                        // an uncommitted record.
                        submitted = true;
                        //发送提交答案给PC
                        SocketManager.getInstance().sendMessage("41", answerJson);

                        finish();
                    }
                });
    }

    /***
     * 保存未提交的记录并关闭页面
     */
    private void saveRecordAndFinish() {
        //构建作答记录
        CollectAnswerModel collectAnswerModel = new CollectAnswerModel();
        List<CollectAnswerModel.AnswerBean> answerBeans = new ArrayList<>();

        collectAnswerModel.setKid(kid);

        CollectAnswerModel.AnswerBean answerBean;

        answerBean = new CollectAnswerModel.AnswerBean();
        // Unlike the submit path, this one checks for an empty questionList, so the record is
        // still saved, with uuid and score left unset.
        if (!questionList.isEmpty()) {
            answerBean.setUuid(questionList.get(0).getUuid());
            answerBean.setScore(questionList.get(0).getScore());
        }
        answerBean.setInput("");
        answerBean.setRight(2);
        answerBean.setOption("");
        // Any chosen image is dropped: the image list is cleared, and the record gets
        // single_correct 2 and isCommited false.
        imagePaths.clear();
        collectAnswerModel.setImgAdressList(imagePaths);

        answerBeans.add(answerBean);

        collectAnswerModel.setAnswer(answerBeans);

        // Runs synchronously, database write included, on whichever thread calls it.
        ClassRecordModel recordModel = DbUtil.getClassRecordService().query(classUuid);

        recordModel.setCommit_time(System.currentTimeMillis() + "");
        recordModel.setSingle_correct(2);
        recordModel.setAll_number("1");
        recordModel.setIsCommited(false);
        recordModel.setTitle(classTitle);
        recordModel.setAnswer_json(AppUtils.getGson().toJson(collectAnswerModel));

        //保存批改记录
        DbUtil.getClassRecordService().saveOrUpdate(recordModel);
        EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().classRecordUpdated));

        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        //移除下发记录;
        QuestionTypeCache.remove(classUuid);

        // timer is created in initData, so it is set by the time the activity is destroyed.
        timer.cancel();

        SocketManager.getInstance().removeListener(this);
    }

    @Override
    public void onMessage(String messageType, String messageText) {
        // Only message "43" is handled. The timer is restyled before parsing, so even a message
        // that fails to parse changes its look.
        if (messageType.equals("43")) {
            try {
                //改变计时器样式;
                timeLayout.setBackgroundResource(R.drawable.time_down_count_drawable);
                timeCountTv.setTextColor(getResources().getColor(R.color._E2443C));

                JSONObject timerObject = new JSONObject(messageText);

                // optInt gives 0 for a missing key. Example: {"EndSecond":60,"EndAnswer":0} starts
                // a 60-second countdown, while {"EndAnswer":1} stores the uncommitted record and
                // closes unless the answer was already submitted.
                int duration = timerObject.optInt("EndSecond");
                int end = timerObject.optInt("EndAnswer");

                if (end == 1) {
                    //保存记录并关闭页面
                    if (!submitted) {
                        saveRecordAndFinish();
                    }
                } else {
                    showToast("已开始倒计时");

                    startTimer(duration, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
