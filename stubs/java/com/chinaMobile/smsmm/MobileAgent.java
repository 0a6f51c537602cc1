package com.chinaMobile.smsmm;

import android.content.Context;

/**
 * Stand-in for the operator's analytics SDK, which no registry serves: events are dropped.
 */
public class MobileAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
