/*
 * Relays the verifyQrCode outcome with the code's appStatusCode.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;

import org.json.JSONObject;

/** Hands the verifyQrCode answer and the code's state on. */
public class QrCodeVerifyReceiver implements IReceiver {
  private final CallbackQrCodeVertify callback;

  public QrCodeVerifyReceiver(CallbackQrCodeVertify callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // Unlike QrCodeConfirmReceiver, desc stays third and appStatusCode fourth; appStatusCode is
    // empty when the call failed.
    callback.onCallback(success, resultCode, desc, answer.optString("appStatusCode"));
  }
}
