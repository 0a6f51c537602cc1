package mail139.umcsdk.interfaces;

/** 短信验证码校验的结果; lvtoken allows one password change for the account. */
public interface CallbackCheckSMSCode {
  void onCallback(boolean isSuccess, String retCode, String message, String lvtoken);
}
