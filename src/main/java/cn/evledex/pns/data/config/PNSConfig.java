/*
 * Provides one process-wide set of push settings: the server socket and HTTP base URL, and the
 * app's id and key read through MetaDateUtils. The constructor fills both groups once; the getters
 * fall back to metadata or the built-in URL when a value is missing, and getSign combines id,
 * parameters and key into a request signature.
 */
package cn.evledex.pns.data.config;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.pns.data.IpAddress;
import cn.evledex.pns.data.constant.ConstantUrl;
import cn.evledex.pns.util.DeviceUtils;
import cn.evledex.pns.util.MetaDateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PNSConfig {
	private Context mContext;
	private AppParam mAppParam;
	private PNSAddress mAddress = null;
	/**
	 * Volatile so the double-checked lock in getInstance never hands another thread a half-built
	 * instance.
	 */
	private static volatile PNSConfig mConfig = null;
	
	private static final String url = "https://push-svr.example:8443/rsv/";
	private PNSConfig(Context c){
		mContext = c;
		mAddress = new PNSAddress();
		initNetParams();
		initPNSParams();
	}
	
	/**
	 * Only the Context passed on the first call is kept; later arguments are ignored.
	 */
	public static PNSConfig getInstance(Context c) {
		if (mConfig == null) {
			synchronized (PNSConfig.class) {
				if (mConfig == null) {
					mConfig = new PNSConfig(c);
				}
			}
		}
		return mConfig;
	}
	
	/**
	 * Reads ip, port and Http keys from an asset named properties; any failure, such as a missing
	 * file or a non-numeric port, switches to the metadata socket and the default URL.
	 */
	private void initNetParamsFromAssets(){
		InputStream in= null;
		try{
			in = mContext.getAssets().open("properties");
			Properties p = new Properties();
			p.load(in);
			mAddress.setAddress(new IpAddress(p.getProperty("ip"), Integer.valueOf(p.getProperty("port"))));
			mAddress.setHttpUrl(p.getProperty("Http"));
		}catch(Exception e){
			// 读取配置文件异常时,使用元数据中的地址和默认地址
			mAddress.setAddress(MetaDateUtils.getPNSSocket(mContext));
			mAddress.setHttpUrl(getDefaultUrl());
			return;
		}finally{
			if(in!=null){
				try{
					in.close();
				}catch(IOException ie){
					ie.printStackTrace();
				}
			}
		}
		
	}
	
	private void initNetParams() {
		mAddress.setAddress( ConstantUrl.getSocket() );
		mAddress.setHttpUrl( getDefaultUrl() );
	}
	
	public void initPNSParams() {
		mAppParam = new AppParam();
		mAppParam.setId( MetaDateUtils.getPNSId(mContext) );
		mAppParam.setKey( MetaDateUtils.getPNSKey(mContext) );
	}
	
	public String getHttpUrl() {
		// A null or empty stored URL falls back to the built-in default.
		if(mAddress != null && !TextUtils.isEmpty(mAddress.getHttpUrl())) {
			return mAddress.getHttpUrl();
		}
		return getDefaultUrl();
	}
	
	public IpAddress getSocket() {
		if(mAddress != null && mAddress.getAddress() != null) {
			return mAddress.getAddress();
		} else {
			return MetaDateUtils.getPNSSocket(mContext);
		}
	}
	
	private String getDefaultUrl(){
		return url;
	}
	
	public String getPNSId(){
		return mAppParam!=null ? mAppParam.getId() : MetaDateUtils.getPNSId(mContext);
	}
	
	public int getProtocolVer(){
		return 4;
	}
	
	public String getPNSKey(){
		return mAppParam!=null ? mAppParam.getKey() : MetaDateUtils.getPNSKey(mContext);
	}
	
	/**
	 * 生成签名字符串
	 */
	public	String	getSign(String params){
		// With id "A", params "p=1" and key "K", the string passed to DeviceUtils.MD5 is "Ap=1K";
		// reordering the appends changes every signature.
		if(mAppParam != null) {
			StringBuilder signVal = new StringBuilder(mAppParam.getId());
			signVal.append(params);
			signVal.append(mAppParam.getKey());
			return DeviceUtils.MD5(signVal.toString());
		} else {
			// An empty string signals that no app parameters were loaded.
			return "";
		}
	}
	
	final class AppParam {
		protected String id;
		protected String key;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
	}

	final class PNSAddress {
		protected IpAddress address;
		protected String httpUrl;
		public PNSAddress() {
			
		}
		
		public PNSAddress(IpAddress address, String httpUrl) {
			this.address = address;
			this.httpUrl = httpUrl;
		}

		public IpAddress getAddress() {
			return address;
		}

		public void setAddress(IpAddress address) {
			this.address = address;
		}

		public String getHttpUrl() {
			return httpUrl;
		}

		public void setHttpUrl(String httpUrl) {
			this.httpUrl = httpUrl;
		}
	}
}
