/*
 * Reports analytics events to two agents, Umeng's MobclickAgent and MobileAgent, giving each the
 * same event id and one flattened label string. onEvent builds the label from a map supplied by
 * the caller. onClickEvent builds it from the current account, the event name and the device
 * identifiers from DeviceManager. The string constants are the event ids that callers pass in.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.util.Log;

import cn.evledex.maillauncher.MailLauncherApplication;

import com.chinaMobile.smsmm.MobileAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;

public class CustomerEventUtils {
	public static final String TAG = "CustomerEventUtils";
	public static final String ACCOUNTLOGIN = "QLB_Accountlogin";
	public static final String SWITCHMAILBOX = "QLB_Switchmailbox";
	public static final String CANCELLOGIN = "QLB_Cancellogin";
	public static final String SMSLOGIN = "QLB_SMSlogin";
	public static final String SCANNING = "QLB_Scanning";
	public static final String REGISTERED = "QLB_Registered";
	public static final String FORGETPASSWORD = "QLB_Forgetpassword";
	public static final String SETSAVEPASSWORD = "QLB_rememberingpassword";
	public static final String CANCLESAVEPASSWORD = "QLB_cancelrememberingpassword";
	public static final String SEEPASSWORD = "QLB_showenterpassword";
	public static final String HIDEPASSWORD = "QLB_hideenterpassword";
	public static final String CONFIRMLOGIN = "QLB_Confirmlogin";
	public static final String CANCELSCAN = "QLB_Cancelscan";
	public static final String QLB_Mail = "QLB_Mail";
	public static final String QLB_Postoffice = "QLB_Postoffice";
	public static final String SMSLOGIN_SUCCESS = "QLB_SMSloginsuccess";
	public static final String MMSDK_E_LOGIN = "QLB_Accountloginsuccess";
	public static final String MMSDK_UPDATE = "QLB_AccountUpdate";
	public static final String QLB_Addressbook = "QLB_Addressbook";
	public static final String QLB_Message = "QLB_Message";
	public static final String QLB_Cloudscloud = "QLB_Cloudscloud";
	public static final String QLB_Calendar = "QLB_Calendar";
	public static final String QLB_Download = "QLB_Download";
	public static final String QLB_Recommended = "QLB_Recommended";
	public static final String QLB_ARentrance = "QLB_ARentrance";
	public static final String QLB_Setup = "QLB_Setup";
	public static final String MOBILE_AUTO_LOGIN = "QLB_localphonenumberlogin";
	public static final String SCAN_INSIDE = "QLB_scanninginside";
	public static final String GETCODE = "QLB_Getcode";
	public static final String CALL_QLB_SERVICE_SUCCESS = "QLB_callQLBservice_success";
	public static final String CALL_QLB_APP_SUCCESS = "QLB_callQLBapp_success";
	public static final String CLICK_AD = "QLB_ad";
	public static final String CALL_PE = "QLB_callPE";

	/**
	 * 按键值对拼接标签后上报统计事件
	 */
	public static void onEvent(Context context, String eventId, HashMap<String, String> eventLabel) {

		StringBuffer labelBuffer = new StringBuffer();

		// HashMap order is unspecified and no separator goes between pairs, so {a=1, b=2} may
		// become "a: 1b: 2" or "b: 2a: 1"; a null map throws NullPointerException here.
		for (Iterator<String> iterator = eventLabel.keySet().iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			String value = eventLabel.get(key);
			labelBuffer.append(key + ": ");
			labelBuffer.append(value);
		}
		String label = labelBuffer.toString();
		// Both agents receive the identical id and label.
		MobclickAgent.onEvent(context, eventId, label);
		MobileAgent.onEvent(context, eventId, label);
	}

	/***
	 * 点击统计
	 */
	public static void onClickEvent(Context context, String eventName) {
		StringBuffer eventLabel = new StringBuffer();
		// The label begins with the user account and the event name, each behind its own caption,
		// separated by a comma.
		eventLabel.append("手机号码: ").append(UserUtils.getUserAccount());
		eventLabel.append(",业务名称: ").append(eventName);
		// The IMSI follows the event name directly, with no caption or comma; the IMEI then
		// follows its own caption, so for name "X", IMSI "i" and IMEI "m" the label ends with
		// "Xi,IMEI号: m".
		eventLabel.append(DeviceManager.getIMSI()).append(",IMEI号: ")
				.append(DeviceManager.getIMEI());
		String label = eventLabel.toString();
		Log.d(TAG, "LoginEvent::" + label);
		
		// Here MobileAgent is called before MobclickAgent; the channel log lines only read
		// PackageUtils and do not change what is sent.
		MobileAgent.onEvent(context, eventName, label);
		Log.d(TAG, "package mm_channel::" + PackageUtils.getChannel(MailLauncherApplication.appContext));
		MobclickAgent.onEvent(context, eventName, label);
		Log.d(TAG, "package umeng_channel::" + PackageUtils.getChannel(MailLauncherApplication.appContext));
	}
}
