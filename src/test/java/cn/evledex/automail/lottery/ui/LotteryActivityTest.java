/*
 * Drives LotteryActivity through its WebView and the JavaScript bridge it registers under
 * "EvleDex". Links under the page's own path load in the view and other links go to the browser.
 * The bridge reports the config state, builds the page's parameters, and opens the setup, which
 * first asks the server for a login record and then starts the guide. Closing through the bridge
 * clears the lottery preferences.
 */
package cn.evledex.automail.lottery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evledex.automail.AutomailHost;
import cn.evledex.automail.framework.codec.CodeEncoder;
import cn.evledex.automail.service.AutoFillService;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.automail.AutomailServer;

@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    private static final String URL = "https://automail.example/lottery/index.html";
    private final AutomailHost host = new AutomailHost();

    private WebView webView;

    /**
     * Starts the activity with the page address as its "URL" extra, checks that the view loaded
     * it, and returns the bridge object. It keeps webView so that a test can reach the view's
     * client.
     */
    private LotteryActivity.EvleDexJSInterface open() {
        Intent intent = LotteryActivity.createIntent(host.app).putExtra("URL", URL);
        LotteryActivity activity = Robolectric.buildActivity(LotteryActivity.class, intent).setup().get();
        webView = activity.findViewById(activity.getResources().getIdentifier("webview", "id", host.app.getPackageName()));
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        return (LotteryActivity.EvleDexJSInterface) shadowOf(webView).getJavascriptInterface("EvleDex");
    }

    @Test
    public void linksOfThePageOpenInItsViewAndOthersInTheBrowser() {
        open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String rules = "https://automail.example/lottery/rules.html";
        // A link under the lottery path is taken over (true) and loaded in the view itself, so the
        // last loaded URL moves to it.
        assertTrue(client.shouldOverrideUrlLoading(webView, rules));
        assertEquals(rules, shadowOf(webView).getLastLoadedUrl());
        String news = "https://news.example/today.html";
        // A link to another host is also taken over, but the view stays on rules. An ACTION_VIEW
        // intent carrying the link is started instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, news));
        assertEquals(rules, shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(news, browser.getDataString());
    }

    @Test
    public void thePageAsksItsParamsAndOpensTheGuideWhenThereIsNoLoginRecord() {
        LotteryActivity.EvleDexJSInterface bridge = open();
        // With no setup saved the state is 0. After opening and this call, KEY_LOTTERY reads true.
        assertEquals(0, bridge.checkConfigState());
        assertTrue(PreferenceHelper.getInstance().getBoolean(host.app, "KEY_LOTTERY"));
        // The code is CodeEncoder's encoding of the IMSI, the IMEI and the sign key joined in that
        // order. getParams joins its fields with "@@", and the mobile field is empty here.
        String code = CodeEncoder.encode(AutomailHost.IMSI + AutomailHost.IMEI + "SIGN_KEY_PLACEHOLDER");
        assertEquals("mobile=@@imsi=" + AutomailHost.IMSI + "@@imei=" + AutomailHost.IMEI + "@@code=" + code,
                bridge.getParams());

        // The setup request runs off the main thread, so runUntil turns the main looper until the
        // guide activity is queued or 10 s pass.
        bridge.jumpConfigEmail();
        host.runUntil(() -> {
            Intent next = shadowOf(host.app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(NativeMailActivationGuide.class.getName());
        }, 10);
        // The first server request is the login-record lookup for the subscriber's mobile.
        // AutoFillService is started along with the guide.
        assertEquals("UAGetLoginRecord " + AutomailHost.MOBILE, AutomailServer.requests().get(0));
        assertEquals(AutoFillService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());

        // Closing the page clears both lottery keys: the flag reads false and the saved URL reads
        // empty.
        bridge.closeActivity();
        assertFalse(PreferenceHelper.getInstance().getBoolean(host.app, "KEY_LOTTERY"));
        assertEquals("", PreferenceHelper.getInstance().getString(host.app, "KEY_LOTTERY_URL"));
    }
}
