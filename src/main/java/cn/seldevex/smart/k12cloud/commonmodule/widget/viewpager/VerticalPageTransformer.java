package cn.seldevex.smart.k12cloud.commonmodule.widget.viewpager;

import android.view.View;

/**
 * Places VerticalViewPager's pages one under another instead of side by side.
 */
public class VerticalPageTransformer implements android.support.v4.view.ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(position * page.getHeight());
    }
}
