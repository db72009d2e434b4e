/*
 * Puts a full-width drawing overlay at the top of the screen. It has a canvas and buttons to
 * reset, undo, pick a pen colour from a popup and exit. Each showWindow inflates fresh views and a
 * fresh colour popup, so the pen colour goes back to black every time the overlay opens. Exiting
 * removes the overlay and brings back FloatingPaintSwitch, whose tap opens this window again. A
 * single shared instance is used. currentColorIndex records which swatch is checked: 1 black, 2
 * yellow, 3 blue, 4 red.
 */
package cn.brarerix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.widget.ColorPickerView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.canvasview.PinchZoomCanvasView;

public class PaintToolWindow {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean shown;
    private Context context;
    private static PaintToolWindow instance;
    private PinchZoomCanvasView paintView;
    private LinearLayout resetIcon;
    private LinearLayout undoIcon;
    private LinearLayout colorIcon;
    private ImageView colorTipView;
    private View rootView;
    private LinearLayout exitIcon;
    private PopupWindow colorPopup;
    private ColorPickerView bluePicker;
    private ColorPickerView redPicker;
    private ColorPickerView blackPicker;
    private ColorPickerView yellowPicker;
    private int[] popupLocation = new int[2];
    private int currentColorIndex = 1;

    public PaintToolWindow(Context context) {
        this.context = context;
    }

    /**
     * Lazily created once. The first caller's context is kept for all later calls.
     */
    public static PaintToolWindow getInstance(Context context) {
        if (instance == null) {
            synchronized (PaintToolWindow.class) {
                if (instance == null) {
                    instance = new PaintToolWindow(context);
                }
            }
        }
        return instance;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {

        showWindow();

    }

    public void hide() {

        removeWindow();

    }

    /**
     * Views are built before the window is added, so rootView is a new view on each call.
     */
    public void showWindow() {
        initViews();

            windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
            // Full width and content height, anchored top-right. On API 26 and above, TYPE_TOAST
            // is swapped for TYPE_APPLICATION_OVERLAY.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, 40, PixelFormat.TRANSLUCENT);
            if (Build.VERSION.SDK_INT >= 26) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            windowManager.addView(rootView, layoutParams);
            rootView.invalidate();
            shown = true;

    }

    private void initViews() {
        rootView = View.inflate(context,R.layout.window_paint_screen_layout,null);
        paintView = (PinchZoomCanvasView) rootView.findViewById( R.id.paintView);
        colorIcon = (LinearLayout) rootView.findViewById(R.id.icon_color);
        undoIcon = (LinearLayout) rootView.findViewById(R.id.icon_undo);
        resetIcon = (LinearLayout) rootView.findViewById(R.id.icon_reset);
        colorTipView = (ImageView) rootView.findViewById(R.id.color_tip_iv);
        exitIcon = (LinearLayout) rootView.findViewById(R.id.icon_exit);
        paintView.setImageBitmap(null);
        paintView.setNeedKeepMatrix(false);
        // Applies the starting pen mode and black colour once, after the canvas is first laid out.
        // The listener then unregisters itself so later layout passes do not overwrite a colour
        // the user picked.
        paintView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        paintView.setPenMode(4);
                        paintView.setPenColor(Color.parseColor("#000000"));
                        paintView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        resetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset, like undo below, is passed on only when the canvas reports a size above
                // zero.
                if (paintView.getSize() > 0) {
                    paintView.reset();
                }
            }
        });
        undoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paintView.getSize() > 0) {
                    paintView.undo();
                }
            }
        });
        colorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorPopup != null) {
                    if (colorPopup.isShowing()) {
                        colorPopup.dismiss();
                    } else {
                        // Places the popup to the left of the colour button, 5 dp away and centred
                        // vertically on it. Example: the button is at (1000, 200) and 60 px high,
                        // the popup is 80x240 px, and 5 dp is 10 px. Then x = 1000 - 80 - 10 = 910
                        // and y = 200 + 30 - 120 = 110.
                        colorIcon.getLocationOnScreen(popupLocation);
                        colorPopup.showAtLocation(colorIcon, Gravity.NO_GRAVITY, popupLocation[0] - colorPopup.getWidth() - DisplayUtil.dipToPx(context, 5), popupLocation[1] + colorIcon.getHeight() / 2 - colorPopup.getHeight() / 2);
                    }
                }
            }
        });
        exitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing this window first and then reshowing the switch hands control back to
                // the floating button.
                removeWindow();
                if (!FloatingPaintSwitch.getInstance(context).isShown()) {
                    FloatingPaintSwitch.getInstance(context).reshow();
                }
            }
        });

        initColorPicker();
    }

    private void initColorPicker() {
        View view = LayoutInflater.from(context).inflate(R.layout.tools_pop_color_picker, null);
        // Measured without constraints so the popup gets the content's natural width and height.
        // The positioning code in the colour button's handler also relies on those sizes.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        bluePicker = (ColorPickerView) view.findViewById(R.id.blue);
        redPicker = (ColorPickerView) view.findViewById(R.id.red);
        blackPicker = (ColorPickerView) view.findViewById(R.id.balck);
        yellowPicker = (ColorPickerView) view.findViewById(R.id.yellow);
        colorPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        colorPopup.setTouchable(true);
        colorPopup.setFocusable(true);
        colorPopup.setBackgroundDrawable(new BitmapDrawable());
        // Black starts checked, matching currentColorIndex 1 and the canvas colour set on the next
        // line.
        blackPicker.setChecked(true);
        paintView.setPenColor(blackPicker.getColor());
        redPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swatch handlers follow the same order: check the new swatch, clear the
                // swatch named by the still-old currentColorIndex, then update the index. This
                // keeps exactly one swatch checked. Tapping the swatch that is already checked
                // only closes the popup.
                if (!redPicker.getChecked()) {
                    redPicker.setChecked(true);
                    colorTipView.setImageDrawable(context.getResources().getDrawable(R.drawable.comm_circle_red_soild));
                    clearColorChecks();
                    currentColorIndex = 4;
                    paintView.setPenColor(redPicker.getColor());
                }
                colorPopup.dismiss();
            }
        });
        bluePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bluePicker.getChecked()) {
                    bluePicker.setChecked(true);
                    colorTipView.setImageDrawable(context.getResources().getDrawable(R.drawable.comm_circle_blue_soild));
                    clearColorChecks();
                    currentColorIndex = 3;
                    paintView.setPenColor(bluePicker.getColor());
                }
                colorPopup.dismiss();
            }
        });
        blackPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blackPicker.getChecked()) {
                    blackPicker.setChecked(true);
                    colorTipView.setImageDrawable(context.getResources().getDrawable(R.drawable.comm_circle_black_soild));
                    clearColorChecks();
                    currentColorIndex = 1;
                    paintView.setPenColor(blackPicker.getColor());
                }
                colorPopup.dismiss();
            }
        });
        yellowPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!yellowPicker.getChecked()) {
                    yellowPicker.setChecked(true);
                    colorTipView.setImageDrawable(context.getResources().getDrawable(R.drawable.comm_circle_yellow_soild));
                    clearColorChecks();
                    currentColorIndex = 2;
                    paintView.setPenColor(yellowPicker.getColor());
                }
                colorPopup.dismiss();
            }
        });
    }

    /**
     * Unchecks the swatch for the current index. It must run before currentColorIndex is changed.
     */
    private void clearColorChecks() {
        switch (currentColorIndex) {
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

    public void removeWindow() {
        try {
            // State is reset only when there was a view to remove. If the removal throws, shown
            // stays true. Resetting the index to 1 matches the black swatch that the next
            // initViews checks.
            if(windowManager!=null&&rootView!=null) {
                windowManager.removeViewImmediate(rootView);
                shown = false;
                currentColorIndex = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
