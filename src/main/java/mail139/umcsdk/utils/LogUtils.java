/*
 * Writes every message under the single tag "umcsdk", putting the caller's tag in front of the
 * text.
 */
package mail139.umcsdk.utils;

import android.util.Log;

/** The SDK's log, under the tag "umcsdk". */
public class LogUtils {
  private static final String TAG = "umcsdk";

  public static void d(String tag, String msg) {
    // E.g. d("LogReporter", "report : 000") logs "LogReporter report : 000".
    Log.d(TAG, tag + " " + msg);
  }

  public static void i(String tag, String msg) {
    Log.i(TAG, tag + " " + msg);
  }

  public static void w(String tag, String msg) {
    Log.w(TAG, tag + " " + msg);
  }

  public static void e(String tag, String msg) {
    Log.e(TAG, tag + " " + msg);
  }
}
