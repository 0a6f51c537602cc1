/*
 * Reports whether every permission in the array is currently granted to the context, returning
 * false at the first one that is not; an empty array yields true.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class CheckPermission {
	
	/**
     * 判断是否已获得全部权限
     */
    public static boolean hasAllPermissions(Context context, @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) 
            		!= PackageManager.PERMISSION_GRANTED) {
            	return false;
            }
        }
        return true;
    }
 
}
