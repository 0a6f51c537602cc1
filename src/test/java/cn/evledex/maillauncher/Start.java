package cn.evledex.maillauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.evledex.maillauncher.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import mail139.launcher.R;

import stubs.ar.ArCheckServer;
import stubs.automail.AutomailServer;
import stubs.mail.MailServer;
import stubs.mail.UpdateServer;
import stubs.push.PushServer;
import stubs.umc.UmcServer;

/**
 * The start: brings the stand-in servers up and launches the app as Android does, the Application
 * that the manifest names and then its MAIN/LAUNCHER activity, following the screens it opens;
 * prints the visible text of the screen on top and writes its screenshot to target/start.png.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static final File SCREENSHOT = new File("target", "start.png");

    @Test
    public void start() throws Exception {
        servers();
        Activity screen = launch();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.println(visibleText(screen));
        screenshot(screen);
        System.out.println("screenshot: " + SCREENSHOT.getAbsolutePath());
    }

    /** Every stand-in up, the push server knowing the app by the manifest's pnsid and pnskey. */
    public static MailServer servers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        PushServer.start();
        PushServer.app(meta.getString("pnsid"), meta.getString("pnskey"));
        UmcServer.start();
        AutomailServer.start();
        ArCheckServer.start();
        UpdateServer.start();
        return MailServer.start();
    }

    /**
     * Leaves what a login on the mail stand-in leaves (the session and the mail URL in the prefs,
     * the session's cookies in the web view), so that the next start re-opens the web shell.
     * Returns the mail URL.
     */
    public static String storedLogin(MailServer server) {
        String sid = server.login(MailServer.ACCOUNT);
        MailServer.Account account = server.account(MailServer.ACCOUNT);
        String skin = account.uin.substring(account.uin.length() - 4);
        CookieConfig.setSid(sid);
        CookieConfig.setRmkey(server.rmkey(sid));
        CookieConfig.setCookie(server.cookie(sid));
        CookieConfig.setSkin(skin);
        CookieConfig.setUserPushPhoneNumber(account.phone);
        UserUtils.saveLoginAccount(MailServer.ACCOUNT);
        UserUtils.saveUmcPhoneNumber(account.phone);
        UserUtils.saveIsLogin(true);
        String mailUrl = "https://html5.mail.10086.cn/html/mailList.html?sid=" + sid + "&clientId=YOUR_CLIENT_ID&k=" + skin;
        UserUtils.saveMailUrl(mailUrl);
        UserUtils.saveLoginTime(String.valueOf(System.currentTimeMillis()));
        for (String cookie : server.cookie(sid).split(";")) {
            CookieManager.getInstance().setCookie("https://html5.mail.10086.cn/", cookie);
        }
        return mailUrl;
    }

    /** The launcher activity, then each activity that the one on top starts; returns the top one. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * The activity that the intent names (as a tap on a notification starts it), then each
     * activity that the one on top starts; returns the top one. One that finishes in onCreate is
     * destroyed at once, as Android does.
     */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> top = null;
        ActivityController<? extends Activity> shown = null;
        while (intent != null && intent.getComponent() != null) {
            if (shown != null) {
                shown.pause().stop();
            }
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> next = Robolectric.buildActivity(screen, intent).create();
            if (next.get().isFinishing()) {
                shown = null;
                next.destroy();
            } else {
                top = shown = next.start().postCreate(null).resume().visible();
            }
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return top.get();
    }

    /**
     * The app's start, then a password login on its login screen; returns the web shell that the
     * login opens, created as Android creates it.
     */
    public static ActivityController<WebViewActivity> login(String account, String password) throws Exception {
        Activity screen = launch();
        ((EditText) screen.findViewById(R.id.edt_account)).setText(account);
        ((EditText) screen.findViewById(R.id.edt_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            settle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ActivityController<WebViewActivity> shell = Robolectric.buildActivity(WebViewActivity.class, next).setup();
        settle();
        return shell;
    }

    /** Lets the main looper and the background replies run for a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The text of each shown TextView, or the hint of an empty field, one a line. */
    public static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() == 0 && view instanceof EditText ? textView.getHint() : textView.getText();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    public static Bitmap screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENSHOT.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(SCREENSHOT);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return bitmap;
    }
}
