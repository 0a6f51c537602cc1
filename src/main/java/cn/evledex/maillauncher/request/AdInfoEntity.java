/*
 * Describes the ad-info request: the URL comes from UrlConstant and this class adds no headers of
 * its own. getRequestBody returns the empty string from buildRequestBody, and handleResponse only
 * logs the inherited responseData.
 */
package cn.evledex.maillauncher.request;

import android.content.Context;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.UrlConstant;

public class AdInfoEntity extends HttpResponse {

    private static boolean useCmHost = false;
    private static boolean useRdHost = false;
    private static boolean useTsHost = false;
    private static final String requestXml = "<object><int name=\"SENT_DATA\">4</int><string name=\"positionCodes\">web_159</string></object>";
    private Context context;

    public AdInfoEntity(Context context, HttpResponseListener httpResponseListener) {
        super(httpResponseListener);
        this.context = context;
    }

    @Override
    protected void initUrl() {
        // Sets the inherited url field to the fixed ad-info address; no session id is appended.
        url = UrlConstant.URL_GET_AD_INFO;

    }

    @Override
    protected void initHeaders() {

    }

    @Override
    public String getRequestBody() {
        return buildRequestBody();
    }

    @Override
    public void handleResponse() {
        MailLog.i("test", "AdEntity receiveData:" + responseData);
    }

    private String buildRequestBody() {
        return "";
    }
}
