/*
 * Reads the host application's manifest meta-data. This covers the app id and key used for
 * signing, the socket endpoint and boolean flags, and the class also looks up the application
 * icon. Each lookup fetches ApplicationInfo with GET_META_DATA afresh, and nothing is cached.
 * DeviceUtils.sign combines getPNSId and getPNSKey with the cid.
 */
package cn.evledex.pns.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evledex.pns.data.IpAddress;
import cn.evledex.pns.data.constant.ConstantUrl;
import cn.evledex.pns.helper.PNSLoger;

public class MetaDateUtils
{
	private static String ipAddress = ConstantUrl.SOCKET_CONNECT_HOST;
	private static int port = ConstantUrl.SOCKET_CONNECT_PORT;
	private static String mSpilt = ",";
	/**
	 * 获取pnsid
	 * @param appContext
	 */
	public static String getPNSId(Context appContext)
	{
		// Returns null when the app has no meta-data, the key is absent, or the value is not
		// stored as a String. Bundle.getString returns null on a type mismatch, for example when a
		// manifest value was parsed as a number.
		String pnsid = null;
		try
		{
			String packageName = appContext.getPackageName();
			ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (isNotNull(applicationInfo.metaData))
			{
				pnsid = applicationInfo.metaData.getString("pnsid");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return pnsid;
	}
	
	/**
	 * 获取pnskey
	 * @param appContext
	 */
	public static String getPNSKey(Context appContext)
	{
		String pnskey = null;
		try
		{
			String packageName = appContext.getPackageName();
			ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (isNotNull(applicationInfo.metaData))
			{
				pnskey = applicationInfo.metaData.getString("pnskey");
				// Unlike getPNSId, an empty key is treated as missing and null is returned.
				if(isNotEmpty(pnskey)){
					return pnskey;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static IpAddress getPNSSocket(Context appContext)
	{
		try
		{
			String packageName = appContext.getPackageName();
			ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (isNotNull(applicationInfo.metaData))
			{
				String server = applicationInfo.metaData.getString("pnssocket");
				if(isNotEmpty(server)){
					String[] array = server.split(mSpilt);
					return new IpAddress(array[0], Integer.valueOf(array[1]));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Default endpoint used when meta-data or "pnssocket" is absent, empty or not "host,port".
		return new IpAddress(ipAddress, port);
	}
	
	/**
	 * 获取应用程序的图标
	 * @param context
	 */
	public static Drawable getApplicationIcon(Context context)
	{
		Drawable applicationIcon = null;
		PackageManager packageManager = context.getPackageManager();
		try
		{
			applicationIcon = packageManager.getApplicationIcon(context.getPackageName());
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return applicationIcon;
	}
	
	/**
	 * 获取应用程序的图标
	 * @param context
	 */
	public static int getApplicationIconId(Context context)
	{
		// Returns -1 when the lookup throws. Otherwise it returns ApplicationInfo.icon, which is 0
		// when the manifest sets no icon.
		int iconId = -1;
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		try {
			iconId = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).icon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconId;
	}

	private static boolean isNotNull(Bundle bundle)
	{
		return bundle != null;
	}
	
	private static boolean isNotEmpty(String value)
	{
		return !TextUtils.isEmpty(value);
	}
	
	/**
	 * 获取AndroidManifest.xml文件中的boolean值
	 * 
	 * @param c
	 * @param packageName
	 * @param metaDataKey
	 * @return false or boolean value
	 */
	public static boolean getMetaDataBoolean(Context c, String packageName,
			String metaDataKey) {
		// Works for any package name. It returns false when the package is not found, when there
		// is no meta-data or no such key, or when the value is not a boolean, since
		// Bundle.getBoolean defaults to false. Exceptions are logged through PNSLoger.
		boolean metaData = false;

		try {
			PackageManager packageManager = c.getPackageManager();
			if (null != packageManager) {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(packageName,
								PackageManager.GET_META_DATA);
				if (null != applicationInfo) {
					if (null != applicationInfo.metaData) {
						metaData = applicationInfo.metaData
								.getBoolean(metaDataKey);
					}
				}
			}
		} catch (Exception e) {
			PNSLoger.e("getMetaDataBoolean--- " + packageName + " GetMetaData Exception:\r\n" + e.getMessage());
		}
		return metaData;
	}
}
