/*
 * Relays the getPubKey answer's session fields to CallbackGetPubKey; scKey and sessionKey are what
 * GetKsEntity hashes and signs with next.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackGetPubKey;

import org.json.JSONObject;

/** Hands the getPubKey answer's login session on. */
public class PubKeyReceiver implements IReceiver {
  private final CallbackGetPubKey callback;

  public PubKeyReceiver(CallbackGetPubKey callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // Every field is read with optString, so a failed call delivers empty strings, never null, for
    // all six.
    callback.onCallback(success, resultCode, desc, answer.optString("account"),
        answer.optString("sessionId"), answer.optString("pubkey"), answer.optString("scKey"),
        answer.optString("sessionKey"), answer.optString("userData"));
  }
}
