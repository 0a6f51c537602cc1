package cn.evledex.pns.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.service.KeepAliveReceiver;

/**
 * Alarms of the push connection: the next heartbeat and a delayed reconnect. Each goes to
 * KeepAliveReceiver, which hands it to the push service.
 */
public class PushAlarm {
	private static PushAlarm mPushAlarm = null;

	private Context mContext;

	private PushAlarm(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushAlarm getInstance(Context context) {
		if (mPushAlarm == null) {
			mPushAlarm = new PushAlarm(context);
		}
		return mPushAlarm;
	}

	public void setAlarmTimeout(int seconds) {
		setAlarm(PushAction.PNS_HEARTBEAT, seconds * 1000L);
	}

	public void setRecconAlarm(long delay) {
		setAlarm(PushAction.PNS_RECONNECT, delay);
	}

	/**
	 * Replaces the alarm of the same action.
	 */
	private void setAlarm(String action, long delay) {
		Intent intent = new Intent(action);
		intent.setClass(mContext, KeepAliveReceiver.class);
		PendingIntent operation = PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, operation);
	}
}
