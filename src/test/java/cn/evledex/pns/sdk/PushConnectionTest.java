/*
 * Tests the push connection's lifetime as RPushService runs it under PushHost. These steps are
 * tested in turn: connecting and authenticating, arming the heartbeat alarm, retrying with longer
 * pauses while the server is down, answering a heartbeat and reconnecting after the server drops
 * the link. The device's cid is what the PushServer lists as online, and each test stops the host
 * afterwards.
 */
package cn.evledex.pns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import cn.evledex.pns.PushHost;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.helper.PushHelper;
import cn.evledex.pns.util.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PushHost host = new PushHost();
    /**
     * The cid is read once, when the test is built, and every online check looks for this value.
     */
    private final String cid = DeviceUtils.getCid(app);

    @After
    public void stop() {
        // Stops the host after each test, so a connection or alarm from one test cannot carry into
        // the next.
        host.stop();
    }

    /** init() starts RPushService, which connects, authenticates (the stand-in checks the sign) and arms the heartbeat. */
    private void connect() {
        PushManager.getInstance(app).init();
        // connect() is done only when both hold: the cid is online and a PNS_HEARTBEAT alarm is
        // scheduled.
        host.runUntil(() -> PushServer.online().contains(cid) && host.alarm(PushAction.PNS_HEARTBEAT) != null, 60);
    }

    @Test
    public void initConnectsAuthenticatesAndArmsTheHeartbeat() {
        connect();
        ShadowAlarmManager.ScheduledAlarm heartbeat = host.alarm(PushAction.PNS_HEARTBEAT);
        // This is the time left until the alarm, in whole seconds. For example, if the alarm is
        // due 260000 ms after elapsedRealtime, the value is 260, which is inside the accepted
        // range of over 250 up to 270.
        long inSeconds = (heartbeat.triggerAtTime - SystemClock.elapsedRealtime()) / 1000;
        assertTrue("heartbeat in " + inSeconds + " s", inSeconds > 250 && inSeconds <= 270);
    }

    @Test
    public void initAuthenticatesWithinSeconds() {
        long start = System.currentTimeMillis();
        connect();
        long took = System.currentTimeMillis() - start;
        // This is wall-clock time around the whole connect, so it includes the host's runUntil
        // loop. It must be under 12000 ms.
        assertTrue("authenticated after " + took + " ms", took < 12000);
    }

    @Test
    public void aServerThatIsDownIsTriedAgainAfterLongerPauses() {
        // The server is down when init runs, so the first attempts fail while the host runs for
        // 3000 units.
        PushServer.stop();
        PushManager.getInstance(app).init();
        host.runFor(3000);
        PushServer.start();
        long up = SystemClock.uptimeMillis();
        host.runUntil(() -> PushServer.online().contains(cid), 60);
        // This counts seconds of uptime from the server's restart until the cid is online. At
        // least 10 means no attempt reconnected quickly after the restart, which shows the pause
        // grew after the failures.
        long waited = (SystemClock.uptimeMillis() - up) / 1000;
        assertTrue("online " + waited + " s after the server came back", waited >= 10);
    }

    @Test
    public void aHeartbeatIsAnsweredAndADroppedConnectionIsMadeAgain() throws Exception {
        connect();
        // the stand-in last spoke 200 s ago, when the heartbeat alarm goes off
        long before = System.currentTimeMillis();
        // The stored heart time is set 200000 ms in the past, so the heartbeat sees a link that
        // has been quiet for 200 s.
        PushHelper.PstSharedPreferences.putHeatTime(app, before - 200000);
        // The alarm's PendingIntent is sent directly, with no wait for its trigger time.
        host.alarm(PushAction.PNS_HEARTBEAT).operation.send();
        // Any heart time at or after `before` proves the heartbeat's answer was recorded.
        host.runUntil(() -> PushHelper.PstSharedPreferences.getHeatTime(app) >= before, 20);
        assertEquals(1, PushServer.heartbeats());

        // The server cuts the link. The cid must come back online without another init.
        PushServer.drop();
        host.runUntil(() -> PushServer.online().contains(cid), 60);
    }
}
