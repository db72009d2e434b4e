package cn.brarerix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.widget.ColorPickerView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;
import cn.seldevex.smart.k12cloud.commonmodule.widget.canvasview.PinchZoomCanvasView;

import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;

/**
 * Handwriting answer board: the user draws on canvasView, picks one of four pen colours, and saves
 * the drawing as a PNG whose path is returned to the caller.
 */
public class AnswerWriteBoardActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private IconTextView backButton;
    private ImageView colorTip;

    private LinearLayout penLayout;
    private LinearLayout resetLayout;
    private LinearLayout undoLayout;
    private LinearLayout colorLayout;

    private ColorPickerView bluePicker;
    private ColorPickerView redPicker;
    private ColorPickerView blackPicker;
    private ColorPickerView yellowPicker;
    private PopupWindow colorPopup;
    private PinchZoomCanvasView canvasView;

    /**
     * Selected colour code: 1 black, 2 yellow, 3 blue, 4 red. It starts at 1 to match the black
     * picker checked in initColorPicker.
     */
    private int penMode = 1;
    private int[] location = new int[2];

    private TextView saveButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_answer_write_board_layout;
    }

    @Override
    public void initViews() {

        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);

        colorTip = (ImageView) findViewById(R.id.color_tip_iv);
        penLayout = (LinearLayout) findViewById(R.id.icon_pen);
        penLayout.setOnClickListener(this);
        resetLayout = (LinearLayout) findViewById(R.id.icon_reset);
        resetLayout.setOnClickListener(this);
        undoLayout = (LinearLayout) findViewById(R.id.icon_undo);
        undoLayout.setOnClickListener(this);
        colorLayout = (LinearLayout) findViewById(R.id.icon_color);
        colorLayout.setOnClickListener(this);
        saveButton = (TextView) findView(R.id.normal_topbar_right2);
        saveButton.setOnClickListener(this);

        canvasView = (PinchZoomCanvasView) findView(R.id.pizhuView);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

        titleView.setTextColor(getResources().getColor(R.color._333333));
        titleView.setText("手写答题");
        titleView.setTextSize(17.0f);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setTextSize(17.0f);
        saveButton.setTextColor(getResources().getColor(R.color._333333));
        setupCanvas();
        initColorPicker();
    }

    private void setupCanvas() {
        // Waits for the first layout pass so the canvas has its size, then removes itself so it
        // runs once; removeOnGlobalLayoutListener needs API 16.
        canvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // set default pen mode
                canvasView.setPenMode(4);
                // Relies on initColorPicker having created the pickers by the time layout happens.
                canvasView.setPenColor(currentPenColor());
                canvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 控件点击事件
     * 使用单击监听
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.icon_pen == vId) {
            // The value passed to setPenMode is the canvas's own mode, separate from the penMode
            // colour code.
            canvasView.setPenMode(4);
        } else if (R.id.icon_reset == vId) {
            // Reset and undo act only when the canvas holds something; an empty canvas gets no
            // dialog.
            if (canvasView.getSize() > 0) {
                this.confirmClear();
            }
        } else if (R.id.icon_undo == vId) {
            if (canvasView.getSize() > 0) {
                this.canvasView.undo();
            }
        } else if (R.id.icon_color == vId) {
            // Without a popup the click does nothing.
            if (colorPopup == null) {

            } else if (colorPopup.isShowing()) {
                colorPopup.dismiss();
            } else {
                colorLayout.getLocationOnScreen(location);
                // Places the popup left of the colour button with a 5dp gap, vertically centred on
                // it. E.g. button at (600, 100), height 80, popup 200x300, 5dp = 10px: x =
                // 600-200-10 = 390, y = 100+40-150 = -10.
                colorPopup.showAtLocation(colorLayout, Gravity.NO_GRAVITY, location[0] - colorPopup.getWidth() - DisplayUtil.dipToPx(this, 5f), location[1] + colorLayout.getHeight() / 2 - colorPopup.getHeight() / 2);
            }
        } else if (R.id.normal_topbar_right2 == vId) {
            // The waiting dialog is closed on both success and error.
            showWaitingDialog();

            saveCanvasImage().subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String path) {
                    dismissLoading();
                    // return the saved image path to the caller
                    Intent intent = new Intent();
                    // The caller reads the PNG path from the "VIEW_CAPTURE_PATH" extra.
                    intent.putExtra("VIEW_CAPTURE_PATH", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    dismissLoading();
                    showToast("发生异常请重试");
                }
            });
        }
    }

    /**
     * 开启线程保存文件
     */
    public Single<String> saveCanvasImage() {
        // The canvas is drawn into the bitmap on the calling (main) thread; only the file writing
        // runs on the io scheduler.
        final Bitmap bitmap;
        try {
            // A canvas with zero width or height makes createBitmap throw, which reaches
            // onError.
            bitmap = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
            // Fill white first; otherwise undrawn areas would be transparent in the PNG.
            bitmap.eraseColor(Color.parseColor("#FFFFFF"));
            Canvas canvas = new Canvas(bitmap);
            canvasView.draw(canvas);
        } catch (Exception ex) {
            return Single.<String>error(ex);
        }
        // The work is tied to the activity's DESTROY event via bindUntilEvent, so the chain ends
        // when the activity is destroyed.
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> e) {
                try {
                    // The millisecond timestamp keeps names distinct; two saves in the same
                    // millisecond would share a file.
                    String fileName = "view_capture" + String.valueOf(System.currentTimeMillis()) + ".png";

                    // 得到文件的路径
                    String filePath = FileHelper.getInstance().getBaseDir() + "/" + fileName;
                    FileOutputStream fos = new FileOutputStream(filePath);
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    e.onSuccess(filePath);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void initColorPicker() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.tools_pop_color_picker, null);
        // Measure with no constraints so the popup is created at the content's natural size, which
        // the placement above uses.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //初始化颜色选择器
        bluePicker = (ColorPickerView) contentView.findViewById(R.id.blue);
        redPicker = (ColorPickerView) contentView.findViewById(R.id.red);
        blackPicker = (ColorPickerView) contentView.findViewById(R.id.balck);
        yellowPicker = (ColorPickerView) contentView.findViewById(R.id.yellow);

        colorPopup = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        colorPopup.setTouchable(true);
        colorPopup.setFocusable(true);
        // A background drawable lets the focusable popup be dismissed by touching outside it.
        colorPopup.setBackgroundDrawable(new BitmapDrawable());

        //默认选择黑色
        blackPicker.setChecked(true);
        // Black is the default, matching penMode 1.
        canvasView.setPenColor(blackPicker.getColor());


        redPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already checked colour only closes the popup.
                if (!redPicker.getChecked()) {
                    redPicker.setChecked(true);
                    colorTip.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));
                    // Must run before penMode changes, because it unchecks the picker of the
                    // previous code.
                    uncheckCurrentColor();
                    penMode = 4;
                    canvasView.setPenColor(redPicker.getColor());
                }
                colorPopup.dismiss();
            }
        });

        bluePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bluePicker.getChecked()) {
                    bluePicker.setChecked(true);
                    colorTip.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_blue_soild));
                    uncheckCurrentColor();
                    penMode = 3;
                    canvasView.setPenColor(bluePicker.getColor());
                }
                colorPopup.dismiss();
            }
        });

        blackPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blackPicker.getChecked()) {
                    blackPicker.setChecked(true);
                    colorTip.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_black_soild));
                    uncheckCurrentColor();
                    penMode = 1;
                    canvasView.setPenColor(blackPicker.getColor());
                }
                colorPopup.dismiss();
            }
        });

        yellowPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!yellowPicker.getChecked()) {
                    yellowPicker.setChecked(true);
                    colorTip.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_yellow_soild));
                    uncheckCurrentColor();
                    penMode = 2;
                    canvasView.setPenColor(yellowPicker.getColor());
                }
                colorPopup.dismiss();
            }
        });
    }

    private void uncheckCurrentColor() {
        switch (penMode) {
            case 1:
                this.blackPicker.setChecked(false);
                break;
            case 2:
                this.yellowPicker.setChecked(false);
                break;
            case 3:
                this.bluePicker.setChecked(false);
                break;
            case 4:
                this.redPicker.setChecked(false);
                break;
        }
    }

    /**
     * Maps penMode to its picker's colour; any other value falls back to black.
     */
    private int currentPenColor() {
        int color = blackPicker.getColor();
        switch (penMode) {
            case 1:
                color = this.blackPicker.getColor();
                break;
            case 2:
                color = this.yellowPicker.getColor();
                break;
            case 3:
                color = this.bluePicker.getColor();
                break;
            case 4:
                color = this.redPicker.getColor();
                break;
            default:
                break;
        }

        return color;
    }

    private void confirmClear() {
        ConfirmDialog.show(this, "重置批注", "重置后，所有批注将清空", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Strokes are cleared only after the user confirms.
                AnswerWriteBoardActivity.this.canvasView.clear();
            }
        });
    }
}
