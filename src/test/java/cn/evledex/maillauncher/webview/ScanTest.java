/*
 * Covers what the app does with scanned QR codes. Each scan clicks the drawer's scan button,
 * builds the capture screen from the started intent and feeds it one frame of the given text; the
 * tests then follow the resulting intents, web view loads and dialogs. Routes checked are vCards,
 * calendar and file links on the mail site, the scan server's codes, a QR login for a computer
 * through the UMC sign-in stub, and the AR button shown only when the stub AR check lists the
 * phone. Started intents are read from the application's queue one by one, so each test drains or
 * takes them in order.
 */
package cn.evledex.maillauncher.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.evledex.maillauncher.Start;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.activity.CalendarScanWebViewActivity;
import cn.evledex.maillauncher.activity.CardActicity;
import cn.evledex.maillauncher.activity.WebLoginActivity;

import com.evledex.scanlib.zxing.activity.CaptureActivity;
import com.evledex.scanlib.zxing.activity.CaptureActivityTest;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import mail139.launcher.R;
import mail139.umcsdk.Answer;
import mail139.umcsdk.UMCSDK;
import stubs.ar.ArCheckServer;
import stubs.mail.MailServer;
import stubs.umc.UmcServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeGate() {
        // The AR gate is a static set shared by tests, so the phone is taken out after each one.
        ArCheckServer.PHONES.remove(MailServer.PHONE);
    }

    /** The drawer's scan button, then the capture screen seeing a QR code of the text. */
    private CaptureActivity scan(WebViewActivity shell, String text) throws Exception {
        // Grants the camera permission before the scan button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shell.findViewById(R.id.img_scan).performClick();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, next()).setup().get();
        CaptureActivityTest.frame(capture, text);
        return capture;
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Polls up to 200 times, each round sleeping 50 ms of real time and advancing the main looper
     * 50 ms, about 10 seconds at most; the real sleep lets work on other threads finish, and the
     * final assertion fails if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void scannedCodesAreRoutedByWhatTheyHold() throws Exception {
        Start.servers();
        ActivityController<WebViewActivity> controller = Start.login(MailServer.ACCOUNT, MailServer.PASSWORD);
        WebViewActivity shell = controller.get();

        // A vCard closes the capture screen and opens the card screen, which lists name, company
        // and mobile.
        assertTrue(scan(shell, "BEGIN:VCARD\nFN:Li Lei\nORG:ACME\nTEL;CELL;VOICE:13900001111\nEND:VCARD").isFinishing());
        Activity card = Robolectric.buildActivity(CardActicity.class, next()).setup().get();
        assertTrue(Start.visibleText(card).startsWith("姓名：Li Lei\n公司：ACME\n手机：13900001111\n"));

        scan(shell, "https://html5.mail.10086.cn/ipad/calendar/share/42");
        Activity calendar = Robolectric.buildActivity(CalendarScanWebViewActivity.class, next()).setup().get();
        // A calendar share link on the mail site opens in its own web view with the session id
        // appended.
        assertEquals("https://html5.mail.10086.cn/ipad/calendar/share/42?sid=" + CookieConfig.getSid(),
                shadowOf((WebView) calendar.findViewById(R.id.webview)).getLastLoadedUrl());

        // the shell is single-task: the new shell that a file link asks for is this one, in a new tab
        scan(shell, "http://file.mail.10086.cn/share/7");
        // The file link starts the shell again; delivering that intent to the running shell adds a
        // second page to its flipper, showing the link.
        controller.newIntent(next());
        assertEquals(2, shell.mViewFlipper.getChildCount());
        assertEquals("http://file.mail.10086.cn/share/7", shadowOf(shell.mCurrentWebView).getLastLoadedUrl());

        // a calendar page or a file link on another site is no code of the mail: no session, nothing opens
        for (String other : new String[] {"https://www.example.com/ipad/calendar/2024",
                "https://go.example/?to=http://file.mail.10086.cn/share/7"}) {
            assertTrue(scan(shell, other).isFinishing());
            // Every started intent is drained, and none may carry the keyUrl or cfscan extra.
            for (Intent started; (started = next()) != null; ) {
                assertFalse(started.toString(), started.hasExtra("keyUrl") || started.hasExtra("cfscan"));
            }
        }

        // a code of the scan server is left to the scan library, which opens it with the login: on this
        // first such scan the sign-in identity is fetched first
        CaptureActivity capture = scan(shell, "http://scan.example/qr?id=7");
        // The capture screen stays open and loads the code in its own web view, with passid, uid
        // and a masked phone added.
        assertFalse(capture.isFinishing());
        String opened = shadowOf((WebView) capture.findViewById(com.evledex.scanlib.R.id.web_scan)).getLastLoadedUrl();
        assertFalse(CookieConfig.getPassid().isEmpty() || CookieConfig.getUid().isEmpty());
        assertEquals("http://scan.example/qr?id=7&sid=" + CookieConfig.getPassid() + "&uid=" + CookieConfig.getUid()
                + "&phone=138****5678", opened);

        // a link on another site that only names the scan server gets no login
        capture = scan(shell, "https://go.example/?to=http://scan.example/qr");
        // Only a code whose own address is on the scan server gets the login; here nothing is
        // loaded.
        assertNull(shadowOf((WebView) capture.findViewById(com.evledex.scanlib.R.id.web_scan)).getLastLoadedUrl());

        assertTrue(scan(shell, "hello").isFinishing());
        // Plain text ends with the cx_scan_invalidate dialog.
        assertEquals(shell.getString(R.string.cx_scan_invalidate), dialogMessage());
    }

    @Test
    public void qrLoginOnAComputerIsVerifiedShownAndConfirmed() throws Exception {
        // an account whose phone the sign-in service does not know yet
        Start.servers().addAccount("user03", MailServer.PASSWORD, "13900002222");
        WebViewActivity shell = Start.login("user03", MailServer.PASSWORD).get();
        // A fresh QR uuid from the UMC stub, as a computer's login page would show it.
        String uuid = UmcServer.newQrUuid();

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, the login scan only shows the no-network toast; the saved network info is put
        // back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        scan(shell, "mail139.launcher&uuid=" + uuid + "&from=pc");
        assertEquals(shell.getString(R.string.msg_net_invaliable), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);

        scan(shell, "mail139.launcher&uuid=expired&from=pc");
        // The uuid expired ends in the invalid, refresh dialog, which appears once the answer is
        // back.
        waitFor(() -> shell.getString(R.string.a_scan_qrcode_invalid_refresh).equals(dialogMessage()));

        // a code without the trailing from names its login all the same
        String another = UmcServer.newQrUuid();
        scan(shell, "mail139.launcher&uuid=" + another);
        String[] opened = new String[1];
        // Takes started intents until one carries a uuid, keeps that first one, and waits until it
        // is the new code's uuid.
        waitFor(() -> {
            for (Intent started; opened[0] == null && (started = next()) != null; ) {
                opened[0] = started.getStringExtra("uuid");
            }
            return another.equals(opened[0]);
        });

        scan(shell, "mail139.launcher&uuid=" + uuid + "&from=pc");
        // Peeks, so the intent stays queued for next to take.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().hasExtra("uuid"));
        Intent confirm = next();
        assertEquals(uuid, confirm.getStringExtra("uuid"));
        WebLoginActivity cancelled = Robolectric.buildActivity(WebLoginActivity.class, confirm).setup().get();
        // The confirm screen names the account's mail address.
        assertEquals("user03@139.com", ((TextView) cancelled.findViewById(R.id.text_mail)).getText());
        // Cancel only closes the screen; the same intent then builds a second screen to confirm.
        cancelled.findViewById(R.id.cx_btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());

        WebLoginActivity confirmed = Robolectric.buildActivity(WebLoginActivity.class, confirm).setup().get();
        confirmed.findViewById(R.id.btn_ok).performClick();
        // The screen closes once the confirmation has been answered.
        waitFor(confirmed::isFinishing);
        Answer again = new Answer();
        // A second confirm of the same uuid, made straight through the SDK with the session's
        // passid and uid, must answer with code 803.
        UMCSDK.getInstance().qrCodeConfirm(app, CookieConfig.getPassid(), CookieConfig.getUid(), uuid, true,
                (ok, code, data, msg) -> again.set(code));
        assertEquals("803", again.get()[0]);
    }

    @Test
    public void arButtonShowsOnlyWhenTheGateIsOpenAndOpensTheArScreen() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Gravity and magnetic-field sensors are added before the shell starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Start.servers();
        WebViewActivity closed = Start.login(MailServer.ACCOUNT, MailServer.PASSWORD).get();
        // While the gate does not list the phone, the AR button stays hidden.
        assertEquals(View.GONE, closed.findViewById(R.id.img_ar_scan).getVisibility());

        ArCheckServer.PHONES.add(MailServer.PHONE);
        // A new shell built from the same intent checks the gate again, now open, and shows the
        // button once the answer arrives.
        WebViewActivity shell = Robolectric.buildActivity(WebViewActivity.class, closed.getIntent()).setup().get();
        waitFor(() -> shell.findViewById(R.id.img_ar_scan).getVisibility() == View.VISIBLE);
        shell.findViewById(R.id.img_ar_scan).performClick();
        // The button starts the MainActivity of the cn.easyar helloar package.
        assertEquals(cn.easyar.samples.helloar.MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
