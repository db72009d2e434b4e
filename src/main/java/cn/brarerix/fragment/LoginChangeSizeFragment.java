/*
 * Lets the user toggle a large-text preference with a switch. The switch reads its starting state
 * from AppInfoUtil and writes each change back through it.
 */
package cn.brarerix.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import cn.brarerix.R;
import cn.seldevex.smart.k12cloud.commonmodule.BaseFragment;
import cn.seldevex.smart.k12cloud.commonmodule.utils.AppInfoUtil;

public class LoginChangeSizeFragment extends BaseFragment {

    private SwitchCompat switchButton;

    public static LoginChangeSizeFragment newInstance() {
        Bundle args = new Bundle();
        LoginChangeSizeFragment sectionListFragment = new LoginChangeSizeFragment();
        sectionListFragment.setArguments(args);
        return sectionListFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_changetextview_size;
    }


    @Override
    public void initRootView(View rootView) {
        super.initRootView(rootView);
        switchButton = findView(rootView, R.id.graphics_switch_btn);
    }

    @Override
    public void initData() {
        bindSwitch();
    }


    private void bindSwitch() {
        // The checked state is set before the listener is attached, so this initial sync does not
        // write the preference back.
        switchButton.setChecked(AppInfoUtil.isLargeTextSize(getActivity()));
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved immediately; there is no confirm step.
                AppInfoUtil.setLargeTextSize(getActivity(), isChecked);
            }
        });
    }


}
