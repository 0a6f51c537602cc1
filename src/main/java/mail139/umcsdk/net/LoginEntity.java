package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 登录 with a one-time code: mode "artifact" takes an artifact from getArtifact. */
public class LoginEntity extends AEntity {
  public LoginEntity(Context context, String mode, String code,
      IReceiver receiver) {
    super(context, "login", receiver);
    put("mode", mode);
    put("code", code);
  }
}
