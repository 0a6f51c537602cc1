/*
 * Wraps a Context to answer whether a permission is granted. Each getInstance call builds a new
 * wrapper, and hasPermission checks the calling process or, failing that, this app itself.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's permissions. */
public class PermissionUtils {
  private final Context context;

  private PermissionUtils(Context context) {
    this.context = context;
  }

  public static PermissionUtils getInstance(Context context) {
    return new PermissionUtils(context);
  }

  public boolean hasPermission(String permission) {
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }
}
