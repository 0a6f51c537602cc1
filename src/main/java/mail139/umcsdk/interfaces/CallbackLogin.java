package mail139.umcsdk.interfaces;

/** 登录的结果; userData is the JSON of the new session's user (msisdn, passid, uid). */
public interface CallbackLogin {
  void onCallback(boolean isSuccess, String retCode, String message, String userData);
}
