/*
 * Static helpers that read the device's active network through ConnectivityManager, build a
 * time-seeded random number string, and keep a value under key "stk" in a private preferences file
 * named "stk". The network checks return false whenever the service or an active network is
 * missing.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.evledex.lib.util.DoubleFormatter;

import java.math.BigDecimal;
import java.util.Random;

public class NetManager {
	
	/**
	 * 是否有网络连接
	 */
	public static boolean isNetAvailable(Context context) {
		// True only when the active network's state is CONNECTED; a network still connecting gives
		// false.
		boolean netAvailable = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			netAvailable = false;
		} else {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if (networkInfo == null) {
				netAvailable = false;
			} else {
				netAvailable = NetworkInfo.State.CONNECTED == networkInfo.getState();
			}
		}
		return netAvailable;
	}

	/**
	 * 是否为wifi连接
	 */
	public static boolean isWiFiCurrent(Context context) {
		boolean isWiFi = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			isWiFi = false;
		else {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			// Only the network type is compared, not its state, so a Wi-Fi network that is still
			// connecting counts as Wi-Fi.
			isWiFi = networkInfo == null ? false
					: networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? true : false;
		}
		return isWiFi;
	}

	/**
	 * 是否为gprs连接
	 */
	public static boolean isGPRS(Context context) {
		boolean isGprs = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			isGprs = false;
		else {
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			// The same test as the Wi-Fi check, but for the mobile network type.
			isGprs = networkInfo == null ? false
					: networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? true : false;
		}
		return isGprs;
	}

	public static String getRND() {
		// Seeded from the current millisecond, so two calls within the same millisecond return the
		// same value.
		Random random = new Random(System.currentTimeMillis());
		// nextFloat lies in [0, 1). The float's exact binary value is rounded half-up to 16
		// decimal places, then turned into a double.
		BigDecimal decimal = new BigDecimal(random.nextFloat());
		decimal = decimal.setScale(16, BigDecimal.ROUND_HALF_UP);
		// The double and its default string form are both handed to DoubleFormatter, which
		// produces the returned text.
		return DoubleFormatter.format(decimal.doubleValue(),
				"" + decimal.doubleValue());
	}

	public static String getSTK(Context context) {
		// Returns "" when nothing has been saved yet.
		return SharedPreferencesUtils.getSharedPreferences("stk", Context.MODE_PRIVATE).getString("stk", "");
	}

	public static void saveSTK(Context context, String STK) {
		// A null value is ignored, so the stored value stays as it was; commit writes
		// synchronously.
		if (STK != null)
			SharedPreferencesUtils.getSharedPreferences("stk", Context.MODE_PRIVATE).edit().putString("stk", STK).commit();
	}
}
