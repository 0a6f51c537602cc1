/*
 * Starts TransparentActivity with the permissions granted. It finishes at once after saving the
 * SIM's IMSI, then a background config request stores the pull rate and the mobile the server
 * returns.
 */
package cn.evledex.automail.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.evledex.automail.AutomailHost;
import cn.evledex.automail.store.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.automail.AutomailServer;

@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest {

    private final AutomailHost host = new AutomailHost();

    @Test
    public void withThePermissionsReadsTheImsiAndGetsTheConfig() {
        // The server is told to send rate 3, so reading 3 back proves its answer was stored. The
        // first request seen is UAGetConfig for the mobile.
        AutomailServer.pullRate(AutomailHost.MOBILE, 3);
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AutomailHost.IMSI, AccountStore.getInstance().getImsi(host.app));
        host.runUntil(() -> AccountStore.getInstance().getPullRate(host.app) == 3, 10);
        assertEquals(AutomailHost.MOBILE, AccountStore.getInstance().getMobile(host.app));
        assertEquals("UAGetConfig " + AutomailHost.MOBILE, AutomailServer.requests().get(0));
    }
}
