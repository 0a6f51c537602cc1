package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.net.handler.LoginRecordHandler;

/** Whether the mailbox of the number (or of the SIM's number) was already set up on a phone. */
public class LoginRecordRequest extends BaseNetRequest {
    private String mobile;
    private String imsi;

    public LoginRecordRequest(Context context, String mobile, String imsi, LoginRecordHandler handler) {
        super(context, handler);
        this.mobile = mobile;
        this.imsi = imsi;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        buildUrl("UAGetLoginRecord", mobile, imsi);
    }
}
