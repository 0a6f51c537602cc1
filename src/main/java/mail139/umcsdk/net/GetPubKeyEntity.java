package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 获取公钥: opens a login session for the account, of the given auth type. */
public class GetPubKeyEntity extends AEntity {
  public GetPubKeyEntity(Context context, String account, String authType, String userType,
      IReceiver receiver) {
    super(context, "getPubKey", receiver);
    put("account", account);
    put("authType", authType);
    put("userType", userType);
  }
}
