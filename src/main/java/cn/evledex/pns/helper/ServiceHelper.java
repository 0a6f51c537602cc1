/*
 * Finds which package should host the push service, checks whether its RPushService is running,
 * and starts it with explicit intents when needed. The target comes from Utility: a stored enabled
 * package and the actual highest-priority package derived from it. When those two disagree, the
 * stored package is sent a restart request first. Every start goes through startPushService, which
 * does nothing for an empty package name and swallows failures. Intents from createIntent carry
 * the caller's package, priority and a broadcast PendingIntent, so the receiving side can tell who
 * asked.
 */
package cn.evledex.pns.helper;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.service.RPushService;

import java.util.Iterator;
import java.util.List;

public class ServiceHelper {
	/**
	 * Upper bound on how many running services are read from ActivityManager when looking for
	 * RPushService.
	 */
	public static final int MAX_NUM = 500;
	private final static String TAG = "ServiceHelper";

	public static void startService(Context context) {
		PNSLoger.d(TAG, "--- Start Service from " + context.getPackageName());
		// A pending restart flag takes the restartService path and is then cleared, so it fires
		// once; otherwise the normal check runs.
		boolean restart = PushHelper.PstSharedPreferences.getNeedRestart(context);
		if (restart) {
			PNSLoger.d(TAG, "--- Start Service "+" restartService " + context.getPackageName());
			restartService(context);
			PushHelper.PstSharedPreferences.putNeedRestart(context,false);
		}else {
			checkAndStartService(context);
		}
	}
	
	/**
	 * 检查推送服务是否停止了，如果停止了则重新启动
	 * @param context
	 */
	public static void checkAndStartService(Context context) {
		String highPriorityApp = Utility.getServiceEnablePackage(context);
		String actualHighPriorityApp = Utility.getHighPriorityApp(context, highPriorityApp);
		// Stored and actual high-priority packages disagree: send a restart to the stored one.
		// When the stored one is empty, startPushService skips it.
		if (TextUtils.isEmpty(highPriorityApp) || !highPriorityApp.equals(actualHighPriorityApp)) {
			PNSLoger.d(TAG,"curPkg in checkAndStartPushService: " + highPriorityApp);
			startServiceByPackageName(context, highPriorityApp);
		}
		boolean running = false;
		ActivityManager activityManager;
		List<ActivityManager.RunningServiceInfo> runningServices;
		try {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			runningServices = activityManager.getRunningServices(ServiceHelper.MAX_NUM);
			// Running stays false when there is no target package or no service list. Any
			// exception while querying also leaves it false, so a start follows.
			if (TextUtils.isEmpty(actualHighPriorityApp) || runningServices == null || runningServices.isEmpty()) {
				running = false;
			} else {
				Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices.iterator();
				while (iterator.hasNext()) {
					ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
					String runningPkgName = runningServiceInfo.service.getPackageName();
					// A match needs both RPushService's class name and the target package, so the
					// same service running in another app does not count.
					if (RPushService.class.getName().equals(runningServiceInfo.service.getClassName())
							&& actualHighPriorityApp.equals(runningPkgName)) {
						running = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			PNSLoger.e(TAG,"error:" + e.getMessage());
		}
		PNSLoger.d(TAG, "checkAndStartPushService, running is " + running);
		if (!running) {
			Intent intent = new Intent();
			// An empty intent has no action, so startServiceByIntent replaces it with
			// createIntent's default.
			startServiceByIntent(context, intent);
		}
	}

	public static void startServiceByPackageName(Context context, String pkgName) {
		Intent intent = createIntent(context);
		intent.putExtra(PushAction.EXTRA_METHOD, PushAction.METHOD_RESTART);
		if (!TextUtils.isEmpty(pkgName) && pkgName.equals(context.getPackageName())){
			// When the target is the caller itself, the priority extra from createIntent is
			// overwritten with Long.MAX_VALUE under the same key.
			intent.putExtra(PushAction.EXTRA_PRIORITY, Long.MAX_VALUE);
		}
		startPushService(context, intent, pkgName);
	}

	public static void startServiceByIntent(Context context, Intent intent) {
		// A null or action-less intent becomes a fresh default intent. The target is always the
		// actual highest-priority package, whatever intent is passed.
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			intent = createIntent(context);
		}
		String highPriorityApp = Utility.getServiceEnablePackage(context);
		String actualHighPriorityApp = Utility.getHighPriorityApp(context, highPriorityApp);
		PNSLoger.d(TAG,"package: " + actualHighPriorityApp);
		startPushService(context, intent, actualHighPriorityApp);
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(PushAction.PNS_METHOD);
		// Lets the intent match components of packages that are in the stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent app = null;
		try {
			// The receiver reads this broadcast PendingIntent's target package to identify the
			// sender. If creation throws, the extra is null and the receiver sees no sender
			// package.
			app = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		} catch (Exception e) {
			PNSLoger.e(TAG,"createIntent error:" + e.getMessage());
		}
		intent.putExtra(PushAction.EXTRA_APP, app);
		intent.putExtra(PushAction.EXTRA_PACKAGE_NAME, context.getPackageName());
		intent.putExtra(PushAction.EXTRA_PRIORITY, Utility.getPriorityLong(context));
		return intent;
	}

	private static void startPushService(Context context, Intent intent, String pkgName) {
		if (!TextUtils.isEmpty(pkgName)) {
			intent.setPackage(pkgName);
		}
		PNSLoger.i(TAG,"startPushService go on pkgName = " + pkgName);
		try {
			if (!TextUtils.isEmpty(pkgName)) {
				// Fixes the component to the push service name inside the target package. With no
				// package, no service is started at all.
				intent.setClassName(pkgName, PushAction.PNS_SERVICE_NAME);
				context.startService(intent);
				PNSLoger.d(TAG,"startPushService by startService");
			}
		} catch (Exception e) {
			PNSLoger.d(TAG,"START SERVICE E: " + e);
		}
	}

	public static void restartService(Context context) {
		if (context == null) {
			return;
		}
		if (!Utility.isCompeteClose()) {
			String curPkg = Utility.getServiceEnablePackage(context);
			long priority = Utility.getPriorityLongByPackage(context, curPkg);
			// Another app holds the service with a lower priority than this one, so restart it.
			// For example, a stored priority of 5 against ours at 9 restarts it; at 9 or above,
			// nothing happens.
			if(!TextUtils.isEmpty(curPkg) && !curPkg.equals(context.getPackageName()) && priority < Utility.getPriorityLong(context)){
				startServiceByPackageName(context, curPkg);
			} else if (TextUtils.isEmpty(curPkg) || curPkg.equals(context.getPackageName())) {
				// No holder, or this app is the holder: send a restart to every package from the
				// running-service query except this one.
				List<String> packageNames = Utility.queryRunningServicePackages(context);
				for (String pkgName : packageNames) {
					if (!context.getPackageName().equals(pkgName)) {
						startServiceByPackageName(context, pkgName);
					}
				}
			}
		} else {
			// With competing closed, only this app's own service is restarted.
			startServiceByPackageName(context, context.getPackageName());
		}
	}
	
	/**
	 * 检查推送服务是否停止了，如果停止了则重新启动
	 * @param context
	 */
	public static void startServiceByNetwork(Context context) {
		String highPriorityApp = Utility.getServiceEnablePackage(context);
		String actualHighPriorityApp = Utility.getHighPriorityApp(context, highPriorityApp);
		if (TextUtils.isEmpty(highPriorityApp) || !highPriorityApp.equals(actualHighPriorityApp)) {
			PNSLoger.d(TAG,"curPkg in startServiceByNetwork: " + highPriorityApp);
			startServiceByPackageName(context, highPriorityApp);
		}
		boolean running = false;
		ActivityManager activityManager;
		List<ActivityManager.RunningServiceInfo> runningServices;
		try {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			runningServices = activityManager.getRunningServices(ServiceHelper.MAX_NUM);
			if (TextUtils.isEmpty(actualHighPriorityApp) || runningServices == null || runningServices.isEmpty()) {
				running = false;
			} else {
				Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices.iterator();
				while (iterator.hasNext()) {
					ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
					String runningPkgName = runningServiceInfo.service.getPackageName();
					if (RPushService.class.getName().equals(runningServiceInfo.service.getClassName())
							&& actualHighPriorityApp.equals(runningPkgName)) {
						running = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			PNSLoger.e(TAG,"error:" + e.getMessage());
		}
		PNSLoger.d(TAG, "startServiceByNetwork, service running is " + running);
		if (!running) {
			Intent intent = new Intent();
			startServiceByIntent(context, intent);
		}else {
			// Running implies a non-empty target package. When this app is the target, its own
			// RPushService is started again directly by class.
			if(actualHighPriorityApp.equals(context.getPackageName())){
				PNSLoger.i(TAG,"start service by network broadcast");
				Intent rpushService = new Intent();
				rpushService.setClass(context, RPushService.class);
				rpushService.setPackage(actualHighPriorityApp);
				rpushService.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				context.startService(rpushService);
			}
		}
	}

	/**
	 * 在push进程启动本地的服务
	 * 
	 * @param context
	 * @param intent
	 */
	public static void startInsideServiceByIntent(Context context, final Intent intent) {
		// This app's own package is the target. The start runs on a new thread, and the caller
		// does not wait for it.
		final String pkgName = context.getPackageName();
		Thread startThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The passed intent is changed in place: its package and component are
				// overwritten.
				ServiceHelper.startPushService(context, intent, pkgName);
			}
		});
		startThread.start();
	}
}
