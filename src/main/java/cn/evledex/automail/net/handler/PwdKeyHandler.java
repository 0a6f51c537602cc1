/*
 * Relays a password-key answer to CallbackGetPwdKey with the pwdKey string read from the answer,
 * passing the status through unchanged.
 */
package cn.evledex.automail.net.handler;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.net.interfaces.CallbackGetPwdKey;

import org.json.JSONObject;

public class PwdKeyHandler implements IReceiverListener {
    private final CallbackGetPwdKey callback;

    public PwdKeyHandler(CallbackGetPwdKey callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // An absent pwdKey arrives as an empty string.
        callback.onCallback(success, code, desc, answer.optString("pwdKey"));
    }
}
