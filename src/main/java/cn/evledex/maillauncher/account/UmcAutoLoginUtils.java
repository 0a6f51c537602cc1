/*
 * The SDK's autoLogin answers through a callback; on success its userData JSON supplies msisdn,
 * passid and uid, and mailLogin posts msisdn, token and sourceId synchronously on the callback's
 * thread. The mail server's JSON reply fills CookieConfig and the saved phone number. Each outcome
 * becomes a Message sent to the handler, so the handler's own thread sees it whatever thread
 * produced it. The SDK's passid and uid are stored only after the mail server has accepted the
 * number.
 */
package cn.evledex.maillauncher.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.common.http.impl.HttpRequestTask;
import cn.evledex.maillauncher.utils.Constant;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.UrlConstant;
import cn.evledex.maillauncher.utils.UserUtils;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

import org.json.JSONObject;

/**
 * One-tap login with this phone's number: the sign-in SDK proves the number, then the mail server
 * opens a mail session for it (func=login:sdkLogin). The outcome goes to the handler as
 * MSG_UMC_AUTO_LOGIN_SUCCESS, _FAILED (the SDK refused; obj the reason) or _INFO_ERROR (the mail
 * server refused the number; obj its summary).
 */
public class UmcAutoLoginUtils {

    /**
     * Each outcome's what value; obj is a String: "success", a reason or a summary.
     */
    public static final int MSG_UMC_AUTO_LOGIN_SUCCESS = 0x00020008;
    public static final int MSG_UMC_AUTO_LOGIN_FAILED = 0x00020009;
    public static final int MSG_UMC_AUTO_LOGIN_INFO_ERROR = 0x00030009;

    private final Handler handler;
    private final Activity activity;

    public UmcAutoLoginUtils(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    public void startAutoLogin() {
        UMCSDK.getInstance().autoLogin(activity, new CallbackGetAuthToken() {
            @Override
            public void onCallback(boolean isSuccess, String retCode, String message, String userData,
                    String token, String sourceID, String signKey, String timeStamp, String sessionID,
                    String sessionKey) {
                if (!isSuccess) {
                    post(MSG_UMC_AUTO_LOGIN_FAILED, message);
                    return;
                }
                try {
                    // Missing fields come through optString as empty strings; userData that is not
                    // a JSON object throws and is reported as FAILED with the exception's message.
                    JSONObject user = new JSONObject(userData);
                    mailLogin(user.optString("msisdn"), user.optString("passid"), user.optString("uid"), token,
                            sourceID);
                } catch (Exception e) {
                    post(MSG_UMC_AUTO_LOGIN_FAILED, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void post(int what, String obj) {
        // obtain reuses a pooled Message; sendMessage queues it on the handler's looper.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /** Runs on the SDK's thread: opens the mail session and keeps it as the XML login does. */
    private void mailLogin(final String msisdn, final String passid, final String uid, String token, String sourceId) {
        // execute is called directly, so this callback's thread waits until the exchange and the
        // listener below have finished.
        new HttpRequestTask(new SdkLoginEntity(msisdn, token, sourceId, new HttpResponseListener() {
            @Override
            public void onReceive(HttpResponse response) {
                // No answer is reported as FAILED with the network-error text rather than as
                // INFO_ERROR.
                if (response.responseData == null) {
                    post(MSG_UMC_AUTO_LOGIN_FAILED, Constant.NET_ERROR);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.responseData);
                    if (!"S_OK".equals(json.optString("code"))) {
                        post(MSG_UMC_AUTO_LOGIN_INFO_ERROR, json.optString("summary"));
                        return;
                    }
                    JSONObject var = json.getJSONObject("var");
                    String sid = var.getString("sid");
                    String rmkey = var.getString("rmkey");
                    // The values are stored one by one, so a later throw leaves the earlier ones
                    // set.
                    CookieConfig.setSid(sid);
                    CookieConfig.setRmkey(rmkey);
                    String uin = var.optString("uin");
                    CookieConfig.setUin(uin);
                    // the skin, as LoginUtils.saveUserInfo keeps it: the last four characters of the uin
                    CookieConfig.setSkin(uin.substring(uin.length() - 4));
                    // With rmkey k, sid s and uin 12345678 this gives
                    // RMKEY=k;Os_SSo_Sid=s;uin=12345678; and the skin above is 5678.
                    CookieConfig.setCookie("RMKEY=" + rmkey + ";Os_SSo_Sid=" + sid + ";uin=" + uin + ";");
                    CookieConfig.setPassid(passid);
                    CookieConfig.setUid(uid);
                    UserUtils.saveUmcPhoneNumber(msisdn);
                    post(MSG_UMC_AUTO_LOGIN_SUCCESS, "success");
                } catch (Exception e) {
                    MailLog.i("test", "sdkLogin reply: " + response.responseData);
                    post(MSG_UMC_AUTO_LOGIN_INFO_ERROR, Constant.SERVRE_ERROR);
                }
            }
        })).execute();
    }

    private static class SdkLoginEntity extends HttpResponse {
        private final String msisdn;
        private final String token;
        private final String sourceId;

        SdkLoginEntity(String msisdn, String token, String sourceId, HttpResponseListener listener) {
            super(listener);
            this.msisdn = msisdn;
            this.token = token;
            this.sourceId = sourceId;
        }

        @Override
        protected void initUrl() {
            url = UrlConstant.URL_UMC_LOGIN;
        }

        @Override
        protected void initHeaders() {
            headers.put("Content-Type", "application/xml");
        }

        @Override
        public String getRequestBody() {
            return "<object><string name=\"msisdn\">" + msisdn + "</string><string name=\"token\">" + token
                    + "</string><string name=\"sourceId\">" + sourceId + "</string></object>";
        }

        /**
         * Left empty: the reply is parsed only in the listener, which runs after the task has
         * filled responseData.
         */
        @Override
        public void handleResponse() {
        }
    }
}
