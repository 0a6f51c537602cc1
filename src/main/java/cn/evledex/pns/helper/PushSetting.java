package cn.evledex.pns.helper;

import android.content.Context;

import cn.evledex.pns.data.constant.PushAction;

/**
 * Process-wide settings of the push SDK: its context, the device id last used, and the package
 * hosting the push service.
 */
public class PushSetting {
	private static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getDeviceId(Context context) {
		return PushHelper.PstSharedPreferences.getPstSharedPreferences(context, Context.MODE_PRIVATE)
				.getString(PushAction.PNS_LODGIN_DEVICED_ID, "");
	}

	public static void putDeviceId(Context context, String deviceId) {
		PushHelper.PstSharedPreferences.getPstSharedPreferences(context, Context.MODE_PRIVATE).edit()
				.putString(PushAction.PNS_LODGIN_DEVICED_ID, deviceId).commit();
	}

	/**
	 * With competition closed, every app hosts its own push service.
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
