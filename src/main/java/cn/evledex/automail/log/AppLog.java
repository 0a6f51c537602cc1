/*
 * Sends the SDK's log lines to Android's Log under one fixed tag; the caller's own tag goes into
 * the message text, so every line filters under "automailsdk".
 */
package cn.evledex.automail.log;

import android.util.Log;

/** The SDK's log, under the tag "automailsdk". */
public class AppLog {
    private static final String TAG = "automailsdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * tag does not replace TAG but prefixes msg with a space, e.g. ("Net", "ok") logs "Net ok".
     */
    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + " " + msg);
    }
}
