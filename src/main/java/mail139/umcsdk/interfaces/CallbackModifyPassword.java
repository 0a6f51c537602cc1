/*
 * ModifyPasswordReceiver passes the modifyPassword resultCode and desc here unchanged.
 */
package mail139.umcsdk.interfaces;

/** 修改密码的结果. */
public interface CallbackModifyPassword {
  void onCallback(boolean isSuccess, String retCode, String message);
}
