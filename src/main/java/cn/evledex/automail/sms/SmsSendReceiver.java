package cn.evledex.automail.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.automail.utils.PreferenceHelper;

/**
 * Takes the "sent_sms_action" result of the free-login SMS: once it is sent, the IMSI's token and
 * the time are kept, which NetRequests.doFreeLogin trusts for 10 minutes.
 */
public class SmsSendReceiver extends BroadcastReceiver {

    public static SmsSendReceiver create(Context context) {
        return new SmsSendReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getResultCode() != Activity.RESULT_OK) {
            return;
        }
        String imsi = intent.getStringExtra("imsi");
        PreferenceHelper.getInstance().putString(context, "KEY_IMSI" + imsi, intent.getStringExtra("token"));
        PreferenceHelper.getInstance().putLong(context, "KEY_IMSI_TIME" + imsi, System.currentTimeMillis());
    }
}
