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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.PushHost;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import mail139.launcher.R;
import stubs.mail.MailServer;
import stubs.push.PushServer;
import stubs.umc.UmcServer;

/** The login screen's jobs, each from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

    private final PushHost push = new PushHost();
    private Intent opened;

    @Test
    public void passwordLoginOpensTheWebShellOnTheDispatchUrl() throws Exception {
        MailServer server = Start.servers();
        Activity screen = Start.launch();

        // the screen's own checks send nothing
        assertEquals("请输入别名或手机号码", login(screen, "", MailServer.PASSWORD));
        assertEquals("用户名为4-15个字符", login(screen, "ab", MailServer.PASSWORD));
        assertEquals("请输入邮箱密码", login(screen, MailServer.ACCOUNT, ""));
        assertEquals("密码必须为6-30位", login(screen, MailServer.ACCOUNT, "ab12"));
        assertNull(server.last());

        assertEquals("用户名或密码错误", login(screen, MailServer.ACCOUNT, "wrong123"));

        login(screen, MailServer.ACCOUNT, MailServer.PASSWORD);
        push.runUntil(() -> opened(WebViewActivity.class) && PushServer.boundUids().contains(MailServer.PHONE), 20);
        String sid = server.sids(MailServer.ACCOUNT).get(0);
        assertEquals(sid, CookieConfig.getSid());
        assertEquals(Collections.singleton(MailServer.PHONE), PushServer.boundUids());
        assertEquals(MailServer.PHONE, CookieConfig.getUserPushPhoneNumber());
        assertTrue(CookieConfig.getCookie(), CookieConfig.getCookie().contains("RMKEY=" + server.rmkey(sid) + ";"));
        assertEquals("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid + "&clientId=YOUR_CLIENT_ID&k="
                + CookieConfig.getSkin(), opened.getStringExtra("url"));
    }

    @Test
    public void aCaptchaLoginAfterTooManyWrongPasswords() throws Exception {
        MailServer server = Start.servers();
        Activity screen = Start.launch();
        View row = screen.findViewById(R.id.rl_verifycode);
        for (int i = 0; i < MailServer.FAILURES_BEFORE_CAPTCHA; i++) {
            assertEquals("用户名或密码错误", login(screen, MailServer.ACCOUNT, "wrong123"));
            assertEquals(View.GONE, row.getVisibility());
        }
        Bitmap placeholder = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_valifycodepic)).getDrawable()).getBitmap();
        assertEquals("您登录次数过于频繁，为保障安全，请输入图片验证码", login(screen, MailServer.ACCOUNT, "wrong123"));
        assertEquals(View.VISIBLE, row.getVisibility());
        Bitmap image = captcha(screen, placeholder);
        assertEquals(100, image.getWidth()); // the stand-in's image, not the placeholder

        EditText code = screen.findViewById(R.id.edt_msgvalifycode);
        code.setText("0000");
        assertEquals("您输入的验证码不正确,请重新输入", login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
        image = captcha(screen, image);
        String text = server.captcha();
        screen.findViewById(R.id.txt_refresh_valifycodepic).performClick();
        captcha(screen, image);
        assertNotEquals(text, server.captcha());

        code.setText(server.captcha());
        assertNull(login(screen, MailServer.ACCOUNT, MailServer.PASSWORD));
        String sid = server.sids(MailServer.ACCOUNT).get(0);
        assertEquals(sid, CookieConfig.getSid());
        assertTrue(opened.getStringExtra("url").startsWith("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid));
        push.runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE), 20);
    }

    @Test
    public void smsCodeLogin() throws Exception {
        MailServer server = Start.servers();
        Activity screen = Start.launch();
        View panel = screen.findViewById(R.id.view_sms_login);
        assertEquals(View.GONE, panel.getVisibility());
        screen.findViewById(R.id.btn_sms_login_type).performClick();
        push.runFor(600);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0f, panel.getTranslationY(), 0f);

        EditText phone = screen.findViewById(R.id.edit_phone_number);
        EditText code = screen.findViewById(R.id.edit_sms_code);
        TextView getCode = screen.findViewById(R.id.text_get_sms_code);
        phone.setText("1381234");
        assertEquals("请输入正确的手机号码", tap(screen, R.id.text_get_sms_code));
        assertNull(server.last());
        phone.setText(MailServer.PHONE);
        getCode.performClick();
        push.runUntil(() -> "短信验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("(60|59|58)秒后重试"));

        code.setText("0000");
        assertEquals("短信验证码错误，请重新输入", tap(screen, R.id.btn_sms_login));
        code.setText(server.smsCode(MailServer.PHONE));
        assertNull(tap(screen, R.id.btn_sms_login));
        String sid = server.sids(MailServer.ACCOUNT).get(0);
        assertTrue(opened.getStringExtra("url").startsWith("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid));
        push.runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE), 20);
        assertEquals(MailServer.PHONE, UserUtils.getLoginAccount());
    }

    @Test
    public void oneTapLoginWithThisPhonesNumber() throws Exception {
        MailServer server = Start.servers();
        server.addAccount("user02", MailServer.PASSWORD, UmcServer.PHONE);
        Activity screen = Start.launch();
        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("460009999999999");
        // on mobile data, where the operator's gateway tells the sign-in service the SIM's number
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        assertEquals("无法识别本机号码", tap(screen, R.id.btn_umc_auto_login));

        shadowOf(telephony).setSubscriberId(UmcServer.IMSI);
        assertNull(tap(screen, R.id.btn_umc_auto_login));
        String sid = server.sids("user02").get(0);
        assertTrue(opened.getStringExtra("url").startsWith("https://html5.mail.10086.cn/html/mailList.html?sid=" + sid));
        push.runUntil(() -> PushServer.boundUids().contains(UmcServer.PHONE), 20);
    }

    @Test
    public void registerAndForgotPasswordOpenTheirPagesInTheWebShell() throws Exception {
        Start.servers();
        Activity screen = Start.launch();
        int[] links = {R.id.text_register, R.id.txt_toforgetpasswordpage};
        String[] titles = {"注册邮箱", "找回密码"};
        String[] pages = {"optype=2", "optype=10"};
        for (int i = 0; i < links.length; i++) {
            assertNull(tap(screen, links[i]));
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
            assertEquals("https://mail.10086.cn/s?func=umc:rdirectTo&" + pages[i] + "&_fv=66", web.mCurrentWebView.getUrl());
            TextView title = web.findViewById(R.id.title_name);
            assertTrue(title.isShown());
            assertEquals(titles[i], title.getText().toString());
        }
    }

    /** Waits for the captcha image after the one given and returns it. */
    private Bitmap captcha(Activity screen, Bitmap before) {
        ImageView view = screen.findViewById(R.id.img_valifycodepic);
        push.runUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != before, 20);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Whether the screen has been started; opened is its intent. */
    private boolean opened(Class<? extends Activity> screen) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                opened = next;
            }
        }
        return opened != null;
    }

    /** Types the account and password, taps login and returns the message shown, or null. */
    private String login(Activity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.edt_account)).setText(account);
        ((EditText) screen.findViewById(R.id.edt_password)).setText(password);
        return tap(screen, R.id.btn_login);
    }

    /** Taps the view and returns the message shown, or null when the web shell opens. */
    private String tap(Activity screen, int id) {
        ShadowAlertDialog.reset();
        opened = null;
        screen.findViewById(id).performClick();
        push.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || opened(WebViewActivity.class), 20);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == null ? null : String.valueOf(shadowOf(shown).getMessage());
    }
}
