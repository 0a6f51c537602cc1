package mail139.umcsdk.interfaces;

/** 账号的登录数据; signKey signs token, sourceID and timeStamp with the session key. */
public interface CallbackGetAccountUserData {
  void onCallback(boolean isSuccess, String retCode, String message, String userData,
      String token, String sourceID, String signKey, String timeStamp, String sessionID,
      String sessionKey, String autoLogin);
}
