package com.umeng.socialize.b;

/**
 * Stand-in for the Umeng share SDK's platform enum (SHARE_MEDIA) under the obfuscated name its
 * callers use.
 */
public enum c_2 {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
