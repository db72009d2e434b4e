/*
 * Base fragment that inflates its layout once and keeps it in rootView, detaching it from any
 * former parent before handing it back, so the same views are reused when onCreateView runs again.
 * Lifecycle hooks call initParams in onCreate, initViews on each onCreateView and initData in
 * onActivityCreated. lazyLoad runs whenever the fragment is unhidden, and on the first resume if
 * the user-visible hint is set. It also offers a blocking progress dialog and toasts.
 */
package com.norrito.photovideopicker.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class PickerBaseFragment extends Fragment {

    /**
     * Set in onCreateView, and showToast uses it, so toasts expect the view to have been created.
     */
    protected Context hostActivity;
    /**
     * Limits the lazyLoad call in onResume to the first resume of this instance.
     */
    private boolean hasResumed;
    public ProgressDialog progressDialog;
    public View rootView;

    public PickerBaseFragment() {
    }

    @LayoutRes
    public abstract int getLayoutId();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initParams();
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.hostActivity = this.getActivity();
        if (null == this.rootView) {
            this.rootView = inflater.inflate(this.getLayoutId(), container, false);
        }

        // A view can have only one parent, so a cached rootView still attached to an earlier
        // container is removed before it is returned.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }

        // Runs on every onCreateView, so when the cached view is reused it is given the same views
        // again.
        this.initViews(this.rootView);
        return this.rootView;
    }

    public void initViews(View rootView) {
    }

    @UiThread
    public abstract void initData();

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initData();
    }

    public final <E extends View> E findView(View view, int id) {
        return view.findViewById(id);
    }

    @UiThread
    public void initParams() {
    }

    @UiThread
    public void showToast(String content) {
        Toast.makeText(this.hostActivity, content, 1).show();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers lazyLoad; hiding does nothing.
        if (!hidden) {
            this.lazyLoad();
        }

    }

    public void onResume() {
        super.onResume();
        if (!this.hasResumed) {
            if (this.getUserVisibleHint()) {
                this.lazyLoad();
            }

            this.hasResumed = true;
        }

    }

    public void showProgress() {
        // Any dialog already shown is dismissed first, so only the newest one stays open.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        this.progressDialog = ProgressDialog.show(this.getActivity(), "", "请稍候...", true, false);
        // Neither back presses nor outside taps close it, so it stays up until dismissed in code,
        // such as by hideProgress.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
    }

    public void hideProgress() {
        // The reference is kept after dismissing, so a later showProgress dismisses it again
        // before creating a new dialog.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

    }

    protected abstract void lazyLoad();
}
