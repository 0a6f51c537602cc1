package cn.evledex.automail.net;

import android.content.Context;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import cn.evledex.automail.framework.net.RequestEntity;
import cn.evledex.automail.log.AppLog;
import cn.evledex.automail.lottery.net.PnsInfoRequest;
import cn.evledex.automail.lottery.net.handler.PnsInfoHandler;
import cn.evledex.automail.lottery.net.interfaces.CallbackPNSInfo;
import cn.evledex.automail.net.handler.ConfigHandler;
import cn.evledex.automail.net.handler.ErrInfoHandler;
import cn.evledex.automail.net.handler.LogInfoHandler;
import cn.evledex.automail.net.handler.LoginRecordHandler;
import cn.evledex.automail.net.handler.MessageHandler;
import cn.evledex.automail.net.handler.PubKeyHandler;
import cn.evledex.automail.net.handler.PwdKeyHandler;
import cn.evledex.automail.net.handler.TwoPwdHandler;
import cn.evledex.automail.net.interfaces.CallbackErrInfo;
import cn.evledex.automail.net.interfaces.CallbackFreeLogin;
import cn.evledex.automail.net.interfaces.CallbackGetConfig;
import cn.evledex.automail.net.interfaces.CallbackGetLoginRecord;
import cn.evledex.automail.net.interfaces.CallbackGetMessage;
import cn.evledex.automail.net.interfaces.CallbackGetPubKey;
import cn.evledex.automail.net.interfaces.CallbackGetPwdKey;
import cn.evledex.automail.net.interfaces.CallbackGetTwoPwd;
import cn.evledex.automail.net.interfaces.CallbackLogInfo;
import cn.evledex.automail.sms.SmsSendReceiver;
import cn.evledex.automail.sms.SmsSender;
import cn.evledex.automail.utils.ImsiReader;
import cn.evledex.automail.utils.PreferenceHelper;
import cn.evledex.automail.utils.ResourceUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetRequests{
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private static SmsSendReceiver smsReceiver;

    /**
     * 免登陆，结果不做处理
     */
    public static void doFreeLoginDefault( Context ctx) {
        doFreeLogin(ctx.getApplicationContext(), new CallbackFreeLogin() {
            @Override
            public void onSuccess(boolean is2Pwd, String code, String token, String imsi) {

            }

            @Override
            public void onError(String desc) {

            }
        });
    }

    public static void doFreeLogin(Context ctx, CallbackFreeLogin callbackFreeLogin) {
        /*
		 * 判断缓存中此imsi是否存在
		 */
        String imsi = "" + ImsiReader.getInstance(ctx).getImsi();
        AppLog.info("doFreeLogin IMSI:", imsi);
        if ("".equals(imsi)) {
            callbackFreeLogin.onError("error");
        } else {
            String token = PreferenceHelper.getInstance().getString(ctx, "KEY_IMSI" + imsi);
            long lastTime = PreferenceHelper.getInstance().getLong(ctx, "KEY_IMSI_TIME" + imsi);
            if ("".equals(token) || System.currentTimeMillis() - lastTime >= 600000) {
                if (TelephonyManager.SIM_STATE_ABSENT == ResourceUtil.getSimState(ctx)) {
                    callbackFreeLogin.onError("805");
                } else {
                    unregisterSmsReceiver(ctx);
                    smsReceiver = SmsSendReceiver.create(ctx);
                    ctx.registerReceiver(smsReceiver, new IntentFilter("sent_sms_action"));
                    SmsSender.getInstance(ctx).sendSms();
                }
            } else {
                callbackFreeLogin.onSuccess(true, "000", "", imsi);
            }
        }
    }

    public static void unregisterSmsReceiver(Context context) {
        if (smsReceiver != null) {
            context.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    public static void requestPubKey(Context ctx, String account, String loginKey, String imsi, CallbackGetPubKey callbackGetPubKey) {
        PubKeyRequest requestEntity = new PubKeyRequest(ctx, account, loginKey, imsi, new PubKeyHandler(callbackGetPubKey));
        submitRequest(requestEntity);
    }

    public static void requestTwoPwd(Context ctx, String account, String rsaPwd, String token, String imsi, String mobile,
                                     CallbackGetTwoPwd callbackGetTwoPwd) {
        TwoPwdRequest requestEntity = new TwoPwdRequest(ctx, account, rsaPwd, token, imsi, mobile, new TwoPwdHandler(ctx,
                callbackGetTwoPwd));
        submitRequest(requestEntity);

    }

    /**
     * 获取pwdkey
     */
    public static void requestPwdKey(Context ctx, String account, String pwd, String token, String imsi, String mobile,
                                     String twoPwd, CallbackGetPwdKey callbackGetPwdKey) {
        PwdKeyRequest requestEntity = new PwdKeyRequest(ctx, account, pwd, token, imsi, mobile, twoPwd, new
                PwdKeyHandler(callbackGetPwdKey));
        submitRequest(requestEntity);

    }

    public static void requestConfig(Context ctx, String mobile, CallbackGetConfig callbackGetConfig) {
        ConfigRequest requestEntity = new ConfigRequest(ctx, mobile, new ConfigHandler(callbackGetConfig));
        submitRequest(requestEntity);
    }

    public static void requestLoginRecord(Context ctx, String mobile, String imsi, CallbackGetLoginRecord callbackGetLoginRecord) {
        LoginRecordRequest requestEntity = new LoginRecordRequest(ctx, mobile, imsi, new LoginRecordHandler(callbackGetLoginRecord));
        submitRequest(requestEntity);
    }

    public static void requestLogInfo(Context ctx, int logType, CallbackLogInfo callbackLogInfo) {
        LogInfoRequest requestEntity = new LogInfoRequest(ctx, logType, new LogInfoHandler(callbackLogInfo));
        submitRequest(requestEntity);
    }

    public static void requestPnsInfo(Context ctx, String uid, CallbackPNSInfo callbackPnsInfo) {
        PnsInfoRequest requestEntity = new PnsInfoRequest(ctx, uid, 0, new PnsInfoHandler(callbackPnsInfo));
        submitRequest(requestEntity);
    }

    // 带标志的上报
    public static void requestLogInfoWithFlag(Context ctx, int logType, CallbackLogInfo callbackLogInfo) {
        LogInfoRequest requestEntity = new LogInfoRequest(ctx, logType, 1, new LogInfoHandler(callbackLogInfo));
        submitRequest(requestEntity);
    }

    /*
     * 错误信息上报
     */
    public static void requestErrInfo(Context ctx, int errorCode, String desc, CallbackErrInfo callbackErrInfo) {
        ErrInfoRequest requestEntity = new ErrInfoRequest(ctx, errorCode, desc, new ErrInfoHandler(
                callbackErrInfo));
        submitRequest(requestEntity);
    }

    /*
     * 获取消息
     */
    public static void requestMessage(Context ctx, CallbackGetMessage callbackGetMessage) {
        MessageRequest requestEntity = new MessageRequest(ctx, new MessageHandler(callbackGetMessage));
        submitRequest(requestEntity);
    }


    private static void submitRequest(RequestEntity requestEntity) {
        enqueueRequest(requestEntity);
    }

    private static void enqueueRequest(RequestEntity requestEntity) {
        final NetTask netTask = new NetTask(
                requestEntity);
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                netTask.execute();
            }
        }));
    }
}
