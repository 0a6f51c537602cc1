/*
 * Thin wrappers over android.util.Log. The one-argument forms log under the tag "MailLauncher".
 */
package cn.evledex.maillauncher.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class MailLog {

    private static final String TAG = "MailLauncher";

    public static void i(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }
}
