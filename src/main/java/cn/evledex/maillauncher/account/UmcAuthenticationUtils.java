/*
 * Posts UmcAuthEntity on a new thread and reads the JSON answer in the listener: a missing answer,
 * a code other than S_OK, or a malformed var each end in callback.onError with a different pair of
 * values. On S_OK, var.passid and var.uid are stored before onSuccess.
 */
package cn.evledex.maillauncher.account;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.common.http.impl.HttpRequestTask;
import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.request.UmcAuthEntity;
import cn.evledex.maillauncher.utils.Constant;

import org.json.JSONObject;

/**
 * Asks the mail server for the sign-in service's identity (passid, uid) of the mail session, which
 * the QR-code login needs, and keeps it in CookieConfig. Success reports "success".
 */
public class UmcAuthenticationUtils {

    private static final UmcAuthenticationUtils INSTANCE = new UmcAuthenticationUtils();

    public static UmcAuthenticationUtils getInstance() {
        return INSTANCE;
    }

    /** Runs on a new thread; the callback runs on that thread. */
    public void authenticate(final LoginCallback callback) {
        final HttpRequestTask task = new HttpRequestTask(new UmcAuthEntity(new HttpResponseListener() {
            @Override
            public void onReceive(HttpResponse response) {
                // No answer text: the HTTP status code, as text, goes as the error code.
                if (response.responseData == null) {
                    callback.onError(String.valueOf(response.responseCode), Constant.NET_ERROR);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.responseData);
                    // optString gives an empty string for a missing code, which also counts as a
                    // refusal.
                    if (!"S_OK".equals(json.optString("code"))) {
                        callback.onError(json.optString("code"), json.optString("summary"));
                        return;
                    }
                    JSONObject var = json.getJSONObject("var");
                    // passid is stored before uid is read, so a var without uid leaves the new
                    // passid set and ends in the catch with code -1.
                    CookieConfig.setPassid(var.getString("passid"));
                    CookieConfig.setUid(var.getString("uid"));
                    callback.onSuccess("success");
                } catch (Exception e) {
                    callback.onError("-1", Constant.SERVRE_ERROR);
                }
            }
        }));
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }).start();
    }
}
