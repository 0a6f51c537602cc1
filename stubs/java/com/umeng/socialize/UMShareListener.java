package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The Umeng share SDK's callback (stand-in copy of its interface).
 */
public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
