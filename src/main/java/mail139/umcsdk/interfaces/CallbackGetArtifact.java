/*
 * Delivers the getArtifact answer; artifact is empty when the answer lacks it.
 */
package mail139.umcsdk.interfaces;

/** 获取令牌 artifact 的结果. */
public interface CallbackGetArtifact {
  void onCallback(boolean isSuccess, String retCode, String message, String artifact);
}
