package cn.evledex.maillauncher.account;

import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.common.http.impl.HttpRequestTask;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.UrlConstant;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Asks the mail server to text a login code to a mobile number. The answer is JSON: code "S_OK",
 * or one of SMS_ERROR_CODES, or another code for other failures.
 */
public class SmsCodeSender {

    public interface SmsCallback {
        void onSuccess();

        void onError(String code);
    }

    /**
     * The server's refusals: 0 a code was sent under a minute ago; 1 the number has no mailbox;
     * 2 the number's codes for today are used up; 3 this hour's are; 4 the account is locked;
     * 5 the account is frozen; 6 too many requests from this network.
     */
    public static final List<String> SMS_ERROR_CODES = Collections.unmodifiableList(Arrays.asList(
            "SMS_TOO_OFTEN", "PHONE_NOT_FOUND", "SMS_DAY_LIMIT", "SMS_HOUR_LIMIT", "ACCOUNT_LOCKED",
            "ACCOUNT_FROZEN", "IP_LIMIT"));

    /** Reported when no answer came. */
    public static final String ERROR_NETWORK = "408";

    private final SmsCallback callback;
    private String phoneNumber;

    private SmsCodeSender(SmsCallback callback) {
        this.callback = callback;
    }

    public static SmsCodeSender create(SmsCallback callback) {
        return new SmsCodeSender(callback);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** Sends the request on a new thread; the callback runs on that thread. */
    public void send() {
        final HttpRequestTask task = new HttpRequestTask(new SmsCodeEntity(phoneNumber, new HttpResponseListener() {
            @Override
            public void onReceive(HttpResponse response) {
                if (response.responseData == null) {
                    callback.onError(ERROR_NETWORK);
                    return;
                }
                String code = "";
                try {
                    code = new JSONObject(response.responseData).getString("code");
                } catch (Exception e) {
                    MailLog.i("test", "sendSmsCode reply: " + response.responseData);
                }
                if ("S_OK".equals(code)) {
                    callback.onSuccess();
                } else {
                    callback.onError(code);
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

    private static class SmsCodeEntity extends HttpResponse {
        private final String phoneNumber;

        SmsCodeEntity(String phoneNumber, HttpResponseListener listener) {
            super(listener);
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected void initUrl() {
            url = UrlConstant.URL_LOGIN_CODE;
        }

        @Override
        protected void initHeaders() {
            headers.put("Content-Type", "application/xml");
        }

        @Override
        public String getRequestBody() {
            return "<object><string name=\"loginName\">" + phoneNumber + "</string></object>";
        }

        @Override
        public void handleResponse() {
        }
    }
}
