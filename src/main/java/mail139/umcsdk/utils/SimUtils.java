package mail139.umcsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The SIM card in the phone. */
public class SimUtils {
  private final Context context;

  private SimUtils(Context context) {
    this.context = context;
  }

  public static SimUtils getInstance(Context context) {
    return new SimUtils(context);
  }

  /** The SIM's IMSI; null without a SIM or without READ_PHONE_STATE. */
  public String getImsi() {
    try {
      TelephonyManager telephony =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return telephony == null ? null : telephony.getSubscriberId();
    } catch (SecurityException e) {
      LogUtils.e("SimUtils", "no permission READ_PHONE_STATE");
      return null;
    }
  }
}
