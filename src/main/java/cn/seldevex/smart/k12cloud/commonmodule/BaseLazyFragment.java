package cn.seldevex.smart.k12cloud.commonmodule;

/**
 * Loads its data (initData) only the first time it is both created and visible to the user, as
 * the pages of a ViewPager; onVisible follows each time it comes back.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean viewReady = false;
    private boolean loaded = false;

    @Override
    void onViewReady() {
        viewReady = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (loaded) {
                onVisible();
            }
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (viewReady && !loaded && getUserVisibleHint()) {
            loaded = true;
            initData();
        }
    }

    public void onVisible() {
    }
}
