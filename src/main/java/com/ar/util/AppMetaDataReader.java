/*
 * Looks up one string meta-data value in the host app's own application info, giving null when it
 * is absent or the package lookup fails.
 */
package com.ar.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取宿主清单 application 下的 meta-data
 */
public class AppMetaDataReader {

	/**
	 * @return 字符串值，没有这个 meta-data 时为 null
	 */
	public static String read(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getString also gives null when the key holds a value that is not a string.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			PNSLoger.d("AppMetaDataReader", "error:" + e);
			return null;
		}
	}
}
