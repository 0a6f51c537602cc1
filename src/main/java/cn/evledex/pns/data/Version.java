/*
 * Holds the library's version number and release-day stamp as string constants.
 */
package cn.evledex.pns.data;

public class Version {
	public static final String PNS_VERSION = "1.2.2";//版本号
	/** 发布版本对应的日期用于标识软件版本的存档，格式yyyyMMdd **/
	public static final String date_string = "20171221";
}
