/*
 * SmsCodeReceiver relays sendSmsCode's resultCode and desc; isSuccess means resultCode "000".
 */
package mail139.umcsdk.interfaces;

/** 下发短信验证码的结果. */
public interface CallbackSMSCode {
  void onCallback(boolean isSuccess, String retCode, String message);
}
