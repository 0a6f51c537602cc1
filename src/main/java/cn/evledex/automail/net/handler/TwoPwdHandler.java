/*
 * Opens the server's sealed password with the session key from AccountStore and reports to
 * CallbackGetTwoPwd. A failed request or a failed decryption reports failure, and each path also
 * returns twoPwd as it was sent.
 */
package cn.evledex.automail.net.handler;

import android.content.Context;

import cn.evledex.automail.framework.codec.CodeEncoder;
import cn.evledex.automail.framework.net.IReceiverListener;
import cn.evledex.automail.net.interfaces.CallbackGetTwoPwd;
import cn.evledex.automail.store.AccountStore;

import org.json.JSONObject;

/** Opens the sealed password (twoPwd) with the key the fetch handed the server. */
public class TwoPwdHandler implements IReceiverListener {
    private final Context context;
    private final CallbackGetTwoPwd callback;

    public TwoPwdHandler(Context context, CallbackGetTwoPwd callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onReceive(boolean success, String code, String desc, JSONObject answer) {
        // Read first so that the failure call carries it too.
        String twoPwd = answer.optString("twoPwd");
        if (!success) {
            callback.onCallback(false, code, desc, null, twoPwd);
            return;
        }
        try {
            String password = CodeEncoder.aesDecrypt(AccountStore.getInstance().getSessionKey(context), twoPwd);
            callback.onCallback(true, code, desc, password, twoPwd);
        } catch (Exception e) {
            // Any decryption error is reported as code "806" with no password, replacing the
            // server's code and desc.
            callback.onCallback(false, "806", "密码解密失败", null, twoPwd);
        }
    }
}
