/*
 * Builds an authentication-check request. The URL is a UrlConstant value, and the Cookie header is
 * assembled from several CookieConfig values. The body is an XML object holding the sid and a
 * checkResultType of 1, written with the platform XmlSerializer; the response is not processed.
 */
package cn.evledex.maillauncher.request;

import android.util.Log;
import android.util.Xml;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.UrlConstant;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class UmcAuthEntity extends HttpResponse {
    private static final String TAG = "DispatchUrlEntity";
    private static boolean useTestUrl = false;

    public UmcAuthEntity(HttpResponseListener httpResponseListener) {
        super(httpResponseListener);
    }

    @Override
    protected void initUrl() {
        // The static test flag, false by default, swaps in the test constant.
        url = UrlConstant.URL_UMC_AUTH;

        if (useTestUrl) {
            url = UrlConstant.URL_UMC_AUTH_TEST;
        }

        Log.d(TAG, "UMCAuthUrlEntity url:" + url);
    }

    @Override
    protected void initHeaders() {
        StringBuffer sbHeader = new StringBuffer();
        headers.clear();

        // With sid "s1" the value reads
        // "RMKEY=<rmkey>;UserData=<userdata>;cookiepartid=<partid>;Os_SSo_Sid=s1;Os_SSO_s1=<os sso
        // sid>;", so the last cookie's name itself contains the sid.
        sbHeader.append("RMKEY=").append(CookieConfig.getRmkey()).append(";")
                .append("UserData=").append(CookieConfig.getUserdata()).append(";")
                .append("cookiepartid=").append(CookieConfig.getPartid()).append(";")
                .append("Os_SSo_Sid=").append(CookieConfig.getSid()).append(";")
                .append("Os_SSO_" + CookieConfig.getSid() + "=")
                .append(CookieConfig.getOsSsoSid())
                .append(";");

        headers.put("Cookie", sbHeader.toString());
    }

    @Override
    public String getRequestBody() {
        try {
            return buildXmlRequest();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();

        }
        // A serializer failure is printed, and null is returned as the body.
        return null;
    }

    @Override
    public void handleResponse() {

    }

    public String buildXmlRequest()
            throws IllegalArgumentException, IllegalStateException, IOException {
        // Output goes to an in-memory StringWriter. The serializer escapes the sid text and writes
        // an XML declaration with UTF-8 and standalone set before the object element.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        serializer.setOutput(stringWriter);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "object");
        //拼接sidXml
        serializer.startTag(null, "string").attribute("", "name", "sid").
         text(CookieConfig.getSid()).endTag(null, "string");
        //拼接type
        serializer.startTag(null, "string").attribute("", "name", "checkResultType").
         text("1").endTag(null, "string");
        serializer.endTag(null, "object");
        serializer.endDocument();
        return stringWriter.toString();
    }
}
