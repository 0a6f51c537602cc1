package cn.evledex.automail.push.message;

import org.json.JSONObject;

/** Steers the SDK: action 1 sets the pull rate to value, 2 syncs the settings. */
public class ControlMessage extends PushMessage {
    private int action;
    private String value;

    public ControlMessage(String poolId, String msgType, String msg) {
        super(poolId, msgType, msg);
    }

    @Override
    public void process(String content) {
        JSONObject json = parse(content);
        action = json.optInt("action");
        value = json.optString("value");
    }

    public int getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }
}
