package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.utils.EncryptUtils;

/**
 * 获取 ks: signs in the login session that getPubKey opened. The password (or the IMSI, or the SMS
 * code, as the session's auth type says) goes only as its hash with the session's scKey, and the
 * request is signed with the session key; the answer's ks is encrypted with that key.
 */
public class GetKsEntity extends AEntity {
  public GetKsEntity(Context context, String loginName, String password, String scKey,
      String sessionKey, String sessionId, IReceiver receiver) {
    super(context, "getKs", receiver);
    String ks = EncryptUtils.sha256(password + scKey);
    put("loginName", loginName);
    put("sessionId", sessionId);
    put("ks", ks);
    put("sign", EncryptUtils.sha256(loginName + ks + sessionKey));
  }
}
