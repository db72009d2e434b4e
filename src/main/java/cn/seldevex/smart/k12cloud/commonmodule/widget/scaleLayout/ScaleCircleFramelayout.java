package cn.seldevex.smart.k12cloud.commonmodule.widget.scaleLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shrinks a snapshot bitmap from the start rectangle into a circle at the target location
 * (left, top, right, bottom), reporting the progress from 0 to 1.
 */
public class ScaleCircleFramelayout extends FrameLayout {

    private static final long DURATION = 400;

    private final AnimParams animParams = new AnimParams();
    private ScaleCircleListener scaleCircleListener;
    private Bitmap bitmap;
    private float fraction;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public ScaleCircleFramelayout(Context context) {
        this(context, null);
    }

    public ScaleCircleFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AnimParams getAnimParams() {
        return animParams;
    }

    public void setScaleCircleListener(ScaleCircleListener listener) {
        this.scaleCircleListener = listener;
    }

    public void startScale(Bitmap bitmap, int targetSize) {
        this.bitmap = bitmap;
        if (animParams.targetLocation == null) {
            animParams.targetLocation = new int[]{0, 0, targetSize, targetSize};
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
                if (scaleCircleListener != null) {
                    scaleCircleListener.onScaleProgress(fraction);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scaleCircleListener != null) {
                    scaleCircleListener.onScaleFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        AnimParams p = animParams;
        int[] t = p.targetLocation;
        rect.set(between(p.startX, t[0]), between(p.startY, t[1]),
                between(p.startX + p.width, t[2]), between(p.startY + p.height, t[3]));
        float radius = between(p.startRadius, p.endRadius);
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawBitmap(bitmap, null, rect, null);
        canvas.restore();
    }

    private float between(float from, float to) {
        return from + (to - from) * fraction;
    }

    public static class AnimParams {
        private int startX;
        private int startY;
        private int startRadius;
        private int endRadius;
        private int width;
        private int height;
        private int[] targetLocation;

        public AnimParams setStartX(int startX) {
            this.startX = startX;
            return this;
        }

        public AnimParams setStartY(int startY) {
            this.startY = startY;
            return this;
        }

        public AnimParams setStartRadius(int startRadius) {
            this.startRadius = startRadius;
            return this;
        }

        public AnimParams setEndRadius(int endRadius) {
            this.endRadius = endRadius;
            return this;
        }

        public AnimParams setWidth(int width) {
            this.width = width;
            return this;
        }

        public AnimParams setHeight(int height) {
            this.height = height;
            return this;
        }

        public AnimParams setTargetLocation(int[] targetLocation) {
            this.targetLocation = targetLocation;
            return this;
        }
    }

    public interface ScaleCircleListener {
        void onScaleProgress(float curPercent);

        void onScaleFinished();
    }
}
