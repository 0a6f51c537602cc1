package cn.evledex.automail.lottery.message;

import cn.evledex.automail.push.message.PushMessage;

import org.json.JSONObject;

/** Announces a campaign: type 2 as a notice that opens its page (url); shareUrl is what the page shares. */
public class ActivityMessage extends PushMessage {
    private int type;
    private String url;
    private String shareUrl;

    public ActivityMessage(String poolId, String msgType, String msg) {
        super(poolId, msgType, msg);
    }

    @Override
    public void process(String content) {
        JSONObject json = parse(content);
        type = json.optInt("type");
        url = json.optString("url");
        shareUrl = json.optString("shareUrl");
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
