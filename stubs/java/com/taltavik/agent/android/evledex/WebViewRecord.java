package com.taltavik.agent.android.evledex;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the APM agent's record of a WebView ("WebView@ActivityName") and the pages it loaded.
 */
public class WebViewRecord {

    private final String className;
    private final List<PageData> pages = new ArrayList<PageData>();

    public WebViewRecord(String className) {
        this.className = className;
    }

    public void addPageData(PageData pageData) {
        pages.add(pageData);
    }
}
