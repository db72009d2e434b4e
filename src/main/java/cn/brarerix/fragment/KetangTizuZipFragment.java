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
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;
import cn.seldevex.smart.k12cloud.commonmodule.widget.PhotoView;
import cn.seldevex.smart.k12cloud.commonmodule.widget.viewpager.HackyViewPager;
import cn.seldevex.smart.k12cloud.commonmodule.widget.viewpager.ViewPager;

import java.util.ArrayList;

public class KetangTizuZipFragment extends BaseFragment {

    private HackyViewPager viewPager;
    private String typePath;

    /**
     * Empty by default, so a missing or empty argument leaves imageUris empty and the pager with
     * zero pages.
     */
    private String[] imagePaths = new String[0];

    private ArrayList<String> imageUris = new ArrayList<>();
    private int currentPosition;
    private TextView previewTextView;

    public static KetangTizuZipFragment newInstance(String path) {

        Bundle args = new Bundle();
        KetangTizuZipFragment fragment = new KetangTizuZipFragment();
        args.putString("TYPE_PATH", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_zip;
    }

    @Override
    public void initRootView(View rootView) {

        viewPager = findView(rootView, R.id.photo_view_pager);
        previewTextView = findView(rootView, R.id.preview_photo_tv);
    }

    @Override
    public void initData() {

        typePath = getArguments().getString("TYPE_PATH");

        if (!TextUtils.isEmpty(typePath)) {

            if (typePath.contains(",")) {
                imagePaths = typePath.split(",");
            } else {
                imagePaths = new String[1];
                imagePaths[0] = typePath;
            }
        }

        if (imagePaths.length == 1) {

            imageUris.add("file://" + imagePaths[0]);
        } else {


            for (int i = 0; i < imagePaths.length; i++) {

                imageUris.add("file://" + imagePaths[i]);
            }

        }


        // Read from the hosting activity's intent. The pager below is set to item 0 regardless,
        // and currentPosition follows the selected page afterwards.
        currentPosition = getActivity().getIntent().getIntExtra("position", 0);

        int[] screenWidthAndHeight = DisplayUtil.getScreenSize(getActivity());
        int screenWidth = screenWidthAndHeight[0];
        int screenHeight = screenWidthAndHeight[1];

        previewTextView.setText(getString(R.string.select_with_count, 1, imageUris.size()));

        // The cast requires the pager's parent to be a RelativeLayout. Width and height become the
        // screen size, which instantiateItem later reuses for each page.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        viewPager.setLayoutParams(layoutParams);
        viewPager.setAdapter(new SamplePagerAdapter());
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

                currentPosition = arg0;
                // The counter is 1-based: the second of five images shows 正在预览(2/5).
                previewTextView.setText(String.format("正在预览(%1$s/%2$s)", arg0 + 1, imageUris.size()));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    class SamplePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return imageUris.size();
        }

        /**
         * 判断arg0,arg1是否相等
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so a reference comparison
            // is enough.
            return arg0 == arg1;
        }

        /**
         * 加入到容器中
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoView photoView = new PhotoView(getActivity());

            // Page size comes from the pager's layout params set in initData. The same values are
            // then read back from photoView to size the loaded image.
            container.addView(photoView, container.getLayoutParams().width, container.getLayoutParams().height);
            if (!TextUtils.isEmpty(imageUris.get(position))) {
                photoView.setImageUri(
                        DisplayUtil.getImageUri(container.getContext(), imageUris.get(position)),
                        photoView.getLayoutParams().width, photoView.getLayoutParams().height);
            }

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the PhotoView created in instantiateItem, so it can be removed
            // from the container directly.
            container.removeView((View) object);
        }
    }

}
