/*
 * Injects a bundled script asset into a WebView page and records the page for the agent. Whether
 * the asset exists is cached in jsFileIsExist: initJsFileIsExist can fill it early on a background
 * thread, and otherwise injectScriptFile checks the assets on first use. Each injection embeds the
 * script in a javascript: URL. It then replaces webViewInfo with a fresh record for the hosting
 * Activity and the page URL, and calls two page functions by name. getWebViewInfo returns the
 * latest record.
 */
package com.taltavik.agent.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import com.taltavik.agent.android.logging.ApmLogger;
import com.taltavik.agent.android.evledex.PageData;
import com.taltavik.agent.android.evledex.WebViewRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 针对webview的js动态注入
 */
public class WebViewScriptInject {

    private static WebViewRecord webViewInfo;
    /**
     * Null means not yet checked; once set, later injections skip the asset lookup.
     */
    private static Boolean jsFileIsExist = null;

    /**
     * An IOException while listing assets counts as the file being absent.
     */
    private static Boolean fileIsExist(WebView view){
        try {
            if(Arrays.asList(view.getContext().getResources().getAssets().list("taltavik")).contains("taltavik_webview.js")){
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the asset lookup off the calling thread; until it finishes the field stays null and
     * injectScriptFile may run the check itself. On IOException the field stays null.
     */
    public static void initJsFileIsExist(final Context context){
        new Thread(){
            @Override
            public void run() {
                try {
                    jsFileIsExist = Arrays.asList(context.getResources().getAssets().list("taltavik")).contains("taltavik_webview.js");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @TargetApi(8)
    public static void injectScriptFile(WebView view, String url) {
        try {
            if(jsFileIsExist == null){
                jsFileIsExist = fileIsExist(view);
            }
            if(!jsFileIsExist){
                ApmLogger.getLogger().debug("injectScriptFile is null");
                return;
            }
            InputStream inputStream = view.getContext().getAssets().open("taltavik/taltavik_webview.js");
            // available() is taken as the full file size, and readFully fills exactly that many
            // bytes.
            byte[] data = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(data);
            inputStream.close();
            // Base64 without line breaks keeps the whole script inside one single-quoted
            // JavaScript string; window.atob decodes it in the page, and the script element's body
            // is set from the result.
            String jsAtob = Base64.encodeToString(data, Base64.NO_WRAP);
            view.loadUrl("javascript:(function() { "
                    + "var parent = document.getElementsByTagName('head').item(0);"
                    + "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    + "script.innerHTML = window.atob('" + jsAtob + "');"
                    + "parent.appendChild(script)"
                    + "})()");
            String className = getClassName(view);
            // Each injection replaces the previous record, so getWebViewInfo returns only the most
            // recent page.
            webViewInfo = new WebViewRecord(className);
            PageData pageData = new PageData();
            pageData.setUrl(url);
            webViewInfo.addPageData(pageData);
            // Calls the page function with the same class name used for the record, for example
            // "WebView@MainActivity".
            view.loadUrl("javascript:_taltavik_ivoke_java_commit_data('" + className + "')");
            // 转义后再放入js字符串字面量
            String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
            view.loadUrl("javascript:getUrl(\'" + safeUrl + "\')");
        } catch (IOException e) {
            e.printStackTrace();
        }
        ApmLogger.getLogger().debug("\" insert  and invoke succeed !\"");
    }

    /**
     * Yields "WebView@" plus the simple name of the hosting Activity. A null view gives "null",
     * and a context that is not an Activity fails the cast and also gives "null".
     */
    private static String getClassName(WebView webView){
        String className = "null";
        try {
            className = webView == null ? "null" : "WebView@" + ((Activity)webView.getContext()).getClass().getSimpleName();
        }catch (Exception e){
        }
        return className;
    }

    /**
     * Stays null until an injection has run past the asset check.
     */
    public static WebViewRecord getWebViewInfo(){
        return webViewInfo;
    }
}
