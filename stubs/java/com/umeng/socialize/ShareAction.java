package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's ShareAction. No WeChat or QQ client can be reached here, so a
 * share starts and then fails through the caller's listener, as the SDK reports a missing client.
 * Each share that was started is kept in SHARED, with its platform, text and link.
 */
public class ShareAction {

    public static final List<ShareAction> SHARED = new ArrayList<ShareAction>();

    public SHARE_MEDIA platform;
    public String text;
    public UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        SHARED.add(this);
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new IllegalStateException("no " + platform + " client installed"));
        }
    }
}
