package cn.evledex.pns.sdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSDataManager;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushHelper;
import cn.evledex.pns.helper.PushSetting;
import cn.evledex.pns.helper.ServiceHelper;
import cn.evledex.pns.helper.Utility;
import cn.evledex.pns.util.MetaDateUtils;
import cn.evledex.pns.util.PackageUtils;

/**
 * The push SDK as the app sees it: start the push service, bind and unbind the uids whose
 * messages this device receives.
 */
public class PushManager {
	private static PushManager mPushManager = null;

	private Context mContext;

	private PushManager(Context context) {
		mContext = context.getApplicationContext();
		PushSetting.setContext(mContext);
		// The app's registry entry and its method intents carry the manifest's pnsid.
		PushHelper.PackageSharedPreferences.putPNSId(mContext, MetaDateUtils.getPNSId(mContext));
	}

	public static synchronized PushManager getInstance(Context context) {
		if (mPushManager == null) {
			mPushManager = new PushManager(context);
		}
		return mPushManager;
	}

	/**
	 * Starts the push service, which connects to the push server.
	 */
	public void init() {
		Utility.updateServiceInfo(mContext, true, false);
		Intent intent = ServiceHelper.createIntent(mContext);
		intent.putExtra(PushAction.EXTRA_METHOD, PushAction.METHOD_START);
		ServiceHelper.startServiceByIntent(mContext, intent);
	}

	public void setDebugMode(boolean debug) {
		PushHelper.PackageSharedPreferences.putDebugStatus(mContext, debug);
		PNSLoger.setEnable(debug);
	}

	/**
	 * Adds uid to the uids of this device and binds them on the push server.
	 */
	public void bindUid(String uid) {
		PNSDataManager.updateUid(mContext, new String[] { uid }, PNSDataManager.UID_ADD);
		PushHelper.PackageSharedPreferences.putBindStatus(mContext, false);
		BroadcastSender.sendInternalBindActionBroadcast(mContext);
	}

	public void unBindUid(String... uids) {
		for (String uid : uids) {
			BroadcastSender.sendUnBindREQ(mContext, uid);
		}
	}

	/**
	 * Whether the device's location may go with a bind: only once the app holds a location
	 * permission.
	 */
	public boolean getIsLocation() {
		return PackageUtils.checkPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
				|| PackageUtils.checkPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
	}
}
