package cn.evledex.automail.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import cn.evledex.automail.utils.ImsiReader;

import java.util.UUID;

/**
 * Sends the free-login SMS: the SIM's IMSI and a new token go to the server's number, which ties
 * the SIM to its phone number. The "sent_sms_action" broadcast carries both to SmsSendReceiver.
 */
public class SmsSender {
    public static final String SERVICE_NUMBER = "10658000";
    private final Context context;

    private SmsSender(Context context) {
        this.context = context;
    }

    public static SmsSender getInstance(Context context) {
        return new SmsSender(context);
    }

    public void sendSms() {
        String imsi = ImsiReader.getInstance(context).getImsi();
        String token = UUID.randomUUID().toString().replace("-", "");
        Intent sent = new Intent("sent_sms_action").setPackage(context.getPackageName())
                .putExtra("imsi", imsi).putExtra("token", token);
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().sendTextMessage(SERVICE_NUMBER, null, imsi + "#" + token, sentIntent, null);
    }
}
