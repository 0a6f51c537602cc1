/*
 * Drives the app's share paths after a login. The mail page's bridge call opens a share sheet
 * whose rows share through WEIXIN, WEIXIN_CIRCLE and QQ, by SMS or through the mail composer. The
 * settings screen opens a second sheet, and the promo page WebShareActivity asks its page for
 * share data. Platform shares are read from ShareAction.SHARED, a static list of recorded share
 * actions that is cleared at the start.
 */
package cn.evledex.maillauncher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.evledex.maillauncher.Start;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.activity.WebShareActivity;
import cn.evledex.maillauncher.webview.JavaWebFace;
import cn.evledex.maillauncher.webview.WebViewActivity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import mail139.launcher.R;
import stubs.mail.MailServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {

    private static final String MAIL_URL = "https://html5.mail.10086.cn/m/42";

    /** The mail page asks for the share sheet through its bridge, and the user taps a row of it. */
    private static void shareMail(JavaWebFace page, int row) {
        // The bridge takes a JSON string with the mail's URL and title.
        page.share("{\"mailUrl\":\"" + MAIL_URL + "\",\"mailTitle\":\"周报\"}");
        // The sheet is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(row).performClick();
        // Any tapped row closes the sheet.
        assertFalse(sheet.isShowing());
    }

    private static ShareAction lastShare() {
        // The last entry is the most recent share.
        return ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
    }

    @Test
    public void sheetsAndThePromoPageShare() throws Exception {
        ShareAction.SHARED.clear();
        Start.servers();
        WebViewActivity shell = Start.login(MailServer.ACCOUNT, MailServer.PASSWORD).get();
        // The mail page's bridge is the object registered on the current web view under
        // newWindowInterface.
        JavaWebFace page = (JavaWebFace) shadowOf(shell.mCurrentWebView).getJavascriptInterface("newWindowInterface");

        int[] rows = {R.id.layout_wx_friend, R.id.layout_wx_circle, R.id.layout_qq_friend};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ};
        for (int i = 0; i < rows.length; i++) {
            shareMail(page, rows[i]);
            // Each platform row shares the mail URL as text and link, with the mail title as
            // description.
            assertEquals(platforms[i], lastShare().platform);
            assertEquals(MAIL_URL, lastShare().text);
            assertEquals(MAIL_URL, lastShare().web.url);
            assertEquals("周报", lastShare().web.description);
        }

        shareMail(page, R.id.layout_phone_msg);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS row starts a view intent of the SMS type, with the share_content string as body.
        assertEquals(shell.getString(R.string.share_content), sms.getStringExtra("sms_body"));

        shareMail(page, R.id.layout_mail);
        String compose = shadowOf(shell.mCurrentWebView).getLastLoadedUrl();
        // The mail row loads the compose page with the session id and keeps, as a tag on the web
        // view, a script that presets share_title and share_content.
        assertTrue(compose, compose.startsWith("https://webmail.example/html/compose.html?sid=" + CookieConfig.getSid()));
        assertTrue(String.valueOf(shell.mCurrentWebView.getTag(R.id.compose_params_key)).endsWith("T.preSetCompose('"
                + shell.getString(R.string.share_title) + "', '" + shell.getString(R.string.share_content) + "',[''])"));

        // the settings screen's sheet: Me, then settings, then share
        for (int button : new int[] {R.id.me_layout, R.id.text_me_setting, R.id.text_setting_share}) {
            shell.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog settingsSheet = ShadowDialog.getLatestDialog();
        settingsSheet.findViewById(R.id.layout_qq_friend).performClick();
        assertEquals(SHARE_MEDIA.QQ, lastShare().platform);
        // This sheet shares share_content rather than a mail link.
        assertEquals(shell.getString(R.string.share_content), lastShare().text);

        // with no SMS app (a tablet) the SMS rows of both sheets start nothing and the app goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settingsSheet.findViewById(R.id.layout_phone_msg).performClick();
        shareMail(page, R.id.layout_phone_msg);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // the promo page: on a page past its index, the share bar asks the page for its data
        WebShareActivity promo = Robolectric.setupActivity(WebShareActivity.class);
        WebView web = (WebView) promo.findViewById(R.id.webview);
        // The promo page first loads its index page.
        assertEquals("http://share.example/wap/1702/5008/index.htm", shadowOf(web).getLastLoadedUrl());
        // Finishing a page other than the index shows the share bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://share.example/wap/1702/5008/prize.htm");
        assertEquals(View.VISIBLE, promo.findViewById(R.id.llyt_share).getVisibility());
        promo.findViewById(R.id.btn_share_wx).performClick();
        // The share button asks the page for its data by loading a javascript call.
        assertEquals("javascript:shareDataForAndroid()", shadowOf(web).getLastLoadedUrl());
        ((WebShareActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).getShareInfo(
                "{\"imageUrl\":\"http://share.example/a.png\",\"url\":\"http://share.example/p\",\"description\":\"抽奖\",\"text\":\"来抽奖\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SHARE_MEDIA.WEIXIN, lastShare().platform);
        assertEquals("来抽奖", lastShare().text);
        assertEquals("http://share.example/p", lastShare().web.url);
        assertEquals("抽奖", lastShare().web.description);
        assertEquals("http://share.example/a.png", lastShare().web.thumb.url);
    }
}
