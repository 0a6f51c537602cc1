package mail139.umcsdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.utils.EncryptUtils;

/** The accounts signed in on this device, kept by id in the SDK's preferences, and the current one. */
public class AccountManager {
  private static final String PREFS = "umcsdk_account";
  private static final String KEY_CURRENT = "current_account";
  private final SharedPreferences preferences;

  private AccountManager(Context context) {
    preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  public static AccountManager getInstance(Context context) {
    return new AccountManager(context);
  }

  /** Stores the account and makes it the current one. */
  public void saveAccount(SsoAccount account) {
    preferences.edit().putString(account.accountId, account.toJson())
        .putString(KEY_CURRENT, account.accountId).apply();
  }

  public SsoAccount getCurrentAccount() {
    String json = preferences.getString(preferences.getString(KEY_CURRENT, ""), null);
    return json == null ? null : SsoAccount.fromJson(json);
  }

  public void removeAccount(String id) {
    SharedPreferences.Editor editor = preferences.edit().remove(id);
    if (id != null && id.equals(preferences.getString(KEY_CURRENT, ""))) {
      editor.remove(KEY_CURRENT);
    }
    editor.apply();
  }

  /** The account's login data, with its token signed for now; "802" when it holds no token. */
  public void loadUserData(SsoAccount account, CallbackGetAccountUserData callback) {
    if (account == null || TextUtils.isEmpty(account.token)) {
      callback.onCallback(false, "802", "not acount, please relogin", null, null, null, null, null,
          null, null, null);
      return;
    }
    String timeStamp = System.currentTimeMillis() + "";
    String signKey =
        EncryptUtils.sha256(account.token + account.sourceId + timeStamp + account.sessionKey);
    callback.onCallback(true, AEntity.RESULT_OK, "", account.userData, account.token,
        account.sourceId, signKey, timeStamp, account.sessionId, account.sessionKey, "1");
  }
}
