/*
 * Turns a server answer into a CallbackGetLoginRecord call, deriving two flags from the answer and
 * the code.
 */
package cn.evledex.automail.net.handler;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.net.interfaces.CallbackGetLoginRecord;

import org.json.JSONObject;

public class LoginRecordHandler implements IReceiverListener {
    private final CallbackGetLoginRecord callback;

    public LoginRecordHandler(CallbackGetLoginRecord callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // A missing hasRecord reads as false, and only the exact code "201" sets the
        // malformed-number flag.
        callback.onCallback(success, code, desc, answer.optBoolean("hasRecord"), "201".equals(code));
    }
}
