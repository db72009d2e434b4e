/*
 * Hosts a multi-page handwriting board. Pen events arrive through the PenActivityCallback methods
 * and are drawn on the WhiteBoardView; for device type 6 they are also recorded per page in
 * strokePoints, whose list index follows the board's block index. Adding, stepping and deleting
 * pages go through switchPage and the board's block calls, and switchPage first snapshots the page
 * being left when needRedraw is set. Building a note snapshots the current page, then
 * saveNotePages writes each page's points as BrushModel JSON .point files and copies the snapshots
 * to PNGs in a folder named by noteTimestamp. The note then either becomes a HandWriteModel record
 * plus an EventBus notice or is returned as the activity result, and the activity finishes. The
 * generating and switchingPage flags stop a build or page change from overlapping another, and
 * each Rx subscription is kept in disposables so disposeAll can cancel pending work.
 */
package cn.brarerix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.brarerix.R;
import cn.brarerix.model.Brush;
import cn.brarerix.model.BrushModel;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.hand_write.HandWriteModel;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ClickUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.SpUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ToastUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.ColorPickerView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;
import cn.seldevex.smart.k12cloud.commonmodule.widget.dialog.LoadingDialog;
import cn.seldevex.smart.k12cloud.commonmodule.widget.dialog.ProgressCancelListener;
import cn.selnolin.pen.callback.PenActivityCallback;
import cn.selnolin.pen.callback.PenManager;
import cn.selnolin.views.entity.UserEntity;
import cn.selnolin.views.symbol.DeviceType;
import cn.selnolin.views.symbol.StrokeBuilder;
import cn.selnolin.views.widget.WhiteBoardView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the pen callback, the click listener for the toolbar and page controls, and the
 * board's canvas callback, so device, UI and board events all meet on this one instance's fields.
 */
public class PenWriteActivity extends Activity implements View.OnClickListener, PenActivityCallback, WhiteBoardView.CanvasManageInterface {

    private ColorPickerView blackPicker;
    private PopupWindow colorPopup;
    private TextView verySmallText, smallText, middleText, bigText, extraLargeText;
    private LinearLayout verySmallLine, smallLine, middleLine, bigLine, extraLargeLine;
    private ColorPickerView yellowPicker, bluePicker, redPicker;
    private PopupWindow penWidthPopup;
    private RelativeLayout bottomView, topView;
    private PenManager penManager;
    private TextView titleText;
    private ImageView backImage;
    private IconTextView saveText, lastIcon, nextIcon;
    private WhiteBoardView whiteBoardView;
    private TextView numberText, deleteText, addText;
    private LinearLayout penIcon, colorIcon, resetIcon;
    private ImageView colorTipImage;//颜色笔的提示图标
    private List<WhiteBoardView> whiteBoardViews = new ArrayList<>();
    private static int maxPageLimit = 100;
    private int pageIndex = 0;
    /**
     * Reused buffer for getLocationOnScreen; it holds the x and then the y of the icon a popup is
     * anchored to.
     */
    private int[] locationOnScreen = new int[2];//起始位置
    private int shapeSize = 19;//17极细 18细小 19中 20粗 21极粗
    /**
     * Size whose label is currently highlighted; highlightShape compares it with shapeSize to know
     * which label to turn back to white.
     */
    private int lastShapeSize = 19;
    private int penColorType = 1;//1黑   2黄   3蓝    4红
    /**
     * One point list per page, kept in the same order as the board's blocks. Pen points are
     * appended at whiteBoardView.getBlockIndex(), a new page inserts an empty list beside the
     * current one, and deleting a page removes its entry, so a mismatch would file strokes under
     * the wrong page.
     */
    private List<List<Brush.PointsBean.PBean>> strokePoints = new ArrayList<>();
    private int selectedTool = -1;//选中的工具 -1.无 0.笔 1.颜色
    private LinearLayout editLayout;
    /**
     * Overwritten in onCreate from the numMax extra, which defaults to 20; the add-page click and
     * navigatePage both compare against it.
     */
    private int maxPages = 4;//最大页数
    /**
     * Paths of each .point and .png file written by the current note build; cleared at the start
     * of every build and returned as the activity result when the note is not saved to the
     * database.
     */
    private ArrayList<String> pointFilePaths = new ArrayList<>();
    /**
     * Snapshot PNG paths collected by switchPage, each distinct path at most once; saveNotePages
     * copies every entry into the note folder, and page deletion removes the entry at the deleted
     * index.
     */
    private ArrayList<String> pageImagePaths = new ArrayList<>();
    private int pendingCount = 0;
    private Handler handler = new Handler();

    //PEN ACTION
    private Timer timer;
    private Long zeroTime = 0L;
    private float penX = 0;
    private float penY = 0;
    private int penScale = 1;
    private long startTime = 0;
    private long createTime = 0;
    private int screenWidth;
    private int screenHeight;
    private boolean penUpFlag = true;// 抬笔
    private boolean penDownFlag = true;// 落笔
    private boolean penDrawing = false;// 正在画线 记录是点还是线
    /**
     * Comma-joined form of the same paths for the database record; each append leaves a trailing
     * comma that is cut off before saving.
     */
    private String pointFilePathList = "";
    /**
     * Read from the isNeedSaveToDb extra; it chooses between the database-plus-EventBus ending and
     * the activity-result ending of a note build.
     */
    private boolean saveToDb = false;
    /**
     * Read from the file_pre extra. It is added arithmetically to the page counter when file names
     * are built, so page 1 with prefix 2 gives 3 before the suffix, not "12".
     */
    private int filePrefix = 0;// 文件前缀 生成多条笔记不重名
    private boolean generating = false;// 正在生成笔记  防重复生成笔记
    /**
     * Set once in initNote. It names the note folder under the class record directory and is
     * returned as both the note id and the note key.
     */
    private long noteTimestamp = 0;// 笔记创建时间戳
    private UserEntity userEntity = new UserEntity();
    /**
     * An underscore followed by the creation time in milliseconds, so file names from different
     * notes with the same page number and prefix differ.
     */
    private String fileSuffix = "";// 文件后缀 生成笔记重名
    /**
     * Set when the current page is drawn on or cleared, and by the add-page click. switchPage
     * snapshots the page only when this is set or when building a note, and resets it afterwards.
     */
    private boolean needRedraw = false;// 画面需要重绘
    private boolean isPaused = false;//activity暂停
    /**
     * True from the start of switchPage until its Single succeeds or fails; the page buttons
     * ignore clicks in that time.
     */
    private boolean switchingPage = false;//正在换页
    /**
     * Subscriptions of every Rx chain started here; disposeAll cancels and forgets them.
     */
    private List<Disposable> disposables = new ArrayList<>();//所有rx操作
    /**
     * Pages serialized so far in the current build; the build counts as finished when this equals
     * strokePoints.size().
     */
    private int savedCount = 0;//已保存笔记数量

    //LoadingDialog
    private LoadingDialog loadingDialog;
    private Brush brush = new Brush();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate and setContentView, so it is already in place when the
        // layout is inflated.
        com.noober.background.BackgroundLibrary.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pen_write_layout);
        // Views must be bound before anything below touches saveText, titleText or the board.
        initViews();
        EventBus.getDefault().register(this);
        // The adapter overrides initPen with an empty body; this activity is passed as the
        // callback that receives pen events.
        penManager = new PenManagerAdapter(this, this);
        saveText.setText("完成");
        saveText.setTextColor(ContextCompat.getColor(this, R.color._40C873));
        saveText.setTextSize(17);
        // Without these extras the activity uses 20 pages, no database save and prefix 0.
        maxPages = getIntent().getIntExtra("numMax", 20);
        saveToDb = getIntent().getBooleanExtra("isNeedSaveToDb", false);
        filePrefix = getIntent().getIntExtra("file_pre", 0);
        screenWidth = DisplayUtil.getScreenSize(this)[0];
        screenHeight = DisplayUtil.getScreenSize(this)[1];
        createTime = System.currentTimeMillis();
        // Restores the connected title from the stored hand_write_pen flag; onStateChanged updates
        // the title later as the connection changes.
        if (SpUtils.getBoolean(this, "hand_write_pen", false)) {
            titleText.setText("手写板已连接");
        }
        // Runs last because it configures the board and builds both popups, which need the views
        // bound above.
        initNote();
    }

    public void initViews() {
        bottomView = (RelativeLayout) findViewById(R.id.bottomView);
        lastIcon = (IconTextView) findViewById(R.id.tvLast);
        lastIcon.setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.tvNumber);
        numberText.setOnClickListener(this);
        nextIcon = (IconTextView) findViewById(R.id.tvNext);
        nextIcon.setOnClickListener(this);
        deleteText = (TextView) findViewById(R.id.tvDelete);
        deleteText.setOnClickListener(this);
        addText = (TextView) findViewById(R.id.tvAdd);
        addText.setOnClickListener(this);
        penIcon = (LinearLayout) findViewById(R.id.icon_pen);
        penIcon.setOnClickListener(this);
        colorIcon = (LinearLayout) findViewById(R.id.icon_color);
        colorIcon.setOnClickListener(this);
        resetIcon = (LinearLayout) findViewById(R.id.icon_reset);
        resetIcon.setOnClickListener(this);
        colorTipImage = (ImageView) findViewById(R.id.color_tip_iv);
        titleText = (TextView) findViewById(R.id.normal_topbar_title);
        saveText = (IconTextView) findViewById(R.id.normal_topbar_right2);
        saveText.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.normal_topbar_back);
        backImage.setOnClickListener(this);
        topView = (RelativeLayout) findViewById(R.id.topView);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        whiteBoardView = (WhiteBoardView) findViewById(R.id.white_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts a new note. The first page's empty point list goes in at index 0, the timestamp picks
     * the note folder, and the board is pointed at that folder with touch writing off before it
     * refreshes. Both popups are built here, so the pen width and color pickers exist before any
     * tool click.
     */
    private void initNote() {
        List<Brush.PointsBean.PBean> pointsBeans = new ArrayList<>();
        strokePoints.add(pageIndex, pointsBeans);
        noteTimestamp = System.currentTimeMillis();
        fileSuffix = "_" + System.currentTimeMillis();
        if (whiteBoardView != null) {
            whiteBoardView.setIsTouchWrite(false);
            whiteBoardView.setLoadIgnorePhoto(false);
            whiteBoardView.setCurrentBlock(-1);
            // The board's data directory is the same <class record dir>/<noteTimestamp>/ folder
            // that the note's .point and .png files are written to.
            whiteBoardView.setDataSaveDir(FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + noteTimestamp + "/");
            whiteBoardView.refresh();
        }

        resetPageState();
        initShapePicker();
        initColorPicker();
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * Dispatches all the toolbar and page controls. Page changes are ignored while switchingPage
     * is set, and ClickUtils filters fast repeated taps per view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdd:
                if (ClickUtils.isFastClick(R.id.tvAdd)) return;
                // The guards run in order: repeat tap, page cap, page change in progress, and
                // adding only from the last page. Any one of them returning skips the add.
                if (whiteBoardView.getBlockList().size() >= maxPages) {//最多maxPages页
                    showToast("已达到最大页数");
                    return;
                }
                if (switchingPage) return;
                if (!whiteBoardView.isLastBlock()) return;
                // Resetting both flags makes onBoardEvent treat the next pen down and up on the
                // new page as the first ones, and needRedraw makes switchPage snapshot the page
                // being left.
                penDownFlag = true;
                penUpFlag = true;
                needRedraw = true;
                switchPage(2);
                break;
            case R.id.tvLast:
                if (switchingPage) return;
                if (ClickUtils.isFastClick(R.id.tvLast)) return;
                switchPage(0);
                break;
            case R.id.tvNext://下一页
                if (switchingPage) return;
                if (ClickUtils.isFastClick(R.id.tvNext)) return;
                switchPage(1);
                break;
            case R.id.tvDelete://删除一页
                if (ClickUtils.isFastClick(R.id.tvDelete)) return;
                if (whiteBoardView.getBlockList().size() == 1) {//至少有一页
                    showToast("至少保留一页");
                    return;
                }
                if (switchingPage) return;
                dismissPopups();
                // The page's points are dropped first; getBlockIndex still points at the deleted
                // page until the navigation below.
                strokePoints.remove(whiteBoardView.getBlockIndex());
                // The int sum is formed before the suffix is appended, the same int-first sum
                // saveNotePages uses for its PNG names; block 2 with prefix 1 gives "3" followed
                // by the suffix.
                String name = whiteBoardView.getBlockIndex() + filePrefix + fileSuffix;
                String filePath = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + noteTimestamp + "/" + name + ".png";
                // A snapshot entry is removed only when the page is not the last one, or when it
                // is the last one and the entry count equals the page count. Deleting the last of
                // 3 pages with only 2 entries leaves the list untouched.
                if (whiteBoardView.getBlockIndex() < whiteBoardView.getBlockList().size() - 1 ||
                        (whiteBoardView.getBlockIndex() == whiteBoardView.getBlockList().size() - 1 && pageImagePaths.size() == whiteBoardView.getBlockList().size())) {
                    FileHelper.getInstance().deleteRecursively(filePath);
                    pageImagePaths.remove(whiteBoardView.getBlockIndex());
                }
                // The board moves to a neighbour before the deleted block is removed. From the
                // first page it steps forward and removes the block now at index-1; otherwise it
                // steps back and removes the block at index+1.
                if (whiteBoardView.isFirstBlock()) {
                    navigatePage(1);
                    whiteBoardView.getBlockList().remove(whiteBoardView.getBlockIndex() - 1);
                } else {
                    goToPreviousPage();
                    whiteBoardView.getBlockList().remove(whiteBoardView.getBlockIndex() + 1);
                }

                selectedTool = -1;
                updateToolButtons();
                break;
            case R.id.icon_pen://笔工具
                dismissPopups();
                if (penWidthPopup != null) {
                    if (penWidthPopup.isShowing()) {
                        penWidthPopup.dismiss();
                    } else {
                        // Places the popup to the left of the icon, top-aligned: an icon at x=1000
                        // with a 300 px popup and 5 dp equal to 10 px gives x=690.
                        int width = penWidthPopup.getWidth();
                        penIcon.getLocationOnScreen(locationOnScreen);
                        penWidthPopup.showAtLocation(penIcon, Gravity.NO_GRAVITY, locationOnScreen[0] - width - DisplayUtil.dipToPx(this, 5.0F), locationOnScreen[1]);
                        // The popup's dismiss listener sets selectedTool back to -1, so the
                        // highlight lasts only while the popup is open.
                        selectedTool = 0;
                        updateToolButtons();
                    }
                }
                break;
            case R.id.icon_color://颜色工具
                dismissPopups();
                if (colorPopup != null) {
                    if (colorPopup.isShowing()) {
                        colorPopup.dismiss();
                    } else {
                        int width = colorPopup.getWidth();
                        colorIcon.getLocationOnScreen(locationOnScreen);
                        colorPopup.showAtLocation(colorIcon, Gravity.NO_GRAVITY, locationOnScreen[0] - width - DisplayUtil.dipToPx(this, 5.0F), locationOnScreen[1]);
                        selectedTool = 1;
                        updateToolButtons();
                    }
                }
                break;
            case R.id.icon_reset://清除工具
                showClearDialog();
                break;
            case R.id.normal_topbar_back://返回
                onBackPressed();
                break;
            case R.id.normal_topbar_right2://保存笔记工具
                generateNote();
                break;
        }
    }

    /**
     * Cancels every tracked Rx chain, including a running note build or back-press check, and
     * empties the list so later additions start fresh.
     */
    private void disposeAll() {
        for (Disposable dis : disposables) {
            dis.dispose();
        }
        disposables.clear();
    }

    //跳转到对应的page
    private void switchPage(int act) {//0.prevPage 1.nextPage 2.newPage -1.截图后生成笔记
        // While a note is being generated, only the build's own call (-1) gets through; ordinary
        // page moves return at once.
        if (generating && act != -1) return;
        switchingPage = true;
        // Cancels anything still pending before this page change is tracked.
        disposeAll();
        // Both subscribe and observe run on the main thread, so the snapshot and board calls
        // happen on the UI thread before onSuccess.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) throws Exception {
                try {
                    // The page being left is captured only if it changed, or always when building
                    // a note; its path is added once even if the same page is snapshotted again.
                    if (needRedraw || act == -1) {
                        whiteBoardView.snapshot(false, new WhiteBoardView.SnapshotCallback() {
                            @Override
                            public void onSnapshotSaved(String path) {
                                if (!pageImagePaths.contains(path)) {
                                    pageImagePaths.add(path);
                                }
                            }
                        });
                    }
                    if (act == 0) {
                        goToPreviousPage();
                    } else if (act == 1) {
                        navigatePage(act);
                    } else if (act == 2) {
                        // A new page gets an empty point list right after the current one, or at
                        // the end when on the last page, which keeps strokePoints aligned with the
                        // block the board inserts.
                        List<Brush.PointsBean.PBean> pointsBeans = new ArrayList<>();
                        if (whiteBoardView.isLastBlock()) {
                            strokePoints.add(pointsBeans);
                        } else {
                            strokePoints.add(whiteBoardView.getBlockIndex() + 1, pointsBeans);
                        }
                        navigatePage(act);
                    }
                    e.onSuccess("");
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Tracking is cleared before saveNotePages runs; if it were cleared
                        // afterwards, the build's freshly added subscription would be disposed
                        // with the rest.
                        disposeAll();
                        if (act == -1) {
                            saveNotePages();
                        }
                        dismissPopups();
                        resetPageState();
                        selectedTool = -1;
                        updateToolButtons();
                        needRedraw = false;
                        switchingPage = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure also clears both flags, so the page buttons work again.
                        e.printStackTrace();
                        needRedraw = false;
                        switchingPage = false;
                    }
                });
    }

    /**
     * Paints the selected tool icon in the accent color and the others grey. Any value other than
     * 0 or 1, including -1, greys all three, and the reset icon is never highlighted.
     */
    private void updateToolButtons() {
        switch (selectedTool) {
            case 0://笔
                penIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._40C873));
                colorIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._4A4A4A));
                resetIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._4A4A4A));
                break;
            case 1://颜色
                colorIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._40C873));
                penIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._4A4A4A));
                resetIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._4A4A4A));
                break;
            default:
                penIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._4A4A4A));
                colorIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._4A4A4A));
                resetIcon.setBackgroundColor(ContextCompat.getColor(this, R.color._4A4A4A));
                break;
        }
    }

    /**
     * Dismissing a popup fires its listener, which also resets selectedTool and repaints the tool
     * icons.
     */
    private void dismissPopups() {
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
        if (penWidthPopup != null && penWidthPopup.isShowing()) {
            penWidthPopup.dismiss();
        }
    }

    private void generateNote() {
        // The generating flag blocks repeat taps until the build ends in onComplete or onError of
        // saveNotePages.
        if (generating) {
            showToast("正在为您生成笔记,请勿重复操作");
            return;
        }
        generating = true;
        savedCount = 0;
        pointFilePaths.clear();
        pointFilePathList = "";
        // pointFilePaths was just cleared, so this branch runs whenever strokePoints has any page.
        // It snapshots the current page first, and switchPage then calls saveNotePages on success.
        // The direct branch runs only when strokePoints is empty.
        if (pointFilePaths.size() < strokePoints.size()) {
            showLoading();
            switchPage(-1);
        } else {
            showLoading();
            saveNotePages();
        }
    }

    /**
     * Runs on the io scheduler. Each page's list becomes an inner Observable that serializes that
     * page synchronously on subscription, so pages are handled one after another in list order,
     * and savedCount doubles as the page number in file names. After the last page it copies the
     * snapshots and, when asked, writes the database record; the observer then reports and
     * finishes on the main thread.
     */
    private void saveNotePages() {//保存页
        Observable.fromIterable(strokePoints)
                .flatMap(new Function<List<Brush.PointsBean.PBean>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(final List<Brush.PointsBean.PBean> offlinePoints) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> e) throws Exception {
                                try {
                                    BrushModel brushModel = new BrushModel();
                                    // Every page records the same board size, taken from
                                    // StrokeBuilder for the A5 device type.
                                    brushModel.setWidth((int) StrokeBuilder.getWidth(DeviceType.UG_A5, true));
                                    brushModel.setHeight((int) StrokeBuilder.getHeight(DeviceType.UG_A5, true));
                                    if (offlinePoints != null && !offlinePoints.isEmpty()) {
                                        List<BrushModel.PointsBean> pointsBeans = new ArrayList<>();
                                        BrushModel.PointsBean pointsBean = new BrushModel.PointsBean();
                                        List<BrushModel.PointsBean.PBean> pBeans = new ArrayList<>();
                                        for (int i = 0; i < offlinePoints.size(); i++) {
                                            // Splits a page into strokes. Index 0 always starts
                                            // the stroke and later points with state 17 extend it;
                                            // any other state, or the page's last point, closes it
                                            // with the color and width of the point before. The
                                            // closing point itself is not copied, so states
                                            // x,17,17,y,17,17 give strokes [p0,p1,p2] and [p4].
                                            if (i > 0 && offlinePoints.get(i).getState() != 17 || i == offlinePoints.size() - 1) {
                                                if (!pBeans.isEmpty()) {
                                                    pointsBean.setP(pBeans);
                                                    pointsBean.setColor(offlinePoints.get(i - 1).getColor());
                                                    pointsBean.setWidth(offlinePoints.get(i - 1).getWidth());
                                                    pointsBeans.add(pointsBean);
                                                }
                                                pBeans = new ArrayList<>();
                                                pointsBean = new BrushModel.PointsBean();
                                            } else {
                                                BrushModel.PointsBean.PBean pBean = new BrushModel.PointsBean.PBean();
                                                pBean.setY(offlinePoints.get(i).getY());
                                                pBean.setX(offlinePoints.get(i).getX());
                                                pBeans.add(pBean);
                                            }
                                        }
                                        brushModel.setPoints(pointsBeans);
                                    } else {
                                        // An empty page still produces a .point file, with an
                                        // empty stroke list.
                                        brushModel.setPoints(new ArrayList<BrushModel.PointsBean>());
                                    }
                                    String pointStr = AppUtils.getGson().toJson(brushModel);
                                    // savedCount + filePrefix is int addition; page 1 with prefix
                                    // 0 and suffix "_7" gives "1_7.point".
                                    String name = savedCount + filePrefix + fileSuffix;
                                    savePointFile(pointStr, name, noteTimestamp);
                                    savedCount++;
                                    //生成笔记完成
                                    if (savedCount == strokePoints.size()) {
                                        FileInputStream is = null;
                                        FileOutputStream fos = null;
                                        // Copies each snapshot, skipping any path that contains
                                        // .point, to <prefix+i><suffix>.png in the note folder in
                                        // 1024-byte chunks. The loop index numbers the copies, and
                                        // each copy's path joins both path lists.
                                        for (int i = 0; i < pageImagePaths.size(); i++) {
                                            if (pageImagePaths.get(i).contains(".point")) {
                                                continue;
                                            }
                                            String fileName = filePrefix + i + fileSuffix + ".png";
                                            String filePath = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + noteTimestamp + "/" + fileName;
                                            pointFilePathList = pointFilePathList + filePath + ",";
                                            pointFilePaths.add(filePath);
                                            File rootFile = new File(FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + noteTimestamp + "/");
                                            if (!rootFile.exists()) {//根目录
                                                rootFile.mkdir();
                                            }
                                            File file = new File(pageImagePaths.get(i));
                                            is = new FileInputStream(file);
                                            fos = new FileOutputStream(filePath);
                                            byte[] buffer = new byte[1024];
                                            int count = 0;
                                            while (true) {
                                                count = is.read(buffer);
                                                if (count == -1) {
                                                    break;
                                                }
                                                fos.write(buffer, 0, count);
                                            }
                                            fos.close();
                                            is.close();
                                        }
                                        fos.flush();
                                        fos.close();
                                        is.close();
                                        String rootPath = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + noteTimestamp + "/";
                                        // The title is a fixed label followed by the note time
                                        // formatted as yyyyMMdd HH:mm.
                                        String title = "随堂笔记 " + AppUtils.formatDate(noteTimestamp, new SimpleDateFormat("yyyyMMdd HH:mm"));
                                        if (saveToDb) {
                                            pointFilePaths = (ArrayList<String>) AppUtils.copyList(pointFilePaths);
                                            HandWriteModel handWriteModel = new HandWriteModel();
                                            handWriteModel.setTitle(title);
                                            // The primary key is taken at save time, separately
                                            // from noteTimestamp.
                                            handWriteModel.setPriKey(System.currentTimeMillis() + "");
                                            // Drops the trailing comma from the joined path list;
                                            // an empty list stays empty.
                                            handWriteModel.setLocal_path(TextUtils.isEmpty(pointFilePathList) ? "" : pointFilePathList.substring(0, pointFilePathList.length() - 1));
                                            handWriteModel.setCourse_id("-1");
                                            handWriteModel.setCreate_time(noteTimestamp + "");
                                            handWriteModel.setReserve_1(strokePoints.size() + "");//额外字段 保存笔记页数
                                            DbUtil.getHandWriteService().saveOrUpdate(handWriteModel);
                                        }
                                    }
                                    // Each page emits once and completes; once every inner source
                                    // has completed, the outer observer's onComplete runs.
                                    e.onNext("");
                                    e.onComplete();
                                } catch (Exception e1) {
                                    e.onError(e1);
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {
                    }

                    // Any failure, including the RuntimeException that savePointFile throws, ends
                    // the build: the loading dialog goes away, generating clears so the user can
                    // retry, and the activity stays open.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissLoading();
                        generating = false;
                        showToast("生成笔记失败");
                    }

                    @Override
                    public void onComplete() {
                        // Only a build that serialized every page finishes the activity, ending
                        // either with an EventBus notice after the database save or with RESULT_OK
                        // and the hand_write_path list.
                        if (savedCount == strokePoints.size()) {
                            dismissLoading();
                            generating = false;
                            showToast("生成笔记成功");
                            if (saveToDb) {
                                EventBus.getDefault().post(new EventMessage(RequestCodes.getInstance().handWriteSaveCode));
                            } else {
                                Intent data = new Intent();
                                data.putStringArrayListExtra("hand_write_path", pointFilePaths);
                                setResult(RESULT_OK, data);
                            }
                            finish();
                        }
                    }
                });
    }

    /**
     * Writes one page's stroke JSON to <package dir>/<noteTimestamp>/<name>.point and records the
     * path in both path lists. Exceptions are printed and rethrown, so the caller fails the
     * note.
     */
    private void savePointFile(String pointStr, String name, Long noteTimestamp) {//保存笔迹文件
        try {
            String rootPath = FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString() + "/" + noteTimestamp + "/";
            String fileName = name + ".point";
            pointFilePathList = pointFilePathList + rootPath + fileName + ",";
            File rootFile = new File(rootPath);
            if (!rootFile.exists()) {//根目录
                rootFile.mkdir();
            }
            File excelFile = new File(rootPath, fileName);
            // The FileOutputStream below truncates an existing file, so rebuilding overwrites a
            // page file of the same name.
            if (!excelFile.exists()) {//文件
                excelFile.createNewFile();
            }
            FileOutputStream os = new FileOutputStream(excelFile);
            os.write(pointStr.getBytes());
            os.flush();
            os.close();
            // The path joins pointFilePaths only after a successful write, whereas
            // pointFilePathList received it before the write.
            pointFilePaths.add(rootPath + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Does not call super. A scan for any non-empty page runs on io; then, on the main thread, the
     * activity either finishes directly or asks whether to build a note first. Choosing yes leaves
     * the finish to the note build.
     */
    @Override
    public void onBackPressed() {
        Single.create(new SingleOnSubscribe<Boolean>() {//未修改直接返回
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    boolean isModified = false;
                    for (List<Brush.PointsBean.PBean> pointsBeans : strokePoints) {
                        if (!pointsBeans.isEmpty()) {
                            isModified = true;
                            break;
                        }
                    }
                    e.onSuccess(isModified);
                } catch (Exception e1) {
                    e.onError(e1);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(Boolean isModified) {
                        if (isModified) {
                            ConfirmDialog.show(PenWriteActivity.this,
                                    "提示", "是否生成笔记?",
                                    "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            generateNote();
                                        }
                                    }, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // If the check itself fails, the activity just closes.
                        finish();
                    }
                });
    }

    private void showClearDialog() {
        new AlertDialog.Builder(this)
                .setTitle("清除笔记")
                .setMessage("清除后，所有笔记将清空")
                .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the page as changed so the next switch snapshots it. The current
                        // page's recorded points in strokePoints are cleared as well.
                        needRedraw = true;
                        // Only the page at getBlockIndex() is cleared, in both the point list and
                        // the board.
                        if (whiteBoardView != null) {
                            strokePoints.get(whiteBoardView.getBlockIndex()).clear();
                            whiteBoardView.cleanTrails();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    //颜色面板
    private void initColorPicker() {
        // Measures the unattached layout with UNSPECIFIED specs so the popup can be created at the
        // content's natural size.
        View view = LayoutInflater.from(this).inflate(R.layout.tools_pop_color_picker, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        blackPicker = (ColorPickerView) view.findViewById(R.id.balck);
        yellowPicker = (ColorPickerView) view.findViewById(R.id.yellow);
        bluePicker = (ColorPickerView) view.findViewById(R.id.blue);
        redPicker = (ColorPickerView) view.findViewById(R.id.red);
        colorPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        colorPopup.setTouchable(true);
        colorPopup.setFocusable(true);
        colorPopup.setBackgroundDrawable(new BitmapDrawable());
        colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectedTool = -1;
                updateToolButtons();
            }
        });
        // Black starts checked, matching penColorType's initial value of 1.
        blackPicker.setChecked(true);
        getPenColorValue();
        // Each color handler checks its own picker, then unchecks the picker of the old
        // penColorType before overwriting it, so the order of these calls decides which picker is
        // cleared. Tapping the color that is already checked only closes the popup.
        redPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!redPicker.getChecked()) {
                    redPicker.setChecked(true);
                    colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));
                    uncheckColorPicker();
                    penColorType = 4;
                    getPenColorValue();
                }
                colorPopup.dismiss();
            }
        });
        bluePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bluePicker.getChecked()) {
                    bluePicker.setChecked(true);
                    colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_blue_soild));
                    uncheckColorPicker();
                    penColorType = 3;
                    getPenColorValue();
                }
                colorPopup.dismiss();
            }
        });
        blackPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blackPicker.getChecked()) {
                    blackPicker.setChecked(true);
                    colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_black_soild));
                    uncheckColorPicker();
                    penColorType = 1;
                    getPenColorValue();
                }
                colorPopup.dismiss();
            }
        });
        yellowPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!yellowPicker.getChecked()) {
                    yellowPicker.setChecked(true);
                    colorTipImage.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_yellow_soild));
                    uncheckColorPicker();
                    penColorType = 2;
                    getPenColorValue();
                }
                colorPopup.dismiss();
            }
        });
    }

    /**
     * Maps penColorType 1 to 4 to a color resource; unknown values fall back to the type-1 color.
     */
    private int getPenColor() {
        switch (penColorType) {
            case 1:
                return ContextCompat.getColor(this, R.color._112233);
            case 2:
                return ContextCompat.getColor(this, R.color._ffff00);
            case 3:
                return ContextCompat.getColor(this, R.color._007AFF);
            case 4:
                return ContextCompat.getColor(this, R.color._ff3b30);
            default:
                return ContextCompat.getColor(this, R.color._112233);
        }
    }

    /**
     * 笔的宽度面板
     */
    private void initShapePicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.tools_pen_shape_picker, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        verySmallText = (TextView) view.findViewById(R.id.Verysmall);
        smallText = (TextView) view.findViewById(R.id.small);
        middleText = (TextView) view.findViewById(R.id.middle);
        bigText = (TextView) view.findViewById(R.id.big);
        extraLargeText = (TextView) view.findViewById(R.id.Extralarge);
        verySmallLine = (LinearLayout) view.findViewById(R.id.line_Verysmall);
        smallLine = (LinearLayout) view.findViewById(R.id.line_small);
        middleLine = (LinearLayout) view.findViewById(R.id.line_middle);
        bigLine = (LinearLayout) view.findViewById(R.id.line_big);
        extraLargeLine = (LinearLayout) view.findViewById(R.id.line_Extralarge);
        penWidthPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        penWidthPopup.setTouchable(true);
        penWidthPopup.setFocusable(true);
        penWidthPopup.setBackgroundDrawable(new BitmapDrawable());
        penWidthPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                selectedTool = -1;
                updateToolButtons();
            }
        });
        // The middle label starts highlighted, matching shapeSize and lastShapeSize of 19.
        middleText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
        getPenWidth();
        // Each row sets shapeSize, moves the highlight and closes the popup; the width itself is
        // read from shapeSize whenever points are recorded or the board asks for it.
        verySmallLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeSize = 17;
                getPenWidth();
                highlightShape(shapeSize);
                penWidthPopup.dismiss();
            }
        });
        smallLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeSize = 18;
                getPenWidth();
                highlightShape(shapeSize);
                penWidthPopup.dismiss();
            }
        });
        middleLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeSize = 19;
                getPenWidth();
                highlightShape(shapeSize);
                penWidthPopup.dismiss();
            }
        });
        bigLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeSize = 20;
                getPenWidth();
                highlightShape(shapeSize);
                penWidthPopup.dismiss();
            }
        });
        extraLargeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shapeSize = 21;
                getPenWidth();
                highlightShape(shapeSize);
                penWidthPopup.dismiss();
            }
        });
    }

    /**
     * Highlights the new size's label, then turns the previous one white only if it differs. Going
     * from 19 to 17 turns label 17 blue and label 19 white and sets lastShapeSize to 17; choosing
     * 19 again while at 19 changes nothing.
     */
    private void highlightShape(int shapeSize) {
        switch (shapeSize) {
            case 17:
                verySmallText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
            case 18:
                smallText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
            case 19:
                middleText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
            case 20:
                bigText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
            case 21:
                extraLargeText.setBackgroundResource(R.drawable.comm_bag_circle_blue);
                break;
        }
        if (lastShapeSize != this.shapeSize) {
            resetShapeHighlight(lastShapeSize);
        }
    }

    private void resetShapeHighlight(int lastShapeSize) {
        switch (lastShapeSize) {
            case 17:
                verySmallText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
            case 18:
                smallText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
            case 19:
                middleText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
            case 20:
                bigText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
            case 21:
                extraLargeText.setBackgroundResource(R.drawable.comm_bag_circle_white);
                break;
        }
        // Here shapeSize is the field, since the parameter shadows only lastShapeSize.
        this.lastShapeSize = shapeSize;
    }

    /**
     * Sizes 17 to 21 map to widths 1 to 5, so 20 gives 4; any other value gives the middle width
     * 3.
     */
    private int getPenWidth() {
        switch (shapeSize) {
            case 17:
                return 1;
            case 18:
                return 2;
            case 19:
                return 3;
            case 20:
                return 4;
            case 21:
                return 5;
            default:
                return 3;
        }
    }

    /**
     * Must run before penColorType changes, because it clears the picker of the current type.
     */
    private void uncheckColorPicker() {
        switch (penColorType) {
            case 1:
                blackPicker.setChecked(false);
                break;
            case 2:
                yellowPicker.setChecked(false);
                break;
            case 3:
                bluePicker.setChecked(false);
                break;
            case 4:
                redPicker.setChecked(false);
                break;
        }
    }

    @Override
    public void onPenServiceError(String msg) {
    }

    /**
     * Routes one pen sample by device type. Type 3 is rotated 270 degrees by StrokeBuilder before
     * drawing. Type 6 is drawn as type 3 with raw coordinates and is also recorded on the current
     * page with the current color, width and state. Other types are forwarded unchanged.
     */
    @Override
    public void onPenPositionChanged(int type, int x, int y, int scale, byte action) {
        // Action 16 is passed on, and stored, as 0.
        if (action == 16) {
            action = 0;
        }
        if (type == 3) {//坐标需按设备旋转换算
            StrokeBuilder builder = new StrokeBuilder();
            builder.setDeviceType(type);
            builder.setRotation(270);
            builder.setRawX(x);
            builder.setRawY(y);
            float px = builder.getX();
            float py = builder.getY();
            whiteBoardView.onPenEvent(DeviceType.toDeviceType(type), (int) px, (int) py, scale, action);
        } else if (type == 6) {//记录笔迹点 按当前颜色宽度
            // Marks the page for a snapshot on the next switch.
            needRedraw = true;
            Brush.PointsBean.PBean pBean = new Brush.PointsBean.PBean();
            pBean.setX(x);
            pBean.setY(y);
            pBean.setP(scale);
            pBean.setColor(toHexColor(getPenColor()));
            pBean.setWidth(getPenWidth());//value=1~5;
            pBean.setState(action);
            // Appends to the list at the board's current block index, which strokePoints keeps in
            // step with the pages.
            strokePoints.get(whiteBoardView.getBlockIndex()).add(pBean);
            whiteBoardView.onPenEvent(DeviceType.toDeviceType(3), x, y, scale, action);
        } else {
            whiteBoardView.onPenEvent(DeviceType.toDeviceType(type), x, y, scale, action);
        }
    }

    private String toHexColor(int color) {
        // The four masks together cover all 32 bits, so the result is the full ARGB int in
        // lowercase hex without leading zeros: 0xFF0000FF gives "#ff0000ff", and 0x000000FF gives
        // "#ff".
        return "#" + Integer.toHexString(color & 0xFF | color & 0xFF0000 | color & 0xFF00 | color & 0xFF000000);
    }

    @Override
    public void onStateChanged(int state, String msg) {
        // State 6 shows the connected title and state 7 the disconnected one; other states leave
        // the title unchanged.
        if (state == 6) {
            titleText.setText("手写板已连接");
        } else if (state == 7) {
            titleText.setText("手写板未连接");
        }
    }

    @Override
    public void onUgeePenWidthAndHeight(int horizontal, int vertical, int userIdLength) {
        // Stores the reported extent in StrokeBuilder's static fields, so it applies to every
        // StrokeBuilder user in the process.
        StrokeBuilder.height = vertical;
        StrokeBuilder.width = horizontal;
    }

    @Override
    public void onUgeeBattery(int battery) {
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.UG_A5;
    }

    /**
     * Board queries read the same width and color that recorded points use.
     */
    @Override
    public float getPenWidthValue() {
        return getPenWidth();
    }

    @Override
    public int getPenColorValue() {
        return getPenColor();
    }

    @Override
    public boolean isLandscapeMode() {
        return isLandscape();
    }

    @Override
    public boolean isPenEnabled() {
        return true;
    }

    /**
     * On pen down, penDrawing becomes true only if a down was already seen since the flags were
     * last reset; pen up likewise sets it false only after an earlier up. The add-page click
     * resets both flags to true. The event is always reported as handled.
     */
    @Override
    public boolean onBoardEvent(WhiteBoardView.BoardEvent type, Object obj) {
        switch (type) {
            case BOARD_AREA_COMPLETE://写完
                if (whiteBoardView != null) {
                    whiteBoardView.completeDrawArea();
                }
                break;
            case PEN_DOWN://落笔
                if (!penDownFlag) {
                    penDrawing = true;
                }
                penDownFlag = false;
                break;
            case PEN_UP://抬笔
                if (!penUpFlag) {
                    penDrawing = false;
                }
                penUpFlag = false;
                break;
        }
        return true;
    }

    @Override
    public void onTouchPoint(float x, float y, int scale, byte state, int device) {
    }

    /**
     * Shows the board's page label and greys the page buttons that would do nothing: previous on
     * the first page, delete with one page, and add away from the last page. Only the colors
     * change; onClick repeats its own checks.
     */
    @Override
    public void onPageLabelChanged(String text) {
        numberText.setText(text);
        if (whiteBoardView.getBlockList().size() > 1 && whiteBoardView.getBlockIndex() > 0) {
            lastIcon.setTextColor(ContextCompat.getColor(this, R.color._4a4a4a));
        } else {
            lastIcon.setTextColor(Color.parseColor("#CBCBCB"));
        }
        if (whiteBoardView.getBlockList().size() > 1) {
            deleteText.setTextColor(ContextCompat.getColor(this, R.color._4a4a4a));
        } else {
            deleteText.setTextColor(Color.parseColor("#CBCBCB"));
        }
        if (whiteBoardView.isLastBlock()) {
            addText.setTextColor(ContextCompat.getColor(this, R.color._4a4a4a));
        } else {
            addText.setTextColor(Color.parseColor("#CBCBCB"));
        }
    }

    @Override
    public String getNoteId() {
        // Same value as the note folder name, so the board's data and the note files share the id.
        return noteTimestamp + "";
    }

    @Override
    public String getNoteKey() {
        return noteTimestamp + "";
    }

    /**
     * Any orientation other than landscape, including undefined, counts as portrait.
     */
    public boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            return false;
        }
        return false;
    }

    @Override
    public int getBlockLimit() {
        // This and the remaining board callbacks answer with constants that don't depend on
        // activity state.
        return 0;
    }

    @Override
    public float getBoardOffsetX() {
        return 0;
    }

    @Override
    public float getBoardOffsetY() {
        return 0;
    }

    @Override
    public boolean isDrawAreaReady() {
        return false;
    }

    @Override
    public long getDrawTime() {
        return 0;
    }

    @Override
    public boolean onCustomEvent(String action, Object data) {
        return false;
    }

    /**
     * Releases the pen manager and the board and unregisters from EventBus, undoing onCreate's
     * registration; setting the board to null makes later null checks skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        penManager.release();
        if (whiteBoardView != null) {
            whiteBoardView.release();
            whiteBoardView = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Main-thread subscriber. The kick code shows an informational dialog over whichever activity
     * is on top of ActivityStack, with no action attached; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        if (event.getCode() == RequestCodes.getInstance().kickCode) {
            try {
                ConfirmDialog.show(ActivityStack.getInstance().getTopActivity(),
                        "提示",
                        "您的账号在另一台设备登录，您已下线,请重新登录。",
                        "知道了",
                        null,
                        "",
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 创建等待dialog
     */
    public void showProgressDialog(String str, ProgressCancelListener cancelListener) {
        // Dismisses an earlier dialog, so only the newest one stays referenced.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.create(this, str);
        loadingDialog.setCancelable(true);
        loadingDialog.setCancelListener(cancelListener);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading() {
        // Uses the shared waiting text and no cancel listener, while the dialog itself stays
        // cancelable.
        showProgressDialog(getString(R.string.action_waiting), null);
    }

    private void resetPageState() {

    }

    /**
     * 上一页
     **/
    public String goToPreviousPage() {
        // On the first page it shows a toast and returns null without moving.
        if (whiteBoardView.isFirstBlock()) {
            showToast("没有上一页");
            return null;
        }
        if (whiteBoardView != null) {
            return whiteBoardView.prevBlock();
        }
        return null;
    }

    /**
     * 下一页，act为2时在当前页后新增一页
     */
    public String navigatePage(int act) {
        // From the last page, only act 2 moves on, and only while the block count is below
        // maxPages, via nextBlock; every call from the last page returns null. On other pages, act
        // 2 inserts a block after the current one and returns insertBlockAt's result, and other
        // values step forward with nextBlock.
        if (whiteBoardView.isLastBlock()) {
            if (act == 2 && whiteBoardView.getBlockCount() < maxPages) {
                whiteBoardView.nextBlock();
            } else {
                showToast("没有下一页");
            }
            return null;
        }
        if (act == 2) {
            return whiteBoardView.insertBlockAt(whiteBoardView.getBlockIndex() + 1);
        }
        return whiteBoardView.nextBlock();
    }


    /**
     * A pen manager whose initPen does nothing; construction passes the context and the callback
     * through to PenManager.
     */
    private static class PenManagerAdapter extends PenManager {

        public PenManagerAdapter(Context context, PenActivityCallback penActivityCallback) {
            super(context, penActivityCallback);
        }

        @Override
        public void initPen() {
        }
    }
}
