/*
 * Relays the sendSmsCode outcome to CallbackSMSCode.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackSMSCode;

import org.json.JSONObject;

/** Hands the sendSmsCode answer on. */
public class SmsCodeReceiver implements IReceiver {
  private final CallbackSMSCode callback;

  public SmsCodeReceiver(CallbackSMSCode callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // A network failure arrives here as resultCode "801" with success false, like any service
    // error.
    callback.onCallback(success, resultCode, desc);
  }
}
