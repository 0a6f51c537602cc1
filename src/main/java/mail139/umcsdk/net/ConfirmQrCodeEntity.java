package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;

/** 二维码 scanData 确认: the session's user confirms the code qs that it scanned. */
public class ConfirmQrCodeEntity extends AEntity {
  public ConfirmQrCodeEntity(Context context, String sessionId, String qs, String optType,
      boolean isAuth, IReceiver receiver) {
    super(context, "confirmQrCode", receiver);
    put("sessionId", sessionId);
    put("qs", qs);
    put("optType", optType);
    put("isAuth", isAuth);
  }
}
