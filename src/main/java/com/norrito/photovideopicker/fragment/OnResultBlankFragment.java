package com.norrito.photovideopicker.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.norrito.photovideopicker.utils.ResultUtils;

public class OnResultBlankFragment extends Fragment {

    private SparseArray<ResultUtils.ResultCallback> resultCallbacks = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so pending callbacks survive configuration changes.
        setRetainInstance(true);
    }

    public void launchForResult(Intent intent, ResultUtils.ResultCallback callback) {
        // The callback's hashCode is the request code, so relaunching the same callback replaces
        // its entry. A negative code would ask for no result, so the sign bit is dropped.
        int requestCode = callback.hashCode() & 0x7FFFFFFF;
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultUtils.ResultCallback callback =  resultCallbacks.get(requestCode);
        // Removed before delivery, so each callback fires at most once. Unknown codes are ignored.
        resultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }
}
