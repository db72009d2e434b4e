/*
 * Shows a blank page; it supplies only the blank layout and does no data setup.
 */
package cn.brarerix.fragment;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;

/**
 * 空白页面
 */
public class BlankFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_blank_layout;
    }

    @Override
    public void initData() {
    }


}
