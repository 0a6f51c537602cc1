package mail139.umcsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

/**
 * The network the phone is on, as the sign-in types see it: -1 none, 1 no SIM card, 3 mobile data
 * (the operator's gateway knows the number: auth type "3"), 4 another network such as Wi-Fi (the
 * number is told by SMS: auth type "4").
 */
public class NetworkUtils {
  public static int getNetworkType(Context context) {
    NetworkInfo info = ConnectivityUtils.activeNetwork(context);
    if (info == null) {
      return -1;
    }
    TelephonyManager telephony =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony == null || telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
      return 1;
    }
    return info.getType() == ConnectivityManager.TYPE_MOBILE ? 3 : 4;
  }

  public static String getNetworkTypeString(Context context) {
    return String.valueOf(getNetworkType(context));
  }

  /** Time since startMillis and bytes moved since baseBytes, for the login report. */
  public static String getTrafficStat(long startMillis, long baseBytes) {
    long bytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes() - baseBytes;
    return (System.currentTimeMillis() - startMillis) + "ms," + bytes + "B";
  }

  public static String getAuthTypeName(String authType) {
    if ("1".equals(authType)) {
      return "密码登录";
    } else if ("2".equals(authType)) {
      return "短信验证码登录";
    } else if ("3".equals(authType)) {
      return "网关取号";
    } else if ("4".equals(authType)) {
      return "短信上行";
    } else if ("8".equals(authType)) {
      return "账号自动登录";
    }
    return authType;
  }
}
