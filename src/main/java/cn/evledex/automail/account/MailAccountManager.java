package cn.evledex.automail.account;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.automail.framework.codec.CodeEncoder;
import cn.evledex.automail.log.AppLog;
import cn.evledex.automail.net.NetRequests;
import cn.evledex.automail.net.interfaces.CallbackGetConfig;
import cn.evledex.automail.net.interfaces.CallbackGetLoginRecord;
import cn.evledex.automail.net.interfaces.CallbackGetPubKey;
import cn.evledex.automail.net.interfaces.CallbackGetPwdKey;
import cn.evledex.automail.net.interfaces.CallbackGetTwoPwd;
import cn.evledex.automail.net.interfaces.CallbackLogInfo;
import cn.evledex.automail.net.interfaces.RequestCallback;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.utils.DeviceIdUtil;
import cn.evledex.automail.utils.ImsiReader;

import java.util.UUID;

/** The mailbox account of the SIM's phone number: fetched from the server, kept in AccountStore. */
public class MailAccountManager {
    private static final String TAG = "MailAccountManager";
    private static final MailAccountManager INSTANCE = new MailAccountManager();

    public static MailAccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isAccountEmpty(Context context) {
        return TextUtils.isEmpty(AccountStore.getInstance().getAccount(context));
    }

    /**
     * Fetches the account and its password for the SIM: the server's public key and a token
     * (PubKey), then the password sealed with a key that this fetch makes and hands over under that
     * public key (TwoPwd), then the key of the server's login record for the SIM (PwdKey). On
     * success the account is stored and callback gets (true, code, desc, account); else (false,
     * code, desc). Callbacks come on the request thread.
     */
    public void fetchPassword(Context context, final RequestCallback callback) {
        final Context ctx = context.getApplicationContext();
        final String imsi = ImsiReader.getInstance(ctx).getImsi();
        NetRequests.requestPubKey(ctx, AccountStore.getInstance().getMobile(ctx), DeviceIdUtil.getImei(ctx), imsi,
                new CallbackGetPubKey() {
                    @Override
                    public void onCallback(boolean success, String code, String desc, final String account,
                                           final String mobile, final String token, String pubKey) {
                        if (!success) {
                            callback.onCallback(false, code, desc);
                            return;
                        }
                        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                        String rsaPwd;
                        try {
                            rsaPwd = CodeEncoder.rsaEncrypt(pubKey, key);
                        } catch (Exception e) {
                            callback.onCallback(false, "806", "公钥无效");
                            return;
                        }
                        AccountStore.getInstance().saveSessionKey(ctx, key);
                        NetRequests.requestTwoPwd(ctx, account, rsaPwd, token, imsi, mobile, new CallbackGetTwoPwd() {
                            @Override
                            public void onCallback(boolean success, String code, String desc, final String password,
                                                   String twoPwd) {
                                if (!success) {
                                    callback.onCallback(false, code, desc);
                                    return;
                                }
                                NetRequests.requestPwdKey(ctx, account, CodeEncoder.encode(password), token, imsi, mobile,
                                        twoPwd, new CallbackGetPwdKey() {
                                            @Override
                                            public void onCallback(boolean success, String code, String desc,
                                                                   String pwdKey) {
                                                if (success) {
                                                    AccountStore.getInstance().saveMobile(ctx, mobile);
                                                    AccountStore.getInstance().saveLoginInfo(ctx, account, password, pwdKey);
                                                    callback.onCallback(true, code, desc, account);
                                                } else {
                                                    callback.onCallback(false, code, desc);
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });
    }

    public void uploadLogInfo(Context context, int logType) {
        NetRequests.requestLogInfo(context.getApplicationContext(), logType, logged(logType));
    }

    /** A step of the lottery campaign. */
    public void uploadActivityLogInfo(Context context, int logType) {
        NetRequests.requestLogInfoWithFlag(context.getApplicationContext(), logType, logged(logType));
    }

    private CallbackLogInfo logged(final int logType) {
        return new CallbackLogInfo() {
            @Override
            public void onCallback(boolean success, String code, String desc) {
                AppLog.info(TAG, "log " + logType + " reported: " + success + " " + code);
            }
        };
    }

    /** Gets the SDK's settings for the SIM and keeps its phone number and the message pull rate. */
    public void requestConfig(Context context) {
        final Context ctx = context.getApplicationContext();
        NetRequests.requestConfig(ctx, AccountStore.getInstance().getMobile(ctx), new CallbackGetConfig() {
            @Override
            public void onCallback(boolean success, String code, String desc, String mobile, int pullRate) {
                AppLog.info(TAG, "config: " + success + " " + code + " " + desc);
                if (success) {
                    AccountStore.getInstance().saveMobile(ctx, mobile);
                    if (pullRate > 0) {
                        AccountStore.getInstance().setPullRate(ctx, pullRate);
                    }
                }
            }
        });
    }

    /** Asks whether the mailbox of the stored number (or of the stored SIM's number) was set up on a phone already. */
    public void requestLoginRecord(Context context, CallbackGetLoginRecord callback) {
        Context ctx = context.getApplicationContext();
        NetRequests.requestLoginRecord(ctx, AccountStore.getInstance().getMobile(ctx),
                AccountStore.getInstance().getImsi(ctx), callback);
    }
}
