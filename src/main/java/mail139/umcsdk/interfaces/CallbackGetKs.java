package mail139.umcsdk.interfaces;

import mail139.umcsdk.account.SsoAccount;

/** 获取 ks 的结果: the signed-in account, already stored by AccountManager. */
public interface CallbackGetKs {
  void onCallback(boolean isSuccess, String retCode, String errorInfo, SsoAccount accountData,
      String loginName, String token);
}
