/*
 * Sends a fixed browserlogin action as XML to the app.js endpoint of the current session, with the
 * session cookie from CookieConfig; the response is not processed.
 */
package cn.evledex.maillauncher.request;

import android.util.Log;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.MailLog;

/**
 * Android设备初始URL请求
 *
 */
public class BrowserLoginEntity extends HttpResponse {
    private static final String TAG = "DispatchUrlEntity";

    private static boolean useRdHost = false;
    private static boolean useTsHost = false;

    public BrowserLoginEntity(HttpResponseListener httpResponseListener) {
        super(httpResponseListener);
    }

    @Override
    protected void initUrl() {
        // The sid is appended as it is, so with sid "s1" the default URL ends in "app.js?sid=s1".
        // The rd flag wins over the ts flag, and the ts host uses plain http on port 18082.
        url = "https://html5.mail.example/self/app.js?sid=" + CookieConfig.getSid();
        if (useRdHost) {
            url = "https://ipad.mail-rd.example:8082/self/app.js?sid=" + CookieConfig.getSid();
        } else if (useTsHost) {
            url = "http://ipad.mail-ts.example:18082/self/app.js?sid=" + CookieConfig.getSid();
        }
        Log.d(TAG, "DispatchUrlEntity:url:" + url);
        MailLog.i("test", "url: " + url);

    }

    @Override
    protected void initHeaders() {
        MailLog.i("test", "initHttpHeader");
        // Clearing first stops repeated calls from carrying headers set earlier; the Cookie value
        // is read fresh from CookieConfig each time.
        headers.clear();
        String cookie = CookieConfig.getCookie();

        headers.put("Cookie", cookie);
    }

    @Override
    public String getRequestBody() {
        final String body = "<object><string name=\"action\">browserlogin</string></object>";
        Log.d(TAG, String.format("sendData:%s", body));
        return body;
    }

    @Override
    public void handleResponse() {
    }

}
