/*
 * Drives uid binding through PushManager and watches two things: the uids the PushServer reports
 * as bound, and the uid list kept in PushHelper's shared preferences. Each step waits with
 * host.runUntil until the expected state shows up, so later steps start from a settled state.
 * Three paths are covered: binding and unbinding by call, unbinding by broadcast, and a bind the
 * server refuses because its sign was made with another key.
 */
package cn.evledex.pns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.evledex.pns.PushHost;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PushHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushBindTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PushHost host = new PushHost();

    @Test
    public void bindUidBindsOverHttpAndUnBindUidTakesOneOrMany() {
        PushManager push = PushManager.getInstance(app);
        push.bindUid("13800000001");
        // The second bind is sent only after the first is seen on the server. This keeps the size
        // check on the next wait from passing early.
        host.runUntil(() -> PushServer.boundUids().contains("13800000001"), 20);
        push.bindUid("13800000002");
        host.runUntil(() -> PushServer.boundUids().size() == 2, 20);

        push.unBindUid("13800000001");
        // The local list keeps each uid with a trailing comma. After the first uid is removed,
        // only "13800000002," must be left. This has to match at the same moment as the server's
        // set.
        host.runUntil(() -> PushServer.boundUids().equals(Collections.singleton("13800000002"))
                && PushHelper.SyncSharedPreferences.getClientUid(app).equals("13800000002,"), 20);
        // The array overload takes one or many uids. Here it removes the last one, so both the
        // server set and the stored list must end up empty.
        push.unBindUid(new String[] {"13800000002"});
        host.runUntil(() -> PushServer.boundUids().isEmpty(), 20);
        host.runUntil(() -> PushHelper.SyncSharedPreferences.getClientUid(app).isEmpty(), 20);
    }

    @Test
    public void anUnbindRequestUnbindsTheUid() {
        PushManager.getInstance(app).bindUid("13800000001");
        host.runUntil(() -> PushServer.boundUids().contains("13800000001"), 20);
        // The unbind comes as a broadcast sent by BroadcastSender, not as a PushManager call. It
        // must still reach the server.
        BroadcastSender.sendUnBindBroadcast(app, "13800000001");
        host.runUntil(() -> PushServer.boundUids().isEmpty(), 20);
        host.stop();
    }

    @Test
    public void aBindSignedWithAnotherKeyIsRefused() {
        // The server registers the app's PNSID with a different key, so the bind's sign no longer
        // matches.
        PushServer.app(PushHost.PNSID, "another key");
        PushManager.getInstance(app).bindUid("13800000001");
        // There is nothing to wait for. The host runs for 2000 of its time units, and then the
        // refusal is checked.
        host.runFor(2000);
        assertTrue(PushServer.boundUids().isEmpty());
        assertFalse(PushHelper.PackageSharedPreferences.getBindStatus(app));
        // The bind status stays false, but the uid is still stored locally as "13800000001,".
        assertEquals("13800000001,", PushHelper.SyncSharedPreferences.getClientUid(app));
    }
}
