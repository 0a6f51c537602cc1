/*
 * Relays the login outcome to CallbackLogin with the answer's userData, the JSON of the new
 * session's user.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackLogin;

import org.json.JSONObject;

/** Hands the login answer's userData on. */
public class LoginReceiver implements IReceiver {
  private final CallbackLogin callback;

  public LoginReceiver(CallbackLogin callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // userData is empty when the answer lacks it or the call failed.
    callback.onCallback(success, resultCode, desc, answer.optString("userData"));
  }
}
