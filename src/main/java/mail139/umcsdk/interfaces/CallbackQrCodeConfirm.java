/*
 * QrCodeConfirmReceiver fills data with the answer's appStatusCode and message with desc.
 */
package mail139.umcsdk.interfaces;

/** 二维码 scanData 确认的结果. */
public interface CallbackQrCodeConfirm {
  void onCallback(boolean result, String errorCode, String data, String message);
}
