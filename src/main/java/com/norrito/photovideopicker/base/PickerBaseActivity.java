/*
 * Base activity for the picker screens: onCreate requests a fixed orientation depending on whether
 * the device is a tablet, sets the subclass layout, and then calls initViews, initListeners and
 * initData in that order. dispatchTouchEvent watches each touch and hides the soft keyboard when a
 * tap lands outside the focused EditText, unless getTouchHidesKeyboard returns false.
 */
package com.norrito.photovideopicker.base;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.LayoutRes;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norrito.photovideopicker.utils.DeviceUtils;

public abstract class PickerBaseActivity extends AppCompatActivity {

    private boolean touchHidesKeyboard = true;

    public PickerBaseActivity() {
    }

    /**
     * Not final, so a subclass can override it to keep the keyboard open on outside taps; the
     * field it returns starts as true.
     */
    public boolean getTouchHidesKeyboard() {
        return this.touchHidesKeyboard;
    }

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 布局里面的控件初始化
     */
    public void initViews() {
    }

    /**
     * 布局里面的监听事件初始化
     */
    @UiThread
    public abstract void initListeners();

    /**
     * 数据初始化
     * @param savedInstanceState
     */
    @UiThread
    public void initData(Bundle savedInstanceState){
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets and other devices request different fixed orientation values.
        if (DeviceUtils.isTablet((Context) this)) {
            this.setRequestedOrientation(6);
        } else {
            this.setRequestedOrientation(7);
        }

        // The layout is set first so that initViews and the later steps can find its views.
        this.setContentView(this.getLayoutId());
        this.initViews();
        this.initListeners();
        this.initData(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only events with action 0 are checked, and every event, checked or not, is still passed
        // on to super.
        if (ev.getAction() == 0) {
            boolean touchHidesKeyboard = this.getTouchHidesKeyboard();
            if (!touchHidesKeyboard) {
                return super.dispatchTouchEvent(ev);
            }

            View view = this.getCurrentFocus();
            // This returns true only for a non-null focused EditText, so view is non-null when its
            // window token is read.
            if (this.isTouchOutsideEditText(view, ev)) {
                IBinder windowToken = view.getWindowToken();
                this.hideSoftInput(windowToken);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean isOutsideEditText = false;
        if (v != null && v instanceof EditText) {
            int[] location = new int[]{0, 0};
            v.getLocationInWindow(location);
            int leftButtom = location[0];
            int topButtom = location[1];
            int bottomButtom = v.getHeight() + topButtom;
            int rightButtom = v.getWidth() + leftButtom;
            // Bounds are strict, so a touch on the edge counts as outside: with location
            // (100,200), width 300 and height 50, a touch at x=100 or y=250 is outside, while
            // x=101, y=201 is inside.
            isOutsideEditText = !(event.getX() > (float) leftButtom) || !(event.getX() < (float) rightButtom) || !(event.getY() > (float) topButtom) || !(event.getY() < (float) bottomButtom);
        }

        return isOutsideEditText;
    }

    private void hideSoftInput(IBinder token) {
        // With a null window token, no hide request is made.
        if (token != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService("input_method");
            inputMethodManager.hideSoftInputFromWindow(token, 2);
        }
    }

    public final <E extends View> E findView(int id) {
        return findViewById(id);
    }

}
