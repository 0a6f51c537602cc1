/*
 * Turns the server's answer to a push-info request into CallbackPNSInfo's values, taking the bound
 * uid from the answer's fields.
 */
package cn.evledex.automail.lottery.net.handler;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.lottery.net.interfaces.CallbackPNSInfo;

import org.json.JSONObject;

public class PnsInfoHandler implements IReceiverListener {
    private final CallbackPNSInfo callback;

    public PnsInfoHandler(CallbackPNSInfo callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // On a failed request NetTask passes an empty object, so uid comes out as "" with success
        // false.
        callback.onCallback(success, code, desc, answer.optString("uid"));
    }
}
