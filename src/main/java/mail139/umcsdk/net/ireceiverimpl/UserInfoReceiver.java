/*
 * Relays the getUserInfo outcome with the answer's userInfo, the JSON of the session's user.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackUserInfo;

import org.json.JSONObject;

/** Hands the getUserInfo answer's userInfo on. */
public class UserInfoReceiver implements IReceiver {
  private final CallbackUserInfo callback;

  public UserInfoReceiver(CallbackUserInfo callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // optString gives an empty userInfo when the field is missing or the call failed.
    callback.onCallback(success, resultCode, desc, answer.optString("userInfo"));
  }
}
