/*
 * Stores agent settings and a client id in one private SharedPreferences file per app, reached
 * through a process-wide instance from getInstance. Readers reopen the preferences by name on each
 * call and return the stored value or the given default. Writers open an editor, apply one change
 * and commit it synchronously before returning. The public key constants name the strategy,
 * response-code, ANR and stop entries that callers read and write, while setCid and getCid use a
 * private key outside that set.
 */
package com.taltavik.agent.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置工具类
 */
public class PreferenceStore {

    public static final String KEY_STRATEGY_FREQUENCY = "key.taltavik.strategy.frequency";
    public static final String KEY_STRATEGY_IS_REPORT = "key.taltavik.strategy.isreport";
    public static final String KEY_STRATEGY_START_TIME = "key.taltavik.strategy.start.time";
    public static final String KEY_STRATEGY_END_TIME = "key.taltavik.strategy.end.time";
    public static final String KEY_STRATEGY_CODE = "key.taltavik.strategy.code";
    public static final String KEY_RESPONSE_CODE = "key.taltavik.responsecode";

    //anr
    public static final String KEY_ANR = "key.taltavik.anr";
    //是否停测
    public static final String KEY_STOP = "key.taltavik.stop";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PreferenceStore instance;
    private final String keyPrefix = "com.taltavik_";
    private final String cidKey = "key.taltavik.cid";

    private final String prefsName;
    /**
     * Every read and write goes through this context, which comes from the first getInstance call.
     */
    private Context context;

    private PreferenceStore(Context context) {
        this.context = context;
        // The file name is the prefix plus the package name, for example
        // "com.taltavik_com.example.app".
        this.prefsName = keyPrefix + context.getPackageName();
    }

    /**
     * Returns the existing instance when there is one, so later calls ignore their context
     * argument.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Returns a boxed value; the platform throws ClassCastException if the key holds a value of
     * another type.
     */
    public Long getLong(String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public Integer getInt(String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * The Boolean is unboxed for the editor, so a null value throws NullPointerException.
     */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Removing an absent key leaves the stored values unchanged and still commits.
     */
    public void remove(String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public void setCid(String cid) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cidKey, cid);
        editor.commit();
    }

    /**
     * Returns the empty string until setCid has stored an id.
     */
    public String getCid() {
        return getString(cidKey, "");
    }

}
