/*
 * Builds request urls on the push server's base url and runs requests. newTask returns a Runnable
 * and does not run it, so the caller picks the thread and run() blocks for the whole exchange. Any
 * exception inside run, including one from the entity's own decoding, becomes onFail(-1, ...).
 */
package cn.evledex.net.http.proxy;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.net.http.entity.HttpEntity;
import cn.evledex.pns.data.config.PNSConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds request urls under the push server's base url and runs requests: each task POSTs the
 * entity's data to its url and hands a 2xx answer's body back to it; anything else becomes its
 * onFail.
 */
public class NetworkProxy {

    /**
     * 30 seconds, used both for connecting and for each read.
     */
    private static final int TIMEOUT = 30000;

    private Context mContext;

    public NetworkProxy(Context context) {
        this.mContext = context;
    }

    /**
     * Passes an empty base, so the url starts with PNSConfig's HTTP url.
     */
    public static String buildUrl(Context context, String method, RequestParams params) {
        return buildUrl(context, "", method, params);
    }

    /**
     * base + method + "?" + query; an empty base means the push server's HTTP url.
     */
    public static String buildUrl(Context context, String base, String method, RequestParams params) {
        // Null also counts as empty. For example, base B, method M and query a=1 give BM?a=1; with
        // no params the url ends in "?".
        if (TextUtils.isEmpty(base)) {
            base = PNSConfig.getInstance(context).getHttpUrl();
        }
        return base + method + "?" + params;
    }

    public Runnable newTask(final HttpEntity entity) {
        return new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    // The request is always a POST with an XML content type, even when there is no
                    // body.
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                    String data = entity.getSendData();
                    // Output is enabled only when there is data; a null body opens no output
                    // stream.
                    if (data != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(data.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Integer division keeps the hundreds digit: 204 passes, while 304 or 500 go
                    // to onFail with the status text.
                    if (code / 100 != 2) {
                        entity.onFail(code, connection.getResponseMessage());
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which stops the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    entity.decodeReceiveData(body.toString("UTF-8"));
                } catch (Exception e) {
                    // -1 marks a local failure, such as a timeout or a bad url, apart from HTTP
                    // status codes.
                    entity.onFail(-1, e.toString());
                } finally {
                    if (connection != null) {
                        // Runs on every path, including the early return after a non-2xx status.
                        connection.disconnect();
                    }
                }
            }
        };
    }
}
