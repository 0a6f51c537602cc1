/*
 * Handles keep-alive broadcasts unless Utility reports the service disabled: the PNS_ASSIST_DAEMON
 * action runs MonitorManager's assist step, and every other intent is handed to ServiceHelper to
 * start the inside service.
 */
package cn.evledex.pns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.ServiceHelper;
import cn.evledex.pns.helper.Utility;
import cn.evledex.pns.monitor.MonitorManager;

public class KeepAliveReceiver extends BroadcastReceiver {
	private final static String TAG = "KeepAliveReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		PNSLoger.v(TAG,"onReceive");

		if (intent == null) return;

		if (Utility.isDisableService(context)) return;

		String action = intent.getAction();
		// A null action fails this test and takes the else branch, so it is still forwarded.
		if (action != null && TextUtils.equals(action, PushAction.PNS_ASSIST_DAEMON)) {
			PNSLoger.v(TAG,"onReceive  doAssist");
			MonitorManager.getInstance(context.getApplicationContext()).doAssist();
		} else {
			ServiceHelper.startInsideServiceByIntent(context, intent);
		}
	}
	
}
