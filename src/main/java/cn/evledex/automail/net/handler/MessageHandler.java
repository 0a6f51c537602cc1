/*
 * Hands a message-pull answer to CallbackGetMessage, with desc as the reason and header and msg
 * read from the answer.
 */
package cn.evledex.automail.net.handler;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.net.interfaces.CallbackGetMessage;

import org.json.JSONObject;

public class MessageHandler implements IReceiverListener {
    private final CallbackGetMessage callback;

    public MessageHandler(CallbackGetMessage callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // optJSONArray gives null when msg is absent or not an array.
        callback.onCallback(success, desc, answer.optString("header"), answer.optJSONArray("msg"));
    }
}
