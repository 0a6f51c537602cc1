/*
 * Relays a public-key answer to CallbackGetPubKey, reading the account, mobile, token and pubKey
 * strings from the answer JSON.
 */
package cn.evledex.automail.net.handler;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.net.interfaces.CallbackGetPubKey;

import org.json.JSONObject;

public class PubKeyHandler implements IReceiverListener {
    private final CallbackGetPubKey callback;

    public PubKeyHandler(CallbackGetPubKey callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // optString returns an empty string for any absent field, so the callback never gets null
        // for these four.
        callback.onCallback(success, code, desc, answer.optString("account"), answer.optString("mobile"),
                answer.optString("token"), answer.optString("pubKey"));
    }
}
