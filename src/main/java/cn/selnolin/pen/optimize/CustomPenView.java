/*
 * View that draws pen strokes from finger touches or from device pen events, both handed to a
 * PenDrawer. Strokes go into an off-screen bitmap sized to the view, and onDraw lets the drawer
 * paint first and then lays that bitmap over it. Touches go straight to the drawer until setMaxXY
 * locks touch input. After that, points passed to drawPenPoint are scaled from device units to
 * view pixels and fed through dispatchPoint, which tracks when a stroke starts, continues and
 * ends. setMaxXY has to run before drawPenPoint so the scaling divisors are set.
 */
package cn.selnolin.pen.optimize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomPenView extends View {

    private float scaleX = 0.0f;
    private float scaleY = 0.0f;

    /**
     * Set by setMaxXY and never cleared here, so once device input is configured, touch events are
     * consumed without drawing.
     */
    private boolean isLock = false;

    private float maxX = 0.0f;
    private float maxY = 0.0f;
    private float maxPressure = 0.0f;

    public float penWidth = 3f;
    private int penColor = Color.BLACK;

    private Bitmap penBitmap;
    private Canvas drawCanvas;

    private PenDrawer basePenExtend;

    public synchronized PenDrawer getBasePenExtend() {
        return basePenExtend;
    }

    public CustomPenView(Context context) {
        this(context, null);
    }

    public CustomPenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // During construction the view has not been measured yet, so this does nothing; the bitmap
        // and paint are built later from onSizeChanged.
        initDrawBuffer();
        basePenExtend = new DefaultPenDrawer(getContext());
        // A null event is not a PenEvent, so this call draws nothing.
        drawPenPoint(null);
    }

    public void setPenWidth(float penWidth) {
        this.penWidth = penWidth;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    /**
     * The drawer is replaced first, so the paint made by initDrawBuffer is set on the new drawer
     * and not the old one.
     */
    public void setCustomView(){
        basePenExtend = new DefaultPenDrawer(getContext());
        initDrawBuffer();
        drawPenPoint(null);
    }

    /**
     * Recreates the bitmap and canvas at the current size, which discards anything drawn before.
     * The paint colour and width are copied at this moment, so later setPenColor or setPenWidth
     * calls take effect only on the next rebuild.
     */
    public void initDrawBuffer() {
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            penBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas();
            drawCanvas.setBitmap(penBitmap);

            Paint paint = new Paint();
            paint.setColor(penColor);
            paint.setStrokeWidth(penWidth);
            paint.setAntiAlias(true);
            paint.setDither(true);
            getBasePenExtend().setPaint(paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initDrawBuffer();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLock) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        if (getBasePenExtend() != null && drawCanvas != null) {
            getBasePenExtend().handleTouchEvent(event, drawCanvas);
        }
        // Redraws only a 100 by 100 pixel square around the touch; for example, a touch at (200,
        // 100) redraws 150–250 by 50–150.
        postInvalidate((int) x - 50, (int) y - 50, (int) x + 50, (int) y + 50);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawer paints first, and the stroke bitmap is laid on top of it.
        if (basePenExtend != null)
            basePenExtend.draw(canvas);
        if (penBitmap != null) {
            canvas.drawBitmap(penBitmap, 0, 0, null);
        }

    }

    public <UsbPoint> void drawPenPoint(UsbPoint penEvent) {
        if (penEvent instanceof PenEvent) {
            PenEvent usbPoint = (PenEvent) penEvent;
            // Width scales with pressure; for example, penWidth 3, pressure 512 and maxPressure
            // 1024 give 1.5.
            float penWidth = (this.penWidth * usbPoint.getPressure()) / maxPressure;
            byte action = usbPoint.getState();
            float x;
            float y;
            if (scaleX != 0 && scaleY != 0) {
                x = usbPoint.getX() * scaleX;
                y = usbPoint.getY() * scaleY;
            } else {
                // Maps device units onto the view; for example, x 10000 with maxX 20000 on a
                // 1000-pixel-wide view lands at 500.
                x = (usbPoint.getX() * getWidth()) / maxX;
                y = (usbPoint.getY() * getHeight()) / maxY;
            }

            dispatchPoint(new PenPoint(action, x, y, penWidth, 2), getBasePenExtend());
            postInvalidate((int) x - 50, (int) y - 50, (int) x + 50, (int) y + 50);
        }
    }

    /**
     * 设置最大坐标与最大压力，并锁定触摸绘图
     *
     * @param maxX        最大X坐标
     * @param maxY        最大Y坐标
     * @param maxPressure 最大压力
     */
    public void setMaxXY(int maxX, int maxY, int maxPressure) throws Exception {
        // Only negative values are rejected; otherwise touch input is locked before the limits are
        // stored.
        if (maxX < 0 || maxY < 0 || maxPressure < 0) {
            throw new Exception("SetMaxXy parameter error!!");
        } else {
            isLock = true;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxPressure = maxPressure;
            resetState();
        }
    }

    private volatile boolean isDrawing = false;
    private volatile int downCount;
    private int viewWidth;
    private int viewHeight;

    private void resetState() {
    }

    /**
     * Synchronized on the view like getBasePenExtend, so downCount updates and drawer calls from
     * different threads do not interleave.
     */
    private synchronized void dispatchPoint(PenPoint p, PenDrawer action) {
        // A zero width, which comes from zero pressure, ends an open stroke in the last branch
        // below, or is dropped if no stroke is open.
        if (p.width > 0) {
            // State 0 ends the stroke. States 16 and 17 open it on the first point (downCount 1)
            // and continue it on each later point. Any other state with a positive width is
            // ignored.
            if (p.state == 0) {
                action.endStroke(p, drawCanvas);
                isDrawing = false;
                downCount = 0;
            } else if (p.state == 16 || p.state == 17) {
                downCount++;
                isDrawing = true;
                if (downCount == 1) {
                    action.startStroke(p);
                } else {
                    action.continueStroke(p, drawCanvas);
                }
            }
        } else if (downCount > 0) {
            action.endStroke(p, drawCanvas);
            downCount = 0;
        }
    }
}
