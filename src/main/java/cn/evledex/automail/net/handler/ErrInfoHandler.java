/*
 * Forwards only an error report's outcome (success, code and text) to CallbackErrInfo; the
 * answer's other fields are dropped.
 */
package cn.evledex.automail.net.handler;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.net.interfaces.CallbackErrInfo;

import org.json.JSONObject;

public class ErrInfoHandler implements IReceiverListener {
    private final CallbackErrInfo callback;

    public ErrInfoHandler(CallbackErrInfo callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // A network failure arrives here as success false with code "801".
        callback.onCallback(success, code, desc);
    }
}
