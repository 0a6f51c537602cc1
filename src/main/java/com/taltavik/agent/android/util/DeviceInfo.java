/*
 * Collects device and environment readings as helpers, mostly static: process memory through the
 * activity service, free and total external storage through StatFs, a root check by looking for su
 * binaries, the SIM operator, the active network type, and whether any location provider is on.
 * Storage readings check the mounted state first and turn byte counts into text through
 * formatSize, which uses two decimals and a binary-unit suffix. Each method asks the system
 * service it needs on every call. The only stored state is the process id captured when the class
 * loads.
 */
package com.taltavik.agent.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.File;
import java.text.DecimalFormat;

public class DeviceInfo {
    /**
     * Text returned in place of a size whenever external storage is not mounted.
     */
    private static final String NO_SD_CARD_TEXT = "无发现内存卡";
    /**
     * Holds only this process's id, read once when the class loads, so getProcessPss queries
     * memory for the calling process alone.
     */
    private static final int pids[] = {android.os.Process.myPid()};

    /**
     * Reads total PSS for this process, which the platform reports in kilobytes, and
     * integer-divides by 1024 to give whole megabytes; for example 51,700 kB gives 50. A negative
     * reading is returned as 0.
     */
    public static Long getProcessPss(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfos = mActivityManager
                .getProcessMemoryInfo(pids);
        // The result array has one entry because pids holds one id.
        int totalPss = memoryInfos[0].getTotalPss();
        return (totalPss >= 0) ? Long.valueOf(totalPss / 1024) : Long.valueOf(0l);
    }

    /**
     * Returns the system-wide available RAM, formatted by the platform for the context's locale,
     * for example "1.23 GB".
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(context, memoryInfo.availMem);
    }

    /**
     * Free space is available blocks times block size, computed as long so large volumes don't
     * overflow int, then passed through formatSize. Returns the no-card text when storage is not
     * mounted.
     */
    public static String getExternalFreeSize() {
        String data = "";
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();
            long freeBlocks = sf.getAvailableBlocks();
            data = formatSize(freeBlocks * blockSize);
        } else {
            data = NO_SD_CARD_TEXT;
        }
        return data;
    }

    /**
     * Follows the same path as getExternalFreeSize but multiplies the total block count, so it
     * reports the volume's capacity; unlike the other size methods it needs an instance.
     */
    public String getExternalTotalSize() {
        String data = "";
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();
            long totalBlocks = sf.getBlockCount();
            data = formatSize(totalBlocks * blockSize);
        } else {
            data = NO_SD_CARD_TEXT;
        }
        return data;
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Gives the same result as getExternalFreeSize, comparing the storage state inline instead of
     * calling isExternalStorageMounted.
     */
    public static String getExternalFreeSizeText() {
        String data = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();
            long freeBlocks = sf.getAvailableBlocks();
            data = formatSize(freeBlocks * blockSize);
        } else {
            data = NO_SD_CARD_TEXT;
        }
        return data;
    }

    /**
     * Picks the largest power-of-1024 unit that fits, divides as float and prints at least one
     * integer digit and two decimals: 1,572,864 gives "1.50MB", 1536 gives "1.50KB", 500 gives
     * "500.00B". Sizes of 0 or below fall into the byte branch.
     */
    public static String formatSize(long size) {
        String suffix = null;
        float fSize = 0;
        DecimalFormat df = new DecimalFormat("#0.00");
        // 1024*1024*1024 is 1,073,741,824, still within int, and is widened to long for the
        // comparison.
        if (size >= 1024 * 1024 * 1024) {
            suffix = "GB";
            fSize = (float) size / (1024 * 1024 * 1024);
            return df.format(fSize) + suffix;
        } else if (size >= 1024 * 1024) {
            suffix = "MB";
            fSize = (float) size / (1024 * 1024);
            return df.format(fSize) + suffix;
        } else if (size >= 1024) {
            suffix = "KB";
            fSize = (float) size / (1024);
            return df.format(fSize) + suffix;
        } else {
            suffix = "B";
            fSize = size;
            return df.format(fSize) + suffix;
        }
    }

    /**
     * Reports root when an su binary exists in either system bin directory; any exception while
     * checking, such as denied file access, leaves the answer false.
     */
    public static boolean isDeviceRooted() {
        boolean rooted = false;
        try {
            File binSu = new File("/system/bin/su");
            File xbinSu = new File("/system/xbin/su");
            rooted = (binSu.exists() || xbinSu.exists());
        } catch (Exception e) {

        }
        return rooted;
    }

    /**
     * 获取运营商简称(无sim卡返回无sim卡) 中国移动，中国联通，中国电信
     */

    public static String getSimOperatorName(Context context) {
        // The SIM operator value is the numeric country-and-network code; a null value returns the
        // no-SIM text.
        String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (simOperator == null) {
            return "无sim卡";
        }
        // Three codes map to one operator name and one code each maps to the two others; any other
        // code, including an empty string when no SIM is present, also returns the no-SIM text.
        if (simOperator.equals("46000") || simOperator.equals("46002")||simOperator.equals("46007") ) {
            return "中国移动";
        }
        else if (simOperator.equals("46001")) {
            return "中国联通";
        }
        else if (simOperator.equals("46003")) {
            return "中国电信";

        }else return "无sim卡";
    }

    /**
     * 获取当前网络类型
     *
     * @return 未连接时返回空字符串
     */
    public static String getNetworkType(Context context) {
        // With no active network the result stays the empty string; a network that exists but
        // isn't connected also returns empty.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String strNetworkType = "";
        if (info != null) {
            if (info != null && info.isConnected()) {
                // Only Wi-Fi and mobile types are named; any other connected type, such as
                // Ethernet, returns the empty string.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    strNetworkType = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String _strSubTypeName = info.getSubtypeName();
                    // Mobile subtypes map to generation labels: GPRS, EDGE, CDMA, 1xRTT and iDEN
                    // give 2G; UMTS, the EVDO and HSPA families and eHRPD give 3G; LTE gives 4G.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            strNetworkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            strNetworkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            strNetworkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            strNetworkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            strNetworkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            strNetworkType = "4G";
                            break;
                        // Unlisted subtypes are judged by the subtype name: the three 3G standard
                        // names match case-insensitively and give "3G", while any other name is
                        // returned as it stands.
                        default:
                            if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                strNetworkType = "3G";
                            } else {
                                strNetworkType = _strSubTypeName;
                            }
                            break;

                    }

                }
            }
        }
        return strNetworkType;
    }
    
    /**
     * 是否打开定位服务
     */
    public static boolean isLocationEnabled(Context context) {
        // Location counts as on when either the GPS or the network provider is enabled; the
        // passive provider is not checked.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return (gps || network);
    }

}
