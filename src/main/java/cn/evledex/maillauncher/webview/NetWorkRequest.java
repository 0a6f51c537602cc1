/*
 * Sends a GET on a new thread for each call, carrying the RMKEY cookie. It writes the status code
 * and the UTF-8 body, or the exception, to the log. The caller gets nothing back.
 */
package cn.evledex.maillauncher.webview;

import cn.evledex.common.util.StreamUtil;
import cn.evledex.maillauncher.utils.MailLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网页壳在后台发出的请求（用户设置、未读邮件查询），带上登录的 RMKEY，结果只记日志
 */
public class NetWorkRequest {

    private static final String TAG = "NetWorkRequest";

    public static void sendRequest(final String url, final String rmkey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // 10 s to connect and 10 s per read, so a stalled server ends the thread after
                    // a bounded wait.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Cookie", "RMKEY=" + rmkey);
                    // getInputStream throws for 4xx and 5xx answers, so those reach the catch and
                    // are logged as failures.
                    MailLog.i(TAG, url + " -> " + conn.getResponseCode() + " " + new String(StreamUtil.readBytes(conn.getInputStream()), "UTF-8"));
                    conn.disconnect();
                } catch (Exception e) {
                    MailLog.i(TAG, url + " failed: " + e);
                }
            }
        }).start();
    }
}
