/*
 * Group-teaching screen that lets the student present to a connected group screen, shows the
 * current theme image, and opens whiteboard, camera and gallery tools. It registers with
 * ScreenSocketManager, SocketManager and EventBus in initData and removes all three in onDestroy.
 * Screen-state messages of type "81" are parsed into ScreenStateModel and rendered by
 * updatePresentationState, which also renders PresentationManager's stored state at startup. The
 * present button toggles PresentationManager's presenting flag and starts the matching
 * RxScreenShot capture type. Camera and gallery results return through onActivityResult and open
 * PhotoPreviewActivity, with the camera file path kept in picturePath across recreation. Back
 * either finishes normally or, in floating mode, plays a shrink animation into the floating view
 * before finishing.
 */
package cn.brarerix.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.brarerix.K12StudentMainActivity;
import cn.brarerix.R;
import cn.brarerix.fragment.ConnectGroupServerDialogFragment;
import cn.brarerix.utils.screen.ScreenCallback;
import cn.brarerix.utils.screen.ScreenSocketManager;
import cn.brarerix.widget.screenop.RxScreenShot;
import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.config.AppStateConfig;
import cn.seldevex.smart.k12cloud.commonmodule.event.RequestCodes;
import cn.seldevex.smart.k12cloud.commonmodule.event.EventMessage;
import cn.seldevex.smart.k12cloud.commonmodule.model.BaseSocketModel;
import cn.seldevex.smart.k12cloud.commonmodule.model.ScreenStateModel;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketCommandFactory;
import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppUtils;
import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import cn.seldevex.smart.k12cloud.commonmodule.utils.PresentationManager;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ScreenScaleManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.scaleLayout.ScaleCircleFramelayout;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiScreenActivity extends BaseActivity implements View.OnClickListener,
        ScreenCallback {

    private ImageView backImage; //返回键

    private TextView titleView; //标题

    private TextView screenButton; //投屏按钮

    private ScaleCircleFramelayout scaleCircleLayout;

    private ImageView cameraToolImage, boardToolImage, photoToolImage; //常用工具

    private IconTextView topbarRightIcon1, topbarRightIcon2;

    private TextView tipsText; //提示

    /**
     * Copied once from the static field in initData; the theme-change handler reads the static
     * field directly instead of this copy.
     */
    private String themePath;

    private FrameLayout frameLayout;
    private LinearLayout showLayout;
    private LinearLayout emptyLayout;
    private ImageView themeImage;

    @Override
    public void initView() {
        backImage = (ImageView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        screenButton = (TextView) findView(R.id.tvScreen);

        frameLayout = (FrameLayout) findView(R.id.frame_layout);
        scaleCircleLayout = (ScaleCircleFramelayout) findView(R.id.framelayout);
        showLayout = (LinearLayout) findView(R.id.showView);

        photoToolImage = (ImageView) findView(R.id.tool_photo);
        boardToolImage = (ImageView) findView(R.id.tool_board);
        cameraToolImage = (ImageView) findView(R.id.tool_camera);
        tipsText = (TextView) findView(R.id.tvTips);
        topbarRightIcon1 = (IconTextView) findView(R.id.normal_topbar_right1);
        topbarRightIcon2 = (IconTextView) findView(R.id.normal_topbar_right2);
        emptyLayout = (LinearLayout) findView(R.id.empty_layout);
        themeImage = (ImageView) findView(R.id.ivZhuTi);

        backImage.setOnClickListener(this);
        screenButton.setOnClickListener(this);
        boardToolImage.setOnClickListener(this);
        cameraToolImage.setOnClickListener(this);
        photoToolImage.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // These callbacks update views, so they are registered after initView has bound them; each
        // one is removed again in onDestroy.
        SocketManager.getInstance().addListener(this);
        ScreenSocketManager.getInstance().addCallback(this);
        EventBus.getDefault().register(this);

        titleView.setText("分组教学-多屏互动");

        // The connected group-screen name shown here is refreshed by onConnected and replaced by a
        // not-connected label in onDisconnected.
        topbarRightIcon1.setText(ScreenSocketManager.getInstance().getConnectedName());
        topbarRightIcon1.setTextSize(17);
        topbarRightIcon1.setTextColor(ContextCompat.getColor(this, R.color._333333));

        topbarRightIcon2.setText("切换");
        topbarRightIcon2.setTextColor(ContextCompat.getColor(this, R.color._40C873));
        topbarRightIcon2.setTextSize(17);
        topbarRightIcon2.setOnClickListener(v -> showGroupServerDialog(v));

        themePath = K12StudentMainActivity.themeImagePath;
        // With no path the placeholder is shown; otherwise the image view is made visible before
        // decoding, so a file that decodes to null leaves it visible but empty, and
        // try-with-resources closes the stream in every case.
        if (TextUtils.isEmpty(themePath)) {
            emptyLayout.setVisibility(View.VISIBLE);
            themeImage.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            themeImage.setVisibility(View.VISIBLE);
            try (FileInputStream fis = new FileInputStream(K12StudentMainActivity.themeImagePath)) {
                Bitmap mBitmap = BitmapFactory.decodeStream(fis);
                if (mBitmap != null) {
                    themeImage.setImageBitmap(mBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Renders the last known screen state immediately, before any socket message arrives; a
        // null state falls through to the default green, clickable button.
        updatePresentationState(PresentationManager.getInstance().getScreenState());

    }

    private void showGroupServerDialog(View view) {
        showDialogFragment(ConnectGroupServerDialogFragment.newInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //进入此界面判断是否正在小组屏上演示
        int sceenStatus = K12StudentMainActivity.pcScreenState;

        // Sent on every resume, so returning from the tools asks for the state again; the reply
        // comes back through onScreenMessage.
        ScreenSocketManager.getInstance().send("81", SocketCommandFactory.buildScreenCmd("3", false));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage messageEvent) {
        // Unlike initData, the visibilities switch only after a successful decode, so a failed
        // decode keeps whatever was shown before.
        if (messageEvent.getCode() == RequestCodes.getInstance().themeChangedCode) {
            if (TextUtils.isEmpty(K12StudentMainActivity.themeImagePath)) {
                emptyLayout.setVisibility(View.VISIBLE);
                themeImage.setVisibility(View.GONE);
            } else {
                try (FileInputStream fis = new FileInputStream(K12StudentMainActivity.themeImagePath)) {
                    Bitmap mBitmap = BitmapFactory.decodeStream(fis);
                    if (mBitmap != null) {
                        themeImage.setImageBitmap(mBitmap);
                        emptyLayout.setVisibility(View.GONE);
                        themeImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Three outcomes: presenting with our own kid shows the exit button unless pcScreenState is 2,
     * in which case nothing changes; presenting with another kid disables the button and names
     * that student; not presenting or a null model resets to the green, clickable button.
     */
    private void updatePresentationState(ScreenStateModel model) {
        if (model != null) {
            if (model.isStart()) {
                if (model.getKid().equals(SocketCommandFactory.getKid())) {
                    if (K12StudentMainActivity.pcScreenState != 2) {
                        screenButton.setText("退出演示");
                        screenButton.setClickable(true);
                        screenButton.setTextColor(ContextCompat.getColor(this, R.color._F97871));
                        screenButton.setBackground(getResources().getDrawable(R.drawable.comm_white_button_style));
                        tipsText.setText("你正在演示中");
                    }
                } else {
                    screenButton.setText("我要演示");
                    screenButton.setClickable(false);
                    screenButton.setTextColor(ContextCompat.getColor(this, R.color._888888));
                    screenButton.setBackground(getResources().getDrawable(R.drawable.comm_white_button_style));
                    tipsText.setText(model.getName() + "同学正在演示中");
                }
            } else {
                screenButton.setText("我要演示");
                screenButton.setClickable(true);
                screenButton.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
                screenButton.setBackground(getResources().getDrawable(R.drawable.comm_green_button_style));
                tipsText.setText("");
            }
        } else {
            screenButton.setText("我要演示");
            screenButton.setClickable(true);
            screenButton.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
            screenButton.setBackground(getResources().getDrawable(R.drawable.comm_green_button_style));
            tipsText.setText("");

        }


    }

    @Override
    public void onConnected() {
        // Reconnecting only refreshes the label; the button waits for the next state message.
        topbarRightIcon1.setText(ScreenSocketManager.getInstance().getConnectedName());

    }

    @Override
    public void onDisconnected() {
        // Resets the button text, colour and clickability but leaves PresentationManager's
        // presenting flag as it is.
        topbarRightIcon1.setText("未连接");
        screenButton.setText("我要演示");
        screenButton.setClickable(true);
        screenButton.setTextColor(ContextCompat.getColor(this, R.color._F97871));
        tipsText.setText("");

    }

    @Override
    public void onScreenError(String code) {

    }

    @Override
    public void onScreenMessage(String type, String data) {
        // A malformed payload or a missing cmd only prints a stack trace and leaves the UI
        // unchanged.
        try {
            if ("81".equals(type)) {
                // The anonymous TypeToken keeps the generic BaseSocketModel<ScreenStateModel>
                // type, which Gson needs to build the nested data object.
                BaseSocketModel<ScreenStateModel> screenStateModel = (AppUtils.getGson()).fromJson(data, new TypeToken<BaseSocketModel<ScreenStateModel>>() {
                }.getType());
                if (screenStateModel.getCmd().equals("2")) {
                    updatePresentationState(screenStateModel.getData());
                } else if (screenStateModel.getCmd().equals("90")) {
                    ScreenSocketManager.getInstance().disconnect();
                    RxScreenShot.getInstance().stop(RxScreenShot.ShotType.Middle);
                    PresentationManager.getInstance().setPresenting(false);
                    screenButton.setText("我要演示");
                    screenButton.setClickable(false);
                    screenButton.setTextColor(ContextCompat.getColor(this, R.color._F97871));
                    tipsText.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSocketMessage(String type, String data) {
        super.onSocketMessage(type, data);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multi_screent_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.normal_topbar_back:
                onBackPressed();
                break;
            case R.id.tvScreen:
                // While presenting, the stop command is sent and capture switches to the Short
                // shot type; the button shows the idle style without a separate clickable call.
                if (PresentationManager.getInstance().isPresenting()) {
                    screenButton.setText("我要演示");
                    tipsText.setText("");
                    screenButton.setTextColor(ContextCompat.getColor(this, R.color._ffffff));
                    screenButton.setBackground(getResources().getDrawable(R.drawable.comm_green_button_style));
                    ScreenSocketManager.getInstance().send("81", SocketCommandFactory.buildScreenCmd("2", false));
                    startShortScreenShot();
                } else {
                    // Both guards return before the toggle at the end of this case, so the
                    // presenting flag flips only when a presentation actually starts or stops.
                    if (!ScreenSocketManager.getInstance().isConnected()) {
                        showToast("未连接小组屏");
                        return;
                    }
                    if (K12StudentMainActivity.pcScreenState == 2) {
                        showToast("当前正在大屏演示中");
                        return;
                    }
                    tipsText.setText("你正在演示中");
                    screenButton.setText("退出演示");
                    screenButton.setTextColor(ContextCompat.getColor(this, R.color._F97871));
                    screenButton.setBackground(getResources().getDrawable(R.drawable.comm_white_button_style));
                    startMiddleScreenShot();
                }
                // Runs after either branch, so each successful tap alternates between the start
                // and stop paths above.
                PresentationManager.getInstance().setPresenting(!PresentationManager.getInstance().isPresenting());
                break;
            case R.id.tool_board:
                openActivity(WriteBoardActivity.class);
                break;
            case R.id.tool_camera:
                try {
                    // Request code 10001 matches the camera case in onActivityResult; a failure to
                    // create the file or start the camera is only printed.
                    startActivityForResult(createCameraIntent(), 10001);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tool_photo:
                // Request code 10002 matches the gallery case, which turns the returned content
                // URI into a file path.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 10002);
                break;
        }
    }

    private void startMiddleScreenShot() {
        // The start command goes out before capture begins, using the same "81" type and "2"
        // argument as the stop command but with true instead of false.
        ScreenSocketManager.getInstance().send("81", SocketCommandFactory.buildScreenCmd("2", true));
        RxScreenShot.getInstance().start(RxScreenShot.ShotType.Middle);
    }

    private void startShortScreenShot() {
        RxScreenShot.getInstance().start(RxScreenShot.ShotType.Short);
    }

    private String picturePath;

    public Intent createCameraIntent() throws IOException {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
            File f = createImageFile();
            if (f != null) {
                if (Build.VERSION.SDK_INT > 23) {
                    final Uri photoUri = FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider",
                            f);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } else {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                }
            }
        }

        return cameraIntent;
    }

    private File createImageFile() throws IOException {

        String timeStamp;
        String imageFileName;
        // Create an image file name
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        // mkdir creates only the last directory level; if it fails, the IOException reaches
        // createCameraIntent's caller.
        if (!storageDir.exists()) {
            if (!storageDir.mkdir()) {
                Log.e("TAG", "Throwing Errors....");
                throw new IOException();
            }
        }


        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Save a file: path for using again
        picturePath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending path, because the activity may be destroyed while the camera app is in
        // front.
        outState.putString("camera_path", picturePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picturePath = savedInstanceState.getString("camera_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored entirely, so a pending camera path is not cleared on
        // cancel.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    if (!TextUtils.isEmpty(picturePath)) {
                        Intent intent = new Intent(this, PhotoPreviewActivity.class);
                        intent.putExtra("picPath", picturePath);
                        openActivity(intent);
                    }
                    // Cleared after use so a later camera result cannot reopen an old photo.
                    picturePath = "";
                    break;
                case 10002:
                    try {
                        // The MediaStore DATA column gives the file path for the picked URI; a
                        // null intent, cursor or column makes the whole block fall into the catch,
                        // and no preview opens.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        Intent intent1 = new Intent(this, PhotoPreviewActivity.class);
                        intent1.putExtra("picPath", picturePath);
                        openActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onBackPressed() {

        // Floating mode needs both a non-zero floating type and the enabled flag; otherwise back
        // behaves normally.
        if (AppStateConfig.floatingType != 0 && AppStateConfig.floatingEnabled == true) {
            ScreenScaleManager.getInstance().prepareScale(this);
            // The activity is removed from ActivityStack before the animation, and finish() is
            // called only when the scale finishes.
            ActivityStack.getInstance().removeActivity(MultiScreenActivity.class);
            playExitAnimation();

        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenSocketManager.getInstance().removeCallback(this);
        SocketManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 播放退出动画
     */
    private void playExitAnimation() {
        // frameLayout is drawn into a bitmap so the animation can scale a snapshot; this needs a
        // laid-out view, since createBitmap rejects zero width or height.
        View screenView = this.frameLayout;
        Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(),
                screenView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screenView.draw(canvas);
        // The circle starts at the layout's full size from the origin with radius 0 and shrinks
        // toward the floating view's location, ending at a radius of half that view's width.
        scaleCircleLayout.getAnimParams().setStartX(0).setStartY(0).setStartRadius(0).setWidth(
                frameLayout.getWidth()).setHeight(
                frameLayout.getHeight()).setTargetLocation(ScreenScaleManager.getInstance().getLocation(this)).setEndRadius(
                (ScreenScaleManager.getInstance().getFloatView().getWidth() / 2));
        Logger.logInfo("sdgfdg==  " + ScreenScaleManager.getInstance().getLocation(this)[0] + "  " + ScreenScaleManager.getInstance().getLocation(this)[1] +
                "  " + ScreenScaleManager.getInstance().getLocation(this)[2] + "  " + ScreenScaleManager.getInstance().getLocation(this)[3]);
        scaleCircleLayout.startScale(bitmap, ScreenScaleManager.getInstance().getFloatView().getWidth());
        // The live content is hidden so only the snapshot is seen while it scales.
        showLayout.setVisibility(View.GONE);
        scaleCircleLayout.setScaleCircleListener(new ScaleCircleFramelayout.ScaleCircleListener() {
            @Override
            public void onScaleProgress(float curPercent) {
                // The floating view's alpha tracks the animation progress, so it fades in as the
                // screen shrinks into it.
                ScreenScaleManager.getInstance().getFloatView().setAlpha(curPercent);
            }

            @Override
            public void onScaleFinished() {
                // The scale manager is told the animation is done before the activity finishes.
                ScreenScaleManager.getInstance().finishScale(MultiScreenActivity.this);
                finish();
            }
        });
    }


}
