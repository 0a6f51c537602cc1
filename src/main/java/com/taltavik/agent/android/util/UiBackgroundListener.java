/*
 * Listens for memory-trim callbacks and, when the app's whole UI becomes hidden, reports it to
 * ApplicationStateMonitor on a dedicated background thread, so the callback returns at once.
 * Configuration-change and low-memory callbacks do nothing.
 */
package com.taltavik.agent.android.util;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.taltavik.agent.android.background.ApplicationStateMonitor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("NewApi")
/**
 * APP作到后台进行的状态改变
 */
public class UiBackgroundListener implements ComponentCallbacks2 {

    /**
     * One worker thread runs the hidden-UI reports in submission order; NamedThreadFactory names
     * it "NR_UiBackgroundListener-1".
     */
    protected final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("UiBackgroundListener"));

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            //应用程序用户界面不可见
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN: {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        ApplicationStateMonitor.getInstance().uiHidden();
                    }
                };
                scheduler.submit(r);
                break;
            }
            // All other trim levels, such as the running-low and background levels, are ignored.
            default:
                break;
        }
    }
}
