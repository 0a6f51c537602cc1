/*
 * Adapts the server's settings answer to CallbackGetConfig, passing the phone number and pull rate
 * read from the answer's fields.
 */
package cn.evledex.automail.net.handler;

import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.net.interfaces.CallbackGetConfig;

import org.json.JSONObject;

public class ConfigHandler implements IReceiverListener {
    private final CallbackGetConfig callback;

    public ConfigHandler(CallbackGetConfig callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // Absent fields give "" and 0; requestConfig skips a pull rate of 0 or less and keeps the
        // stored one.
        callback.onCallback(success, code, desc, answer.optString("mobile"), answer.optInt("pullRate"));
    }
}
