package cn.brarerix;

import cn.seldevex.smart.k12cloud.commonmodule.BaseDialogFragment;

/**
 * Dialog fragment that only shows its layout; initData does nothing.
 */
public class TestDialogFragment extends BaseDialogFragment {


    @Override
    public int getLayoutId() {
        return R.layout.app_aplash_activity_layout;
    }

    @Override
    public void initData() {

    }
}
