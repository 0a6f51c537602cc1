/*
 * Runs one request on the caller's thread. It GETs the entity's url, reads the whole body as UTF-8
 * JSON, and calls the entity's listener once. Success is reported only when the answer's code is
 * "000".
 */
package cn.evledex.automail.net;

import cn.evledex.automail.framework.net.RequestEntity;
import cn.evledex.automail.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** GETs one request's url and hands the server's JSON answer to the request's listener. */
public class NetTask {
    /**
     * Milliseconds, used for both connecting and reading, so a stalled server ends in the "801"
     * path.
     */
    private static final int TIMEOUT = 15000;
    private final RequestEntity entity;

    public NetTask(RequestEntity entity) {
        this.entity = entity;
    }

    /** Waits for the answer. No answer reaches the listener as "801" (网络连接异常). */
    public void execute() {
        JSONObject answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // HttpURLConnection throws here for HTTP error statuses, so those also reach the catch
            // as "801".
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // A body that is not a JSON object throws JSONException and is reported like a network
            // failure.
            answer = new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            AppLog.info("NetTask", entity.getUrl() + " : " + e);
            entity.getListener().onReceive(false, "801", "网络连接异常", new JSONObject());
            return;
        }
        // A missing code gives "" and thus success false; desc is likewise "" when absent.
        String code = answer.optString("code");
        entity.getListener().onReceive("000".equals(code), code, answer.optString("desc"), answer);
    }
}
