/*
 * Hosts a movable drawing surface that shows one block (page) of a note at a time, built from
 * three stacked layers inside a RelativeLayout: a background image, a layer of photos, and a
 * PenDrawView for strokes. The hosting Context must implement CanvasManageInterface, and every
 * state change is reported to it through onBoardEvent. Setup runs in order: the constructors build
 * the layers, setupBoard waits until the view is measured in the right orientation and sizes the
 * draw area from FrameSize, and then completeDrawArea or reloadTrails creates the NoteManager
 * through setupNoteBlocks and loads the block's trails on an AsyncTask. Pen input reaches
 * PenDrawView through onPenEvent, and finished strokes come back through onStroke and onTrailAdded
 * to be stored. The isTrailsLoading flag gates navigation and loading; trails that arrive during a
 * load wait in pendingTrails and are replayed one per completed load.
 */
package cn.selnolin.views.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.selnolin.views.R;
import cn.selnolin.views.board.BoardHost;
import cn.selnolin.views.db.DaoSession;
import cn.selnolin.views.entity.note.NoteEntity;
import cn.selnolin.views.entity.note.PhotoEntity;
import cn.selnolin.views.entity.note.PointEntity;
import cn.selnolin.views.entity.note.TrailsEntity;
import cn.selnolin.views.manager.NoteManager;
import cn.selnolin.views.symbol.DeviceType;
import cn.selnolin.views.symbol.StrokeBuilder;
import cn.selnolin.views.utils.BitmapUtils;
import cn.selnolin.views.utils.FileUtils;
import cn.selnolin.views.utils.FrameSize;
import cn.selnolin.views.utils.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The overridden canWrite, isTouchWriteMode, getFrameSizeObject, onStroke, onTrailAdded and
 * postPenEvent are the BoardHost side of this view; initViews passes this view into PenDrawView.
 */
public class WhiteBoardView extends FrameLayout implements BoardHost {
    public final static String TAG = "WhiteBoardView";

    /**
     * The Context cast to the host interface in initViews; every board event, label and note
     * notification goes through it.
     */
    protected CanvasManageInterface canvasManager;
    /**
     * Null until setupNoteBlocks runs with a non-empty note key. It is released and set back to
     * null by release, by setupBoard after the draw area changes, and by setupNoteBlocks when the
     * key is empty. onStroke, getBlockKeyPageHash, getlastTrail and getlastTrailByInserTime
     * dereference it without a null check.
     */
    public NoteManager noteManager;
    public PenDrawView penDrawView;
    protected PhotosView photosView;
    protected ImageView backgroundView;
    /**
     * Key of the block on screen. TrailsLoadTask draws only entities whose block data equals it,
     * and new strokes and photos are stored under it.
     */
    public String trailBlock;

    /**
     * Set by setupBoard just before applyDrawArea and cleared by release; applyDrawArea returns
     * false while it is false.
     */
    protected boolean isDrawAreaComplete;
    /**
     * True from markTrailsLoading until markTrailsComplete; while it is set, loads and block
     * navigation are refused and pen-event posts are dropped.
     */
    protected boolean isTrailsLoading;
    protected boolean isTouchSmooth = true;
    /**
     * One-shot switch: the next updateBlockInfo skips the label and resets it to false.
     */
    public boolean suppressBlockInfo;
    private String dataSaveDir;
    /**
     * Handed to NoteManager.setLimit in setupNoteBlocks; setLoadingFristBlocks keeps it at 3 or
     * less.
     */
    protected int loadingFirstBlocks = 0;

    /**
     * Holds device type, orientation, scale type and measured size. setupBoard writes these, and
     * the rest of the class reads drawAreaWidth, drawAreaHeight, offsetX, offsetY and getScale
     * back from it.
     */
    private FrameSize frameSize = new FrameSize();

    private RelativeLayout drawArea;
    /**
     * Finger position of the previous touch event; onTouchEvent moves the draw area by the
     * difference to the current one.
     */
    private float touchStartX = 0, touchStartY = 0;
    /**
     * Part of the check setupBoard uses to skip re-measuring, so changing it forces a new layout
     * pass.
     */
    private ImageView.ScaleType boardScaleType = ImageView.ScaleType.FIT_CENTER;
    private SimpleDateFormat timeFormat;
    /**
     * Set in initViews and cleared by release; getRecordTime reads it.
     */
    protected Date startTime;
    /**
     * Prefix for saved photo names, so that two photos saved in the same millisecond still get
     * different files, e.g. counter 3 with name "1234.jpg" gives "31234.jpg".
     */
    private long fileCounter = 0;

    /**
     * Each constructor calls initViews, so the Context must already implement
     * CanvasManageInterface when the view is inflated or created.
     */
    public WhiteBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WhiteBoardView(Context context) {
        super(context);
        initViews();
    }

    /**
     * After this, isDrawAreaComplete is false, so applyDrawArea and reloadTrails do nothing until
     * setupBoard runs again. The photos layer is emptied but kept.
     */
    public void release() {
        startTime = null;
        isDrawAreaComplete = false;
        if(noteManager != null){
            noteManager.release();
            noteManager = null;
        }

        if (penDrawView != null) {
            penDrawView.release();
            penDrawView = null;
        }
        clearPhotos();
    }

    private void clearPhotos() {
        if (photosView != null) {
            photosView.releaseAll();
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * When true, full and list loads skip photo trails (type 1); a single photo trail passed to
     * loadEntity is still applied.
     */
    public void setLoadIgnorePhoto(boolean ignorePhoto) {
        this.loadIgnorePhoto = ignorePhoto;
    }

    private boolean loadIgnorePhoto;
    /**
     * True only while drawEntities applies a photo published by the background task, so that
     * applyTrailPhoto leaves ending the load to finishLoad.
     */
    private boolean isPublishingPhoto;

    /**
     * Index of the photo child being edited, or -1 for none; getIsPhotoEdit tests for zero or
     * more.
     */
    private int photoEditIndex = -1;
    /**
     * Entities that loadEntity received while a load was running; markTrailsComplete takes one
     * from the front each time a load ends.
     */
    protected List<TrailsEntity> pendingTrails = new ArrayList<>();

    protected int backgroundColor = Color.TRANSPARENT;

    /**
     * The instanceof test throws for a foreign Context, so canvasManager is set from here on.
     */
    protected void initViews() {
        if (getContext() instanceof CanvasManageInterface) {
            canvasManager = (CanvasManageInterface) getContext();
        } else {
            throw new RuntimeException(getContext().toString() + " must implement CanvasManageInterface");
        }

        if (canvasManager == null) return;

        // In a fixed layout, or when a wide screen is requested while the device is not in
        // landscape, the host gets ERROR_SCENE_TYPE. If it answers true, construction stops with
        // drawArea still null, and setupBoard calls initViews again later.
        if (canvasManager.isFixedLayout() || (canvasManager.isWideScreen() && getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            if (canvasManager.onBoardEvent(BoardEvent.ERROR_SCENE_TYPE, getTag())) {
                return;
            }
        }

        startTime = new Date();
        // The time format uses the GMT0 zone, so a duration in milliseconds formats as elapsed
        // hours, minutes and seconds with no local offset.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Each layer is created only when missing, so a repeated call reuses the existing views
        // and their content.
        if (drawArea == null)
            drawArea = new RelativeLayout(getContext());

        if (backgroundView == null)
            backgroundView = new ImageView(getContext());

        if (photosView == null)
            photosView = new PhotosView(getContext());

        if (penDrawView == null)
            penDrawView = new PenDrawView(getContext(), this, canvasManager);

        backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        photosView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        penDrawView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The add order sets the drawing order: background at the bottom, photos above it, pen
        // strokes on top, where they receive touches first.
        drawArea.removeAllViews();
        drawArea.addView(backgroundView);
        drawArea.addView(photosView);
        drawArea.addView(penDrawView);

        addView(drawArea);

        // The draw area starts as WRAP_CONTENT; applyDrawArea later gives it the exact pixel size
        // from frameSize.
        LayoutParams drawAreaLp = new
                LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        drawArea.setLayoutParams(drawAreaLp);
    }

    /**
     * Re-runs the layout check without loading any trails.
     */
    public void refresh() {
        setupBoard(null);
    }

    /**
     * Sizes the draw area once the view has usable dimensions, then loads the given entities if
     * any. If frameSize already holds the host's device type, the host's orientation and the
     * current scale type, it only repeats BOARD_AREA_COMPLETE and does nothing else.
     */
    public void setupBoard(final List<TrailsEntity> entities) {
        if ((canvasManager.getDeviceType() == frameSize.getDeviceType())
                && (canvasManager.isWideScreen() == frameSize.isLandscape())
                && (boardScaleType == frameSize.getScaleType())) {
            canvasManager.onBoardEvent(BoardEvent.BOARD_AREA_COMPLETE, getTag());
            return;
        }
        // It retries every 100 ms while the view is unmeasured or its shape does not match the
        // requested orientation, unless the layout is fixed. For example, a wide-screen request on
        // an 800×1280 view fails width > height and is rescheduled until rotation gives 1280×800.
        if (getWidth() <= 0 || getHeight() <= 0
                || !((canvasManager.isWideScreen() ? getWidth() > getHeight() : getHeight() > getWidth())
                || canvasManager.isFixedLayout())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupBoard(entities);
                }
            }, 100);

            return;
        }

        // drawArea is still null when initViews stopped on ERROR_SCENE_TYPE.
        if (drawArea == null) {
            initViews();
        }

        frameSize.setDeviceType(canvasManager.getDeviceType());
        frameSize.setLandscape(canvasManager.isWideScreen());
        frameSize.height = getHeight();
        frameSize.width = getWidth();
        frameSize.setScaleType(boardScaleType);

        // Must be set before applyDrawArea, which returns false without it.
        isDrawAreaComplete = true;
        // A NoteManager built for the old size or orientation is dropped. The host then gets
        // BOARD_AREA_COMPLETE, and the javadoc of completeDrawArea names it as the answer that
        // loads the blocks again.
        if (applyDrawArea()) {
            //修改了大小
            if (noteManager != null) {
                noteManager.release();
                noteManager = null;
            }

            canvasManager.onBoardEvent(BoardEvent.BOARD_AREA_COMPLETE, getTag());

            if (entities != null) {
                loadTrails(entities);
            }
        } else {
            //尺寸错误
            canvasManager.onBoardEvent(BoardEvent.ERROR_BOARD_AREA, getTag());
        }
    }

    /**
     * Resizes and repositions the draw area to frameSize and rebuilds the pen bitmaps. If the area
     * already has that size, only BOARD_PEN_VIEW_COMPLETE is sent and the bitmaps are kept. The
     * cast to FrameLayout.LayoutParams holds because initViews adds drawArea directly to this
     * FrameLayout.
     */
    public boolean applyDrawArea() {
        if (!isDrawAreaComplete) return false;
        FrameLayout.LayoutParams drawAreaLp = (LayoutParams) drawArea.getLayoutParams();
        if (drawAreaLp.width == frameSize.drawAreaWidth && drawAreaLp.height == frameSize.drawAreaHeight) {
            canvasManager.onBoardEvent(BoardEvent.BOARD_PEN_VIEW_COMPLETE, getTag());
            return true;
        }

        drawAreaLp.width = frameSize.drawAreaWidth;
        drawAreaLp.height = frameSize.drawAreaHeight;
        drawArea.setLayoutParams(drawAreaLp);
        drawArea.setX(0);
        // The area starts at the left edge and at offsetY vertically; onTouchEvent and
        // clampDrawPosition move it from there.
        drawArea.setY(frameSize.offsetY);

        // Old bitmaps are recycled before new ones are allocated at the new size; if allocation
        // fails the host gets ERROR_BOARD_PEN_VIEW and the method returns false.
        penDrawView.recycleBitmaps();
        if (penDrawView.initBitmaps(frameSize.drawAreaWidth, frameSize.drawAreaHeight)) {
            //初始化成功
            canvasManager.onBoardEvent(BoardEvent.BOARD_PEN_VIEW_COMPLETE, getTag());
            return true;
        } else {
            //尺寸异常
            canvasManager.onBoardEvent(BoardEvent.ERROR_BOARD_PEN_VIEW, getTag());
        }

        return false;
    }

    /**
     * Drags the draw area with the finger when touch writing is off; in touch-write mode it
     * returns false and leaves the touch to other handlers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchWriteMode()) return false;
        float x = event.getX();
        float y = event.getY();

        // Candidate position is the current position plus the finger movement since the last
        // event, rounded by adding 0.5 and truncating; e.g. -3.7 becomes -3.2 and then -3, because
        // truncation moves toward zero.
        int maxY = (int) (drawArea.getY() + (y - touchStartY) + 0.5);
        int maxX = (int) (drawArea.getX() + (x - touchStartX) + 0.5);
        // Twice the centring offset is the far end of the allowed travel; with offsetY = -150 the
        // area may rest anywhere from -300 to 0.
        int limitOffsetY = frameSize.offsetY * 2;
        int limitOffsetX = frameSize.offsetX * 2;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running snap-back so the drag starts from where the area is now. The
                // candidate is not applied on ACTION_DOWN, and touchStart is set to the down
                // position below.
                drawArea.clearAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                drawArea.setY(maxY);
                drawArea.setX(maxX);
                break;
            // On release each axis is clamped. With a negative offset the range is [2·offset, 0];
            // e.g. offsetY -150 and a release at -320 snaps to -300, and a release at 40 snaps to
            // 0. With a positive offset the range is [0, 2·offset]; with a zero offset the axis
            // returns to 0.
            case MotionEvent.ACTION_UP:
                if (frameSize.offsetY < 0) {
                    if (maxY >= limitOffsetY) {//回弹
                        if (maxY > 0) {
                            maxY = 0;
                        }
                    } else {
                        maxY = limitOffsetY;
                    }
                } else if (frameSize.offsetY > 0) {
                    if (maxY > limitOffsetY) {//回弹
                        maxY = limitOffsetY;
                    } else {
                        if (maxY < 0) {
                            maxY = 0;
                        }
                    }
                } else {
                    maxY = 0;
                }

                if (frameSize.offsetX < 0) {
                    if (maxX >= limitOffsetX) {//回弹
                        if (maxX > 0) {
                            maxX = 0;
                        }
                    } else {
                        maxX = limitOffsetX;
                    }
                } else if (frameSize.offsetX > 0) {
                    if (maxX > limitOffsetX) {//回弹
                        maxX = limitOffsetX;
                    } else {
                        if (maxX < 0) {
                            maxX = 0;
                        }
                    }
                } else {
                    maxX = 0;
                }

                // The clamped position is reached by a 200 ms decelerating animation rather than a
                // jump.
                drawArea.animate()
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .y(maxY)
                        .x(maxX);

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }

        // Stored for every action, so the next move event measures its delta from here.
        touchStartX = x;
        touchStartY = y;

        // Returns true so the move and up events of the drag keep arriving here.
        return true;
    }

    @Override
    public boolean canWrite() {
        // Pen writing is refused while a photo is being edited, whatever isWriteEnabled says.
        if (getIsPhotoEdit()) return false;
        return isWriteEnabled;
    }

    @Override
    public boolean isTouchWriteMode() {
        // When true, both onTouchEvent and onPenEvent ignore their input.
        return isTouchWrite;
    }

    public String getTrailBlock() {
        return trailBlock;
    }

    @Override
    public FrameSize getFrameSizeObject() {
        // Returns the field itself, so the caller sees later changes made by setupBoard.
        return frameSize;
    }

    @Override
    public TrailsEntity onStroke(StrokeBuilder stroke, int maxWidth, float bgColor, float fgColor, int strokeType) {
        // A stroke that is no longer drawing ends in a new trail from createTrail. A drawing
        // stroke is added to the current block and null is returned, as it is for a null stroke.
        if (stroke != null) {
            if (!stroke.isDrawing()) {
                return noteManager.createTrail();
            }
            noteManager.addStroke(stroke, trailBlock, maxWidth, bgColor, fgColor, strokeType);
        }
        return null;
    }

    @Override
    public void onTrailAdded(TrailsEntity trailsEntity) {
        if (noteManager != null) {
            noteManager.addTrail(trailsEntity);
        }

        // ON_TRAILS carries the new entity as its payload; every other event in this class carries
        // the view's tag.
        canvasManager.onBoardEvent(BoardEvent.ON_TRAILS, trailsEntity);
    }

    public List<String> getBlockList() {
        if (noteManager != null) {
            return noteManager.getBlockKeys();
        }
        return null;
    }

    /**
     * Creates or reconfigures the NoteManager for the host's current note key; an empty key
     * releases it instead. setDaoSession must come first, because the session is handed over only
     * when the manager is created. Orientation and device type are read from frameSize, so
     * setupBoard should already have run.
     */
    public void setupNoteBlocks(String[] blockKeyInfos, String defaultBlock) {
        String noteKey = canvasManager.getNoteKey();
        if (StringUtil.isEmpty(noteKey)) {
            if (noteManager != null) {
                noteManager.release();
                noteManager = null;
            }
            return;
        }

        if (noteManager == null) {
            noteManager = new NoteManager(getContext(), daoSession);
        }

        noteManager.setLimit(loadingFirstBlocks);
        noteManager.setUserKey(canvasManager.getUserKey())
                .setLandscape(frameSize.isLandscape())
                .setDeviceType(frameSize.getDeviceType())
                .setInsertTime(canvasManager.getInsertTime())
                .setNoteKey(noteKey)
                .setBlockKeys(blockKeyInfos)
                .setAutoLoad(true);

        // Device and scene mismatches are reported to the host, but configuration continues and
        // trailBlock is still chosen.
        if (!noteManager.isDeviceSupported()) {
            //机型不匹配
            canvasManager.onBoardEvent(BoardEvent.ERROR_DEVICE_TYPE, getTag());
        }
        if (!noteManager.isSceneSupported()) {
            //场景模式不匹配
            canvasManager.onBoardEvent(BoardEvent.ERROR_SCENE_TYPE, getTag());
        }

        // An empty default block falls back to the manager's own default.
        if (TextUtils.isEmpty(defaultBlock)) {
            trailBlock = noteManager.getDefaultBlock();
        } else {
            trailBlock = defaultBlock;
        }
    }

    private DaoSession daoSession;

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void setBoardScaleType(ImageView.ScaleType scaleType) {
        // Only a real change triggers work, and the refresh runs only once the area has been laid
        // out before.
        if (scaleType == boardScaleType) return;
        boardScaleType = scaleType;
        if (isDrawAreaComplete) {
            refresh();
        }
    }

    /**
     * Both the view background and the drawing-cache background are set; backgroundColor changes
     * only when the draw area exists.
     */
    public void setBoardBackgroundColor(int color) {
        if (drawArea != null) {
            drawArea.setDrawingCacheBackgroundColor(color);
            drawArea.setBackgroundColor(color);
            backgroundColor = color;
        }
    }

    /**
     * The argument is passed to setBackgroundResource, so it is a resource id.
     */
    public void setBoardBackgroundResource(int color) {
        if (drawArea != null) {
            drawArea.setBackgroundResource(color);
        }
    }

    public View getDrawAreaView() {
        return drawArea;
    }

    public int getDrawAreaWidth() {
        return frameSize.drawAreaWidth;
    }

    public int getDrawAreaHeight() {
        return frameSize.drawAreaHeight;
    }

    public boolean getIsTrailsLoading() {
        return isTrailsLoading;
    }

    /**
     * Read-and-clear: a second call returns false unless a block lookup set the flag again in
     * between.
     */
    public boolean getIsBlockUpdate() {
        boolean result = isBlockUpdate;
        isBlockUpdate = false;
        return result;
    }

    public void setIsBlockUpdate(boolean isBlockUpdate) {
        this.isBlockUpdate = isBlockUpdate;
    }

    /**
     * Set by getPrevBlockValue, getNextBlockKey and getBlockAt when their lookup found a key.
     */
    protected boolean isBlockUpdate;


    public boolean getIsPhotoEdit() {
        return photoEditIndex >= 0;
    }

    public boolean getIsDrawAreaComplete() {
        return isDrawAreaComplete;
    }

    public boolean getIsPhotograph() {
        return isPhotographing;
    }

    /**
     * Counts the children of the photos layer, one per photo on the current block.
     */
    public int getPhotoCount() {
        return photosView.getChildCount();
    }

    public String getNoteKey() {
        if (noteManager != null) {
            return noteManager.getNoteKey();
        }

        return null;
    }

    public String getNoteTitle() {
        NoteEntity note = getNoteEntity();
        if (note != null) {
            return note.getDisplayTitle();
        }

        return null;
    }

    public HashMap<Integer, String> getBlockKeyPageHash() {
        return noteManager.getBlockKeyPages();
    }

    public NoteEntity getNoteEntity() {
        if (noteManager != null) {
            return noteManager.getNote();
        }

        return null;
    }

    public int getBlockCount() {
        if (noteManager != null) {
            return noteManager.getBlockCount();
        }

        return 0;
    }

    /**
     * Returns -1 without a manager or block; updateBlockInfo adds 1 to this for the page label.
     */
    public int getBlockIndex() {
        if (noteManager != null && !TextUtils.isEmpty(trailBlock)) {
            return noteManager.indexOfBlock(trailBlock);
        }
        return -1;
    }

    public String getBlockValue(String blockKey) {
        if (noteManager != null) {
            return noteManager.getBlockValue(blockKey);
        }
        return null;
    }

    /**
     * Tries getBlockValue first; only when that is empty does it ask findBlockKey with offset 0
     * and record in isBlockUpdate whether a key came back.
     */
    public String getPrevBlockValue(String key) {
        String result = getBlockValue(key);
        if (TextUtils.isEmpty(result) && noteManager != null) {
            result = noteManager.findBlockKey(key, 0L);
            isBlockUpdate = !TextUtils.isEmpty(result);
        }
        return result;
    }

    public String getBlockPrefix(String blockKey) {
        if (noteManager != null) {
            return noteManager.getBlockPrefix(blockKey);
        }
        return null;
    }

    /**
     * Same pattern as getPrevBlockValue, with getBlockPrefix first and the manager's
     * getNextBlockKey as the fallback.
     */
    public String getNextBlockKey(String key) {
        String result = getBlockPrefix(key);
        if (TextUtils.isEmpty(result) && noteManager != null) {
            result = noteManager.getNextBlockKey(key);
            isBlockUpdate = !TextUtils.isEmpty(result);
        }
        return result;
    }

    protected boolean isTouchWrite;

    public void setIsTouchWrite(boolean isTouchWrite) {
        this.isTouchWrite = isTouchWrite;
    }

    public void setIsTouchSmooth(boolean isTouchSmooth) {
        this.isTouchSmooth = isTouchSmooth;
    }

    public void setDataSaveDir(String saveDir) {
        this.dataSaveDir = saveDir;
    }

    /**
     * Joins the strings directly, so dataSaveDir needs its trailing separator: "base/" with note
     * key "k1" gives "base/k1/". If the directory cannot be ensured, the base directory is
     * returned.
     */
    public String getNoteDataSaveDir() {
        String noteDataSaveDir = dataSaveDir + canvasManager.getNoteKey() + File.separator;
        if (FileUtils.ensureDir(noteDataSaveDir)) {
            return noteDataSaveDir;
        }
        return dataSaveDir;
    }

    /**
     * Forwards a null content to the host's onNoteEvent.
     */
    public void setTopInfoVisibility(int visibility) {
        if (canvasManager.onNoteEvent(null, getTag())) return;
    }

    public void setTopInfo(String content) {
        // If the host returns false for the text, a second, null notification follows through
        // setTopInfoVisibility.
        if (canvasManager.onNoteEvent(content, getTag())) return;

        setTopInfoVisibility(View.VISIBLE);
    }

    public void setTopRecordTime() {
        setTopInfoVisibility(View.VISIBLE);
    }

    /**
     * Valid only between initViews and release, because release sets startTime to null.
     */
    public long getRecordTime() {
        return startTime.getTime();
    }

    protected String snapshotDir;

    public void setSaveSnapshotDir(String dir) {
        snapshotDir = dir;
    }

    /**
     * Called once for each file written; snapshot with isSameBlock can call it twice.
     */
    public interface SnapshotCallback {
        void onSnapshotSaved(String filePath);
    }

    /**
     * If write permission is missing, a request with code 16 is started, but the save is still
     * attempted in the same call because the answer arrives later. The Context is cast to Activity
     * for the request.
     */
    private void saveSnapshot(String filePath, SnapshotCallback callback) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 16);
        }

        try {
            if (TextUtils.isEmpty(filePath)) return;
            View drawArea = getDrawAreaView();
            // Draws only once the laid-out size matches frameSize, so nothing is saved while a
            // resize from applyDrawArea is still pending.
            if (drawArea.getWidth() == getDrawAreaWidth()
                    && drawArea.getHeight() == getDrawAreaHeight()) {
                if (getDrawAreaWidth() <= 0 || getDrawAreaHeight() <= 0)
                    return;

                // RGB_565 has no alpha channel, so the draw area's background colour decides what
                // shows behind the strokes in the saved image.
                Bitmap snapshot = Bitmap.createBitmap(getDrawAreaWidth(), getDrawAreaHeight(), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(snapshot);
                drawArea.draw(canvas);

                if (FileUtils.saveBitmap(snapshot, filePath)) {
                    callback.onSnapshotSaved(filePath);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs a manager, a save directory and a note key. With isSameBlock the image is also saved
     * as temp.jpg before being saved under the block key.
     */
    public void snapshot(boolean isSameBlock, SnapshotCallback callback) {
        if (noteManager == null || TextUtils.isEmpty(dataSaveDir) || TextUtils.isEmpty(canvasManager.getNoteKey())) return;

        if (isSameBlock) {
            saveSnapshot(getNoteDataSaveDir() + "temp.jpg", callback);
        }
        saveSnapshot(getNoteDataSaveDir() + trailBlock + ".jpg", callback);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        return p;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Does nothing if the state is unchanged. Turning editing on selects the last photo, so with
     * no photos the index is -1 and nothing is marked. Turning it off posts a pen-up, and the host
     * gets ON_IMAGE_EDIT either way.
     */
    public void setPhotoEditing(boolean isEdit) {
        if (getIsPhotoEdit() == isEdit) return;

        setPhotoEditState(isEdit ? photosView.getChildCount() - 1 : -1);

        if (!isEdit) {
            postPenUp();
        }

        canvasManager.onBoardEvent(BoardEvent.ON_IMAGE_EDIT, getTag());
    }

    public void setPhotoScaleType(ImageView.ScaleType scaleType) {
        // Only the photo being edited gets the new scale type.
        if (getIsPhotoEdit()) {
            ((PhotoView) photosView.getChildAt(photoEditIndex)).setScaleType(scaleType);
        }
    }

    /**
     * Marks only the child at index as edited; an index outside the children, including -1, leaves
     * all of them unmarked.
     */
    private void setPhotoEditState(int index) {
        photoEditIndex = index;
        for (int i = 0; i < photosView.getChildCount(); i++) {
            if (photoEditIndex == i) {
                ((PhotoView) photosView.getChildAt(i)).setIsEdit(true);
            } else {
                ((PhotoView) photosView.getChildAt(i)).setIsEdit(false);
            }
        }
    }

    /**
     * Rebuilds the manager with its default block and reloads that block; with an empty note key
     * the manager is null and the load finds nothing to draw.
     */
    public void loadBlocks() {
        if (isTrailsLoading) return;

        setupNoteBlocks((String[]) null, null);
        loadFullTrails();
    }

    /**
     * Skips reloading when the manager already holds the host's note for the host's device type
     * and only reports TRAILS_COMPLETE; otherwise it runs a full reload of the blocks.
     */
    public void reloadTrails() {
        if (!isDrawAreaComplete) return;
        if (isTrailsLoading) return;

        String noteKey = canvasManager.getNoteKey();
        if (TextUtils.isEmpty(noteKey)) return;
        if (noteManager != null
                && noteKey.equals(noteManager.getNoteKey())
                && noteManager.getNote().getDeviceType() == canvasManager.getDeviceType().getValue()) {
            canvasManager.onBoardEvent(BoardEvent.TRAILS_COMPLETE, getTag());
        } else {
            loadBlocks();
        }
    }

    /**
     * False when there is no manager, no current block or no first key.
     */
    public boolean isFirstBlock() {
        if (noteManager != null && !TextUtils.isEmpty(trailBlock)) {
            String firstBlockKey = noteManager.getFirstBlockKey();
            if (!TextUtils.isEmpty(firstBlockKey)) {
                return trailBlock.equals(firstBlockKey);
            }
        }

        return false;
    }

    /**
     * Same rule as isFirstBlock, compared against the last block key.
     */
    public boolean isLastBlock() {
        if (noteManager != null && !TextUtils.isEmpty(trailBlock)) {
            String firstBlockKey = noteManager.getLastBlockKey();
            if (!TextUtils.isEmpty(firstBlockKey)) {
                return trailBlock.equals(firstBlockKey);
            }
        }

        return false;
    }

    protected boolean isWriteEnabled = true;
    protected boolean isPhotographing;

    public void setIsWrite(boolean isWriteEnabled) {
        this.isWriteEnabled = isWriteEnabled;
    }

    /**
     * The lookup result replaces trailBlock even when empty; an empty result loads nothing and is
     * returned as is.
     */
    public String prevBlock() {
        if (isTrailsLoading) return null;

        trailBlock = getPrevBlockValue(trailBlock);

        if (!TextUtils.isEmpty(trailBlock)) {
            loadBlock(trailBlock);
        }

        return trailBlock;
    }

    public String nextBlock() {
        if (isTrailsLoading) return null;

        trailBlock = getNextBlockKey(trailBlock);

        if (!TextUtils.isEmpty(trailBlock)) {
            loadBlock(trailBlock);
        }

        return trailBlock;
    }


    /**
     * Looks up the block offset steps from the current one and loads it if found; loadBlock moves
     * trailBlock there.
     */
    public String getBlockAt(int offset) {
        if (isTrailsLoading) return null;

        if (noteManager == null || TextUtils.isEmpty(trailBlock)) return null;

        String result = noteManager.findBlockKey(trailBlock, (long) offset);
        isBlockUpdate = !TextUtils.isEmpty(result);
        if (isBlockUpdate) {
            loadBlock(result);
        }
        return result;
    }

    /**
     * Makes blockKey current and starts a full reload through selectBlock, which does not start
     * while another load runs. The returned entity's ext info is "prefix|value", e.g. prefix "A"
     * and value "3" give "A|3", and both empty give "|".
     */
    public TrailsEntity loadBlock(String blockKey) {
        selectBlock(blockKey);

        TrailsEntity entity = null;
        if (noteManager != null) {
            entity = noteManager.getTrailByKey(blockKey, 2);

            String prefixInfo = noteManager.getBlockPrefix(blockKey);
            if (TextUtils.isEmpty(prefixInfo)) {
                prefixInfo = "";
            }
            prefixInfo += "|";
            String blockInfo = noteManager.getBlockValue(blockKey);
            if (!TextUtils.isEmpty(blockInfo)) {
                prefixInfo += blockInfo;
            }
            entity.setExtInfo(prefixInfo);
        }

        return entity;
    }

    public TrailsEntity cleanTrails() {
        // Pen strokes and photos are cleared on screen before the manager is asked for the trail
        // that records the clean.
        clearTrailsAndPhotos();

        TrailsEntity entity = noteManager != null ? noteManager.getTrailByKey(trailBlock, 10) : null;

        canvasManager.onBoardEvent(BoardEvent.ON_TRAILS_CLEAN, getTag());
        return entity;
    }


    /**
     * Shows the block at index; -1 (no block yet) leaves the board as it is.
     */
    public void setCurrentBlock(int index) {
        // Indexes past the block count are ignored the same way.
        if (noteManager != null && index >= 0 && index < getBlockCount()) {
            loadBlock(getBlockList().get(index));
        }
    }

    /**
     * Adds an empty block at index and shows it.
     */
    public String insertBlockAt(int index) {
        // Asks the manager for the key after the last block, then moves the key list's last entry
        // to index; keys [a,b,c,d] with index 1 become [a,d,b,c]. index must lie within the list
        // once that entry is removed, and the list must not be empty, or the list call throws.
        if (isTrailsLoading || noteManager == null) return null;
        List<String> keys = noteManager.getBlockKeys();
        String blockKey = noteManager.getNextBlockKey(noteManager.getLastBlockKey());
        keys.add(index, keys.remove(keys.size() - 1));
        loadBlock(blockKey);
        return blockKey;
    }

    /**
     * The host's answer to BOARD_AREA_COMPLETE: applies the draw area and loads the note's blocks.
     */
    public void completeDrawArea() {
        // Reloads only when the area has been applied and the pen bitmaps exist.
        if (applyDrawArea()) {
            reloadTrails();
        }
    }

    public void dismissPhotograph() {
        // isPhotographing is cleared even when no overlay is present.
        if (photographView != null) {
            removeView(photographView);
            photographView.clearViews();
            photographView = null;
        }
        isPhotographing = false;
    }

    /**
     * Records the photo's current position, size and rotation as a trail of the current block.
     */
    protected TrailsEntity getPhotoTrail(PhotoView photoView) {
        return buildPhotoTrail(photoView, trailBlock);
    }

    public TrailsEntity getlastTrail() {
        return noteManager.getLastTrail(trailBlock);
    }

    public TrailsEntity getlastTrailByInserTime() {
        return noteManager.getLastInsertedTrail();
    }

    /**
     * One shared runnable for pen-up; postPenEvent builds a new one per call so queued events keep
     * their own values.
     */
    private PenEventRunnable penRunnable = new PenEventRunnable();

    /**
     * Clears the flag before telling the host, then replays the oldest pending trail. A stroke
     * trail starts a new load that ends here again, so the queue drains one entity per completed
     * load.
     */
    protected void markTrailsComplete() {
        isTrailsLoading = false;
        canvasManager.onBoardEvent(BoardEvent.TRAILS_COMPLETE, getTag());

        if (pendingTrails != null && pendingTrails.size() > 0) {
            loadEntity(pendingTrails.remove(0), true);
        }
    }

    protected void markTrailsLoading() {
        isTrailsLoading = true;
        canvasManager.onBoardEvent(BoardEvent.TRAILS_LOADING, getTag());
    }

    /**
     * Builds the label as position / count, e.g. index 2 of 5 blocks gives "3 / 5", and no current
     * block gives "0 / 5".
     */
    private void updateBlockInfo() {
        if (noteManager == null) return;
        if (!suppressBlockInfo) {
            String blockInfo = (getBlockIndex() + 1) + " / " + getBlockCount();
            canvasManager.onBlockInfo(blockInfo);
        } else {
            suppressBlockInfo = false;
        }
    }

    /**
     * trailBlock changes even if loadFullTrails then refuses because a load is running.
     */
    protected void selectBlock(String blockKey) {
        if (noteManager == null) return;
        trailBlock = blockKey;
        loadFullTrails();
    }

    public void clearTrailsAndPhotos() {
        clearPenTrails();
        resetBoard();
    }

    protected void clearPenTrails() {
        // After the pen layer command, a pen-up is posted so the host sees the pen lifted.
        penDrawView.onCommand(13);
        postPenEvent(false, 0, 0);
    }

    protected void resetBoard() {
        clearPhotos();
        postPenUp();
    }

    /**
     * Dropped while trails are loading. Off the main thread the shared runnable is posted to the
     * view; on the main thread it runs at once.
     */
    public void postPenUp() {
        if (!isTrailsLoading) {
            penRunnable.isDown = false;
            penRunnable.x = 0;
            penRunnable.y = 0;
            if (Looper.myLooper() != Looper.getMainLooper()) {//当前线程非主线程
                post(penRunnable);
            } else {
                penRunnable.run();
            }
        }
    }

    /**
     * Ignored while trails load. Off the main thread a new runnable is posted; on the main
     * thread it runs inline.
     */
    @Override
    public void postPenEvent(boolean isDown, float x, float y) {
        if (!isTrailsLoading) {
            // A fresh runnable for each call keeps a posted event from being overwritten by a
            // later call before it runs.
            PenEventRunnable runnable = new PenEventRunnable();
            runnable.isDown = isDown;
            runnable.x = x;
            runnable.y = y;
            if (Looper.myLooper() != Looper.getMainLooper()) {//当前线程非主线程
                post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    protected void setBgColorSelf(int color) {
        // Colours the background layer rather than drawArea; backgroundColor is stored even when
        // that layer is missing.
        if (backgroundView != null) {
            backgroundView.setBackgroundColor(color);
        }
        backgroundColor = color;
    }

    protected void setBgPhotoSelf(Uri uri) {
        backgroundView.setImageURI(uri);
    }
    protected void setBgPhotoSelf(String path) {}
    protected void setBgPhotoSelf(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    protected void onRemoteBlock(String urlPath, String blockKey, boolean autoIncrement) {
        onRemoteBlock(urlPath, blockKey, autoIncrement, ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Only shows the downloading text through setTopInfo.
     */
    protected void onRemoteBlock(String urlPath, String blockKey, boolean autoIncrement, ImageView.ScaleType scaleType) {
        setTopInfo(getContext().getString(R.string.robotpen_downloading));
    }

    /**
     * Names the file after the current time in milliseconds and stores it under the current block,
     * fitted to the centre and opened for editing.
     */
    protected File savePhotoFile(Bitmap bitmap) {
        return savePhotoAs(bitmap, trailBlock);
    }

    protected File savePhotoAs(Bitmap bitmap, String trailBlock) {
        return savePhotoTo(bitmap, System.currentTimeMillis() + ".jpg", trailBlock);
    }

    protected File savePhotoTo(Bitmap bitmap, String fileName, String trailBlock) {
        return saveBitmapFile(bitmap, fileName, trailBlock, ImageView.ScaleType.FIT_CENTER, true);
    }

    /**
     * Saves the bitmap into the note directory, turns it into a PhotoView and records it as a
     * trail of trailBlock. It returns null when the bitmap is null, the area is unmeasured or the
     * write fails. markTrailsComplete runs on every path, which also replays a pending trail.
     */
    protected File saveBitmapFile(Bitmap bitmap, String fileName, final String trailBlock, final ImageView.ScaleType scaleType, boolean isEdit) {
        File saveFile = null;

        if (bitmap != null && frameSize.drawAreaWidth > 0 && frameSize.drawAreaHeight > 0) {
            String noteDataSaveDir = getNoteDataSaveDir();
            fileName = fileCounter + fileName;
            fileCounter++;

            String saveFileName = null;

            if (!TextUtils.isEmpty(noteDataSaveDir)) {
                saveFile = new File(noteDataSaveDir + fileName);

                // An existing file of that name is kept as it is and still counts as saved; a
                // failed write leaves saveFile null and no photo is added.
                if (!saveFile.exists() && !FileUtils.saveBitmap(bitmap, noteDataSaveDir + fileName)) {
                    saveFile = null;
                } else {
                    saveFileName = fileName;
                }
            }

            if (!TextUtils.isEmpty(saveFileName)) {
                // The rotation is read from the saved file and applied to the view.
                int rotate = BitmapUtils.getRotation(saveFile.getPath());

                // A recycled bitmap is reloaded from the file and stretched to the draw area on
                // each axis separately; e.g. 1000×500 into 800×600 scales by 0.8 and 1.2, which
                // changes the aspect ratio.
                if (bitmap.isRecycled()) {
                    //系统已释放，需重新加载
                    Bitmap originalBitmap = BitmapFactory.decodeFile(noteDataSaveDir + fileName);

                    int bitmapWidth = originalBitmap.getWidth();
                    int bitmapHeight = originalBitmap.getHeight();
                    float scaleWidth = (float) frameSize.drawAreaWidth / bitmapWidth;
                    float scaleHeight = (float) frameSize.drawAreaHeight / bitmapHeight;

                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                }


                PhotoView photoView = new PhotoView(getContext(), bitmap);
                photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                photoView.setRotate(rotate);
                photoView.setLimitSize(frameSize.drawAreaWidth, frameSize.drawAreaHeight);
                photoView.setScaleType(scaleType);
                photoView.setTag(saveFileName);
                photoView.setOnPhotoChangeListener(photoChangeListener);
                // The trail is recorded under the given block before the view is shown.
                buildPhotoTrail(photoView, trailBlock);

                updateBlockInfo();

                // Only a photo for the current block is shown; for another block the view's
                // resources are released and only the stored trail remains.
                if (TextUtils.equals(this.trailBlock, trailBlock)) {
                    photosView.addView(photoView);
                    // With isEdit true the photo just added, the last child, becomes the one
                    // edited.
                    setPhotoEditing(isEdit);
                } else {
                    photoView.releaseResources();
                    noteManager.getTrailByKey(this.trailBlock, 2);
                }
            }
        }

        markTrailsComplete();
        return saveFile;
    }

    public void onPenEvent(DeviceType penDeviceType, int dx, int dy, int pressure, byte buttonState) {
        onPenEvent(penDeviceType, dx, dy, pressure, buttonState, false);
    }

    public void onPenEvent(DeviceType penDeviceType, int dx, int dy, int pressure, byte buttonState, boolean isHighPerformance) {
        // Pen input is ignored when writing is off, for touch devices, while the host reports a
        // positive pen zoom, and in touch-write mode.
        if (!isWriteEnabled) return;
        if (penDeviceType == DeviceType.TOUCH) return;
        if (canvasManager.getPenZoom() > 0) return;

        if (isTouchWriteMode()) return;

        penDrawView.handlePoint(penDeviceType, dx, dy, pressure, buttonState, isHighPerformance);
    }

    public TrailsEntity applyBackgroundColor(int color) {
        setBgColorSelf(color);
        // Colours the background layer, then returns the manager's trail for that colour, or null
        // without a manager.
        return noteManager != null ? noteManager.getBackgroundTrail(color) : null;
    }

    public void setBgResource(int bgColor) {
        backgroundView.setBackgroundResource(bgColor);
    }

    public void setBgScaleType(ImageView.ScaleType scaleType) {
        backgroundView.setScaleType(scaleType);
    }

    public File savePhoto(Bitmap bitmap) {
        // Returns null when writing is disabled or there is no bitmap.
        if (!isWriteEnabled || bitmap == null) return null;

        return savePhotoFile(bitmap);
    }

    public void setPenIcon(int penIcon) {
        if (penDrawView != null)
            penDrawView.setPenIcon(penIcon);
    }

    public void setLoadingFristBlocks(int loadingFristBlocks){
        // Values above 3 are ignored without notice; the limit takes effect at the next
        // setupNoteBlocks.
        if(loadingFristBlocks>3){
            return;
        }
        this.loadingFirstBlocks = loadingFristBlocks;
    }

    private PhotographView photographView;

    private PhotographView.OnPhotographListener photographCallback = new PhotographView.OnPhotographListener() {
        @Override
        public void onPhotographed(Bitmap bitmap) {
            if (bitmap != null) {
                savePhoto(bitmap);
            }
            dismissPhotograph();
        }
    };

    private View.OnClickListener photoTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be an Integer child index. This changes the edit
            // selection without sending ON_IMAGE_EDIT.
            if (v.getTag() != null) {
                int index = (Integer) v.getTag();
                setPhotoEditState(index);
            }
        }
    };

    /**
     * Applies a photo trail. An http or https ext info goes to onRemoteBlock. Otherwise the first
     * point, cast to PhotoEntity, updates the photo whose tag equals the ext info or creates a new
     * one from the note directory. Only this local branch ends the load here, and not while a
     * background task is publishing.
     */
    private void applyTrailPhoto(TrailsEntity entityData) {
        if (entityData == null) return;
        if (!TextUtils.isEmpty(entityData.getExtInfo())) {
            String extInfo = entityData.getExtInfo();
            if (extInfo.startsWith("http://") || extInfo.startsWith("https://")) {
                onRemoteBlock(extInfo, entityData.getBlockData(), false);

            } else {
                List<PointEntity> points = entityData.getPoints();
                if (points != null && points.size() > 0) {
                    PhotoView photoView = photosView.findByTag(extInfo);
                    if (photoView != null) {//已经存在过该图片，更新
                        applyPhotoEntity(photoView, (PhotoEntity) points.get(0));
                        postPenUp();
                    } else {
                        photoView = createPhotoView(extInfo, (PhotoEntity) points.get(0));

                        if (photoView != null) {
                            photosView.addView(photoView);
                            postPenUp();
                        }
                    }
                }

                if (!isPublishingPhoto) {
                    markTrailsComplete();
                }
            }
        }
    }

    private PhotoView.OnPhotoChangeListener photoChangeListener = new PhotoView.OnPhotoChangeListener() {
        @Override
        public void onPhotoChanged(PhotoView photoView) {
            // Every change to a photo is stored again as a trail of the current block.
            WhiteBoardView.this.getPhotoTrail(photoView);
        }
    };

    /**
     * Loads in one of three modes: one entity, a given list, or, with neither, all trails of
     * trailBlock fetched from the manager. Strokes are drawn on the worker thread through
     * penDrawView.drawEntity. Photos are handed to the UI thread with publishProgress because they
     * create views.
     */
    private class TrailsLoadTask extends AsyncTask<Void, TrailsEntity, Void> {
        TrailsEntity entity = null;
        List<TrailsEntity> entityList = null;
        boolean skipRefresh;

        TrailsLoadTask() {
        }

        TrailsLoadTask(TrailsEntity entity, boolean skipRefresh) {
            this.entity = entity;
            this.skipRefresh = skipRefresh;
        }

        TrailsLoadTask(List<TrailsEntity> entityList, boolean skipRefresh) {
            this.entityList = entityList;
            this.skipRefresh = skipRefresh;
        }

        private void dispatchEntity(TrailsEntity entity) {
            if (entity == null) return;
            // Entities of another block are skipped; with an empty trailBlock every entity passes.
            if (!TextUtils.isEmpty(trailBlock) && !trailBlock.equals(entity.getBlockData()))
                return;
            // Type 0 is a stroke and type 1 a photo; other types are ignored.
            switch (entity.getTrailType()) {
                case 0:
                    penDrawView.drawEntity(entity, skipRefresh);
                    break;
                case 1:
                    if(!loadIgnorePhoto) {
                        publishProgress(entity);
                    }
                    break;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (entity != null) {
                    dispatchEntity(entity);

                } else if (entityList != null || noteManager != null) {
                    // In full mode the block's trails are read here, off the main thread.
                    if (entityList == null)
                        entityList = noteManager.getTrailsByBlock(trailBlock);

                    if (entityList != null && entityList.size() > 0) {
                        for (TrailsEntity entity : entityList) {
                            // Cancellation is checked between entities. AsyncTask does not call
                            // onPostExecute for a cancelled task, so finishLoad runs only for the
                            // task that finishes.
                            if (isCancelled()) {//该线程已经被取消了
                                return null;
                            }

                            dispatchEntity(entity);
                        }
                    }
                }
            } catch (Exception ex) {
                // Errors are printed and swallowed, so onPostExecute still runs and the load ends
                // normally.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(TrailsEntity... entities) {
            drawEntities(entities);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishLoad(aVoid);
        }

        protected void drawEntities(TrailsEntity... entities) {
            if (entities == null || entities.length <= 0) return;
            // Only the first entity is used, which matches publishProgress sending one entity at a
            // time.
            isPublishingPhoto = true;
            applyTrailPhoto(entities[0]);
            isPublishingPhoto = false;
        }

        protected void finishLoad(Void aVoid) {
            // After release the pen view is gone and the method returns before ending the load.
            if (penDrawView == null) return;

            // A load with skipRefresh leaves out the redraw and the pen-up.
            if (!skipRefresh) {
                penDrawView.invalidateDirtyRect();
                postPenEvent(false, 0, 0);
            }

            updateBlockInfo();
            markTrailsComplete();
        }
    }

    /**
     * One slot per load kind, so each kind cancels only its own running predecessor.
     */
    protected TrailsLoadTask singleTrailTask;
    protected TrailsLoadTask listTrailTask;
    protected TrailsLoadTask fullTrailTask;

    public void loadEntity(TrailsEntity entityData, boolean skipRefresh) {
        // During a load the entity is queued for markTrailsComplete. Otherwise photo editing ends,
        // the dirty rect is reset unless skipRefresh, a stroke loads on a background task, and a
        // photo is applied at once on the caller's thread.
        if (isTrailsLoading) {
            pendingTrails.add(entityData);
        } else {
            setPhotoEditing(false);

            if (!skipRefresh)
                penDrawView.resetDirtyRect();

            switch (entityData.getTrailType()) {
                default:
                    break;

                case 0:
                    markTrailsLoading();

                    // Only a task still running is cancelled; cancel(true) also interrupts its
                    // thread.
                    if (singleTrailTask != null && !singleTrailTask.isCancelled() && singleTrailTask.getStatus() == AsyncTask.Status.RUNNING) {
                        singleTrailTask.cancel(true);
                    }
                    singleTrailTask = null;
                    singleTrailTask = new TrailsLoadTask(entityData, skipRefresh);
                    singleTrailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                case 1:
                    markTrailsLoading();
                    applyTrailPhoto(entityData);
                    break;
            }
        }
    }

    public void loadTrails(List<TrailsEntity> entityData) {
        // Clears the board, then redraws it from the given list.
        loadTrailList(entityData, false, false);
    }

    public void loadTrailList(List<TrailsEntity> entityData, boolean clean, boolean skipRefresh) {
        if (isTrailsLoading) return;

        // When clean is false the board is cleared first; with clean true the list is drawn over
        // what is already shown. Clearing runs before markTrailsLoading, because pen events posted
        // while loading are dropped.
        setPhotoEditing(false);
        if (!clean)
            clearTrailsAndPhotos();

        if (!skipRefresh)
            penDrawView.resetDirtyRect();

        markTrailsLoading();

        if (listTrailTask != null && !listTrailTask.isCancelled() && listTrailTask.getStatus() == AsyncTask.Status.RUNNING) {
            listTrailTask.cancel(true);
        }
        listTrailTask = null;
        listTrailTask = new TrailsLoadTask(entityData, skipRefresh);
        listTrailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the board and reloads every trail of trailBlock from the manager.
     */
    public void loadFullTrails() {
        if (isTrailsLoading) return;

        setPhotoEditing(false);
        clearTrailsAndPhotos();
        penDrawView.resetDirtyRect();
        markTrailsLoading();

        if (fullTrailTask != null && !fullTrailTask.isCancelled() && fullTrailTask.getStatus() == AsyncTask.Status.RUNNING) {
            fullTrailTask.cancel(true);
        }
        fullTrailTask = null;
        fullTrailTask = new TrailsLoadTask();
        fullTrailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends PEN_DOWN or PEN_UP to the host; for a pen-down with positive coordinates it also
     * scrolls the draw area to keep the pen visible.
     */
    class PenEventRunnable implements Runnable {
        boolean isDown;
        float x, y;

        @Override
        public void run() {
            canvasManager.onBoardEvent(isDown ? BoardEvent.PEN_DOWN : BoardEvent.PEN_UP, getTag());

            if (isDown) {
                if (x > 0 && y > 0) {
                    clampDrawPosition(x, y);
                }
            }
        }
    }

    /**
     * Scrolls the draw area so that the pen point stays at least 100 pixels inside the visible
     * part. An axis is handled only when its offset is negative, the case where onTouchEvent lets
     * it range over [2·offset, 0].
     */
    private void clampDrawPosition(float x, float y) {
        int writeZoneOffset = 100;
        int limitOffsetY = frameSize.offsetY * 2;
        int limitOffsetX = frameSize.offsetX * 2;

        if (frameSize.offsetY < 0) {
            // Example: offsetY -150 gives a limit of -300. With the area at Y -200 and the pen at
            // y 150, y - 100 = 50 is below 200, so Y becomes -50. Point 150 of the area then shows
            // 100 pixels below the top.
            float drawAreaY = drawArea.getY();
            float overY;
            //书写区相对画布已经向上移了一些，且画笔点已超过了控制点
            if (drawAreaY < 0 && (overY = y - writeZoneOffset) < Math.abs(drawAreaY)) {
                int maxY = (int) -overY;
                if (maxY < limitOffsetY) {//即将超过上边界
                    maxY = limitOffsetY;
                } else if (maxY > 0) {
                    maxY = 0;
                }
                drawArea.setY(maxY);
            } else if (drawAreaY > limitOffsetY) {//书写区相对画布已经向下移了一些
                float overBottomY = y + writeZoneOffset;//画笔点和控制点的距离
                if (overBottomY > frameSize.drawAreaHeight - Math.abs(drawAreaY - limitOffsetY)) {//画笔点已超过了控制点
                    int maxY = (int) (overBottomY - frameSize.drawAreaHeight);
                    if (maxY < limitOffsetY) {//即将超过下边
                        maxY = limitOffsetY;
                    } else if (maxY > 0) {
                        maxY = 0;
                    }
                    drawArea.setY(limitOffsetY - maxY);
                }
            }
        }

        if (frameSize.offsetX < 0) {
            float drawAreaX = drawArea.getX();
            // Mirrors the vertical case; after a shift to the left the method returns, so the
            // right-edge check is skipped.
            if (drawAreaX < 0) {//书写区相对画布已经向左移了一些
                float overX = x - writeZoneOffset;//画笔点和控制点的距离
                if (overX < Math.abs(drawAreaX)) {//画笔点已超过了控制点
                    int maxX = (int) -overX;
                    if (maxX < limitOffsetX) {//即将超过左边界
                        maxX = limitOffsetX;
                    } else if (maxX > 0) {
                        maxX = 0;
                    }
                    drawArea.setX(maxX);
                    return;
                }
            }
            if (drawAreaX > limitOffsetX) {//书写区相对画布已经向右移了一些
                float overX = x + writeZoneOffset;//画笔点和控制点的距离
                if (overX > frameSize.drawAreaWidth - Math.abs(drawAreaX - limitOffsetX)) {//画笔点已超过了控制点
                    int maxX = (int) (overX - frameSize.drawAreaWidth);
                    if (maxX < limitOffsetX) {//即将超过右边
                        maxX = limitOffsetX;
                    } else if (maxX > 0) {
                        maxX = 0;
                    }

                    drawArea.setX(limitOffsetX - maxX);
                }
            }
        }
    }

    /**
     * Places an existing photo from stored data. Size is the stored width and getHeading value
     * times the frame scale, and the stored position goes through StrokeBuilder to view
     * coordinates. The variables named for origin width and height hold that view x and y.
     */
    private void applyPhotoEntity(PhotoView photoView, PhotoEntity photoEntity) {
        if (photoEntity == null || penDrawView == null) return;

        int imageOriginWidth, imageOriginHeight, imageScaleWidth, imageScaleHeight;
        imageScaleWidth = (int) (photoEntity.getPhotoWidth() * frameSize.getScale());
        imageScaleHeight = (int) (photoEntity.getHeading() * frameSize.getScale());

        StrokeBuilder strokeBuilder = new StrokeBuilder();
        strokeBuilder.setDeviceType(frameSize.getDeviceType());
        strokeBuilder.setLandscape(frameSize.isLandscape());
        strokeBuilder.setPosX(photoEntity.getPosX());
        strokeBuilder.setPosY(photoEntity.getPosY());
        strokeBuilder.setAreaWidth(frameSize.drawAreaWidth);
        strokeBuilder.setAreaHeight(frameSize.drawAreaHeight);

        photoView.setRotate(photoEntity.getRotation());
        imageOriginWidth = (int) strokeBuilder.getViewX();
        imageOriginHeight = (int) strokeBuilder.getViewY();
        photoView.setImageSize(imageOriginWidth, imageOriginHeight, imageScaleWidth, imageScaleHeight, frameSize.drawAreaWidth, frameSize.drawAreaHeight);
    }

    /**
     * Builds a photo view from a stored trail. The file name is the ext info up to the first '|',
     * e.g. "12.jpg|x" gives "12.jpg", read from the note's folder under dataSaveDir. The bitmap is
     * loaded at the scaled size, and null is returned if that fails, in which case nothing is
     * added.
     */
    private PhotoView createPhotoView(String extInfo, PhotoEntity photoEntity) {
        if (photoEntity == null || penDrawView == null) return null;

        int imageOriginWidth, imageOriginHeight, imageScaleWidth, imageScaleHeight;
        imageScaleWidth = (int) (photoEntity.getPhotoWidth() * frameSize.getScale());
        imageScaleHeight = (int) (photoEntity.getHeading() * frameSize.getScale());

        StrokeBuilder strokeBuilder = new StrokeBuilder();
        strokeBuilder.setDeviceType(frameSize.getDeviceType());
        strokeBuilder.setLandscape(frameSize.isLandscape());
        strokeBuilder.setPosX(photoEntity.getPosX());
        strokeBuilder.setPosY(photoEntity.getPosY());
        strokeBuilder.setAreaWidth(frameSize.drawAreaWidth);
        strokeBuilder.setAreaHeight(frameSize.drawAreaHeight);

        String photoPath;
        if (!TextUtils.isEmpty(extInfo)) {
            photoPath = extInfo.split("\\|")[0];
        } else {
            photoPath = extInfo;
        }

        String uri = "file://" + dataSaveDir + canvasManager.getNoteKey() + "/" + photoPath;

        Bitmap originalBitmap = BitmapUtils.loadBitmap(getContext(), Uri.parse(uri), imageScaleWidth, imageScaleHeight);

        if (originalBitmap != null) {
            PhotoView photoView = new PhotoView(getContext(), originalBitmap);
            photoView.setTag(photoPath);
            photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            photoView.setRotate(photoEntity.getRotation());

            imageOriginWidth = (int) strokeBuilder.getViewX();
            imageOriginHeight = (int) strokeBuilder.getViewY();
            photoView.setImageSize(imageOriginWidth, imageOriginHeight, imageScaleWidth, imageScaleHeight, frameSize.drawAreaWidth, frameSize.drawAreaHeight);
            photoView.setOnPhotoChangeListener(photoChangeListener);
            return photoView;
        } else {
            return null;
        }
    }

    /**
     * The inverse of applyPhotoEntity: the view position goes back through StrokeBuilder and the
     * size is divided by the frame scale. With scale 0.5 a stored width of 800 is shown at 400 and
     * stored again as 800. The view's tag, the file name, goes into the trail.
     */
    private TrailsEntity buildPhotoTrail(PhotoView photoView, String todoBlock) {
        if (noteManager == null) return null;

        StrokeBuilder builder = new StrokeBuilder(frameSize.getDeviceType(), frameSize.isLandscape(),
                photoView.getStartX(), photoView.getStartY(),
                frameSize.drawAreaWidth, frameSize.drawAreaHeight);

        return noteManager.createTrailFromPhoto(todoBlock, builder.getPosX(), builder.getPosY(),
                photoView.getImageWidth() / frameSize.getScale(), photoView.getImageHeight() / frameSize.getScale(), photoView.getRotate(),
                (String) photoView.getTag());
    }


    /**
     * Events passed to the host's onBoardEvent; the payload is the view's tag except for
     * ON_TRAILS, which carries the new TrailsEntity.
     */
    public enum BoardEvent {
        /**
         * 绘图轨迹加载中
         */
        TRAILS_LOADING,

        /**
         * 绘图轨迹加载完毕
         */
        TRAILS_COMPLETE,

        /**
         * 画布尺寸加载完毕
         */
        BOARD_AREA_COMPLETE,

        /**
         * 绘图层尺寸加载完毕
         */
        BOARD_PEN_VIEW_COMPLETE,

        /**
         * 笔记页码改变
         */
        BLOCK_CHANGE,

        /**
         * 画笔落下事件
         */
        PEN_DOWN,

        /**
         * 画笔抬起事件
         */
        PEN_UP,

        /**
         * 写入禁止
         */
        WRITE_BAN,

        /**
         * 画布尺寸有问题
         */
        ERROR_BOARD_AREA,

        /**
         * 绘图层尺寸有问题
         */
        ERROR_BOARD_PEN_VIEW,

        /**
         * 机型有问题
         */
        ERROR_DEVICE_TYPE,

        /**
         * 场景有问题
         */
        ERROR_SCENE_TYPE,

        /**
         * 笔记key改变
         */
        CHANGE_NOTE_KEY,

        /**
         * 笔记名称改变
         */
        CHANGE_NOTE_NAME,

        /**
         * 图片可编辑
         */
        ON_IMAGE_EDIT,

        /**
         * 轨迹数据添加了
         */
        ON_TRAILS,

        /**
         * 轨迹数据清除了
         */
        ON_TRAILS_CLEAN,

        /**
         * 删除了插图
         */
        ON_IMAGE_DELETE,

        /**
         * 拍照开始
         */
        ON_PHOTOGRAPH_START,

        /**
         * 书写事件过来了
         */
        ON_POINT,
    }

    /**
     * What PenDrawView asks of the host. The host's own names are declared; the names the views
     * call forward to them.
     */
    public interface CanvasManager {

        float getPenWidthValue();

        int getPenColorValue();

        boolean isPenEnabled();

        boolean isLandscapeMode();

        /**
         * Returns whether the host handled the event. initViews stops when the host answers true
         * to ERROR_SCENE_TYPE; the other call sites here do not read the answer.
         */
        boolean onBoardEvent(BoardEvent event, Object boardView);

        void onTouchPoint(float x, float y, int pressure, byte buttonState, int device);

        /**
         * The default methods map alternate names onto the declared ones, so a host has to
         * implement only the abstract methods.
         */
        default boolean isPressureEnabled() {
            return isPenEnabled();
        }

        default void sendEvent(BoardEvent event, Object boardView) {
            onBoardEvent(event, boardView);
        }

        default void sendPoint(float x, float y, int pressure, byte buttonState, int device) {
            onTouchPoint(x, y, pressure, buttonState, device);
        }

        /**
         * Eraser widths; 0 while the host offers no eraser.
         */
        default float getEraserWidth() {
            return 0;
        }

        default float getButtonEraserWidth() {
            return 0;
        }

        /**
         * Turns the boolean landscape flag into the Configuration orientation constant.
         */
        default int getOrientation() {
            return isLandscapeMode() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        }

        default int getPlaySpeed() {
            return 0;
        }
    }

    /**
     * The interface the hosting Context must implement. It adds note, device and layout queries to
     * CanvasManager, and its onBoardEvent has the same signature, so one implementation serves
     * both.
     */
    public interface CanvasManageInterface extends CanvasManager {

        String getNoteId();

        String getNoteKey();

        DeviceType getDeviceType();

        boolean isDrawAreaReady();

        long getDrawTime();

        int getBlockLimit();

        float getBoardOffsetX();

        float getBoardOffsetY();

        boolean onBoardEvent(BoardEvent event, Object boardView);

        boolean onCustomEvent(String action, Object data);

        void onPageLabelChanged(String text);

        /**
         * These defaults feed setupNoteBlocks and setupBoard: the user key is the note id, wide
         * screen follows landscape mode, fixed layout follows draw-area readiness, and insert time
         * is the draw time.
         */
        default String getUserKey() {
            return getNoteId();
        }

        default boolean isWideScreen() {
            return isLandscapeMode();
        }

        default boolean isFixedLayout() {
            return isDrawAreaReady();
        }

        default long getInsertTime() {
            return getDrawTime();
        }

        /**
         * 大于0时忽略笔输入
         */
        default float getPenZoom() {
            return 0;
        }

        /**
         * The content becomes the action argument of onCustomEvent; setTopInfo sends text, and the
         * visibility and record-time calls send null.
         */
        default boolean onNoteEvent(String content, Object boardView) {
            return onCustomEvent(content, boardView);
        }

        /**
         * Receives the "position / count" label built by updateBlockInfo.
         */
        default void onBlockInfo(String content) {
            onPageLabelChanged(content);
        }
    }

}
