package mail139.umcsdk.interfaces;

/** 获取用户信息的结果; userInfo is the service's JSON of the session's user. */
public interface CallbackUserInfo {
  void onCallback(boolean isSuccess, String retCode, String message, String userInfo);
}
