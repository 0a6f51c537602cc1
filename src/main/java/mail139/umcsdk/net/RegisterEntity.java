/*
 * Posts the account type, account and password to register as given; RegisterReceiver relays only
 * the resultCode and desc.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 注册账号. */
public class RegisterEntity extends AEntity {
  public RegisterEntity(Context context, String accountType, String account, String password,
      IReceiver receiver) {
    super(context, "register", receiver);
    put("accountType", accountType);
    put("account", account);
    put("password", password);
  }
}
