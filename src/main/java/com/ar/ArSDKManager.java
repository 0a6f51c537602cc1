/*
 * Process-wide singleton that holds the session id, the key, the phone number and a UI callback
 * for the AR SDK, and starts the check of whether AR is open for an app. checkArOpen first needs
 * both a gravity sensor and a magnetic field sensor. Without them it reports false to the listener
 * and stops; otherwise it passes the appid and the listener to a new ArOpenChecker.
 */
package com.ar;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ar.util.PNSLoger;
import com.ar.util.AppMetaDataReader;
import com.ar.view.ArOpenChecker;

public class ArSDKManager {
	private static final String TAG = "ArSDKManager";

	private String msid;

	private String mrmkey;

	private String phone;

	private UIRequst muireq;

	private static ArSDKManager instance;

	private ArSDKManager() {

	}

	/**
	 * Synchronized lazy creation, so concurrent first calls get the same instance.
	 */
	public static synchronized ArSDKManager getInstance() {
		if (instance == null) {
			instance = new ArSDKManager();
		}
		return instance;
	}

	/**
	 * The values are only stored here; the getters return whatever was set last, or null before
	 * any call.
	 */
	public void setSession(String sid, String rmkey) {
		msid = sid;
		mrmkey = rmkey;
	}

	public void setPhone(String p) {
		phone = p;
	}

	public UIRequst getUIRequst() {
		return muireq;
	}

	public void setUIRequestHandle(UIRequst req) {
		muireq = req;
	}

	public String getPhone() {
		return phone;
	}

	public String getSid() {
		return msid;
	}

	public String getRMkey() {
		return mrmkey;
	}

	private ArOpenChecker mCheck;
	private ArOpenListener mlistenner;

	private static final String key_app_id = "app_id";
	private static final String key_app_secret = "app_secret";

	String appsource;

	public String getAppid(Context context) {
		return AppMetaDataReader.read(context, key_app_id);
	}

	public String getAppSecret(Context context) {
		return AppMetaDataReader.read(context, key_app_secret);
	}

	public void checkArOpen(Activity context, String appid, ArOpenListener listen) {
		mlistenner = listen;
		PNSLoger.setPkgName(context.getPackageName());
		PNSLoger.d(TAG, "checkAR:" + ArVersion.Version + "," + ArVersion.appendString);
		if (!checkSensorOk(context)) {
			listen.notifyAr(false, "sensor nook");
			return;
		}
		// Each call replaces the previous checker with a new one.
		mCheck=new ArOpenChecker(context, appid, listen);
		mCheck.check();
	}

	private boolean checkSensorOk(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Activity.SENSOR_SERVICE);
		Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors must exist; if either is missing, the check fails.
		boolean sok = gravitySensor != null && magneticSensor != null;
		PNSLoger.mustShowMsg(TAG, "sensorok==" + sok);
		return sok;
	}
	public interface ArOpenListener {
		/** 是否开通 */
		public void notifyAr(boolean isOpen, String msg);
	}
	public interface UIRequst {
		public void toLogin();

		public void toLookEmail(Context c);
	}
}
