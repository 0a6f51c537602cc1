package cn.evledex.automail.net;

import android.content.Context;

import cn.evledex.automail.net.handler.ConfigHandler;
import cn.evledex.automail.store.AccountStore;

/** The SDK's settings for the SIM: its phone number and the message pull rate. */
public class ConfigRequest extends BaseNetRequest {
    private String mobile;

    public ConfigRequest(Context context, String mobile, ConfigHandler handler) {
        super(context, handler);
        this.mobile = mobile;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        buildUrl("UAGetConfig", mobile, AccountStore.getInstance().getImsi(context));
    }
}
