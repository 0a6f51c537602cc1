/*
 * Relays the register outcome to CallbackRegister.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackRegister;

import org.json.JSONObject;

/** Hands the register answer on. */
public class RegisterReceiver implements IReceiver {
  private final CallbackRegister callback;

  public RegisterReceiver(CallbackRegister callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // Other answer fields are dropped; success is true only when resultCode equals "000".
    callback.onCallback(success, resultCode, desc);
  }
}
