package com.taltavik.agent.android.instrumentation;

import android.webkit.JavascriptInterface;

import com.taltavik.agent.android.logging.ApmLogger;

/**
 * Stand-in for the APM agent's JavaScript interface ("TaltavikWebViewProxy"): takes the page data that the
 * injected script (assets/taltavik/taltavik_webview.js) commits and logs it.
 */
public class TaltaVikWebViewClientProxy {

    @JavascriptInterface
    public void commitData(String name, String data) {
        ApmLogger.getLogger().debug(name + " " + data);
    }
}
