// Stand-in for com.apkfuns.logutils.LogUtils (apkfuns LogUtils, not served): the members Logger
// calls, written to android.util.Log under the tag "LogUtils".
package com.apkfuns.logutils;

import android.util.Log;

public class LogUtils {

    public static boolean configAllowLog = true;

    private static final String TAG = "LogUtils";

    public static void i(String msg) {
        if (configAllowLog) Log.i(TAG, msg);
    }

    public static void d(Object msg) {
        if (configAllowLog) Log.d(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        if (configAllowLog) Log.v(TAG, msg);
    }
}
