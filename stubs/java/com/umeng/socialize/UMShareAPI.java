package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's entry point; it holds nothing to release.
 */
public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void release() {
    }
}
