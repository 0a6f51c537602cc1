/*
 * Drives the sign-in SDK against the local UmcServer, which @Before starts afresh for each test: a
 * QR-code sign-in approved from an already signed-in device, and logging out. Each SDK call
 * answers on a background thread, so every callback feeds an Answer whose get() blocks until it
 * arrives or fails after 30 seconds.
 */
package mail139.umcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import mail139.umcsdk.account.AccountManager;
import mail139.umcsdk.utils.BusinessUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.umc.UmcServer;

@RunWith(RobolectricTestRunner.class)
public class UMCSDKTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        UmcServer.start();
    }

    @Test
    public void qrLoginOnAnotherDevice() throws Exception {
        // The passid and uid from a password login (auth type "1") are the credentials every QR
        // call below needs.
        JSONObject user = Answer.user(Answer.login(context, UmcServer.PHONE, UmcServer.PASSWORD, "1"));
        String passid = user.getString("passid");
        String uid = user.getString("uid");
        String uuid = UmcServer.newQrUuid();

        Answer verify = new Answer();
        UMCSDK.getInstance().qrCodeVertify(context, passid, uid, uuid, (ok, result, msg, state) -> verify.set(ok));
        assertEquals(true, verify.get()[0]);
        Answer confirm = new Answer();
        UMCSDK.getInstance().qrCodeConfirm(context, passid, uid, uuid, true,
            (ok, code, data, msg) -> confirm.set(ok, code));
        assertEquals(true, confirm.get()[0]);
        Answer again = new Answer();
        UMCSDK.getInstance().qrCodeConfirm(context, passid, uid, uuid, true, (ok, code, data, msg) -> again.set(code));
        // Confirming the same uuid a second time must be refused with code 803.
        assertEquals("803", again.get()[0]);

        Answer unknown = new Answer();
        UMCSDK.getInstance().qrCodeVertify(context, passid, uid, "not-shown",
            (ok, result, msg, state) -> unknown.set(ok, result));
        // A uuid the server never issued fails verification with result 302.
        assertEquals(false, unknown.get()[0]);
        assertEquals("302", unknown.get()[1]);
    }

    @Test
    public void logOutForgetsTheStoredAccount() throws Exception {
        Answer.user(Answer.login(context, UmcServer.PHONE, UmcServer.PASSWORD, "1"));
        assertEquals(UmcServer.PHONE, AccountManager.getInstance(context).getCurrentAccount().getAccountId());

        // After logOut there is no current account, so autoLoginFromAccount has nothing to sign in
        // with and must report 802.
        UMCSDK.getInstance().logOut(context, UmcServer.PHONE);

        assertNull(AccountManager.getInstance(context).getCurrentAccount());
        Answer auto = new Answer();
        BusinessUtils.autoLoginFromAccount(context, "0",
            (ok, code, msg, data, token, source, sign, ts, session, key, autoLogin) -> auto.set(code));
        assertEquals("802", auto.get()[0]);
    }
}
