/*
 * Checks how MsgController dispatches messages pulled from AutomailServer. Each queued message has
 * a pool id, a kind and a JSON body. "control" sets the pull rate from its value, "clear" leaves
 * the stored account empty, and "config" posts the setup notice. The stored last id marks where
 * handling stopped, so a later pull that returns the same messages dispatches only the newer ones.
 */
package cn.evledex.automail.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.evledex.automail.AutomailHost;
import cn.evledex.automail.store.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.automail.AutomailServer;

@RunWith(RobolectricTestRunner.class)
public class MsgControllerTest {

    private final AutomailHost host = new AutomailHost();

    @Test
    public void pulledMessagesAreDispatchedOnceEach() {
        AccountStore store = AccountStore.getInstance();
        store.saveImsi(host.app, AutomailHost.IMSI);
        store.saveLoginInfo(host.app, "a@mail.example", "p", "k");
        AutomailServer.queue(AutomailHost.MOBILE, "5", "control", "{\"action\":1,\"value\":\"3\"}");
        AutomailServer.queue(AutomailHost.MOBILE, "6", "clear", "{\"type\":1}");
        AutomailServer.queue(AutomailHost.MOBILE, "7", "config", "{\"type\":2,\"title\":\"t\",\"content\":\"c\"}");
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The pull runs off the main thread. The wait ends once the last id reaches 7 and exactly
        // one notice is shown.
        MsgController.getInstance().pullMessages(host.app, null);
        host.runUntil(() -> "7".equals(store.getLastMsgId(host.app)) && shadowOf(notifications).size() == 1, 10);
        assertEquals(3, store.getPullRate(host.app));
        assertEquals("", store.getAccount(host.app));
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("配置手机邮箱", notice.extras.getString(Notification.EXTRA_TITLE));

        // the next pull holds the same messages and a new one: only the new one is dispatched
        notifications.cancelAll();
        // Restores the login that message 6 cleared, so the account check below proves message 6
        // did not run again.
        store.saveLoginInfo(host.app, "a@mail.example", "p", "k");
        AutomailServer.queue(AutomailHost.MOBILE, "8", "control", "{\"action\":1,\"value\":\"2\"}");
        MsgController.getInstance().fetchMessages(host.app, null, false);
        host.runUntil(() -> store.getPullRate(host.app) == 2, 10);
        assertEquals("8", store.getLastMsgId(host.app));
        assertEquals("a@mail.example", store.getAccount(host.app));
        // No notice means message 7 was not dispatched again either, while message 8 set the rate
        // to 2.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMessageWithoutPoolIdLeavesTheRestOfItsBatchAndTheLastId() {
        AccountStore store = AccountStore.getInstance();
        store.saveImsi(host.app, AutomailHost.IMSI);
        store.saveLoginInfo(host.app, "a@mail.example", "p", "k");
        AutomailServer.queue(AutomailHost.MOBILE, "9", "control", "{\"action\":1,\"value\":\"3\"}");
        // This message has an empty pool id. Neither it nor anything after it in the batch is
        // dispatched, and the last id stays at 9, set by the control message that also set the
        // rate to 3.
        AutomailServer.queue(AutomailHost.MOBILE, "", "config", "{\"type\":2,\"title\":\"t\",\"content\":\"c\"}");

        MsgController.getInstance().fetchMessages(host.app, null, false);
        host.runUntil(() -> "9".equals(store.getLastMsgId(host.app)), 10);
        assertEquals(3, store.getPullRate(host.app));
    }
}
