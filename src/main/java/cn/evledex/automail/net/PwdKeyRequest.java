package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.net.handler.PwdKeyHandler;

/**
 * Ends a password fetch: shows the server that the password was opened (pwd: its code) and gets
 * the key of the login record that the server keeps for the SIM.
 */
public class PwdKeyRequest extends BaseNetRequest {
    private String account;
    private String pwd;
    private String token;
    private String imsi;
    private String mobile;
    private String twoPwd;

    public PwdKeyRequest(Context context, String account, String pwd, String token, String imsi, String mobile,
                         String twoPwd, PwdKeyHandler handler) {
        super(context, handler);
        this.account = account;
        this.pwd = pwd;
        this.token = token;
        this.imsi = imsi;
        this.mobile = mobile;
        this.twoPwd = twoPwd;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        urlBuilder.append("&account=").append(encodeParam(account));
        urlBuilder.append("&pwd=").append(encodeParam(pwd));
        urlBuilder.append("&token=").append(encodeParam(token));
        urlBuilder.append("&twopwd=").append(encodeParam(twoPwd));
        buildUrl("UAGetPwdKey", mobile, imsi);
    }
}
