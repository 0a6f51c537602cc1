package mail139.umcsdk.interfaces;

/** 免登录短信的结果; data is the IMSI whose SMS was sent. */
public interface CallbackFreeLogin {
  void onSuccess(boolean isSuccess, String resultCode, String message, String data);

  void onError(String resultCode);
}
