/*
 * Drives SmsCodeSender against the stub mail server. The send helper collects the callback's
 * outcome in a queue and waits for it, and the test checks one success followed by two refusals.
 */
package cn.evledex.maillauncher.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.mail.MailServer;

@RunWith(RobolectricTestRunner.class)
public class SmsCodeSenderTest {

    private static String send(String phone) throws InterruptedException {
        final LinkedBlockingQueue<String> outcome = new LinkedBlockingQueue<String>();
        SmsCodeSender sender = SmsCodeSender.create(new SmsCodeSender.SmsCallback() {
            @Override
            public void onSuccess() {
                outcome.add("sent");
            }

            @Override
            public void onError(String code) {
                outcome.add(code);
            }
        });
        sender.setPhoneNumber(phone);
        sender.send();
        // Waits at most 10 seconds; poll returns null if neither callback fires, and null fails
        // the comparison.
        return outcome.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void asksForACodeAndReportsTheServersRefusal() throws Exception {
        MailServer server = MailServer.start();
        assertEquals("sent", send(MailServer.PHONE));
        // The server now holds a six-digit code for the phone.
        assertTrue(server.smsCode(MailServer.PHONE).matches("\\d{6}"));
        // Asking again for the same phone is refused with the first error code, and a number the
        // server does not know is refused with the second.
        assertEquals(SmsCodeSender.SMS_ERROR_CODES.get(0), send(MailServer.PHONE));
        assertEquals(SmsCodeSender.SMS_ERROR_CODES.get(1), send("13900000000"));
    }
}
