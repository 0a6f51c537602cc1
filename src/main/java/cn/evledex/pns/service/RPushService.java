/*
 * Android service that hosts the push runtime and decides at creation, and again at each start,
 * whether to keep running. onCreate asks PushSDK whether the service may run and stops at once if
 * not. Otherwise it arms the daemon monitors according to NDK status and API level, and prepares
 * AoeHelper on a background thread. onStartCommand re-checks through PushSDK.handleOnStart and,
 * only on the first start after creation, passes the intent to processIntent to choose the
 * BusinessManager launch mode. The shared isExit flag tells onDestroy whether to kill the whole
 * process after PushSDK.destroy.
 */
package cn.evledex.pns.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.evledex.pns.business.BusinessManager;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushHelper;
import cn.evledex.pns.helper.PushSDK;
import cn.evledex.pns.helper.PushSetting;
import cn.evledex.pns.monitor.AoeHelper;
import cn.evledex.pns.monitor.MonitorManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RPushService extends Service {

	private final String TAG = "RPushService";

	/**
	 * Count of onBind calls minus onUnbind calls, exposed through getBinderCount.
	 */
	private int mBindCount = 0;

	/**
	 * Holds PushSDK's latest answer, where true means keep running; if it is true at onDestroy,
	 * the process is killed.
	 */
	private boolean isExit = false;

	/**
	 * Set at the end of a successful onCreate and consumed by the first onStartCommand, so
	 * processIntent runs once per creation.
	 */
	private AtomicBoolean isFristCreate = new AtomicBoolean(false);

	private Handler mHandler = new Handler();

	/**
	 * Posted on mHandler for a delayed stop; each onStartCommand cancels a pending one.
	 */
	private ExitRunnable exitRunable = new ExitRunnable(this);

	public int getBinderCount() {
		return mBindCount;
	}

	@Override
	public IBinder onBind(Intent intent) {
		mBindCount++;
		PNSLoger.d(this.TAG, "onBind(" + mBindCount + "), intent="
				+ intent + " cur: " + getApplicationContext().getPackageName() 
				+ " initSuc: " + isExit);
		// No IBinder is returned; binding only changes mBindCount.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mBindCount--;
		PNSLoger.d(this.TAG, "onUnbind(" + mBindCount + "), intent="
				+ intent);
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();

        PushSetting.setContext(getApplicationContext());
        PNSLoger.setEnable(PushHelper.PackageSharedPreferences.getDebugStatus(getApplicationContext()));
		PNSLoger.d(TAG, "onCreate from : " + getPackageName());
		// A false result means this package must not run the service, so it stops immediately.
		isExit = PushSDK.getInstance(this).isCanCreate();
		
		if (!this.isExit) {
			exitOnDestroy(true, true);
		} else {
            int sdkInt = Build.VERSION.SDK_INT;

            PNSLoger.d(TAG,"Build.MODEL: "+ Build.MODEL);

            if (!PushHelper.PackageSharedPreferences.getNDKStatus(this)) {
                PNSLoger.d(TAG,"openndkyes");
                // When getNDKStatus is false, API levels above LOLLIPOP_MR1 only set the flag;
                // older levels run doDaemon before setting it and startAssistDaemon after.
                if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    isFristCreate.set(true);
                } else {
                    MonitorManager.getInstance(getApplicationContext()).doDaemon();
                    isFristCreate.set(true);
                    MonitorManager.getInstance(getApplicationContext()).startAssistDaemon();
                }
            } else{
                PNSLoger.d(TAG,"openndkno ");
                isFristCreate.set(true);
            }

            new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs on its own thread and swallows any exception, so onCreate neither
						// waits for it nor fails because of it.
						AoeHelper.prepare(RPushService.this);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			// A sticky restart can deliver a null intent; an empty intent keeps the later extra
			// lookups working.
			intent = new Intent();
		}

		// Cancels any delayed exit posted by exitOnDestroy, because a new start should keep the
		// service running.
		mHandler.removeCallbacks(exitRunable);

		try {
			this.isExit = PushSDK.getInstance(this).handleOnStart(intent);

			if (!this.isExit) {
				exitOnDestroy(true, true);
				return Service.START_NOT_STICKY;
			}

			// getAndSet(false) lets only the first start after onCreate reach processIntent; later
			// starts only re-run handleOnStart.
			if (this.isFristCreate.getAndSet(false)) {
					processIntent(intent);
			}
		} catch (Exception e) {
			PNSLoger.e(TAG, "error : " + e.getMessage());
			exitOnDestroy(true, true);
			return Service.START_NOT_STICKY;
		}

		PNSLoger.i(TAG, "onStartCommand success");
		return Service.START_STICKY;
	}

    public void processIntent(Intent intent){
		if (intent != null) {
			String method = intent.getStringExtra(PushAction.EXTRA_METHOD);
			// Launch mode 1 is used only for METHOD_START with a PendingIntent that targets this
			// package; a missing or foreign PendingIntent, or any other start, uses mode 2.
			if (!TextUtils.isEmpty(method) && method.equals(PushAction.METHOD_START)) {
				PendingIntent pi = intent
						.getParcelableExtra(PushAction.EXTRA_APP);
				if (pi == null) {
					PNSLoger.i(TAG, "Unknown startup mode");
					BusinessManager.getInstance(this).launch(2);
				} else if (TextUtils.equals(getPackageName(),
						pi.getTargetPackage())) { // 和pi携带的包名比较，true表示服务被客户端APP启动
					PNSLoger.i(TAG, "Start service initialization");
					BusinessManager.getInstance(this).launch(1); // 启动服务
				} else {
					PNSLoger.i(TAG, "other APP start service");
					BusinessManager.getInstance(this).launch(2);
				}
			} else {
				PNSLoger.i(TAG, "BroadcastReceiver or other way to recover");
				BusinessManager.getInstance(this).launch(2);
			}
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		PNSLoger.d(TAG, "onDestroy from : " + getPackageName());

		this.isFristCreate.set(false);

		PushSDK.destroy();

		if (this.isExit) {
			// Kills the whole app process, not only the service, when isExit is true.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Clears the first-create flag so processIntent cannot run, records isExit for onDestroy, and
	 * stops either now or after 1000 ms through mHandler; every call in this class passes true,
	 * true, so the following onDestroy kills the process.
	 */
	private void exitOnDestroy(boolean isExit, boolean immediate) {
		PNSLoger.d(TAG, "stopSelf : exitOnDestroy=" + isExit
				+ ",--- immediate=" + immediate);
		this.isFristCreate.set(false);
		this.isExit = isExit;
		if (immediate) {
			this.exitRunable.run();
		} else {
			mHandler.removeCallbacks(exitRunable);
			mHandler.postDelayed(exitRunable, 1000);
		}
	}

	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(40);
		if (runningService.size() > 0) {
			for (int i = 0; i < runningService.size(); i++) {
				if (runningService.get(i).service.getClassName()
						.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
		}
		return isWork;
	}

	public class ExitRunnable implements Runnable {
		private RPushService mService = null;

		public ExitRunnable(RPushService service) {
			mService = service;
		}

		@Override
		public void run() {
			mService.stopSelf();
		}

	}
}
