package cn.evledex.pns.helper;

import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.connect.PNSConnection;
import cn.evledex.pns.data.constant.PushAction;

/**
 * The push service's core: owns the connection to the push server and acts on each intent that
 * reaches RPushService (alarms, method calls, restarts).
 */
public class PushSDK {
	private static final String TAG = "PushSDK";

	private static PushSDK mPushSDK = null;

	private Context mContext;

	private PNSConnection mPNSConnection;

	private PushSDK(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushSDK getInstance(Context context) {
		if (mPushSDK == null) {
			mPushSDK = new PushSDK(context);
		}
		return mPushSDK;
	}

	/**
	 * The service may run here only when it is not disabled and this app is the one chosen to host
	 * it.
	 */
	public boolean isCanCreate() {
		return !Utility.isDisableService(mContext)
				&& mContext.getPackageName().equals(Utility.getServiceEnablePackage(mContext));
	}

	/**
	 * Keeps the connection up and acts on the intent; false tells the service to stop.
	 */
	public boolean handleOnStart(Intent intent) {
		if (!isCanCreate()) {
			return false;
		}
		if (mPNSConnection == null) {
			mPNSConnection = new PNSConnection(mContext);
		}
		String action = intent.getAction();
		PNSLoger.d(TAG, "handleOnStart: " + action);
		if (PushAction.PNS_RECONNECT.equals(action)) {
			mPNSConnection.reconnect();
		} else if (!mPNSConnection.isConnected()) {
			mPNSConnection.connect();
		} else if (PushAction.PNS_HEARTBEAT.equals(action)
				|| PushAction.EXTRA_OK.equals(intent.getStringExtra("AlarmAlert"))) {
			if (mPNSConnection.sendHeartBeat()) {
				BroadcastSender.sendHeartBeatBroadcast(mContext);
			} else {
				mPNSConnection.reconnect();
			}
		}
		if (PushAction.PNS_METHOD.equals(action)) {
			RegistrationManager.getInstance(mContext).onProcess(intent);
		}
		return true;
	}

	public PNSConnection getPNSConnection() {
		return mPNSConnection;
	}

	public static synchronized void destroy() {
		if (mPushSDK != null && mPushSDK.mPNSConnection != null) {
			mPushSDK.mPNSConnection.disconnect();
		}
		mPushSDK = null;
	}
}
