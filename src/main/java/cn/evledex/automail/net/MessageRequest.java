package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.net.handler.MessageHandler;
import cn.evledex.automail.store.AccountStore;

/** Pulls the messages the server holds for the user; the time of the pull is kept for MsgController's throttle. */
public class MessageRequest extends BaseNetRequest {

    public MessageRequest(Context context, MessageHandler handler) {
        super(context, handler);
        AccountStore.getInstance().setLastPullTime(context, System.currentTimeMillis());
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        buildUrl("UAGetMessage");
    }
}
