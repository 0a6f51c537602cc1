package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.b.c_2;
import com.umeng.socialize.media.g;

/**
 * Stand-in for the Umeng share SDK's ShareAction. No WeChat or QQ client can be reached here, so a
 * share starts and then fails through the caller's listener, as the SDK reports a missing client.
 */
public class ShareAction {

    private c_2 platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(c_2 platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(g web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new IllegalStateException("no " + platform + " client installed"));
        }
    }
}
