package mail139.umcsdk.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.UUID;

/**
 * Sends the free-login SMS: the SIM's IMSI and a new token go to the sign-in service's number, so
 * that the service can tie the SIM to its phone number. Its "sent_sms_action" broadcast carries
 * both on to the SmsSendReceiver.
 */
public class SmsCodeSender {
  public static final String SERVICE_NUMBER = "10658139";
  private final Context context;

  private SmsCodeSender(Context context) {
    this.context = context;
  }

  public static SmsCodeSender getInstance(Context context) {
    return new SmsCodeSender(context);
  }

  public void send() {
    String imsi = SimUtils.getInstance(context).getImsi();
    String token = UUID.randomUUID().toString().replace("-", "");
    Intent sent = new Intent("sent_sms_action").setPackage(context.getPackageName())
        .putExtra("imsi", imsi).putExtra("token", token);
    PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    SmsManager.getDefault().sendTextMessage(SERVICE_NUMBER, null, imsi + "#" + token, sentIntent,
        null);
  }
}
