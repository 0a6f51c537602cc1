/*
 * RegisterReceiver passes the register answer's resultCode and desc through unchanged.
 */
package mail139.umcsdk.interfaces;

/** 注册的结果. */
public interface CallbackRegister {
  void onCallback(boolean isSuccess, String retCode, String message);
}
