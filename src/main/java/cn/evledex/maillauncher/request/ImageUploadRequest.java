package cn.evledex.maillauncher.request;

import android.content.Context;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.UrlConstant;

/**
 * 上传用户头像
 *
 * Uploads the avatar set by setBase64Image (a Base64 PNG). The reply is JSON: code "S_OK" and, in
 * msg, the new image's path.
 */
public class ImageUploadRequest extends HttpResponse {

    /** Static, as ModifyUserInfoEntity's body: the last image set is sent. */
    private static String base64Image = "";
    private Context context;

    public ImageUploadRequest(Context context, HttpResponseListener httpResponseListener) {
        super(httpResponseListener);
        this.context = context;
    }

    public static void setBase64Image(String image) {
        base64Image = image;
    }

    @Override
    protected void initUrl() {
        url = UrlConstant.URL_UPLOAD_USER_ICON + CookieConfig.getSid();
    }

    @Override
    protected void initHeaders() {
        headers.clear();
        headers.put("Cookie", CookieConfig.getCookie());
    }

    @Override
    public String getRequestBody() {
        return "<object><string name=\"imageData\">" + base64Image + "</string></object>";
    }

    @Override
    public void handleResponse() {
        MailLog.i("test", "ImageUploadRequest receiveData:" + responseData);
    }
}
