/*
 * Posts an entity's JSON body to its URL on the calling thread, reads the whole answer as UTF-8
 * JSON and hands its resultCode, desc and fields to the entity's receiver. Any failure, from
 * connecting to parsing, becomes a single "801" call instead.
 */
package mail139.umcsdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.utils.LogUtils;

import org.json.JSONObject;

/** Sends one entity to the sign-in service and hands the answer to the entity's receiver. */
public class EntitySender {
  /**
   * Milliseconds; applies separately to connecting and to each read.
   */
  private static final int TIMEOUT = 15000;
  private final AEntity entity;

  public EntitySender(AEntity entity) {
    this.entity = entity;
  }

  /** Sends and waits for the answer. No answer reaches the receiver as "801" (网络连接异常). */
  public void sendEntity() {
    JSONObject answer;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
      connection.setConnectTimeout(TIMEOUT);
      connection.setReadTimeout(TIMEOUT);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      OutputStream out = connection.getOutputStream();
      out.write(entity.getBody().getBytes("UTF-8"));
      out.close();
      // Status 400 and above carries its body on the error stream, so a service error answer can
      // still be parsed for its resultCode.
      InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
          : connection.getErrorStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, n);
      }
      in.close();
      connection.disconnect();
      answer = new JSONObject(bytes.toString("UTF-8"));
    } catch (Exception e) {
      LogUtils.e("EntitySender", entity.getUrl() + " : " + e);
      entity.getReceiver().onReceive(false, "801", "网络连接异常", new JSONObject());
      return;
    }
    String resultCode = answer.optString("resultCode");
    // Success only when resultCode is exactly "000"; a missing resultCode becomes an empty string
    // and counts as failure.
    entity.getReceiver().onReceive(AEntity.RESULT_OK.equals(resultCode), resultCode,
        answer.optString("desc"), answer);
  }
}
