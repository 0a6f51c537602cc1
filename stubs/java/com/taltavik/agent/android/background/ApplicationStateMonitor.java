package com.taltavik.agent.android.background;

/**
 * Stand-in for the APM agent's application state monitor: keeps whether the app's UI has gone to the background.
 */
public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();

    private volatile boolean inBackground;

    public static ApplicationStateMonitor getInstance() {
        return instance;
    }

    /** The app's UI is no longer visible. */
    public void uiHidden() {
        inBackground = true;
    }

    public boolean isInBackground() {
        return inBackground;
    }
}
