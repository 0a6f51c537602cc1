package cn.evledex.automail.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class GrantPermissionUtil {

    public interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }

    /**
     * Asks for the first of the SDK's permissions that is missing: READ_PHONE_STATE with code 1001,
     * then WRITE_EXTERNAL_STORAGE with code 1002.
     *
     * @return true when a request was made and its result will follow; false when both are granted
     */
    public static boolean requestStoragePermission(Activity activity) {
        if (!isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
            return true;
        }
        if (!isPermissionGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            return true;
        }
        return false;
    }

    public static boolean isOverlayGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Tells why the float window is needed; the result says whether the user agreed to grant it. */
    public static void requestOverlayPermission(Activity activity, final OnConfirmResult result) {
        new AlertDialog.Builder(activity)
                .setMessage("配置过程需要显示悬浮窗，请允许本应用显示在其他应用的上层")
                .setCancelable(false)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirmResult(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirmResult(false);
                    }
                })
                .show();
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
