package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 获取令牌 artifact, a one-time code that signs the account in elsewhere. */
public class GetArtifactEntity extends AEntity {
  public GetArtifactEntity(Context context, String account, String sessionId,
      IReceiver receiver) {
    super(context, "getArtifact", receiver);
    put("account", account);
    put("sessionId", sessionId);
  }
}
