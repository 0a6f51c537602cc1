/*
 * Forwards a step report's outcome to CallbackLogInfo without the answer's fields;
 * MailAccountManager's callback only logs it.
 */
package cn.evledex.automail.net.handler;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.net.interfaces.CallbackLogInfo;

import org.json.JSONObject;

public class LogInfoHandler implements IReceiverListener {
    private final CallbackLogInfo callback;

    public LogInfoHandler(CallbackLogInfo callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // A network failure arrives here as success false with code "801".
        callback.onCallback(success, code, desc);
    }
}
