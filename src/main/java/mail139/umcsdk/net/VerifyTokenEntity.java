package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** token 校验: the token of a stored account, signed with its session key. */
public class VerifyTokenEntity extends AEntity {
  public VerifyTokenEntity(Context context, String token, String sourceid, String signKey,
      String ts, String sessionId, IReceiver receiver) {
    super(context, "verifyToken", receiver);
    put("token", token);
    put("sourceid", sourceid);
    put("signKey", signKey);
    put("ts", ts);
    put("sessionId", sessionId);
  }
}
