/*
 * Displays one bitmap at a movable position inside a larger box, and lets the user drag it,
 * pinch-zoom it, double-tap to refit it and rotate it while edit mode is on. The drawn position is
 * a base offset plus an extra offset; a zoom writes only the extra part so the image stays centred
 * where it was, and each new gesture folds the extra part back into the base. Scaling replaces the
 * bitmap itself. When a pinch ends, the bitmap is rebuilt from bytes compressed in the
 * constructor, with the stored rotation, at the current size. Moves and resizes set a change flag,
 * and the listener is told about them on finger release or after a layout change.
 */
package cn.selnolin.views.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import cn.selnolin.views.utils.BitmapUtils;

/**
 * 功能描述:可移动缩放的图片显示类<br/>
 */
public class PhotoView extends View {
    public static final String TAG = "PhotoView";

    /**
     * 图片显示的位置偏移量
     **/
    private float offsetX, offsetY;
    /**
     * 图片移动或缩放时储存的上次的位置偏移量
     **/
    private float savedOffsetX = 0.0f, savedOffsetY = 0.0f;
    /**
     * 图片缩放时的额外位置偏移量
     **/
    private float extraOffsetX = 0.0f, extraOffsetY = 0.0f;
    /**
     * 图片缩放时的开始缩放距离
     **/
    private float pinchStartDistance = -1.0f;
    /**
     * Box that layoutCenterCrop and layoutFitCenter fit the bitmap into; it stays zero until
     * setLimitSize or setImageSize sets it.
     */
    private int limitWidth, limitHeight;
    private Bitmap bitmap;
    private ImageView.ScaleType scaleType;
    /**
     * Set by every translate, resize and zoom attempt, including a clamped zoom that resized
     * nothing; notifyChanged clears it, so the listener hears about each batch of changes once.
     */
    private boolean changed;
    private OnPhotoChangeListener listener;
    private Paint paint = new Paint();
    private Rect rect = new Rect();
    private boolean editable = false;
    /**
     * 当前按下的手指数
     **/
    private int pointerCount = 0;
    /**
     * 双指缩放开始图片宽高
     **/
    private int pinchStartWidth, pinchStartHeight;
    /**
     * Quality-100 copy of the constructor's bitmap, used to rebuild the bitmap after scaling; it
     * stays null if compression ran out of memory, and then reloads do nothing.
     */
    private byte[] originalBytes;
    /**
     * Anchor of the current drag; -1 in both marks that a finger was lifted during a pinch, so the
     * next move must re-anchor.
     */
    private float downX, downY;
    private long lastTapTime;
    private float lastTapX, lastTapY;
    /**
     * Total rotation in degrees already applied to the bitmap; it is applied again to the decoded
     * original on every reload.
     */
    private int rotation;

    public PhotoView(Context context, Bitmap bitmap) {
        super(context);
        setTag(TAG);
        this.bitmap = bitmap;
        try {
            this.originalBytes = BitmapUtils.compress(this.bitmap, 100);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Green paint for the edit frame; onDraw changes its alpha, style and width on each pass.
        paint.setColor(0xff9aca25);
        paint.setStrokeWidth(6);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnPhotoChangeListener(OnPhotoChangeListener listener) {
        this.listener = listener;
    }

    public void setIsEdit(boolean isEdit) {
        this.editable = isEdit;
        invalidate();
    }

    public interface OnPhotoChangeListener {
        void onPhotoChanged(PhotoView photo);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null) {
            return;
        }
        // During a pinch the extra offset is non-zero, so the drawn position differs from the base
        // offset until the next gesture folds it in.
        float left = offsetX + extraOffsetX;
        float top = offsetY + extraOffsetY;
        canvas.drawBitmap(bitmap, left, top, null);
        if (editable) {
            // The frame is inset 2 px on each side, filled at alpha 55, outlined opaque and
            // crossed with 2 px diagonals; width and style are reset first because the previous
            // pass left a 2 px stroke.
            int inlay = 2;
            int x1 = (int) left + inlay;
            int y1 = (int) top + inlay;
            int x2 = (int) left + bitmap.getWidth() - inlay;
            int y2 = (int) top + bitmap.getHeight() - inlay;
            rect.set(x1, y1, x2, y2);
            paint.setStrokeWidth(6);
            paint.setAlpha(55);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, paint);
            paint.setStrokeWidth(2);
            canvas.drawLine(x1, y1, x2, y2, paint);
            canvas.drawLine(x2, y1, x1, y2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside edit mode every touch is declined so it reaches whatever lies below.
        if (!editable) {
            return false;
        }
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        //触摸到图片外传递事件，避免遮盖下层图片
        if (action == MotionEvent.ACTION_DOWN && (x < offsetX + extraOffsetX
                || y < offsetY + extraOffsetY
                || x > offsetX + extraOffsetX + getImageWidth()
                || y > offsetY + extraOffsetY + getImageHeight())) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 第一个手指DOWN，标记移动开始的位置。
                downX = x;
                downY = y;
                // A new first finger resets the pinch state, so an unfinished pinch cannot carry
                // over.
                pointerCount = 1;
                pinchStartDistance = -1.0f;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 第二个手指DOWN，标记缩放开始的距离。
                pointerCount++;
                // Only the first extra finger starts a pinch; a third finger does not reset the
                // start distance. The extra offset is folded in so the centring is computed from
                // where the image currently appears, and the start size is the reference for every
                // zoom ratio.
                if (pinchStartDistance < 0) {
                    pinchStartDistance = getPointerDistance(event);
                    offsetX += extraOffsetX;
                    offsetY += extraOffsetY;
                    extraOffsetX = 0.0f;
                    extraOffsetY = 0.0f;
                    pinchStartWidth = getImageWidth();
                    pinchStartHeight = getImageHeight();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 双指缩放
                if (pinchStartDistance > 0) {
                    float pinchDistance = getPointerDistance(event);
                    // Changes of 1 px or less are ignored. The ratio is taken against the start
                    // distance, so zoom does not compound per move: fingers moving from 100 px to
                    // 150 px apart request 1.5 times the start size.
                    if (Math.abs(pinchDistance - pinchStartDistance) > 1) {
                        zoomTo(pinchDistance / pinchStartDistance);
                    }
                    // 单指平移
                } else {
                    // After a pointer-up, the remaining finger becomes the new anchor and the
                    // current position becomes the saved base, so panning continues without a
                    // jump.
                    if (downX == -1.0f && downY == -1.0f) {
                        downX = x;
                        downY = y;
                        offsetX += extraOffsetX;
                        offsetY += extraOffsetY;
                        extraOffsetY = 0.0f;
                        extraOffsetX = 0.0f;
                        savedOffsetX = offsetX;
                        savedOffsetY = offsetY;
                    }
                    translateBy(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                // When fewer than two fingers remain, the pinch ends, the drag anchor is cleared
                // and the bitmap is rebuilt from the stored original at its current size.
                if (pointerCount < 2) {
                    pinchStartDistance = -1.0f;
                    // 一个手指抬起，结束平移，重新标记位置
                    downX = -1.0f;
                    downY = -1.0f;
                    reloadFromOriginal();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 保存位移
                savedOffsetX = offsetX;
                savedOffsetY = offsetY;
                pointerCount = 0;
                // 双击时恢复初始大小
                long now = System.currentTimeMillis();
                float timeGap = 1000;//1秒内算双击
                float positionGap = 20;//移动20单位距离内算点击
                // Compares this release with the previous one, so two quick releases at nearly the
                // same point refit the image before the change is reported.
                if (now - lastTapTime < timeGap
                        && Math.abs(x
                        - lastTapX) < positionGap
                        && Math.abs(y
                        - lastTapY) < positionGap) {
                    setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                lastTapTime = now;
                lastTapX = x;
                lastTapY = y;
                notifyChanged();
                break;
            default:
                break;
        }
        // Every event of a gesture that started inside the image is consumed while editable.
        return true;
    }

    public void setLimitSize(int limitWidth, int limitHeight) {
        this.limitWidth = limitWidth;
        this.limitHeight = limitHeight;
    }

    public float getStartX() {
        return offsetX + extraOffsetX;
    }

    public float getStartY() {
        return offsetY + extraOffsetY;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getImageWidth() {
        if (bitmap != null) {
            return bitmap.getWidth();
        } else {
            return 0;
        }
    }

    public int getImageHeight() {
        if (bitmap != null) {
            return bitmap.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * 功能描述: 回收内部使用的图片，不会销毁本View<br/>
     */
    public void recycleBitmap() {
        // Afterwards onDraw draws nothing and the size getters report 0.
        if (bitmap != null) {
            if (!bitmap.isRecycled())
                bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 功能描述:删除页面时释放资源<br/>
     */
    public void releaseResources() {
        originalBytes = null;
        recycleBitmap();
    }

    /**
     * 功能描述:计算两指间距离<br/>
     */
    private float getPointerDistance(MotionEvent ev) {
        // Uses pointer indexes 0 and 1, so at least two fingers must be down; both callers run
        // only after a second finger went down.
        float x = ev.getX(1) - ev.getX(0);
        float y = ev.getY(1) - ev.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 功能描述:根据需要恢复图片<br/>
     */
    private void reloadFromOriginal() {
        // Keeps the on-screen size. It decodes the original, rotates it when the stored rotation
        // is positive, recycles the current bitmap and scales the result to the old width and
        // height; if decoding fails, the current bitmap is kept.
        if (originalBytes != null) {
            Bitmap original = BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length);
            if (original != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                bitmap = BitmapUtils.scale(rotation > 0 ? BitmapUtils.rotate(original, rotation) : original, width, height);
            }
        }
    }

    /**
     * 功能描述:图片变化监听<br/>
     */
    private void notifyChanged() {
        // Reports only if something was flagged since the last report, and clears the flag before
        // calling out.
        if (changed && listener != null) {
            changed = false;
            listener.onPhotoChanged(this);
        }
    }

    /**
     * 功能描述:从二进制构建图片<br/>
     */
    private Bitmap getOriginImage() {
        if (originalBytes != null) {
            return BitmapFactory.decodeByteArray(originalBytes, 0, originalBytes.length);
        }
        return null;
    }

    /**
     * 功能描述:平移<br/>
     */
    public void translateBy(float newX, float newY) {
        // The delta is measured from the anchor, not from the previous move, and added to the
        // saved base, so each move sets the position outright; a zero delta changes nothing.
        float deltaX = newX - downX;
        float deltaY = newY - downY;
        if (deltaX != 0 || deltaY != 0) {
            offsetX = savedOffsetX + deltaX;
            offsetY = savedOffsetY + deltaY;
            changed = true;
            invalidate();
        }
    }

    /**
     * 功能描述:缩放<br/>
     */
    public void zoomTo(float scale) {
        // Sizes derive from the pinch start size. Above 1.2 times the view size, or below 200 px
        // on either side, the bitmap is left as it is but the change flag is still set. Otherwise
        // the image shifts by half its growth to keep its centre: 400 px wide at scale 1.5 becomes
        // 600 px with extraOffsetX -100.
        int newWidth = (int) (pinchStartWidth * scale);
        int newHeight = (int) (pinchStartHeight * scale);
        // 放大不超过控件的1.2倍
        if (newWidth > getWidth() * 1.2 || newHeight > getHeight() * 1.2) {
            changed = true;
            // 缩小不低于200的宽高
        } else if (newWidth < 200 || newHeight < 200) {
            changed = true;
        } else {
            extraOffsetX = (float) (pinchStartWidth - newWidth) / 2;
            extraOffsetY = (float) (pinchStartHeight - newHeight) / 2;
            resizeBitmap(newWidth, newHeight);
        }
    }

    /**
     * 功能描述:重设图片大小<br/>
     */
    public void resizeBitmap(int newWidth, int newHeight) {
        // Sets the change flag so the next notifyChanged reports the new size.
        bitmap = BitmapUtils.scale(bitmap, newWidth, newHeight);
        changed = true;
        invalidate();
    }

    public void setImageSize(int startX, int startY, int newWidth, int newHeight, int limitWidth, int limitHeight) {
        // Places the image at the given start, clears any pinch shift and stores the limit box;
        // unlike resizeBitmap, it neither sets the change flag nor notifies.
        this.savedOffsetX = startX;
        this.savedOffsetY = startY;
        offsetX = startX;
        offsetY = startY;
        extraOffsetX = 0.0f;
        extraOffsetY = 0.0f;
        this.limitWidth = limitWidth;
        this.limitHeight = limitHeight;
        bitmap = BitmapUtils.scale(bitmap, newWidth, newHeight);
        invalidate();
    }

    public int getRotate() {
        return rotation;
    }

    public void setRotate(int rotate) {
        if (rotation == rotate)
            return;
        // Rotates only by the difference, normalised to 0–359: going from 270 to 90 gives (-180 %
        // 360 + 360) % 360 = 180. The bitmap is replaced but not redrawn here.
        int delta = ((rotate - rotation) % 360 + 360) % 360;
        rotation = rotate;
        bitmap = BitmapUtils.rotate(bitmap, delta);
    }

    /**
     * 功能描述: 设置图片填充方式<br/>
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        // Snapshots size and position so the listener is told only if the layout moved or resized
        // the image; any scale type other than CENTER_CROP is laid out as fit-centre.
        float x = offsetX, y = offsetY;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            layoutCenterCrop();
        } else {
            layoutFitCenter();
        }
        if (width != bitmap.getWidth() || height != bitmap.getHeight() || x != offsetX || y != offsetY) {
            notifyChanged();
        }
    }

    /**
     * 功能描述:图片充满控件<br/>
     */
    private void layoutCenterCrop() {
        // Cover fit: one side matches the box and the other overflows, centred with a negative
        // offset. A 400x300 bitmap in a 600x1000 box takes the landscape branch: height 1000,
        // width 1333, offsetX (600 - 1333) / 2 = -366 after integer division.
        float x = offsetX, y = offsetY;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        offsetX = offsetY = extraOffsetX = extraOffsetY = savedOffsetX = savedOffsetY = 0.0f;
        int newWidth, newHeight;
        if (height > width) {
            newWidth = limitWidth;
            newHeight = (int) (limitWidth * ((float) height / width));
            if (newHeight < limitHeight) {
                newWidth = (int) (newWidth * ((float) limitHeight / newHeight));
                newHeight = limitHeight;
                offsetX = savedOffsetX = (limitWidth - newWidth) / 2;
            } else {
                offsetY = savedOffsetY = (limitHeight - newHeight) / 2;
            }
        } else {
            newHeight = limitHeight;
            newWidth = (int) (newHeight * ((float) width / height));
            if (newWidth < limitWidth) {
                newHeight = (int) (newHeight * ((float) limitWidth / newWidth));
                newWidth = limitWidth;
                offsetY = savedOffsetY = (limitHeight - newHeight) / 2;
            } else {
                offsetX = savedOffsetX = (limitWidth - newWidth) / 2;
            }
        }
        // Resizes only when size or position changed; when both dimensions grew, the enlarged
        // bitmap is then rebuilt from the original at the new size.
        if (width != newWidth || height != newHeight || x != offsetX || y != offsetY) {
            resizeBitmap(newWidth, newHeight);
            if (newHeight > height && newWidth > width) {
                reloadFromOriginal();
            }
        }
    }

    /**
     * 功能描述:图片完整显示在限定区域内<br/>
     */
    private void layoutFitCenter() {
        float x = offsetX, y = offsetY;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        offsetX = offsetY = extraOffsetX = extraOffsetY = savedOffsetX = savedOffsetY = 0.0f;
        int newWidth, newHeight;
        // The branch follows the shape of the limit box, not the image. Limit 600x1000 and bitmap
        // 400x300 give 600x450 with offsetY 275. If the scaled height exceeds the limit, the image
        // is fitted to limitHeight instead and centred horizontally.
        if (limitHeight > limitWidth) {
            newWidth = limitWidth;
            newHeight = (int) (height * ((float) limitWidth / width));
            if (newHeight <= limitHeight) {
                offsetY = savedOffsetY = (limitHeight - newHeight) / 2;
            } else {
                newHeight = limitHeight;
                newWidth = (int) (width * ((float) limitHeight / height));
                offsetX = savedOffsetX = (limitWidth - newWidth) / 2;
            }
        } else {
            newHeight = limitHeight;
            newWidth = (int) (width * ((float) limitHeight / height));
            if (newWidth <= limitWidth) {
                offsetX = savedOffsetX = (limitWidth - newWidth) / 2;
            } else {
                newWidth = limitWidth;
                newHeight = (int) (height * ((float) limitWidth / width));
                offsetY = savedOffsetY = (limitHeight - newHeight) / 2;
            }
        }
        // Same resize-and-reload rule as in layoutCenterCrop.
        if (width != newWidth || height != newHeight || x != offsetX || y != offsetY) {
            resizeBitmap(newWidth, newHeight);
            if (newHeight > height && newWidth > width) {
                reloadFromOriginal();
            }
        }
    }

}
