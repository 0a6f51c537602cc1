/*
 * Builds a logReport entity with the nine report fields and sends it on a new thread, so the
 * caller never waits on the network; the answer only reaches the debug log.
 */
package mail139.umcsdk.log;

import android.content.Context;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.net.EntitySender;
import mail139.umcsdk.utils.LogUtils;

import org.json.JSONObject;

/** Reports the outcome of a sign-in call to the sign-in service's log, in the background. */
public class LogReporter {
  public static void report(Context context, String user, String timestamp, String authType,
      String message, String method, String retCode, String sessionId, String sessionKey,
      String traffic) {
    // AEntity is abstract, so an anonymous subclass is used; its instance initializer fills the
    // parameters after AEntity's constructor has created the params object.
    final AEntity entity = new AEntity(context, "logReport", new IReceiver() {
      @Override
      public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
        LogUtils.d("LogReporter", "report : " + resultCode);
      }
    }) {
      {
        // A null argument leaves its key out of the body.
        put("user", user);
        put("timestamp", timestamp);
        put("authType", authType);
        put("message", message);
        put("method", method);
        put("retCode", retCode);
        put("sessionId", sessionId);
        put("sessionKey", sessionKey);
        put("traffic", traffic);
      }
    };
    // sendEntity blocks until an answer or a timeout, so it runs off the calling thread; failures
    // end as "801" in the receiver, not as exceptions.
    new Thread(new Runnable() {
      @Override
      public void run() {
        new EntitySender(entity).sendEntity();
      }
    }).start();
  }
}
