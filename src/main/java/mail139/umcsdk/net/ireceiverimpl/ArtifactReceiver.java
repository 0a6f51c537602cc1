/*
 * Passes the getArtifact outcome to CallbackGetArtifact together with the answer's artifact field.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackGetArtifact;

import org.json.JSONObject;

/** Hands the getArtifact answer's artifact on. */
public class ArtifactReceiver implements IReceiver {
  private final CallbackGetArtifact callback;

  public ArtifactReceiver(CallbackGetArtifact callback) {
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // optString gives an empty artifact on failure, since a failed send hands over an empty
    // answer.
    callback.onCallback(success, resultCode, desc, answer.optString("artifact"));
  }
}
