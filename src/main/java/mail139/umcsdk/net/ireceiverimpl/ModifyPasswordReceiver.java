/*
 * Relays the modifyPassword outcome; only resultCode and desc go on, any other answer fields are
 * dropped.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackModifyPassword;

import org.json.JSONObject;

/** Hands the modifyPassword answer on. */
public class ModifyPasswordReceiver implements IReceiver {
  private final CallbackModifyPassword callback;

  public ModifyPasswordReceiver(CallbackModifyPassword callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // success is true only for resultCode "000".
    callback.onCallback(success, resultCode, desc);
  }
}
