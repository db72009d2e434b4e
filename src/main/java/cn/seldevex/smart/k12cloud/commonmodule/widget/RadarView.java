/*
 * Draws a radar screen: a filled disc with rings, axes and diagonals, a scan bitmap that rotates
 * while searching, and a growing set of randomly placed markers. onMeasure computes the geometry
 * once, from the first non-zero size, and every onDraw reuses it. While searching, onDraw calls
 * invalidate at its end, so the view redraws continuously and the sweep advances 3 degrees per
 * frame; setSearching starts or stops that loop.
 */
package cn.seldevex.smart.k12cloud.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.seldevex.smart.k12cloud.commonmodule.AppResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RadarView extends View {


    private Paint paint;

    private int width;

    private int height;

    /**
     * Set together in onMeasure; ringStep is one eighth of the scan area's width, so ringStep * 4
     * is the radius of the scan disc.
     */
    int margin;
    int radius;
    int centerX;
    int centerY;
    int ringStep;
    private boolean searching = false;

    private Bitmap scanBitmap;

    private Bitmap defaultPointBitmap;
    private Bitmap lightPointBitmap;

    /**
     * Sweep angle in degrees, growing by 3 per searching frame; it is not reset when searching
     * stops, so a restart resumes from the last angle.
     */
    private int rotation = 0;

    /**
     * Target number of markers; onDraw adds at most one new point per frame until points reaches
     * this size.
     */
    private int pointCount = 0;
    // Each point is stored as "x/y".
    private List<String> points = new ArrayList<>();

    private Random random = new Random();

    private Context context;

    public RadarView(Context context) {
        super(context);
        init(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        this.context = context;

        defaultPointBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(this.context.getResources(), AppResource.DrawableRes.radar_default_point_ico));

        lightPointBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(this.context.getResources(), AppResource.DrawableRes.radar_light_point_ico));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first measurement with a non-zero size counts; later passes with another spec
        // leave width, height and the derived geometry unchanged.
        if (width == 0 || height == 0) {
            int _width = getSuggestedMinimumWidth();
            int _height = getSuggestedMinimumHeight();

            width = measureDimension(widthMeasureSpec, _width);
            height = measureDimension(heightMeasureSpec, _height);

            // Example: width 400 gives margin 40, a 360x360 scan bitmap, radius 200 and ringStep
            // (400 - 40) / 4 / 2 = 45, so the outer ring at ringStep * 4 = 180 matches the
            // bitmap's half width.
            margin = width / 10;
            scanBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), AppResource.DrawableRes.radar_scan_img),
                    Math.max(1, width-margin), Math.max(1, width-margin), false);
            centerX = width / 2;
            centerY = height / 2;

            radius = width / 2;
            ringStep = (width - margin) / 4 / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(0xFFB8DCFC);
        canvas.drawCircle(centerX, centerY, radius, paint);


        paint.setColor(0xFF3278B4);
        canvas.drawCircle(centerX, centerY, ringStep * 4, paint);


        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF31C9F2);
        canvas.drawCircle(centerX, centerY, ringStep * 3, paint);
        canvas.drawCircle(centerX, centerY, ringStep * 2, paint);
        canvas.drawCircle(centerX, centerY, ringStep * 1, paint);

        canvas.drawLine(margin / 2, centerY, width - margin / 2, centerY, paint);
        canvas.drawLine(centerX, height - margin / 2, centerX, margin / 2, paint);

        canvas.drawLine(
                (int)(centerX + (ringStep * 4) * Math.cos(Math.toRadians(45))),
                (int)(centerY + (ringStep * 4) * Math.sin(Math.toRadians(45))),
                (int)(centerX + (ringStep * 4) * Math.cos(Math.toRadians(225))),
                (int)(centerY + (ringStep * 4) * Math.sin(Math.toRadians(225)))
                , paint);
        canvas.drawLine(
                (int)(centerX + (ringStep * 4) * Math.cos(Math.toRadians(135))),
                (int)(centerY + (ringStep * 4) * Math.sin(Math.toRadians(135))),
                (int)(centerX + (ringStep * 4) * Math.cos(Math.toRadians(315))),
                (int)(centerY + (ringStep * 4) * Math.sin(Math.toRadians(315)))
                , paint);



        // save and restore confine the rotation to the scan bitmap, so the markers drawn
        // afterwards stay unrotated.
        canvas.save();
        if (searching) {
            canvas.rotate(rotation, centerX, centerY);
            canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);
            rotation += 3;
        }else {
            canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);
        }
        canvas.restore();

        if (pointCount > 0) {
            if (pointCount > points.size()) {
                // Coordinates run from ringStep to 7 * ringStep - 1 and give the marker bitmap's
                // top-left corner; with ringStep 45 that is 45 to 314. nextInt needs ringStep * 6
                // to be positive.
                int x = (ringStep) + random.nextInt(ringStep * 6);
                int y = (ringStep) + random.nextInt(ringStep * 6);
                points.add(x + "/" + y);
            }

            for (int i = 0; i < points.size(); i++) {
                String[] point = points.get(i).split("/");

                // The most recently added point gets the highlight bitmap and all earlier ones the
                // default bitmap.
                if (i < points.size() - 1) {
                    canvas.drawBitmap(defaultPointBitmap, Integer.parseInt(point[0]), Integer.parseInt(point[1]), null);
                } else {
                    canvas.drawBitmap(lightPointBitmap, Integer.parseInt(point[0]), Integer.parseInt(point[1]), null);
                }
            }
        }

        // Requesting another frame from inside onDraw keeps the sweep animating until searching
        // turns false.
        if (searching) {
            invalidate();
        }
    }

    public void setSearching(boolean searching) {
        this.searching = searching;

        // Redraws once so the change shows; with false, that frame draws the scan bitmap unrotated
        // and schedules no further frame.
        invalidate();
    }

    private int measureDimension(int spec, int size) {
        int result = size;
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);

        // UNSPECIFIED keeps the suggested minimum, AT_MOST caps it at the parent's limit, and
        // EXACTLY or any other mode takes the spec size.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, size);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
                break;
        }
        return result;
    }
}
