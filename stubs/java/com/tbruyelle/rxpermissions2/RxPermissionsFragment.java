// Part of the RxPermissions stand-in: the headless fragment that asks the activity for the
// permissions and reports whether all of them were granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public class RxPermissionsFragment extends Fragment {

    static final int REQUEST_CODE = 42;

    interface ResultListener {
        void onResult(boolean granted);
    }

    private ResultListener listener;

    void request(String[] permissions, ResultListener listener) {
        this.listener = listener;
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        boolean granted = grantResults.length == permissions.length;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        ResultListener done = listener;
        listener = null;
        done.onResult(granted);
    }
}
