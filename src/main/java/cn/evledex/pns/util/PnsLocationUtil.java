/*
 * Copies the last known device position into two shared static fields, but only when the push
 * settings allow location, so other code can read the coordinates afterwards.
 */
package cn.evledex.pns.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import cn.evledex.pns.sdk.PushManager;

import java.util.List;

/**
 * @功能描述 获取经纬度
 */
public class PnsLocationUtil {
	private static final String TAG = "DeviceUtils";
	/**
	 * Both fields stay 0.0 until a fix is read, and they keep the previous fix when a later call
	 * finds none.
	 */
	public static double latitude;
	public static double longitude;

	public static void location(Context mContext) {
		try {
			if (PushManager.getInstance(mContext).getIsLocation()) {
				LocationManager locationManager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
				List<String> providers = locationManager.getProviders(true);
				String locationProvider;
				// The network provider wins over GPS; with neither enabled the method returns and
				// leaves the old values.
				if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
					locationProvider = LocationManager.NETWORK_PROVIDER;
				} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
					locationProvider = LocationManager.GPS_PROVIDER;
				} else {
					return;
				}
				// Only the cached fix is read, so the position may be stale or null.
				Location location = locationManager
						.getLastKnownLocation(locationProvider);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					Log.i(TAG, "latitude: " + latitude);
				}
			}
		} catch (Exception e) {
		}
	}
}
