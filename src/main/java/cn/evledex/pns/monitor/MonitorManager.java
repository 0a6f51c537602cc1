package cn.evledex.pns.monitor;

import android.content.Context;

import cn.evledex.pns.helper.ServiceHelper;

/**
 * Keeps the push service alive. There is no native daemon: on the systems that started one
 * (API 22 and below) START_STICKY and the SDK's alarms do that work, and a DAEMON ping checks that
 * the service runs and starts it when it does not.
 */
public class MonitorManager {
	private static MonitorManager mMonitorManager = null;

	private Context mContext;

	private MonitorManager(Context context) {
		mContext = context;
	}

	public static synchronized MonitorManager getInstance(Context context) {
		if (mMonitorManager == null) {
			mMonitorManager = new MonitorManager(context);
		}
		return mMonitorManager;
	}

	public void doDaemon() {
	}

	public void startAssistDaemon() {
	}

	public void doAssist() {
		ServiceHelper.checkAndStartService(mContext);
	}
}
