/*
 * Captures a requesting app's package, id and key from an Intent's extras; the package is the
 * target of the PendingIntent extra and stays empty when that extra is absent.
 */
package cn.evledex.pns.data;

import android.app.PendingIntent;
import android.content.Intent;

import cn.evledex.pns.data.constant.PushAction;

public class AuthInfo {
	
	public String mPackageName = "";	// 请求安装包应用名
	public String mAppId = ""; 	 	// 应用ID
	public String mAppKey = ""; 	 	// 应用Key
	
	public AuthInfo() {
	}
	
	public AuthInfo(Intent intent) {
		PendingIntent appPendingIntent = intent.getParcelableExtra(PushAction.EXTRA_APP);
		if(appPendingIntent != null) {
			mPackageName = appPendingIntent.getTargetPackage();
		}
		// These overwrite the empty defaults, so a missing extra leaves null here.
		mAppId = intent.getStringExtra(PushAction.EXTRA_APP_ID);
		mAppKey = intent.getStringExtra(PushAction.EXTRA_APP_KEY);
	}
	
	@Override
	public String toString() {
		return "mPackageName: " + mPackageName + ", mAppId: " + mAppId + ", mAppKey: " + mAppKey;
	}
}
