/*
 * Status callback that also declares two no-argument methods marked with @JavascriptInterface for
 * WebView script calls.
 */
package com.evledex.scanlib.callback.web;

import android.webkit.JavascriptInterface;

public interface JsBridge extends WebStatusCallback {

    @JavascriptInterface
    void backToHostApp();

    @JavascriptInterface
    void rescanQRCode();
}
