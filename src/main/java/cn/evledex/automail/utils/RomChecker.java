package cn.evledex.automail.utils;

import android.os.Build;

/** The vendor ROMs whose float windows need the compatible window type. */
public class RomChecker {
    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
