/*
 * Sends a user's name and phone number as ModUserInfo XML to the address service for the current
 * session. The body lives in a static field: setUserInfo rewrites it and buildRequestBody returns
 * whatever it holds. So setUserInfo must run before the request is sent, and its value is shared
 * by all instances until the next call.
 */
package cn.evledex.maillauncher.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.model.UserInfo;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.StringUtil;

/**
 * 修改用户信息(姓名、手机号)
 *
 *
 */

public class ModifyUserInfoEntity extends HttpResponse {

    private static boolean useCmHost = false;
    private static boolean useRdHost = false;
    private static boolean useTsHost = false;
    /**
     * Until setUserInfo runs, this placeholder body is what gets sent.
     */
    private static String requestXml = "<ModUserInfo><AddrFirstName>testname</AddrFirstName><MobilePhone" +
            ">00000000000" +
            "</MobilePhone></ModUserInfo>";
    private Context context;

    public ModifyUserInfoEntity(Context context, HttpResponseListener httpResponseListener) {
        super(httpResponseListener);
        this.context = context;
    }

    @Override
    protected void initUrl() {
        url = "https://html5.mail.example/addrsvr/ModUserInfo?sid="
         + CookieConfig.getSid();
    }

    @Override
    protected void initHeaders() {
        MailLog.i("test", "initHttpHeader");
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
        MailLog.i("test", "temp: "+requestXml);
        return requestXml;
    }

    /**
     * userInfo must not be null. A null or empty name or phone omits that element. With both
     * empty, the body is "<ModUserInfo></ModUserInfo>". A phone of "12345" yields
     * "<MobilePhone>12345</MobilePhone>"; markup characters in a value are escaped.
     */
    public static void setUserInfo(final UserInfo userInfo) {
        String s = "<ModUserInfo>";
        if (!StringUtil.isNullOrEmpty(userInfo.getName())) {
            // The placeholder is replaced inside the template, so the encoded name (for example
            // "A&B" becoming "A&amp;B") is inserted without being searched again.
            s += "<AddrFirstName>testname</AddrFirstName>".replace("testname", TextUtils.htmlEncode(userInfo
             .getName()));
        }
        if (!StringUtil.isNullOrEmpty(userInfo.getPhoneNumber())) {
            s += "<MobilePhone>00000000000</MobilePhone>".replace("00000000000", TextUtils.htmlEncode(userInfo.getPhoneNumber()));
        }
        s += "</ModUserInfo>";
        // Overwrites the body for every instance, including instances created earlier.
        requestXml = s;
        Log.i("test", "SENT_DATA: "+requestXml);
    }

}
