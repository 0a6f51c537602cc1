package cn.evledex.pns.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Small helpers of the push SDK: text and bytes, network state, dates.
 */
public class Utils {

	private static final Random RANDOM = new Random();

	public static byte[] string2Bytes(String string) {
		return ByteUtil.string2Bytes(string);
	}

	/**
	 * UTF-8 text of the bytes; "" for an empty array.
	 */
	public static String bytesToString(byte[] bytes) {
		String string = ByteUtil.byte2String(bytes);
		return string == null ? "" : string;
	}

	/**
	 * 是否有网络连接
	 */
	public static boolean ckIsNetAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		return networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.getState();
	}

	/**
	 * A value in [0, 1) that spreads heartbeat timeouts.
	 */
	public static float getRandomFactor() {
		return RANDOM.nextFloat();
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}
