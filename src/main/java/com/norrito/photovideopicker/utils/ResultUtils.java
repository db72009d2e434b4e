package com.norrito.photovideopicker.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.norrito.photovideopicker.fragment.OnResultBlankFragment;

/**
 * Starts an activity for a result and hands the result to a callback instead of the caller's
 * onActivityResult, through a headless OnResultBlankFragment.
 */
public class ResultUtils {

    private static final String TAG = "OnResultBlankFragment";

    public interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }

    public static void startForResult(Activity activity, Intent intent, ResultCallback callback) {
        FragmentManager manager = activity.getFragmentManager();
        OnResultBlankFragment fragment = (OnResultBlankFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new OnResultBlankFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        fragment.launchForResult(intent, callback);
    }
}
