/*
 * Reads and writes typed values in the app's named preference files through the application
 * context that MailLauncherApplication holds. Each setter opens a private-mode editor, puts one
 * value and commits it at once, so the value is on disk when the call returns. Each getter returns
 * the caller's default when the key is absent. The two clear methods take the mode from the caller
 * and commit at once.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * The app's preference files. Setters take (key, value, file), getters (file, key, default).
 */
public class SharedPreferencesUtils {

    /**
     * The application-wide context is used, so a file name reaches the same preferences from any
     * screen. MailLauncherApplication.appContext must already be set before the first call.
     */
    public static SharedPreferences getSharedPreferences(String file, int mode) {
        return MailLauncherApplication.appContext.getSharedPreferences(file, mode);
    }

    /**
     * Each call builds a fresh editor, so a setter writes only its one key.
     */
    private static SharedPreferences.Editor edit(String file) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }

    public static void setValueInPrivateMode(String key, String value, String file) {
        // commit() writes synchronously on the calling thread and reports success as a boolean,
        // which is dropped here.
        edit(file).putString(key, value).commit();
    }

    public static void setValueInPrivateMode(String key, boolean value, String file) {
        edit(file).putBoolean(key, value).commit();
    }

    public static void setValueInPrivateMode(String key, int value, String file) {
        edit(file).putInt(key, value).commit();
    }

    public static void setValueInPrivateMode(String key, long value, String file) {
        edit(file).putLong(key, value).commit();
    }

    public static String getValueInPrivateMode(String file, String key, String defaultValue) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * The SharedPreferences getters throw ClassCastException when the key holds another type, for
     * example a long read through the int overload.
     */
    public static boolean getValueInPrivateMode(String file, String key, boolean defaultValue) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static int getValueInPrivateMode(String file, String key, int defaultValue) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static long getValueInPrivateMode(String file, String key, long defaultValue) {
        return getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    /** Empties the whole file. */
    public static void clearSharedPreferences(String file, int mode) {
        // clear() empties the file in the same commit that would carry any other edits; here it is
        // the only change.
        getSharedPreferences(file, mode).edit().clear().commit();
    }

    /** Removes one key from the file. */
    public static void clearSharedPreferences(String file, int mode, String key) {
        getSharedPreferences(file, mode).edit().remove(key).commit();
    }
}
