/*
 * Builds the UAGetTwoPwd url, the second step of a password fetch. It carries the account, the
 * session key sealed under the server's public key, and the first step's token.
 */
package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.net.handler.TwoPwdHandler;

/** Hands the server the key that it seals the account's password with (rsaPwd: the key under its public key). */
public class TwoPwdRequest extends BaseNetRequest {
    private String account;
    private String rsaPwd;
    private String token;
    private String imsi;
    private String mobile;

    public TwoPwdRequest(Context context, String account, String rsaPwd, String token, String imsi, String mobile,
                         TwoPwdHandler handler) {
        super(context, handler);
        this.account = account;
        this.rsaPwd = rsaPwd;
        this.token = token;
        this.imsi = imsi;
        this.mobile = mobile;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // Each value is URL-encoded because the RSA output is Base64, whose '+', '/' and '=' would
        // otherwise break the query.
        urlBuilder.append("&account=").append(encodeParam(account));
        urlBuilder.append("&rsapwd=").append(encodeParam(rsaPwd));
        urlBuilder.append("&token=").append(encodeParam(token));
        // mobile and imsi come from the first step's answer, not from AccountStore; this call sets
        // url, so it must follow the appends.
        buildUrl("UAGetTwoPwd", mobile, imsi);
    }
}
