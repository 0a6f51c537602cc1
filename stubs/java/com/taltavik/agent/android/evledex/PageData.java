package com.taltavik.agent.android.evledex;

/**
 * Stand-in for the APM agent's record of one page loaded in a WebView.
 */
public class PageData {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
