package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 二维码 scanData 校验: the session's user (uid sq) scans the code qs. */
public class VerifyQrCodeEntity extends AEntity {
  public VerifyQrCodeEntity(Context context, String sessionId, String qs, String sq,
      IReceiver receiver) {
    super(context, "verifyQrCode", receiver);
    put("sessionId", sessionId);
    put("qs", qs);
    put("sq", sq);
  }
}
