/*
 * Reads the SIM's IMSI and the phone's IMEI from the telephony service of the application context
 * held by MailLauncherApplication.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * The SIM's and the phone's identities, "" when they can't be read.
 */
public class DeviceManager {

    private static TelephonyManager telephony() {
        return (TelephonyManager) MailLauncherApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMSI() {
        // Without the phone-state permission this call throws SecurityException, which is a
        // RuntimeException. A denied read and a null answer therefore both return "".
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getIMEI() {
        try {
            String imei = telephony().getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
