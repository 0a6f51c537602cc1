/*
 * Passes the checkSmsCode outcome to CallbackCheckSMSCode with the answer's lvtoken, which
 * ModifyPasswordEntity later takes.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackCheckSMSCode;

import org.json.JSONObject;

/** Hands the checkSmsCode answer's lvtoken on. */
public class CheckSmsCodeReceiver implements IReceiver {
  private final CallbackCheckSMSCode callback;

  public CheckSmsCodeReceiver(CallbackCheckSMSCode callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // lvtoken is empty rather than null when absent, including the "801" case with its empty
    // answer.
    callback.onCallback(success, resultCode, desc, answer.optString("lvtoken"));
  }
}
