/*
 * Receives push method requests as intents and routes each one to auth, bind, unbind or report
 * handling. Auth is sent straight over the live push connection. Bind and unbind get a runnable
 * from the HTTP proxy and run it on a small shared thread pool. The auth and bind checks compare
 * the current device id with the cached one and clear the stored status before sending again, so a
 * changed device forces a fresh request. Bind also tracks which package it was made for and when.
 */
package cn.evledex.pns.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.connect.PNSConnection;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.http.PNSHttpApi;
import cn.evledex.pns.util.DeviceUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RegistrationManager {
	private static final String TAG = "RegistrationManager";
	/**
	 * Volatile, so the double-checked locking in getInstance never hands another thread a
	 * half-built instance.
	 */
	private static volatile RegistrationManager mRegistrationManager = null;
	private Context mContext = null;
	/**
	 * Bounded pool of three core threads, five at most, with five queued tasks. Past that, execute
	 * throws RejectedExecutionException under the default policy.
	 */
	private ThreadPoolExecutor mExeServ = null;
	private static final long SIZE_KB = 1024;

	private static final int CORE_POOL_SIZE = 3;
	private static final int MAXIMUM_POOL_SIZE = 5;

	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);
		
		public Thread newThread(Runnable r) {
			// 128 * 1024 = 131072 bytes; the Thread constructor treats this as a request that the
			// VM may ignore.
			final long STACK_SIZE = 128 * SIZE_KB;

			Thread thread = new Thread(null,r,"Registration AsyncTask #"+mCount.getAndIncrement(),STACK_SIZE);
			// Priority 4, one below normal, so background HTTP work yields to other threads.
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	};

	private RegistrationManager(Context context) {
		this.mContext = context;
		// The keep-alive of 0 ms applies only to threads above the core three, which exit as soon
		// as they go idle.
		mExeServ = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
				0L, TimeUnit.MILLISECONDS, sWorkQueue, sThreadFactory);
	}

	/**
	 * Only the first caller's context is kept; once the instance exists, later contexts are
	 * ignored.
	 */
	public static RegistrationManager getInstance(Context context) {
		if (mRegistrationManager == null) {
			synchronized (RegistrationManager.class) {
				if (mRegistrationManager == null) {
					mRegistrationManager = new RegistrationManager(context);
				}
			}
		}
		return mRegistrationManager;
	}

	/**
	 * Dispatches the method request carried by the intent
	 * 
	 * @param intent
	 */
	public void onProcess(Intent intent) {
		String action = intent.getAction();
		String method = intent.getStringExtra(PushAction.EXTRA_METHOD);
		PendingIntent app = intent.getParcelableExtra(PushAction.EXTRA_APP);
		// Stays empty when no PendingIntent came with the request; otherwise the sender's package
		// is read from the PendingIntent's target package.
		String toPackageName = "";
		if(app != null){
			toPackageName = app.getTargetPackage();
		}
		
		// Requests with any other action or with no method are dropped; unknown methods also fall
		// through with no effect.
		if (PushAction.PNS_METHOD.equals(action) && !TextUtils.isEmpty(method)) {
			if (method.equals(PushAction.METHOD_AUTH_ACTION)) {
				checkAuth();
			} else if (PushAction.METHOD_BIND.equals(method)) {
				onBind();
			} else if (method.equals(PushAction.METHOD_BIND_ACTION)){
				 checkBind(toPackageName);
			} else if (PushAction.METHOD_UNBIND.equals(method)) {
				onUnbind(intent.getStringExtra(PushAction.UID));
			} else if (PushAction.METHOD_UNBIND_APP.equals(method)) {
				onUnbindApp();
			} else if (PushAction.EXTRA_REPORT.equals(method)) {
				report();
			}
		}
	}
	
	
	public void onClose() {
		
	}
	

	/**
	 * Sends the device auth data over the push connection
	 * 
	 */
	private void onAuth() {
		PNSConnection connection = PushSDK.getInstance(mContext).getPNSConnection();
		// There is no retry: if the connection is down, the auth packet is skipped and only
		// logged.
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(PNSDataManager.getDeviceAuthData(mContext));
		}else {
			PNSLoger.d(TAG,"<<< on Auth Fail: connection is no connected ");
		}
	}
	
	
	/**
	 *   auth
	 *  
	 */
	private void checkAuth() {
		PNSLoger.d(TAG,"<<< METHOD_Check_Auth: ");
		// Already authed: auth is sent again only when the device id changed, after clearing the
		// flag and caching the new id. An unchanged id sends nothing.
		if (PushHelper.PackageSharedPreferences.getAuthStatus(mContext)) {
			PNSLoger.v(TAG, "Application is authed,check DeviceToken...");
			String cid = DeviceUtils.getCid(mContext);
			String cidCache = PushSetting.getDeviceId(mContext);
			if (!cid.equals(cidCache)) {
				PushHelper.PackageSharedPreferences.putAuthStatus(mContext, false);
				PushSetting.putDeviceId(mContext, DeviceUtils.getCid(mContext));
				onAuth();
			}
		} else {
			onAuth();
		}
	}
	
	

	/**
	 * Handles request bind
	 * 
	 */
	private void onBind() {
		PNSLoger.d(TAG,"<<< METHOD_BIND: ");
		// The proxy may return null, and then nothing is sent. Otherwise the HTTP call runs on the
		// pool, not on the caller's thread.
		Runnable task = PNSHttpApi.getProxy(mContext).sendBind();
		if(task!=null){
		   mExeServ.execute(task);
		}else {
			PNSLoger.d(TAG,"ignore send ");
		}
	}
	
	/**
	 *  Binds again when not bound, when the bind is expired or invalid, or when the highest application changed
	 */
	private void checkBind(String packageName) {
		PNSLoger.d(TAG,"<<< METHOD_CHECK_BIND: ");
		if(PushHelper.PackageSharedPreferences.getBindStatus(mContext)){
			// Bound but with no cached package yet: treated as the initial state and left as it
			// is.
			if(TextUtils.isEmpty(PushHelper.PackageSharedPreferences.getBindCache(mContext))){
				PNSLoger.v(TAG, "Application is init ");
			}else {
				PNSLoger.v(TAG, "Application is binded ,check bind status...");
				String cid = DeviceUtils.getCid(mContext);
				String cidCache = PushSetting.getDeviceId(mContext);
				// Same device: rebind when older than 48 hours. Otherwise rebind only when the
				// caller's package differs from the cached one, caching the new package first.
				if (cid.equals(cidCache)) {
					if(isExpireBind()){
						PNSLoger.v(TAG, "Application bind status is expired or invalid...");
						PushHelper.PackageSharedPreferences.putBindStatus(mContext, false);
						PushSetting.putDeviceId(mContext, DeviceUtils.getCid(mContext));
						onBind();
					}else if (!PushHelper.PackageSharedPreferences.getBindCache(mContext).equals(packageName)){
						PNSLoger.v(TAG, "Highest Application change,rebind...");
						PushHelper.PackageSharedPreferences.putBindStatus(mContext, false);
						PushHelper.PackageSharedPreferences.putBindCache(mContext, packageName);
						onBind();
					}
				}else {
					// Device id changed: clear the bind status, cache the new id and bind again.
					PNSLoger.v(TAG, "Application bind status is expired or invalid...");
					PushHelper.PackageSharedPreferences.putBindStatus(mContext, false);
					PushSetting.putDeviceId(mContext, DeviceUtils.getCid(mContext));
					onBind();
				}
			}
		}else {
			// Not yet bound: the bind task is queued before the package is cached, so the cache
			// write may land before or after the request runs.
			onBind();
			PushHelper.PackageSharedPreferences.putBindCache(mContext,packageName);
		}
	}
	

	/**
	 * Handles request unbind
	 * 
	 */
	private void onUnbind(String uid) {
		PNSLoger.d(TAG,"<<< METHOD_UNBIND: ");
		// Unlike onBind, a null task here is skipped without a log line.
		Runnable task = PNSHttpApi.getProxy(mContext).sendUnBind(uid);
		if(task!=null){
		   mExeServ.execute(task);
		}
	}
	
	/**
	 * unbind app
	 * 
	 */
	private void onUnbindApp() {
		PNSLoger.d(TAG,"<<< METHOD_UNBIND_APP: ");
	}

	
	/**
	 * report
	 * 
	 */
	private void report() {
		PNSLoger.d(TAG,"<<< METHOD_REPORT");
	}
	
	/**
	 * A bind expires after 48 hours; a clock earlier than a fixed point also counts as expired
	 * 
	 * @return
	 */
	private boolean isExpireBind() {
		long currentTime = System.currentTimeMillis();
		// 48*60*60*1000 = 172,800,000 ms, which fits in an int. A bind stored 49 hours ago gives
		// 176,400,000, which is larger, so it counts as expired.
		if(currentTime - PushHelper.PackageSharedPreferences.getBindTime(mContext) > 48*60*60*1000){
			return true;
		}else if(currentTime < 1463707615448L){
			return true;
		}
		return false;
	}

	
	
}
