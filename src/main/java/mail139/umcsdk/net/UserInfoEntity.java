package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 获取用户信息: the user of a signed-in session (its passid). */
public class UserInfoEntity extends AEntity {
  public UserInfoEntity(Context context, String sessionId,
      IReceiver receiver) {
    super(context, "getUserInfo", receiver);
    put("sessionId", sessionId);
  }
}
