package cn.evledex.automail.framework.net;

import org.json.JSONObject;

/** Takes the server's answer to one request. */
public interface IReceiverListener {
    /**
     * @param success the answer's code is "000"
     * @param answer  the answer's fields; empty when no answer came
     */
    void onReceive(boolean success, String code, String desc, JSONObject answer);
}
