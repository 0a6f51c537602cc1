package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This app's package details, and whether another app is installed.
 */
public class PackageUtils {

    /** The manifest meta-data that names the channel the app was published through. */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    private final Context context;

    private PackageUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PackageUtils getInstance(Context context) {
        return new PackageUtils(context);
    }

    /** This app's package info, or null when the system has none. */
    public PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The channel from the manifest, or null when none is set. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(CHANNEL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
