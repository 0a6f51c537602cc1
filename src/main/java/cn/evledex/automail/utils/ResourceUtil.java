package cn.evledex.automail.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Finds the SDK's resources by name in the host app's package. */
public class ResourceUtil {
    public enum ResourceType {
        String, Layout, Id
    }

    /** 0 when there is no such resource. */
    public static int getResId(Context context, String name, ResourceType type) {
        return context.getResources().getIdentifier(name, type.name().toLowerCase(), context.getPackageName());
    }

    /** TelephonyManager.getSimState: 1 is SIM_STATE_ABSENT. */
    public static int getSimState(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
    }
}
