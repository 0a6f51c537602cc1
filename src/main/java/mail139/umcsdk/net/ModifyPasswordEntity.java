package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 修改密码 of the session's account, allowed by an lvtoken from checkSmsCode. */
public class ModifyPasswordEntity extends AEntity {
  public ModifyPasswordEntity(Context context, String lvtoken, String sessionId, String password,
      IReceiver receiver) {
    super(context, "modifyPassword", receiver);
    put("lvtoken", lvtoken);
    put("sessionId", sessionId);
    put("password", password);
  }
}
