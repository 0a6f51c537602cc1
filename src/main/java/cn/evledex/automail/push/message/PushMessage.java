package cn.evledex.automail.push.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message pulled from the server. Its msg is a JSON object: every type has "title" and
 * "content", which this class reads; process reads the type's own fields.
 */
public abstract class PushMessage {
    private String poolId;
    private String title;
    private String content;

    public PushMessage(String poolId, String msgType, String msg) {
        this.poolId = poolId;
        JSONObject json = parse(msg);
        title = json.optString("title");
        content = json.optString("content");
        process(msg);
    }

    /** Reads the type's own fields of msg; called by the constructor, so subclasses' fields take no initial values. */
    public abstract void process(String content);

    protected static JSONObject parse(String msg) {
        try {
            return new JSONObject(msg);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public String getPoolId() {
        return poolId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
