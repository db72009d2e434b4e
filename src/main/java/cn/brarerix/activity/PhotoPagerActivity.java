/*
 * Shows a list of image URIs, passed as "images" with a start "position", in a full-screen pager
 * with a "current/total" title and a button that downloads the shown image. The position field is
 * the shared state: onPageSelected keeps it on the visible page, saveCurrentImage reads it to pick
 * the URL, and onSaveInstanceState stores it together with the list. Saving derives a file name
 * from the URL's last path segment plus a random digit prefix. It then hands the download to
 * DownloadTask and reports the outcome by toast.
 */
package cn.brarerix.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.brarerix.R;
import cn.brarerix.widget.BottomSheetDispatchViewPager;
import cn.brarerix.widget.ZoomableDraweeView;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.utils.FileHelper;
import cn.seldevex.smart.k12cloud.commonmodule.utils.download.DownloadListener;
import cn.seldevex.smart.k12cloud.commonmodule.utils.download.DownloadTask;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Random;

/**
 * 查看大图
 */
public class PhotoPagerActivity extends BaseActivity implements View.OnClickListener {

    private BottomSheetDispatchViewPager viewPager;
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Index of the page on screen; starts from the intent and is updated by onPageSelected.
     */
    private int position = 0;
    private IconTextView back;
    private TextView save;
    private TextView titleTv;
    private SimpleDraweeView currentImage;
    private RelativeLayout top_bar;


    private String downloadDir = "/Download/image/";
    /**
     * Set by saveCurrentImage just before saveImage reads it.
     */
    private String fileName;

    @Override
    public void initView() {
        viewPager = (BottomSheetDispatchViewPager) findView(R.id.lx_img_view_pager);
        back = (IconTextView) findView(R.id.lx_img_iv_back);
        titleTv = (TextView) findView(R.id.lx_img_tv_title);
        top_bar = (RelativeLayout) findView(R.id.lx_img_top);
        save = (TextView) findView(R.id.lx_img_tv_save);
        save.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        images = getIntent().getStringArrayListExtra("images");
        position = getIntent().getIntExtra("position",0);
        // position is read before setupPager so the pager can open on that page.
        setupPager(images);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_pager;
    }

    private void setupPager(final ArrayList<String> list) {
        System.gc();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Counts the images field rather than the list parameter; here both refer to the
                // same list.
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // A new zoomable view is built for each page, sized to the container's measured
                // size and fit-centered; currentImage is overwritten on each call, so it holds the
                // page view created most recently.
                currentImage = new ZoomableDraweeView(getApplicationContext());
                ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(container.getMeasuredWidth(), container.getMeasuredHeight());
                currentImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                currentImage.setLayoutParams(mParams);
                // Entries are parsed directly as URIs, such as the network addresses saveImage
                // downloads from.
                currentImage.setImageURI(Uri.parse(images.get(position)));
                container.removeView(currentImage);
                container.addView(currentImage);
                return currentImage;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,  Object object) {
                // Pages that leave the pager's kept range are detached; instantiateItem builds a
                // fresh view if they come back.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PhotoPagerActivity.this.position = position;
                // The title is 1-based: selecting index 2 of 10 images shows "3/10".
                titleTv.setText((PhotoPagerActivity.this.position + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(position);
        // The title is also set here because setting the current item to the page already shown,
        // such as index 0, does not call onPageSelected.
        titleTv.setText((position + 1) + "/" + images.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lx_img_tv_save://下载当前图片
                saveCurrentImage();
                break;
            case R.id.lx_img_iv_back:
                onBackPressed();
                break;
            case R.id.lx_img_tv_title:
                showToast("...");
                break;
        }
    }

    /**
     * 下载当前图片
     */
    private void saveCurrentImage() {
        String url = images.get(position);

        String[] split = url.split("/");
        String file = split[split.length - 1];
        // Example: a URL ending in "a/b/pic.jpg?w=1" splits on "/" to "pic.jpg?w=1", then on "?"
        // to "pic.jpg", giving a name like "40817-pic.jpg"; the random prefix makes repeated saves
        // of one image usually get different names.
        String format = file.split("\\?")[0];

        fileName = randomDigits(5) + "-" + format;

        saveImage(url);
    }

    /**
     * 下载图片
     *
     * @param url 网络图片地址
     */
    private void saveImage(String url) {
        // Files go to the package-scoped class record directory from FileHelper; progress is
        // ignored, and only completion or failure is reported.
        DownloadTask.create(this).setUrl(url).setSavePath(FileHelper.getInstance().getClassRecordDir(FileHelper.DirType.PACKAGE).toString())
                .setFileName(fileName).setListener(new DownloadListener() {
            @Override
            public void onProgress(int process) {

            }

            @Override
            public void onComplete(String filePath) {
                showToast("图片已保存");
            }

            @Override
            public void onError(String filePath) {
                showToast("下载失败");
            }
        }).start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list and index are stored under "lists" and "list_position" so a recreated activity
        // can restore them.
        outState.putStringArrayList("lists", images);
        outState.putInt("list_position", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<String> list = savedInstanceState.getStringArrayList("lists");
            // A missing or empty saved list leaves the current images untouched; the index falls
            // back to 0 when absent.
            if (list != null && list.size() > 0) {
                images.clear();
                images.addAll(list);
            }
            position = savedInstanceState.getInt("list_position", 0);
        }
    }

    /**
     * 生成指定位数、各位数字互不相同的随机数字串
     *
     * @param bit_num 位数（1~10）
     */
    public static String randomDigits(int bit_num) {
        // Only 1 to 10 digits are allowed, because digits may not repeat and there are only ten of
        // them.
        if (bit_num < 1 || bit_num > 10) {
            throw new IllegalArgumentException("cannot random " + bit_num + " bit number");
        }
        Random rand = new Random();
        // A single digit needs no uniqueness check.
        if (bit_num == 1) {
            return String.valueOf(rand.nextInt(10));
        }
        int bit_mask = 0;
        char[] chs = new char[bit_num];
        for (int i = 0; i < bit_num; i++) {
            int bit;
            do {
                bit = rand.nextInt(10);
            } while ((bit_mask & (1 << bit)) != 0);
            bit_mask |= (1 << bit);
            chs[i] = (char) (bit + '0');
        }
        // The first digit may be 0, so a result such as "07193" is possible; it is used as text,
        // not as a number.
        return new String(chs);
    }

}
