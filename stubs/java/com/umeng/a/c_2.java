package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Stand-in for the Umeng analytics SDK's internal class under the obfuscated name its callers use:
 * a is onPause, b is onResume.
 */
public class c_2 {

    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }
}
