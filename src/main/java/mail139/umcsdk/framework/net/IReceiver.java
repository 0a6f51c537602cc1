package mail139.umcsdk.framework.net;

import org.json.JSONObject;

/** Takes the sign-in service's answer to one entity. */
public interface IReceiver {
  /**
   * @param success resultCode is {@link AEntity#RESULT_OK}
   * @param answer the answer's fields; empty when no answer came
   */
  void onReceive(boolean success, String resultCode, String desc, JSONObject answer);
}
