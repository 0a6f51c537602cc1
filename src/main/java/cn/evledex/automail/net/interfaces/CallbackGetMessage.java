package cn.evledex.automail.net.interfaces;

import org.json.JSONArray;

public interface CallbackGetMessage {
    /**
     * @param header the phone number the messages are for
     * @param msg    the messages: {"poolId", "type", "msg"} each
     */
    void onCallback(boolean isSuccess, String reason, String header, JSONArray msg);
}
