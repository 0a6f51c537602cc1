package mail139.umcsdk.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.utils.PreferenceUtils;

/**
 * Takes the "sent_sms_action" result of the free-login SMS: once it is sent, the IMSI's token and
 * the time are kept (BusinessUtils.freeLogin trusts them for 23 hours) and the callback hears of it.
 */
public class SmsSendReceiver extends BroadcastReceiver {
  private final Context context;
  private final CallbackFreeLogin callback;

  public SmsSendReceiver(Context context, CallbackFreeLogin callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void onReceive(Context ctx, Intent intent) {
    if (getResultCode() != Activity.RESULT_OK) {
      callback.onError(String.valueOf(getResultCode()));
      return;
    }
    String imsi = intent.getStringExtra("imsi");
    PreferenceUtils.getInstance().putString(context, "KEY_IMSI" + imsi,
        intent.getStringExtra("token"));
    PreferenceUtils.getInstance().putLong(context, "KEY_IMSI_TIME" + imsi,
        System.currentTimeMillis());
    callback.onSuccess(true, "000", "免登录短信已发送", imsi);
  }
}
