package cn.brarerix;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.seldevex.smart.k12cloud.commonmodule.BaseActivity;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.response.RelationModel;
import cn.seldevex.smart.k12cloud.commonmodule.utils.DisplayUtil;

/**
 * 处理dialogactivity
 */

public class DialogActivity extends BaseActivity {

    private LinearLayout rootLayout;
    private boolean active = false;
    private Bundle bundle;
    private RelationModel relationModel;
    private FragmentManager fragmentManager;
    private BaseFragment fragment;

    @Override
    public int getLayoutId() {
        return R.layout.comm_activity_dialog;
    }

    @Override
    public void initViews() {
        rootLayout = (LinearLayout) findView(R.id.dialog_root);

    }

    @Override
    public void initData()  {

        bundle = getIntent().getBundleExtra("bundle_extra");
        readArguments();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resize once the window is attached; rootLayout must already have been set by initViews.
        adjustLayoutSize();
    }

    public void handleBack() {
        // Keep the first fragment: with one entry left, back closes the activity instead of
        // popping to an empty container.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            // pop the last fragment
            fragmentManager.popBackStack();
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    // read the arguments and show the initial fragment
    private void readArguments() {
        int from = bundle.getInt("bundle_type");
        relationModel = (RelationModel) bundle.getSerializable("bundle_model");
        // 设置要填充的Fragment
        BaseFragment baseFragment = null;
        showFragment(baseFragment);
    }

    /**
     * 绑定碎片的时候使用
     */
    private void showFragment(BaseFragment fragment) {

        // A null fragment is ignored and fragmentManager stays null, so handleBack then simply
        // finishes.
        if (fragment != null) {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.id_content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            this.fragment = fragment;
        }
    }

    // 调整dialog的大小
    private void adjustLayoutSize() {
        // The cast requires rootLayout's parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        int values[];
        values = DisplayUtil.getScreenSize(this);
        // Half the screen width and 80% of its height, e.g. 1080x1920 gives 540x1536.
        int width = (int) (0.5 * values[0]);
        int height = (int) (0.8 * values[1]);
        // 落位于中间
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.gravity = Gravity.CENTER;
        rootLayout.setLayoutParams(layoutParams);
    }

    // switch from one fragment to another
    public void switchFragment(BaseFragment from, BaseFragment to) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, 0, 0);
        // The first switch replaces the container; later ones hide the old fragment and add or
        // show the new one so its state is kept.
        if (from == null) {
            // it is the first time run
            if (to != null) {
                transaction.replace(R.id.id_content, to);
            }

        } else {
            // When from is non-null, to must be non-null.
            if (!to.isAdded()) {

                transaction.hide(from).add(R.id.id_content, to);

            } else {
                transaction.hide(from).show(to);
            }
        }
        transaction.addToBackStack(null);
        transaction.commit();
        fragment = to;
    }

}
