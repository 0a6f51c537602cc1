/*
 * Keeps string, int and long values under keys in two stores: Android system settings, used only
 * when PackageUtils reports the WRITE_SETTINGS permission, and one JSON object kept encrypted
 * through EncryptJni in a file on external storage. Each put writes the file, and also writes
 * settings when the permission allows. Each get reads settings first and goes to the file when the
 * permission is missing or settings give an empty string or zero. All file access goes through
 * putValue and getValue, which share a static lock, so a read never overlaps a rewrite of the
 * file.
 */
package cn.evledex.pns.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.pns.jni.EncryptJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class CommParams {
    private static final String TAG = "CommParams";
    private static final Object lock = new Object();
    private static final File EXTERNAL_STORAGE = Environment
            .getExternalStorageDirectory();
    private static final String DIR_PATH = ".pns/%s/files/";
    private static final String SUFFIX_JAVA = ".infoJava";

    /**
     * Returns "" for a null context. A key missing from both stores gives null, because opt
     * returns null and casting null to String succeeds. A non-String value in the file, such as
     * one stored by putSPInt, throws ClassCastException, which is caught and leaves s at its
     * settings result.
     */
    public static String getString(Context context, String key) {
        String s = "";
        if (context == null) {
            Log.w(TAG, "getSPString context == null");
        } else {
            if(checkSettingPermission(context)){
                try {
                    s = Settings.System.getString(context.getContentResolver(), key);
                } catch (Exception e) {
                    Log.v(TAG, "getString " + key + " exception. ");
                    s = null;
                }
            } else {
                s = null;
            }
            // isEmpty covers both null, from a missing permission or exception, and "", so either
            // case falls back to the file copy.
            if (TextUtils.isEmpty(s)) {
                try {
                    s = (String)getValue(context, key);
                } catch (Exception e) {
                    Log.v(TAG,
                            "cast to String " + key + " Exception. ");
                }
            }
        }
        return s;
    }

    public static void putSPString(Context context, String key, String value) {
        if (context == null) {
            Log.w(TAG, "putSPString context == null");
        } else {
            if(checkSettingPermission(context)){
                try {
                    Settings.System.putString(context.getContentResolver(), key, value);
                } catch (Exception e) {
                    Log.v(TAG, "putString " + key + " Exception. ");
                }
            }
            // The file is written even without the settings permission, so getString can still
            // find the value later.
            putValue(context, key, value);
        }
    }

    /**
     * Zero stands for "not found", so a stored 0 always triggers a file lookup. A key absent from
     * the file makes getValue return null, and unboxing that throws NullPointerException, which is
     * caught, so the result stays 0.
     */
    public static int getSPInt(Context context, String key) {
        int i = 0;

        if (context == null) {
            Log.w(TAG, "getSPInt context == null");
        } else {
            if(checkSettingPermission(context)){
                try {
                    i = Settings.System.getInt(context.getContentResolver(), key, 0);
                } catch (Exception e) {
                    Log.v(TAG, "getSPInt " + key + " Exception. ");
                    i = 0;
                }
            }
            if (i == 0) {
                try {
                    i = (Integer)getValue(context, key);
                } catch (Exception e) {
                    Log.v(TAG,
                            "cast to int " + key + " Exception. ");
                }
            }
        }
        return i;
    }

    public static void putSPInt(Context context, String key, int value) {
        if (context == null) {
            Log.w(TAG, "putSPInt context == null");
        } else {
            if(checkSettingPermission(context)){
                try {
                    Settings.System.putInt(context.getContentResolver(), key, value);
                } catch (Exception e) {
                    Log.v(TAG, "putInt " + key + " Exception. " + e);
                }
            }
            putValue(context, key, value);
        }
    }

    public static long getSPLong(Context context, String key) {
        long value = 0L;

        if (context == null) {
            Log.w(TAG, "getSPLong context == null");
        } else {
            if(checkSettingPermission(context)){
                try {
                    value = Settings.System.getLong(context.getContentResolver(), key, 0L);
                } catch (Exception e) {
                    Log.v(TAG, "getLong " + key + " Exception. " + e);
                    value = 0L;
                }
            }
            // Parsing toString() accepts whatever numeric type the JSON parser produced for the
            // stored value. A missing key makes getValue return null, so toString throws, the
            // exception is caught and 0 is returned.
            if (value == 0L) {
                try {
                    value = Long.valueOf(getValue(context, key).toString());
                } catch (Exception e) {
                    Log.v(TAG,
                            "cast to Long " + key + " Exception. " + e);
                }
            }
        }
        return value;
    }

    public static void putSPLong(Context context, String key, long value) {
        if (context == null) {
            Log.w(TAG, "putSPLong context == null");
        } else {
            if(checkSettingPermission(context)){
                try {
                    Settings.System.putLong(context.getContentResolver(), key, value);
                } catch (Exception e) {
                    Log.v(TAG, "putLong " + key + " Exception. ");
                }
            }
            putValue(context, key, value);
        }
    }
    
    /**
     * Read-modify-write of the whole file. It loads every key, replaces one, encrypts the full
     * JSON text and rewrites the file. Failures are only logged, so callers never learn that the
     * write was lost.
     */
    private static void putValue(Context context, String key, Object object){
        synchronized (lock) {
            JSONObject appInfo = getAppInfo(context);
            if(appInfo.opt(key) != null){
                appInfo.remove(key);
            }
            try {
                appInfo.put(key, object);
                File dir = new File(EXTERNAL_STORAGE, getDirPath(context));
                if(!dir.exists()){
                    dir.mkdirs();
                }
                File infoFile = new File(dir, SUFFIX_JAVA);
                String encrypted = EncryptJni.getEncrypted(appInfo.toString());
                // If encryption yields nothing, the existing file is left untouched rather than
                // replaced by an empty one.
                if(!TextUtils.isEmpty(encrypted)){
                    // The old file is deleted first so that createNewFile can succeed. If creation
                    // still fails, nothing is written.
                    if(infoFile.exists()){
                        infoFile.delete();
                    }
                    if (infoFile.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(infoFile);
                        try {
                            fos.write(encrypted.getBytes());
                        } finally {
                            fos.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.v(TAG, "write params exception: " + e);
            }
        }
    }
    
    private static Object getValue(Context context, String key){
        synchronized (lock) {
            JSONObject appInfo = getAppInfo(context);
            return appInfo.opt(key);
        }
    }
    
    /**
     * Returns an empty object when the file is absent, unreadable, fails to decrypt or fails to
     * parse. A corrupt file therefore reads as empty, and the next putValue overwrites it with
     * only the new key.
     */
    private static JSONObject getAppInfo(Context context){
        JSONObject jsonObject = new JSONObject();
        try {
            File dir = new File(EXTERNAL_STORAGE, getDirPath(context));
            // The directory is created even on a read, so getters can create it on external
            // storage.
            if(!dir.exists()){
                dir.mkdirs();
            }
            File infoFile = new File(dir, SUFFIX_JAVA);
            if(infoFile.exists()){
                FileInputStream fis = new FileInputStream(infoFile);
                // For a file stream, available() gives the remaining length, so the whole file is
                // read in one call.
                byte[] buff = new byte[fis.available()];
                fis.read(buff);
                String str = new String(buff, "UTF-8");
                fis.close();
                String decrypted = EncryptJni.getDecrypted(str);
                jsonObject = new JSONObject(decrypted);
            }
        } catch (Exception e) {
            Log.v(TAG, "get params exception: " + e);
        }
        return jsonObject;
    }
    
    private static boolean checkSettingPermission(Context context){
        return PackageUtils.checkPermission(context, Manifest.permission.WRITE_SETTINGS);
    }
    
    private static final boolean isBuildVer(){
        return true;
    }
    
    /**
     * For the package "com.example.app", the folder is ".pns/com.example.app/files/" under the
     * external storage root, and the data file inside it is named ".infoJava".
     */
    private static final String getDirPath(Context context){
        return isBuildVer() ? String.format(DIR_PATH, context.getPackageName()) : String.format(DIR_PATH, "normal");
    }
}
