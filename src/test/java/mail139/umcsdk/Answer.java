package mail139.umcsdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mail139.umcsdk.utils.BusinessUtils;

import org.json.JSONObject;

/** Waits for one callback of the sign-in SDK, which comes on a background thread, and keeps its arguments. */
public final class Answer {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Object[] args;

    public void set(Object... args) {
        this.args = args;
        done.countDown();
    }

    public Object[] get() throws InterruptedException {
        assertTrue("no answer from the sign-in SDK", done.await(30, TimeUnit.SECONDS));
        return args;
    }

    /** BusinessUtils.doLogin: success, retCode, message, userData. */
    public static Object[] login(Context context, String userName, String secret, String authType)
        throws InterruptedException {
        Answer answer = new Answer();
        BusinessUtils.doLogin(context, userName, secret, authType, System.currentTimeMillis() + "",
            (ok, code, message, userData, token, source, sign, ts, session, key) -> answer.set(ok, code, message,
                userData));
        return answer.get();
    }

    /** The signed-in user's data (msisdn, passid, uid) after a successful login. */
    public static JSONObject user(Object[] login) throws Exception {
        assertTrue("login failed: " + login[1] + " " + login[2], (Boolean) login[0]);
        return new JSONObject((String) login[3]);
    }
}
