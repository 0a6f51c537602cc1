/*
 * Builds the protocol objects sent to the push server: app authentication, uid bind and unbind,
 * and device authentication. It also delivers incoming push messages to client apps as broadcasts
 * limited to the package that PNSAppManager resolves from the message's appId and uid. It keeps
 * the list of bound uids as one comma-joined string in PushHelper.SyncSharedPreferences. updateUid
 * adds entries to that string or removes them, and isHasUid and getBindUid read it back.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.evledex.pns.coder.Base64X;
import cn.evledex.pns.data.PNSApp;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.protocol.BinaryProtocol;
import cn.evledex.pns.protocol.PNSAppAuthProtocol;
import cn.evledex.pns.protocol.PNSDeviceAuthProtocol;
import cn.evledex.pns.protocol.PNSMessageCtxProtocol;
import cn.evledex.pns.protocol.PNSUidBindDevceIdProtocol;
import cn.evledex.pns.protocol.PNSUidUnBindDevceIdProtocol;
import cn.evledex.pns.util.DeviceUtils;
import cn.evledex.pns.util.MetaDateUtils;

/**
 * @descrption 向其它客户端以及第三方发送数据, 从其它客户端以及第三方接收数据
 */
public class PNSDataManager {

	private static final String TAG = "PNSDataManager";
	
	/**
	 * Separator of the stored uid list. A uid that itself contains a comma would be read back as
	 * two entries.
	 */
	private static final String SYMBOL_COMMA = ",";
	
	/**
	 * Codes accepted by updateUid; any other value leaves the stored list unchanged.
	 */
	public static final int UID_REMOVE = 1;
	public static final int UID_ADD = 2;
	
	private Context context;
	
	/**
	 * 获得认证数据
	 * @param intent
	 * @return
	 */
	public PNSAppAuthProtocol getAuthData(Context context, Intent intent) {
		
		// App key, app id and package name come from the caller's intent extras; a missing extra
		// is stored as null.
		PNSAppAuthProtocol authProtocol = new PNSAppAuthProtocol();
		authProtocol.setAppKey(intent.getStringExtra(PushAction.EXTRA_APP_KEY));
		authProtocol.setAppId(intent.getStringExtra(PushAction.EXTRA_APP_ID));
		authProtocol.setPkgName(intent.getStringExtra(PushAction.EXTRA_PACKAGE_NAME));
		//deviceId
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is read through DDSManager from the lock file path given here, and it is
		// only set when one was found, so otherwise the protocol keeps its own default.
		DDSManager ddsManager = new DDSManager(context, "/files/deviceid.lock");
		String deviceId = ddsManager.readDeviceId();
		if (deviceId != null) {
			authProtocol.setDeviceId(deviceId);
		}
		// The IMEI field receives TelephonyManager.getSubscriberId(), not the device identifier.
		authProtocol.setIMEI(telephonyManager.getSubscriberId());
		PNSLoger.i("PNS_SDK","Prepare the Authentication Data:" + intent.getStringExtra(PushAction.EXTRA_PACKAGE_NAME));
		return authProtocol;
	}
	
	/**
	 * 绑定账号数据
	 * @param pnsApp
	 * @return
	 */
	public PNSUidBindDevceIdProtocol getBindUIDData(PNSApp pnsApp) {
		// Only appId and uid are copied; pnsApp must be non-null.
		String appId = pnsApp.getAppId();
		String uid = pnsApp.getUid();
		
		PNSUidBindDevceIdProtocol binduidProtocol = new PNSUidBindDevceIdProtocol();
		binduidProtocol.setAppId(appId);
		binduidProtocol.setUid(uid);
		PNSLoger.i("PNS_SDK","To Bind Uid");
		return binduidProtocol;
	}

	
	/**
	 * 解除绑定账号数据
	 * @param pnsApp
	 * @return
	 */
	public PNSUidUnBindDevceIdProtocol getUnBindUIDData(PNSApp pnsApp) {
		String appId = pnsApp.getAppId();
		String uid = pnsApp.getUid();		
		
		PNSUidUnBindDevceIdProtocol unBindUidProtocol = new PNSUidUnBindDevceIdProtocol();
		unBindUidProtocol.setAppId(appId);
		unBindUidProtocol.setUid(uid);
		
		PNSLoger.i("PNS_SDK","To unBind Uid");
		return unBindUidProtocol;
	}
	
	/**
	 * 向客户端直接发送数据
	 * @param context
	 * @param message
	 * @param topic
	 * @param uid
	 * @param reserved
	 * @param pkgName
	 */
	//send data to client Broadcast，through PkgName
	public void sendPNSData(Context context, String message,String topic, String uid,String reserved,String pkgName) {
		// Restricts delivery to pkgName. The added category means only receivers whose filter
		// declares that category also match.
		Intent intent = new Intent();
		intent.setAction(PushAction.MESSAGE_RECEIVED);
		intent.putExtra(PushAction.EXTRA_MESSAGE, message);
		intent.putExtra(PushAction.EXTRA_TOPIC, topic);
		intent.putExtra(PushAction.EXTRA_UID, uid);
		intent.putExtra(PushAction.EXTRA_RESERVED, reserved);
		intent.addCategory(pkgName);
		intent.setPackage(pkgName);
		
		context.getApplicationContext().sendBroadcast(intent);
	}
	
	
	/**
	 * 发送通知数据，给Method
	 * @param context
	 * @param binaryProtocol
	 */
	//send notification data to client Broadcast，through PkgName
	public static void sendNotifyData(Context context,BinaryProtocol binaryProtocol) {
		// The cast throws ClassCastException unless the protocol is a PNSMessageCtxProtocol.
		PNSMessageCtxProtocol messageCtx = (PNSMessageCtxProtocol) binaryProtocol;
		Intent intent = new Intent(PushAction.PNS_METHOD);
		// The method extra carries the EXTRA_PUSH_TYPE key name as its value, and a push type of 1
		// is sent under that same key.
		intent.putExtra(PushAction.EXTRA_METHOD, PushAction.EXTRA_PUSH_TYPE);	
		intent.putExtra(PushAction.EXTRA_PUSH_TYPE, 1);
		intent.putExtra(PushAction.EXTRA_MESSAGE, binaryProtocol);		
		String packageName = PNSAppManager.getInstance(context).getPkgNameByAppid(messageCtx.getAppId(),messageCtx.getUid());
		intent.setPackage(packageName);
		// Lets the broadcast reach an app that is in the stopped state, for example never launched
		// or force-stopped.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * 发送穿透推送数据，给MESSAGE或者Method
	 * @param context
	 * @param binaryProtocol
	 */
	//send transparent transmission data to client Broadcast，through PkgName
	public static void sendPNSData(Context context,BinaryProtocol binaryProtocol) {
		PNSMessageCtxProtocol messageCtx = (PNSMessageCtxProtocol) binaryProtocol;
		Intent intent = new Intent();
		//判断传送的是否是加密的sdk协议数据
		if (messageCtx.isContentEncrypted()) {
			intent.setAction(PushAction.MESSAGE_RECEIVED);
		} else {	
			intent.setAction(PushAction.PNS_METHOD);
			intent.putExtra(PushAction.EXTRA_METHOD, PushAction.EXTRA_MESSAGE_TRANSFER);
		}
		intent.putExtra(PushAction.EXTRA_MESSAGE, messageCtx.getCtx());
		intent.putExtra(PushAction.EXTRA_TOPIC, messageCtx.getTopic());
		intent.putExtra(PushAction.EXTRA_UID, messageCtx.getUid());
		intent.putExtra(PushAction.EXTRA_RESERVED, messageCtx.getReserved());
		// get package name by appid and uid
		String packageName = PNSAppManager.getInstance(context).getPkgNameByAppid(messageCtx.getAppId(),messageCtx.getUid());
		intent.setPackage(packageName);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.getApplicationContext().sendBroadcast(intent);
	}
	

	
	/**
	 * 判断uid是否在该账号列表内
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean isHasUid(Context context, String uid) {
		// Exact, case-sensitive match per entry; an empty stored list gives false. For example,
		// the stored value "a,b," splits to ["a","b"] because split drops trailing empty strings,
		// so isHasUid("b") is true.
		String usingUid = PushHelper.SyncSharedPreferences.getClientUid(context);
		PNSLoger.d(TAG,"uid is " + (TextUtils.isEmpty(usingUid) ? "empty" : "set"));
		if (!TextUtils.isEmpty(usingUid)) {
			String[] bindUid = usingUid.split(SYMBOL_COMMA);
			for (int i =0;i<bindUid.length;i++) {
				if (uid.equals(bindUid[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 判断消息对应的应用在本地是否存在
	 * @param context
	 * @param appId
	 * @param uid
	 * @return
	 */
	public boolean isValidMessage(Context context, String appId,String uid) {
		// A message counts as valid only when a package name is registered for this appId and uid
		// pair.
		String packageName = PNSAppManager.getInstance(context).getPkgNameByAppid(appId,uid);
		return !TextUtils.isEmpty(packageName);
	}
	
	/**
	 * 获取当前的通知账号
	 * @param context
	 * @return
	 */
	public static String[] getBindUid(Context context) {
		String usingUid = PushHelper.SyncSharedPreferences.getClientUid(context);
		// Returns null rather than an empty array when nothing is stored, so callers must check
		// for null.
		if (!TextUtils.isEmpty(usingUid)) {
			return usingUid.split(SYMBOL_COMMA);
		}
		return null;
	}
	
	public static BinaryProtocol getDeviceAuthData(Context context) {
		// Device id, signature and PNS id all come from the device and manifest metadata helpers,
		// not from any intent.
		PNSDeviceAuthProtocol pnsDeviceAuthProtocol = new PNSDeviceAuthProtocol();
		pnsDeviceAuthProtocol.setDeviceId(DeviceUtils.getCid(context));
		pnsDeviceAuthProtocol.setSign(DeviceUtils.sign(context));
		pnsDeviceAuthProtocol.setAppId(MetaDateUtils.getPNSId(context));
		return pnsDeviceAuthProtocol;
	}
	
	public static void updateUid(Context context, String[] bindUid,
			int updateCode) {
		switch (updateCode) {
		case UID_ADD:
			addUid(context, bindUid);
			break;
		case UID_REMOVE:
			removeUid(context, bindUid);
			break;
		default:
			break;
		}
	}

	public static void updateUid2Code(Context context) {
		// Only when PushHelper.getVersion() returns 29 is the non-encoded uid value re-stored
		// through Base64X.encode; an empty value is left untouched.
		if (PushHelper.getVersion() == 29) {
			String clientUidNoCode = PushHelper.SyncSharedPreferences.getClientUidNoCode(context);
			if (!TextUtils.isEmpty(clientUidNoCode)) {
				PushHelper.SyncSharedPreferences.putClientUidNoCode(context, Base64X.encode(clientUidNoCode));
			}
		}
	}
	
	/**
	 * New uids are prepended, each followed by a comma, and the old string follows unchanged. For
	 * example, stored "a,b," with bindUid ["b","c"] becomes "c,a,b,". Duplicates within bindUid
	 * are only checked against the stored list, so ["c","c"] yields "c,c,a,b,".
	 */
	private static void addUid(Context context, String[] bindUid) {
		StringBuilder builder = new StringBuilder();
		String clientUid = PushHelper.SyncSharedPreferences.getClientUid(context);
		// Logs only counts of entries, never the uid values.
		PNSLoger.d(TAG,"add before is:" + (TextUtils.isEmpty(clientUid) ? 0 : clientUid.split(SYMBOL_COMMA).length));
		if (!TextUtils.isEmpty(clientUid)) {
			String[] clientUidSv = clientUid.split(SYMBOL_COMMA);
			for (int i = 0; i < bindUid.length; i++) {
				boolean isExists = false;
				for (int j = 0; j < clientUidSv.length; j++) {
					if(bindUid[i].equals(clientUidSv[j])) {
						isExists = true;
						break;
					}
				}
				if (!isExists) {
					builder.append(bindUid[i]).append(SYMBOL_COMMA);
				}
			}
			builder.append(clientUid);
		} else {
			for (int i = 0; i < bindUid.length; i++) {
				builder.append(bindUid[i]).append(SYMBOL_COMMA);
			}
		}
		PNSLoger.d(TAG,"add result is :" + (builder.length() == 0 ? 0 : builder.toString().split(SYMBOL_COMMA).length));
		PushHelper.SyncSharedPreferences.putClientUid(context, builder.toString());
	}

	/**
	 * Rebuilds the list from the stored entries that are not in bindUid, each followed by a comma.
	 * For example, "a,b,c," minus ["b"] becomes "a,c,". Removing every entry, or starting from an
	 * empty list, stores "".
	 */
	private static void removeUid(Context context, String[] bindUid) {
		StringBuilder builder = new StringBuilder();
		String clientUid = PushHelper.SyncSharedPreferences.getClientUid(context);
		if (!TextUtils.isEmpty(clientUid)) {
			String[] clientUidSv = clientUid.split(SYMBOL_COMMA);
			for (int i = 0; i < clientUidSv.length; i++) {
				boolean isExists = false;
				for (int j = 0; j < bindUid.length; j++) {
					if(clientUidSv[i].equals(bindUid[j])) {
						isExists = true;
						break;
					}
				}
				if (!isExists) {
					builder.append(clientUidSv[i]).append(SYMBOL_COMMA);
				}
			}
		}
		PushHelper.SyncSharedPreferences.putClientUid(context, builder.toString());
	}
}
