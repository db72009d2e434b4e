package cn.seldevex.smart.k12cloud.commonmodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.seldevex.smart.k12cloud.commonmodule.oksocket_helper.SocketListener;
import cn.seldevex.smart.k12cloud.commonmodule.utils.ToastUtils;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.DialogCallback;
import cn.seldevex.smart.k12cloud.commonmodule.widget.a.ProgressDialog2;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Inflates getLayoutId, hands the view to initRootView/initView, then runs initData once the
 * view exists. The socket callbacks go to onSocketConnected/onSocketConnectFailed/onSocketMessage.
 */
public abstract class BaseFragment extends Fragment implements SocketListener {

    private View rootView;
    private ProgressDialog2 loadingDialog;

    public abstract int getLayoutId();

    public void initRootView(View rootView) {
    }

    public void initView(View view) {
    }

    public void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initRootView(rootView);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onViewReady();
    }

    void onViewReady() {
        initData();
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    public void startFragment(DialogFragment fragment) {
        fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
    }

    public void navigateTo(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void showLoading(String msg, DialogCallback callback) {
        dismissLoading();
        loadingDialog = ProgressDialog2.show(getActivity(), msg == null ? "" : msg);
        loadingDialog.setListener(callback);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** Work on the io thread, result on the main thread. */
    public <T> SingleTransformer<T, T> singleTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onMessage(String cmd, String content) {
        onSocketMessage(cmd, content);
    }

    public void onSocketMessage(String cmd, String content) {
    }

    @Override
    public void onConnected() {
        onSocketConnected();
    }

    public void onSocketConnected() {
    }

    @Override
    public void onConnectFailed(String str) {
        onSocketConnectFailed(str);
    }

    public void onSocketConnectFailed(String msg) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
