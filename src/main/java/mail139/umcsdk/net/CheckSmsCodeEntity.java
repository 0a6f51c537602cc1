/*
 * Posts the account and the SMS code it received to checkSmsCode; CheckSmsCodeReceiver pulls
 * lvtoken from the answer.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 短信验证码校验; the answer's lvtoken allows one password change. */
public class CheckSmsCodeEntity extends AEntity {
  public CheckSmsCodeEntity(Context context, String account, String smsCode,
      IReceiver receiver) {
    super(context, "checkSmsCode", receiver);
    put("account", account);
    put("smsCode", smsCode);
  }
}
