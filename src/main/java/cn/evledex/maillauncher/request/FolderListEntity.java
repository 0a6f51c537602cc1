/*
 * Requests the mailbox folder list for the current session. The sid goes in the query string next
 * to func=mbox:getAllFolders and all=1, and the session cookie goes in the Cookie header. The body
 * is the fixed JSON {"type":0}, and the response is only logged.
 */
package cn.evledex.maillauncher.request;

import android.content.Context;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.MailLog;

/**
 * 获取邮箱的文件夹列表
 *
 *
 */

public class FolderListEntity extends HttpResponse {
    private static boolean useCmHost = false;
    private static boolean useRdHost = false;
    private static boolean useTsHost = false;
    private static final String requestBody =  "{\"type\":0}";

    private Context context;

    public FolderListEntity(Context context, HttpResponseListener httpResponseListener) {
        super(httpResponseListener);
        this.context = context;
    }

    @Override
    protected void initUrl() {
        url = "https://html5.mail.example/s?func=mbox:getAllFolders&all=1&sid="
         + CookieConfig.getSid();
    }

    @Override
    protected void initHeaders() {
        MailLog.i("test", "initHttpHeader");
        // Cleared first, so a reused instance sends only the Cookie value read now from
        // CookieConfig.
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
        MailLog.i("test", "QueryAllFoldersEntity receiveData:"+responseData);
    }

    private String buildRequestBody(){
        return requestBody;
    }

}
