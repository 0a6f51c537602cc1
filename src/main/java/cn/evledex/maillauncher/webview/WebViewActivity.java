/*
 * Hosts the main mail screen: a stack of WebViews inside a ViewFlipper, a sliding left menu of
 * folders, a bottom bar of four tabs, and fragments for the "me" and settings screens. onCreate
 * builds the views, opens the first WebView tab and loads the URL from the launching intent. Page
 * scripts reach back through the JavaWebFace bridge, whose calls are posted to the main-thread
 * handler. A scan-login uuid from performScanResult goes through UMC authentication and QR
 * verification via mHandler before WebLoginActivity opens. mCurrentWebView, mWebViews and the
 * flipper's children must stay in step, and onBackPressed reads many public and static flags
 * (h5PageFrom, isSettingPage, comeFrom and others) to decide where back leads.
 */
package cn.evledex.maillauncher.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.evledex.common.util.TextUtil;
import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.account.AppUpdateHelper;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.account.FolderCache;
import cn.evledex.maillauncher.account.LoginUtils;
import cn.evledex.maillauncher.account.UmcAuthenticationUtils;
import cn.evledex.maillauncher.activity.AboutActivity;
import cn.evledex.maillauncher.activity.CalendarScanWebViewActivity;
import cn.evledex.maillauncher.activity.CardActicity;
import cn.evledex.maillauncher.activity.FoldersManageActivity;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.activity.UserInfoActivity;
import cn.evledex.maillauncher.activity.WebLoginActivity;
import cn.evledex.maillauncher.adapter.LeftMenuAdapter;
import cn.evledex.maillauncher.basefragment.BaseFragment;
import cn.evledex.maillauncher.fragment.AboutFragment;
import cn.evledex.maillauncher.fragment.ExitAppDialogFragment;
import cn.evledex.maillauncher.fragment.MeFragment;
import cn.evledex.maillauncher.fragment.ScanResultDialog;
import cn.evledex.maillauncher.fragment.SettingFragment;
import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.presenter.Presenter;
import cn.evledex.maillauncher.model.FolderItem;
import cn.evledex.maillauncher.model.UserInfo;
import cn.evledex.maillauncher.request.VCardInfo;
import cn.evledex.maillauncher.utils.Constant;
import cn.evledex.maillauncher.utils.CustomerEventUtils;
import cn.evledex.maillauncher.utils.FileUtil;
import cn.evledex.maillauncher.utils.ImageLoadUtil;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.MailShareDialogUtil;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.maillauncher.utils.NotificationUtil;
import cn.evledex.maillauncher.utils.QustomDialogBuilder;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.view.LoadingDialog;
import cn.evledex.maillauncher.view.UpdateDialog;
import cn.evledex.mygreendao.Folders;
import cn.evledex.mygreendao.FoldersDao;
import cn.evledex.pns.sdk.PushManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ar.ArSDKManager;
import com.ar.util.PNSLoger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evledex.providers.DownloadManager;
import com.evledex.providers.downloads.DownloadService;
import com.evledex.providers.downloads.ui.DownloadListActivity;
import com.evledex.scanlib.callback.LoginParamProvider;
import com.evledex.scanlib.callback.vcard.ScanEventListener;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.manager.ScanManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mail139.launcher.R;
import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackQrCodeVertify;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity implements View.OnClickListener,
        LeftMenuAdapter.PageOpenListener, Presenter, ExitAppDialogFragment.ExitListener, MailShareDialogUtil.CallBack,
        JavaWebFace.NewWindowFace ,ArSDKManager.UIRequst
{
    private static String TAG = "webviewact";


    /**
     * Message codes for handler. MSG_CHECKUPDATE_NEED is one above NONEED, that is 0x10007, and
     * handler has a case only for the NEED code.
     */
    private static final int MSG_CHECKUPDATE_NONEED  = 0x10006;
    private static final int MSG_CHECKUPDATE_NEED    = MSG_CHECKUPDATE_NONEED+1;
    private static final int MSG_UNREADMAIL_QUERY_SUCCESS = 0x20001;

    /**
     * 网页
     **/
    public WebView mCurrentWebView;
    /**
     * Its children are the inflated tab containers, kept index for index with mWebViews;
     * mCurrentWebView is the WebView inside the displayed child.
     */
    public ViewFlipper mViewFlipper;// 包含网页、标签的容器
    /**
     * Client of the most recently created tab; initWebView replaces it for every new tab, so it
     * does not follow the displayed tab when a tab is closed.
     */
    private MailWebViewClient client;
    private RequestQueue queue;

    public RelativeLayout titleView;
    private TextView titleName;
    private TextView btn_back;
    /**
     * Static copy of mLeftMenu, set in initLeftMenu, so closeDrawerFromScan can reach the menu
     * without an instance; it holds the menu of whichever activity ran initLeftMenu last.
     */
    private static SlidingMenu leftMenuFromScan;

    /**
     * 底部菜单
     **/
    private RelativeLayout rlyt_bottom_menu;
    /**
     * Created by showShareView; share(SHARE_MEDIA) reads the JSON payload back from its tag.
     */
    private MailShareDialogUtil dialogUtil;
    private FragmentManager fragmentManager;

    private Fragment meFragment; // “我”的Fragment
    /**
     * Set through setFragment from the Presenter interface; onBackPressed checks it before
     * anything else when it is a BaseFragment.
     */
    public Fragment selectedFragment; // 当前选中的Fragment

    protected LayoutInflater mInflater = null;
    /**
     * 文件选择的回调函数
     **/
    protected ValueCallback<Uri> mFileUploadCallbackFirst;
    /**
     * Pending file-chooser callbacks, the single-Uri form and the Uri-array form; onActivityResult
     * answers whichever one is set and then clears it, so each request is answered once.
     */
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond;
    /**
     * Load-failure view of the tab being created; it is handed to that tab's MailWebViewClient in
     * initWebView.
     */
    private View loadFailView;

    /** 下载管理器 **/
    public DownloadManager mDownloadManager;
    /**
     * Download target directory, chosen again by initDownloadFolder before each download.
     */
    private File mailFolder;

    /**
     * True between onResume and onPause; it gates the update dialog and the MSG_GOTO_LOGIN logout.
     */
    private Boolean isResume = false; // 当前Activity是否处于onResume状态;

    /**
     * Set from the COMEFROMCMCC extra; when nothing else handles back and there is no history,
     * true makes back just finish this activity.
     */
    public Boolean fromCMCC = false;
    /**
     * Time of the last back press that showed the exit hint; appExit measures the 2000 ms window
     * from it.
     */
    private long exitTime = 0;
    public String urlCookie = null;

    private boolean isScanToFile = false;// 是否从扫描打开网页来的
    /**
     * Page-state flags read by onBackPressed: the suggest and share pages return to settings, the
     * setting page returns to settings or to "me" depending on h5PageFrom, and bottomMenuIsShow
     * makes back ask for exit.
     */
    public boolean isSuggestPage = false;
    public boolean isShareMailPage = false;
    public boolean isSettingPage = false;
    public boolean bottomMenuIsShow = true;
	/**
	 * Only read in onCreate; while it is false the AR check result holder is created if needed and
	 * reset.
	 */
	private boolean isSpiritGuide = false;
    /**
     * True only when both a gravity and a magnetic-field sensor exist, as set by checkSensorOk;
     * MSG_GOTO_AR shows the AR button only when this is true.
     */
    private boolean sensorok;

    /**
     * Builds the screen in a fixed order: scan SDK, request queue and download service, then the
     * folder cache from the database, then either a hand-off to MainActivity for notification
     * launches or the views, the first tab and the load of the intent URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview2);
        //初始化扫描sdk
        ScanManager.getInstance(this).init();
        //初始化volley
        queue = Volley.newRequestQueue(this);

        getInfoSet();

        MailLauncherApplication.getInstance().addActivity(this);

        MailLog.i("test", "WebViewActivity onCreate()");

        mDownloadManager = new DownloadManager(getContentResolver(), getPackageName());// 下载管理器初始化
        startDownloadService();

        /*****************界面布局初始化**********************/

        initScreenSize();
        // The DAO must be assigned before getFoldersFromDb, which queries through it.
        mFoldersDao = MailLauncherApplication.getInstance().daoSession.getFoldersDao();
        FolderCache.init();
        getFoldersFromDb();

        Intent intent = getIntent();
        // This branch returns before initView, so all views stay null; onDestroy checks
        // mViewFlipper for exactly this case.
        if (intent.getBooleanExtra(Constant.COMEFROMNOTIFICATION, false)) {// 从推送来的
            Intent loginIntent = new Intent(WebViewActivity.this, MainActivity.class);
            loginIntent.putExtra(Constant.COMEFROMNOTIFICATION, true);
            startActivity(loginIntent);
            finish();
            return;
        }

        isRegister = intent.getBooleanExtra("isRegister", false);
        if (intent.getBooleanExtra(Constant.COMEFROMCMCC, false)) {
            fromCMCC = true;
        }

        mail_url = intent.getStringExtra("url");

        // The register and forget-password entry URLs are kept out of rootPage; every other start
        // URL is recorded as a root page.
        if (("https://mail.10086.cn/s?func=umc:rdirectTo&optype=2&_fv=66"
                .equals(mail_url)) ||
                ("https://mail.10086.cn/s?func=umc:rdirectTo&optype=10&_fv=66"
                        .equals(mail_url)))
        {} else {
            rootPage.add(mail_url);
        }

        initView();
        // The AR button starts hidden and becomes visible only when checkArOpen reports ok through
        // its listener.
        ar_scan.setVisibility(View.GONE);
        // Phone number and session ids are handed to the AR SDK before the availability check
        // runs.
        ArSDKManager.getInstance().setPhone(UserUtils.getUmcPhoneNumber());
        ArSDKManager.getInstance().setSession(CookieConfig.getSid(),CookieConfig.getRmkey());

        ArSDKManager.getInstance().checkArOpen(this, ArSDKManager.getInstance().getAppid(this),new ArSDKManager.ArOpenListener() {
            @Override
            public void notifyAr(boolean ok,String msg) {
                if(ok){
                    ar_scan.setVisibility(View.VISIBLE);
                }
            }
        });
        Log.e(TAG,"oncarete in wadc = "+hashCode());

			if(!isSpiritGuide) {
                PNSLoger.d(TAG, "==checkbegin:" + hashCode());
                // checkARRes collects the AR check results that MSG_GOTO_AR appends; it is created
                // on first use and emptied on each onCreate.
                if (null == checkARRes) {
                    checkARRes = new CheckData(0);
                }

                checkARRes.reset();
            }

        fragmentManager = getFragmentManager();

        // Empties the flipper before the first tab so its child indices line up with the fresh
        // mWebViews list created in initView.
        mViewFlipper.removeAllViews();
        addTab(true);// 第一个新窗口
        // addTab has just made the new tab current, so the start URL loads into it.
        mCurrentWebView.loadUrl(mail_url);

        // Marks the first page as opened from the login screen; onBackPressed compares h5PageFrom
        // against such origins to choose between the "me" screen, settings and plain back.
        h5PageFrom = WebViewConstant.FROM_LOGIN_ACTIVITY;

        // Update checks are skipped for the register entry page, any page on the passport host and
        // the forget-password entry page.
        if (!mail_url.contains("https://mail.10086.cn/s?func=umc:rdirectTo&optype=2&_fv=66")
                && !mail_url.contains("wap.cmpassport.com")
                && !mail_url.contains("https://mail.10086.cn/s?func=umc:rdirectTo&optype=10"))
        {
            checkUpdate();
        }

        // A start URL on the HTML5 mail host sends the user back to MainActivity through toLogin,
        // which also finishes this activity.
        if (mail_url.contains("http://html5.mail.10086.cn")) {
            toLogin();
        }
    }

    /**
     * 功能:获取用户的设置信息
     **/
    private void getInfoSet(){
        // The user-setting request carries sid and RMKEY from CookieConfig in the URL, and
        // NetWorkRequest receives the RMKEY again as its second argument.
        String url = "https://html5.mail.10086.cn/setting/s?func=info:getInfoSet&sid="+
                CookieConfig.getSid() + "&RMKEY=" + CookieConfig.getRmkey();
        Log.e(TAG,"getInfoSet");
        NetWorkRequest.sendRequest(url,CookieConfig.getRmkey());
    }

    /**
     * Clears cache, form data and history of the current tab and the history of every tab before
     * returning to MainActivity and finishing.
     */
    @Override
    public void toLogin() {
        mCurrentWebView.clearCache(true);
        mCurrentWebView.clearFormData();
        mCurrentWebView.clearHistory();
        for (WebView webView : mWebViews) {
            webView.clearHistory();
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 登录成功,跳转Activity
     */
    @Override
    public void toLookEmail(Context ctx) {
            // ctx is ignored; CLEAR_TOP brings an existing MainActivity forward and drops the
            // activities above it in the task.
            Intent intent = new Intent(this,MainActivity.class);
            // 清除栈顶之上的Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
    }

            /**
             * Both sensors must be present; with either one missing sensorok stays false, which
             * keeps MSG_GOTO_AR from showing the AR button.
             */
            private void checkSensorOk() {
                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor gravitySensor = sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
                Sensor magneticSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                if (null != gravitySensor && null != magneticSensor) {
                    sensorok = true;
                } else {
                    sensorok = false;
                }
                PNSLoger.mustShowMsg(TAG,"sensorok=="+sensorok);


            }
            /**
             * Handles an intent delivered to this running activity: a notification intent opens
             * the pushed message in the current tab and resets the UI to the mail tab; a scan
             * intent opens its URL in a new tab after the displayed one or starts a mail to the
             * scanned address.
             */
            @Override
            protected void onNewIntent(Intent intent) {
                super.onNewIntent(intent);

                MailLog.i("test", "onNewIntent");

                if (intent.getBooleanExtra(Constant.COMEFROMNOTIFICATION, false)) {
                    comeFrom = Constant.COMEFROMNOTIFICATION;

                    // intent带入的nfmid系统消息id
                    String nfmid = intent.getStringExtra(Constant.NOTIFICATION_MID);
                    // Read-mail URL built from the sid and the message id in the intent; the skin
                    // code is appended as &k= when CookieConfig has one.
                    String url = "http://html5.mail.10086.cn/html/readmail.html?sid="
                            + CookieConfig.getSid() + "&mid=" + nfmid;
                    LoginUtils.skinPath = CookieConfig.getSkin();

                    if (LoginUtils.skinPath != null) {
                        url = url + "&k=" + LoginUtils.skinPath;
                    }

                    MailLog.i("test", "readMailUrl: " + url);
                    mCurrentWebView.loadUrl(url);

                    // Hides every overlay so the read page fills the screen; comeFrom stays set,
                    // so the next back press goes through handleReadPushEmailBack.
                    hideBottomMenu();
                    hideSetFragment();
                    setBottomSelect(WebViewConstant.MAIL);
                    hideMeFragment();
                    closeDrawer();
                } else if (intent.getBooleanExtra(Constant.COMEFROMSCAN, false)) {
                    comeFrom = Constant.COMEFROMSCAN;
                    String url = intent.getStringExtra("url");
                    String email = intent.getStringExtra("inbox");
                    if (!StringUtil.isNullOrEmpty(url)) {
                        // The new tab goes right after the displayed one. isScanToFile makes
                        // onBackPressed clear this tab's history first, so back() closes the tab
                        // instead of stepping back inside it.
                        addTab(false, mViewFlipper.getDisplayedChild(), true);
                        mCurrentWebView.loadUrl(url);
                        isScanToFile = true;
                    } else if (!StringUtil.isNullOrEmpty(email)){
                        writeMailTo(email);
                    }
                }
            }

            /**
             * Expects JSON such as {"url": "..."}; a message that is not JSON or lacks url is only
             * logged and nothing opens, otherwise the URL loads in a new tab after the displayed
             * one.
             */
            private void openNewWindow(String message) {
                String newWindowOpenUrl = null;

                try {
                    JSONObject jsonRootObj = new JSONObject(message);
                    if (jsonRootObj != null)
                        newWindowOpenUrl = jsonRootObj.getString("url");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (newWindowOpenUrl != null) {
                    addTab(false, mViewFlipper.getDisplayedChild(), true);// 添加一个标签
                    mCurrentWebView.loadUrl(newWindowOpenUrl);
                }
            }

            /**
             * Skin colours are computed from the stored html5Skin and again after it is replaced
             * by CookieConfig's skin colour, so the menus built below use the current skin.
             */
            private void initView() {
                MailWebViewClient.getColorFromSkin(MailWebViewClient.html5Skin, this);
                // mWebViews is created here, so addTab may only run after initView.
                mWebViews = new ArrayList<WebView>();
                mViewFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
                mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                btn_back = (TextView) findViewById(R.id.txt_back);
                titleName = (TextView) findViewById(R.id.title_name);
                titleView = (RelativeLayout) findViewById(R.id.rl_title);
                btn_back.setOnClickListener(this);
                fragment_content = (FrameLayout) findViewById(R.id.fragment_content);
                modifyPwdTitle = (RelativeLayout) findViewById(R.id.rlyt_modify_pwd_title);

                View modify_pwd_back_btn = findViewById(R.id.img_left);
                TextView modify_pwd_title_text = (TextView) findViewById(R.id.textview_about_title);
                modify_pwd_title_text.setText(getString(R.string.modify_password));
                modify_pwd_back_btn.setOnClickListener(this);

                MailWebViewClient.html5Skin = CookieConfig.getSkinColor();
                MailWebViewClient.getColorFromSkin(MailWebViewClient.html5Skin, this);

                // The menus are built after the skin is read because updateLeftMenu and
                // setBottomSelect colour them from MailWebViewClient's skin fields.
                initLeftMenu();
                initBottomMenu();
            }

            private void initLeftMenu() {
                initLeftMenuHeader();// 初始化侧边栏头部
                rlyt_top = (RelativeLayout) findViewById(R.id.rlyt_top);
                mLeftMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout); // 侧边栏

                leftMenuFromScan = mLeftMenu;

                // 侧边栏内容
                mSlideMenuHelper = new SlideMenuHelper(this, mLeftMenu, handler);
                // SlideMenuHelper gets the main handler, the same one that processes
                // MSG_UPDATE_USER_INFO, MSG_SHOW_USER_ICON and MSG_OPEN_DRAWER.
                mSlideMenuHelper.initSlideMenu();
                updateLeftMenu();
            }

            /**
             * Wires the four bottom tabs to onClick and starts with the mail tab highlighted.
             */
            private void initBottomMenu() {
                rlyt_bottom_menu = (RelativeLayout) findViewById(R.id.rlyt_bottom_menu);
                imageMail = (ImageView) findViewById(R.id.image_mail);
                imageCalendar = (ImageView) findViewById(R.id.image_calendar);
                imageLinkman = (ImageView) findViewById(R.id.image_linkman);
                imageMe = (ImageView) findViewById(R.id.image_me);

                textMail = (TextView) findViewById(R.id.mail_text);
                textCalendar = (TextView) findViewById(R.id.calendar_text);
                textLinkman = (TextView) findViewById(R.id.linkman_text);
                textMe = (TextView) findViewById(R.id.me_text);

                rlytMail = (RelativeLayout) findViewById(R.id.mail_layout);
                rlytCalendar = (RelativeLayout) findViewById(R.id.calendar_layout);
                rlytLinkman = (RelativeLayout) findViewById(R.id.linkman_layout);
                rlytMe = (RelativeLayout) findViewById(R.id.me_layout);

                rlytMail.setOnClickListener(this);
                rlytCalendar.setOnClickListener(this);
                rlytLinkman.setOnClickListener(this);
                rlytMe.setOnClickListener(this);

                setBottomSelect(WebViewConstant.MAIL);
            }

            public void showTop(){
                rlyt_top.setVisibility(View.VISIBLE);
            }

            public void hideTop(){
                rlyt_top.setVisibility(View.GONE);
            }

            /**
             * Called by addTab for every new tab once mCurrentWebView points at the new WebView;
             * each tab gets its own settings, download listener, WebViewClient and chrome client.
             * initTitleView uses mail_url, the activity's start URL, not the URL the tab will
             * load.
             */
            @SuppressLint("SetJavaScriptEnabled")
            private void initWebView(boolean isFromScan) {
                initTitleView(mail_url);
                MailLog.i("test", "mail_url: " + mail_url);
                initWebSettings(isFromScan);
                mCurrentWebView.setDownloadListener(new MyWebViewDownLoadListener());
                client = new MailWebViewClient(mCurrentWebView, WebViewActivity.this, handler,
                        loadFailView);
                mCurrentWebView.setWebChromeClient(new MailWebChromeClient(mCurrentWebView,
                        WebViewActivity.this));
                mCurrentWebView.setWebViewClient(client);
            }

            @SuppressLint("NewApi")
            private void initWebSettings(boolean isFromScan) {
                // The database path is the sibling of the files directory: a files dir of
                // /data/data/pkg/files becomes /data/data/pkg/databases. It is only applied below
                // KITKAT.
                String parent = getFilesDir().getPath();
                String databasePath = parent.substring(0, parent.lastIndexOf("/"))
                        + DATABASES_SUB_FOLDER;
                WebSettings webSettings = mCurrentWebView.getSettings();
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                String userAgent = webSettings.getUserAgentString();
                MailLog.i("test", "userAgent: " + userAgent);
                // Appends a fixed marker to the default user agent string, with no separating
                // space.
                webSettings.setUserAgentString(userAgent + "light139AndroidVer");
                MailLog.i("test", "userAgent2: " + webSettings.getUserAgentString());
                webSettings.setAllowFileAccess(true);
                // Plain file access stays on, but file URLs may not read other file URLs or
                // content from any other origin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                }

                webSettings.setBuiltInZoomControls(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);//允许使用插件
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webSettings.setUseWideViewPort(true);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                }

                // 设置可以使用本地数据库
                webSettings.setDatabaseEnabled(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webSettings.setDatabasePath(databasePath);
                }

                // setMixedContentAllowed already sets ALWAYS_ALLOW on LOLLIPOP and later; the
                // block below sets it again and also accepts third-party cookies for this WebView.
                setMixedContentAllowed(webSettings, true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    CookieManager.getInstance().setAcceptThirdPartyCookies(mCurrentWebView, true);
                }

                mCurrentWebView.getSettings().setDomStorageEnabled(true);
                mCurrentWebView.getSettings().setLoadsImagesAutomatically(true);
                mCurrentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
                mCurrentWebView.getSettings().setAppCacheEnabled(true);
                mCurrentWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                mCurrentWebView.setHorizontalScrollBarEnabled(false);// 水平不显示拖动条
                mCurrentWebView.getSettings().setSupportZoom(true);
                //支持多窗口
                mCurrentWebView.getSettings().setSupportMultipleWindows(true);

                // Exposes JavaWebFace to page scripts as window.newWindowInterface; it is built
                // with this activity, whose NewWindowFace methods post to handler.
                JavaWebFace javaWebface = new JavaWebFace(WebViewActivity.this);
                mCurrentWebView.addJavascriptInterface(javaWebface, "newWindowInterface");
            }

            /**
             * Has no effect below LOLLIPOP, where WebSettings has no mixed-content mode setting.
             */
            protected void setMixedContentAllowed(WebSettings s, boolean allow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (allow) {
                        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    } else {
                        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                    }
                }
            }

            /**
             * Checks conditions in a fixed priority and the first match wins: a BaseFragment
             * reloads its data, a scan-opened tab is closed, suggest and share pages go to
             * settings, the setting page goes to settings or "me", a push-opened mail returns to
             * the mail tab, then the "me" screen, the drawer, extra tabs, the visible bottom bar
             * and finally WebView history. Reordering the checks changes which screen back leads
             * to.
             */
            @Override
            public void onBackPressed()
            {
                current_url = mCurrentWebView.getUrl();
                MailLog.i("test", "backUrl: " + current_url);

                if (null != selectedFragment && selectedFragment instanceof BaseFragment) {
                    ((BaseFragment) selectedFragment).loadData();
                } else if(isScanToFile){
                    mCurrentWebView.clearHistory();
                    back();
                    isScanToFile = false;
                    mCurrentWebView.onResume();
                    mCurrentWebView.reload();
                } else if (isSuggestPage || isShareMailPage)// 邮件分享页面和意见反馈页面
                {
                    backToAbout();
                } else if (isSettingPage){// 设置页面
                    if (h5PageFrom == WebViewConstant.FROM_SETTING_FRAGMENT){// 来自设置页面
                        showSetFragment();
                        setModifyTitleState(false);
                        h5PageFrom = WebViewConstant.NOT_FROM;
                    } else {
                        replaceMeFragment();
                    }
                } else if (Constant.COMEFROMNOTIFICATION.equals(comeFrom)) {// 从推送系统消息过来的
                    handleReadPushEmailBack();
                } else if (null != meFragment && !meFragment.isHidden()) {// 显示了底部菜单 -- 我的
                    appExit();
                } else if (mLeftMenu.isMenuShowing()) { // 显示了侧边栏
                    closeDrawer();
                } else if (mViewFlipper.getChildCount() > 1) { // 打开了新窗口
                    back();
                } else if (bottomMenuIsShow) {// 显示了底部菜单 -- 邮箱，日历，联系人
                    appExit();
                } else if (mCurrentWebView.canGoBack()) {
                    MailLog.i("test", "webView.canGoBack ");
                    // With exactly two history entries the only earlier page is the one under the
                    // page opened from "me", so the "me" screen is shown instead of going back to
                    // it.
                    if (2 == mCurrentWebView.copyBackForwardList().getSize()
                            && h5PageFrom == WebViewConstant.FROM_ME_FRAGMENT) {
                        showMeFragment();
                    } else {
                        back();
                    }
                } else {
                    // With no history left, a CMCC start only finishes this activity, a page
                    // opened from "me" returns there, and anything else goes through the
                    // double-press exit.
                    if (fromCMCC) {
                        finish();
                    }  else if (!fromCMCC && h5PageFrom == WebViewConstant.FROM_ME_FRAGMENT) {
                        showMeFragment();
                    } else {
                        appExit();
                    }
                }
            }

            @Override
            public void setFragment(Fragment f) {
                // Records the fragment that onBackPressed consults first; passing null turns that
                // branch off.
                selectedFragment = f;
            }

    // 分享到选定的平台
    @Override
    public void share(SHARE_MEDIA umedia) {
        // Only acts after showShareView created dialogUtil. Its tag holds JSON with mailUrl and
        // mailTitle, which ShareInfo parses; mailUrl is used both as the shared text and as the
        // link, and mailTitle becomes the link description. Any exception is logged when it has a
        // message and the share is dropped.
        if (null != dialogUtil) {
            try {
                String shareStr = dialogUtil.getTag();
                ShareInfo info = new ShareInfo(shareStr);
                UMWeb web = new UMWeb(info.mailUrl);
                web.setDescription(info.mailTitle);
                share = new ShareAction(WebViewActivity.this).setPlatform(umedia)// 传入平台
                        .withText(info.mailUrl)// 分享内容
                        .withMedia(web)// 分享链接
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA platform) {
                            }

                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                            }
                        });// 回调监听器
                share.share();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    MailLog.d(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the title back buttons, the drawer header, the bottom tabs and
        // the drawer entries; the calendar and contacts tabs build their page URL from the current
        // sid and load it as a root page.
        switch (v.getId()) {
            case R.id.img_left:// 修改密码界面的返回操作
                setModifyTitleState(false);
                showSetFragment();
                break;
            case R.id.img_user_icon: // 头像
            case R.id.text_user_account: // 用户名
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.txt_back:// 邮箱注册界面返回
                // On the register page the title back button acts like the system back key;
                // otherwise it closes this activity.
                if (isRegister) {
                    onBackPressed();
                } else {
                    finish();
                }
                break;
            case R.id.mail_layout:// 底部邮箱
                /* 统计邮箱图标的点击量 */
                CustomerEventUtils.onClickEvent(this, CustomerEventUtils.QLB_Mail);
                onMailMenuClick();
                break;
            case R.id.calendar_layout:// 底部日历
                /* 统计日历图标的点击量 */
                CustomerEventUtils.onClickEvent(this, CustomerEventUtils.QLB_Calendar);
                String calendar_url = "https://html5.mail.10086.cn/html/calendar_home.html?sid="
                        + CookieConfig.getSid();
                hideMeFragment();
                h5PageFrom = WebViewConstant.FROM_BOTTOMMENU;
                setBottomSelect(WebViewConstant.CALENDAR);
                loadRootPage(calendar_url);
                break;
            case R.id.linkman_layout:// 底部联系人
                /* 统计联系人图标点击量 */
                CustomerEventUtils.onClickEvent(this, CustomerEventUtils.QLB_Addressbook);
                String contacts_url = "https://html5.mail.10086.cn/html/contacts.html?sid="
                        + CookieConfig.getSid();
                hideMeFragment();
                h5PageFrom = WebViewConstant.FROM_BOTTOMMENU;
                setBottomSelect(WebViewConstant.LINKMAN);
                loadRootPage(contacts_url);
                break;
            case R.id.me_layout:// 底部“我的”
                showMeFragment();
                break;
            case R.id.rlyt_download:// 侧边栏下载
                showDownloadList();
                break;
            case R.id.text_manage:// 文件夹管理
                Intent intent = new Intent(this, FoldersManageActivity.class);
                // The result comes back with SORT_RESULTCODE, which redraws the menu and saves the
                // folders in the background.
                startActivityForResult(intent, SORT_RESULTCODE);
                break;
            case R.id.img_scan://扫描
                goScan();
                break;
            case R.id.img_ar_scan:
                // Phone and session are set again from the current login right before the AR
                // screen starts, as in onCreate.
                ArSDKManager.getInstance().setPhone(UserUtils.getUmcPhoneNumber());
                ArSDKManager.getInstance().setSession(CookieConfig.getSid(),CookieConfig.getRmkey());
                startActivity(new Intent(this, cn.easyar.samples.helloar.MainActivity.class));
            default:
                break;
        }
    }

    /**
     * Starts the scan library with a provider of login state and parameters, and with a listener
     * whose onInterceptScanResult routes each result through performScanResult.
     */
    private void goScan() {
        ScanManager.getInstance(this).startScan(this, new LoginParamProvider() {
            @Override
            public boolean getAppLoginState() {
                //判断App是否登录
                return mUserInfo != null;
            }

            @Override
            public ScanLoginParam getScanLoginParam() {
                String phone = UserUtils.getUmcPhoneNumber();
                String sid = CookieConfig.getPassid();
                String userUid = CookieConfig.getUid();
                // 手机号中间四位以*号隐藏，用于展示
                phone = phone.substring(0, 3) + "****" + phone.substring(7);
                return ScanLoginParam.create(sid, userUid, phone);
            }
        }, new ScanEventListener() {
            @Override
            public void onJumpLoginActivity() {

            }

            @Override
            public void onScanError(String s) {

            }

            @Override
            public boolean onInterceptScanResult(String result) {
                // When the result was not handled here and the pass id or the uid is missing,
                // starts UMC authentication and blocks this thread until its callback clears the
                // flag or the wait passes 5000 ms.
                boolean handled = performScanResult(result);
                //扫描结果未被处理且缺少登录参数时，尝试重新认证
                if (!handled && (TextUtils.isEmpty(CookieConfig.getPassid())
                        || TextUtils.isEmpty(CookieConfig.getUid()))) {
                    // A one-element array lets the anonymous callback change the flag that the
                    // loop below reads.
                    final boolean[] isLocking = new boolean[1];
                    isLocking[0] = true;
                    UmcAuthenticationUtils.getInstance().authenticate(new LoginCallback() {

                        @Override
                        public void onSuccess(String authuser) {
                            isLocking[0] = false;
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            isLocking[0] = false;
                        }
                    });
                    // time grows by 300 before each 300 ms sleep and the loop stops once it
                    // exceeds 5000, so there are at most 17 sleeps, about 5.1 s; an interrupt
                    // stops waiting at once. handled is returned whatever the authentication
                    // outcome.
                    int time = 0;
                    while (isLocking[0]) {
                        time = time + 300;
                        try {
                            Thread.sleep(300);
                            if (time > 5000) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                return handled;
            }
        });
    }

    /**
     * 返回是否以自己协议处理了扫描结果
     */
    public boolean performScanResult(String result) {
        // Tests the result against each known form in order and returns true when it was consumed
        // here, including when only an error dialog was shown; null or empty input and the three
        // listed hosts return false, leaving the result to the scan library.
        MailLog.d("test", "扫描结果111：" + result);
        String scannedUuid;
        if (!StringUtil.isNullOrEmpty(result)) {
            if (result.indexOf("mail139.launcher&uuid=") != -1) {// 扫描授权登录
                // 没有结尾的 &from 时，uuid 到结果末尾
                int end = result.lastIndexOf("&from");
                // The start is the first '=' in the whole result, so the uuid's '=' has to be the
                // first one; for example a tail of uuid=ab12&from=pc gives ab12.
                scannedUuid = result.substring(result.indexOf("=") + 1,
                        end == -1 ? result.length() : end);
                MailLog.i("test", "uuid：" + scannedUuid);
                // Stored in the field because the asynchronous verification and performLoginWeb
                // read it later; an empty uuid shows an error instead of starting the check.
                uuid = scannedUuid;
                if (StringUtil.isNullOrEmpty(uuid)) {
                    showErrorDialog(getString(R.string.cx_scan_fail));
                } else {
                    beginCheckWebViewLogin();
                }
                return true;
            } else if (result.startsWith("http://") && "file.mail.10086.cn".equals(Uri.parse(result).getHost())) {// 打开网盘
                openUrl(result);
                return true;
            } else if (result.contains("VCARD")) {// 扫描名片
                // Any result containing VCARD is parsed line by line and shown in CardActicity.
                VCardInfo vCard = getVCardInfoFromResult(result);

                Intent intent = new Intent();
                intent.setClass(this, CardActicity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("vcard", vCard);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;

            } else if (result.contains("ipad/calendar")
                    && ("." + Uri.parse(result).getHost()).endsWith(".mail.10086.cn")) {// 扫描日程：本邮箱域名（或其子域名）下的才带上sid
                // Prepending '.' to the host lets both the bare domain and its subdomains match,
                // while a host that merely ends with the same letters without a dot before them
                // does not; a null host becomes ".null" and fails.
                toScanCalendarWebViewActivity(result+"?sid="+CookieConfig.getSid());
                return true;
            } else if (result.contains("scan.example") || result.contains("scan-test.example:8088")|| result.contains("203.0.113.10:8088")) {
                return false;
            } else {
                showErrorDialog(getString(R.string.cx_scan_invalidate));
                return true;
            }
        }
        return false;
    }

    private void toScanCalendarWebViewActivity(String url){
        Intent intent = new Intent(this, CalendarScanWebViewActivity.class);
        intent.putExtra("keyUrl", url);
        startActivity(intent);
    }

         /**
          * Last step of the scan login, run on MSG_SCAN_CHECK_SUCCESS: opens WebLoginActivity with
          * the verified uuid, or shows an error when the field is empty.
          */
         public void performLoginWeb() {
             if (!StringUtil.isNullOrEmpty(uuid)) {
                 toWebLoginActivity(uuid);
             } else {
                 showErrorDialog("扫描校验失败");
             }
         }

    /**
     * Splits on '\n' and tests each line against the keys in a fixed order where the first match
     * wins, so any line containing "FN" is read as the name. Values are the text after the key:
     * "ADR;WORK:;;Main St 1" gives "Main St 1", and an EMAIL; line gives the text after its first
     * ':'. Lines matching no key are ignored and missing fields stay unset.
     */
    private VCardInfo getVCardInfoFromResult(String content) {
        VCardInfo vCard = new VCardInfo();
        String[] proerties = content.split("\n");
        for (int i = 0; i < proerties.length; i++) {
            if (proerties[i].contains("FN")) {
                vCard.setName(proerties[i].substring(proerties[i].indexOf("FN:") + 3));
                MailLog.i("test",
                        "fn: " + proerties[i].substring(proerties[i].indexOf("FN:") + 3));
            } else if (proerties[i].contains("ORG:")) {
                MailLog.i("test", proerties[i].substring(proerties[i].indexOf("ORG:") + 4));
                vCard.setCompany(proerties[i].substring(proerties[i].indexOf("ORG:") + 4));
            } else if (proerties[i].contains("TITLE:")) {
                MailLog.i("test", proerties[i].substring(proerties[i].indexOf("TITLE:") + 6));
                vCard.setCompany(proerties[i]
                        .substring(proerties[i].indexOf("TITLE:") + 6));
            } else if (proerties[i].contains("EMAIL;")) {
                vCard.setEmail(proerties[i].substring(proerties[i].indexOf(":") + 1));
            } else if (proerties[i].contains("FAX:")) {
                vCard.setFax(proerties[i].substring(proerties[i].indexOf("FAX:") + 4));
            } else if (proerties[i].contains("TEL;CELL;VOICE:")) {
                vCard.setMobile(proerties[i]
                        .substring(proerties[i].indexOf("VOICE:") + 6));
            } else if (proerties[i].contains("TEL;WORK;VOICE:")) {
                vCard.setWorkPhone(proerties[i].substring(proerties[i].indexOf("VOICE:") + 6));
            } else if (proerties[i].contains("TEL;PAGER;VOICE:")) {
                vCard.setHomePhone(proerties[i]
                        .substring(proerties[i].indexOf("VOICE:") + 6));
            } else if (proerties[i].contains("TEL;HOME;VOICE:")) {
                vCard.setHomePhone(proerties[i].substring(proerties[i].indexOf("VOICE:") + 6));
            } else if (proerties[i].contains("ADR;")) {
                vCard.setAddress(proerties[i].substring(proerties[i].indexOf(":;;") + 3));
            } else if (proerties[i].contains("URL:")) {
                vCard.setHomepage(proerties[i]
                        .substring(proerties[i].indexOf("URL:") + 4));
                MailLog.i("test",
                        "homepage: "
                                + proerties[i].substring(proerties[i].indexOf("URL:") + 4));
            }
        }
        return vCard;

    }

    private void openUrl(String url) {
        // 打开网页
        jumpToWebViewActivity(url);
    }

    /**
     * jumpToWebViewActivity:从扫描跳到邮箱中，打开一个新窗口. <br/>
     * @param url
     */
    private void jumpToWebViewActivity(String url) {
        Intent intent = new Intent();
        // The COMEFROMSCAN flag and the url extra are what onNewIntent's scan branch reads.
        intent.setClass(WebViewActivity.this, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constant.COMEFROMSCAN, true);
        intent.putExtra("url", url);
        startActivity(intent);
    }

       /**
        * Removes any earlier "scanDialog" in the same transaction that shows the new one, so at
        * most one such dialog stays; showing happens on the UI thread, so callers may run on
        * another thread.
        */
       public void showScanMsg(String scanMsg) {
           MailLog.d("test","scanMsg:"+scanMsg);
           FragmentTransaction ft = getFragmentManager().beginTransaction();
           Fragment prev = getFragmentManager().findFragmentByTag("scanDialog");
           if (prev != null) {
               ft.remove(prev);
           }
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   ScanResultDialog scanDialog = new ScanResultDialog();
                   scanDialog.setMessage(scanMsg);
                   scanDialog.show(ft, "scanDialog");
               }
           });
       }

    /**
     * Last dialog built by showErrorDialog; dismissErrorDialog closes it only while it is still
     * showing.
     */
    Dialog mDialog = null;

    /**
     * Builds and shows the dialog on the UI thread, so scan and SDK callbacks may call it from any
     * thread; the button's listener does nothing beyond the builder's own handling.
     */
    public void showErrorDialog(final String msg) {
        final String cancel = getString(R.string.a_scan_cannel);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 mDialog = new QustomDialogBuilder(
                        WebViewActivity.this, true).setMessage(msg).setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).showDialog();
            }
        });
    }

    public void dismissErrorDialog() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void toWebLoginActivity(String uuid) {
        // The uuid travels to WebLoginActivity through its putExtra helper; the new screen slides
        // in from the right with no exit animation for this one.
        Intent loginIntent = new Intent(this, WebLoginActivity.class);
        WebLoginActivity.putExtra(loginIntent, uuid);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.a_slide_in_right, 0);
    }

                /*----------------------------------认证相关-------------------------------------*/
                private static final int MSG_SCAN_CHECK_SUCCESS = 17;
                /**
                 * mHandler codes for the verification result; they go through MyHandler to
                 * handleMessage, not to handler.
                 */
                private static final int MSG_SCAN_CHECK_INVALID = 18;

       /**
        * Created once on first use and reused for each later verification.
        */
       private LoadingDialog progressDialog;
       private FrameLayout fragment_content;
       public RelativeLayout modifyPwdTitle;

       private void showLoginProgressDialog() {
           // Skipped while the activity is finishing; otherwise the dialog is shown through
           // runOnUiThread.
           if (!isFinishing()) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if (progressDialog == null) {
                           progressDialog = new LoadingDialog(WebViewActivity.this,"正在验证，请稍后...");
                       }
                       progressDialog.show();
                   }
               });
           }
       }

       private void dismissLoginProgressDialog() {
           if (progressDialog != null && progressDialog.isShowing()) {
               progressDialog.dismiss();
           }
       }

       /**
        * Entry of the scan-login flow: shows progress, then verifies the uuid at once if UMC
        * authentication already succeeded in this activity, otherwise authenticates first and
        * continues from MSG_UMC_AUTH_SUCCESS with requestQrCodeVertify.
        */
       public void beginCheckWebViewLogin() {
           // 1、UMCAuth认证
           MailLog.i("test", "mResultManager.uuid: " + uuid);
           showLoginProgressDialog();
           if(isUmcAuthDone){
               requestQrCodeVertify(uuid);
           }else {
               scanLogin();
           }
       }

       /**
        * 发送扫描认证请求
        */
       public void requestQrCodeVertify(String qrUuid) {
           MailLog.i("test", "requestQrCodeVertify");
           // Without a network the failure is posted as MSG_SCAN_CHECK_INVALID, so the progress
           // dialog closes and an error shows like any other failure; otherwise the pass id and
           // uid go to the SDK together with the uuid.
           if (!NetManager.isNetAvailable(this)) {
               Message msg = Message.obtain();
               msg.obj = getString(R.string.msg_net_invaliable);
               msg.what = MSG_SCAN_CHECK_INVALID;
               mHandler.sendMessage(msg);
               Log.d(TAG, "network is failed");
           } else {
               String uid = CookieConfig.getUid();
               String sid = CookieConfig.getPassid();

               UMCSDK.getInstance().qrCodeVertify(this, sid, uid, qrUuid,
                       new QrCodeVertifyReceiver());
           }
       }

       /**
        * Turns the SDK result into mHandler messages: success leads to performLoginWeb, and any
        * failure shows a fixed invalid-or-refresh text, ignoring the SDK's own message.
        */
       class QrCodeVertifyReceiver implements CallbackQrCodeVertify {
           @Override
           public void onCallback(boolean success, String result, String msg,
                                  String appStatusCode) {
               if (success) {
                   mHandler.sendEmptyMessage(MSG_SCAN_CHECK_SUCCESS);
               } else {
                   String errorText = getString(R.string.a_scan_qrcode_invalid_refresh);
                   Message message = Message.obtain();
                   message.obj = errorText;
                   message.what = MSG_SCAN_CHECK_INVALID;
                   mHandler.sendMessage(message);
               }
           }
       }

       /**
        * Posted by mUMCAuthCallback to mHandler.
        */
       private static final int MSG_UMC_AUTH_SUCCESS = 0x21;
       private static final int MSG_UMC_AUTH_FAIL = 0x22;

        /* 消息模块 */
                public static final int MSG_NEW_WINDOW = 0x30001;
                public static final int MSG_REDIRECT = 0x30002;
                /**
                 * Public codes, so any holder of handler can trigger a logout or feed AR check
                 * results.
                 */
                public static final int MSG_GOTO_LOGIN = 0x40001;
                public static final int MSG_GOTO_AR = 0x40002;
                private ImageView scan;
                private ImageView imageCalendar;
                private TextView textCalendar;

       /**
        * Main-thread handler created along with the activity; the bridge methods, SlideMenuHelper,
        * the update check and the AR flow post here. Codes without a case here go straight to the
        * base class.
        */
       public Handler handler = new Handler() {
           @Override
           public void handleMessage(Message msg) {


               switch (msg.what) {
                   // 新窗口处理
                   case MSG_NEW_WINDOW:
                        // The bridge passes the raw JSON string; openNewWindow extracts the url
                        // from it.
                        String jsonMessage = msg.obj.toString();
                       openNewWindow(jsonMessage);
                       break;
                   case MSG_CLEAN_WEBVIEW:
                       cleanWebViewCache();
                       break;
                   case MSG_SHOW_USER_ICON:// 获取用户头像
                       String icon = msg.obj.toString();
                       MailLog.i("test", "msg.obj: " + icon);
                       ImageLoader.getInstance().displayImage(icon, userIcon, ImageLoadUtil.getImageOptions());
                       break;
                   case MSG_UPDATE_USER_INFO:
                       // Folder data has arrived: the menu is redrawn, the requesting flag is
                       // cleared so a new request may start, and the folders are written to the
                       // database on this thread.
                       mSlideMenuHelper.notifyDataSetChanged();
                       isFoldersRequesting = false;
                       saveFoldersToDb();
                       break;
                   case MSG_OPEN_DRAWER:
                       openDrawer();
                       break;
                   case MSG_CHECKUPDATE_NEED:
                       showUpdateDialog();
                       break;
                   case MSG_GOTO_LOGIN:
                       // Logout only happens while resumed; the message is dropped when it arrives
                       // in the background.
                       if (isResume) {
                           exitLogin();
                       }
                       break;
                   case MSG_GOTO_AR:
                       // Each AR check result is merged into checkARRes, and the button is shown
                       // once the merged result is enabled and both sensors exist; nothing here
                       // hides it again.
                       CheckData res = (CheckData)msg.obj;
                       PNSLoger.d(TAG,"msg=checkdata:"+res);
                       checkARRes.appendRes(res);
                       if(checkARRes.isEnable() && sensorok) {
                           updateArUI(true);
                       }
                       PNSLoger.d(TAG,"allcheckdata:"+checkARRes);

                       break;
               }

               super.handleMessage(msg);
           }
       };

               /**
                * Accumulated AR check results, reset in onCreate.
                */
               private CheckData checkARRes;

       /**
        * UMC authentication result for the scan login. Only the exact string "success" counts; it
        * sets isUmcAuthDone so the next scan skips authentication. An error clears the flag and
        * carries the error text to mHandler.
        */
       LoginCallback mUMCAuthCallback = new LoginCallback() {
           @Override
           public void onSuccess(String authuser) {
               if (authuser.equals("success")) {
                   MailLog.i("test", "UMCAuth success222");
                   isUmcAuthDone = true;
                   Message msg = Message.obtain();
                   msg.obj = "success";
                   msg.what = MSG_UMC_AUTH_SUCCESS;
                   mHandler.sendMessage(msg);
               }
           }

           @Override
           public void onError(String errorCode, String errorMessage) {
               isUmcAuthDone = false;
               MailLog.i("test", "UMCAuth onError");
               Message msg = Message.obtain();
               msg.obj = errorMessage;
               msg.what = MSG_UMC_AUTH_FAIL;
               mHandler.sendMessage(msg);
           }
       };

       /**
        * uuid of the scanned login code, set by performScanResult and read at each later step of
        * the flow.
        */
       public String uuid = null;
       private boolean isUmcAuthDone = false;

        /**
         * Handles the scan-login messages from mHandler; MyHandler calls it only while the
         * activity is not finishing.
         */
        protected void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UMC_AUTH_FAIL:
                    MailLog.i("test", "MSG_UMC_AUTH_FAIL");
                    dismissLoginProgressDialog();
                    String errorText = msg.obj.toString();
                    if (errorText != null) {
                        Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_UMC_AUTH_SUCCESS:
                    MailLog.i("test", "MSG_UMC_AUTH_SUCCESS");
                    requestQrCodeVertify(uuid);
                    break;
                case MSG_SCAN_CHECK_INVALID:
                    MailLog.i("test", "MSG_SCAN_CHECK_INVALID");
                    dismissLoginProgressDialog();
                    showErrorDialog(msg.obj.toString());
                    break;
                case MSG_SCAN_CHECK_SUCCESS:
                    MailLog.i("test", "MSG_SCAN_CHECK_SUCCESS");
                    dismissLoginProgressDialog();
                    performLoginWeb();
                    break;
            }
        }

        ValueCallback<Boolean> value = new ValueCallback<Boolean>(){
           @Override
           public void onReceiveValue(Boolean aBoolean) {
               MailLog.i("cookie onReceiveValue");
           }
       };

        /**
         * Without a network it closes the progress dialog and shows a toast; otherwise it
         * authenticates with mUMCAuthCallback, whose result continues on mHandler.
         */
        private void scanLogin() {
           MailLog.i("test", "scanLogin");
           if (!NetManager.isNetAvailable(this)) {
               dismissLoginProgressDialog();
               Toast.makeText(WebViewActivity.this,
                       getString(R.string.msg_net_invaliable), Toast.LENGTH_SHORT).show();
           } else {
               MailLog.i("test", "permission" + getApplicationContext().checkCallingPermission("Permission"));
               UmcAuthenticationUtils.getInstance().authenticate(mUMCAuthCallback);
           }
       }

                /**
                 * Every WebView download with a non-null URL goes to startDownload, which receives
                 * null instead of the page's user agent.
                 */
                private class MyWebViewDownLoadListener implements DownloadListener {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                String mimetype, long contentLength) {
                        if (url != null) {
                            Log.i("test", "downloadUrl: " + url);
                            startDownload(url, null);
                        }
                    }
                }


    /*****************************************************邮箱分享处理**********************************************************************/
                    public class ShareInfo {
                        /**
                         * JSON keys of the share payload built by the page and stored on
                         * dialogUtil.
                         */
                        private final static String KEY_MAIL_URL = "mailUrl";
                        private final static String KEY_MAIL_TITLE = "mailTitle";

                        public String mailUrl;
                        public String mailTitle;

                        /**
                         * Invalid JSON leaves both fields null, and getString returns null for a
                         * missing key instead of throwing.
                         */
                        public ShareInfo(String args) {
                            try {
                                JSONObject object = new JSONObject(args);
                                mailUrl = getString(object, KEY_MAIL_URL);
                                mailTitle = getString(object, KEY_MAIL_TITLE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        public String getString(JSONObject json, String key) {
                            if (json.has(key)) {
                                try {
                                    return json.getString(key);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }

                        @Override
                        public String toString() {
                            StringBuilder b = new StringBuilder();
                            b.append("imgUrl = ").append(mailUrl).append("\n");
                            b.append("shareTitle = ").append(mailTitle).append("\n");
                            return b.toString();
                        }
                    }

    public static final int FILECHOOSER_RESULTCODE = 51426;
    public static final int SCAN_RESULTCODE = 51422;
    /**
     * Request codes matched in onActivityResult; SORT_RESULTCODE is used when folder management is
     * opened.
     */
    public static final int SORT_RESULTCODE = 55555;
    public static final int ABOUT_QUESTCODE = 55556;
    public static final int ABOUT_RESULTCODE = 65556;
                    protected static final String DATABASES_SUB_FOLDER = "/databases";
                    /**
                     * Read by startDownload, which steps back when a marked download link arrives
                     * while this is 2.
                     */
                    public static int pageNumber = 0;
                    /**
                     * Start URL from the launch intent; the mail tab, gotoAbout and writeMailTo
                     * load it again.
                     */
                    private String mail_url;
                    public static Map<String, List<String>> receiveHeaders;
                    public String current_url;
                    /**
                     * One WebView per flipper child, in the same order; addTab and showPreviousTab
                     * change both together.
                     */
                    private List<WebView> mWebViews;

                    private ShareAction share;

                    // 侧边栏
                    public static volatile boolean isFoldersRequesting = false;
                    public static volatile boolean isUserInfoRequesting=false;
                    /**
                     * Root page URLs: the start URL plus every page opened through loadRootPage,
                     * stored with any appended skin parameter.
                     */
                    public static Set<String> rootPage = new HashSet<String>();
                    /**
                     * Current user data, replaced by a fresh object on logout; goScan treats a
                     * non-null value as logged in.
                     */
                    public static UserInfo mUserInfo = new UserInfo();
                    public static Boolean isUserInfoChange = false;

                    private RelativeLayout rlyt_top;
                    private ImageView userIcon;
                    private TextView userAccount;
                    private ImageView imageMail;
                    private ImageView imageMe;
                    private ImageView imageLinkman;
                    private TextView textMail;
                    private TextView textLinkman;
                    private TextView textMe;
                    private RelativeLayout rlytMail;
                    private RelativeLayout rlytCalendar;
                    private RelativeLayout rlytLinkman;
                    private RelativeLayout rlytMe;

                    private SlidingMenu mLeftMenu;// 侧边菜单
                    /**
                     * Display width in pixels, set once in onCreate.
                     */
                    public static int screenWidth = 0;

                    public static final int MSG_SHOW_USER_ICON = 0x30005;
                    public static final int MSG_UPDATE_USER_INFO = 0x30006;
                    public static final int MSG_OPEN_DRAWER = 0x30007;
                         public static final int MSG_CLEAN_WEBVIEW = 0x30004;

                    /**
                     * Which screen opened the current H5 page, one of the WebViewConstant origins;
                     * onBackPressed uses it to choose between the "me" screen, settings and plain
                     * back.
                     */
                    public static int h5PageFrom = WebViewConstant.NOT_FROM;

                    private SlideMenuHelper mSlideMenuHelper;
                    private FoldersDao mFoldersDao;

                    /**
                     * Leaves download pages before queuing: steps back on a push-mail link, closes
                     * a new-window tab on a download link, then queues the request into the
                     * download folder with the login cookie and opens the download list.
                     */
                    private void startDownload(String url, String userAgent)
                    {
                        if (url.contains("http://pushemail.10086.cn/")
                                && mCurrentWebView.canGoBack()) {
                            mCurrentWebView.goBack();
                        }
                        initDownloadFolder();
                        MailLog.i("test", "startDownload");
                        // A link with both marker words while pageNumber is 2 steps back;
                        // otherwise a download link opened in an extra "newWindow" tab closes that
                        // tab, because back() drops a tab that has no history.
                        if (url.contains("caiyun") && url.contains("download") && pageNumber == 2) {
                            back();
                        } else if (url.contains("download")
                                && "newWindow".equals(mCurrentWebView.getTag())
                                && mViewFlipper.getChildCount() > 1) {
                            back();
                        }

                        Uri src = Uri.parse(url);
                        try
                        {
                            DownloadManager.Request request = new DownloadManager.Request(src);

                            String cookie = CookieConfig.getCookie();

                            // Falls back to MainActivity.loginCookie when CookieConfig has no
                            // cookie.
                            if (StringUtil.isNullOrEmpty(cookie)){
                                cookie = MainActivity.loginCookie;
                            }

                            request.addRequestHeader("cookie", cookie);
                            MailLog.i("test", "download cookie set: " + !StringUtil.isNullOrEmpty(cookie));

                            // Files go straight into mailFolder, which initDownloadFolder set just
                            // above.
                            request.setDestinationFromBase(mailFolder, "/");

                            mDownloadManager.enqueue(request);
                            showDownloadList();
                        }
                        catch (Exception e){
                            // Any failure while building or queuing the request is only logged,
                            // and the download list does not open.
                            MailLog.i("test","download exception: " + e.toString());
                        }
                    }

                    private void showDownloadList() {
                        Intent intent = new Intent();
                        intent.setClass(WebViewActivity.this, DownloadListActivity.class);
                        startActivity(intent);
                    }

                    /**
                     * Prefers a fixed folder on shared external storage, creating it if needed; if
                     * it still cannot be created, it uses the app's external files directory under
                     * the same name.
                     */
                    private void initDownloadFolder()
                    {
                        String downloadLocation = Environment.getExternalStorageDirectory()
                                + "/139MailDownLoad";

                        mailFolder = new File(downloadLocation);

                        if (!mailFolder.exists() || !mailFolder.isDirectory())
                            mailFolder.mkdirs();

                        if (!mailFolder.exists() || !mailFolder.isDirectory()) {
                            mailFolder = getExternalFilesDir("/139MailDownLoad");
                            if (!mailFolder.exists() || !mailFolder.isDirectory())
                                mailFolder.mkdirs();
                        }
                    }

                    /**
                     * Answers a pending file-chooser callback, loads a scanned URL into the
                     * current tab, or redraws and saves the folders after folder management.
                     */
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent intent)
                    {
                        MailLog.i("test", "onActivityResult");
                        if (requestCode == FILECHOOSER_RESULTCODE)
                        {
                            if (resultCode == RESULT_OK)
                            {
                                if (intent != null)
                                {
                                    if (mFileUploadCallbackFirst != null)
                                    {
                                        Uri result = intent.getData();
                                        MailLog.i("test", "result: " + result.toString());
                                        String uriPath = FileUtil.getPath(this, result);
                                        MailLog.i("test", "uriPath: " + uriPath);
                                        File file = new File(uriPath);
                                        Uri fileUri = Uri.fromFile(file);
                                        MailLog.i("test", "fileUri: " + fileUri.toString());
                                        mFileUploadCallbackFirst.onReceiveValue(fileUri);
                                        mFileUploadCallbackFirst = null;
                                    } else if (mFileUploadCallbackSecond != null)
                                    {
                                        Uri[] dataUris;
                                        try
                                        {
                                            dataUris = new Uri[] { Uri.parse(intent.getDataString()) };
                                            MailLog.i("test", "intent.getDataString(): " + intent.getDataString());
                                        } catch (Exception e)
                                        {
                                            dataUris = null;
                                        }
                                        mFileUploadCallbackSecond.onReceiveValue(dataUris);
                                        mFileUploadCallbackSecond = null;
                                    }
                                }
                            } else
                            {
                                // A pending callback is answered with null and cleared, so the
                                // page's chooser request ends without a file.
                                if (mFileUploadCallbackFirst != null)
                                {
                                    mFileUploadCallbackFirst.onReceiveValue(null);
                                    mFileUploadCallbackFirst = null;
                                } else if (mFileUploadCallbackSecond != null)
                                {
                                    mFileUploadCallbackSecond.onReceiveValue(null);
                                    mFileUploadCallbackSecond = null;
                                }
                            }
                        } else if (requestCode == SCAN_RESULTCODE)
                        {
                            if (resultCode == RESULT_OK)
                            {
                                if (intent != null)
                                {
                                    String result = intent.getStringExtra("url");
                                    MailLog.i("test", "result: " + result);
                                    // The origin is set before loading so back handling knows the
                                    // page came from the scan screen.
                                    h5PageFrom = WebViewConstant.FROM_SCAN_ACTIVITY;
                                    mCurrentWebView.loadUrl(result);
                                }
                            }
                        } else if (requestCode == SORT_RESULTCODE)
                        {
                            MailLog.i("test", "SORT_RESULTCODE: " + SORT_RESULTCODE);
                            mSlideMenuHelper.notifyDataSetChanged();
                            // Written on a new thread; saveFoldersToDb is synchronized against the
                            // main-thread call made from MSG_UPDATE_USER_INFO.
                            syncSaveFoldersToDb();
                        }
                    }

                    public void writeSuggestMail()
                    {
                        // comeFrom is set before composing the suggestion mail.
                        comeFrom = Constant.COMEFROMWRITEMAIL;
                        writeMail();
                    }

                    public boolean isShowBackMsg = true;

                    /**
                     * Two presses within 2000 ms exit the app: a press at 10000 ms shows the hint
                     * and stores 10000, a second at 11500 ms (1500 ≤ 2000) calls exitApp, while
                     * one at 12500 ms shows the hint again. With isShowBackMsg false back does
                     * nothing here.
                     */
                    private void appExit()
                    {
                        MailLog.i("test", "WebViewActivity appExit");
                        if (isShowBackMsg)
                        {
                            if ((System.currentTimeMillis() - exitTime) > 2000) {
                                Toast.makeText(WebViewActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                                exitTime = System.currentTimeMillis();
                            } else {
                                MailLauncherApplication.getInstance().exitApp();
                            }
                        }
                    }

                    @Override
                    protected void onResume()
                    {
                        MailLog.i("test", "WebViewActivity onResume()");
                        super.onResume();
                        isResume = true;
                        // Only the displayed tab's WebView is resumed; the header icon is
                        // refreshed from mUserInfo.
                        mCurrentWebView.onResume();
                        refreshUserIcon();
                    }

                    @SuppressLint("NewApi")
                    @Override
                    protected void onPause()
                    {
                        isResume = false;
                        // Only the displayed tab's WebView is paused; the other tabs are left as
                        // they are.
                        mCurrentWebView.onPause();
                        MailLog.i("test", "WebViewActivity onPause()");
                        super.onPause();
                    }

                    @Override
                    protected void onStop() {
                        PNSLoger.d(TAG,"onStop:"+hashCode());

                        super.onStop();
                    }

                    @Override
                    protected void onDestroy()
                    {
                        super.onDestroy();
                        MailLog.i("test", "WebViewActivity onDestroy()");
                        PNSLoger.d(TAG,"onDestroy:"+hashCode());
                        if (mViewFlipper == null) {// 从推送来的：onCreate 已交给登录页
                            return;
                        }

                        // Only mCurrentWebView is destroyed here; the other tab WebViews are just
                        // removed from the flipper.
                        mViewFlipper.removeAllViews();
                        hideBottomMenu();
                        mCurrentWebView.removeAllViews();
                        cleanWebViewCache();
                        mCurrentWebView.destroy();
                    }

                    /**
                     * Unbinds push for the number stored at registration or, if there is none, for
                     * the login account, setting isPushUnbinding first; with neither value nothing
                     * is unbound.
                     */
                    public void stopPush()
                    {
                        MailLog.i("test", "stop push");
                        String pushPhoneNumber = CookieConfig.getUserPushPhoneNumber();// 注册推送的号码
                        if (TextUtil.isEmpty(pushPhoneNumber)) {
                            pushPhoneNumber = UserUtils.getLoginAccount();
                        }
                        if (!TextUtil.isEmpty(pushPhoneNumber))
                        {
                            MailLog.i("test", "stopPush pushPhoneNumber: " + pushPhoneNumber);
                            MailLauncherApplication.isPushUnbinding = true;
                            PushManager.getInstance(this).unBindUid(pushPhoneNumber);
                        }
                    }

                    public void onPhoneTo(String phoneNumber)
                    {
                        MailLog.i("test", "onPhoneto");
                        try
                        {
                            // ACTION_CALL needs a tel: URI string; a SecurityException, as when
                            // the call permission is missing, is only logged.
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber)));
                        } catch (SecurityException e)
                        {
                            MailLog.i("test", "phone refuse");
                        }
                    }

                    /*******************************************
                     * TAB *********************************************
                     */

                    private void addTab(boolean isFirstWindow)
                    {
                        // -1 means the new tab is appended at the end.
                        addTab(isFirstWindow, -1);
                    }

                    public void addTab(boolean isFirstWindow, int tabIndex)
                    {
                        addTab(isFirstWindow, tabIndex, false);
                    }

                    /**
                     * Inflates a new tab container, makes its WebView current and configures it
                     * before insertion; with a tabIndex it goes right after that index, otherwise
                     * at the end, and it becomes the displayed child. For example, children [A, B]
                     * with tabIndex 0 become [A, new, B] showing index 1.
                     */
                    public void addTab(boolean isFirstWindow, int tabIndex, boolean isFromScan)
                    {
                        RelativeLayout mContainerView = (RelativeLayout) mInflater.inflate(
                                R.layout.webview, mViewFlipper, false);

                        mCurrentWebView = (WebView) mContainerView.findViewById(R.id.webview);
                        loadFailView = mContainerView.findViewById(R.id.load_fail);

                        // The firstWindow and newWindow tags let startDownload recognise extra
                        // tabs.
                        if (isFirstWindow)
                            mCurrentWebView.setTag("firstWindow");
                        else
                            mCurrentWebView.setTag("newWindow");

                        // 每个新生成的WebView都要重新初始化设置和客户端
                        initWebView(isFromScan);

                        // The list and the flipper change together under one lock so their indices
                        // stay equal.
                        synchronized (mViewFlipper) {
                            if (tabIndex != -1) {
                                mWebViews.add(tabIndex + 1, mCurrentWebView);
                                mViewFlipper.addView(mContainerView, tabIndex + 1);
                            } else {
                                mWebViews.add(mCurrentWebView);
                                mViewFlipper.addView(mContainerView);
                            }
                            mViewFlipper.setDisplayedChild(mViewFlipper.indexOfChild(mContainerView));
                        }
                    }

                    /**
                     * Closes the displayed tab when more than one exists: shows the previous
                     * child, destroys the old WebView, drops it from mWebViews, makes the newly
                     * displayed WebView current, then removes the old view at its saved index. For
                     * example, [A, B, C] showing C ends as [A, B] showing B.
                     */
                    private void showPreviousTab()
                    {
                        if (1 < mViewFlipper.getChildCount())
                        {
                            int pos = mViewFlipper.getDisplayedChild();
                            mCurrentWebView.clearHistory();
                            mViewFlipper.showPrevious();
                            cleanWebViewCache();
                            mCurrentWebView.destroy();
                            mWebViews.remove(mCurrentWebView);
                            mCurrentWebView = mWebViews.get(mViewFlipper.getDisplayedChild());
                            mViewFlipper.removeViewAt(pos);
                        }
                    }

                    /**
                     * Steps back in the current tab's history first; only a tab with no history is
                     * closed, and the last remaining tab never is.
                     */
                    private void back()
                    {
                        MailLog.i("test", "WebView back");
                        if (mCurrentWebView.canGoBack()) {
                            mCurrentWebView.goBack();
                        } else if (mViewFlipper.getChildCount() > 1) {
                            showPreviousTab();
                        }
                    }

                    // 清除通知栏
                    public void clearNotification()
                    {
                        NotificationUtil.getInstance().init(this).cancelAll();
                    }

                    public void cleanWebViewCache()
                    {
                        MailLog.i("test", "cleanWebViewCache");
                        // Clears cache, form data and find matches of the current tab only below
                        // KITKAT; on newer versions this does nothing.
                        if ((null != mCurrentWebView) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT))
                        {
                            // 清理缓存
                            mCurrentWebView.clearCache(true);
                            mCurrentWebView.clearFormData();
                            mCurrentWebView.clearMatches();
                        }
                    }

                    @Override
					public void newWindow(String message) {
                        // Bridge calls are posted to handler so openNewWindow and its WebView work
                        // run on the main thread.
                        Message msg = Message.obtain();
                        msg.what = MSG_NEW_WINDOW;
                        msg.obj = message;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void redirect() {
                        MailLog.i("test", "redirect");
                        Message msg = Message.obtain();
                        msg.what = MSG_REDIRECT;
                        msg.obj = "redircet";
                        handler.sendMessage(msg);
                    }

                    @Override
					public void cleanWebView() {
                        // Posted so cleanWebViewCache runs on the main thread.
                        Message msg = Message.obtain();
                        msg.what = MSG_CLEAN_WEBVIEW;
                        handler.sendMessage(msg);
                    }

                    /**
                     * 功能:邮箱菜单点击事件
                     **/
                    public void onMailMenuClick()
                    {
                        // Arms isOpenDrawer so the next openDrawer call shows the menu instead of
                        // stepping back, then reloads the start URL as a root page.
                        isOpenDrawer = true;
                        loadRootPage(mail_url);
                        h5PageFrom = WebViewConstant.FROM_BOTTOMMENU;
                        setBottomSelect(WebViewConstant.MAIL);
                        hideMeFragment();
                    }

                    private void initTitleView(String url) {
                        // The title bar appears only for the exact forget-password and register
                        // entry URLs; any other or a null URL hides it.
                        if (url != null && url.equals("https://mail.10086.cn/s?func=umc:rdirectTo&optype=10&_fv=66")) {
                            titleView.setVisibility(View.VISIBLE);
                            titleName.setText(R.string.title_forget_password);
                        } else if (url != null && url.equals("https://mail.10086.cn/s?func=umc:rdirectTo&optype=2&_fv=66")) {
                            titleView.setVisibility(View.VISIBLE);
                            titleName.setText(R.string.title_register);
                        } else {
                            titleView.setVisibility(View.GONE);
                        }
                    }

                    private void checkUpdate() {
                        AppUpdateHelper.checkUpdate(this, new AppUpdateHelper.UpdateCallback() {
                            @Override
                            public void update() {
                                MailLog.i("test", "CheckAppUpdateUtils.getAppUpdateStatus(): "
                                        + AppUpdateHelper.getNeedUpdate());
                                // Any status other than APPUPDATE_STATUS_NONEED posts
                                // MSG_CHECKUPDATE_NEED; a failed check is ignored.
                                if (Constant.APPUPDATE_STATUS_NONEED != AppUpdateHelper.getNeedUpdate()) {
                                    handler.sendEmptyMessage(MSG_CHECKUPDATE_NEED);
                                }
                            }

                            @Override
                            public void fail() {
                            }
                        });
                    }

                    private void showUpdateDialog() {
                        UpdateDialog updateDialog = UpdateDialog.getInstance(this);
                        // Shows the shared update dialog only while resumed and not already
                        // showing, so repeated messages do not stack dialogs.
                        if (!updateDialog.isDialogShowing() && isResume) {
                            updateDialog.showDialog();
                        }
                    }

                    @Override
					public void gotoNewPage(String url) {
                        // Called by the left menu adapter when a page opens: redraws the menu,
                        // loads the page as a root, closes the drawer, shows the bottom bar and
                        // saves the folders on the main thread.
                        mSlideMenuHelper.notifyDataSetChanged();
                        loadRootPage(url);
                        closeDrawer();
                        showBottomMenu();
                        saveFoldersToDb();
                    }

                    @Override
					public void openSlideMenu() {
                        // Posted so the drawer opens from the main thread.
                        Message msg = Message.obtain();
                        msg.what = MSG_OPEN_DRAWER;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void backToAbout() {
                        MailLog.i("test", "backToAbout 111");
                        // Leaves the suggest and share pages: both flags are cleared so
                        // onBackPressed stops routing to settings, and settings are shown again.
                        isSuggestPage = false;
                        isShareMailPage = false;
                        showSetFragment();
                    }


                    @Override
                    public void share(String shareMessage) {
                        showShareView(shareMessage);
                    }

                    private void showShareView(String shareStr) {
                        // The share JSON stays on the dialog as its tag until the user picks a
                        // platform and share(SHARE_MEDIA) reads it.
                        dialogUtil = new MailShareDialogUtil(this);
                        dialogUtil.setCallBack(this);
                        dialogUtil.setTag(shareStr);
                        dialogUtil.show();
                    }

                    private void startDownloadService() {
                        Intent intent = new Intent();
                        intent.setClass(WebViewActivity.this, DownloadService.class);
                        startService(intent);
                    }

                    private void initLeftMenuHeader() { //初始化左边菜单头部
                        rlyt_top = (RelativeLayout) findViewById(R.id.rlyt_top); //最上部
                        userIcon = (ImageView) findViewById(R.id.img_user_icon);
                        scan = (ImageView) findViewById(R.id.img_scan);
                        ar_scan = (ImageView) findViewById(R.id.img_ar_scan);
                        userAccount = (TextView) findViewById(R.id.text_user_account);
                        userAccount.setOnClickListener(this);
                        // The header shows the login account with a fixed mail domain appended;
                        // icon, account, scan and AR buttons all route to onClick.
                        userAccount.setText(UserUtils.getLoginAccount() + "@139.com");

                        userIcon.setOnClickListener(this);
                        scan.setOnClickListener(this);
                        rlyt_top.setOnClickListener(this);
                          ar_scan.setOnClickListener(this);
                    }

                    public void updateLeftMenu() {

                        // Applies skin colours: the pale skin gets dark account text and the
                        // dark-variant icons, every other skin white text and the default icons.
                        mSlideMenuHelper.updateLeftMenuColor();
                        rlyt_top.setBackgroundColor(MailWebViewClient.skinBgColor);

                        if (Constant.COLOR_PALE.equals(MailWebViewClient.html5Skin)) {
                            userAccount.setTextColor(getResources().getColor(R.color.blackColor6));
                            userAccount.invalidate(); //重绘
                            scan.setImageResource(R.drawable.selector_scan2); //扫描图标
                                 ar_scan.setImageResource(R.drawable.ar_btn_selector2);

                        } else {
                            userAccount.setTextColor(getResources().getColor(R.color.whiteColor));
                            userAccount.invalidate();
                            scan.setImageResource(R.drawable.selector_scan);
                                 ar_scan.setImageResource(R.drawable.ar_btn_selector);

                        }
                    }

                    /**是否展开侧边栏**/
                    public volatile boolean isOpenDrawer = false;

                    public void openDrawer() {
                        // With isOpenDrawer set and the menu hidden, shows the menu; with it
                        // cleared, steps the page back once and sets it, so a second call opens
                        // the menu. Afterwards a welcome page is replaced by the mail root, the
                        // bottom bar is hidden and unread mail is queried.
                        Log.e(TAG, "isOpenDrawer = " + isOpenDrawer);
                        if (!mLeftMenu.isMenuShowing() && isOpenDrawer) {
                            mLeftMenu.showMenu();
                        } else if (!isOpenDrawer) {
                            if (mCurrentWebView.canGoBack()) {
                                mCurrentWebView.goBack();
                            }
                            isOpenDrawer = true;
                        }

                        if (mCurrentWebView.getUrl().contains("html5.mail.10086.cn/html/welcome")){ //首页
                            onMailMenuClick();
                        }

                        hideBottomMenu();
                        //查询未读邮件
                        searchMessages();

                    }

                    private void searchMessages() {
                        // Same request form as getInfoSet: sid and RMKEY in the URL, with RMKEY
                        // passed again to NetWorkRequest.
                        String url = "https://html5.mail.10086.cn/RmWeb/mail?func=mbox:searchMessages&sid="+
                                CookieConfig.getSid() + "&RMKEY=" + CookieConfig.getRmkey();
                        Log.e(TAG,"searchMessages");
                        NetWorkRequest.sendRequest(url,CookieConfig.getRmkey());
                    }

                    public void closeDrawer() {
                        if (mLeftMenu.isMenuShowing()) {
                            MailLog.i("test", "closeDrawer");
                            mLeftMenu.showContent();
                        }
                    }

                    public static void closeDrawerFromScan() {
                        // Static, so it works on leftMenuFromScan and needs an activity to have
                        // run initLeftMenu first.
                        if(leftMenuFromScan.isMenuShowing()){
                            MailLog.i("test","closeDrawer");
                            leftMenuFromScan.showContent();
                        }
                    }

                    public void showBottomMenu() {
                        rlyt_bottom_menu.setVisibility(View.VISIBLE);
                        bottomMenuIsShow = true;
                        // Showing the bar also clears MailWebViewClient.isBack.
                        MailWebViewClient.isBack = false;
                    }

                    public void hideBottomMenu() {
                        rlyt_bottom_menu.setVisibility(View.GONE);
                        bottomMenuIsShow = false;
                    }

                    public void loadNewUrlClearingFolder(String url) {
                        // Like loadRootPage with a bottom-menu origin, but it always clears the
                        // folder selection and does not add the URL to rootPage.
                        FolderCache.clearSelected();
                        mSlideMenuHelper.notifyDataSetChanged();
                        loadNewUrl(url);
                    }

                    public void loadRootPage(String url) {
                        // The folder selection is cleared only when the page comes from the bottom
                        // menu; the URL is stored as actually loaded, skin parameter included.
                        if(h5PageFrom == WebViewConstant.FROM_BOTTOMMENU){
                            FolderCache.clearSelected();
                            mSlideMenuHelper.notifyDataSetChanged();
                        }

                        url = loadNewUrl(url);
                        rootPage.add(url);
                    }

                    public String loadNewUrl(String url) {
                        // Adds the skin code only when one is stored and the URL has no &k= yet:
                        // "...?sid=S" with skin blue becomes "...?sid=S&k=blue". It appends with
                        // '&', so the URL should already carry a query. History is cleared right
                        // after the load is started.
                        if (!StringUtil.isNullOrEmpty(CookieConfig.getSkin()) && !url.contains("&k=")) {
                            url = url + "&k=" + CookieConfig.getSkin();
                        }
                        MailLog.i("test", "loadNewUrl: " + url);

                        mCurrentWebView.loadUrl(url); // 加载url
                        mCurrentWebView.clearHistory();
                        return url;
                    }

                    @Override
                    public void doPositiveClick() {
                        // The exit dialog's confirm button logs out.
                        exitLogin();
                    }

                    @Override
                    public void doNegativeClick() {
                    }

                    private void exitLogin() {
                        // Clears the login flags, then unbinds push before the cookies are cleared
                        // because stopPush reads the push number from CookieConfig; notifications,
                        // WebView and image caches and mUserInfo are reset before the application
                        // handles logout and this activity finishes.
                        UserUtils.saveIsLogin(false);
                        UserUtils.saveIsAutoLogin(false);
                        stopPush();
                        CookieConfig.clearCookies();
                        clearNotification();
                        cleanWebViewCache();

                        mUserInfo = new UserInfo();
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        MailLauncherApplication.getInstance().handleLogout();

                        finish();
                    }

                    /** 返回首页的时候在数据库中查询文件夹信息 **/
                    public void getFoldersFromDb() {
                        // Loads this account's stored folders into FolderCache; with no login
                        // account nothing happens. If the first stored folder is not the inbox,
                        // the account's rows are deleted instead of being used.
                        List<Folders> mFolders = new ArrayList<Folders>();

                        String account = UserUtils.getLoginAccount();

                        if(!TextUtil.isEmpty(account)) {
                        // 按账号进行排序
                        String order = FoldersDao.Properties.Account.columnName + " COLLATE LOCALIZED ASC";
                        String[] whereCondition = new String[] {
                                account
                        };

                        // This cursor over the whole table, ordered by account, only feeds the
                        // count log; the folders themselves come from the query builder below.
                        Cursor cursor = MailLauncherApplication.getInstance().db.query(
                                mFoldersDao.getTablename(),
                                mFoldersDao.getAllColumns(),
                                null, null, null, null, order);
                        MailLog.i("test", "count: " + cursor.getCount());

                        mFolders = mFoldersDao.queryBuilder().
                                where(FoldersDao.Properties.Account.eq(account)).
                                list();

                        MailLog.i("test", "folders: " + mFolders.size());
                        if (mFolders.size() > 0) {
                            String folderName = mFolders.get(0).getName();
                            // 如果第一个文件夹名不等于收件箱，则删除此账号下面的所有文件夹
                            if (!"收件箱".equals(folderName)) {
                                if (!StringUtil.isNullOrEmpty(account)) {
                                    deleteDbData(account);
                                }
                            } else {
                                FolderCache.setFolders(mFolders);
                            }
                        }
                    }
                    }

                    /**
                     * Caps the table: above 300 rows every row of the first row's account is
                     * removed, so 305 rows with 20 for that account leave 285. Then the current
                     * account's rows are replaced by FolderCache's items, skipping any that
                     * convert to null. synchronized because it runs both on the main thread and on
                     * syncSaveFoldersToDb's thread.
                     */
                    private synchronized void saveFoldersToDb()
                    {
                        // 判断表里面的数据是否超过300条，大于300就把第一条所属账号的数据删除掉
                        List<Folders> mFolders = mFoldersDao.queryBuilder().list();
                        if (mFolders.size() > 300) {
                            Folders firstFolder = mFolders.get(0);

                            String account = firstFolder.getAccount();
                            deleteDbData(account);
                        }

                        // 删除当前用户的的文件夹信息，重新插入
                        String currentAccount = UserUtils.getLoginAccount();
                        if (!StringUtil.isNullOrEmpty(currentAccount)) {
                            deleteDbData(currentAccount);
                        }

                        for (FolderItem folderItem : FolderCache.folderItems) {
                            Folders folder = FolderCache.toFolders(folderItem);
                            if (folder != null) {
                                mFoldersDao.insert(folder);
                            }
                        }
                    }

                    // 清除此账号下的所有数据
                    private void deleteDbData(String account)
                    {
                        // Deletes row by row by id; an account with no rows is left as it is.
                        List<Folders> mFolders = mFoldersDao.queryBuilder()
                                .where(FoldersDao.Properties.Account.eq(account)).list();
                        if (mFolders.size() > 0)
                        {
                            for (Folders folder : mFolders)
                            {
                                mFoldersDao.deleteByKey(folder.getId());
                            }
                        }
                    }

                    private void initScreenSize()
                    {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        screenWidth = dm.widthPixels;
                    }

                    /**
                     * Set from the isRegister extra; the title back button then acts as the system
                     * back key.
                     */
                    private boolean isRegister = false; // 是否是注册过来的

                    private void writeMail() {
                        // Opens the compose page for a suggestion mail; isSuggestPage makes back
                        // return to settings.
                        hideSetFragment();
                        isSuggestPage = true;
                        String suggestUrl = "https://html5.mail.10086.cn/html/compose.html?sid=";
                        String url;

                        String subject = getString(R.string.user_suggest);
                        String userinfo = AboutActivity.getDefaultInfo(this);
                        // The script sets a local-storage flag and prefills subject, device info
                        // and a fixed recipient; it is stored on the WebView under
                        // compose_params_key, and only the compose address is loaded here.
                        url = "javascript:window.localStorage.setItem('____fromLightVersion', 'about');T.preSetCompose('"
                                + subject + "', '" + userinfo + "',['service@139.com'])";

                        mCurrentWebView.setTag(R.id.compose_params_key, url);
                        String address = suggestUrl + CookieConfig.getSid();
                        loadNewUrl(address);
                    }
                    private ImageView ar_scan;

                    private void writeMailTo(String inbox){
                        // Loads the start page, then runs a script that prefills a body and the
                        // scanned address as recipient.
                        mCurrentWebView.loadUrl(mail_url);

                        String body = "<br /> <br /> <br /> <br /> <p>" + getString(R.string.from_scan) + "</p>";
                        // 转义后再拼入脚本字符串
                        String safeInbox = inbox.replace("\\", "\\\\").replace("'", "\\'");
                        mCurrentWebView.loadUrl("javascript:T.preSetCompose('" + body + "',[ '" + safeInbox + "'])");
                    }

                    private void syncSaveFoldersToDb()
                    {
                        // Each call starts a new background thread for saveFoldersToDb.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                saveFoldersToDb();
                            }
                        });
                        thread.start();
                    }

                    /**
                     * 显示”我“页面
                     */
                    public void showMeFragment()
                    {
                        // Adds MeFragment into fragment_content on first use and only shows it
                        // afterwards; also refreshes user info, shows the bottom bar and selects
                        // the "me" tab.
                        closeDrawer();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        if (meFragment == null)
                        {
                            meFragment = new MeFragment();
                            ft.add(R.id.fragment_content, meFragment);
                        } else {
                            ft.show(meFragment);
                        }
                        ft.commit();
                        mSlideMenuHelper.queryUserInfo();
                        showBottomMenu();
                        setBottomSelect(WebViewConstant.ME);
                    }

                    public void hideMeFragment()
                    {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        if (meFragment != null)
                        {
                            ft.hide(meFragment);
                        }
                        ft.commit();
                    }

                    private Fragment setFragment;

                    public void showSetFragment()
                    {
                        // SettingFragment is created lazily here; only replaceSetFragment puts it
                        // into the container.
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        if (setFragment == null)
                        {
                            setFragment = new SettingFragment();
                        }
                        ft.show(setFragment);
                        ft.commit();
                    }

                    public void hideSetFragment()
                    {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        if (setFragment == null)
                        {
                            setFragment = new SettingFragment();
                        }
                        ft.hide(setFragment);
                        ft.commit();
                    }

                    public void replaceSetFragment()
                    {
                        // Puts settings into the container in place of its current fragment, sets
                        // isSettingPage and hides the bottom bar; replaceMeFragment undoes all
                        // three.
                        if (setFragment == null)
                        {
                            setFragment = new SettingFragment();
                        }
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.fragment_content, setFragment);
                        ft.show(setFragment);
                        ft.commit();
                        isSettingPage = true;
                        hideBottomMenu();
                    }

                    public void replaceMeFragment()
                    {
                        if (meFragment == null)
                        {
                            meFragment = new MeFragment();
                        }
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.fragment_content, meFragment);
                        ft.commit();
                        isSettingPage = false;
                        showBottomMenu();
                    }

                    public void setModifyTitleState(boolean isOpen) {
                        modifyPwdTitle.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    }

                    //关于模块
                    public void gotoAbout() {
                        // Resets the current tab to the start page before opening AboutActivity
                        // with request code 1, which onActivityResult does not match.
                        hideBottomMenu();
                        mCurrentWebView.clearHistory();
                        mCurrentWebView.loadUrl(mail_url);
                        startActivityForResult(new Intent(this, AboutActivity.class), 1);
                    }

                    private void refreshUserIcon() {
                        // The header icon loads from mUserInfo only when it has an icon URL;
                        // MeFragment reloads its own icon.
                        if (!StringUtil.isNullOrEmpty(WebViewActivity.mUserInfo.getIconUrl())) {
                            ImageLoader.getInstance().displayImage(WebViewActivity.mUserInfo.getIconUrl(), userIcon);
                        }
                        if (null != meFragment) {
                            ((MeFragment) meFragment).loadUserIcon();
                        }
                    }

                         /*--------------------------------底部菜单适配皮肤样式----------------------------------*/

                    public void setBottomSelect(String selectFrom) {
                        // Resets all four tabs to the normal icon and black text, then gives the
                        // selected tab the skin's icon and text colour; an unknown key leaves all
                        // four normal.
                        imageMail.setImageResource(R.mipmap.icon_mail_normal);
                        imageCalendar.setImageResource(R.mipmap.icon_calendar_normal);
                        imageLinkman.setImageResource(R.mipmap.icon_contact_normal);
                        imageMe.setImageResource(R.mipmap.icon_me_normal);

                        textMail.setTextColor(getResources().getColor(R.color.blackColor));
                        textCalendar.setTextColor(getResources().getColor(R.color.blackColor));
                        textLinkman.setTextColor(getResources().getColor(R.color.blackColor));
                        textMe.setTextColor(getResources().getColor(R.color.blackColor));

                        if (WebViewConstant.MAIL.equals(selectFrom)) {
                            imageMail.setImageResource(MailWebViewClient.skinBottomMailImg);
                            textMail.setTextColor(MailWebViewClient.skinBottomTextColor);
                        } else if (WebViewConstant.CALENDAR.equals(selectFrom)) {
                            imageCalendar.setImageResource(MailWebViewClient.skinBottomCalendarImg);
                            textCalendar.setTextColor(MailWebViewClient.skinBottomTextColor);
                        } else if (WebViewConstant.LINKMAN.equals(selectFrom)) {
                            imageLinkman.setImageResource(MailWebViewClient.skinBottomContactImg);
                            textLinkman.setTextColor(MailWebViewClient.skinBottomTextColor);
                        } else if (WebViewConstant.ME.equals(selectFrom)) {
                            imageMe.setImageResource(MailWebViewClient.skinBottomMeImg);
                            textMe.setTextColor(MailWebViewClient.skinBottomTextColor);
                        }
                    }

                    private void updateArUI(boolean open){
                         // Only ever shows the AR button; false leaves it unchanged.
                         if(open){
                             ar_scan.setVisibility(View.VISIBLE);
                         }
                    }

                    //切换到关于fragment
                    public void switchToAboutFragment() {
                        // A new AboutFragment is made on every call and replaces the container,
                        // recorded on the back stack under "about".
                        AboutFragment aboutFragment = null;
                        if (aboutFragment == null) {
                            aboutFragment = new AboutFragment();
                        }

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.addToBackStack("about");
                        transaction.replace(R.id.fragment_content, aboutFragment);
                        transaction.commit();
                    }

                    /**
                     * Forwards to the activity's handleMessage only while the activity is not
                     * finishing, so scan-login results that arrive after finish are dropped.
                     */
                    private class MyHandler extends Handler
                    {
                        public MyHandler()
                        {
                        }

                        @Override
                        public void handleMessage(Message msg)
                        {
                            if (!WebViewActivity.this.isFinishing())
                                WebViewActivity.this.handleMessage(msg);
                        }
                    }

                    /**
                     * Handler for the scan-login messages, separate from handler.
                     */
                    protected Handler mHandler = new MyHandler();

                    public void handleReadPushEmailBack()
                    {
                        // Clears the notification origin and returns to the mail root;
                        // onBackPressed calls it after a pushed mail was read.
                        comeFrom = null;
                        onMailMenuClick();
                    }

                    /**
                     * Origin of the current content: the notification, scan or suggestion-mail
                     * constant from Constant, or null.
                     */
                    public String comeFrom;
}
