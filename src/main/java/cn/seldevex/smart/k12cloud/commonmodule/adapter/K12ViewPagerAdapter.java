/*
 * Page adapter that gets its count, titles and fragments from a subclass. On notifyDataSetChanged
 * it forces every page to be rebuilt: it removes the cached fragments from the manager, and
 * getItemPosition then reports POSITION_NONE once per page.
 */
package cn.seldevex.smart.k12cloud.commonmodule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.List;

public abstract class K12ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ViewPager viewPager;

    private FragmentManager fragmentManager;

    public K12ViewPagerAdapter(FragmentManager fm, ViewPager viewPager) {
        super(fm);
        this.viewPager = viewPager;
        this.fragmentManager = fm;
    }

    public abstract int getPageCount();

    public abstract CharSequence getPageTitleText(int position);

    public abstract Fragment createFragment(int position);

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    /**
     * Number of upcoming getItemPosition calls that must still answer POSITION_NONE. For example,
     * 3 pages give 3 such answers, after which the default result applies again.
     */
    private int pendingResets = 0;

    @Override
    public int getItemPosition(Object object) {
        if (pendingResets > 0) {
            pendingResets--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageTitleText(position);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is set before super runs, because super.notifyDataSetChanged is what makes the
        // ViewPager call getItemPosition for each page it holds.
        pendingResets = getPageCount();
        clearFragments();
        super.notifyDataSetChanged();
    }

    /**
     * 清除缓存的fragment
     */
    private void clearFragments() {

        if (viewPager.getAdapter() != null) {
            //移除之前的fragment
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // This removes every fragment the manager reports, not only this adapter's pages.
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    ft.remove(fragments.get(i));
                }
            }
            // commitAllowingStateLoss lets the removal run even after the activity has saved its
            // state, where commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

}
