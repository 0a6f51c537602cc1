package mail139.umcsdk.interfaces;

/** 获取公钥的结果: the login session that getKs goes on with. */
public interface CallbackGetPubKey {
  void onCallback(boolean isSuccess, String retCode, String errorInfo, String account,
      String sessionID, String pubkey, String scKey, String sessionKey, String userData);
}
