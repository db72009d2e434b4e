/*
 * Shows a note's page images in a swipeable pager with a horizontal thumbnail strip, and opens
 * HandWritingPlayActivity for the handwriting file of the current page. initData reads the
 * "images", "point_filePath" and "position" extras and calls showPage. showPage builds one
 * PinchZoomCanvasView per image and the pager and thumbnail adapters, then calls bindListeners to
 * keep the two in step. The position field is the shared state: page selection updates it, and it
 * decides the page counter, whether the bottom bar shows and which file the play button opens. The
 * image and file lists are matched by index.
 */
package cn.brarerix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.brarerix.R;
import cn.brarerix.widget.ImageViewPage;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ThemeManager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.canvasview.PinchZoomCanvasView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

/**
 * 笔录文件解析图片展示界面
 */
public class PointImagesActivity extends BaseActivity implements View.OnClickListener {
    private ImageViewPage viewPager;
    private RelativeLayout top;
    private RelativeLayout rl_bottom;
    private ImageView iv_back;
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> filePaths = new ArrayList<>();//笔录文件地址
    private int position = 0;
    private String name = "";
    /**
     * Tracks whether the top bar is visible; the pager click handler flips it.
     */
    private boolean flag = true;
    private ThumbnailAdapter adapter;
    private RecyclerView recyclerview;
    private PopupWindow popupWindow;
    private TextView tv;
    private Disposable disposable;
    private ImageView iv_bofang;
    private PinchZoomCanvasView view1;


    private int selectedPage;

    @Override
    public void initView() {
        viewPager = (ImageViewPage) findView(R.id.view_pager);
        iv_back = (ImageView) findView(R.id.iv_back);
        recyclerview = (RecyclerView) findView(R.id.recyclerview);
        tv = (TextView) findView(R.id.textView3);
        top = (RelativeLayout) findView(R.id.top);
        rl_bottom = (RelativeLayout) findView(R.id.rl_bottom);
        iv_bofang = (ImageView) findView(R.id.iv_bofang);


    }

    @Override
    public void initData() {
        images = getIntent().getStringArrayListExtra("images");
        filePaths = getIntent().getStringArrayListExtra("point_filePath");
        position = getIntent().getIntExtra("position", 0);
        // Night mode gets a dark status bar color; light status bar mode is turned off in both
        // modes.
        if (!ThemeManager.getInstance().isDayMode()) {
            setStatusBarColor(R.color._333333);
        }
        setStatusBarLightMode(false);

        showPage(position);
        iv_back.setOnClickListener(this);
        iv_bofang.setOnClickListener(this);

        // The bottom bar with the play button shows only when a file list exists and the start
        // page's entry is not the marker value "-11111111".
        if (filePaths != null && !filePaths.isEmpty() && !filePaths.get(position).equals("-11111111")) {
            rl_bottom.setVisibility(View.VISIBLE);
        } else {
            rl_bottom.setVisibility(View.GONE);
        }
    }

    private void showPage(int position) {

        // The popup is sized to fill the screen, given an empty BitmapDrawable background and
        // anchored at the focused view; onDestroy dismisses it.
        popupWindow = new PopupWindow(PointImagesActivity.this);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        int size = images.size();

        ArrayList<PinchZoomCanvasView> views = new ArrayList<>();
        // Every page view is created up front and kept in the list, so the pager adapter reuses
        // the same view for a given index each time that page is instantiated.
        for (int i = 0; i < size; i++) {
            view1 = new PinchZoomCanvasView(PointImagesActivity.this);
            view1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            views.add(view1);
            view1.isEnabled();
        }
        //把适配器填充数据源
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(getCurrentFocus());
        PinchZoomPagerAdapter pagerAdapter = new PinchZoomPagerAdapter(views, images);
        viewPager.setAdapter(pagerAdapter);
        // The pager jumps to the start page before bindListeners runs, so this first move goes
        // through none of its handlers; the counter and thumbnail selection are set by hand below.
        viewPager.setCurrentItem(position);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerview.setLayoutManager(linearLayoutManager);
        adapter = new ThumbnailAdapter(this, images);
        recyclerview.setAdapter(adapter);
        //绑定点击与翻页事件
        bindListeners();
        // The counter is 1-based: start index 0 of 5 images shows "1/5".
        tv.setText(position + 1 + "/" + images.size());
        recyclerview.scrollToPosition(position);
        adapter.setSelectedPosition(position);
    }

    private void bindListeners() {
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换顶部栏显示
                if (flag) {
                    top.setVisibility(View.GONE);
                    flag = false;
                } else {
                    top.setVisibility(View.VISIBLE);
                    flag = true;
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Keeping position current here is what makes the play button open the file for
                // the visible page.
                tv.setText((i + 1) + "/" + images.size());
                position = i;

                // The position < size check keeps a shorter file list from raising an index error;
                // an entry equal to the marker hides the bar.
                if (filePaths != null && position < filePaths.size() && filePaths.get(position).equals("-11111111")) {
                    rl_bottom.setVisibility(View.GONE);
                } else {
                    rl_bottom.setVisibility(View.VISIBLE);
                }
                // The thumbnail strip follows the pager, scrolling smoothly and marking the
                // selected item.
                recyclerview.smoothScrollToPosition(i);
                adapter.setSelectedPosition(i);
                selectedPage = i;
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int finalPosw) {
                // A thumbnail tap only moves the pager; the page change handler then updates the
                // counter, the bar and the strip.
                viewPager.setCurrentItem(finalPosw);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // showPage left the popup showing, so it is dismissed when the activity is destroyed.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.point_images;
    }

    //小图适配适配器
    class ThumbnailAdapter extends RecyclerView.Adapter {
        ArrayList<String> filePaths;
        Context context;
        private int selectedPosition;
        ItemClickListener listener;

        public ThumbnailAdapter(Context context, ArrayList<String> filePaths) {
            this.filePaths = filePaths;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ThumbnailHolder holder = new ThumbnailHolder(View.inflate(context, R.layout.image_horistonal_item, null));
            return holder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ThumbnailHolder) {
                ThumbnailHolder h = (ThumbnailHolder) holder;
                // Thumbnails load from local file paths, like the page images.
                h.thumbnail.setImageURI(Uri.fromFile(new File(filePaths.get(position))));
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not at bind time, so it stays right
                        // if items shift; the listener has to be set before any click, which
                        // bindListeners does.
                        listener.onItemClick(v, ((ThumbnailHolder) holder).getAdapterPosition());
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        class ThumbnailHolder extends RecyclerView.ViewHolder {

            final ImageView thumbnail;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv);
            }
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Every item is rebound after the selection changes.
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }
    }

    class PinchZoomPagerAdapter extends PagerAdapter {

        ArrayList<PinchZoomCanvasView> views;
        ArrayList<String> paths;

        public PinchZoomPagerAdapter(ArrayList<PinchZoomCanvasView> views, ArrayList<String> paths) {
            this.views = views;
            this.paths = paths;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PinchZoomCanvasView imageView = views.get(position);
            // Views are reused by index, so one may still be attached; removing it first keeps
            // addView from throwing because the child already has a parent.
            container.removeView(imageView);
            container.addView(imageView);

            // 先只读取图片尺寸，再按屏幕大小计算采样率
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
            // no bitmap.
            BitmapFactory.decodeFile(paths.get(position), opts);

            int imageWidth = opts.outWidth;
            int imageHeight = opts.outHeight;

            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();

            int scale = 1;

            if (imageWidth > imageHeight) {
                if (imageWidth > screenWidth) {
                    // The longer side sets the sample size by integer division: a 4000x3000 image
                    // on a 1920-wide screen gives 4000/1920 = 2, so it decodes at about 2000x1500;
                    // a side less than twice the screen size gives 1 and a full-size decode.
                    scale = imageWidth / screenWidth;
                }
            } else {
                if (imageHeight > screenHeight) {
                    scale = imageHeight / screenHeight;
                }
            }
            // Clearing inJustDecodeBounds makes the second decode return real pixels at the chosen
            // sample size; this runs each time a page is instantiated.
            opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(paths.get(position), opts);
            imageView.setImageBitmap(bitmap);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored for this index; it stays in the list for reuse.
            PinchZoomCanvasView imageView = views.get(position);
            container.removeView(imageView);
        }

        @Override
        public int getCount() {
            // The count comes from the views list, which holds one entry per image.
            return null == views ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its view, so an identity comparison matches page to view.
            return arg0 == arg1;
        }

    }

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_bofang:
                // Guards against a missing file list or one shorter than the images; position is
                // the page selected last.
                if (filePaths == null || position >= filePaths.size()) {
                    showToast("文件不存在");
                    return;
                }
                // Any held subscription is disposed and cleared before the next screen opens.
                if (null != disposable) {
                    disposable.dispose();
                    disposable = null;
                }
                // The handwriting file for the current page is passed as "filePath".
                openActivity(newIntent(HandWritingPlayActivity.class).putExtra("filePath", filePaths.get(position)));
                break;
        }
    }

}
