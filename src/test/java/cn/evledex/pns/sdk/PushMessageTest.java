/*
 * Follows pushed mail messages from PushServer to the app's MessageReceiver. The test connects and
 * binds one uid, pushes a duplicate plain message and one encrypted message, and checks three
 * things: each message id is confirmed to the server, the duplicate reaches the app once, and the
 * encrypted content arrives readable. The received list collects one "uid topic content" line per
 * onMessageReceived call.
 */
package cn.evledex.pns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import cn.evledex.pns.PushHost;
import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.helper.PushHelper;
import cn.evledex.pns.receiver.MessageReceiver;
import cn.evledex.pns.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * This is the uid bound in the test; every push is addressed to it.
     */
    private static final String UID = "13800000000";

    private final Application app = RuntimeEnvironment.getApplication();
    private final PushHost host = new PushHost();
    private final List<String> received = new ArrayList<String>();

    /** The app's receiver, as the app extends it. */
    private final MessageReceiver receiver = new MessageReceiver() {
        @Override
        public void onMessageReceived(Context context, PNSMessage message) {
            received.add(message.getUid() + " " + message.getTopic() + " " + message.getContent());
        }

        @Override
        public void onMessageClicked(Context context, String msgId) {
        }

        @Override
        public void onAuth(Context context, String cid, int command) {
        }

        @Override
        public void onComplexMessage(Context context, PNSMessage message) {
        }
    };

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPushedMessageIsConfirmedDeliveredOnceAndDecrypted() {
        IntentFilter filter = new IntentFilter(PushAction.MESSAGE_RECEIVED);
        filter.addAction(PushAction.PNS_METHOD);
        // The receiver is registered for both MESSAGE_RECEIVED and PNS_METHOD, and it is not
        // exported, so it gets only broadcasts sent within the app.
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        PushManager push = PushManager.getInstance(app);
        push.init();
        push.bindUid(UID);
        String cid = DeviceUtils.getCid(app);
        // Pushing starts only after three things hold: the cid is online, the uid is bound on the
        // server and the local bind status is set.
        host.runUntil(() -> PushServer.online().contains(cid) && PushServer.boundUids().contains(UID)
                && PushHelper.PackageSharedPreferences.getBindStatus(app), 60);

        String mail = "<m><mailFrom>alice@example.com</mailFrom><mailMsgId>42</mailMsgId></m>";
        PushServer.push(UID, "m-1", "Hello", mail, false);
        // This is the same id "m-1" with the same content a second time. It must not produce a
        // second received entry.
        PushServer.push(UID, "m-1", "Hello", mail, false);
        // The last argument marks this push as encrypted. The receiver must still get the plain
        // text "密文 " plus the mail body.
        PushServer.push(UID, "m-2", "新邮件", "密文 " + mail, true);
        host.runUntil(() -> PushServer.confirmed().containsAll(Arrays.asList("m-1", "m-2")) && received.size() >= 2, 20);
        // After both ids are confirmed, the host runs 1000 more units, so a late duplicate
        // delivery would show up before the check.
        host.runFor(1000);

        // The list must hold exactly two entries, in push order, with the "m-1" entry appearing
        // once.
        assertEquals(Arrays.asList(UID + " Hello " + mail, UID + " 新邮件 密文 " + mail), received);
        // This is checked as at least two, so an id confirmed more than once still passes.
        assertTrue(PushServer.confirmed().size() >= 2);
    }
}
