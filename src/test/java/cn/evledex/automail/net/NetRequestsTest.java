/*
 * Calls each NetRequests method against AutomailServer and checks what its callback receives. The
 * callbacks arrive on another thread and are handed over through a blocking queue. The test reads
 * them one at a time, so each answer lines up with the request just made.
 */
package cn.evledex.automail.net;

import static org.junit.Assert.assertEquals;

import cn.evledex.automail.AutomailHost;
import cn.evledex.automail.store.AccountStore;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.automail.AutomailServer;

@RunWith(RobolectricTestRunner.class)
public class NetRequestsTest {

    private final AutomailHost host = new AutomailHost();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();

    /**
     * Waits up to 10 s for the next answer. On timeout it returns "no answer", so the failing
     * assertEquals shows that text rather than null.
     */
    private String next() throws InterruptedException {
        String answer = answers.poll(10, TimeUnit.SECONDS);
        return answer == null ? "no answer" : answer;
    }

    @Test
    public void eachRequestReachesTheServerAndItsCallbackGetsTheAnswer() throws Exception {
        AccountStore.getInstance().saveImsi(host.app, AutomailHost.IMSI);
        // The second argument is empty and the IMSI is saved just before. The answer carries
        // MOBILE, which the server has on record for that IMSI, and a pull rate of 1.
        NetRequests.requestConfig(host.app, "", (ok, code, desc, mobile, rate) -> answers.add(ok + " " + mobile + " " + rate));
        assertEquals("true " + AutomailHost.MOBILE + " 1", next());
        NetRequests.requestLoginRecord(host.app, AutomailHost.MOBILE, AutomailHost.IMSI,
                (ok, code, desc, hasRecord, illegal) -> answers.add(ok + " " + hasRecord + " " + illegal));
        assertEquals("true false false", next());
        NetRequests.requestLogInfo(host.app, 16, (ok, code, desc) -> answers.add(ok + " " + code));
        assertEquals("true 000", next());
        NetRequests.requestLogInfoWithFlag(host.app, 2, (ok, code, desc) -> answers.add(ok + " " + code));
        assertEquals("true 000", next());
        NetRequests.requestErrInfo(host.app, 5, "无法打开邮件应用", (ok, code, desc) -> answers.add(ok + " " + code));
        assertEquals("true 000", next());
        // The server logs each report as the mobile followed by its number and a flag.
        // requestLogInfo with 16 logs flag 0 and requestLogInfoWithFlag with 2 logs flag 1.
        // requestErrInfo logs "error", its number and its message, in call order.
        assertEquals(AutomailHost.MOBILE + " 16 0", AutomailServer.logs().get(0));
        assertEquals(AutomailHost.MOBILE + " 2 1", AutomailServer.logs().get(1));
        assertEquals(AutomailHost.MOBILE + " error 5 无法打开邮件应用", AutomailServer.logs().get(2));
        NetRequests.requestPnsInfo(host.app, "uid-42", (ok, code, desc, uid) -> answers.add(ok + " " + uid));
        assertEquals("true uid-42", next());
        // The uid passed to requestPnsInfo is echoed to the callback and also stored by the server
        // under the subscriber's mobile.
        assertEquals("uid-42", AutomailServer.pnsUid(AutomailHost.MOBILE));
    }

    @Test
    public void theServersErrorCodeReachesTheCallback() throws Exception {
        // An IMSI the server has no subscriber for makes the callback get ok false with code 101.
        NetRequests.requestPubKey(host.app, "", "", "460000000000000",
                (ok, code, desc, account, mobile, token, pubKey) -> answers.add(ok + " " + code));
        assertEquals("false 101", next());
        // A mobile the server does not accept yields code 201 with the illegal flag set.
        NetRequests.requestLoginRecord(host.app, "1380000", AutomailHost.IMSI,
                (ok, code, desc, hasRecord, illegal) -> answers.add(ok + " " + code + " " + illegal));
        assertEquals("false 201 true", next());
        // An unknown token makes the two-password request fail with code 102.
        NetRequests.requestTwoPwd(host.app, "a", "x", "no-such-token", AutomailHost.IMSI, AutomailHost.MOBILE,
                (ok, code, desc, password, twoPwd) -> answers.add(ok + " " + code));
        assertEquals("false 102", next());
    }
}
