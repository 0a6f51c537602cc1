package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's UMImage (obfuscated name d): an image by URL.
 */
public class d {
    public final String url;

    public d(Context context, String url) {
        this.url = url;
    }
}
