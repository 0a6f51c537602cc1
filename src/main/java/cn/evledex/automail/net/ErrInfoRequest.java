/*
 * Builds the url that reports one setup error code and its text, naming the user by the stored
 * phone number and IMSI.
 */
package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.net.handler.ErrInfoHandler;

/** Reports an error of the setup. */
public class ErrInfoRequest extends BaseNetRequest {
    private int errorCode;
    private String desc;

    public ErrInfoRequest(Context context, int errorCode, String desc, ErrInfoHandler handler) {
        super(context, handler);
        this.errorCode = errorCode;
        this.desc = desc;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // These go in before buildUrl("UAErrInfo"), which appends the rest and then sets url, so
        // anything appended after it would be lost.
        urlBuilder.append("&errorcode=").append(errorCode).append("&desc=").append(encodeParam(desc));
        buildUrl("UAErrInfo");
    }
}
