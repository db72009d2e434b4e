package cn.seldevex.smart.k12cloud.commonmodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.seldevex.smart.k12cloud.commonmodule.utils.ToastUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ProgressDialog2;

/**
 * Inflates getLayoutId, hands the view to initRootView/initView/initViews, then runs initData.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private View rootView;
    private ProgressDialog2 loadingDialog;

    public abstract int getLayoutId();

    public void initRootView(View rootView) {
    }

    public void initView(View view) {
    }

    public void initViews() {
    }

    public void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initRootView(rootView);
        initView(rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public <T extends View> T $(View view, int id) {
        return findView(view, id);
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void showFragment(DialogFragment fragment) {
        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
    }

    public void navigateTo(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void openActivity(Class<?> cls) {
        navigateTo(cls);
    }

    public void showLoading() {
        hideLoading();
        loadingDialog = ProgressDialog2.show(getActivity(), "");
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
