package cn.evledex.automail.lottery.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.account.MailAccountManager;
import cn.evledex.automail.framework.codec.CodeEncoder;
import cn.evledex.automail.log.AppLog;
import cn.evledex.automail.net.interfaces.CallbackGetLoginRecord;
import cn.evledex.automail.service.AutoFillService;
import cn.evledex.automail.store.AccountStore;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.utils.DeviceIdUtil;
import cn.evledex.automail.utils.ImsiReader;
import cn.evledex.automail.utils.PreferenceHelper;
import cn.evledex.automail.utils.ResourceUtil;

/**
 * 抽奖活动页面
 */
public class LotteryActivity extends Activity {
    private static final String TAG = LotteryActivity.class.getSimpleName();

    private String url;
    private int lotteryState;

    private WebView webView;
    private int m_layoutId;
    private int m_webViewId;

    private static Context activityContext;
    private static Handler mainHandler;

    public static Intent createIntent(Context context) {
        return new Intent(context, LotteryActivity.class);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        m_layoutId = ResourceUtil.getResId(this, "automailsdk_activity_lottery", ResourceUtil.ResourceType.Layout);
        m_webViewId = ResourceUtil.getResId(this, "webview", ResourceUtil.ResourceType.Id);
        setContentView(m_layoutId);
         activityContext = this;

        mainHandler = new Handler(activityContext.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Toast.makeText(activityContext, "您已配置过139邮箱", Toast.LENGTH_SHORT).show();
            }
        };

        lotteryState = PreferenceHelper.getInstance().getInt(this, "KEY_LOTTERY_STATE");
        AppLog.info(TAG, "onCreate() activity state is " + lotteryState);
        switch (lotteryState) {
            case 0:
                url = getIntent().getStringExtra("URL");
                PreferenceHelper.getInstance().putBoolean(this, "KEY_LOTTERY", true);
                PreferenceHelper.getInstance().putString(this, "KEY_LOTTERY_URL", url);
                break;
            case 1:
                url = PreferenceHelper.getInstance().getString(this, "KEY_LOTTERY_URL");
                MailAccountManager.getInstance().uploadActivityLogInfo(this, 4);
                break;
            case 2:
                url = PreferenceHelper.getInstance().getString(this, "KEY_LOTTERY_URL");
                break;
            default:
                break;
        }

        webView = (WebView) findViewById(m_webViewId);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在本页（带 EvleDex 接口）打开活动页自己主机的链接，其他站点的链接交给浏览器
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(LotteryActivity.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new EvleDexJSInterface(this), "EvleDex");
        webView.loadUrl(url);
    }

    private void resetLotteryState() {
        AppLog.info(TAG, "initState()");
        PreferenceHelper.getInstance().putBoolean(this, "KEY_LOTTERY", false);
        PreferenceHelper.getInstance().putString(this, "KEY_LOTTERY_URL", "");
        PreferenceHelper.getInstance().putInt(this, "KEY_LOTTERY_STATE", 0);
    }

    private void startConfigEmail() {
        if (!NativeMailActivationSDK.getInstance().isActionEnable(activityContext)) {
            Toast.makeText(activityContext, "配置失败~\n1.系统版本过低（需4.3以上）；\n2.关闭手机邮箱后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        String curImsi = ImsiReader.getInstance(activityContext).getImsi();
        if (!TextUtils.isEmpty(curImsi)) {
            String localImsi = AccountStore.getInstance().getImsi(activityContext);
            if (!curImsi.equals(localImsi)) {
                AppLog.warn(TAG, "当前手机卡IMSI跟之前的IMSI不一致，手机换卡！  curIMSI = " + curImsi + "  localIMSI = " + localImsi);
                // 更新IMSI
                AccountStore.getInstance().saveImsi(activityContext, curImsi);
                // 清除之前的模拟登陆信息
                AccountStore.getInstance().saveLoginInfo(activityContext, "", "", "");
            }

            CallbackGetLoginRecord callbackGetLoginRecord = new CallbackGetLoginRecord() {
                @Override
                public void onCallback(boolean requestSuccess, String statusCode, String statusDesc,
                                       boolean hasRecord, boolean isMobileFormatIllegal) {
                    if (requestSuccess && !hasRecord) {
                        openActivationGuide();
                    } else {
                        mainHandler.sendEmptyMessage(0);

                        if (!TextUtils.isEmpty(statusCode) && statusCode.equals("210")) {
                            AccountStore.getInstance().saveLoginInfo(activityContext, "", "", "");//清除模拟登陆信息
                        }
                    }
                }
            };

            MailAccountManager.getInstance().requestLoginRecord(activityContext, callbackGetLoginRecord);
        }
    }

    private void openActivationGuide() {
        // 上传日志记录
        MailAccountManager.getInstance().uploadActivityLogInfo(activityContext, 2);
        if (!NativeMailActivationGuide.isServiceEnabled(getApplicationContext())) {
            AutoFillService.launch(getApplicationContext());
        }

        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = NativeMailActivationGuide.createIntent(activityContext);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, 30);
        finish();
    }

    public class EvleDexJSInterface {
        Activity activity;

        EvleDexJSInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public int checkConfigState() {
            lotteryState = PreferenceHelper.getInstance().getInt(activity, "KEY_LOTTERY_STATE");
            AppLog.info(TAG, "checkConfigState() activity state is " + lotteryState);
            return lotteryState;
        }

        @JavascriptInterface
        public void jumpConfigEmail() {
            AppLog.info(TAG, "jumpConfigEmail() ");
            startConfigEmail();
        }

        @JavascriptInterface
        public void closeActivity() {

            lotteryState = PreferenceHelper.getInstance().getInt(activity, "KEY_LOTTERY_STATE");
            AppLog.info(TAG, "closeactivity() state is " + lotteryState);
            // 尚未开始配置时关闭页面，上报关闭
            if (lotteryState == 0) {
                MailAccountManager.getInstance().uploadActivityLogInfo(activity, 3);
            }
            // 清理缓存值
            resetLotteryState();
            activity.finish();
        }

        @JavascriptInterface
        public void share() {
            String shareUrl = PreferenceHelper.getInstance().getString(activity, "KEY_LOTTERY_SHARE_URL");
            AppLog.info(TAG, "share() share url is " + shareUrl);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "我用手机配置了139邮箱，还有“20元移动话费和时尚mini自拍杆”免费领。你也来试试吧，手慢无。\n" + shareUrl);
            shareIntent.setType("text/plain");
            Intent chooser = Intent.createChooser(shareIntent, "分享到...");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                activity.startActivity(chooser);
            }
        }

        @JavascriptInterface
        public String getParams() {
            StringBuffer sb = new StringBuffer();
            String mobile = AccountStore.getInstance().getMobile(activity);
            String imsi = ImsiReader.getInstance(activity).getImsi();
            String imei = DeviceIdUtil.getImei(activity);

            String code = CodeEncoder.encode((TextUtils.isEmpty(mobile) ? "" : mobile) + imsi + imei + "SIGN_KEY_PLACEHOLDER");
            sb.append("mobile=").append(TextUtils.isEmpty(mobile) ? "" : mobile).append("@@");
            sb.append ("imsi=").append(imsi).append("@@");
            sb.append ("imei=").append(imei).append("@@");
            sb.append("code=").append(code) ;
            AppLog.info(TAG, "getParams() params is " + sb.toString());
            return sb.toString();
        }
    }
}
