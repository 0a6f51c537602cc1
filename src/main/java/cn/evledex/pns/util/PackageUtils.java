/*
 * Static helpers that ask the PackageManager about installed apps and about the calling app
 * itself: package and application info, install state, icon resource ids, permissions, component
 * state, last update time, system flag and version code. The methods share no state, and each one
 * calls the PackageManager on its own. Most of them catch lookup failures and return a fallback
 * value (null, false, true, -1 or 0) instead of throwing. getPackageVersion builds on
 * getPackageSignatures. The appid-based icon lookup first asks PNSAppManager for the package name.
 */
package cn.evledex.pns.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.pns.helper.PNSAppManager;
import cn.evledex.pns.helper.PNSLoger;

public class PackageUtils {
	private static final String TAG = "PackageUtils";
	/**
	 * Permission names kept for callers; each entry can be passed to checkPermission one at a
	 * time.
	 */
	public static final String[] PERMISSION = new String[] { Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WRITE_SETTINGS,
			Manifest.permission.VIBRATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.DISABLE_KEYGUARD,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE };

	/**
	 * Returns null instead of throwing when the package is not installed; because of
	 * GET_SIGNATURES the result also carries the signatures.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo;
	}

	/**
	 * Same null-on-missing rule as getPackageInfo, but the flag asks for the application's
	 * meta-data bundle.
	 */
	public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return applicationInfo;
	}

	/**
	 * 判断是否卸载
	 */
	public static boolean isUninstalled(Context pContext, String pPackageName) {
		// Starts as uninstalled, so an empty name or a failed lookup both report true; only a
		// found ApplicationInfo turns the result to false.
		boolean result = true;
		if (!TextUtils.isEmpty(pPackageName)) {
			try {
				ApplicationInfo applicationInfo = pContext.getPackageManager().getApplicationInfo(pPackageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (applicationInfo != null)
					result = false;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static int getAppIconResIdByAppid(Context pContext, String appid) {
		// -1 is the value returned when the lookup fails, so callers must treat it as no icon.
		int resIcon = -1;
		// 通过与开发者后台的appid对应的包名查找当前开发者的图标
		String pkgName = PNSAppManager.getInstance(pContext).getPkgNameByAppid(appid);
		// 如果找不到包名，则用当前的包名
		if (TextUtils.isEmpty(pkgName)) {
			pkgName = pContext.getPackageName();
			PNSLoger.w(TAG, "getAppIconResIdByAppid is not found package name");
		}

		PackageManager packageManager = pContext.getPackageManager();
		try {
			// Any exception, including a missing package, leaves resIcon at -1.
			resIcon = packageManager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES).icon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resIcon;
	}

	public static int getAppIconResIdByPackageName(Context pContext, String packageName) {
		int resIcon = -1;
		// Same lookup as getAppIconResIdByAppid, but the caller gives the package name directly;
		// an empty name falls back to the own package and is logged as an error instead of a
		// warning.
		String pkgName = packageName;
		// 如果找不到包名，则用当前的包名
		if (TextUtils.isEmpty(pkgName)) {
			pkgName = pContext.getPackageName();
			PNSLoger.e(TAG, "getAppIconResIdByPackageName is not found package name");
		}

		PackageManager packageManager = pContext.getPackageManager();
		try {
			resIcon = packageManager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES).icon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resIcon;
	}

	public static int getAppIconRes(Context context) {
		int resIcon = -1;
		 PackageManager packageManager = context.getApplicationContext().getPackageManager();
		 try {
			 context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 // Reads the icon of the calling app's own package with no extra flags; a failure
			 // leaves -1.
			 resIcon = packageManager.getApplicationInfo(context.getPackageName(), 0).icon;
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 return resIcon;
	}

	public static boolean checkPermission(Context pContext, String pPermission) {
		boolean hasPermission = true;
		try {
			// On API 23 and above the runtime grant decides the result; if that check throws,
			// control drops to the install-time check below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int checkResult = ContextCompat.checkSelfPermission(pContext, pPermission);
				return checkResult == PackageManager.PERMISSION_GRANTED ? true : false;
			}
		} catch (Exception e1) {
		}

		try {
			// Below API 23 the PackageManager result for this package is used; an exception here
			// counts as not granted.
			hasPermission = pContext.getPackageManager().checkPermission(pPermission, pContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			e.printStackTrace();
			hasPermission = false;
		}
		return hasPermission;
	}

	public static int getComponentEnabledSetting(Context context, String className) {
		// Builds the component name from the calling app's package and the given class, and
		// returns the PackageManager's enabled-state constant without catching errors.
		return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), className));
	}

	public static boolean isInstalled(Context context, String pkg) {
		// Any exception, such as a missing package, leaves the result false.
		boolean isInstalled = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				PackageInfo packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
				if (packageInfo != null) {
					isInstalled = true;
				}
			}

		} catch (Exception e1) {
		}

		return isInstalled;
	}

	public static long getInstalledTime(Context context) {
		long installed = 0;
		PackageManager packageManager = context.getApplicationContext().getPackageManager();

		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			// lastUpdateTime equals the first install time until the app is updated; on failure
			// the method returns 0.
			installed = packInfo.lastUpdateTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return installed;
	}

	public static boolean isSystemApp(Context context, String pkg) {
		boolean isSysApp = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
				// FLAG_SYSTEM marks apps installed in the system image; a missing package is
				// logged and reported as false.
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					isSysApp = true;
				}
			}
		} catch (Exception e) {
			PNSLoger.e(TAG, "error:" + e.getMessage());
		}

		return isSysApp;
	}

	public static PackageInfo getPackageSignatures(Context context, String pkg) {
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				// Stays null when the package is missing; the error is logged, not thrown.
				packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			}
		} catch (Exception e1) {
			Log.e(TAG, "error:" + e1.getMessage());
		}

		return packageInfo;
	}

	public static int getPackageVersion(Context context, String pkg) {
		// Reuses the signature lookup only to read versionCode; 0 means the package is not
		// installed or the lookup failed.
		PackageInfo packageInfo = getPackageSignatures(context, pkg);
		if (packageInfo != null) {
			return packageInfo.versionCode;
		} else {
			return 0;
		}
	}
}
