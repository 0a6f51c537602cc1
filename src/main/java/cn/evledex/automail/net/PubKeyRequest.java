package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.net.handler.PubKeyHandler;

/** Opens a password fetch for the SIM: the server's public key and a token, with the account the SIM's number owns. */
public class PubKeyRequest extends BaseNetRequest {
    private String account;
    private String loginKey;
    private String imsi;

    /**
     * @param account  the phone number when known, else ""
     * @param loginKey the device the fetch is made on
     */
    public PubKeyRequest(Context context, String account, String loginKey, String imsi, PubKeyHandler handler) {
        super(context, handler);
        this.account = account;
        this.loginKey = loginKey;
        this.imsi = imsi;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        urlBuilder.append("&loginkey=").append(encodeParam(loginKey));
        buildUrl("UAGetPubKey", account, imsi);
    }
}
