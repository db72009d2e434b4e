/*
 * Runs a multi-page handwriting board in which each page is its own PinchZoomCanvasView kept in a
 * list, and only the current page is attached to the page container. initViews binds the toolbar
 * and pager controls first. initData then creates the first page, applies the pen settings and
 * builds the color popup, which needs currentCanvas to already exist. onClick routes every toolbar
 * and pager tap: switching pages swaps the attached canvas, re-applies the pen mode and color once
 * the new canvas is laid out, and refreshes the "n/total" indicator, while the chosen color
 * carries across pages through colorIndex and the four picker views.
 */
package cn.brarerix.activity;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.widget.ColorPickerView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ConfirmDialog;
import cn.seldevex.smart.k12cloud.commonmodule.widget.canvasview.PinchZoomCanvasView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写版
 */
public class WriteBoardActivity extends BaseActivity implements View.OnClickListener{
    private IconTextView backIcon;
    private TextView titleView;
    private LinearLayout pageContainer;

    //工具栏
    private ImageView colorTipView;
    private LinearLayout penIcon,resetIcon,undoIcon,colorIcon;
    private ColorPickerView bluePicker,redPicker,blackPicker,yellowPicker;//颜色
    private PopupWindow colorPopup;//颜色选择popupWindow

    /**
     * The page being shown and drawn on; navigation keeps it equal to pages.get(pageIndex), and it
     * is the only page attached to pageContainer.
     */
    private PinchZoomCanvasView currentCanvas;
    private TextView lastPageView,pageNumberView,nextPageView;
    private TextView deleteView,addView;

    /**
     * Holds every page's canvas so that pages taken off screen keep their drawings; the list is
     * never allowed to drop below one entry.
     */
    private List<PinchZoomCanvasView> pages = new ArrayList<>();
    private int colorIndex = 1;//1,黑色；2，黄色；3，蓝色；4，红色
    /**
     * Reused buffer that getLocationOnScreen fills with the color icon's x and y before each popup
     * placement.
     */
    private int[] location = new int[2];//颜色选择popupwindow 位置数据
    /**
     * Zero-based position of currentCanvas in pages, kept between 0 and pages.size() - 1.
     */
    private int pageIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_write_board_layout;
    }

    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        pageContainer = (LinearLayout) findView(R.id.rootLayout);

        colorTipView = (ImageView)findViewById(R.id.color_tip_iv);

        penIcon = (LinearLayout)findViewById(R.id.icon_pen);
        penIcon.setOnClickListener(this);

        resetIcon = (LinearLayout)findViewById(R.id.icon_reset);
        resetIcon.setOnClickListener(this);

        undoIcon = (LinearLayout)findViewById(R.id.icon_undo);
        undoIcon.setOnClickListener(this);

        colorIcon = (LinearLayout)findViewById(R.id.icon_color);
        colorIcon.setOnClickListener(this);

        lastPageView = (TextView)findViewById(R.id.tvLast);
        lastPageView.setOnClickListener(this);

        pageNumberView = (TextView)findViewById(R.id.tvNumber);
        pageNumberView.setOnClickListener(this);

        nextPageView = (TextView)findViewById(R.id.tvNext);
        nextPageView.setOnClickListener(this);

        deleteView  = (TextView)findViewById(R.id.tvDelete);
        deleteView .setOnClickListener(this);

        addView  = (TextView)findViewById(R.id.tvAdd);
        addView .setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setTextColor(getResources().getColor(R.color._333333));
        titleView.setText("正在演示");
        titleView.setTextSize(17f);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The first page must exist and be set as currentCanvas before initColorPicker runs,
        // because that method sets the pen color on currentCanvas.
        pages.add(createCanvas());
        pageContainer.addView(pages.get(0));
        currentCanvas = pages.get(0);
        setupPenOnLayout();

        initColorPicker();

        updatePageIndicator();
    }

    private void setupPenOnLayout(){
        // Defers the pen setup until the canvas has gone through layout, and is re-registered each
        // time a page is attached.
        currentCanvas.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                currentCanvas.setPenMode(4);
                // Reads the color from colorIndex, so a page that is revisited or newly added
                // picks up the color chosen on another page.
                currentCanvas.setPenColor(getCurrentPenColor());
                // Removing the listener makes the setup run once per attach rather than on every
                // later layout pass; this removal call is the API 16 method, hence the RequiresApi
                // annotation.
                currentCanvas.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private PinchZoomCanvasView createCanvas(){
        PinchZoomCanvasView view = new PinchZoomCanvasView(this);
        view.setLayoutParams(createCanvasLayoutParams());
        view.setImageBitmap(null);
        view.setNeedKeepMatrix(false);
        return view;
    }

    private LinearLayout.LayoutParams createCanvasLayoutParams(){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.icon_pen:
                currentCanvas.setPenMode(4);
                break;
            case R.id.icon_reset:
                // Reset and undo do nothing on a page where getSize() is zero.
                if(currentCanvas.getSize() > 0) {
                    showResetDialog();
                }
                break;
            case R.id.icon_undo:
                if(currentCanvas.getSize() > 0) {
                    currentCanvas.undo();
                }
                break;
            case R.id.icon_color:
                if(colorPopup!= null) {
                    if (colorPopup.isShowing()) {
                        colorPopup.dismiss();
                    } else {
                        colorIcon.getLocationOnScreen(location);
                        // With Gravity.NO_GRAVITY the offsets are screen coordinates, so the popup
                        // sits left of the icon with a 5dp gap and is centred on the icon
                        // vertically. For example, with the icon at (1000, 400) and 60px tall, a
                        // 300x200 popup and 5dp equal to 10px: x = 1000 - 300 - 10 = 690 and y =
                        // 400 + 30 - 100 = 330.
                        colorPopup.showAtLocation(colorIcon, Gravity.NO_GRAVITY,
                                location[0] - colorPopup.getWidth() - DisplayUtil.dipToPx(this, 5.0F),
                                location[1] + colorIcon.getHeight() / 2 - colorPopup.getHeight() / 2);
                    }
                }
                break;
            case R.id.tvAdd:
                // Writes the outgoing canvas back into its own slot before currentCanvas is
                // replaced.
                pages.set(pageIndex, currentCanvas);
                currentCanvas = null;
                // New pages are always appended at the end, whatever page is showing. From page 2
                // of 3, adding moves pageIndex to 3 and the indicator to "4/4".
                pageIndex = pages.size();
                pages.add(createCanvas());
                currentCanvas = pages.get(pageIndex);
                pageContainer.removeAllViews();
                pageContainer.addView(currentCanvas);
                setupPenOnLayout();
                updatePageIndicator();
                break;

            case R.id.tvLast:
                // Stops at the first page with a toast, so pageIndex never goes below zero.
                if(pageIndex == 0) {
                    showToast("没有上一页");
                }else{
                    pages.set(pageIndex, currentCanvas);
                    currentCanvas = null;
                    pageIndex--;
                    currentCanvas = pages.get(pageIndex);
                    pageContainer.removeAllViews();
                    pageContainer.addView(currentCanvas);
                    setupPenOnLayout();
                    updatePageIndicator();
                }
                break;
            case R.id.tvNext:
                // Stops at the last page with a toast, so pageIndex never passes pages.size() - 1.
                if( pageIndex == (pages.size()-1)) {
                    showToast("没有下一页");
                }else{
                    pages.set(pageIndex, currentCanvas);
                    currentCanvas = null;
                    pageIndex++;
                    currentCanvas = pages.get(pageIndex);
                    pageContainer.removeAllViews();
                    pageContainer.addView(currentCanvas);
                    setupPenOnLayout();
                    updatePageIndicator();
                }
                break;
            case R.id.tvDelete:
                // A single page cannot be deleted, which keeps pages non-empty and currentCanvas
                // non-null.
                if(pages.size() == 1){
                    showToast("至少保留一页");
                }else{
                    // Deleting the first page shifts the old second page down to index 0, so that
                    // page is shown and pageIndex stays 0.
                    if(pageIndex == 0){
                        pages.remove(pageIndex);
                        currentCanvas = pages.get(pageIndex);
                    }else if(pageIndex == (pages.size()-1)){
                        pages.remove(pageIndex);
                        pageIndex = pages.size() - 1;
                        currentCanvas = pages.get(pageIndex);
                    }else{
                        // Deleting a middle page shows the page before it. With 5 pages on index
                        // 2, removal leaves 4 pages at index 1, and the indicator reads "2/4".
                        pages.remove(pageIndex);
                        pageIndex--;
                        currentCanvas = pages.get(pageIndex);
                    }
                    // Each branch above chooses the new current page; this shared tail then swaps
                    // the view in, schedules the pen setup and updates the indicator.
                    pageContainer.removeAllViews();
                    pageContainer.addView(currentCanvas);
                    setupPenOnLayout();
                    updatePageIndicator();
                }
                break;
        }
    }

    private void updatePageIndicator(){
        // Converts the zero-based index to one-based, so index 0 of 3 pages reads "1/3".
        pageNumberView.setText((pageIndex + 1) + "/" + pages.size());
    }

    private void initColorPicker() {
        View view = LayoutInflater.from(this).inflate(R.layout.tools_pop_color_picker, null);
        // Zero measure specs are UNSPECIFIED, so the view reports its natural size, which then
        // sets the popup's width and height.
        view.measure(0, 0);

        bluePicker = (ColorPickerView) view.findViewById(R.id.blue);
        redPicker = (ColorPickerView) view.findViewById(R.id.red);
        blackPicker = (ColorPickerView) view.findViewById(R.id.balck);
        yellowPicker = (ColorPickerView) view.findViewById(R.id.yellow);

        colorPopup = new PopupWindow(view, view.getMeasuredWidth(), view.getMeasuredHeight());
        colorPopup.setTouchable(true);
        colorPopup.setFocusable(true);
        // A non-null background, together with setFocusable, lets a tap outside the popup dismiss
        // it.
        colorPopup.setBackgroundDrawable(new BitmapDrawable());
        //默认选择黑色
        blackPicker.setChecked(true);
        currentCanvas.setPenColor(blackPicker.getColor());

        redPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Tapping the color that is already checked only closes the popup.
            if (!redPicker.getChecked()) {
                redPicker.setChecked(true);
                colorTipView.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_red_soild));
                // Must run before colorIndex is reassigned, because it unchecks the picker that
                // colorIndex still names, which is the previous color. After the reassignment it
                // would uncheck the color just chosen.
                uncheckCurrentColor();
                colorIndex = 4;
                currentCanvas.setPenColor(redPicker.getColor());
            }
            colorPopup.dismiss();
            }
        });

        bluePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (!bluePicker.getChecked()) {
                bluePicker.setChecked(true);
                colorTipView.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_blue_soild));
                uncheckCurrentColor();
                colorIndex = 3;
                currentCanvas.setPenColor(bluePicker.getColor());
            }
            colorPopup.dismiss();
            }
        });

        blackPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (!blackPicker.getChecked()) {
                blackPicker.setChecked(true);
                colorTipView.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_black_soild));
                uncheckCurrentColor();
                colorIndex = 1;
                currentCanvas.setPenColor(blackPicker.getColor());
            }
            colorPopup.dismiss();
            }
        });

        yellowPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (!yellowPicker.getChecked()) {
                yellowPicker.setChecked(true);
                colorTipView.setImageDrawable(getResources().getDrawable(R.drawable.comm_circle_yellow_soild));
                uncheckCurrentColor();
                colorIndex = 2;
                currentCanvas.setPenColor(yellowPicker.getColor());
            }
            colorPopup.dismiss();
            }
        });
    }

    /**
     * Clears the check mark on the picker named by colorIndex; a value outside 1 to 4 unchecks
     * nothing.
     */
    private void uncheckCurrentColor(){
        switch (colorIndex) {
            case 1://黑色
                blackPicker.setChecked(false);
                break;
            case 2://黄色
                yellowPicker.setChecked(false);
                break;
            case 3://蓝色
                bluePicker.setChecked(false);
                break;
            case 4://红色
                redPicker.setChecked(false);
                break;
        }
    }

    /**
     * Maps colorIndex to its picker's color and falls back to black for any value outside 1 to 4.
     */
    private int getCurrentPenColor(){
        int color = blackPicker.getColor();
        switch (colorIndex) {
            case 1://黑色
                color = blackPicker.getColor();
                break;
            case 2://黄色
                color = yellowPicker.getColor();
                break;
            case 3://蓝色
                color = bluePicker.getColor();
                break;
            case 4://红色
               color = redPicker.getColor();
                break;
        }
        return color;
    }

    private void showResetDialog(){
        ConfirmDialog.show(this, "重置批注", "重置后，所有批注将清空", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Only the current page is cleared, and only after the user confirms; other pages
              // keep their drawings.
              currentCanvas.clear();
            }
        });
    }
}
