package com.taltavik.agent.android.logging;

import android.util.Log;

/**
 * Stand-in for the APM agent's logger: writes to logcat.
 */
public class ApmLogger {

    private static final ApmLogger logger = new ApmLogger();

    public static ApmLogger getLogger() {
        return logger;
    }

    public void debug(String message) {
        Log.d("Taltavik", message);
    }
}
