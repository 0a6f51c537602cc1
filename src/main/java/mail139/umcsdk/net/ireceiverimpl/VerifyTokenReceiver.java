/*
 * Relays the verifyToken outcome to CallbackVerifyToken.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackVerifyToken;

import org.json.JSONObject;

/** Hands the verifyToken answer on. */
public class VerifyTokenReceiver implements IReceiver {
  private final CallbackVerifyToken callback;

  public VerifyTokenReceiver(CallbackVerifyToken callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // The service's desc becomes errorInfo; it is passed on for success too, not only for errors.
    callback.onCallback(success, resultCode, desc);
  }
}
