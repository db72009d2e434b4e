package cn.seldevex.smart.k12cloud.commonmodule.utils;

import com.apkfuns.logutils.LogUtils;

/**
 * 类描述: 打印日志工具类
 */
public class Logger {

    private static boolean debug = true;

    static {
        //调试开关，false：关闭调试，true：开启调试
        debug = false;
        // Overrides the field initializer, so debug is always false here, and LogUtils.configAllowLog is given the
        // same value.
        LogUtils.configAllowLog = debug;
    }

    /**
     * 显示INFO日志
     * @param msg msg
     */
    public static void logInfo(String msg) {
        if (debug) LogUtils.i(msg);
    }

    /**
     * 显示DEBUG日志
     * @param msg msg
     */
    public static void logDebug(String msg) {
        if (debug) LogUtils.d((Object) msg);
    }

    /**
     * 显示VERBOSE日志
     * @param msg msg
     */
    public static void logVerbose(String msg) {
        if (debug) LogUtils.v(msg);
    }

}
