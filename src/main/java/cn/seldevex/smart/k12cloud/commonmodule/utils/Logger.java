package cn.seldevex.smart.k12cloud.commonmodule.utils;

import com.apkfuns.logutils.a_2;

/**
 * 类描述: 打印日志工具类
 */
public class Logger {

    private static boolean debug = true;

    static {
        //调试开关，false：关闭调试，true：开启调试
        debug = false;
        // Overrides the field initializer, so debug is always false here, and a_2.a is given the
        // same value.
        a_2.a = debug;
    }

    /**
     * 显示INFO日志
     * @param msg msg
     */
    public static void logInfo(String msg) {
        if (debug) a_2.b(msg);
    }

    /**
     * 显示DEBUG日志
     * @param msg msg
     */
    public static void logDebug(String msg) {
        if (debug) a_2.a((Object) msg);
    }

    /**
     * 显示VERBOSE日志
     * @param msg msg
     */
    public static void logVerbose(String msg) {
        if (debug) a_2.c(msg);
    }

}
