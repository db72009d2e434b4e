/*
 * Shows a class record's images as a vertical pager of zoomable photo views with a position
 * counter. initData loads the record by its key and splits its local path on commas into image
 * paths. It then sizes the pager from the screen and starts at the position passed in the host
 * activity's intent. The inner adapter creates one photo view per path, and the page listener
 * keeps the counter current.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbUtil;
import cn.seldevex.smart.k12cloud.commonmodule.db.class_record.ClassRecordModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.widget.PhotoView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.viewpager.VerticalPageTransformer;
import cn.seldevex.smart.k12cloud.commonmodule.widget.viewpager.VerticalViewPager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.viewpager.ViewPager;

import java.util.Arrays;
import java.util.List;

public class ResourceImgFragment extends BaseFragment
{

    private ClassRecordModel classRecord;
    private VerticalViewPager viewPager;
    /**
     * Paths from the record's local_path split on commas; the list has a fixed size, since
     * Arrays.asList wraps the split array.
     */
    private List<String> imagePaths;
    private TextView picCountText;
    private String picCountFormat;
    private int initialPosition;


    public static ResourceImgFragment newInstance(String priKey)
    {
        ResourceImgFragment fragment = new ResourceImgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("priKey", priKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.app_img_resource_fragment;
    }

    @Override
    public void initRootView(View view)
    {
        viewPager = (VerticalViewPager) findView(view, R.id.photo_view_pager);
        picCountText = (TextView) findView(view, R.id.pic_count_tv);

    }

    @Override
    public void initData()
    {
        String priKey = getArguments().getString("priKey");
        classRecord = DbUtil.getClassRecordService().query(priKey);
        // Example: "a.jpg,b.jpg" gives two pages; an empty segment between commas gives a page
        // with no image.
        imagePaths = Arrays.asList(classRecord.getLocal_path().split(","));
        picCountFormat = getResources().getString(R.string.pic_count);
        // The position comes from the host activity's intent, not this fragment's arguments; it is
        // 0 when absent.
        initialPosition = getActivity().getIntent().getIntExtra("position", 0);
        int[] WidthAndHeight = DisplayUtil.getScreenSize(getActivity());
        int width = WidthAndHeight[0];
        // Pager height is the screen height less 148 dp. These sizes must be set before the
        // adapter is attached, since instantiateItem reads them from the container's layout
        // params.
        int height = WidthAndHeight[1] - DisplayUtil.dipToPx(getActivity(), 148.0F);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        param.width = width;
        param.height = height;
        viewPager.setAdapter(new SamplePagerAdapter());
        // 起始 position
        viewPager.setCurrentItem(initialPosition);

        viewPager.setOffscreenPageLimit(0);

        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setPageTransformer(true, new VerticalPageTransformer());

        // The counter is one-based: position 0 of 5 formats pic_count with 1 and 5.
        picCountText.setText(String.format(picCountFormat, initialPosition + 1, imagePaths.size()));

        //切换图片监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                picCountText.setText(String.format(picCountFormat, position + 1, imagePaths.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    class SamplePagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            PhotoView photoView = new PhotoView(ResourceImgFragment.this.getActivity());
            // Each photo view takes the pager's layout size, and the same size is passed to
            // setImageUri.
            container.addView(photoView, container.getLayoutParams().width, container.getLayoutParams().height);

            if (!TextUtils.isEmpty(imagePaths.get(position)))
            {
                photoView.setImageUri(DisplayUtil.getImageUri(container.getContext(), imagePaths.get(position)), photoView.getLayoutParams().width, photoView.getLayoutParams().height);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view that instantiateItem added; isViewFromObject can compare by
            // identity because the page object is that view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1)
        {
            return view == arg1;
        }
    }
}
