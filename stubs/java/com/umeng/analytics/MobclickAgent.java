package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry serves: each event is
 * only logged (tag MobclickAgent).
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobclickAgent", eventId + " " + label);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
