/*
 * Reports whether an active network exists and is connected.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the phone is online. */
public class ConnectivityUtils {
  public static boolean isNetworkAvailable(Context context) {
    return activeNetwork(context) != null;
  }

  /** The connected active network, or null. */
  static NetworkInfo activeNetwork(Context context) {
    // getSystemService may give null, which counts as offline.
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
    // An active network that is still connecting or has disconnected counts as offline, so callers
    // see false.
    return info != null && info.isConnected() ? info : null;
  }
}
