/*
 * Handles the steps after a successful login. It binds the user's phone number for push,
 * broadcasts that number inside the app, and asks LoginUtils for a dispatch URL. When
 * callback.onSuccess stores the URL in mailUrl, it signals the Handler with
 * MSG_DISMISS_LOGINDIALOG_ON_SUCCESS; jumpToWebView then decorates mailUrl and opens
 * WebViewActivity. The static fields comeFromNotification, notificationMID and targetMailLink are
 * shared by all instances; they decide which extra parameters go on the URL, and the notification
 * pair is cleared after one use. The class also builds the unread-mail notification from a JSON
 * response.
 */
package cn.evledex.maillauncher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import cn.evledex.common.util.TextUtil;
import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.account.LoginUtils;
import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.sdk.PushManager;

import java.util.Calendar;

import mail139.launcher.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtilDisp {

	private static final String TAG = "LoginUtilDisp";

	private Context mContext;

	/**
	 * Set only by the two-argument constructor; callback sends to it, so any instance that runs
	 * loginSuccess or autoLoginSuccess needs a Handler.
	 */
	private Handler mHandler;

	/**
	 * (1 << 16) + 2 = 65538 for the error message and (1 << 16) + 5 = 65541 for success; the
	 * receiving Handler must switch on these same values.
	 */
	private static final int MSG_DISMISS_LOGINDIALOG = (1 << 16) + 2;

	private static final int MSG_DISMISS_LOGINDIALOG_ON_SUCCESS = (1 << 16) + 5;

	// 是否是点击通知进入
	public static boolean comeFromNotification = false;

	// 通知中的mid
	public static String notificationMID = null;

	// 未读邮件通知的点击动作
	private static final String ACTION_NOTIFICATION_LAUNCHER = "mail139.launcher.notification.jump";

	/**
	 * Gates the mid and subscribeList parameters in jump and jumpToWebView.
	 */
	private boolean readMail = true;

	/**
	 * callback.onSuccess replaces this value with the dispatch URL; until then jumpToWebView would
	 * use this default.
	 */
	private String mailUrl = "http://html5.mail.example";

	public LoginUtilDisp(Context context) {
		this.mContext = context;
	}

	public LoginUtilDisp(Handler mHandler, Activity context) {
		this.mHandler = mHandler;
		this.mContext = context;
	}

	/**
	 * Appends the clientId parameter to mailUrl itself, so each call adds it again. It then
	 * composes a read-mail link in a local buffer under the same rules as jumpToWebView, clearing
	 * either the one-shot notification state or the stored mid.
	 */
	public void jump(String clientId) {

		mailUrl += "&clientId=" + "YOUR_CLIENT_ID";
		if (targetMailLink == null) {
			if (comeFromNotification && (notificationMID != null)) {
				StringBuffer readMailLink = new StringBuffer(mailUrl);
				readMailLink.append("&mid=").append(notificationMID);
				readMailLink.append("&id=readmail");
				// 一次性
				notificationMID = null;
				comeFromNotification = false;
			}

		} else {
			StringBuffer readMailLink = new StringBuffer(mailUrl);
			String mid = CookieConfig.getMid();
			if (readMail && !TextUtil.isEmpty(mid)) {
				readMailLink.append("&mid=").append(mid);
				readMailLink.append("&id=readmail");
				// Clearing the stored mid makes the read-mail target one-shot: the next link built
				// without a new mid carries no mail id.
				CookieConfig.setMid("");
			}
			if (readMail && TextUtil.isEmpty(mid)
					&& targetMailLink.contains("http://y.mail.example/s?v=")) {
				readMailLink.append("&id=subscribeList");
			}

		}

	}

	/**
	 * Binds the push uid to the phone number that CookieConfig holds for key, broadcasts it,
	 * stores it as the user's push number, then requests the dispatch URL; the result arrives
	 * asynchronously in callback.
	 */
	public void loginSuccess(String key, String clientId) {
		MailLauncherApplication.loginInProgress = false;

		// 设置推送相关信息
		// 1.绑定手机号

		MailLog.i("test", "startPush pushPhoneNumber"
				+ CookieConfig.getPushPhoneNumberFor(key));
		PushManager.getInstance(mContext).bindUid(
				CookieConfig.getPushPhoneNumberFor(key));
		sentPhoneNumber(CookieConfig.getPushPhoneNumberFor(key));

		CookieConfig
				.setUserPushPhoneNumber(CookieConfig.getPushPhoneNumberFor(key));

		LoginUtils.getDispatchUrl(callback);

	}

	/**
	 * onSuccess stores the URL in mailUrl before posting the message, so whatever the message
	 * triggers sees the new value. onError puts the error text in Message.obj for the handler.
	 */
	public LoginCallback callback = new LoginCallback() {

		@Override
		public void onSuccess(String responseData) {
			MailLog.i("test", "callback responseData: " + responseData);
			mailUrl = responseData;
			mHandler.sendEmptyMessage(MSG_DISMISS_LOGINDIALOG_ON_SUCCESS);
		}

		@Override
		public void onError(String code, String msg) {
			Log.d(TAG, "error:" + msg);
			// Message.obtain takes a Message from the global pool instead of allocating a new one.
			Message msgLast = Message.obtain();
			msgLast.obj = msg;
			msgLast.what = MSG_DISMISS_LOGINDIALOG;
			mHandler.sendMessage(msgLast);
		}
	};
	private static final int MSG_UNREADMAIL_QUERY_SUCCESS = (1 << 17) + 1;

	/**
	 * 自动登陆成功之后
	 */
	public void autoLoginSuccess() {
		MailLauncherApplication.loginInProgress = false;
		// 设置推送相关信息
		// 1.绑定手机号
		MailLog.i("test", "phone: " + UserUtils.getUmcPhoneNumber());
		PushManager.getInstance(mContext).bindUid(UserUtils.getUmcPhoneNumber());

		CookieConfig.setUserPushPhoneNumber(UserUtils.getUmcPhoneNumber());
		sentPhoneNumber(UserUtils.getUmcPhoneNumber());

		Intent i = new Intent("com.hmkcode.android.USER_ACTION");
		mContext.sendBroadcast(i);

		LoginUtils.getBrowserLoginDispatchUrl(callback);
	}
	
	/**
	 * setPackage restricts delivery of the broadcast to receivers inside this app's own package.
	 */
	private void sentPhoneNumber(String pushPhoneNumber) {
		MailLog.i("test", "sentPhoneNumber: " + pushPhoneNumber);
		Intent intent = new Intent();
		intent.putExtra("phoneNumber", pushPhoneNumber);
		intent.setAction("com.mail139.launcher.USER_LOGIN");
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	// 记录target
	public static String targetMailLink = null;

	/**
	 * 显示未读邮件通知
	 * 
	 * @param response
	 */
	public void showUnreadMailNotification(String response) {
		// The instance form always passes isAutoLogin = false, so its notification opens
		// WebViewActivity.
		showUnreadMailNotification(false, mContext, response);
	}

	/**
	 * 显示未读邮件通知
	 * 
	 * @param isAutoLogin
	 *            是否为silent方式登录
	 * @param context
	 * @param response
	 */
	public static void showUnreadMailNotification(boolean isAutoLogin,
			Context context, String response) {
		try {
			// The response must contain urmc, the unread count inserted as text, and qt, epoch
			// milliseconds; a missing key throws JSONException, which is caught below, and then no
			// notification is shown.
			JSONObject object = new JSONObject(response);
			String urmc = object.getString("urmc");
			long qt = object.getLong("qt");
			Calendar calendar = Calendar.getInstance(); // 默认是当前时间
																							
			calendar.setTimeInMillis(qt);
			// The minute is zero-padded but the hour is not, so a qt at 09:05 local time shows as
			// "9:05".
			String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
			String minute = String
					.valueOf(calendar.get(Calendar.MINUTE) > 9 ? calendar
							.get(Calendar.MINUTE)
							: "0" + calendar.get(Calendar.MINUTE));

			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.notification_mail);
			contentView.setTextViewText(R.id.txt_mail_comeFrom,
					context.getText(R.string.app_name_notify));
			contentView.setTextViewText(R.id.txt_mailContent,
					String.format("收到%s封新邮件", urmc));
			contentView.setTextViewText(R.id.txt_mailTime,
					String.format("%s:%s", hour, minute));

			Intent intent;
			// Silent logins open MainActivity with the silent-login extra, and others open
			// WebViewActivity with the notification extra; both clear activities above the target,
			// and NEW_TASK lets the start come from a non-activity context.
			if (!isAutoLogin) {
				intent = new Intent(context, WebViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Constant.COMEFROMNOTIFICATION, true);
			} else {
				intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Constant.COMEFROMSLIENTLOING, true);
			}
			NotificationUtil
					.getInstance()
					.init(context)
					.showNotification(
							100,
							R.mipmap.ic_launcher,
							null,
							context.getText(R.string.app_name_notify)
									.toString(), intent,
							String.format("收到%s封新邮件", urmc));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the final URL in a fixed order: https scheme, clientId, optional skin k, then either
	 * the target-based parameters or the one-shot notification mid. Every branch ends in
	 * jumpToWebViewActivity.
	 */
	public void jumpToWebView(Activity activity) {
		MailLog.i("test", "URL0: " + mailUrl);
		// 只把开头的 http: 换成 https:，clientId 接在本次的链接上，mailUrl 本身不变
		StringBuffer readMailLink = new StringBuffer(mailUrl.replaceFirst("^http:", "https:"));
		readMailLink.append("&clientId=" + "YOUR_CLIENT_ID");

		// The skin is read from CookieConfig on each call and stored in the shared
		// LoginUtils.skinPath; a null skin adds no k parameter.
		LoginUtils.skinPath = CookieConfig.getSkin();
		if (LoginUtils.skinPath != null)
			readMailLink.append("&k=").append(LoginUtils.skinPath);
		if (targetMailLink != null) {
			String mid = CookieConfig.getMid();
			if (readMail && !TextUtil.isEmpty(mid)) {
				readMailLink.append("&mid=").append(mid);
				readMailLink.append("&id=readmail");
				CookieConfig.setMid("");
			}
			// The subscription list is chosen only when there is no mid and the target link
			// contains the subscription prefix; when a mid exists, readmail takes its place.
			if (readMail && TextUtil.isEmpty(mid)
					&& targetMailLink.contains("http://y.mail.example/s?v=")) {
				readMailLink.append("&id=subscribeList");
			}
			MailLog.i("test", "readMailUrl: " + readMailLink.toString());
			jumpToWebViewActivity(activity, readMailLink.toString());
		} else {
			// Used only when no target link is recorded; the static pair is cleared after use, so
			// a later jump does not reopen the same mail.
			if (comeFromNotification && (notificationMID != null)) {
				readMailLink.append("&mid=").append(notificationMID);
				readMailLink.append("&id=readmail");
				MailLog.i("test", "comeFromNotification readMailUrl: "
						+ readMailLink);
				jumpToWebViewActivity(activity, readMailLink.toString());
				// 一次性
				notificationMID = null;
				comeFromNotification = false;
			} else {
				jumpToWebViewActivity(activity, readMailLink.toString());
			}
		}
	}

	public void jumpToWebViewActivity(Activity activity, String url) {
		MailLog.i("test", "jumpToWebViewActivity");
		// Saves the URL and the current time before starting the activity; the result returns to
		// the activity's onActivityResult under MainActivity.WEBVIEW_REQUEST_CODE.
		UserUtils.saveMailUrl(url); // 登陆成功后保存url
		UserUtils.saveLoginTime(System.currentTimeMillis() + "");
		Intent intent = new Intent();
		intent.setClass(activity, WebViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, MainActivity.WEBVIEW_REQUEST_CODE);
	}
}
