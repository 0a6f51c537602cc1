/*
 * Static entry points for an account SDK: most request methods wrap the caller's callback in a
 * receiver, attach it to a request entity and pass it to execute, which sends it on a new thread.
 * doLogin chains requests in a fixed order: public key (retried while the code is "212"), then
 * getKs, then AccountManager.loadUserData, then the caller's callback and a LogReporter report.
 * autoLogin first tries the stored current account (load user data, verify its token, load again),
 * then falls back to SIM-based login chosen by the network type string. The static fields
 * loginAuthType, sessionId and sessionKey are written in doLogin's public key step and read when
 * its result is reported. freeLogin keeps the SMS receivers registered on the context in static
 * fields.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Handler;
import android.text.TextUtils;

import mail139.umcsdk.account.AccountManager;
import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.broadcastreceiver.SmsReceiver;
import mail139.umcsdk.broadcastreceiver.SmsSendReceiver;
import mail139.umcsdk.framework.net.AEntity;
import mail139.umcsdk.interfaces.CallbackCheckSMSCode;
import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackGetArtifact;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.interfaces.CallbackGetPubKey;
import mail139.umcsdk.interfaces.CallbackLogin;
import mail139.umcsdk.interfaces.CallbackModifyPassword;
import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;
import mail139.umcsdk.interfaces.CallbackRegister;
import mail139.umcsdk.interfaces.CallbackSMSCode;
import mail139.umcsdk.interfaces.CallbackUserInfo;
import mail139.umcsdk.interfaces.CallbackVerifyToken;
import mail139.umcsdk.log.LogReporter;
import mail139.umcsdk.net.ConfirmQrCodeEntity;
import mail139.umcsdk.net.CheckSmsCodeEntity;
import mail139.umcsdk.net.EntitySender;
import mail139.umcsdk.net.GetArtifactEntity;
import mail139.umcsdk.net.GetKsEntity;
import mail139.umcsdk.net.GetPubKeyEntity;
import mail139.umcsdk.net.LoginEntity;
import mail139.umcsdk.net.ModifyPasswordEntity;
import mail139.umcsdk.net.RegisterEntity;
import mail139.umcsdk.net.SendSmsCodeEntity;
import mail139.umcsdk.net.UserInfoEntity;
import mail139.umcsdk.net.VerifyQrCodeEntity;
import mail139.umcsdk.net.VerifyTokenEntity;
import mail139.umcsdk.net.ireceiverimpl.ArtifactReceiver;
import mail139.umcsdk.net.ireceiverimpl.CheckSmsCodeReceiver;
import mail139.umcsdk.net.ireceiverimpl.IReceiverGetKs;
import mail139.umcsdk.net.ireceiverimpl.LoginReceiver;
import mail139.umcsdk.net.ireceiverimpl.ModifyPasswordReceiver;
import mail139.umcsdk.net.ireceiverimpl.PubKeyReceiver;
import mail139.umcsdk.net.ireceiverimpl.QrCodeConfirmReceiver;
import mail139.umcsdk.net.ireceiverimpl.QrCodeVerifyReceiver;
import mail139.umcsdk.net.ireceiverimpl.RegisterReceiver;
import mail139.umcsdk.net.ireceiverimpl.SmsCodeReceiver;
import mail139.umcsdk.net.ireceiverimpl.UserInfoReceiver;
import mail139.umcsdk.net.ireceiverimpl.VerifyTokenReceiver;

/**
 * Almost every member is static; only getPubKey needs an instance, because its retry logic keeps
 * the entity in currentEntity.
 */
public class BusinessUtils {
  /**
   * Public so other classes can set it; unregisterReceivers unregisters it and sets it back to
   * null.
   */
  public static SmsReceiver smsReceiver;
  /**
   * new Handler() with no arguments binds to the Looper of the thread that initializes this class,
   * so that thread must have a Looper.
   */
  private static Handler handler = new Handler();
  /**
   * Holds the receiver for the "sent_sms_action" broadcast from freeLogin, so the next freeLogin
   * or unregisterReceivers can release it.
   */
  private static SmsSendReceiver sendSmsReceiver;
  /**
   * Total received plus sent bytes at class initialization; doLogin passes it to
   * NetworkUtils.getTrafficStat as the baseline for its report.
   */
  private static long baseTrafficBytes =
      TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();

  // 以下变量用于上报
  private static String loginAuthType = "";
  /**
   * Overwritten with the scKey from each public key response in doLogin, then read by that login's
   * report.
   */
  private static String sessionId = "";
  /**
   * Like sessionId, overwritten with the sessionKey from each public key response and read when
   * doLogin reports.
   */
  private static String sessionKey = "";

  /**
   * The only instance state; holds the entity being sent so that a "212" reply can resend the same
   * object.
   */
  AEntity currentEntity;

  /**
   * 获取用户信息
   * 
   * @param context
   * @param sessionId
   * @param callbackUserInfo
   */
  public static void getUserInfo(Context context, String sessionId,
      CallbackUserInfo callbackUserInfo) {
    UserInfoEntity entity =
        new UserInfoEntity(context, sessionId, new UserInfoReceiver(callbackUserInfo));
    // Sent on its own background thread; UserInfoReceiver forwards the reply to callbackUserInfo.
    execute(entity);
  }

  /**
   * 发送验证码
   * 
   * @param context
   * @param account
   * @param accountType
   * @param callback
   */
  public static void sendSmsCode(Context context, String account, int accountType,
      CallbackSMSCode callback) {
    SendSmsCodeEntity codeEntity =
        new SendSmsCodeEntity(context, account, accountType, new SmsCodeReceiver(callback));
    // Returns at once; the result reaches callback through SmsCodeReceiver once the background
    // send completes.
    execute(codeEntity);
  }

  /**
   * 短信验证码校验
   * 
   * @param context
   * @param account
   * @param smsCode
   * @param callBack
   */
  public static void checkSmsCode(Context context, String account, String smsCode,
      CallbackCheckSMSCode callBack) {
    CheckSmsCodeEntity statusEntity =
        new CheckSmsCodeEntity(context, account, smsCode, new CheckSmsCodeReceiver(callBack));
    execute(statusEntity);
  }

  /**
   * 注册账号
   * 
   * @param context
   * @param accountType
   * @param account
   * @param password
   * @param callback
   */
  public static void register(Context context, String accountType, String account, String password,
      CallbackRegister callback) {
    RegisterEntity registerEntity =
        new RegisterEntity(context, accountType, account, password, new RegisterReceiver(callback));
    // The accountType string is passed to RegisterEntity unchanged.
    execute(registerEntity);
  }

  /** 登录 */
  public static void login(Context context, String mode, String code, CallbackLogin callback) {
    LoginEntity loginEntity =
        new LoginEntity(context, mode, code, new LoginReceiver(callback));
    execute(loginEntity);
  }

  /**
   * 发送短信实现免登录
   * 
   * @param context
   * @param callback
   */
  public static void freeLogin(Context context, CallbackFreeLogin callback) {
    // Concatenating with "" makes the IMSI a String whatever getImsi returns.
    String imsi = "" + SimUtils.getInstance(context).getImsi();
    LogUtils.d("doFreeLogin IMSI:", imsi);
    if (!"".equals(imsi)) {
      // The token and its save time are stored per IMSI, under "KEY_IMSI" and "KEY_IMSI_TIME"
      // followed by the IMSI.
      String vtoken =
          PreferenceUtils.getInstance().getString(context, "KEY_IMSI" + imsi);
      long time =
          PreferenceUtils.getInstance().getLong(context, "KEY_IMSI_TIME" + imsi);
      // 23小时内已保存过该IMSI的记录则直接返回成功
      if (!"".equals(vtoken) && System.currentTimeMillis() - time < 23 * 60 * 60 * 1000) {
        // The window is 23 * 60 * 60 * 1000 = 82,800,000 ms, small enough for int arithmetic. A
        // token saved 10 hours ago (36,000,000 ms) succeeds here and sends no SMS.
        callback.onSuccess(true, "000", "", imsi);
      } else if (NetworkUtils.getNetworkType(context) == 1) {
        // Fails with "805" when NetworkUtils reports network type 1, before the permission check.
        callback.onError("805");
      } else if (!PermissionUtils.getInstance(context).hasPermission("android.permission.SEND_SMS")) {
        LogUtils.e("", "no permission SEND_SMS");
        callback.onError("808");
      } else {
        // The old receivers are released before a new one is registered, so at most one
        // SmsSendReceiver set here stays registered and the static reference is not lost while
        // still registered.
        unregisterReceivers(context);
        sendSmsReceiver = new SmsSendReceiver(context, callback);
        // The receiver must be registered before send() so that the "sent_sms_action" broadcast
        // for this send reaches it; SmsSendReceiver then reports to callback.
        context.registerReceiver(sendSmsReceiver, new IntentFilter("sent_sms_action"));
        SmsCodeSender.getInstance(context).send();
      }
    } else {
      // Reached only when the IMSI string is empty.
      callback.onError("error");
    }
  }

  /**
   * 获取令牌 artifact
   * 
   * @param context
   * @param account
   * @param sessionId
   * @param callback
   */
  public static void getArtifact(Context context, String account, String sessionId,
      CallbackGetArtifact callback) {
    GetArtifactEntity artifactEntity =
        new GetArtifactEntity(context, account, sessionId, new ArtifactReceiver(callback));
    execute(artifactEntity);
  }

  /** 修改密码 */
  public static void modifyPassword(Context context, String lvtoken, String sessionId,
      String password, CallbackModifyPassword callback) {
    ModifyPasswordEntity modifyPasswordEntity = new ModifyPasswordEntity(context, lvtoken,
        sessionId, password, new ModifyPasswordReceiver(callback));
    // Like the other requests, this returns before the server answers.
    execute(modifyPasswordEntity);
  }

  /** 注销广播接收器 */
  public static void unregisterReceivers(Context context) {
    LogUtils.i("umcsdk", "doUnRegisterReceiver : " + (sendSmsReceiver != null));
    // Both unregister calls share one try, so if the first throws, smsReceiver stays registered
    // and referenced. The exception is printed, not rethrown.
    try {
      if (sendSmsReceiver != null) {
        context.unregisterReceiver(sendSmsReceiver);
        // Cleared only after a successful unregister, so a failed unregister leaves the reference
        // in place.
        sendSmsReceiver = null;
      }
      if (smsReceiver != null) {
        context.unregisterReceiver(smsReceiver);
        smsReceiver = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The single path from every public request method to the network.
   */
  private static void execute(AEntity entity) {
    sendInBackground(entity);
  }

  private static void sendInBackground(AEntity entity) {
    // Each call builds its own EntitySender and thread; there is no queue, so concurrent requests
    // run in parallel and finish in any order.
    final EntitySender sender = new EntitySender(entity);
    new Thread(new Runnable() {

      @Override
      public void run() {
        // sendEntity runs on the new thread, so receivers and caller callbacks should not assume
        // the main thread.
        sender.sendEntity();
      }
    }).start();
  }

  /**
   * 份二维码scanData校验
   * 
   * @param qs
   * @param sessionId
   * @param callback
   */
  public static void verifyQrCode(Context context, String sessionId, String qs, String sq,
      CallbackQrCodeVertify callback) {
    VerifyQrCodeEntity entity = new VerifyQrCodeEntity(context, sessionId, qs, sq
        , new QrCodeVerifyReceiver(callback));
    // The session id and both QR strings go into the entity unchanged; QrCodeVerifyReceiver
    // reports the result.
    execute(entity);
  }

  /**
   * 份二维码scanData确认
   * 
   * @param qs
   * @param optType
   * @param sessionId
   * @param callback
   */
  public static void confirmQrCode(Context context, String sessionId, String qs, String optType,
      boolean isAuth, CallbackQrCodeConfirm callback) {
    ConfirmQrCodeEntity entity = new ConfirmQrCodeEntity(context, sessionId, qs, optType, isAuth
        , new QrCodeConfirmReceiver(callback));
    // isAuth and optType are passed through to the server request.
    execute(entity);
  }

  /**
   * get公钥
   * 
   * @param context
   * @param account
   * @param authType
   * @param userType
   * @param callback
   */
  public void getPubKey(Context context, String account, String authType, String userType,
      final CallbackGetPubKey callback) {

    // The real callback is wrapped so that retries stay hidden from the caller: only the final
    // reply reaches callback.
    currentEntity = new GetPubKeyEntity(context, account, authType, userType, new PubKeyReceiver(
        new CallbackGetPubKey() {
          // Starts at 1 and is raised before the check, so the first reply sees 2 and the third
          // sees 4. A "212" reply therefore triggers at most two resends, three requests in total.
          private int repeatCount = 1;

          @Override
          public void onCallback(boolean success, String retCode, String errorInfo, String account,
              String sessionID, String pubkey, String scKey, String sessionKey, String userData) {
            ++repeatCount;
            if ("212".equals(retCode) && repeatCount <= 3) {
              try {
                // The 2.2 second wait blocks whichever thread delivers the reply before the
                // resend.
                Thread.sleep(2200);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              LogUtils.w("", "Repeat count:" + repeatCount);
              // Resends the same entity object, which is why it is kept in the instance field
              // rather than a local.
              execute(currentEntity);
            } else {
              // Any code other than "212", or a third "212", is passed to the caller unchanged.
              callback.onCallback(success, retCode, errorInfo, account, sessionID, pubkey, scKey,
                  sessionKey, userData);
            }
          }
        }));
    execute(currentEntity);
  }

  /**
   * 获取token
   * 
   * @param context
   * @param loginName
   * @param password
   * @param scKey
   * @param sessionId
   * @param sessionKey
   * @param callback
   */
  public static void getKs(Context context, String loginName, String password, String scKey,
      String sessionId, String sessionKey, CallbackGetKs callback) {
    // GetKsEntity takes sessionKey before sessionId, the reverse of this method's parameter order.
    GetKsEntity entity = new GetKsEntity(context, loginName, password, scKey, sessionKey,
        sessionId, new IReceiverGetKs(context, sessionKey, callback));

    execute(entity);
  }

  /**
   * Private step of autoLoginWithAccount that checks the stored token fields against the server.
   */
  private static void sendVerifyToken(Context context, String token, String sourceid,
      String signKey, String ts, String sessionId, CallbackVerifyToken callback) {
    VerifyTokenEntity entity = new VerifyTokenEntity(context, token, sourceid, signKey, ts
        , sessionId, new VerifyTokenReceiver(callback));
    execute(entity);
  }

  /**
   * 自动从账号导入获取登录数据
   * 
   * @param context
   * @param account
   * @param callback
   */
  public static void autoLoginWithAccount(final Context context, final SsoAccount account,
      final CallbackGetAccountUserData callback) {

    // Second stage: only a verified token leads to a second loadUserData, whose result goes
    // straight to the caller.
    CallbackVerifyToken callbackVerifyToken = new CallbackVerifyToken() {
      @Override
      public void onCallback(boolean isSuccess, String retCode, String errorInfo) {
        if (isSuccess) {
          AccountManager.getInstance(context).loadUserData(account, callback);
        } else {
          // A failed verification deletes the stored account, so the next autoLoginFromAccount
          // finds none and answers "802".
          AccountManager.getInstance(context).removeAccount(account.getAccountId());
          callback.onCallback(isSuccess, retCode, errorInfo, null, null, null, null, null, null,
              null, null);
        }
      }
    };
    CallbackGetAccountUserData userDataCallback = new CallbackGetAccountUserData() {

      @Override
      public void onCallback(boolean isSuccess, String resultCode, String message
          , String userData, String token, String sourceID, String signKey, String timeStamp
          , String sessionID, String sessionKey, String autoLogin) {
        if (isSuccess) {
          // The stored token, source id, sign key, timestamp and session id are sent for
          // verification; the caller hears nothing until it completes.
          sendVerifyToken(context, token, sourceID, signKey, timeStamp, sessionID,
              callbackVerifyToken);
        } else {
          // A failure to load the stored data is passed on as is, without removing the account.
          callback.onCallback(isSuccess, resultCode, message, userData, token, sourceID, signKey,
              timeStamp, sessionID, sessionKey, autoLogin);
        }
      }
    };
    // First stage: loading the stored user data starts the chain.
    AccountManager.getInstance(context).loadUserData(account, userDataCallback);
  }

  /**
   * 初始化短信发送
   * 
   */
  public static void initSendSms(Context context) {
    // Used only to trigger the SMS free-login flow; the result is logged on success and ignored on
    // error.
    freeLogin(context, new CallbackFreeLogin() {
      @Override
      public void onSuccess(boolean isSuccess, String resultCode, String message, String data) {
        LogUtils.d("BusinessUtils", "initSendSms() : " + message);
      }

      @Override
      public void onError(String resultCode) {}
    });
  }

  /**
   * @Title: autoLogin
   * @Description: 自动登录
   * @param context
   * @param callback 登录请求回调结果
   */
  public static void autoLogin(final Context context, final CallbackGetAuthToken callback) {
    CallbackGetAccountUserData accountLoginCallback = new CallbackGetAccountUserData() {
      @Override
      public void onCallback(boolean isSuccess, String retCode, String errorInfo, String userData,
          String token, String sourceID, String signKey, String timeStamp, String sessionid,
          String sessionKey, String autoLogin) {
        if (isSuccess) {
          // On success, the message is replaced and the autoLogin field is dropped, because
          // CallbackGetAuthToken has no slot for it.
          callback.onCallback(isSuccess, retCode, "autoLoginFromAccount success", userData,
              token, sourceID, signKey, timeStamp, sessionid, sessionKey);
        } else {
          // Fallback after the stored account fails: "-1" gives "801", "3" and "4" are passed to
          // autoLoginWithType, and any other value gives "888".
          String netType = NetworkUtils.getNetworkTypeString(context);
          if (netType.equals("-1")) {
            callback.onCallback(false, "801", "网络连接异常", null, null, null, null, null, null, null);
          } else if (netType.equals("3")) {
            autoLoginWithType(context, "3", callback);
          } else if (netType.equals("4")) {
            autoLoginWithType(context, "4", callback);
          } else {
            callback.onCallback(false, "888", "自动登陆不可用", null, null, null, null, null, null, null);
          }
        }
      }
    };
    // The current time in milliseconds, as a string, is the timestamp for this attempt's report.
    autoLoginFromAccount(context, System.currentTimeMillis() + "", accountLoginCallback);
  }

  /**
   * @param context
   * @param simType
   * @param callback
   */
  public static void autoLoginWithType(final Context context, final String simType, final CallbackGetAuthToken callback) {
    // Checked before any work, so a null context throws at once instead of failing on a background
    // thread.
    if (context == null) {
      throw new IllegalArgumentException("context mustn't be null");
    }
    loginBySimType(context, simType, new CallbackGetAuthToken() {
      @Override
      public void onCallback(boolean isSuccess, String resultCode, String message, String userData,
          String token, String sourceID, String signKey, String timeStamp, String sessionid,
          String sessionKey) {
        // Only a type "3" attempt failing with "113" is retried, once, as type "4"; the retry's
        // result goes straight to callback, so there is no further fallback.
        if (!isSuccess && simType.equals("3") && "113".equals(resultCode)) {
          loginBySimType(context, "4", callback);
        } else {
          callback.onCallback(isSuccess, resultCode, message, userData, token, sourceID, signKey,
              timeStamp, sessionid, sessionKey);
        }
      }
    });
  }

  /**
   * 自动从账号导入获取Token
   * 
   * @param context
   * @param timestamp
   * @param callback
   */
  public static void autoLoginFromAccount(final Context context, final String timestamp,
      final CallbackGetAccountUserData callback) {
    // Without a network the caller gets "801" at once, with no account lookup and no report.
    if (!ConnectivityUtils.isNetworkAvailable(context)) {
      callback.onCallback(false, "801", "网络连接异常", null, null, null, null, null, null, null, null);
      return;
    }
    final SsoAccount account = AccountManager.getInstance(context).getCurrentAccount();
    CallbackGetAccountUserData reportingCallback = new CallbackGetAccountUserData() {

      @Override
      public void onCallback(boolean isSuccess, String resultCode, String message, String userData,
          String token, String sourceID, String signKey, String timeStamp, String sessionID,
          String sessionKey, String autoLogin) {
        // The caller is answered first, then the outcome is reported with event type "8".
        callback.onCallback(isSuccess, resultCode, message, userData, token, sourceID, signKey,
            timeStamp, sessionID, sessionKey, autoLogin);
        // account cannot be null here, because this callback is used only on the account != null
        // branch.
        LogReporter.report(context, account.getUserName(), timestamp, "8", message
            , "autoLoginFromAccount", resultCode, "", "", "0");
      }
    };
    if (account != null) {
      autoLoginWithAccount(context, account, reportingCallback);
    } else {
      // With no current account the caller gets "802", and nothing is reported.
      callback.onCallback(false, "802", "not acount, please relogin", null, null, null, null, null
          , null, null, null);
    }
  }

  private static void loginBySimType(final Context context, final String simType, final CallbackGetAuthToken callback) {
    // Only type "4" needs SEND_SMS. Without it the caller gets "808" and no login runs; with it,
    // initSendSms starts the SMS flow without waiting for its result.
    if (simType.equals("4")) {
      if (!PermissionUtils.getInstance(context).hasPermission("android.permission.SEND_SMS")) {
        callback.onCallback(false, "808", "PermissionException , 请添加android.permission.SEND_SMS 权限", null, null, null, null
            , null, null, null);
        return;
      } else {
        initSendSms(context);
      }
    }
    String imsi = SimUtils.getInstance(context).getImsi();

    // An empty or null IMSI gives "809" before any request is made.
    if (TextUtils.isEmpty(imsi)) { // 未识别的SIM卡与sim卡权限
      callback.onCallback(false, "809", "未检测到SIM卡,请检查是否授予‘获取手机状态和身份权限’", null, null, null, null
          , null, null, null);
    } else {
      // The IMSI is both user name and auth info for SIM login; the current time is the report
      // timestamp.
      doLogin(context, imsi, imsi, simType, System.currentTimeMillis() + "", callback);
    }
  }

  /***
   * 登陆接口
   * 
   * @param context 页面上下文
   * @param userName 用户名/手机号
   * @param authInfo 认证信息
   * @param authType 认证类型
   * @param timestamp 请求时间戳
   * @param callback 回调接口
   */
  public static void doLogin(final Context context, final String userName, final String authInfo
      , final String authType, final String timestamp, final CallbackGetAuthToken callback) {
    LogUtils.d("BusinessUtils", "doLogin () : authType : " + authType);
    if (context == null) {
      throw new IllegalArgumentException("context mustn't be null");
    }
    // Checked before any request: an empty user name or auth info gives "807" and nothing is
    // reported.
    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(authInfo)) {
      callback.onCallback(false, "807", "用户名或密码为空，如果是本机号码登陆，请检查权限", null, null, null, null
          , null, null, null);
      return;
    }
    // Last stage of the chain: every outcome, whether it fails at the key step, the getKs step or
    // the user-data step, ends here, so each attempt is answered and reported exactly once.
    CallbackGetAccountUserData userDataCallback = new CallbackGetAccountUserData() {

      @Override
      public void onCallback(boolean isSuccess, String retCode, String message, String userData,
          String token, String sourceID, String signKey, String timeStamp, String sessionID,
          String sessionKey, String autoLogin) {
        // The message passed to this callback is replaced on success; failures keep the server's
        // message.
        message = isSuccess ? "获取token成功" : message;
        callback.onCallback(isSuccess, retCode, message, userData, token, sourceID, signKey,
            timeStamp, sessionID, sessionKey);
        // timestamp must parse as a long after trimming, or parseLong throws here after the caller
        // was already answered. The static sessionId and sessionKey read here are the ones the key
        // step last stored.
        LogReporter.report(context, userName, timestamp, loginAuthType, message, "doLogin", retCode
            , BusinessUtils.sessionId, BusinessUtils.sessionKey,
            NetworkUtils.getTrafficStat(Long.parseLong(timestamp.trim()), baseTrafficBytes));
      }
    };
    CallbackGetKs getKsCallback = new CallbackGetKs() {

      @Override
      public void onCallback(boolean isSuccess, String retCode, String errorInfo,
          SsoAccount accountData, String loginName, String token) {
        if (isSuccess) {
          // On success the account returned by getKs is loaded, and userDataCallback gives the
          // final answer.
          AccountManager.getInstance(context).loadUserData(accountData, userDataCallback);
        } else {
          // Failures reuse userDataCallback with empty strings, so they are reported the same way
          // as success.
          userDataCallback.onCallback(isSuccess, retCode, errorInfo, "", "", "", "", ""
              , "", "", "");
        }
      }
    };

    CallbackGetPubKey callbackGetPubKey = new CallbackGetPubKey() {
      @Override
      public void onCallback(boolean isSuccess, String retCode, String errorInfo, String account
          , String sessionID, String pubkey, String scKey, String sessionKey, String userData) {
        // loginAuthType is set only while it is empty or "null", so the first login's auth type
        // name stays for later logins in the same process.
        loginAuthType = (TextUtils.isEmpty(loginAuthType) || "null".equals(loginAuthType)) ?
            NetworkUtils.getAuthTypeName(authType) : loginAuthType;
        // Stored statically before the success check, so even a failed key request overwrites the
        // values the report will use.
        BusinessUtils.sessionId = scKey;
        BusinessUtils.sessionKey = sessionKey;
        if (isSuccess) {
          // The account name from the key response and the caller's authInfo are sent to getKs
          // together with the session values.
          getKs(context, account, authInfo, scKey, sessionID, sessionKey, getKsCallback);
        } else {
          userDataCallback.onCallback(isSuccess, retCode, errorInfo, "", "", "", "", "", "", ""
              , "");
        }
      }
    };
    // A fresh instance per login keeps each login's currentEntity and retry count separate; "999"
    // is sent as the user type.
    new BusinessUtils().getPubKey(context, userName, authType, "999", callbackGetPubKey);
  }
}
