/*
 * Runs the WebViewActivity shell from a stored login under Robolectric and checks its jobs: tabs,
 * drawer and folders, link routing, logout, skins, the page bridge, downloads, pushed mail,
 * compose prefill, update offers and back handling. Each test calls open() first, which fills the
 * shared fields server, mailUrl, sid and shell that every helper reads. Page events are driven by
 * calling the current tab's clients directly, and the main looper is idled after each step so that
 * posted work runs before the asserts. Work on other threads is awaited by polling with short
 * sleeps up to a fixed bound. Results are read from the server's recorded requests, stored folder
 * rows, started intents, dialogs, toasts and notifications.
 */
package cn.evledex.maillauncher.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.evledex.maillauncher.Start;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.account.FolderCache;
import cn.evledex.maillauncher.activity.FoldersManageActivity;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.model.UserInfo;
import cn.evledex.maillauncher.utils.NotificationUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.mygreendao.Folders;
import cn.evledex.pns.PushHost;
import cn.evledex.pns.sdk.PushManager;

import com.evledex.providers.downloads.DownloadService;
import com.evledex.providers.downloads.ui.DownloadListActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mail139.launcher.R;
import stubs.mail.MailServer;
import stubs.mail.UpdateServer;
import stubs.push.PushServer;

/**
 * The web shell's jobs from a stored login. A WebView loads no page here, so the test plays the
 * WebView and the page: page loads go through the shell's MailWebViewClient with the cookies the
 * WebView holds, the page's calls through its newWindowInterface bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * Prefix of every page URL the tests expect; the shell adds the page name, sid= and, for most
     * pages, k= with the skin.
     */
    private static final String H5 = "https://html5.mail.10086.cn/html/";

    /**
     * shadowOf(app) yields the queues of started activities and services that nextStarted() and
     * the download test consume.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in freshShell; its recorded requests are looked up by path with last(), which yields
     * null until a request arrives.
     */
    private MailServer server;
    /**
     * mailUrl and sid come from the latest open(), so a test that opens twice compares against its
     * second login.
     */
    private String mailUrl;
    private String sid;
    /**
     * Replaced on each open(); every helper acts on this activity's current WebView.
     */
    private WebViewActivity shell;

    @Before
    public void freshShell() throws Exception {
        // the shell's statics carry across the tests of a sandbox
        FolderCache.init();
        // Cleared so that the new shell sends its folder and user-info requests again instead of
        // treating them as in flight.
        WebViewActivity.isFoldersRequesting = false;
        WebViewActivity.isUserInfoRequesting = false;
        WebViewActivity.mUserInfo = new UserInfo();
        WebViewActivity.rootPage.clear();
        WebViewActivity.h5PageFrom = WebViewConstant.NOT_FROM;
        // The client's back and skin-change flags start false so that the first page load of a
        // test is handled as a plain load.
        MailWebViewClient.isBack = false;
        MailWebViewClient.isSkinChange = false;
        server = Start.servers();
    }

    /** The stored login re-opens the shell, whose first tab loads the mail list. */
    private WebViewActivity open() throws Exception {
        // storedLogin returns the mail list URL the first tab loads; sid is read only after it,
        // since every expected URL embeds it.
        mailUrl = Start.storedLogin(server);
        sid = CookieConfig.getSid();
        shell = (WebViewActivity) Start.launch();
        // Plays the first tab's load so that the shell's page-finished handling has run before a
        // test acts.
        loaded();
        return shell;
    }

    // ---- the WebView's part ----

    /** The shown tab loads url: its client sees the page start and finish. */
    private void load(String url) {
        WebView view = shell.mCurrentWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Same order as a real WebView, start before finish, with no favicon; nothing is fetched,
        // since the client only sees the callbacks.
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        // Runs whatever the client posted to the main thread while handling the load.
        idle();
    }

    /** The page that the shell last asked the shown tab for loads. */
    private String loaded() {
        // Taken from the shadow, so after a javascript: call it is that script URL, not a page.
        String url = lastUrl();
        load(url);
        return url;
    }

    /** A link followed in the page: the client takes it over, or the WebView loads it. */
    private boolean follow(String url) {
        WebView view = shell.mCurrentWebView;
        // True means the client handled the link itself, for example a tel: link that starts a
        // call, and nothing loads; tests assert the return value to tell the two paths apart.
        if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            idle();
            return true;
        }
        // Records the URL as the tab's last loaded URL before the client sees it load.
        view.loadUrl(url);
        load(url);
        return false;
    }

    /** The page calls window.newWindowInterface; the call reaches the shell on the main thread. */
    private JavaWebFace bridge() {
        // The object the shell registered under that name on the current tab; after newWindow that
        // is the new tab's bridge.
        return (JavaWebFace) shadowOf(shell.mCurrentWebView).getJavascriptInterface("newWindowInterface");
    }

    private String lastUrl() {
        return shadowOf(shell.mCurrentWebView).getLastLoadedUrl();
    }

    private static void idle() {
        // Runs only tasks that are due now; work posted with a delay needs idleFor, as in the
        // compose test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // findViewById searches the shell's whole window, so ids inside fragments and the drawer
        // resolve too.
        shell.findViewById(id).performClick();
        idle();
    }

    /** The Me tab, then its settings. */
    private void openSettings() {
        click(R.id.me_layout);
        click(R.id.text_me_setting);
    }

    private boolean shown(int id) {
        View view = shell.findViewById(id);
        // isShown also needs every ancestor visible, so a view inside a closed drawer or hidden
        // fragment counts as not shown, and an absent view counts the same.
        return view != null && view.isShown();
    }

    private Intent nextStarted() {
        // Each call removes one entry from the queue, so tests must take started activities in the
        // order they were started.
        return shadowOf(app).getNextStartedActivity();
    }

    // ---- the jobs ----

    @Test
    public void bottomTabsLoadTheirPagesWithTheSkinAndMeShowsItsFragment() throws Exception {
        open();
        // The k= parameter carries the skin id from CookieConfig; the mail tab keeps mailUrl
        // unchanged.
        String skin = "&k=" + CookieConfig.getSkin();
        click(R.id.calendar_layout);
        assertEquals(H5 + "calendar_home.html?sid=" + sid + skin, lastUrl());
        // The tab tint comes from the MailWebViewClient statics that the last page load set.
        assertEquals(MailWebViewClient.skinBottomTextColor, ((TextView) shell.findViewById(R.id.calendar_text)).getCurrentTextColor());
        assertEquals(MailWebViewClient.skinBottomCalendarImg,
                shadowOf(((ImageView) shell.findViewById(R.id.image_calendar)).getDrawable()).getCreatedFromResId());
        click(R.id.linkman_layout);
        assertEquals(H5 + "contacts.html?sid=" + sid + skin, lastUrl());
        click(R.id.mail_layout);
        assertEquals(mailUrl, lastUrl());
        // The Me fragment is not built or not visible until its tab is clicked.
        assertFalse(shown(R.id.text_me_account));

        click(R.id.me_layout);
        assertEquals(MailServer.ACCOUNT + "@139.com", ((TextView) shell.findViewById(R.id.text_me_account)).getText());
        assertTrue(shown(R.id.text_me_account));
        assertEquals(MailWebViewClient.skinBottomMeImg,
                shadowOf(((ImageView) shell.findViewById(R.id.image_me)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerListsTheCachedFoldersOpensOneSavesANewOrderAndOpensDownloads() throws Exception {
        open();
        ListView folders = (ListView) shell.findViewById(R.id.list_folders);
        // FolderCache is filled from the rows stored for the account, which savedFolders() reads
        // back in order.
        assertEquals("收件箱", FolderCache.folderItems.get(0).getName());
        assertEquals(Arrays.asList("收件箱", "草稿箱", "已发送", "已删除", "垃圾邮件"), savedFolders());

        bridge().openSlideMenu();
        idle();
        // the drawer asks for the unread mail, and the shell at its start for the settings, with the session, over https
        for (int i = 0; i < 250 && (server.last("/RmWeb/mail") == null || server.last("/setting/s") == null); i++) {
            Thread.sleep(20);
        }
        assertEquals("https", server.last("/RmWeb/mail").scheme);
        assertEquals("https", server.last("/setting/s").scheme);
        // Position 2 is the third cached folder; its click loads its list with fid=3 and marks it
        // selected.
        folders.performItemClick(null, 2, folders.getAdapter().getItemId(2));
        idle();
        assertEquals(H5 + "mailList.html?sid=" + sid + "&fid=3&k=" + CookieConfig.getSkin(), lastUrl());
        assertTrue(FolderCache.folderItems.get(2).isSelected());
        // Picking a folder closes the drawer and brings back the bottom menu.
        assertFalse(shown(R.id.list_folders));
        assertTrue(shown(R.id.rlyt_bottom_menu));

        click(R.id.text_manage);
        // The manage page is started for a result; the test builds that activity from the same
        // intent and feeds its result code back with receiveResult.
        Intent manage = shadowOf(shell).getNextStartedActivityForResult().intent;
        Activity manager = Robolectric.buildActivity(FoldersManageActivity.class, manage).setup().get();
        ListView order = (ListView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
        order.performItemClick(null, 3, 0); // 已发送 moves up
        manager.finish();
        shadowOf(shell).receiveResult(manage, shadowOf(manager).getResultCode(), null);
        // The new order is not yet stored when receiveResult returns, so this polls up to 100 × 20
        // ms = 2 s for the second stored name to change.
        for (int i = 0; i < 100 && !savedFolders().get(1).equals("已发送"); i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("收件箱", "已发送", "草稿箱", "已删除", "垃圾邮件"), savedFolders());

        click(R.id.rlyt_download);
        assertEquals(DownloadListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The folder names stored for the account, in their order. */
    private List<String> savedFolders() {
        List<String> names = new ArrayList<String>();
        for (Folders folder : MailLauncherApplication.getInstance().daoSession.getFoldersDao().queryBuilder()
                .where(cn.evledex.mygreendao.FoldersDao.Properties.Account.eq(MailServer.ACCOUNT)).list()) {
            names.add(folder.getName());
        }
        return names;
    }

    @Test
    public void pagesAreRoutedByTheClient() throws Exception {
        open();
        // A tel: link is overridden and becomes an ACTION_CALL intent carrying the same URI.
        assertTrue(follow("tel:13812345678"));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678", call.getDataString());

        assertTrue(shown(R.id.rlyt_bottom_menu));
        // The welcome page is overridden too: instead of loading, it opens the folder drawer.
        assertTrue(follow(H5 + "welcome.html?sid=" + sid));
        assertTrue(shown(R.id.list_folders));
        shell.closeDrawer();

        // Reading a mail loads in the WebView and hides the bottom menu; loading the calendar page
        // shows it again.
        assertFalse(follow(H5 + "readmail.html?sid=" + sid + "&mid=7"));
        assertFalse(shown(R.id.rlyt_bottom_menu));
        assertFalse(follow(H5 + "calendar_home.html?sid=" + sid));
        assertTrue(shown(R.id.rlyt_bottom_menu));

        String contacts = H5 + "contacts.html?sid=" + sid;
        View failed = shell.mCurrentWebView.getRootView().findViewById(R.id.load_fail);
        // A connection error shows the load_fail view over the tab; its reload button loads the
        // failing URL again and hides the view.
        shadowOf(shell.mCurrentWebView).getWebViewClient().onReceivedError(shell.mCurrentWebView, WebViewClient.ERROR_CONNECT,
                "net::ERR_CONNECTION_REFUSED", contacts);
        assertTrue(failed.isShown());
        failed.findViewById(R.id.btn_reload).performClick();
        assertEquals(contacts, lastUrl());
        assertFalse(failed.isShown());

        // This login page is not overridden, yet loading it sends the user to MainActivity and
        // finishes the shell.
        assertFalse(follow("http://ssointerface.mail.10086.cn:8080/ssointerface/PassIDSSOLogin?sid=" + sid));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(shell.isFinishing());
    }

    @Test
    public void aMailPageWithoutTheSessionCookieLogsOut() throws Exception {
        PushHost host = new PushHost();
        // Binds the account's phone through the push SDK and waits up to 20 s for PushServer to
        // list it, so that logout can be seen to unbind it.
        PushManager.getInstance(app).bindUid(MailServer.PHONE);
        host.runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE), 20);
        // A mail notification is posted first so that the logout can be seen to cancel it.
        NotificationUtil.getInstance().init(app).showNotification(0, R.mipmap.ic_launcher, null, "a@x.com发来一封邮件",
                new Intent(app, WebViewActivity.class), "Hi");
        open();

        // With every cookie gone, the mail page finish finds no session cookie; the shell then
        // clears the login and sid, cancels notifications, returns to MainActivity and unbinds the
        // push uid.
        CookieManager.getInstance().removeAllCookies(null);
        load(mailUrl);
        assertTrue(shell.isFinishing());
        assertFalse(UserUtils.getIsLogin());
        assertEquals("", CookieConfig.getSid());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        host.runUntil(() -> PushServer.boundUids().isEmpty(), 20);
        host.stop();
    }

    @Test
    public void theSkinCookieColoursTheDrawerHeaderAndTheTabs() throws Exception {
        open();
        // The session's cookie string; it is split on ';' because setCookie takes one cookie per
        // call.
        String cookie = server.cookie(sid);
        // Each row gives the skin cookie value, then the names of the drawer header colour, the
        // tab text colour and the mail tab icon, for example Roseo gives skin_bg_color_roseo,
        // bottom_skin_color_rose and icon_mail_rose.
        for (String[] skin : new String[][] {
                {"Pale", "skin_bg_color_white", "bottom_skin_color_white", "icon_mail_pale"},
                {"Roseo", "skin_bg_color_roseo", "bottom_skin_color_rose", "icon_mail_rose"},
                {"RedDot", "skin_bg_color_vip_red", "bottom_skin_color_vip_red", "icon_mail_vip_red"},
                {"IronMan", "skin_bg_color_vip_blue", "bottom_skin_color_vip_blue", "icon_mail_vip_blue"},
                {"CoolBlack", "skin_bg_color_gray", "bottom_skin_color_blue", "icon_mail_blue"},
                {"Blue", "skin_bg_color_blue", "bottom_skin_color_blue", "icon_mail_blue"}}) {
            // the page's skin setting: the WebView now holds the skin cookie with the session's
            CookieManager.getInstance().removeAllCookies(null);
            // The cookie name joins html5SkinPath with the account's skin id, and its value names
            // the skin.
            CookieManager.getInstance().setCookie("https://html5.mail.10086.cn/", "html5SkinPath" + CookieConfig.getSkin() + "=" + skin[0]);
            for (String part : cookie.split(";")) {
                CookieManager.getInstance().setCookie("https://html5.mail.10086.cn/", part);
            }
            // The skin is read from the WebView's cookies when the mail page finishes loading.
            load(mailUrl);
            // The skin name is the assert message, so a failure tells which row broke.
            assertEquals(skin[0], color(skin[3], "drawable"), shadowOf(((ImageView) shell.findViewById(R.id.image_mail)).getDrawable()).getCreatedFromResId());
            assertEquals(skin[0], shell.getColor(color(skin[2], "color")), ((TextView) shell.findViewById(R.id.mail_text)).getCurrentTextColor());
            bridge().openSlideMenu();
            idle();
            // The drawer header rlyt_top is coloured only once the drawer is opened, so the header
            // is checked after openSlideMenu.
            assertEquals(skin[0], shell.getColor(color(skin[1], "color")), ((ColorDrawable) shell.findViewById(R.id.rlyt_top).getBackground()).getColor());
            shell.closeDrawer();
        }
        // a skin cookie that comes last in the cookie string is read too; an empty one changes nothing
        for (String skin : new String[] {"RedDot", ""}) {
            CookieManager.getInstance().removeAllCookies(null);
            for (String part : cookie.split(";")) {
                CookieManager.getInstance().setCookie("https://html5.mail.10086.cn/", part);
            }
            CookieManager.getInstance().setCookie("https://html5.mail.10086.cn/", "html5SkinPath" + CookieConfig.getSkin() + "=" + skin);
            load(mailUrl);
            assertEquals(shell.getColor(color("bottom_skin_color_vip_red", "color")), ((TextView) shell.findViewById(R.id.mail_text)).getCurrentTextColor());
        }
    }

    private int color(String name, String type) {
        // getIdentifier looks the resource up by name and type and returns 0 when none exists,
        // which would fail the compare.
        return shell.getResources().getIdentifier(name, type, shell.getPackageName());
    }

    @Test
    public void thePageBridgeOpensTabsTheDrawerPagesSettingsAndTheShareSheet() throws Exception {
        open();
        String read = H5 + "readmail.html?sid=" + sid + "&mid=9";
        // newWindow parses the JSON url and opens it in a second WebView, tagged newWindow, that
        // becomes the current tab.
        bridge().newWindow("{\"url\":\"" + read + "\"}");
        idle();
        assertEquals(2, shell.mViewFlipper.getChildCount());
        assertEquals("newWindow", shell.mCurrentWebView.getTag());
        assertEquals(read, lastUrl());
        // Back closes the new window, leaving one child, and the first tab is current again with
        // the mail list.
        shell.onBackPressed();
        assertEquals(1, shell.mViewFlipper.getChildCount());
        assertEquals(mailUrl, lastUrl());

        bridge().openSlideMenu();
        idle();
        assertTrue(shown(R.id.list_folders));
        String sent = H5 + "mailList.html?sid=" + sid + "&fid=3";
        // gotoNewPage adds the skin parameter, loads the URL and closes the drawer.
        bridge().gotoNewPage(sent);
        idle();
        assertEquals(sent + "&k=" + CookieConfig.getSkin(), lastUrl());
        assertFalse(shown(R.id.list_folders));

        openSettings();
        click(R.id.text_setting_suggest);
        assertFalse(shown(R.id.text_setting_suggest));
        // backToAbout brings the settings back once the suggest page has hidden them.
        bridge().backToAbout();
        idle();
        assertTrue(shown(R.id.text_setting_suggest));

        String share = "{\"mailUrl\":\"https://html5.mail.10086.cn/s/abc\",\"mailTitle\":\"周报\"}";
        // share opens a sheet whose first target keeps the whole JSON as its tag; clicking that
        // target dismisses the sheet.
        bridge().share(share);
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(share, sheet.findViewById(R.id.layout_wx_friend).getTag());
        sheet.findViewById(R.id.layout_wx_friend).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aDownloadLinkIsFetchedWithTheLoginCookieAndAFileChoiceGoesBackToThePage() throws Exception {
        open();
        byte[] data = "月报".getBytes("UTF-8");
        // The link is switched to https, so the request check at the end shows that the download
        // keeps the link's scheme.
        String link = server.addAttachment(MailServer.ACCOUNT, sid, "月报.txt", data).replace("http:", "https:");
        // Starting a download opens DownloadListActivity and queues service starts.
        shadowOf(shell.mCurrentWebView).getDownloadListener().onDownloadStart(link, "Mozilla", "attachment", "text/plain", data.length);
        Intent list = nextStarted();
        assertEquals(DownloadListActivity.class.getName(), list.getComponent().getClassName());
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "139MailDownLoad/月报.txt");
        // Robolectric runs no services on its own, so each queued start goes to a freshly built
        // DownloadService.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        }
        // The file is written off the main thread; waits up to 250 × 20 ms = 5 s for all of its
        // bytes.
        for (int i = 0; i < 250 && file.length() < data.length; i++) {
            Thread.sleep(20);
        }
        assertTrue(Arrays.equals(data, Files.readAllBytes(file.toPath())));
        assertEquals("https", server.last("/RmWeb/mail").scheme); // as linked, with the cookie
        ListView downloads = (ListView) ((ViewGroup) Robolectric.buildActivity(DownloadListActivity.class, list).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The list rows are maps, and the first row's title is the saved file name.
        assertEquals("月报.txt", ((Map<?, ?>) downloads.getAdapter().getItem(0)).get("title"));

        // A one-slot array, so the anonymous callback can hand back the chosen URIs.
        final Uri[][] chosen = new Uri[1][];
        WebChromeClient chrome = shadowOf(shell.mCurrentWebView).getWebChromeClient();
        chrome.onShowFileChooser(shell.mCurrentWebView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        });
        Intent choose = shadowOf(shell).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        Uri picked = Uri.parse("content://media/external/file/12");
        // The picked content URI, returned with RESULT_OK, reaches the page's callback as a
        // one-element array.
        shadowOf(shell).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.asList(picked), Arrays.asList(chosen[0]));
    }

    @Test
    public void aPushedMailOpensAndBackReturnsToTheMailTab() throws Exception {
        open();
        // A push tap arrives as a new intent with cfn and the mail id in nfmid; the shell opens
        // that mail over http with the skin.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(shell,
                new Intent(app, WebViewActivity.class).putExtra("cfn", true).putExtra("nfmid", "42"));
        assertEquals("http://html5.mail.10086.cn/html/readmail.html?sid=" + sid + "&mid=42&k=" + CookieConfig.getSkin(), lastUrl());
        loaded();
        assertFalse(shown(R.id.rlyt_bottom_menu));
        shell.onBackPressed();
        // Back from the pushed mail loads the mail list again, brings back the bottom menu and
        // clears comeFrom.
        assertEquals(mailUrl, loaded());
        assertTrue(shown(R.id.rlyt_bottom_menu));
        assertNull(shell.comeFrom);
    }

    @Test
    public void theFeedbackMailAndAMailToAScannedAddressFillTheComposePage() throws Exception {
        open();
        openSettings();
        click(R.id.text_setting_suggest);
        assertEquals(H5 + "compose.html?sid=" + sid + "&k=" + CookieConfig.getSkin(), loaded());
        // The compose prefill is posted with a delay, so the clock moves 100 ms before the
        // javascript: URL appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(lastUrl(), lastUrl().startsWith("javascript:"));
        // The prefill calls T.preSetCompose with the suggest subject and the feedback address in
        // its recipient list.
        assertTrue(lastUrl(), lastUrl().contains("T.preSetCompose('" + shell.getString(R.string.user_suggest) + "', '"));
        assertTrue(lastUrl(), lastUrl().endsWith("',['service@139.com'])"));

        // A scanned address with an apostrophe must appear escaped as \' inside the script's
        // quoted string.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(shell,
                new Intent(app, WebViewActivity.class).putExtra("cfscan", true).putExtra("inbox", "o'neil@139.com"));
        assertTrue(lastUrl(), lastUrl().startsWith("javascript:T.preSetCompose('"));
        assertTrue(lastUrl(), lastUrl().endsWith("<p>" + shell.getString(R.string.from_scan) + "</p>',[ 'o\\'neil@139.com'])"));
    }

    @Test
    public void anUpdateOfferIsShownAndDownloadedAForcedOneStaysAndNoneShowsNothing() throws Exception {
        UpdateServer updates = UpdateServer.start();
        open();
        // The update check at start names the app's package, and with nothing offered no dialog is
        // shown.
        assertTrue(updates.lastRequest().contains("\"apn\":\"mail139.launcher\""));
        assertNull(ShadowDialog.getLatestDialog());

        // The false flag makes an optional offer; at 472 true makes a forced one.
        updates.offer(5, "2.1", false, "修复问题");
        open();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("发现新版本 v2.1", shadowOf(offer).getTitle());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles each round so that the toast posted when the download ends can show; gives up
        // after 5 s.
        for (int i = 0; i < 250 && !"新版本下载完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        File apk = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "mail139.launcher.apk");
        // The APK is saved under the app's external Downloads folder, named after the package,
        // with the offered bytes.
        assertTrue(Arrays.equals(updates.apk(), Files.readAllBytes(apk.toPath())));

        updates.offer(6, "2.2", true, "必须更新");
        open();
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 v2.2", shadowOf(forced).getTitle());
        // A forced offer ignores back and shows no negative button, so it cannot be dismissed.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        assertFalse(forced.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void meSettingsAndAboutRouteBackTwoBacksExitAndTheExitDialogLogsOut() throws Exception {
        PushHost host = new PushHost();
        PushManager.getInstance(app).bindUid(MailServer.PHONE);
        host.runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE), 20);
        open();
        // Settings hide the bottom menu; back goes from About to settings and then to the Me page,
        // where the menu shows again.
        openSettings();
        assertTrue(shown(R.id.text_setting_about));
        assertFalse(shown(R.id.rlyt_bottom_menu));
        click(R.id.text_setting_about);
        assertTrue(shown(R.id.text_about_version));
        shell.onBackPressed();
        idle();
        assertTrue(shown(R.id.text_setting_about));
        shell.onBackPressed();
        idle();
        assertTrue(shown(R.id.text_me_setting));
        assertTrue(shown(R.id.rlyt_bottom_menu));

        // At the root, the first back only shows a toast, and a second back finishes the shell.
        shell.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shell.isFinishing());
        shell.onBackPressed();
        assertTrue(shell.isFinishing());

        // A new shell is opened, since the previous one has finished.
        open();
        openSettings();
        click(R.id.text_setting_exit);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming exit logs out, starts MainActivity and unbinds the push uid, which the host
        // waits up to 20 s for.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shell.isFinishing());
        assertFalse(UserUtils.getIsLogin());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        host.runUntil(() -> PushServer.boundUids().isEmpty(), 20);
        host.stop();
    }
}
