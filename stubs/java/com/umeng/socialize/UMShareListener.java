package com.umeng.socialize;

import com.umeng.socialize.b.c_2;

/**
 * The Umeng share SDK's callback (stand-in copy of its interface).
 */
public interface UMShareListener {
    void onStart(c_2 platform);

    void onResult(c_2 platform);

    void onError(c_2 platform, Throwable t);

    void onCancel(c_2 platform);
}
