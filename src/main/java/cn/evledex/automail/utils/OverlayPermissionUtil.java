package cn.evledex.automail.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class OverlayPermissionUtil {
    /**
     * Before Android 6.0 there is no overlay permission screen: opens the app's settings, where the
     * vendor ROMs show their float window switch.
     */
    public static void openOverlaySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
