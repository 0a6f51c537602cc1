package mail139.umcsdk;

import android.content.Context;

import mail139.umcsdk.account.AccountManager;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;
import mail139.umcsdk.utils.BusinessUtils;

/** The sign-in SDK's entry for the app. */
public class UMCSDK {
  /** The optType of confirmQrCode that signs the scanning user in where the code was shown. */
  private static final String QR_OPT_LOGIN = "1";
  private static final UMCSDK INSTANCE = new UMCSDK();

  public static UMCSDK getInstance() {
    return INSTANCE;
  }

  /**
   * 一键登录: the stored account's token, or else the SIM's number. The result's userData is the
   * JSON of the user (msisdn, passid, uid).
   */
  public void autoLogin(Context context, CallbackGetAuthToken callback) {
    BusinessUtils.autoLogin(context, callback);
  }

  /** Forgets the stored account of the phone number. */
  public void logOut(Context context, String phoneNumber) {
    AccountManager.getInstance(context).removeAccount(phoneNumber);
  }

  /** The signed-in user (passid sid, uid) scans the QR code uuid shown on another device. */
  public void qrCodeVertify(Context context, String sid, String uid, String uuid,
      CallbackQrCodeVertify callback) {
    BusinessUtils.verifyQrCode(context, sid, uuid, uid, callback);
  }

  /**
   * The user confirms the scanned code uuid; the passid's session tells the service who it is, so
   * uid goes no further.
   */
  public void qrCodeConfirm(Context context, String passid, String uid, String uuid,
      boolean isAuth, CallbackQrCodeConfirm callback) {
    BusinessUtils.confirmQrCode(context, passid, uuid, QR_OPT_LOGIN, isAuth, callback);
  }
}
