/*
 * Holds the SDK version and its shared-preference state, spread over three files named from the
 * package. The package name itself holds the per-app auth, bind, debug and id values. The package
 * name plus ".push_pst" holds connection and service state, and plus ".push_sync" holds priority,
 * uid lists and bound apps. Each nested class opens its file on every call and returns false, ""
 * or 0 for a missing key. Each put uses commit, so the value is on disk before the call returns.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.pns.data.constant.PushAction;

/**
 * The SDK's version and the preferences it keeps. The app process binds uids while the service
 * process reads them, so the shared files are opened in multi-process mode.
 */
public class PushHelper {

	/** SDK version: above 31 binds in-process, 29 was the last to keep uids unencoded. */
	private static final int VERSION = 32;

	/**
	 * MODE_MULTI_PROCESS is deprecated, hence the suppression. With it, getSharedPreferences
	 * re-reads a file that another process has changed since it was loaded.
	 */
	@SuppressWarnings("deprecation")
	private static final int MODE = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;

	public static int getVersion() {
		return VERSION;
	}

	/**
	 * Per-app state, in the file named after the package (where the appid of method intents is
	 * read).
	 */
	public static class PackageSharedPreferences {
		/**
		 * The keys carry the SDK package prefix so they stay apart from any keys the app keeps in
		 * this package-named file.
		 */
		private static final String AUTH_STATUS = "cn.evledex.pns.AUTH_STATUS";
		private static final String BIND_CACHE = "cn.evledex.pns.BIND_CACHE";
		private static final String BIND_STATUS = "cn.evledex.pns.BIND_STATUS";
		private static final String BIND_TIME = "cn.evledex.pns.BIND_TIME";
		private static final String DEBUG_STATUS = "cn.evledex.pns.DEBUG_STATUS";
		private static final String NDK_STATUS = "cn.evledex.pns.NDK_STATUS";

		/**
		 * The file is fetched on each call rather than cached, so the multi-process mode can pick
		 * up the other process's writes.
		 */
		private static SharedPreferences get(Context context) {
			return context.getSharedPreferences(context.getPackageName(), MODE);
		}

		public static boolean getAuthStatus(Context context) {
			return get(context).getBoolean(AUTH_STATUS, false);
		}

		/**
		 * commit writes synchronously; its boolean result is not used here.
		 */
		public static void putAuthStatus(Context context, boolean status) {
			get(context).edit().putBoolean(AUTH_STATUS, status).commit();
		}

		/**
		 * Gives "" rather than null when nothing has been cached.
		 */
		public static String getBindCache(Context context) {
			return get(context).getString(BIND_CACHE, "");
		}

		public static void putBindCache(Context context, String pkgName) {
			get(context).edit().putString(BIND_CACHE, pkgName).commit();
		}

		public static boolean getBindStatus(Context context) {
			return get(context).getBoolean(BIND_STATUS, false);
		}

		public static void putBindStatus(Context context, boolean status) {
			get(context).edit().putBoolean(BIND_STATUS, status).commit();
		}

		/**
		 * 0 means no bind time has been stored.
		 */
		public static long getBindTime(Context context) {
			return get(context).getLong(BIND_TIME, 0L);
		}

		public static boolean getDebugStatus(Context context) {
			return get(context).getBoolean(DEBUG_STATUS, false);
		}

		public static void putDebugStatus(Context context, boolean debug) {
			get(context).edit().putBoolean(DEBUG_STATUS, debug).commit();
		}

		/**
		 * True when the native daemon is switched off.
		 */
		public static boolean getNDKStatus(Context context) {
			return get(context).getBoolean(NDK_STATUS, false);
		}

		/**
		 * Keyed by PushAction.PNS_LONGIN_VALUE, not a local constant. PushManager's constructor
		 * writes it from the manifest's pnsid.
		 */
		public static String getPNSId(Context context) {
			return get(context).getString(PushAction.PNS_LONGIN_VALUE, "");
		}

		public static void putPNSId(Context context, String pnsId) {
			get(context).edit().putString(PushAction.PNS_LONGIN_VALUE, pnsId).commit();
		}
	}

	/**
	 * State of the connection and the service, kept across restarts.
	 */
	public static class PstSharedPreferences {
		private static final String HEAT_TIME = "HeatTime";
		private static final String NEED_RESTART = "NeedRestart";
		private static final String SERVICE_ENABLE = "ServiceEnable";

		/**
		 * Public and takes a mode, unlike the private getters. PushSetting opens this same file
		 * with MODE_PRIVATE alone to keep the device id.
		 */
		public static SharedPreferences getPstSharedPreferences(Context context, int mode) {
			return context.getSharedPreferences(context.getPackageName() + ".push_pst", mode);
		}

		private static SharedPreferences get(Context context) {
			return getPstSharedPreferences(context, MODE);
		}

		public static long getHeatTime(Context context) {
			return get(context).getLong(HEAT_TIME, 0L);
		}

		public static void putHeatTime(Context context, long time) {
			get(context).edit().putLong(HEAT_TIME, time).commit();
		}

		/**
		 * Removes the key, so the next getHeatTime falls back to 0.
		 */
		public static void clearHeatTime(Context context) {
			get(context).edit().remove(HEAT_TIME).commit();
		}

		public static boolean getNeedRestart(Context context) {
			return get(context).getBoolean(NEED_RESTART, false);
		}

		public static void putNeedRestart(Context context, boolean restart) {
			get(context).edit().putBoolean(NEED_RESTART, restart).commit();
		}

		/**
		 * "enabled", "disabled", or "" to follow the manifest.
		 */
		public static String getServiceEnable(Context context) {
			return get(context).getString(SERVICE_ENABLE, "");
		}
	}

	/**
	 * What is synchronised between the processes: service priority, the uids to bind and the
	 * bound apps.
	 */
	public static class SyncSharedPreferences {
		private static final String PRIORITY = "priority";
		private static final String CLIENT_UID = "clientUid";
		private static final String CLIENT_UID_NO_CODE = "clientUidNoCode";
		private static final String PNS_APPS = "PNSApps";

		/**
		 * For package p the file is "p.push_sync", separate from "p.push_pst" and from the
		 * package-named file.
		 */
		public static SharedPreferences getSyncSharePreferences(Context context) {
			return context.getSharedPreferences(context.getPackageName() + ".push_sync", MODE);
		}

		public static long getServicePriority(Context context) {
			return getSyncSharePreferences(context).getLong(PRIORITY, 0L);
		}

		public static String getClientUid(Context context) {
			return getSyncSharePreferences(context).getString(CLIENT_UID, "");
		}

		/**
		 * uids is one already joined string, stored exactly as given with no splitting or encoding
		 * here.
		 */
		public static void putClientUid(Context context, String uids) {
			getSyncSharePreferences(context).edit().putString(CLIENT_UID, uids).commit();
		}

		public static String getClientUidNoCode(Context context) {
			return getSyncSharePreferences(context).getString(CLIENT_UID_NO_CODE, "");
		}

		/**
		 * A second uid list under its own key; the VERSION note ties it to uids kept unencoded.
		 */
		public static void putClientUidNoCode(Context context, String uids) {
			getSyncSharePreferences(context).edit().putString(CLIENT_UID_NO_CODE, uids).commit();
		}

		public static String getPNSApps(Context context) {
			return getSyncSharePreferences(context).getString(PNS_APPS, "");
		}

		public static void putPNSApps(Context context, String apps) {
			getSyncSharePreferences(context).edit().putString(PNS_APPS, apps).commit();
		}
	}
}
