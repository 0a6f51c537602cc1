/*
 * Queries basic profile information for the current session. The URL carries the sid and defaults
 * to QueryNewUserInfo; static flags, checked in the order rd, ts, cm, switch it to an app.js
 * address on another host. The Cookie header comes from CookieConfig, the body is a fixed XML
 * object holding a Random element, and the response is not processed.
 */
package cn.evledex.maillauncher.request;

import android.content.Context;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.MailLog;

/**
 * 获取基本的个人信息
 *
 *
 */

public class NewUserInfoEntity extends HttpResponse {

    private static boolean useCmHost = false;
    private static boolean useRdHost = false;
    private static boolean useTsHost = false;
    private static final String requestXml = "<object><string name=\"UserNumber\">&account&</string></object>";
    private Context context;

    public NewUserInfoEntity(Context context, HttpResponseListener httpResponseListener) {
        super(httpResponseListener);
        this.context = context;
    }

    @Override
    protected void initUrl() {
        url = "https://smsrebuild1.mail.example/addrsvr/QueryNewUserInfo?sid="
         + CookieConfig.getSid();

        // Each branch replaces the whole URL, path included, so a set flag sends the request to
        // app.js instead of QueryNewUserInfo.
        if (useRdHost) {
            url = "https://ipad.mail-rd.example:8082/self/app.js?sid=" + CookieConfig.getSid();
        } else if (useTsHost) {
            url = "http://ipad.mail-ts.example:18082/self/app.js?sid=" + CookieConfig.getSid();
        } else if (useCmHost) {
            url = "https://ipad.mail-cm.example/self/app.js?sid=" + CookieConfig.getSid();
        }

    }

    @Override
    protected void initHeaders() {
        MailLog.i("test", "initHttpHeader");
        // Cleared first, so only the freshly read cookie is sent.
        headers.clear();
        String cookie = CookieConfig.getCookie();
        MailLog.i("test", "cookie2: "+cookie);
        headers.put("Cookie", cookie);
    }

    @Override
    public String getRequestBody() {
        return buildRequestBody();
    }

    @Override
    public void handleResponse() {
    }

    private String buildRequestBody(){
        //请求数据
        final String body = "<object><int name=\"Random\">0.9470901347328666</int></object>";
        MailLog.i("test", "temp: "+body);

        return body;
    }

}
