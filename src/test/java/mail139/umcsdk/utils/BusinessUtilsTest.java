/*
 * Exercises BusinessUtils' sign-in flows against the local UmcServer, started in @Before: password
 * login, SMS codes, auto login from a stored token or by the free-login SMS, registration, user
 * info, artifact login and password change. Every call reports through a callback on another
 * thread, which each test catches in an Answer and asserts on after get() returns. The tests read
 * shared state: AccountManager keeps the signed-in account, and the SMS codes the server issued
 * are read back through UmcServer.
 */
package mail139.umcsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import mail139.umcsdk.Answer;
import mail139.umcsdk.account.AccountManager;
import mail139.umcsdk.interfaces.CallbackFreeLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.umc.UmcServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        UmcServer.start();
    }

    @Test
    public void loginChainStoresTheAccountAndReportsAWrongPassword() throws Exception {
        Object[] login = Answer.login(context, UmcServer.PHONE, UmcServer.PASSWORD, "1");
        // A good login's message is the service's fixed success text, and the stored current
        // account becomes the phone number.
        assertEquals("获取token成功", login[2]);
        assertEquals(UmcServer.UID, Answer.user(login).getString("uid"));
        assertEquals(UmcServer.PHONE, AccountManager.getInstance(context).getCurrentAccount().getAccountId());

        Object[] wrong = Answer.login(context, UmcServer.PHONE, "wrong-password", "1");
        assertEquals(false, wrong[0]);
        // A wrong password fails with code 102.
        assertEquals("102", wrong[1]);
    }

    @Test
    public void smsCodeIsSentThenChecked() throws Exception {
        Answer sent = new Answer();
        BusinessUtils.sendSmsCode(context, UmcServer.PHONE, 1, (ok, code, msg) -> sent.set(ok));
        assertEquals(true, sent.get()[0]);
        // No real SMS arrives, so the issued code is read back from UmcServer.
        String smsCode = UmcServer.smsCode(UmcServer.PHONE);

        Answer wrong = new Answer();
        // Prefixing "x" gives a code that cannot match, which must fail with 106; the right code's
        // lv value is what modifyPassword later takes as proof of the check.
        BusinessUtils.checkSmsCode(context, UmcServer.PHONE, "x" + smsCode, (ok, code, msg, lv) -> wrong.set(ok, code));
        assertEquals("106", wrong.get()[1]);
        Answer right = new Answer();
        BusinessUtils.checkSmsCode(context, UmcServer.PHONE, smsCode, (ok, code, msg, lv) -> right.set(ok, lv));
        assertEquals(true, right.get()[0]);
    }

    @Test
    public void autoLoginVerifiesTheStoredTokenAndForgetsAStaleOne() throws Exception {
        Answer.user(Answer.login(context, UmcServer.PHONE, UmcServer.PASSWORD, "1"));
        Answer auto = new Answer();
        BusinessUtils.autoLogin(context, (ok, code, msg, data, tk, source, sign, ts, session, key) -> auto.set(ok, msg));
        assertEquals("autoLoginFromAccount success", auto.get()[1]);

        UmcServer.start(); // the service forgets its tokens; this phone has no SIM
        Answer stale = new Answer();
        BusinessUtils.autoLogin(context, (ok, code, msg, data, tk, source, sign, ts, session, key) -> stale.set(code));
        // With its token gone, autoLogin must report 809 and also clear AccountManager's current
        // account.
        assertEquals("809", stale.get()[0]);
        assertNull(AccountManager.getInstance(context).getCurrentAccount());
    }

    @Test
    public void autoLoginOnWifiSendsTheFreeLoginSmsAndSignsTheSimIn() throws Exception {
        // A subscriber ID matching UmcServer.IMSI and a connected Wi-Fi network make autoLogin use
        // the free-login SMS instead of a stored token.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(UmcServer.IMSI);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        Answer noPermission = new Answer();
        BusinessUtils.autoLogin(context, (ok, code, msg, data, tk, source, sign, ts, session, key) -> noPermission.set(code));
        // Without SEND_SMS granted this path fails with code 808.
        assertEquals("808", noPermission.get()[0]);
        shadowOf(context).grantPermissions(Manifest.permission.SEND_SMS);

        Answer auto = new Answer();
        BusinessUtils.autoLogin(context, (ok, code, msg, data, tk, source, sign, ts, session, key) -> auto.set(ok, data));
        assertEquals(UmcServer.PHONE, new JSONObject((String) auto.get()[1]).getString("msisdn"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The free-login SMS must go to SmsCodeSender's service number.
        assertEquals(SmsCodeSender.SERVICE_NUMBER, sms.getDestinationAddress());

        // Firing the SMS's sent intent with RESULT_OK and idling the main looper runs the
        // sent-result handling, after which freeLogin must answer 000 with the IMSI as its data.
        sms.getSentIntent().send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Answer cached = new Answer();
        // onSuccess and onError feed the same Answer, so an error shows up as its code in slot 0
        // instead of a timeout.
        BusinessUtils.freeLogin(context, new CallbackFreeLogin() {
            @Override
            public void onSuccess(boolean isSuccess, String resultCode, String message, String data) {
                cached.set(resultCode, data);
            }

            @Override
            public void onError(String resultCode) {
                cached.set(resultCode);
            }
        });
        assertEquals("000", cached.get()[0]);
        assertEquals(UmcServer.IMSI, cached.get()[1]);
    }

    @Test
    public void registerUserInfoArtifactAndPasswordChange() throws Exception {
        // A fresh number, so the first registration succeeds and the second must fail with 108.
        String phone = "13700137000";
        Answer register = new Answer();
        BusinessUtils.register(context, "1", phone, "First123", (ok, code, msg) -> register.set(ok));
        assertEquals(true, register.get()[0]);
        Answer twice = new Answer();
        BusinessUtils.register(context, "1", phone, "First123", (ok, code, msg) -> twice.set(code));
        assertEquals("108", twice.get()[0]);
        String passid = Answer.user(Answer.login(context, phone, "First123", "1")).getString("passid");

        Answer info = new Answer();
        BusinessUtils.getUserInfo(context, passid, (ok, code, msg, userInfo) -> info.set(userInfo));
        assertEquals(phone, new JSONObject((String) info.get()[0]).getString("msisdn"));

        Answer artifact = new Answer();
        BusinessUtils.getArtifact(context, phone, passid, (ok, code, msg, art) -> artifact.set(art));
        Answer login = new Answer();
        // The artifact is itself a credential: logging in with type "artifact" must yield the same
        // msisdn.
        BusinessUtils.login(context, "artifact", (String) artifact.get()[0], (ok, code, msg, data) -> login.set(data));
        assertEquals(phone, new JSONObject((String) login.get()[0]).getString("msisdn"));

        Answer noCheck = new Answer();
        // An lv that no SMS check produced is refused with 110; only the lv from checkSmsCode
        // below is accepted.
        BusinessUtils.modifyPassword(context, "unchecked", passid, "Second123", (ok, code, msg) -> noCheck.set(code));
        assertEquals("110", noCheck.get()[0]);
        Answer sent = new Answer();
        BusinessUtils.sendSmsCode(context, phone, 1, (ok, code, msg) -> sent.set(ok));
        // get() waits for the send, so the code exists before it is read back.
        sent.get();
        Answer checked = new Answer();
        BusinessUtils.checkSmsCode(context, phone, UmcServer.smsCode(phone), (ok, code, msg, lv) -> checked.set(lv));
        Answer modified = new Answer();
        BusinessUtils.modifyPassword(context, (String) checked.get()[0], passid, "Second123",
            (ok, code, msg) -> modified.set(ok));
        assertEquals(true, modified.get()[0]);
        // After the change the old password fails with 102 and the new one signs in, which
        // Answer.user asserts.
        assertEquals("102", Answer.login(context, phone, "First123", "1")[1]);
        Answer.user(Answer.login(context, phone, "Second123", "1"));
    }
}
