/*
 * Runs one POST exchange for an HttpResponse entity on the calling thread: prepare first, then the
 * entity's url and headers, then its body in UTF-8. A 200 answer is read whole into responseData,
 * marked SUCCESS and handed to handleResponse; any other code leaves those untouched.
 * notifyListener runs after the connection is dropped, whatever happened.
 */
package cn.evledex.common.http.impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpTask;
import cn.evledex.common.util.StreamUtil;

/**
 * Posts an entity's body to its URL with its headers, stores the answer in it, lets it read the
 * answer and then tells its listener. A failed exchange reaches the listener too, with result FAIL.
 */
public class HttpRequestTask implements HttpTask {

    /**
     * Fifteen seconds, used separately for connecting and for each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    private final HttpResponse response;

    public HttpRequestTask(HttpResponse response) {
        this.response = response;
    }

    @Override
    public void execute() {
        HttpURLConnection conn = null;
        try {
            // Runs first because url and headers are read from the entity right after.
            response.prepare();
            conn = (HttpURLConnection) new URL(response.url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            String body = response.getRequestBody();
            // The output stream is opened and closed even with a null body, so an empty POST still
            // goes out.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            if (body != null) {
                out.write(body.getBytes("UTF-8"));
            }
            out.close();
            response.responseCode = conn.getResponseCode();
            if (response.responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                response.responseData = new String(StreamUtil.readBytes(in), "UTF-8");
                in.close();
                response.result = HttpResponse.SUCCESS;
                response.handleResponse();
            }
        } catch (Exception e) {
            // Any Exception is only printed, so control still falls through to notifyListener.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        response.notifyListener();
    }
}
