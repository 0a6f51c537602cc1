/*
 * Collects a snapshot of the device for a bind request: OS version, maker, model, screen size,
 * IMEI and, when a fix is known, the location. getDeviceInformation fills every field in one pass,
 * and the getters only read them back.
 */
package cn.evledex.pns.data;

import android.content.Context;

import cn.evledex.pns.util.MobileUtils;
import cn.evledex.pns.util.PnsLocationUtil;

/**
 * 设备信息: what a bind request tells the server about the device. The location is sent only
 * once a fix has been read (see PnsLocationUtil).
 */
public class DeviceInfo {
	private String osVersion;
	private String manufacturer;
	private String model;
	private int screenWidth;
	private int screenHeight;
	private String location;
	private String imei;

	public static DeviceInfo getDeviceInformation(Context context) {
		DeviceInfo info = new DeviceInfo();
		info.osVersion = MobileUtils.getPhoneOS();
		info.manufacturer = MobileUtils.getManufacturer();
		info.model = MobileUtils.getDeviceDetail();
		info.screenWidth = MobileUtils.getScreenWidth(context);
		info.screenHeight = MobileUtils.getScreenHeight(context);
		// Refreshes the location util's static latitude and longitude, which are read on the next
		// lines, so this call has to come first.
		PnsLocationUtil.location(context);
		// A fix of exactly 0,0 counts as no fix, and location then stays null. For example, 30.5
		// and 114.3 give "30.5,114.3".
		if (PnsLocationUtil.latitude != 0 || PnsLocationUtil.longitude != 0) {
			info.location = PnsLocationUtil.latitude + "," + PnsLocationUtil.longitude;
		}
		info.imei = MobileUtils.getIMEI(context);
		return info;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public String getLocation() {
		return location;
	}

	public String getImei() {
		return imei;
	}
}
