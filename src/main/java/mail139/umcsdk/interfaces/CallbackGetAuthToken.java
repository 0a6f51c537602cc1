/*
 * Receives a login result with the same session fields that CallbackGetAccountUserData gets, minus
 * autoLogin.
 */
package mail139.umcsdk.interfaces;

/** 登录 (doLogin, autoLogin) 的结果. */
public interface CallbackGetAuthToken {
  void onCallback(boolean isSuccess, String retCode, String message, String userData,
      String token, String sourceID, String signKey, String timeStamp, String sessionID,
      String sessionKey);
}
