/*
 * Checks how pushed messages reach the user. The test logs in, waits for the push binding, then
 * pushes a mail, a blocked mail and a logout topic through the stub push server, watching
 * notifications and bindings. The notification helper searches the notification manager's posted
 * notifications by title. The static blockNormalMessages switch is reset after each test because
 * it outlives the test.
 */
package cn.evledex.maillauncher.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.Start;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.PushHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.mail.MailServer;
import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomerMessageBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PushHost host = new PushHost();

    @After
    public void stop() {
        MailLauncherApplication.blockNormalMessages = false;
        host.stop();
    }

    /**
     * Returns the first posted notification whose title equals the text, or null when none does.
     */
    private Notification notification(String title) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void pushedMailIsNotifiedAndOpensTheMailAndTheLogoutTopicUnbinds() throws Exception {
        Start.servers();
        ActivityController<WebViewActivity> shell = Start.login(MailServer.ACCOUNT, MailServer.PASSWORD);
        // Waits for the phone binding and an online client before anything is pushed.
        host.runUntil(() -> PushServer.boundUids().contains(MailServer.PHONE) && !PushServer.online().isEmpty(), 60);

        // The mail body is XML; its sender becomes the notification title and its message id the
        // mid of the opened URL.
        String mail = "<m><mailFrom>alice@example.com</mailFrom><mailMsgId>42</mailMsgId></m>";
        PushServer.push(MailServer.PHONE, "m-1", "周报", mail, false);
        host.runUntil(() -> notification("alice@example.com发来一封邮件") != null, 30);
        assertNotNull(notification("配置手机邮箱"));
        // a tap hands the notification's intent to the single-task web shell
        shell.newIntent(shadowOf(notification("alice@example.com发来一封邮件").contentIntent).getSavedIntent());
        String opened = shadowOf(shell.get().mCurrentWebView).getLastLoadedUrl();
        assertTrue(opened, opened.startsWith("http://html5.mail.10086.cn/html/readmail.html?sid=" + CookieConfig.getSid() + "&mid=42"));

        // a mail laid out over lines reads the same
        PushServer.push(MailServer.PHONE, "m-4", "周报", "<m>\n  <mailFrom>carol@example.com</mailFrom>\n  <mailMsgId>43</mailMsgId>\n</m>", false);
        host.runUntil(() -> notification("carol@example.com发来一封邮件") != null, 30);

        MailLauncherApplication.blockNormalMessages = true;
        // With normal messages blocked, the mail is still confirmed to the server but no
        // notification appears; the extra second gives a late notification time to show.
        PushServer.push(MailServer.PHONE, "m-2", "月报", mail.replace("alice", "bob"), false);
        host.runUntil(() -> PushServer.confirmed().contains("m-2"), 30);
        host.runFor(1000);
        assertNull(notification("bob@example.com发来一封邮件"));

        MailLauncherApplication.blockNormalMessages = false;
        // A push titled 桌面启动器退出 with an empty body makes the app drop the phone's binding.
        PushServer.push(MailServer.PHONE, "m-3", "桌面启动器退出", "", false);
        host.runUntil(() -> !PushServer.boundUids().contains(MailServer.PHONE), 30);
    }
}
