/*
 * Device helpers. They hold at most one static partial wake lock and one Wi-Fi lock, derive a
 * client id (cid) by hashing the first available device identifier together with the package name,
 * and compute MD5 and SHA-1 hex digests. They also build request signatures from the manifest
 * values that MetaDateUtils reads plus the cid. A module id list is loaded lazily from a bundled
 * properties resource, and the class also reports storage state and a local IP address.
 */
package cn.evledex.pns.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class DeviceUtils {
	
	private final static String ALGORITHM_SHA1 = "SHA1";
	private final static String ALGORITHM_MD5 = "MD5";
	
	private static final String PROPERTIES_NAME = "/assets/pnsModule.prop";
	private static final String KEY_MOULDE = "moulde";
	
	private static PowerManager.WakeLock wakeLock = null;
	
	private static WifiManager.WifiLock wifiLock = null;
	
	@SuppressWarnings("deprecation")
	public static void acquireWakeLock(Context appContext){
		try {
			if(wakeLock == null){
				PowerManager powerManager = (PowerManager)appContext.getSystemService(Context.POWER_SERVICE);
				if(powerManager != null){
					wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PNS_WACK_LOCK");
					wakeLock.acquire();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void releaseWakeLock(Context appContext){
		try {
			// The field is cleared only after a successful release. A lock that is not held leaves
			// the field set.
			if(wakeLock != null && wakeLock.isHeld()){
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The existing lock object is reused, and it is acquired only when it is not already held.
	 * There is no try/catch, so a null WifiManager throws to the caller when a lock must be
	 * created.
	 */
	public static void acquireWifiLock(Context appContext)
	{
		WifiManager manager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);		
		if(wifiLock==null)
			wifiLock = manager.createWifiLock("PNS_WIFI_LOCK");		
        if(!wifiLock.isHeld())
        	wifiLock.acquire();
	}

	public static void releaseWifiLock()
	{
		if(isHeld())
        {
        	wifiLock.release();
        	wifiLock = null;
        }
	}

	private static boolean isHeld()
	{
		return wifiLock!=null? wifiLock.isHeld():false;
	}
	
	/**
     * 获取唯一标识
     */
    public static String getCid(Context app){
    	// Tries identifiers in a fixed order: device id, ANDROID_ID, the wlan0 MAC, then IMSI plus
    	// model. Each is suffixed with the package name and MD5-hashed. For example, device id
    	// "123" in package "a.b" gives MD5("123a.b"). Any exception falls back to MD5(model +
    	// package).
    	String cid = "";
    	try {    		
    		String deviceId =  getDeviceID(app);
			if(!TextUtils.isEmpty(deviceId))
			{
				cid = MD5(deviceId + app.getPackageName());
			}else{
				String androiId = getAndroidID(app);
				if(!TextUtils.isEmpty(androiId))
				{
					cid = MD5(androiId + app.getPackageName());
				}else{
					String mac = getMacAddress(app);
					if(!TextUtils.isEmpty(mac))
					{
						cid = MD5(mac + app.getPackageName());
					}else{
						cid = MD5(getIMSI(app)+  android.os.Build.MODEL + app.getPackageName());
					}
				}
			}
		} catch (Exception e) {
			Log.e("getCid", "Get the only device is execption");
			cid = MD5(android.os.Build.MODEL + app.getPackageName());
		}
        return cid;
    }
    
    /**
	 * 获取Mac地址
	 * 
	 * @param mContext
	 */
	public static String getMacAddress(Context mContext) {
		// Runs cat on the sysfs file for wlan0 and returns the first output line, trimmed. It
		// returns null when there is no output or an IOException occurs.
		String macAddress = null;
		String line = "";
		try{
		Process pp = Runtime.getRuntime().exec(
				"cat /sys/class/net/wlan0/address ");
		InputStreamReader ir = new InputStreamReader(pp.getInputStream());
		LineNumberReader input = new LineNumberReader(ir);
		while(null != line){
			line = input.readLine();
			 if(line != null){
				macAddress = line.trim();
			   break;
			 }
		 }
		input.close();
		pp.destroy();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return macAddress;
	}
    public static String getDeviceID(Context app){
    	String deviceId = "";
    	try {
    		if(PackageUtils.checkPermission(app, android.Manifest.permission.READ_PHONE_STATE)){
				TelephonyManager telephonyManager = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
	            deviceId = telephonyManager.getDeviceId();
			} else {
	        	Log.w("PNS_SDK", "Could not read DEVICE_ID, forget to include READ_PHONE_STATE permission?");
	        }
		} catch (Exception e) {
			Log.e("PNS_SDK", "Could not read DEVICE_ID, forget to include READ_PHONE_STATE permission?", e);
		}
        // filter turns a null id into "", so getCid moves on to the next identifier instead of
        // hashing "null".
        return filter(deviceId);
    }
    
    public static String getAndroidID(Context app){
    	String androidId = "";
    	try {
			androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
    	return androidId;
    }
    
    static String getIMSI(Context app){
    	String imsi = "";
    	try {
			if(PackageUtils.checkPermission(app, android.Manifest.permission.READ_PHONE_STATE)){
				TelephonyManager telephonyManager = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
				imsi = telephonyManager.getSubscriberId();
			} else {
				Log.w("PNS_SDK", "can't not read imsi,forget to include READ_PHONE_STATE permission?");
			}
		} catch (Exception e) {
			Log.e("PNS_SDK", "can't not read imsi, forget some permission?", e);
		}
    	// changeNull turns a null IMSI into "", so the final cid fallback never contains the text
    	// "null".
    	return changeNull(imsi);
    }

    static String getDeviceDetail(){
    	return filter(Build.MODEL);
    }
    
    
    /**
     * Null gives "". Strings longer than 2000 characters keep their first 1999. Every backslash
     * and '|' is then removed, so "a|b\c" becomes "abc".
     */
    protected static String filter(String in)
    {
    	if(in == null)
    		return "";
    	
    	if (in.length() > 2000)
    		in = in.substring(0, 1999);
    	in = in.replaceAll("\\\\|\\|", "");
    	return in;
    }
    
  
    public static String SHA1(String source){    	
    	return MessageDigest(source, ALGORITHM_SHA1);
    }
    
    public static String MD5(String source)
    {
    	return MessageDigest(source, ALGORITHM_MD5);
    }
   
    static String MessageDigest(String source, String algorithm){
    	try{
    		MessageDigest md = MessageDigest.getInstance(algorithm);
    		// Each char is narrowed to its low 8 bits, so characters above U+00FF hash differently
    		// than they would under a UTF-8 encoding.
    		byte[] src = new byte[source.toCharArray().length];
    		char[] chars = source.toCharArray();
    		for (int i = 0; i < chars.length; i++) 
    			src[i] = (byte) chars[i];
    		byte[] res = md.digest(src);
    		StringBuffer sb = new StringBuffer();
    		for(int i = 0; i< res.length; ++i){
    			// Bytes are masked to 0–255, and values below 16 are zero-padded. Byte 0x0a
    			// becomes "0a", so MD5 always gives 32 lowercase hex characters and SHA-1 gives
    			// 40.
    			int t = res[i] & 0xff;
    			if(t < 16)
    				sb.append("0");
    			sb.append(Integer.toHexString(t));
    		}
    		return sb.toString();
    	}
    	catch (Exception e){
    		e.printStackTrace();
    	}
    	return "";
    }
    
    /**
     * SHA-1 of pnsid + cid + pnskey with no separators. StringBuffer appends a null argument as
     * the text "null".
     */
    public static String getSign(String pnsid, String cid, String pnskey){
    	StringBuffer sb = new StringBuffer();
		sb.append(pnsid);
		sb.append(cid);
		sb.append(pnskey);
		return SHA1(sb.toString());
    }
    
    /**
     * The timestamp is appended in decimal, so appId "x", timeStamp 5 and key "k" give MD5("x5k").
     */
    public static String getMD5Sign(String appId, long timeStamp, String pnsKey)
    {
    	StringBuffer sb = new StringBuffer();
		sb.append(appId).append(timeStamp).append(pnsKey);
		return MD5(sb.toString());
    }
    
    /**
     * pnsid and pnskey come from manifest meta-data and may be null. Their text "null" then enters
     * the hash.
     */
    public static String sign(Context app){
    	String pnsid = MetaDateUtils.getPNSId(app);
    	String cid = getCid(app);
    	String pnskey = MetaDateUtils.getPNSKey(app);
    	return getSign(pnsid, cid, pnskey);
    }
    
    static String changeNull(String str){
    	if(TextUtils.isEmpty(str)){
    		str = "";
    	}
    	return str;
    }
    
    private static Properties configs = new Properties();
    /**
     * Loads the properties resource from the classpath. It returns false without loading when the
     * resource is absent.
     */
    private static boolean getModuleProperty(){
    	boolean result = false;
        InputStream in = null;
        try {
        	in = DeviceUtils.class.getResourceAsStream(PROPERTIES_NAME);
            if (null != in) {
            	if(configs==null) configs = new Properties();
                configs.load(in);
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	try {
        		if(in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return result;
    }
    
    static String getPropertyValue(String key){
    	// While configs is empty, every call retries the load, so a missing resource means a
    	// resource lookup on each call. A missing key returns null.
    	if(configs == null || configs.isEmpty()){
    		getModuleProperty();
    	}
    	return configs.getProperty(key);
    }
    
    public static String getMoudleId(){
    	return getPropertyValue(KEY_MOULDE);
    }
    /**
     * The module property is a '|'-separated list matched exactly, so "a|b" contains "b" but not
     * "a|b". If the property is absent, split is called on null and throws.
     */
    public static boolean compareMouleId(String moduleId){
    	String moudelsId  = getMoudleId();
    	String[] splits = moudelsId.split("\\|");
    	List<String> list = Arrays.asList(splits);
    	return list.contains(moduleId);
    }
    
    /**
     * 判断是否存在sdcard
     */
    public static boolean isExistSDCard() {
    	String sdState = Environment.getExternalStorageState();
    	return sdState.equals(android.os.Environment.MEDIA_MOUNTED);
    }
    /**
     * 获取 sdcard 根文件
     */
    public static File getSDRootFile() {
        // Returns the root only when isSdCardReady accepts the current state, and null otherwise.
        return isSdCardReady() ? Environment.getExternalStorageDirectory(): null;
    }

    private static final boolean isSdCardReady() {
        String state = Environment.getExternalStorageState();
        // Only removed, unmountable, unmounted and read-only states are rejected. Any other state
        // counts as ready, which is looser than the MEDIA_MOUNTED test in isExistSDCard.
        return (!(state.equals(Environment.MEDIA_REMOVED)) && !(state
                .equals(Environment.MEDIA_UNMOUNTABLE))
                && !(state.equals(Environment.MEDIA_UNMOUNTED)) && !(state
                .equals(Environment.MEDIA_MOUNTED_READ_ONLY)));
    }
    
    /**
     * Returns the first non-loopback address found across all interfaces. This may be an IPv6 or
     * link-local address, and the result is null when there is none or enumeration fails.
     */
    public static String getLocalIpAddress() {
       try {
          for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();
             ) {
             NetworkInterface intf = en.nextElement();
             for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();
                ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                   return inetAddress.getHostAddress();
                }
             }
          }
       } catch (SocketException ex) {
          Log.e("PNS_SDK", "WifiPreference IpAddress", ex);
          
       }
       return null;
    }
 
    private String intToIp(int i) {
 
       return (i & 0xFF) + "." + 
       ((i >> 8) & 0xFF) + "." + 
       ((i >> 16) & 0xFF) +
       "." + 
       (i >> 24 & 0xFF);
 
    }
 
}
