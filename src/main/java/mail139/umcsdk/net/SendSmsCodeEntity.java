/*
 * Posts the number and its numeric type to sendSmsCode; accountType goes into the JSON as a
 * number, not a string.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 下发短信验证码 to a phone number. */
public class SendSmsCodeEntity extends AEntity {
  public SendSmsCodeEntity(Context context, String account, int accountType,
      IReceiver receiver) {
    super(context, "sendSmsCode", receiver);
    put("account", account);
    put("accountType", accountType);
  }
}
