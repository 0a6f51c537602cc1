/*
 * Reads the IMEI through getImei from Android 8.0 on, and through getDeviceId before that. A null
 * result or any exception yields an empty string.
 */
package cn.evledex.automail.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceIdUtil {
    /** The phone's IMEI, or "" when it can't be read. */
    public static String getImei(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony.getImei() : telephony.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
