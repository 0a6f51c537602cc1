/*
 * Static helpers that read device, SIM, screen, network, package, CPU and memory details from
 * Android system services and Linux /proc and /sys files. They return strings or numbers that
 * callers can report. Many getters catch every exception and return a fallback instead of
 * throwing: an empty string, "unknown", "unknow", "unKnow", 0 or -1. Many string results pass
 * through filter (cut to 900 chars, backslash and pipe removed) or changeNull (null or empty
 * becomes "") first. getSessionId builds on getDeviceID, getMacAddress and MD5, getNetType hands
 * mobile links to getMobileNetType, and indicatFlow needs findUID to build its file paths.
 */
package cn.evledex.pns.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

/**
 * Every member is static, so the helpers are called on the class, and protocolVersion is the only
 * mutable state they hold.
 */
public class MobileUtils
{
    private static final String TAG = "MobileUtils";
    
    //protocol version
    public static int protocolVersion = 4;
    /**
     * Returns the public static field as it stands now, so any assignment to protocolVersion
     * elsewhere changes the result; it starts at 4.
     */
    public static int getProtocolVersion()
    {
    	return protocolVersion;
    }
    
    // ESN
    public static String getDeviceID(Context context)
    {
        // Starts empty, so if getSystemService or getDeviceId throws, filter still gets a non-null
        // value. A null from getDeviceId is turned into "" by filter as well.
        String deviceId = "";
        
        try
        {
            TelephonyManager telephonyManager = 
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        catch (Exception e)
        {
        }
        
        return filter(deviceId);
    }
    
    /**
     * 获取会话id
     * @param context
     * @return
     */
    public static String getSessionId(Context context, String clientId)
    {
    	// Stays empty when any step throws, so the caller gets "" rather than an exception.
    	String returnString = "";
    	
    	try
    	{
    		// currentTimeMillis + clientId + cid + uuid + random
    		String cid = getDeviceID(context);
    		// getMacAddress returns "unknown" when it lacks permission or fails, so this input is
    		// never null and the hash input always has a MAC part.
    		String uuid = getMacAddress(context);
    		
    		// A random long from SecureRandom, so the id cannot be guessed from the device data
    		// and the time.
    		Random Rand =new SecureRandom();
    		// The hash input is plain string concatenation: with time 1234, clientId "c1", cid
    		// "x", MAC "unknown" and randNum 5, it is "1234c1xunknown5". A null clientId is
    		// appended as the text "null". MD5 gives 32 hex chars, and the slice keeps indexes 8
    		// through 23.
    		long randNum=Rand.nextLong();
    		
    		// 16 characters of the hash starting at offset 8
    		returnString = String.valueOf(MobileUtils.MD5(System.currentTimeMillis() 
    				+ clientId + cid + uuid + randNum).toCharArray(), 8, 16);
    	}
    	catch (Exception e)
    	{
    	}
        
        // If MD5 fails it returns "", and slicing 16 chars at offset 8 of an empty array throws
        // StringIndexOutOfBoundsException. That is caught above, so the session id is "" in that
        // case.
        return changeNull(returnString);
    }
    
    
    
    

    /**
     * 获取手机卡的标志信息，即IMSI信息
     * @param context Context对象
     * @return IMSI
     */
    public static String getIMSI(Context context)
    {
        String imsi = "";
        try
        {
            TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can return null when the telephony service is absent, so the
            // subscriber lookup is skipped and the result stays "".
            if (mTelephonyMgr != null)
            {
            	// getSubscriberId returns null when no subscriber id is available. The empty
            	// default is then kept, and a non-null value is trimmed of surrounding whitespace.
            	String subscriberId = mTelephonyMgr.getSubscriberId();
            	if(subscriberId != null )
            	{
            	    imsi = subscriberId.trim();
            	}
            }
        }
        catch(Exception e)
        {
            imsi = "";
            Log.i(TAG, "can't not read imsi");
        }
        return changeNull(imsi);
    }
    
    // IMEI
    public static String getIMEI(Context context)
    {
        // Same lookup as getDeviceID, but the raw value is returned without filter or changeNull.
        // A null from getDeviceId therefore reaches the caller as null.
        String deviceId = "";
        
        try
        {
            TelephonyManager telephonyManager = 
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        catch (Exception e)
        {
        }
        
        return deviceId;
    }
    
    
    // object composite md5
    public static String md5Encode(String inStr)
    { // md5加密  
        MessageDigest md5 = null;  
        String out = "";  
        try
        {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset (UTF-8 on Android), while MD5() keeps
            // only the low 8 bits of each char. So "é" (U+00E9) is hashed here as bytes C3 A9 but
            // in MD5() as the single byte E9, and the two methods agree only on ASCII input. A
            // null inStr throws here and ends as "".
            md5.update(inStr.getBytes());  
            byte[] digest = md5.digest();
            StringBuffer hexString = new StringBuffer();  
            for (int i = 0; i < digest.length; i++)
            {  
                // As in MD5(), a leading zero keeps each byte at two digits: byte 0x0A becomes "0a".
                String temp = Integer.toHexString(digest[i] & 0XFF);
                if (temp.length() == 1)
                {
                    hexString.append("0");
                }
                hexString.append(temp);  
            }  
            out = hexString.toString();
        }
        catch (Exception e)
        {                                                          
            e.printStackTrace();
            out = "";
        }  
        
        return out;  
        
    }
    
    
    /**************************************************
     *   
     *  参数：无   output参数：output 设备信息字符串  
     **************************************************	  */
    public static String getDeviceDetail()
    {
    	// Build.MODEL is a static field, so no Context is needed; filter turns a null model into
    	// "" and clips long values.
    	return MobileUtils.filter(Build.MODEL);
    }
    
    public static String getManufacturer(){
    	
    	return MobileUtils.filter(Build.MANUFACTURER);
    }
    
    /***********************************
     *   
     *  参数：无   output参数：output 系统版本  
     ************************************/
    public static String getPhoneOS()
    {
        // Prefixes the release string, so release "10" gives "android 10"; if RELEASE were null,
        // concatenation would give "android null".
        return MobileUtils.filter("android " + Build.VERSION.RELEASE);        
    }
    /***********************************************
     *   
     * 函数名称：getScreenWidth       
     * 功能描述：获取手机的分辨率的宽
     * 输入参数：context
     * 输出参数：手机的分辨率的宽
     * 返回值  ：手机的分辨率的宽
     ***********************************************/
    public static int getScreenWidth(Context context)
    {
        int nResult = 0;
        try
        {
            // Fills the metrics of the default display in pixels; any failure, such as a null or
            // non-window Context, yields 0.
            DisplayMetrics dm = new DisplayMetrics();  
            ((WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
            nResult = dm.widthPixels;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = 0;
        }
        
        return nResult;
    }
    /***********************************************
     *   
     * 函数名称：getScreenHeight       
     * 功能描述：获取手机的分辨率的高
     * 输入参数：context
     * 输出参数：手机的分辨率的高
     * 返回值  ：手机的分辨率的高
     ***********************************************/
    public static int getScreenHeight(Context context)
    {
        int nResult = 0;
        try
        {
            DisplayMetrics dm = new DisplayMetrics();  
            ((WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
            // Same metrics query as getScreenWidth, read for height instead; a caller cannot tell
            // a failed lookup from a real 0.
            nResult = dm.heightPixels;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = 0;
        }
        
        return nResult; 
    }
    /*****************************************
     *   
     * 函数名称：getScreenDensityDpi       
     * 功能描述：获取手机的分辨率的密度
     * 输入参数：context
     * 输出参数：手机的分辨率的密度
     * 返回值  ：手机的分辨率的密度
     *****************************************/
    public static int getScreenDensityDpi(Context context)
    {
        int nResult = 0;
        try
        {
            DisplayMetrics dm = new DisplayMetrics();  
            ((WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
            // densityDpi is the dots-per-inch bucket, for example 480, kept as an int without
            // scaling.
            nResult = dm.densityDpi;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = 0;
        }
        
        return nResult;
    }
    
    /******************************************
     *   
     * 函数名称：getScreenDensity       
     * 功能描述：获取手机的分辨率的密度
     * 输入参数：context
     * 输出参数：手机的分辨率的密度
     * 返回值  ：手机的分辨率的密度
     *******************************************/
    public static int getScreenDensity(Context context)
    {
        int nResult = 0;
        try
        {
            DisplayMetrics dm = new DisplayMetrics();  
            ((WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
            // The cast truncates the float scale factor: 2.75 becomes 2, 1.5 becomes 1 and 0.75
            // becomes 0. A low-density screen therefore reports 0, the same as a failure.
            nResult = (int)dm.density;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            nResult = 0;
        }
        
        return nResult;
    }
    
    /************************************
     *   
     * 函数名称：checkPermission       
     * 功能描述：  获取权限检查
     * 输入参数：context, permission
     * 输出参数：是否已授予权限
     * 返回值  ：是否已授予权限
     *************************************/
    public static boolean checkPermission(Context context, String permission)
    {
        boolean boResult = false;
        try
        {
            PackageManager pm = context.getPackageManager();
            // Checks the permission against this app's own package name. The result is true only
            // on PERMISSION_GRANTED; any other answer or an exception gives false.
            if (PackageManager.PERMISSION_GRANTED == 
                pm.checkPermission(permission, context.getPackageName()))
            {
                boResult = true;
            }
        }
        catch (Exception e)
        {   
            e.printStackTrace();
            boResult = false;
        }
        
        return boResult;
    }
   
    /*****************************************
     *   
     * 函数名称：getMacAddress       
     * 功能描述：  获取本地wifi 的mac 地址
     * 输入参数：context
     * 输出参数：mac地址
     * 返回值  ：mac地址
     *****************************************/
    public static String getMacAddress(Context context)
    {
        String strMacAdd = null;
        
        try
        {
            // Without ACCESS_WIFI_STATE the WifiManager is not touched, and "unknown" is returned
            // at once.
            if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE))
            {
                WifiManager wifiManager = 
                    (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                strMacAdd = wifiInfo.getMacAddress();
                // A null or empty MAC from WifiInfo is replaced, so every path returns "unknown"
                // or a non-empty string, never "".
                if (strMacAdd == null || strMacAdd.equals(""))
                {
                	strMacAdd = "unknown";
                }
            }
            else
            {
                Log.w(TAG, "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?");
                strMacAdd = "unknown";
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", e);
            // Returns directly from the catch, bypassing changeNull, with the same "unknown" used
            // when the permission is missing.
            return "unknown";
        }
        
        return changeNull(strMacAdd);
        
    }
    
    
    /*****************************************
     * AppKey 
     * @param context
     * @return
     ****************************************/
    public static String getAppKey(Context context)
    {
        String appKey = null;
        // Returns null on every call and does not read the context.
        return appKey;
    }
    
    
    /**
     * 获取应用包名称
     * @param context
     * @return
     */
    public static String getPackageName(Context context)
    {
        String packageName = "";
        
        try
        {
            // 应用程序包名称
            packageName = context.getPackageName();
        }
        catch (Exception e)
        {
        }
        
        // changeNull maps a null or empty package name to "", so the result is never null.
        return changeNull(packageName);
    }
    
    /*****************************************
     *   
     * 函数名称：getCarrierName       
     * 功能描述：  获取手机连接的运营商信息
     * 输入参数：context
     * 输出参数：运营商信息
     * 返回值  ：运营商信息
     ****************************************/
    public static String getCarrierName(Context context)
    {
        String carrierName = "";
        
        try
        {
            TelephonyManager telephonyManager = 
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name can be empty when no network is registered; changeNull keeps it as
            // "" and maps null to "".
            carrierName = telephonyManager.getNetworkOperatorName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            carrierName = "";
        }
        
        return changeNull(carrierName);
        
    }
    
    /***********************************
     *   
     * 函数名称：getCountryCode       
     * 功能描述：  获取国家信息
     * 输入参数：无
     * 输出参数：国家信息
     * 返回值  ：国家信息
     ***********************************/
    public static String getCountryCode()
    {
        String countryCode = "";
        
        try
        {
            // Takes the country of the default locale, for example "US" for Locale.US; a locale
            // with only a language, such as "en", gives "".
            countryCode = Locale.getDefault().getCountry();
        }
        catch (Exception e)
        {
        }
        
        return changeNull(countryCode);
    }
    
    /***********************************
     *   
     * 函数名称：getLanguageCode       
     * 功能描述：  获取语言信息
     * 输入参数：无
     * 输出参数：语言信息
     * 返回值  ：语言信息
     ***********************************/
    public static String getLanguageCode()
    {
        String languageCode = "";
        
        try
        {
            // Gives the language part of the default locale, for example "en" or "zh".
            languageCode = Locale.getDefault().getLanguage();
        }
        catch (Exception e)
        {
        }
        
        return changeNull(languageCode);
        
    }
    
    /***************************************
     *   
     * 函数名称：getAccessPoint       
     * 功能描述：获取接入点信息(当前有网络信息)
     * 输入参数：context
     * 输出参数：当前有网络信息
     * 返回值  ：当前有网络信息
     **************************************/
    public static String getAccessPoint(Context context)
    {
        String accessPoint = "";
        
        try
        {
            // Without ACCESS_NETWORK_STATE the ConnectivityManager is not queried, and the result
            // is "unknown".
            if (checkPermission(context, 
                Manifest.permission.ACCESS_NETWORK_STATE))
            {
                ConnectivityManager connectivityMgr  = 
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
                
                // No active network, such as in airplane mode, is reported as "unknown" rather
                // than as an empty string.
                if (networkInfo == null)
                {
                    accessPoint = "unknown";
                }
                else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    accessPoint = "wifi";
                }
                else
                {
                    // For non-WiFi links this uses whatever extra info the system gives, trimmed.
                    // Every branch assigns a non-null value, so the result is never null even
                    // without changeNull.
                    accessPoint = networkInfo.getExtraInfo();
                    if (accessPoint == null)
                    {
                        accessPoint = "unknown";
                    }
                    else
                    {
                        accessPoint = accessPoint.trim();
                    }
                }
            }
            else
            {
                accessPoint = "unknown";
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "Could not read ACCESSPOINT, forget to include ACCESS_NETSTATE_STATE permission?", e);
            accessPoint = "unknown";
        }
        
        return accessPoint;
        
    }
    
    /**********************************
     *   
     * 函数名称：getVersionCode       
     * 功能描述：获取版本号
     * 输入参数：context
     * 输出参数：版本号
     * 返回值  ：版本号
     ***********************************/

    public static int getVersionCode(Context context)
    {
        // -1 marks a failed lookup, so callers can tell a failure from a version code read from
        // the package.
        int versionCode = -1;
        try
        {
            PackageInfo packageInfo = 
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            versionCode = -1;
        }
        
        return versionCode;
    }
    
    public static String getVersionName(Context context)
    {
        String versionName = "";
        try
        {
            PackageInfo packageInfo = 
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            versionName = "";
        }
        
        // versionName can be null when the package declares none, and changeNull turns that into
        // "".
        return changeNull(versionName);
    }
    
    /**
     * 功能:计算md5散列值
     * 参数：
     * input:需要计算的字符串
     * output:md5散列值
     */
    public static String MD5(String input) {
        String output = "";
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Each char is cast to a byte, keeping only its low 8 bits: 'A' (0x41) stays 0x41, but
            // U+4E2D becomes 0x2D. So the hash matches a byte-level MD5 of the text only for chars
            // up to U+00FF.
            char[] charArray = input.toCharArray();
            byte[] byteArray = new byte[charArray.length];
            for (int i = 0; i < charArray.length; i++)
            {
                byteArray[i] = (byte)charArray[i];
            }
            byte[] md5Bytes = md5.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++)
            {
                int val = md5Bytes[i] & 0xff;
                // 16 digest bytes times two hex digits give exactly 32 chars on success.
                // getSessionId relies on that length when it slices chars 8 through 23.
                if (val < 16)
                {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            output = hexValue.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            output = "";
        }

        return output;
    }
    
    
    
    /**
     * 功能: 清除SharePreference中的记录
     * 参数：
     * sp:程序运行中所使用的标志变量
     */
    public static void clearSharedPreference(SharedPreferences sp)
    {
        SharedPreferences.Editor editor = sp.edit();
        // Both traffic counters are read before clear, so they survive it. A missing counter is
        // read as 0 and then written back as 0.
        Long readFlowRev = sp.getLong("readFlowRev", 0);
        Long readFlowSnd = sp.getLong("readFlowSnd", 0);

        // clear only stages the removal. The first commit removes all other keys and writes
        // readFlowRev, and the second commit writes readFlowSnd.
        editor.clear();
        editor.putLong("readFlowRev", readFlowRev).commit();
        editor.putLong("readFlowSnd", readFlowSnd).commit();
    }
    
    /**
     * 功能：获取接入点相关的信息
     * output:apn
     */
    public static String getNetworkInfo(Context context) {
        // The result is "unknow" for no network, for WiFi, for missing extra info, or for any
        // extra info other than the three names matched below.
        String apn = "unknow";
        try
        {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            if (info == null)
            {
                return apn;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
            {
                apn = "unknow";
            }
            String networkinfo = info.getExtraInfo();
            if (networkinfo == null)
            {
                return apn;
            }

            // equals is case-sensitive, so only these exact lowercase names select the fixed
            // address string; any other value, such as "CMWAP", returns "unknow".
            if (networkinfo.equals("cmwap") || networkinfo.equals("3gwap")
                    || networkinfo.equals("uniwap"))
            {
                apn = "10.0.0.172";
            }
            return apn;

        }
        catch (Exception e)

        {
            return "unknow";
        }
    }
    
    public static long[] indicatFlow(Context context)
    {
        // findUID returns -1 on failure, which gives a path with "-1" in it. That file cannot be
        // opened, and both counts become 0.
        String uid = String.valueOf(findUID(context));
        String uidRecvPath = "proc/uid_stat/" + uid + "/tcp_rcv";
        String uidSendPath = "proc/uid_stat/" + uid + "/tcp_snd";

        long rcv = 0;
        long snd = 0;
        
        FileReader fr = null;
        BufferedReader br = null;

        try
        {
            fr = new FileReader(uidRecvPath);
            br = new BufferedReader(fr, 500);
            // A null first line makes toString throw, and a non-numeric line throws
            // NumberFormatException; both are caught and the count becomes 0.
            rcv = Long.parseLong(br.readLine().toString().trim());
        }
        catch (Exception e1)
        {
            rcv = 0;
        }
        finally
        {
        	// fr is non-null only if the file opened. br wraps the same reader, so both are closed
        	// here.
        	if ( fr != null )
        	{
    		    try
                {
    		        fr.close();
    		        br.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                // Resetting fr means that if opening the send file fails, the second finally block
                // does not close the first reader again.
                fr = null;
        	}
        }
        
        try
        {
            fr = new FileReader(uidSendPath);
            br = new BufferedReader(fr, 500);
            snd = Long.parseLong(br.readLine().toString().trim());
        }
        catch (Exception e1)
        {
            snd = 0;
        }
        finally
        {
            if (fr != null)
            {
                try
                {
                    fr.close();
                    br.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Negative counts are clamped to 0, and the order is [received, sent]: a read of -1 and
        // 2048 returns {0, 2048}.
        return new long[] { (rcv < 0) ? 0 : rcv, (snd < 0) ? 0 : snd };
    }
    
    private static int findUID(Context context)
    {
        int uid = -1;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // The uid comes from this app's own ApplicationInfo; any failure, such as a missing
            // package, leaves -1.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
            uid = applicationInfo.uid;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            uid = -1;
        }
        
        return uid;
    }
    
    /**
     * 功能：获取手机cpu最大频率
     * output:手机cpu最大频率
     */
    public static String getMaxCpuFreq()
    {
        String result = "";
        InputStream is = null;

        try
        {
            // Runs cat as a child process to read the kernel's maximum frequency for cpu0, which
            // the kernel gives in kHz.
            String[] cmd =
            {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };

            ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            Process process = processBuilder.start();
            is = process.getInputStream();

            // Each read is turned into a string of all 24 bytes, including unused zero bytes. For
            // output "1804800\n", trim at the end strips the newline and the trailing NUL chars,
            // since both are at or below U+0020.
            byte[] buffer = new byte[24];
            while (is.read(buffer) != -1)
            {
                result = result + new String(buffer);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            result = "";
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // Any exception, including a failed process start, leaves result as "", so the method
        // returns "".
        return result.trim();
    }
    
    /**
     * 功能：获取手机cpu当前频率
     * output:手机cpu当前频率
     */
    public static String getCurCpuFreq()
    {
        FileReader fr = null;
        String curCpuFreq = "";
        try
        {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader localBufferedReader = new BufferedReader(fr);
            // Only the first line is read and trimmed. A missing file or an empty file, where
            // readLine returns null, makes the result "".
            curCpuFreq = localBufferedReader.readLine().trim();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            curCpuFreq = "";
        }
        finally
        {
            try
            {
                fr.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            fr = null;
        }
        return curCpuFreq;
    }
    
    /**
     * 功能：获取手机总内存(/proc/meminfo 中 MemTotal 的数值)
     * output:手机总内存
     */
    public static String getTotalMemory()
    {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String memTotal = "";
        try
        {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);

            // Only the first line is read, which relies on MemTotal being the first entry of
            // /proc/meminfo.
            String memoryItem = bufferedReader.readLine();

            if (memoryItem != null)
            {
                // Given "MemTotal:        3809588 kB", the colon is at index 8, so parsing begins
                // at 10. The first "k" marks the end, one char before it. trim then leaves
                // "3809588", a value in kB.
                int beginValueIndex = memoryItem.indexOf(":") + 2;
                int endValueIndex = memoryItem.indexOf("k") - 1;

                // If the line has no "k", the end index becomes -2 and substring throws. The catch
                // then returns "".
                String memValue = memoryItem.substring(beginValueIndex,
                        endValueIndex).trim();
                memTotal = changeNull(memValue);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            memTotal = "";
        }
        finally
        {
            try
            {
                fileReader.close();
                bufferedReader.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            fileReader = null;
            bufferedReader = null;
        }

        return memTotal;
    }
    
    /**
     * 功能: 获取设备连接的网络类型
     * 参数：
     * context:程序上下文
     * output:WIFI或移动网络类型编号，否则为空串
     */
    public static String getNetWorkType(Context context) {
        String NetType = "";
        try
        {
            ConnectivityManager mgrConn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo networkinfo = mgrConn.getActiveNetworkInfo();
            // With no active network, or one not yet connected, the empty string is returned.
            if (networkinfo == null || !networkinfo.isConnected())
            {
                return NetType;
            }
            String typeName = networkinfo.getTypeName();
            if(typeName.equalsIgnoreCase("WIFI")){
                NetType = "WIFI";
            }else if(typeName.equalsIgnoreCase("MOBILE")){
                TelephonyManager mgrTel = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Appends the integer network-type code to "", so an LTE link (code 13) gives "13"
                // rather than a label. Types other than WIFI and MOBILE leave "".
                NetType = NetType+mgrTel.getNetworkType();
            }
        }catch(Exception e){
            
        }
        

        return NetType;
    }
    
    
    protected static String filter(String s)
    {
        if (s == null)
        {
            return "";
        }
        
        String newValue = null;
        
        // tooLong is true only above 901 chars: a 902-char string is cut to 900, while a 901-char
        // string passes unchanged.
        if (tooLong(s, 901))
        {
            newValue = s.substring(0, 900);
        }
        else
        {
            newValue = s;
        }
        
        // Every backslash and pipe is removed after the cut, so "a|b\c" becomes "abc" and the
        // result can be shorter than 900.
        return newValue.replace("\\", "").replace("|", "");
    }
    
    protected static boolean tooLong(String s, int maxLength)
    {
        // A null string is never too long, so filter's own null check must run first to avoid
        // substring on null.
        if (s != null && s.length() > maxLength)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    protected static String changeNull(String value)
    {
        // TextUtils.isEmpty is true for null or length 0. Whitespace-only text such as " " is
        // returned unchanged.
        if (TextUtils.isEmpty(value))
        {
            return "";
        }
        else
        {
            return value;
        }
    }
    
    
    /******************************
     *   
     * 函数名称：getNetType
     * 参数：
     *   context:程序上下文
     * output:wifi或2g,3g,4g,unknow或unKnow
     *******************************/
    public static String getNetType(Context context)
    {
        // "unKnow" is returned for no network, an unconnected network or any exception. Note the
        // capital K, which differs from getMobileNetType's "unknow".
        String NetType = "unKnow";
        try
        {
            
            ConnectivityManager mgrConn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = mgrConn.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isConnected()) { return NetType; }
            String typeName = networkinfo.getTypeName();
            if (typeName.equalsIgnoreCase("wifi"))
            {
                NetType = "wifi";
            }
            else if (typeName.equalsIgnoreCase("MOBILE"))
            {
                NetType = MobileUtils.getMobileNetType(context);
            }
            else
            {
                // Connected types other than WiFi and mobile, such as Ethernet, give an empty
                // string rather than "unKnow".
                NetType = "";
            }
        }
        catch (Exception e)
        {
            
        }
        
        return NetType;
    }
    
    public static String getMobileNetType(Context context)
    {
        String strNetType = "unknow";
        // Unlike the other network helpers, this has no try block, so an exception from the
        // telephony lookup goes to the caller.
        TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps TelephonyManager type codes to generation labels. Any code not listed, such as
        // NETWORK_TYPE_UNKNOWN, falls to default and gives "unknow".
        switch (mgr.getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetType = "2g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetType = "2g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetType = "2g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetType = "3g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetType = "3g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetType = "2g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetType = "2g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetType = "3g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetType = "3g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            	strNetType = "3g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetType = "3g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetType = "3g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE is the only code mapped to "4g".
                strNetType = "4g";// LTE
                break;
            
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetType = "3g";
                break;
            
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                strNetType = "3g";
                break;// HSPA+
            
            default:
                strNetType = "unknow";
                break;
        }
        return strNetType;
    }
}
