package com.chinaMobile.smsmm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the operator's analytics SDK, which no registry serves: each event is only logged (tag MobileAgent).
 */
public class MobileAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobileAgent", eventId + " " + label);
    }
}
