/*
 * Pager that previews a comma-separated list of image paths taken from the intent, starting at the
 * "position" extra and titling each page with its 1-based index out of the total.
 * SamplePagerAdapter builds a zoomable, rotatable RotatePhotoView for each page and fills it
 * through loadBitmap. loadBitmap decodes a screen-sized sample and keeps it in bitmapCache until
 * that page is destroyed. On destroy, every bitmap still cached is recycled.
 */
package cn.brarerix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brarerix.R;
import cn.brarerix.widget.photoview.RotatePhotoView;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;
import cn.selnolin.views.utils.BitmapUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;

    /**
     * Fixed-size list from Arrays.asList over the split extra; "a,b" gives two pages, and the
     * empty entry in "a,,b" becomes a page with no image, while trailing empty entries are dropped
     * by split.
     */
    private List<String> picPaths;
    private int startPosition;
    private TextView titleText;
    private IconTextView backButton;
    private IconTextView rightButton;
    /**
     * Format string taking two integers: the current page and the page count.
     */
    private String titleFormat;

    /**
     * Decoded bitmaps are kept by path while their page exists, so a page rebuilt meanwhile reuses
     * them. A null decode result is stored, but a later get still returns null, so it is decoded
     * again.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    @Override
    public int getLayoutId()
    {
        return R.layout.down_activity_photoview;
    }

    @Override
    public void initViews()
    {
        viewPager = (ViewPager) findView(R.id.photo_view_pager);
        titleText = (TextView) findView(R.id.normal_topbar_title);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        titleText.setVisibility(View.VISIBLE);
        picPaths = Arrays.asList(getIntent().getStringExtra("picPath").split(","));
        titleFormat = getResources().getString(R.string.pic_count);
        // Defaults to 0 when the extra is missing.
        startPosition = getIntent().getIntExtra("position", 0);

        setupPager();
    }

    private void setupPager() {
        // The start page's title is set here because the page-change listener is attached only
        // after setCurrentItem, so that jump does not reach onPageSelected.
        updateTitle(startPosition);

        // 设置图片两侧间距
        viewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));

        // The margin set above is 15 dp converted by screen density, so density 2.0 gives 30 px
        // between pages.
        viewPager.setAdapter(new SamplePagerAdapter());
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                updateTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    private void updateTitle(int position) {
        // position is zero-based, so page 0 of three fills the format with 1 and 3 inside
        // "预览(...)".
        titleText.setText("预览(" + String.format(titleFormat, (position + 1), picPaths.size()) + ")");
    }

    // action
    // ----------------------------------------

    @Override
    public void onClick(View v)
    {

        // Only the back button is handled, and it behaves like the system Back key.
        switch (v.getId()) {
            case R.id.normal_topbar_back:
                onBackPressed();
                break;
        }
    }

    private Bitmap loadBitmap(String picPath) {
        // A cached bitmap is reused; null, whether the path is absent or a failed decode was
        // stored, leads to decoding again.
        Bitmap bitmap = bitmapCache.get(picPath);

        if (bitmap == null) {
            FileInputStream in = null;
            try {
                // Halved while it stays at least the screen's size, so a full-resolution camera
                // photo is not decoded whole.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions into options without allocating
                // pixels; the second decodes with the computed sample size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picPath, options);
                DisplayMetrics screen = getResources().getDisplayMetrics();
                options.inSampleSize = BitmapUtils.sampleSize(options, screen.widthPixels, screen.heightPixels);
                options.inJustDecodeBounds = false;
                in = new FileInputStream(picPath);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                // Stored even when the decode returned null.
                bitmapCache.put(picPath, bitmap);
            } catch (FileNotFoundException e) {
                // A missing file yields null, and its page shows no image.
                e.printStackTrace();
                bitmap = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * 回收已加载的bitmap
     */
    private void recycleBitmaps() {
        if (!bitmapCache.isEmpty()) {
            for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().recycle();
                }
            }

            System.gc();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Recycling runs before super.onDestroy, while the cache still holds the bitmaps of pages
        // that were never destroyed.
        recycleBitmaps();

        super.onDestroy();
    }

    // inner class
    // ----------------------------------------

    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount()
        {
            return picPaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each page gets a new view; zoom is capped at five times and the image starts fitted
            // inside the view.
            RotatePhotoView photoView = new RotatePhotoView(PhotoPreviewActivity.this);
            photoView.enable();
            photoView.enableRotate();

            photoView.setMaxScale(5.0f);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (!TextUtils.isEmpty(picPaths.get(position))) {
                photoView.setImageBitmap(loadBitmap(picPaths.get(position)));
            }

            // The view itself is returned as the page key, which isViewFromObject compares by
            // identity.
            container.addView(photoView);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The page view is removed, and its bitmap leaves the cache with it.
            container.removeView((View) object);
            // The path is looked up by position, so the entry removed is the one loadBitmap stored
            // for this page.
            bitmapCache.remove(picPaths.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }
}
