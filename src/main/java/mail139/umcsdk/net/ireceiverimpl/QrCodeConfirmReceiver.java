/*
 * Relays the confirmQrCode outcome to CallbackQrCodeConfirm.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;

import org.json.JSONObject;

/** Hands the confirmQrCode answer on; its data is the code's state. */
public class QrCodeConfirmReceiver implements IReceiver {
  private final CallbackQrCodeConfirm callback;

  public QrCodeConfirmReceiver(CallbackQrCodeConfirm callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // Arguments are reordered for the callback: appStatusCode goes in as data, third, and desc as
    // message, fourth.
    callback.onCallback(success, resultCode, answer.optString("appStatusCode"), desc);
  }
}
