package mail139.umcsdk.interfaces;

/** 二维码 scanData 校验的结果; appStatusCode is the code's state at the service. */
public interface CallbackQrCodeVertify {
  void onCallback(boolean success, String result, String msg, String appStatusCode);
}
