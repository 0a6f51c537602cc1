/*
 * Routes system and push broadcasts to service start-up, unbinding or bind sync. Boot,
 * user-present, package-added, live and connectivity actions each start a new thread running
 * StartRunnable, which either sends RPushService a heartbeat intent or asks ServiceHelper to
 * restore the service. A package removal unbinds the removed app, but only in the package that
 * Utility.getServiceEnablePackage names. Bind-sync broadcasts from other packages update
 * PNSAppManager. While Utility.isCompeteClose() is true, removals and start requests fall back to
 * the heartbeat and sync broadcasts are skipped.
 */
package cn.evledex.pns.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.evledex.pns.data.PNSApp;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSAppManager;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushSetting;
import cn.evledex.pns.helper.ServiceHelper;
import cn.evledex.pns.helper.Utility;

public class PushReceiver extends BroadcastReceiver {

	private final static String TAG = "PushReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Set on every broadcast before dispatch, so it is in place whichever branch runs.
        PushSetting.setContext(context.getApplicationContext());
		PNSLoger.d(TAG, "action: " + action);

		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			handlerPackageRemoved(context, intent);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| Intent.ACTION_USER_PRESENT.equals(action)
				|| Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// The empty operation makes StartRunnable call checkAndStartService; only "network"
			// selects startServiceByNetwork.
			startService(context, "");
		} else if (PushAction.LiVE_ACTION_ONE.equals(action)) {
			startService(context, "liveone");
		} else if (PushAction.CONNECTIVITY_CHANGE.equals(action)) {
			startService(context, "network");
		} else if (PushAction.PNS_BIND_SYNC.equals(action)) {
			if(!Utility.isCompeteClose()) {
				syncProcess(context, intent);
			}
		} else {
			// Any other action, including unknown ones, is passed to the inside service with the
			// original intent.
			ServiceHelper.startInsideServiceByIntent(context, intent);
		}
	}

	/**
	 * Starts RPushService directly with the AlarmAlert extra set to EXTRA_OK; this replaces the
	 * normal start path whenever competition is closed.
	 */
	private void startServiceHeartbeat(Context context) {
		PNSLoger.e(TAG, "startServiceHeartbeat");
		Intent intent = new Intent();
		intent.putExtra("AlarmAlert", PushAction.EXTRA_OK);
		intent.setClass(context, RPushService.class);
		context.startService(intent);
	}

	private void handlerPackageRemoved(Context context, Intent intent) {
		if(Utility.isCompeteClose()) {
			startServiceHeartbeat(context);
		} else {
			// 如果自己是highest,执行unregister
			String highest = Utility.getServiceEnablePackage(context);
			// Only the package that Utility reports as enabled handles removals, so the unbind is
			// sent from that one package.
			if (!context.getPackageName().equals(highest)) {
				Log.d(TAG, "not hightest package return");
				return;
			}

			String pkgName = intent.getData().getSchemeSpecificPart();
			// An update reinstall carries REPLACING true; the app then stays bound and nothing is
			// unregistered.
			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
					false);
			Log.d(TAG, "start for ACTION_PACKAGE_REMOVED,replacing:"
					+ replacing + " ,packageName: " + pkgName);

			// 如果卸载，但APP与推送有关联，则需要解绑
			if (!replacing) {
				PNSAppManager appMgr = PNSAppManager.getInstance(context);
				PNSApp app = appMgr.getAppInfoByName(pkgName);
				if (app != null) {
					// This package never sends an unregister for itself from here.
					if (!context.getPackageName().equals(app.getPkgName())) {
						Log.i(TAG, "unregister registered push client : "
								+ pkgName);
						BroadcastSender.sendUnregisterBroadcast(context, app);
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the thread that startService creates for each broadcast; the operation string
	 * chooses the restore path.
	 */
	public class StartRunnable implements Runnable {
		private Context mContext;
		private String operation;
		public StartRunnable(Context context, String op) {
			mContext = context;
			operation = op;
		}
		
		@Override
		public void run() {
			if(Utility.isCompeteClose()) {
				startServiceHeartbeat(mContext);
			} else {
				// 检查service 是否需要恢复
				if (operation.equals("network")) {
					ServiceHelper.startServiceByNetwork(mContext);
				} else {
					ServiceHelper.checkAndStartService(mContext);
				}
			}
		}
	}
	
	/**
	 * 同步服务
	 * 
	 * @param context
	 * @param intent
	 */
	protected void syncProcess(Context context, Intent intent) {
		try {
			String syncFrom = intent.getStringExtra(PushAction.EXTRA_SYNC_FROM);

			Log.i(TAG, "onReceive syncProcess : " + syncFrom);

			// Sync broadcasts sent by this same package are ignored, so a package does not
			// re-apply its own change.
			if (context.getPackageName().equals(syncFrom)) {// 发送端与接收端包名一样，过滤掉
				return;
			}

			PNSApp app = intent.getParcelableExtra(PushAction.EXTRA_SYNC_DATA);

			// The status defaults to 0 when the extra is missing and is passed to syncBind
			// unchanged.
			int type = intent.getIntExtra(PushAction.EXTRA_SYNC_STATUS, 0);

			if (app != null) {
				PNSAppManager.getInstance(context).syncBind(type, app);
			}
		} catch (Exception e) {
			PNSLoger.e(TAG, e.toString());
		}
	}

    private void startService(Context context, String op) {
		new Thread(new StartRunnable(context, op)).start();
    }
}
