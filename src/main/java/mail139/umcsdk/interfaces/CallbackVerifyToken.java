/*
 * VerifyTokenReceiver relays verifyToken's outcome; errorInfo holds the answer's desc.
 */
package mail139.umcsdk.interfaces;

/** token 校验的结果. */
public interface CallbackVerifyToken {
  void onCallback(boolean isSuccess, String retCode, String errorInfo);
}
