/*
 * Drives the mail app's login screen from launch against the stub HTTP servers. It covers
 * password, captcha, SMS-code and one-tap logins, the register and forgot-password links, start-up
 * with a stored login, the unread-mail notice, the hand-off to a companion app, and logins through
 * a proxy. Each action goes through tap, which turns the main looper until an alert dialog appears
 * or the web shell starts. A successful login ends with the web shell on the mailbox URL for the
 * new sid and the push server bound to the phone number.
 */
package cn.evledex.maillauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.utils.LoginUtilDisp;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.PushHost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import mail139.launcher.R;
import stubs.StubHttp;
import stubs.mail.MailServer;
import stubs.push.PushServer;
import stubs.umc.UmcServer;

/** The login screen's jobs, each from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    /** A fresh push SDK and push stand-in; its service is not run (its connection holds the main looper 15 s). */
    private final PushHost push = new PushHost();
    /**
     * Every WebViewActivity start drained since the last tap, oldest first. tap clears the list,
     * webShellOpened appends to it, and opened reads its last entry.
     */
    private final List<Intent> webShells = new ArrayList<Intent>();

    @Test
    public void passwordLoginOpensTheWebShellOnTheDispatchUrl() throws Exception {
        MailServer server = Start.servers();
        Activity screen = Start.launch();

        // the screen's own checks send nothing
        assertEquals("请输入别名或手机号码", login(screen, "", MailServer.PASSWORD));
        assertEquals("用户名为4-15个字符", login(screen, "ab", MailServer.PASSWORD));
        assertEquals("请输入邮箱密码", login(screen, MailServer.ACCOUNT, ""));
        assertEquals("密码必须为6-30位", login(screen, MailServer.ACCOUNT, "ab12"));
        // None of the four inputs the screen rejected reached the server, since its last request
        // is still null.
        assertNull(server.last());

        // A well-formed but wrong password passes the screen's checks, and the server refuses it.
        assertEquals("用户名或密码错误", login(screen, MailServer.ACCOUNT, "wrong123"));

        // Null means the web shell opened rather than a dialog. Push binding finishes later on
        // another thread, hence the wait.
        assertNull(login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
        runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE));
        String sid = server.sids(MailServer.ACCOUNT).get(0);
        assertEquals(sid, CookieConfig.getSid());
        assertEquals(Collections.singleton(MailServer.PHONE), PushServer.boundUids());
        assertEquals(MailServer.PHONE, CookieConfig.getUserPushPhoneNumber());
        // The cookie must carry the RMKEY the server issued for this sid, followed by ";".
        assertTrue(CookieConfig.getCookie(), CookieConfig.getCookie().contains("RMKEY=" + server.rmkey(sid) + ";"));
        // The mailbox URL is built from the sid, the fixed client id and the skin value kept in
        // CookieConfig.
        assertEquals("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid + "&clientId=YOUR_CLIENT_ID&k="
                + CookieConfig.getSkin(), opened().getStringExtra("url"));
    }

    @Test
    public void aLoginTheServiceRefusesEndsWithAMessage() throws Exception {
        Start.servers();
        Activity screen = Start.launch();
        // The login endpoint now answers 503. The screen shows its generic network message for
        // that answer.
        StubHttp.handle("https", "mail.10086.cn", 443, "/login/inlogin.action",
                exchange -> StubHttp.reply(exchange, 503, "text/plain", "down for maintenance"));
        assertEquals("网络不给力，请稍后再试", login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
    }

    @Test
    public void aCaptchaLoginAfterTooManyWrongPasswords() throws Exception {
        MailServer server = Start.servers();
        Activity screen = Start.launch();
        View row = screen.findViewById(R.id.rl_verifycode);
        // Up to FAILURES_BEFORE_CAPTCHA wrong passwords, the captcha row stays hidden.
        for (int i = 0; i < MailServer.FAILURES_BEFORE_CAPTCHA; i++) {
            assertEquals("用户名或密码错误", login(screen, MailServer.ACCOUNT, "wrong123"));
            assertEquals(View.GONE, row.getVisibility());
        }
        // The bitmap the view holds before any captcha loads. captcha waits for a different one.
        Bitmap placeholder = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_valifycodepic)).getDrawable()).getBitmap();
        // One more failure makes the server demand a captcha, and the row appears.
        assertEquals("您登录次数过于频繁，为保障安全，请输入图片验证码", login(screen, MailServer.ACCOUNT, "wrong123"));
        assertEquals(View.VISIBLE, row.getVisibility());
        Bitmap image = captcha(screen, placeholder);
        assertEquals(100, image.getWidth()); // the stand-in's image, not the placeholder

        EditText code = screen.findViewById(R.id.edt_msgvalifycode);
        code.setText("0000");
        // A wrong code is refused and a new image loads. captcha therefore waits past the image
        // shown before this attempt.
        assertEquals("您输入的验证码不正确,请重新输入", login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
        image = captcha(screen, image);
        String text = server.captcha();
        // Refreshing fetches a new image, and the server's expected text changes with it.
        screen.findViewById(R.id.txt_refresh_valifycodepic).performClick();
        captcha(screen, image);
        assertNotEquals(text, server.captcha());

        // Entering the current captcha text with the right password logs in.
        code.setText(server.captcha());
        assertNull(login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
        String sid = server.sids(MailServer.ACCOUNT).get(0);
        assertEquals(sid, CookieConfig.getSid());
        assertTrue(opened().getStringExtra("url").startsWith("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid));
        runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        MailServer server = Start.servers();
        Activity screen = Start.launch();
        View panel = screen.findViewById(R.id.view_sms_login);
        assertEquals(View.GONE, panel.getVisibility());
        // Tapping the SMS login type slides the panel in. The wait ends when its translation
        // reaches 0, after the animation has run on the looper.
        screen.findViewById(R.id.btn_sms_login_type).performClick();
        runUntil(() -> panel.getTranslationY() == 0f);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0f, panel.getTranslationY(), 0f);

        EditText phone = screen.findViewById(R.id.edit_phone_number);
        EditText code = screen.findViewById(R.id.edit_sms_code);
        TextView getCode = screen.findViewById(R.id.text_get_sms_code);
        // A number that is too short is refused on screen, and no request is sent.
        phone.setText("1381234");
        assertEquals("请输入正确的手机号码", tap(screen, R.id.text_get_sms_code));
        assertNull(server.last());
        phone.setText(MailServer.PHONE);
        getCode.performClick();
        // After sending, the button is disabled and counts down. Any of 60, 59 or 58 is accepted,
        // to allow for the looper time spent while waiting.
        runUntil(() -> "短信验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("(60|59|58)秒后重试"));

        code.setText("0000");
        assertEquals("短信验证码错误，请重新输入", tap(screen, R.id.btn_sms_login));
        // The code the server sent to this phone logs in, and the saved login account becomes the
        // phone number.
        code.setText(server.smsCode(MailServer.PHONE));
        assertNull(tap(screen, R.id.btn_sms_login));
        String sid = server.sids(MailServer.ACCOUNT).get(0);
        assertTrue(opened().getStringExtra("url").startsWith("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid));
        runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE));
        assertEquals(MailServer.PHONE, UserUtils.getLoginAccount());
    }

    @Test
    public void oneTapLoginWithThisPhonesNumber() throws Exception {
        MailServer server = Start.servers();
        // Adds an account tied to the one-tap server's phone number. The last four characters of
        // its uin become the k parameter of the mailbox URL.
        String uin = server.addAccount("user02", MailServer.PASSWORD, UmcServer.PHONE).uin;
        Activity screen = Start.launch();
        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM the one-tap server does not know makes the screen show that the number cannot be
        // identified.
        shadowOf(telephony).setSubscriberId("460009999999999");
        // on mobile data, where the operator's gateway tells the sign-in service the SIM's number
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        // On an active mobile network, NetworkUtils.getNetworkType gives 3, the gateway path.
        // SEND_SMS is granted as well.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        assertEquals("无法识别本机号码", tap(screen, R.id.btn_umc_auto_login));

        // With the IMSI the one-tap server knows, the login goes through for that account.
        shadowOf(telephony).setSubscriberId(UmcServer.IMSI);
        assertNull(tap(screen, R.id.btn_umc_auto_login));
        String sid = server.sids("user02").get(0);
        assertEquals("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid + "&clientId=YOUR_CLIENT_ID&k="
                + uin.substring(uin.length() - 4), opened().getStringExtra("url"));
        runUntil(() -> PushServer.boundUids().contains(UmcServer.PHONE));
    }

    @Test
    public void registerAndForgotPasswordOpenTheirPagesInTheWebShell() throws Exception {
        Start.servers();
        Activity screen = Start.launch();
        // links, titles and pages share an index: each link opens the page whose optype is given,
        // under that title.
        int[] links = {R.id.text_register, R.id.txt_toforgetpasswordpage};
        String[] titles = {"注册邮箱", "找回密码"};
        String[] pages = {"optype=2", "optype=10"};
        for (int i = 0; i < links.length; i++) {
            assertNull(tap(screen, links[i]));
            // The captured intent is started by hand to check the URL the web shell loads and the
            // title it shows.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened()).setup().get();
            assertEquals("https://mail.10086.cn/s?func=umc:rdirectTo&" + pages[i] + "&_fv=66", web.mCurrentWebView.getUrl());
            TextView title = web.findViewById(R.id.title_name);
            assertTrue(title.isShown());
            assertEquals(titles[i], title.getText().toString());
        }
    }

    @Test
    public void startUpWithAnOlderLoginLogsInAgainAndFollowsTheExtras() throws Exception {
        MailServer server = Start.servers();
        // storedLogin keeps a login and returns its mailbox URL. Backdating the login time by an
        // hour makes start-up log in again with the saved account.
        String mailUrl = Start.storedLogin(server);
        UserUtils.saveAccountInfo(MailServer.ACCOUNT, MailServer.PASSWORD);
        UserUtils.saveLoginTime(String.valueOf(System.currentTimeMillis() - 3600 * 1000L));
        String before = CookieConfig.getSid();
        // isFromH5 is static, so it is reset here to show that the from=H5 data sets it.
        MainActivity.isFromH5 = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://y.carrier.example/s?v=1&from=H5"))
                .putExtra("cfn", true).putExtra("nfmid", "mid42").putExtra("cf", "wd");

        // The web shell opens at once on the stored URL. The second start comes after the new
        // login and carries a new sid, plus the nfmid extra as mid with id=readmail.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(webShellOpened());
        assertEquals(mailUrl, webShells.get(0).getStringExtra("url"));
        runUntil(() -> webShellOpened() && webShells.size() == 2);
        String sid = CookieConfig.getSid();
        assertNotEquals(before, sid);
        assertTrue(server.sids(MailServer.ACCOUNT).contains(sid));
        assertEquals("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid + "&clientId=YOUR_CLIENT_ID&k="
                + CookieConfig.getSkin() + "&mid=mid42&id=readmail", webShells.get(1).getStringExtra("url"));
        assertTrue(MainActivity.isFromH5);
        // The start-up also sends a broadcast with the clear action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "cn.evledex.maillauncher.clear".equals(sent.getAction())));
    }

    @Test
    public void rememberAndShowPasswordTogglesAndTwoBacksExit() throws Exception {
        Start.servers();
        Activity screen = Start.launch();
        EditText password = screen.findViewById(R.id.edt_password);
        ImageView see = screen.findViewById(R.id.img_seepassword);
        see.performClick();
        // The eye icon switches the input between visible and hidden password types and swaps its
        // own image.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(R.mipmap.see_password, shadowOf(see.getDrawable()).getCreatedFromResId());
        see.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        ImageView remember = screen.findViewById(R.id.img_savepassword);
        // One click turns remembering the password off.
        remember.performClick();
        assertEquals(R.mipmap.cx_check_off, shadowOf(remember.getDrawable()).getCreatedFromResId());
        assertNull(login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
        // back from the web shell: the account stays, the password is not kept
        shadowOf(screen).receiveResult(opened(), Activity.RESULT_CANCELED, null);
        assertEquals(MailServer.ACCOUNT, ((EditText) screen.findViewById(R.id.edt_account)).getText().toString());
        assertEquals("", password.getText().toString());
        assertFalse(UserUtils.getIsSavePassword());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast and leaves the screen open. A second press
        // finishes it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theUnreadMailNotificationShowsTheCountAndOpensTheWebShell() throws Exception {
        MailServer server = Start.servers();
        String mailUrl = Start.storedLogin(server);
        // With a stored login, launch lands in the web shell, hence the cast.
        WebViewActivity web = (WebViewActivity) Start.launch();
        // what an unread-mail query hands on (no code in the tree queries it yet)
        new LoginUtilDisp(web).showUnreadMailNotification("{\"urmc\":\"3\",\"qt\":" + System.currentTimeMillis() + "}");

        NotificationManager notifications = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice uses id 100, and its text carries the urmc count 3.
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals(web.getString(R.string.app_name_notify), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("收到3封新邮件", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), tap.getComponent().getClassName());
        // the web shell is open (single task): it gets the tap as a new intent and shows the mail
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(web, tap);
        assertTrue(web.mCurrentWebView.getUrl(),
                web.mCurrentWebView.getUrl().startsWith("http://html5.mail.10086.cn/html/readmail.html?sid=" + CookieConfig.getSid()));
        // with the app closed, the tap goes through the login screen on to the mail
        assertEquals(mailUrl, ((WebViewActivity) Start.launch(tap)).mCurrentWebView.getUrl());
    }

    @Test
    public void aLoginHandsOffToTheCompanionAppAndSendsItsEvents() throws Exception {
        Start.servers();
        Application app = RuntimeEnvironment.getApplication();
        // Installing a package under the companion app's name makes a login start that app's
        // service.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "cn.cj.pe";
        shadowOf(app.getPackageManager()).installPackage(companion);
        Activity screen = Start.launch();
        assertNull(login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));

        Intent handOff = null;
        // Drains every started service and keeps the last one whose package is the companion
        // app's.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            handOff = "cn.cj.pe".equals(started.getComponent().getPackageName()) ? started : handOff;
        }
        assertEquals("cn.cj.pe.service.AutoLoginService", handOff.getComponent().getClassName());
        assertEquals("139light", handOff.getStringExtra("comefrom"));
        // Each of the two log tags must show both events. The event name is the first word of each
        // log message.
        for (String agent : new String[] {"MobclickAgent", "MobileAgent"}) {
            List<String> events = new ArrayList<String>();
            for (ShadowLog.LogItem event : ShadowLog.getLogsForTag(agent)) {
                events.add(event.msg.split(" ")[0]);
            }
            assertTrue(events.toString(), events.containsAll(Arrays.asList("QLB_Accountlogin", "QLB_callPE")));
        }
    }

    /** Waits for the captcha image after the one given and returns it. */
    private Bitmap captcha(Activity screen, Bitmap before) throws InterruptedException {
        // The wait compares bitmaps by identity, so a new bitmap object counts as a new image even
        // if its pixels match.
        ImageView view = screen.findViewById(R.id.img_valifycodepic);
        runUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != before);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Runs the main looper, while the app's threads work, until done holds (for 20 s at most). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // counted in steps: the app's clock here is the looper's, which each step moves on
        for (int step = 0; !done.getAsBoolean(); step++) {
            // 200 steps, each with 100 ms of looper time and a 100 ms sleep, cap the wait at about
            // 20 s.
            assertTrue("timed out", step < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Whether the web shell has been started; webShells holds each start since the last tap, in order. */
    private boolean webShellOpened() {
        // getNextStartedActivity consumes each intent, so every start is seen only once. Starts of
        // other activities are dropped.
        List<Intent> started = new ArrayList<Intent>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, next); // the latest comes first
        }
        for (Intent next : started) {
            // Intents without a component, such as implicit ones, are skipped.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                webShells.add(next);
            }
        }
        return !webShells.isEmpty();
    }

    /** The web shell's last start. */
    private Intent opened() {
        // Throws IndexOutOfBoundsException when no web shell start has been collected.
        return webShells.get(webShells.size() - 1);
    }

    /** Types the account and password, taps login and returns the message shown, or null. */
    private String login(Activity screen, String account, String password) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edt_account)).setText(account);
        ((EditText) screen.findViewById(R.id.edt_password)).setText(password);
        return tap(screen, R.id.btn_login);
    }

    /** Taps the view and returns the message shown, or null when the web shell opens. */
    private String tap(Activity screen, int id) throws InterruptedException {
        // Clearing the dialogs and webShells first makes the wait respond only to what this tap
        // causes.
        ShadowAlertDialog.reset();
        webShells.clear();
        screen.findViewById(id).performClick();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || webShellOpened());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog's message, or null when the web shell opened instead.
        return shown == null ? null : String.valueOf(shadowOf(shown).getMessage());
    }

    @Test
    public void loginsGoThroughTheProxyThatIsSet() throws Exception {
        Start.servers();
        Activity screen = Start.launch();
        Bitmap placeholder = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_valifycodepic)).getDrawable()).getBitmap();
        List<String> asked = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system choose a free loopback port. Closing the socket when the try ends
        // throws IOException in accept, which ends the thread.
        try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // a proxy that notes each request line and lets nothing through
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket client = proxy.accept()) {
                            asked.add(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
                        }
                    }
                } catch (IOException closed) {
                }
            }).start();
            // With the proxy properties set, the app's connection reaches this socket. The socket
            // reads one request line and closes, so the login fails with the network message.
            System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
            System.setProperty("http.proxyHost", "localhost");
            assertEquals("网络不给力，请稍后再试", login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
            // the captcha login, once too many wrong passwords (sent directly) ask for it
            System.clearProperty("http.proxyHost");
            // The wrong-password logins go out directly, with proxyHost cleared, until the server
            // asks for a captcha.
            for (int i = 0; i <= MailServer.FAILURES_BEFORE_CAPTCHA; i++) {
                login(screen, MailServer.ACCOUNT, "wrong123");
            }
            captcha(screen, placeholder);
            ((EditText) screen.findViewById(R.id.edt_msgvalifycode)).setText("0000");
            // The captcha login is also sent through the proxy and fails the same way.
            System.setProperty("http.proxyHost", "localhost");
            assertEquals("网络不给力，请稍后再试", login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
        } finally {
            // Clearing the properties in finally keeps them from reaching later tests in the same
            // JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // Exactly two CONNECT lines for the login host reached the proxy, one for each proxied
        // login.
        assertEquals(asked.toString(), 2, asked.stream().filter("CONNECT mail.10086.cn:443 HTTP/1.1"::equals).count());
    }

    @Test
    public void aCaptchaLoginAnsweredWithoutAReadableRedirectShowsOneMessage() throws Exception {
        Start.servers();
        Activity screen = Start.launch();
        // One failure past the limit turns the captcha on.
        for (int i = 0; i <= MailServer.FAILURES_BEFORE_CAPTCHA; i++) {
            login(screen, MailServer.ACCOUNT, "wrong123");
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_verifycode).getVisibility());
        // no Location at all, then a failure page without its m= code
        String[] locations = {null, "https://html5.mail.10086.cn/html/loginfail.html?f=1"};
        String[] messages = {"登录失败，请稍后重试", "看来遇到点麻烦，请重新再试"};
        for (int i = 0; i < locations.length; i++) {
            String location = locations[i];
            // The captcha login handler answers first with 200 and no Location, then with 302 to a
            // failure page without the m code. Each answer has its own message.
            StubHttp.handle("https", "mail.10086.cn", 443, "/Login/Login.ashx", exchange -> {
                if (location != null) {
                    exchange.getResponseHeaders().set("Location", location);
                }
                StubHttp.reply(exchange, location == null ? 200 : 302, "text/html", "");
            });
            ((EditText) screen.findViewById(R.id.edt_msgvalifycode)).setText("0000");
            // Counts the dialogs before the login, then idles a further second to catch any that
            // appear late. Only one AlertDialog may appear for each login.
            int before = ShadowDialog.getShownDialogs().size();
            assertEquals(messages[i], login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
            for (int step = 0; step < 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(1, ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())
                    .stream().filter(shown -> shown instanceof AlertDialog).count());
        }
    }
}
