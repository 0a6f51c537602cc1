package mail139.umcsdk.account;

import org.json.JSONException;
import org.json.JSONObject;

/** An account signed in at the sign-in service: its token and the login session it came from. */
public class SsoAccount {
  /** The account's phone number (msisdn). */
  final String accountId;
  /** The name it signed in with. */
  final String userName;
  final String token;
  final String sourceId;
  final String sessionId;
  final String sessionKey;
  /** The service's JSON of the user: msisdn, passid, uid. */
  final String userData;

  public SsoAccount(String accountId, String userName, String token, String sourceId,
      String sessionId, String sessionKey, String userData) {
    this.accountId = accountId;
    this.userName = userName;
    this.token = token;
    this.sourceId = sourceId;
    this.sessionId = sessionId;
    this.sessionKey = sessionKey;
    this.userData = userData;
  }

  public String getAccountId() {
    return accountId;
  }

  public String getUserName() {
    return userName;
  }

  public String getToken() {
    return token;
  }

  String toJson() {
    try {
      return new JSONObject().put("accountId", accountId).put("userName", userName)
          .put("token", token).put("sourceId", sourceId).put("sessionId", sessionId)
          .put("sessionKey", sessionKey).put("userData", userData).toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  static SsoAccount fromJson(String json) {
    try {
      JSONObject o = new JSONObject(json);
      return new SsoAccount(o.optString("accountId"), o.optString("userName"),
          o.optString("token"), o.optString("sourceId"), o.optString("sessionId"),
          o.optString("sessionKey"), o.optString("userData"));
    } catch (JSONException e) {
      return null;
    }
  }
}
