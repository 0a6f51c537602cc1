package cn.evledex.automail.utils;

import android.os.Build;

public class DeviceUtil {
    /** Android 6.0 and later ask for dangerous permissions at run time. */
    public static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
