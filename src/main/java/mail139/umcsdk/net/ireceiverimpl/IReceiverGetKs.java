/*
 * Finishes the getKs step: on success it decrypts the answer's ks with the session key it was
 * built with, builds an SsoAccount from the decrypted JSON, saves it through AccountManager as the
 * current account and returns it to the callback.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.content.Context;

import mail139.umcsdk.account.AccountManager;
import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.framework.net.IReceiver;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.utils.EncryptUtils;

import org.json.JSONObject;

/**
 * Opens the getKs answer's ks with the login session's key, stores the signed-in account as the
 * current one and hands it on.
 */
public class IReceiverGetKs implements IReceiver {
  private final Context context;
  private final String sessionKey;
  private final CallbackGetKs callback;

  public IReceiverGetKs(Context context, String sessionKey, CallbackGetKs callback) {
    this.context = context;
    this.sessionKey = sessionKey;
    this.callback = callback;
  }

  @Override
  public void onReceive(boolean success, String resultCode, String desc, JSONObject answer) {
    // A failed call passes its code on with no account, so nothing is stored.
    if (!success) {
      callback.onCallback(false, resultCode, desc, null, null, null);
      return;
    }
    JSONObject ks;
    try {
      ks = new JSONObject(EncryptUtils.decrypt(answer.getString("ks"), sessionKey));
    } catch (Exception e) {
      // Covers a missing ks, a wrong key, bad padding or a non-JSON result alike.
      callback.onCallback(false, "806", "ks 解密失败", null, null, null);
      return;
    }
    // Missing fields become empty strings; the stored sessionKey is the one given to this
    // receiver, not one from the answer.
    SsoAccount account = new SsoAccount(ks.optString("msisdn"), ks.optString("loginName"),
        ks.optString("token"), ks.optString("sourceid"), ks.optString("sessionId"), sessionKey,
        ks.optString("userData"));
    // Saving before the callback means getCurrentAccount already returns this account when the
    // callback runs.
    AccountManager.getInstance(context).saveAccount(account);
    callback.onCallback(true, resultCode, desc, account, account.getUserName(), account.getToken());
  }
}
