/*
 * Thin wrappers over android.util.Log: debug output depends on one shared static flag set by
 * setDebug, while warn, error and e log regardless of it.
 */
package com.evledex.scanlib.util;

import android.util.Log;

/**
 * 类描述：扫码库日志，调试信息只在 setDebug(true) 后输出，警告和错误总是输出
 */
public class LogUtil {

    private static final String TAG = "ScanLib";

    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable throwable) {
        // The throwable's string form is the message, and the throwable is passed as well so its
        // stack trace is logged.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
