/*
 * Full-screen viewer for a list of image URIs passed in the intent, with a swipeable pager of
 * zoomable images and a horizontal thumbnail strip. initData reads the list and start index, then
 * showImageAt builds both adapters and wires the listeners. After that the pager holds the
 * selection: a page change updates the n/total title, scrolls the strip and moves the highlight,
 * while tapping a thumbnail only moves the pager. Tapping the pager toggles the top bar.
 */
package cn.brarerix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.brarerix.R;
import cn.brarerix.widget.BottomSheetDispatchViewPager;
import cn.brarerix.widget.ZoomableDraweeView;
import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.widget.IconTextView;

import cn.seldevex.smart.k12cloud.commonmodule.utils.Logger;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件描述：点评图片查看
 */

public class LianXiContentImgActivity extends BaseActivity implements View.OnClickListener {
    private BottomSheetDispatchViewPager viewPager;
    /**
     * URIs of the images, replaced by the intent's images list in initData; both adapters are
     * built over this list.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Index of the shown page, starting from the position extra and updated on each page change.
     */
    private int position = 0;
    private String placeholder = "";
    private IconTextView backIcon;
    private TextView titleText;
    private RecyclerView recyclerView;
    private RelativeLayout topBar;
    /**
     * Tracks whether the top bar is shown, so a pager tap knows which way to toggle.
     */
    private boolean barsVisible = true;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Set by the pager adapter to the view it created last; the pager also creates neighbouring
     * pages, so this is not always the visible one.
     */
    private SimpleDraweeView currentImageView;
    private int currentPosition;
    private PointF startPoint = new PointF();
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int mode = 0;


    @Override
    public void initViews() {
        viewPager = (BottomSheetDispatchViewPager) findView(R.id.lx_img_view_pager);
        backIcon = (IconTextView) findView(R.id.lx_img_iv_back);
        recyclerView = (RecyclerView) findView(R.id.lx_img_recyclerview);
        titleText = (TextView) findView(R.id.lx_img_tv_title);
        topBar = (RelativeLayout) findView(R.id.lx_img_top);
    }

    @Override
    public void initData() {
        // images must be non-null, as its toString is called next; position defaults to 0.
        images = getIntent().getStringArrayListExtra("images");
        position = getIntent().getIntExtra("position", 0);
        Logger.logDebug("images" + images.toString());
        showImageAt(position);
        backIcon.setOnClickListener(this);
    }

    /**
     * 显示指定图片
     *
     * @param index
     */
    private void showImageAt(int index) {
        // Each call creates fresh pager and thumbnail adapters over the same list.
        LianXiContentImgActivity.PagerImageAdapter pagerAdapter = new LianXiContentImgActivity.PagerImageAdapter(images);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The thumbnail adapter must exist before setListeners, which installs its click listener.
        thumbnailAdapter = new LianXiContentImgActivity.ThumbnailAdapter(this, images);
        recyclerView.setAdapter(thumbnailAdapter);

        setListeners();

        // The page listener is only added after setCurrentItem, so the initial title, scroll and
        // highlight are set here by hand; the title is one-based, so index 0 of three images reads
        // 1/3.
        titleText.setText((index + 1) + "/" + images.size() + "");
        recyclerView.scrollToPosition(index);

        thumbnailAdapter.setSelectedPosition(index);
    }

    /**
     * 配置相关的监听事件
     */
    private void setListeners() {
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the top bar between gone and visible.
                if (barsVisible) {
                    topBar.setVisibility(View.GONE);
                    barsVisible = false;
                } else {
                    topBar.setVisibility(View.VISIBLE);
                    barsVisible = true;
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Same one-based n/total title as in showImageAt.
                titleText.setText((position + 1) + "/" + images.size() + "");
                LianXiContentImgActivity.this.position = position;
                recyclerView.smoothScrollToPosition(position);
                thumbnailAdapter.setSelectedPosition(position);
                currentPosition = position;
            }
        });

        thumbnailAdapter.setItemClickListener(new PointImagesActivity.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moves the pager only; onPageSelected then updates the title and highlight, and
                // tapping the thumbnail of the current page selects the same item and changes
                // nothing.
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_content_img;
    }

    @SuppressLint("ClickableViewAccessibility")
    class PagerImageAdapter extends PagerAdapter {
        ArrayList<String> images;

        public PagerImageAdapter(ArrayList<String> images) {
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Each page gets a new zoomable view sized to the container's measured size and scaled
            // with FIT_CENTER, so the whole image fits.
            currentImageView = new ZoomableDraweeView(getApplicationContext());
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(container.getMeasuredWidth(), container.getMeasuredHeight());
            GenericDraweeHierarchy hierarchy = currentImageView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            currentImageView.setLayoutParams(params);
            currentImageView.setImageURI(Uri.parse(images.get(position)));
            container.removeView(currentImageView);
            container.addView(currentImageView);

            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem can remove it directly.
            return currentImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class ThumbnailAdapter extends RecyclerView.Adapter {

        ArrayList<String> images;
        Context context;
        private int selectedPosition;
        PointImagesActivity.ItemClickListener itemClickListener;

        public ThumbnailAdapter(Context context, ArrayList<String> images) {
            this.images = images;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root layout parameters from the row XML are not
            // applied.
            return new ThumbnailViewHolder(View.inflate(context, R.layout.image_horistonal_item_lianxi, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ThumbnailViewHolder) {
                final ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
                // The pager and the thumbnail both parse each entry as a URI string.
                thumbnailHolder.imageView.setImageURI(Uri.parse(images.get(position)));
                // Only the row at selectedPosition is marked selected, which drives its highlight.
                thumbnailHolder.itemView.setSelected(position == selectedPosition);
                thumbnailHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's layout position at click time rather than the index
                        // it was bound with; itemClickListener must be set before any click, as
                        // setListeners does.
                        itemClickListener.onItemClick(v, thumbnailHolder.getLayoutPosition());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            // Rebinds every row, so both the previously and the newly selected thumbnail redraw.
            notifyDataSetChanged();
        }

        public void setItemClickListener(PointImagesActivity.ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            public ThumbnailViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lx_img_iv_back:
                // The back icon behaves like the system back key.
                onBackPressed();
                break;
            default:
                break;
        }

    }

}
