/*
 * Receives push messages and turns them into either a logout or a new-mail notification. Normal
 * messages reach handleMessage through onMessageReceived only while
 * MailLauncherApplication.blockNormalMessages is false, whereas complex messages always do. The
 * exit topic syncs a logout status and unbinds the account's push topics. Any other topic, while
 * receiveEnabled is set, has its content parsed as XML and is shown as a notification that opens
 * WebViewActivity with the message id. Clicking a push message opens MainActivity.
 */
package cn.evledex.maillauncher.broadcastreceiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import cn.evledex.common.util.TextUtil;
import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.account.UnreadMailCountFromTimeUtils;
import cn.evledex.maillauncher.utils.Constant;
import cn.evledex.maillauncher.utils.ExitStatusSyncUtils;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.MailReceivedPushParserUtils;
import cn.evledex.maillauncher.utils.NotificationUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.receiver.MessageReceiver;
import cn.evledex.pns.sdk.PushManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import mail139.launcher.R;

import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomerMessageBroadcastReceiver extends MessageReceiver {
	private static final String TAG = CustomerMessageBroadcastReceiver.class.getSimpleName();

    /**
     * Shared by all instances and incremented before each notification, then reduced modulo 5. The
     * first id is therefore 2, and ids cycle 2, 3, 4, 0, 1, so there are only five distinct
     * notification ids.
     */
    private static int notificationCounter = 1;

	/**
	 * Marks a launcher-exit push; compared with the topic by exact equality.
	 */
	private static final String exitTopic = "桌面启动器退出";

	/**
	 * 标记是否允许接收信息
	 */
	public static volatile boolean receiveEnabled = true;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void handleMessage(Context context, String topic, String content)
	{
		MailLog.i("test", "topic: " + topic);

		// The exit branch runs whatever receiveEnabled holds.
		if(exitTopic.equals(topic))
		{
			ExitStatusSyncUtils.LOGIN_STATUS exitStatus = ExitStatusSyncUtils.LOGIN_STATUS.LOGOUT;
			String account = UserUtils.getUserAccount();
			ExitStatusSyncUtils.syncExitStatus(account, exitStatus);

			String userAccount = UserUtils.getUserAccount();
			String userUin = CookieConfig.getUinFor(userAccount);
			String phoneNumber = CookieConfig.getPushPhoneNumberFor(userAccount);
			// Unbinding needs both the per-account UIN and the push phone; if either is empty,
			// nothing is unbound.
			if(!TextUtil.isEmpty(userUin) && !TextUtil.isEmpty(phoneNumber))
			{
                String[] topics = new String[]{userUin, phoneNumber};
				PushManager.getInstance(context).unBindUid(topics );
			}
		}
		else
		{
			if(receiveEnabled)
			{
				HashMap<String, String> map = null;

				try
				{
					map = MailReceivedPushParserUtils.xmlParser(content);

					// A null parse result ends handling with no notification; the finally block
					// still runs.
					if(map == null)
					{
                        return;
                    }
					String mid = map.get(MailReceivedPushParserUtils.TAG_MAILMSGID);
					String from = map.get(MailReceivedPushParserUtils.TAG_MAILFROM);
					Intent intent = new Intent(context,WebViewActivity.class);
					// NEW_TASK is needed to start an activity from a receiver's context, and
					// CLEAR_TOP finishes activities above an existing WebViewActivity in its task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(Constant.COMEFROMNOTIFICATION, true);
					intent.putExtra(Constant.NOTIFICATION_MID, mid);
					MailLog.i("test", "mid: " + mid);
					String mailTitle = String.format("%s发来一封邮件", from);
					MailLog.i("test", "mail title: " + mailTitle);
					MailLog.i("test", "mail topic: " + topic);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					String hourOfDay = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
					// Minutes below 10 get a leading zero while hours do not, so 9 hours 5 minutes
					// shows as 9:05.
					String minute = String.valueOf(cal.get(Calendar.MINUTE) > 9 ? cal.get(Calendar.MINUTE) : "0" + cal.get(Calendar.MINUTE));

					RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_mail);
					remoteViews.setTextViewText(R.id.txt_mail_comeFrom, mailTitle);
					// The topic itself is shown as the mail content line.
					remoteViews.setTextViewText(R.id.txt_mailContent, topic);
					remoteViews.setTextViewText(R.id.txt_mailTime, String.format("%s:%s", hourOfDay, minute));
					notificationCounter++;
					MailLog.i("test", "notificationId: " + notificationCounter);
					int notificationId = notificationCounter % 5;
					MailLog.i("test", "new mail notification" );
					NotificationUtil.getInstance().init(context).showNotification(notificationId, R.mipmap.ic_launcher, null, mailTitle, intent, topic);
					NativeMailActivationSDK.getInstance().showConfigNotify(context);
					// The notification time is saved as the next query time for the unread-count
					// utility.
					UnreadMailCountFromTimeUtils.saveQueryTime(cal.getTimeInMillis());
				}
				catch (XmlPullParserException e)
				{
					// Parse failures are only printed: no notification is shown and no query time
					// is saved.
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
                {
                    if(map != null)
                    {
                        map.clear();
                    }
                }
			}
		}
	}

	@Override
	public void onMessageReceived(Context context, PNSMessage pnsMessage) {
		Log.i("MyReceiver", "this is normal message" + pnsMessage.getContent());
		// Only this path honours blockNormalMessages; onComplexMessage calls handleMessage
		// unconditionally.
		if(!MailLauncherApplication.blockNormalMessages)
		{
			handleMessage(context, pnsMessage.getTopic(), pnsMessage.getContent());
		}
	}



	@Override
	public void onMessageClicked(Context context, String msgId) {
		//这里自定义点击行为
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK is required because the receiver's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.startActivity(intent);
	}

	@Override
	public void onAuth(Context context, String cid, int command) {
		Log.i("MyReceiver", "this is onAuth callback");
	}

	@Override
	public void onComplexMessage(Context context, PNSMessage pnsMessage) {
		Log.i("MyReceiver", "this is complex message" + pnsMessage.toString());
		handleMessage(context, pnsMessage.getTopic(), pnsMessage.getContent());
	}

}
