/*
 * Reads and writes strings and longs in one private preferences file through a single shared
 * instance. Every call looks the file up again from the application context, so any Context of the
 * app reaches the same file.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences. */
public class PreferenceUtils {
  private static final String PREFS = "umcsdk";
  private static final PreferenceUtils INSTANCE = new PreferenceUtils();

  public static PreferenceUtils getInstance() {
    return INSTANCE;
  }

  private SharedPreferences preferences(Context context) {
    return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  /**
   * A key that was never written reads as the empty string here and as 0 in getLong, so callers
   * cannot tell an absent key from a stored empty or zero value.
   */
  public String getString(Context context, String key) {
    return preferences(context).getString(key, "");
  }

  public long getLong(Context context, String key) {
    return preferences(context).getLong(key, 0);
  }

  /**
   * apply updates the in-memory copy at once and writes to disk in the background, so a following
   * get in the same process already sees the value.
   */
  public void putString(Context context, String key, String value) {
    preferences(context).edit().putString(key, value).apply();
  }

  public void putLong(Context context, String key, long value) {
    preferences(context).edit().putLong(key, value).apply();
  }
}
