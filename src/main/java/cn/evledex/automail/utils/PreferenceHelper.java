/*
 * Wraps one private SharedPreferences file, "automailsdk", with typed getters and setters. Getters
 * fall back to false, 0 or an empty string for missing keys, so callers can't tell an unset key
 * from a stored default. Setters write with apply.
 */
package cn.evledex.automail.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences. */
public class PreferenceHelper {
    private static final String PREFS = "automailsdk";
    private static final PreferenceHelper INSTANCE = new PreferenceHelper();

    public static PreferenceHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        // Every call goes through the application context, so any Context passed in reaches the
        // same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public void putBoolean(Context context, String key, boolean value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public long getLong(Context context, String key) {
        return preferences(context).getLong(key, 0);
    }

    public void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }
}
