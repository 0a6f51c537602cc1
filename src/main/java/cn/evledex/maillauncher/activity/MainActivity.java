/*
 * Drives a login screen with two modes, account plus password and phone number plus SMS code, and
 * a one-tap UMC auto-login button. Click handlers and text watchers keep the fields, the enabled
 * state of the two login buttons and cached strings such as account, password and smsCode in step.
 * doLogin validates those strings and starts an asynchronous LoginUtils request. The network
 * callbacks post messages to the single handler, which updates dialogs, verify-code pictures,
 * stored preferences and the countdown on the main thread. The shared loginType field decides
 * which mode each step serves, so it must be set before doLogin runs and before verify-code or
 * success messages reach the handler.
 */
package cn.evledex.maillauncher.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.account.CodeImageLoader;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.account.LoginUtils;
import cn.evledex.maillauncher.account.SmsCodeSender;
import cn.evledex.maillauncher.account.UmcAutoLoginUtils;
import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.fragment.ConfirmDialogFragment;
import cn.evledex.maillauncher.utils.CheckAccountFormat;
import cn.evledex.maillauncher.utils.CheckPermission;
import cn.evledex.maillauncher.utils.Constant;
import cn.evledex.maillauncher.utils.CountDownTimerUtils;
import cn.evledex.maillauncher.utils.CustomerEventUtils;
import cn.evledex.maillauncher.utils.LoginUtilDisp;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.NetManager;
import cn.evledex.maillauncher.utils.NotificationUtil;
import cn.evledex.maillauncher.utils.PackageUtils;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.view.LoadingDialog;
import cn.evledex.maillauncher.webview.WebViewActivity;
import cn.evledex.pns.sdk.PushManager;

import com.chinaMobile.smsmm.MobileAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import cn.evledex.common.util.TextUtil;
import mail139.launcher.R;
import mail139.umcsdk.UMCSDK;

/**
 * Implements OnClickListener itself, so every view registered with setOnClickListener(this) in
 * initView and initSmsView is routed through the single switch in onClick.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned this in onCreate after requestPermission and initPush have run, and passed to the
	 * CustomerEventUtils analytics calls; it is null before that point.
	 */
	public Context mContext = null;

	/**
	 * Matched in onActivityResult to restore the login form after a web page returns to this
	 * screen.
	 */
	public static final int WEBVIEW_REQUEST_CODE = 0X01;
	/**
	 * The three values loginType can hold; they are stored through UserUtils.saveAccoutLoginWay
	 * and read back in initParam, so changing these strings would stop saved ways from matching.
	 */
	public static final String LOGIN_WAY_BY_PWD = "PWD";
	public static final String LOGIN_WAY_BY_SMSPWD = "SMSPWD";
	public static final String LOGIN_WAY_BY_PHONENUMBER = "PHONENUMBER";

	private EditText accountEditText;
	private EditText passwordEditText;
	private EditText verifycodeEditText;
	private EditText smsVerifycodeEditText;
	private EditText smsCodeEditText;
	private Button loginButton;
	private TextView register;
	private TextView forgetPassword;

	/**
	 * Public so code outside this class can use it; the handler itself is handed to LoginUtilDisp
	 * and UmcAutoLoginUtils in initParam.
	 */
	public static final int MSG_SHOW_LOGINDIALOG = 0x00010001;
	private static final int MSG_DISMISS_LOGINDIALOG = 0X00010002;
	private static final int MSG_DISMISS_LOGINDIALOG_VERIFYCODE = 0X00010003;
	private static final int MSG_LOGINDIALOG_ON_SUCCESS = 0X00010004;
	private static final int MSG_DISMISS_LOGINDIALOG_ON_SUCCESS = 0X00010005;
	private static final int MSG_DIMISS_VERIFYCODEDIALOG = 0X00010008;
	private static final int MSG_GETVERIFYCODE_SUCCESS = 0X00900001;
	private static final int MSG_GETVERIFYCODE_FAIL = 0X00900002;

	private EditText phoneNumberEditText;
	private ImageView savePassword;
	private ImageView seePassword;
	private TextView version;
	private static final int NO_FIND_DEFAULT_BROWSER = 0x00020002;
	private static final int MSG_SEND_AUTH_CODE_FAILED = 0x00020004;
	private static final int MSG_SEND_AUTH_CODE_SUCCESS = 0X00020003;
	/**
	 * Posted right after an SMS send request so the 60-second countdown is created and started on
	 * the handler's thread.
	 */
	private static final int MSG_START_TIMER_CODE = 0X00020006;
	/**
	 * Public like MSG_SHOW_LOGINDIALOG; the handler cases for these three codes persist loginType
	 * and the auto-login flags before reporting the result.
	 */
	public static final int MSG_UMC_AUTO_LOGIN_SUCCESS = 0X00020008;
	public static final int MSG_UMC_AUTO_LOGIN_FAILED = 0X00020009;
	public static final int MSG_UMC_AUTO_LOGIN_INFO_ERROR = 0x00030009;
	private static final int MSG_SCAN_LOGINDIALOG_ON_SUCCESS = 0X00020005;

	/**
	 * Static, so the value outlives this activity instance; initParam sets it to true when a VIEW
	 * intent carries from=H5, and nothing in this class sets it back to false.
	 */
	public static boolean isFromH5 = false;
	public static String loginCookie = null;
	/**
	 * Cached copies of the form fields. The text watchers and isAccountInfoComplete/isSmsComplete
	 * refresh them from the EditTexts, while doLogin, the handler and saveLoginSuccessInfo read
	 * them; initParam seeds account, password and phoneNumberAccount from stored values.
	 */
	private String account;
	private String password;
	private String phoneNumberAccount;
	private String smsCode;
	private String accountVerifycode;
	private String smsVerifyCode;
	/**
	 * Whether the next login in each mode must include a picture code. showVerifyPic or a loaded
	 * picture sets them; hideAccountVerifyPic and hideSmsVerifyPic clear them, which only happens
	 * after a successful login.
	 */
	private boolean accountLoginWithVerifycode;
	private boolean smsLoginWithVerifycode;

	/**
	 * Loaded from UserUtils in onCreate. It is cleared when the user asks for an SMS code, starts
	 * an SMS login, or UMC auto-login fails; that stops loginFromNotification from auto logging in
	 * and lets doSendAuthCode show its empty-number prompt.
	 */
	private boolean isAutoLogin = true;
	private boolean isFromNotification = false;
	/**
	 * Overwritten in initParam by the stored choice; the click toggle changes it, and
	 * saveLoginSuccessInfo persists it only after a successful password login.
	 */
	private boolean isSavePassword = true;
	private boolean isSeePassword = false;
	private Button umcAutoLogin;

	/**
	 * Time of the last back press that showed the exit toast; appExit quits only if the next press
	 * comes within 2000 ms of it.
	 */
	private long exitTime = 0;
	/**
	 * Compared with the current time minus the stored login time in loginFromNotification; a login
	 * stored 3,000,001 ms ago counts as expired, one stored 2,999,999 ms ago does not.
	 */
	private long expireTime = 3000000;// 登录态自动失效时间：50分钟
	/**
	 * 程序是否处于resume状态，未resume时不弹出错误提示框
	 */
	private Boolean isActivityResume = false;

	private RelativeLayout rl_verifycode;
	private ImageView verifyPicture;// 帐号密码登入验证码图片
	private TextView refreshVerifycode;

	private RelativeLayout rl_sms_verifycode;
	private ImageView smsVerifyPicture;// 短信登入验证码图片
	private TextView smsRefreshVerifycode;
	/**
	 * Last pictures from CodeImageLoader for each mode; refreshVerifycode puts them into the
	 * ImageViews once MSG_GETVERIFYCODE_SUCCESS reaches the handler.
	 */
	private Bitmap accountVerifyPic;// 帐号密码登入验证码图
	private Bitmap smsVerifyPic;// 短信登入验证码图片
	private LoginUtilDisp mLoginUtilDisp;
	private UmcAutoLoginUtils mUMCAutoLoginUtils;
	/**
	 * Agent ids returned alongside each picture; doLogin passes the id of its mode together with
	 * the typed picture code to loginWithVerifyCode.
	 */
	private String accountAgentid;
	private String smsAgentId;
	/**
	 * Current mode. The login buttons, the UMC button, showSmsLoginView and hideSmsLoginView set
	 * it, and initParam loads it from storage with PWD as the fallback for an empty value.
	 */
	private String loginType = null;
	private ImageView img_account_clear;
	private ImageView img_sms_code_clear;
	private ImageView img_phone_number_clear;
	private ImageView img_password_clear;
	private CountDownTimerUtils mCountDownTimer;
	private TextView mailType;
	private TextView sms_txt_prompt;
	private LoadingDialog progressDialog;

	private TextView getSmsCode;
	private View transparent_view;
	private Button smsLogin;
	private Button smsLoginType;
	private TextView smsLoginCancle;
	private View smsLoginView;
	private ScrollView main_view;
	/**
	 * Tells the shared text and focus listeners which set of fields to read, because the same
	 * listener classes are attached to both forms; it also makes back close the SMS panel instead
	 * of exiting.
	 */
	private boolean isSmsViewShow = false;
	/**
	 * Screen height in pixels, used as the off-screen start and end position for the SMS panel
	 * slide; it is measured at the end of onCreate.
	 */
	private int windowHeight = 0;
	private LinearLayout llyt_savepassword;

	public PushManager pushManager;

	/**
	 * Static and public, filled from the display metrics in onCreate; it stays 0 until the first
	 * MainActivity instance has run onCreate.
	 */
	public static int windowWidth = 0;

	// 登录流程的界面消息处理
	private Handler handler = new Handler() {
		// The Handler is built in a field initializer during construction on the main thread, so
		// it uses the main looper; background callbacks post here instead of touching views
		// directly.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_SHOW_LOGINDIALOG:
					showLoginProgressDialog();
					break;
				case MSG_DISMISS_LOGINDIALOG:
					MailLog.i("test", "loginType: " + loginType);
					// A failed login clears the stored auto-login flag, so a later launch does not
					// retry automatically with the same credentials.
					UserUtils.saveIsAutoLogin(false);
					dismissLoginProgressDialog();
					showLoginError(msg);

					break;
				case MSG_DISMISS_LOGINDIALOG_VERIFYCODE://调出验证码
					dismissLoginProgressDialog();
					// Shows the picture row for the current mode and starts fetching a fresh
					// image; the picture itself appears later, when MSG_GETVERIFYCODE_SUCCESS or
					// MSG_GETVERIFYCODE_FAIL is handled.
					showVerifyPic(loginType);
					getVerifyCode(loginType);
					showLoginError(msg);
					break;
				case MSG_LOGINDIALOG_ON_SUCCESS:
					// Hands the credentials used for this attempt to LoginUtilDisp: the SMS mode
					// passes the phone number and SMS code, every other mode passes the account
					// and password.
					stopLightService();
					if (LOGIN_WAY_BY_SMSPWD.equals(loginType))
					{
						mLoginUtilDisp.loginSuccess(phoneNumberAccount, smsCode);
					}
					else
					{
						mLoginUtilDisp.loginSuccess(account, password);
					}
					break;
				case MSG_DISMISS_LOGINDIALOG_ON_SUCCESS:
					//请求成功处理
					saveLoginSuccessInfo();
					// Credentials are saved first; then notifications, the progress dialog and the
					// picture rows are reset before the web view opens, so returning to this
					// screen finds a clean form.
					clearNotification();
					dismissLoginProgressDialog();
					hideAllVerifyPic();

					/* 拉起PE，自动登陆 */
					startPEService();
					mLoginUtilDisp.jumpToWebView(MainActivity.this);
					break;

				case MSG_GETVERIFYCODE_SUCCESS:
					// refreshVerifycode chooses the ImageView from loginType as it is when this
					// message is handled, not from the mode that asked for the picture.
					refreshVerifycode();
					break;
				case MSG_GETVERIFYCODE_FAIL:
					MailLog.d("test", "getPicture is failed");
					// On a failed picture load the placeholder drawable is shown for the current
					// mode, so the user can tap refresh again.
					setToDefault();
					break;
				case MSG_SEND_AUTH_CODE_SUCCESS:
					Toast.makeText(MainActivity.this, getResources().getString(R.string.cx_top_sms_msg), Toast.LENGTH_SHORT).show();
					break;
				case MSG_SEND_AUTH_CODE_FAILED:
					// The code from SmsCodeSender is compared with fixed positions of
					// SMS_ERROR_CODES. Index 3 has no branch of its own, so it falls to the final
					// message like any code that is not listed.
					String errorCode = msg.obj.toString();
					MailLog.i("test", "短信验证码返回code： " + errorCode);
					if (errorCode.equals(SmsCodeSender.SMS_ERROR_CODES.get(0))) {
						showErrorMsg(getResources().getString(R.string.cx_top_sms_limit2));
					} else if (errorCode.equals(SmsCodeSender.SMS_ERROR_CODES.get(1))) {
						showErrorMsg(getResources().getString(R.string.cx_top_sms_error));
					} else if (errorCode.equals(SmsCodeSender.SMS_ERROR_CODES.get(2))) {
						showErrorMsg(getResources().getString(R.string.cx_top_sms_limit));
					} else if (errorCode.equals(SmsCodeSender.SMS_ERROR_CODES.get(4))
							| errorCode.equals(SmsCodeSender.SMS_ERROR_CODES.get(5))) {
						showErrorMsg(getResources().getString(R.string.cx_top_sms_limit4));
					} else if (errorCode.equals(SmsCodeSender.SMS_ERROR_CODES.get(6))) {
						showErrorMsg(getResources().getString(R.string.cx_top_sms_limit3));
					} else {
						showErrorMsg(getResources().getString(R.string.cx_top_sms_limit1));
					}
					break;
				case MSG_START_TIMER_CODE:
					// Cancels and resets any running countdown before replacing it; 60000 ms total
					// with 1000 ms ticks gives roughly one label update per second.
					cacelCountDown();
					mCountDownTimer = new CountDownTimerUtils(60000, 1000, mCountDownTimerListener);
					mCountDownTimer.start();
					break;
				case MSG_UMC_AUTO_LOGIN_SUCCESS:
					MailLog.i("test", "success mLoginWay: " + loginType);
					stopLightService();
					clearNotification();
					// Persists the way together with both flags, so the next launch treats the
					// user as logged in and allowed to auto login.
					UserUtils.saveAccoutLoginWay(loginType);
					UserUtils.saveIsAutoLogin(true);
					UserUtils.saveIsLogin(true);
					dismissLoginProgressDialog();
					startPEService();
					mLoginUtilDisp.autoLoginSuccess();
					break;
				case MSG_UMC_AUTO_LOGIN_FAILED:
					// 记录登录认证方式
					UserUtils.saveAccoutLoginWay(loginType);
					UserUtils.saveIsAutoLogin(false);
					// Also cleared in memory, so loginFromNotification in this instance will not
					// try a password auto login afterwards.
					isAutoLogin = false;
					dismissLoginProgressDialog();
					String errorReason = msg.obj.toString();
					showErrorMsg(errorReason);
					break;
				case MSG_UMC_AUTO_LOGIN_INFO_ERROR:
					//CMCC UMC接口
					String mPhoneNumber = UserUtils.getUmcPhoneNumber();
					if (mPhoneNumber != null) {
						UMCSDK.getInstance().logOut(MainActivity.this, mPhoneNumber);
					}
					//记录登录认证方式
					UserUtils.saveAccoutLoginWay(loginType);
					UserUtils.saveIsAutoLogin(false);
					isAutoLogin = false;
					dismissLoginProgressDialog();
					String returnInfo = msg.obj.toString();
					showErrorMsg(returnInfo);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Drives the get-code button: disabled with a seconds-left label while counting down, then
	 * re-enabled with a retry label when the countdown ends.
	 */
	CountDownTimerUtils.CountDownTimerListener mCountDownTimerListener = new CountDownTimerUtils.CountDownTimerListener() {
		@Override
		public void onTick(long secondsUntilFinished) {
			getSmsCode.setEnabled(false);
			getSmsCode.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.cx_smscode_wait_color));
			getSmsCode.setBackgroundResource(R.drawable.cx_smscode_bg);
			// secondsUntilFinished is concatenated directly, so a tick value of 42 shows 42
			// followed by the fixed suffix.
			getSmsCode.setText(secondsUntilFinished + "秒后重试");

		}

		@Override
		public void onFinish() {
			getSmsCode.setEnabled(true);
			getSmsCode.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.login_title_color));
			getSmsCode.setBackgroundResource(R.drawable.cx_selector_smscode);
			getSmsCode.setText(getResources().getString(R.string.cx_smscode_again));
		}
	};

	/**
	 * Picks the dialog text for a failed login. When loginType is the LOGIN_WAY_BY_SMSPWD
	 * constant, a message containing the wrong-username-or-password phrase becomes a
	 * wrong-SMS-code message and a null message shows nothing; in the other case a null message
	 * falls back to the network-timeout string.
	 */
	private void showLoginError(Message msg) {
		if (loginType == LOGIN_WAY_BY_SMSPWD)
		{
			if (msg.obj != null && msg.obj.toString().contains("用户名或密码错误"))
			{
				showErrorMsg("短信验证码错误，请重新输入");
			}
			else
			{
				if (msg.obj != null)
				{
					showErrorMsg(msg.obj.toString());
				}
			}
		}
		else
		{
			if (msg.obj != null) {
				showErrorMsg(msg.obj.toString());
			} else {
				showErrorMsg(getString(R.string.msg_net_timeout));
			}
		}
	}

	/**
	 * 登录结果回调
	 */
	LoginCallback loginCallback = new LoginCallback() {

		// Only posts a message and leaves the UI work to the handler; the static attempt counter
		// goes back to 0 so later failures start counting toward the picture threshold again.
		@Override
		public void onSuccess(String responseData) {
			Log.i("test", "responseData: " + responseData);
			MailLog.d("test", "LoginSuccess");
			handler.sendEmptyMessage(MSG_LOGINDIALOG_ON_SUCCESS);
			LoginUtils.loginAttempts = 0;
		}

		@Override
		public void onError(String errorCode, String errorMsg) {
			MailLog.i("test", "errorCode: " + errorCode);
			Log.e("dbg", "errorCode: " + errorCode);
			//一些错误信息友好化
			String shownMsg = TextUtil.isEmpty(errorMsg) ? getString(R.string.login_error) : errorMsg;
			shownMsg = errorCode.equals("S001") && LOGIN_WAY_BY_SMSPWD.equals(loginType) ? getString(R.string.code_error)
					: shownMsg;
			Message msg = Message.obtain();
			msg.obj = shownMsg;
			//判断是否需要验证码
			if(isNeedVerifyCode(errorCode))
			{
				msg.what = MSG_DISMISS_LOGINDIALOG_VERIFYCODE;
				handler.sendMessage(msg);
			}else{
				msg.what = MSG_DISMISS_LOGINDIALOG;
				handler.sendMessage(msg);
			}
		}

	};

	/**
	 * Order matters here. initParam must run before initView, because initAccountView and
	 * initSmsCodeView read the loaded account, password and isSavePassword, and initParam also
	 * creates mLoginUtilDisp, which the handler needs for any login result.
	 */
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		MailLauncherApplication.getInstance().addActivity(this);
		requestPermission();
		initPush();
		//-----通用变量加载----------------------------
		mContext = this;
		// Read before loginFromNotification below, which only auto logs in while this flag is
		// true.
		isAutoLogin = UserUtils.getIsAutoLogin();
		//-----处理启动参数
		initParam();
		//-----页面初始化----------------------------
		initView();

		//---------------------
		initVersionInfo();
		//---------------------

		//自动登录功能
		if (UserUtils.getIsLogin()) {
			// Runs only when a previous session was recorded as logged in; it may start an auto
			// login and opens the saved mail page.
			loginFromNotification();
		}
		// Measured after the views are set up; windowHeight feeds the SMS panel slide, and the
		// static windowWidth is shared across the app.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		MailLog.i("test", "height: "+windowHeight);
	}

	//申请权限
	private void requestPermission(){
		// All three permissions are requested in one batch with request code 1 when any is
		// missing; onCreate goes on at once without waiting for the user's answer.
		String[] permissions = {
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE
		};
		if(!CheckPermission.hasAllPermissions(this, permissions)){
			Log.d("ccc", "强制开启权限");
			ActivityCompat.requestPermissions(this, permissions, 1);
		}
	}

	/**
	 * isActivityResume gates showErrorMsg, so error dialogs appear only while this screen is in
	 * the foreground.
	 */
	protected void onResume() {
		super.onResume();
		isActivityResume = true;
		MobileAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isActivityResume = false;
		dismissLoginProgressDialog();
		MobileAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * When this instance is reused from a notification tap, the expiry check runs again and the
	 * saved mail page reopens, but only when a login is recorded.
	 */
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		MailLog.i("test", "MainActivity onNewIntent");
		if (newIntent.getBooleanExtra(Constant.COMEFROMNOTIFICATION, false) && UserUtils.getIsLogin()) {
			loginFromNotification();
		}
	}

	/**
	 * Returning from the web view with this request code puts the form back to its initial state
	 * and stops any SMS countdown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case WEBVIEW_REQUEST_CODE:
				//从webview返回
				resetLoginStatus();

				break;
			default:
				break;
		}
	}

	/**
	 * Cancels the countdown before destruction, so its listener stops updating the get-code button
	 * of a finished activity.
	 */
	protected void onDestroy() {
		MailLog.i("test", "MainActivity onDestroy");
		cacelCountDown();
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.img_account_clear:
				MailLog.i("test", "img_account_clear");
				accountEditText.setText("");
				break;

			//点击图片改变登入密码输入框内容
			case R.id.img_seepassword:
				// The toggle flips first, so the event logged and the input type applied both
				// reflect the new state.
				isSeePassword = !isSeePassword;
				if (isSeePassword) {
					CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.SEEPASSWORD);
				} else {
					CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.HIDEPASSWORD);
				}
				//改变密码输入框
				changePasswordInputConfig(isSeePassword);
				break;

			case R.id.img_password_clear:
				MailLog.i("test", "img_password_clear");
				passwordEditText.setText("");
				break;
			//点击图片改变是否保存密码配置文件
			case R.id.img_savepassword:
				// Only changes the in-memory choice and the checkbox image; the choice is
				// persisted by saveLoginSuccessInfo after a successful password login.
				isSavePassword = !isSavePassword;
				if (!isSavePassword) {
					CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.CANCLESAVEPASSWORD);
				} else {
					CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.SETSAVEPASSWORD);
				}
				//改变保存密码图片
				changePasswordConfigImg(isSavePassword);
				break;
			//跳转忘记密码页面
			case R.id.txt_toforgetpasswordpage:
				if (!NetManager.isNetAvailable(MainActivity.this)) {
					showErrorMsg(getString(R.string.msg_net_invaliable));
				} else {
					// The second argument adds the COMEFROMCMCC extra to the intent; the network
					// check above keeps the page from opening offline.
					jumpToWebViewActivity("https://mail.10086.cn/s?func=umc:rdirectTo&optype=10&_fv=66", true);
					CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.FORGETPASSWORD);
				}

				break;
			case R.id.txt_refresh_valifycodepic://刷新验证码
				// This refresh button sits in the account form, so it always asks for an
				// account-mode picture.
				getVerifyCode(LOGIN_WAY_BY_PWD);
				break;
			case R.id.btn_login:
				// loginType must be set before doLogin, because checkAccountAndPassWord and
				// doLogin both branch on it.
				loginType = LOGIN_WAY_BY_PWD;
				doLogin(MainActivity.this);
				CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.ACCOUNTLOGIN);
				break;

			//请求短信验证码登录
			case R.id.btn_sms_login_type:
				showSmsLoginView();
				isSmsViewShow = true;
				MailLog.i("test", "height: "+smsLoginType.getHeight());
				// Opening the SMS panel stops the app's own auto-login service so it does not race
				// with the manual login.
				stopLightService();
				break;
			case R.id.btn_umc_auto_login:
				if(!NetManager.isNetAvailable(MainActivity.this)){
					Toast.makeText(MainActivity.this, R.string.msg_net_invaliable, Toast.LENGTH_SHORT).show();
				}else{
					// Cookies are cleared and the phone-number way is stored before the UMC flow
					// starts; the result cases in the handler persist loginType again.
					CookieConfig.clearCookies();
					loginType = LOGIN_WAY_BY_PHONENUMBER;
					UserUtils.saveAccoutLoginWay(loginType);
					MailLog.i("test", "mLoginWay: "+loginType);
					mUMCAutoLoginUtils.startAutoLogin();
					CustomerEventUtils.onClickEvent(this, CustomerEventUtils.MOBILE_AUTO_LOGIN);
				}
				break;
			case R.id.text_register:
				// 跳转到注册页面
				if (!NetManager.isNetAvailable(MainActivity.this)) {
					showErrorMsg(getString(R.string.msg_net_invaliable));
				} else {
					jumpToWebViewActivity("https://mail.10086.cn/s?func=umc:rdirectTo&optype=2&_fv=66", true);
					CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.REGISTERED);
				}
				break;
			case R.id.text_login_cancle:
				hideSmsLoginView();
				break;
			case R.id.img_phone_number_clear:
				phoneNumberEditText.setText("");
				break;
			case R.id.text_get_sms_code:
				// With isAutoLogin false, doSendAuthCode shows its empty-number prompt; the old
				// code is cleared so it is not submitted with a new request.
				isAutoLogin = false;
				smsCodeEditText.setText("");
				doSendAuthCode();

				CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.GETCODE);
				break;
			case R.id.img_sms_code_clear:
				smsCodeEditText.setText("");
				break;
			case R.id.txt_sms_refresh_valifycodepic://刷新验证码
				getVerifyCode(LOGIN_WAY_BY_SMSPWD);
				break;
			case R.id.btn_sms_login:
				loginType = LOGIN_WAY_BY_SMSPWD;
				// An SMS login also turns off isAutoLogin, so loginFromNotification in this
				// instance will not start a password auto login.
				isAutoLogin = false;
				doLogin(MainActivity.this);
				CustomerEventUtils.onClickEvent(mContext, CustomerEventUtils.SMSLOGIN);
				break;
		}
	}

	/**
	 * The SMS form reuses the listener classes of the account form; those listeners check
	 * isSmsViewShow to decide which fields to read. The panel starts GONE and is brought in by
	 * showSmsLoginView.
	 */
	private void initSmsView(){
		smsLogin = (Button) findViewById(R.id.btn_sms_login);
		smsLoginCancle = (TextView) findViewById(R.id.text_login_cancle);
		smsLoginView = findViewById(R.id.view_sms_login);
		getSmsCode = (TextView) findViewById(R.id.text_get_sms_code);
		img_phone_number_clear = (ImageView) findViewById(R.id.img_phone_number_clear);
		img_sms_code_clear = (ImageView) findViewById(R.id.img_sms_code_clear);

		phoneNumberEditText = (EditText) findViewById(R.id.edit_phone_number);
		smsCodeEditText = (EditText) findViewById(R.id.edit_sms_code);
		phoneNumberEditText.addTextChangedListener(new EditAccountChangedListener());
		phoneNumberEditText.setOnFocusChangeListener(new EditAccountFocusChangeListener());
		smsCodeEditText.addTextChangedListener(new EditPwdChangedListener());
		smsCodeEditText.setOnFocusChangeListener(new EditPwdFocusChangeListener());

		rl_sms_verifycode = (RelativeLayout) findViewById(R.id.rl_sms_verifycode);
		smsVerifyPicture = (ImageView) findViewById(R.id.img_sms_valifycodepic);
		smsVerifycodeEditText = (EditText) findViewById(R.id.edt_sms_msgvalifycode);
		// The picture-code field shares the account watcher, whose SMS branch copies its text into
		// smsVerifyCode while a picture is required.
		smsVerifycodeEditText.addTextChangedListener(new EditAccountChangedListener());
		smsRefreshVerifycode = (TextView) findViewById(R.id.txt_sms_refresh_valifycodepic);
		sms_txt_prompt = (TextView) findViewById(R.id.txt_sms_input_tip);
		//字体颜色
		sms_txt_prompt.setText(Html.fromHtml("请输入正确答案前的<font color=\"#e40177\">字母或数字</font>:"));

		smsLogin.setOnClickListener(this);
		smsLoginCancle.setOnClickListener(this);
		getSmsCode.setOnClickListener(this);
		img_phone_number_clear.setOnClickListener(this);
		img_sms_code_clear.setOnClickListener(this);
		smsRefreshVerifycode.setOnClickListener(this);
		// Registering a listener makes the panel clickable, so taps on its empty areas are
		// absorbed; onClick has no case for its id.
		smsLoginView.setOnClickListener(this);
		smsLoginView.setVisibility(View.GONE);
	}
	/**
	 * 初始化帐号登入id
	 */
	private void initAccountView(){

		// Starts with the button disabled. The setText calls below also fire the text watchers
		// attached in initView, which re-read the fields and may enable the button.
		setLoginButtonPause(LOGIN_WAY_BY_PWD);
		//有保存密码
		if (isSavePassword) {
			//展示信息
			if (!TextUtil.isEmpty(account)) {
				accountEditText.setText(account);
				//帐号密码都已保存，可直接登录
				if (!TextUtil.isEmpty(password)) {
					passwordEditText.setText(password);
					setLoginButtonResume(LOGIN_WAY_BY_PWD);
				} else {
					passwordEditText.setText("");
				}
			} else {
				accountEditText.setText("");
				passwordEditText.setText("");
			}
		}
		//没有保存密码
		else {
			if (!TextUtil.isEmpty(account)) {
				accountEditText.setText(account);
			} else {
				accountEditText.setText("");
			}
			passwordEditText.setText("");
		}

	}
	/**
	 * 初始化短信登入id
	 */
	private void initSmsCodeView(){
		// A null stored phone number becomes an empty string, so the field shows its hint and
		// later equals() checks on it do not meet null.
		setLoginButtonPause(LOGIN_WAY_BY_SMSPWD);

		if(phoneNumberAccount == null){
			phoneNumberAccount = "";
		}
		phoneNumberEditText.setText(phoneNumberAccount);
		phoneNumberEditText.setHint(getResources().getString(R.string.hint_smscode_text));
		smsCodeEditText.setText("");
		//不改editText就不好显示设置为默认的hint
		smsCodeEditText.setHint(getResources().getString(R.string.hint_smscode));

		// All clear icons start hidden; the focus and text listeners show them again once a field
		// has content.
		img_password_clear.setVisibility(View.GONE);
		img_phone_number_clear.setVisibility(View.GONE);
		img_sms_code_clear.setVisibility(View.GONE);
	}

	/**
	 * Sets the mode state first, shows the transparent overlay to catch taps behind the panel,
	 * then slides the panel from windowHeight pixels down to 0 over 500 ms.
	 */
	private void showSmsLoginView(){
		isSmsViewShow = true;
		loginType = LOGIN_WAY_BY_SMSPWD;

		smsLoginView.setVisibility(View.VISIBLE);
		transparent_view.setClickable(true);
		transparent_view.setVisibility(View.VISIBLE);
		main_view.setClickable(false);

		ObjectAnimator inAnim = ObjectAnimator.ofFloat(smsLoginView, "translationY",
				new float[] { windowHeight, 0 });
		inAnim.setDuration(500);
		inAnim.start();

	}

	/**
	 * Account mode returns at once and the overlay is removed immediately, while the panel slides
	 * back down over 500 ms and stays VISIBLE off screen.
	 */
	private void hideSmsLoginView(){
		MailLog.i("test", "hideSmsLoginView" );
		isSmsViewShow = false;
		loginType = LOGIN_WAY_BY_PWD;

		transparent_view.setClickable(false);
		transparent_view.setVisibility(View.GONE);

		ObjectAnimator outAnim = ObjectAnimator.ofFloat(smsLoginView, "translationY",
				new float[] { 0, windowHeight});
		outAnim.setDuration(500);
		outAnim.start();
		outAnim.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				MailLog.i("test", "onAnimationEnd");
			}
		});
	}



	/**
	 * 读取启动参数及本地保存的登录信息
	 */
	private void initParam() {
		// A silent-login launch only records an analytics event; every other launch copies the
		// notification flag and message id into static LoginUtilDisp fields, and cf=wd sends a
		// clear broadcast.
		Intent intent = getIntent();
		if (intent != null ) {
			if (intent.getBooleanExtra(Constant.COMEFROMSLIENTLOING, false)) {
				CustomerEventUtils.onClickEvent(MainActivity.this, CustomerEventUtils.CALL_QLB_APP_SUCCESS);
			} else {
				String strUri = intent.getDataString();
				if (!StringUtil.isNullOrEmpty(strUri)) {
					// A URI containing this host only logs the current
					// LoginUtilDisp.targetMailLink; the link is not assigned in this method.
					if (strUri.contains("y.carrier.example")) {
						MailLog.d("test", "initParam targetMailLink::" + LoginUtilDisp.targetMailLink);
					}
				}
				LoginUtilDisp.comeFromNotification = intent.getBooleanExtra(Constant.COMEFROMNOTIFICATION, false);
				LoginUtilDisp.notificationMID = intent.getStringExtra(Constant.NOTIFICATION_MID);
				MailLog.d("test", "comeFromNotification:" + LoginUtilDisp.comeFromNotification);
				MailLog.d("test", "notificationMID:" + LoginUtilDisp.notificationMID);
				if ("wd".equals(intent.getStringExtra("cf"))) {
					sendBroadcast(new Intent("cn.evledex.maillauncher.clear"));
				}
			}
		}

		String action = intent.getAction();
		MailLog.i("test", "intent.getAction: " +action);
		// Only a VIEW intent is inspected; from=H5 in its query string sets the static isFromH5
		// flag.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			MailLog.i("test", "intent uri: " + uri.toString());
			if (uri != null) {
				String from = uri.getQueryParameter("from");
				MailLog.i("test", "from: " + from);
				if (!StringUtil.isNullOrEmpty(from) && "H5".equals(from)) {
					isFromH5 = true;
				}
			}
		}

		account = UserUtils.getUserAccount();
		password = UserUtils.getUserPassword();
		phoneNumberAccount = UserUtils.getPhoneAccount();
		MailLog.i("test", "phoneNumberAccount: " + phoneNumberAccount);
		// An empty stored way falls back to the password mode, so the later equals() calls on
		// loginType have a value to work with.
		loginType = UserUtils.getAccoutLoginWay();
		if(TextUtil.isEmpty(loginType)){
			loginType = LOGIN_WAY_BY_PWD;
		}

		isSavePassword = getPasswordConfig();
		// Both helpers receive this handler, so their results come back as the MSG_ codes handled
		// above.
		mLoginUtilDisp = new LoginUtilDisp(handler, this);
		mUMCAutoLoginUtils = new UmcAutoLoginUtils(handler, this);
	}

	/**
	 * init widgets
	 */
	private void initView() {

		// Binds the views and listeners first, then runs initSmsView, initAccountView and
		// initSmsCodeView; the last two set field text, which fires the watchers attached here.
		main_view = (ScrollView) findViewById(R.id.main_view);
		transparent_view = findViewById(R.id.transparent_view);
		//保存密码
		savePassword = (ImageView) findViewById(R.id.img_savepassword);
		//看密码
		seePassword = (ImageView) findViewById(R.id.img_seepassword);

		loginButton = (Button) findViewById(R.id.btn_login);
		smsLoginType = (Button) findViewById(R.id.btn_sms_login_type);

		loginButton.setOnClickListener(this);
		smsLoginType.setOnClickListener(this);

		mailType = (TextView) findViewById(R.id.txt_mailType);
		// The domain suffix is fixed here; the account field holds only the part before it.
		mailType.setText("@mailbox.example");

		accountEditText = (EditText) findViewById(R.id.edt_account);
		passwordEditText = (EditText) findViewById(R.id.edt_password);
		accountEditText.addTextChangedListener(new EditAccountChangedListener());
		accountEditText.setOnFocusChangeListener(new EditAccountFocusChangeListener());

		passwordEditText.addTextChangedListener(new EditPwdChangedListener());
		passwordEditText.setOnFocusChangeListener(new EditPwdFocusChangeListener());

		img_account_clear = (ImageView) findViewById(R.id.img_account_clear);
		img_password_clear = (ImageView) findViewById(R.id.img_password_clear);
		umcAutoLogin = (Button) findViewById(R.id.btn_umc_auto_login);
		register = (TextView) findViewById(R.id.text_register);
		//忘记密码
		forgetPassword = (TextView) findViewById(R.id.txt_toforgetpasswordpage);
		version = (TextView) findViewById(R.id.text_version);

		verifyPicture = (ImageView) findViewById(R.id.img_valifycodepic);
		verifycodeEditText = (EditText) findViewById(R.id.edt_msgvalifycode);
		verifycodeEditText.addTextChangedListener(new EditAccountChangedListener());
		refreshVerifycode = (TextView) findViewById(R.id.txt_refresh_valifycodepic);
		rl_verifycode = (RelativeLayout) findViewById(R.id.rl_verifycode);
		llyt_savepassword = (LinearLayout) findViewById(R.id.llyt_savepassword);

		// Shows the save-password state that initParam loaded from storage.
		changePasswordConfigImg(isSavePassword);

		refreshVerifycode.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		register.setOnClickListener(this);
		savePassword.setOnClickListener(this);
		seePassword.setOnClickListener(this);

		umcAutoLogin.setOnClickListener(this);

		img_account_clear.setOnClickListener(this);
		img_password_clear.setOnClickListener(this);

		// onClick has no case for this view; the listener only makes the overlay absorb taps
		// behind the SMS panel.
		transparent_view.setOnClickListener(this);

		initSmsView();
		initAccountView();
		initSmsCodeView();
	}

	/**
	 * 做登录逻辑之前的最后一层判断，把不合法的名字拦截到前面
	 * 判断是不是合法的用户名
	 * 判断是不是有网络
	 * post逻辑之前一定做好网络的连接判断，如果没有网络的话，不能进行提交动作
	 */
	private void doLogin(final Context mContext) {
		// The parameter is unused in the body. Without a network, the same MSG_DISMISS_LOGINDIALOG
		// path as a failed login is used, so it also clears the stored auto-login flag; otherwise
		// the progress dialog is shown before the request starts.
		MailLog.i("test", "doLogin");
		MailLog.i("test", "logintype： "+loginType);


		if (checkAccountAndPassWord()) {

			//这里做一个网络判断
			if(!NetManager.isNetAvailable(MainActivity.this)){
				Message msg = Message.obtain();
				msg.obj = getString(R.string.msg_net_invaliable);
				msg.what = MSG_DISMISS_LOGINDIALOG;
				handler.sendMessage(msg);
				MailLog.d("test", "network is failed");
			}else{
				//开始登录,
				handler.sendEmptyMessage(MSG_SHOW_LOGINDIALOG);

				//换了帐号时先解绑推送
				MailLog.i("test", "pns check");
				// account and phoneNumberAccount were just refreshed by checkAccountAndPassWord,
				// so they are non-null; push is unbound when they differ from the last logged-in
				// account.
				String userId = UserUtils.getLoginAccount();

				if(LOGIN_WAY_BY_SMSPWD.equals(loginType)){
					if (!phoneNumberAccount.equals(userId)) {
						unbindPush();
					}

					// When a picture is pending, the request goes through doLoginWithVerifycode,
					// which uses create instead of createWithContext and does not call
					// setSkipNotify.
					if(smsLoginWithVerifycode)
					{
						//带验证码登录
						doLoginWithVerifycode(phoneNumberAccount, smsCode, smsAgentId, smsVerifyCode);
					}
					else
					{
						// A pending target mail link from a launch intent is attached, so the
						// login can lead straight to that mail.
						if(LoginUtilDisp.targetMailLink!=null){
							LoginUtils.createWithContext(loginCallback, this).setSkipNotify(false)
									.setTargetMail(LoginUtilDisp.targetMailLink)
									.login(phoneNumberAccount, smsCode);
						}else{
							LoginUtils.createWithContext(loginCallback, this).setSkipNotify(false).
									login(phoneNumberAccount, smsCode);
						}
					}

				} else if(LOGIN_WAY_BY_PWD.equals(loginType)){
					// Reached only for the PWD way; a PHONENUMBER loginType passes validation but
					// starts no request in this method.
					if (!account.equals(userId)) {
						unbindPush();
					}
					if(accountLoginWithVerifycode)
					{
						//带验证码登录
						doLoginWithVerifycode(account, password, accountAgentid, accountVerifycode);
					}
					else
					{
						if(LoginUtilDisp.targetMailLink!=null){
							LoginUtils.createWithContext(loginCallback, this).setSkipNotify(false)
									.setTargetMail(LoginUtilDisp.targetMailLink)
									.login(account, password);
						}else{
							LoginUtils.createWithContext(loginCallback, this).setSkipNotify(false).
									login(account, password);
						}
					}
				}
			}
		}
	}

	/**
	 * Short-circuit evaluation means checkAccount and checkPassWord run only when both fields are
	 * filled, so each attempt shows at most one error dialog.
	 */
	private boolean checkAccountAndPassWord() {
		boolean falgCheck = false;
		if (LOGIN_WAY_BY_SMSPWD.equals(loginType)) {
			falgCheck = isSmsComplete();
		} else {
			falgCheck = isAccountInfoComplete() && checkAccount() && checkPassWord();
		}
		return falgCheck;
	}

	/**
	 * As a side effect, refreshes account, password and, when needed, accountVerifycode from the
	 * fields. Example: account "a" with an empty password shows the password prompt and returns
	 * false.
	 */
	private boolean isAccountInfoComplete() {
		boolean isAccountInfoComplete = false;
		MailLog.i("test", "isAccountInfoComplete");

		account = accountEditText.getText().toString();
		password = passwordEditText.getText().toString();

		if (TextUtil.isEmpty(account)) {
			showErrorMsg("请输入别名或手机号码");
		} else if (TextUtil.isEmpty(password)) {
			showErrorMsg("请输入邮箱密码");
		} else {
			if (accountLoginWithVerifycode) {
				accountVerifycode = verifycodeEditText.getText().toString();
				if (TextUtil.isEmpty(accountVerifycode)) {
					showErrorMsg(getResources().getString(R.string.title_getverifycode));
					return isAccountInfoComplete;
				}
			}
			isAccountInfoComplete = true;
		}
		return isAccountInfoComplete;
	}

	/**
	 * Same pattern as isAccountInfoComplete: it refreshes phoneNumberAccount, smsCode and, when
	 * needed, smsVerifyCode, and shows the first missing-field prompt it finds.
	 */
	private boolean isSmsComplete() {
		boolean isSmsComplete = false;
		MailLog.i("test", "isSmsComplete");
		phoneNumberAccount = phoneNumberEditText.getText().toString();
		smsCode = smsCodeEditText.getText().toString();

		if (TextUtil.isEmpty(phoneNumberAccount)) {
			showErrorMsg("请输入手机号码");
		} else if (TextUtil.isEmpty(smsCode)) {
			showErrorMsg("请输入短信验证码");
		} else {
			if (smsLoginWithVerifycode) {
				smsVerifyCode = smsVerifycodeEditText.getText().toString();
				if (TextUtil.isEmpty(smsVerifyCode)) {
					showErrorMsg("请输入图片验证码");
					return isSmsComplete;
				}
			}
			isSmsComplete = true;
		}
		return isSmsComplete;
	}

	/**
	 * CheckAccountFormat returns "0" for a valid name; any other result is the message to display.
	 */
	private boolean checkAccount() {
		boolean validUserName = false;
		String result = CheckAccountFormat.checkUserName(account);
		if ("0".equals(result)) {
			validUserName = true;
		} else {
			showErrorMsg(result);
			validUserName = false;
		}
		return validUserName;
	}

	/**
	 * The password check also receives the account, and it only runs after checkAccount has
	 * passed.
	 */
	private boolean checkPassWord() {
		boolean validPassWord = false;
		MailLog.i("test", "checkPassWord");
		String result = CheckAccountFormat.checkPassword(password, account);
		if ("0".equals(result)) {
			validPassWord = true;
		} else {
			showErrorMsg(result);
			validPassWord = false;
		}
		return validPassWord;
	}

	/**
	 * 退出pns服务
	 */
	private void unbindPush() {
		//清除推送
		String pushPhoneNumber = CookieConfig.getPushPhoneNumberFor(UserUtils.getUserAccount());
		// The push number is looked up for the previously stored account, not the one being typed;
		// nothing is unbound when no number is stored.
		if (!TextUtil.isEmpty(pushPhoneNumber)) {
			//退出推送解绑之前，不进行自动登录
			MailLauncherApplication.isPushUnbinding = true;
			pushManager.unBindUid(pushPhoneNumber);
		}
	}

	/**
	 * 帐号密码方式且保存了帐号和密码时自动登录
	 */
	private void autoLogin() {
		// Only the password mode with saving on and both values present triggers doLogin;
		// loginType here was already given a value by initParam.
		MailLog.i("test", "autoLogin");

		if (loginType.equals(LOGIN_WAY_BY_PWD) && isSavePassword) {
			if (!TextUtil.isEmpty(account) && !TextUtil.isEmpty(password)) {
				doLogin(MainActivity.this);
			}
		}
	}

	/**
	 * 登录态过期时自动登录，有保存的邮件地址时打开webview
	 */
	private void loginFromNotification() {
		// Example: with expireTime 3,000,000 and a login stored 3,600,000 ms ago the session
		// counts as expired, and autoLogin runs if isAutoLogin; a missing time also counts as
		// expired. The saved mail URL opens right away without waiting for the asynchronous login.
		MailLog.i("test", "loginFromNotification");
		long currentTime = System.currentTimeMillis();
		String loginTime = UserUtils.getLoginTime();
		if ((loginTime == null || (loginTime != null && currentTime - Long.parseLong(loginTime) > expireTime))
				&& isAutoLogin) {
			autoLogin();
		}
		String mailUrl = UserUtils.getMailUrl();
		if (mailUrl != null) {
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", mailUrl);
			startActivity(intent);
		}
	}

	/**
	 * 监听返回键点击事件
	 */
	private void appExit() {

		// Back first closes the SMS panel. Otherwise, a press at t shows the toast, a press at
		// t+1500 exits, and a press at t+2500 shows the toast again; exiting also clears the
		// auto-login flag.
		if (isSmsViewShow) {
			hideSmsLoginView();
		} else {
			//按两次返回键推出程序
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				UserUtils.saveIsAutoLogin(false);
				MailLauncherApplication.getInstance().exitApp();
			}
		}
	}

	/**
	 * Back key-down events are consumed so appExit decides what happens; all other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			//监听返回键点击事件
			appExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保密码
	 */
	private void savePasswordConfig(Boolean isSavePassword) {
		UserUtils.saveIsSavePassword(isSavePassword);
	}

	/**
	 * 是否保存密码
	 */
	private Boolean getPasswordConfig() {
		return UserUtils.getIsSavePassword();
	}

	/**
	 * change the image pic when the config is updating
	 */
	private void changePasswordConfigImg(Boolean isSavePassword) {
		// Boxed parameter, so a null argument would fail on unboxing; the only callers in this
		// class pass the primitive field.
		if (isSavePassword) {
			savePassword.setImageResource(R.mipmap.cx_check_on);
		} else {
			savePassword.setImageResource(R.mipmap.cx_check_off);
		}
	}

	/**
	 * 显示登录进度框
	 */
	private void showLoginProgressDialog() {

		// Skipped while finishing. The dialog is created once and reused, and each show installs a
		// key listener that swallows back, so the login cannot be cancelled from the dialog.
		if (!isFinishing()) {

			if (progressDialog == null) {
				progressDialog = new LoadingDialog(this, "正在登录...");
			}
			// 登录时监听back键
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (progressDialog != null && progressDialog.isShowing()) {
							Toast.makeText(MainActivity.this, "正在登录中，请稍后...", Toast.LENGTH_SHORT).show();
						}
						return true;
					}
					return false;
				}
			});
			progressDialog.show();
		}
	}

	/**
	 * 关闭登录进度框
	 */
	private void dismissLoginProgressDialog() {
		// Safe to call when nothing is showing, which is why the failure paths and onPause call it
		// without checking.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Works only while resumed, because committing a fragment transaction after the state is saved
	 * throws; messages arriving at other times are only logged. An existing errorDialog is removed
	 * in the same transaction so one dialog shows at a time.
	 */
	@SuppressLint("NewApi")
	public void showErrorMsg(String errorMsg) {
		MailLog.d("test", "errorMsg:" + errorMsg);
		if (isActivityResume) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment prev = getFragmentManager().findFragmentByTag("errorDialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ConfirmDialogFragment newFragment = new ConfirmDialogFragment();
			newFragment.setMessage(errorMsg);
			newFragment.show(ft, "errorDialog");
		}
	}

	/**
	 * Any type other than PWD, including PHONENUMBER, is treated as the SMS form; the typed code
	 * is cleared because a new picture is coming.
	 */
	public void showVerifyPic(String type) {
		if (LOGIN_WAY_BY_PWD.equals(type)) {
			accountLoginWithVerifycode = true;
			rl_verifycode.setVisibility(View.VISIBLE);
			verifycodeEditText.setText("");
		} else {
			smsLoginWithVerifycode = true;
			rl_sms_verifycode.setVisibility(View.VISIBLE);
			smsVerifycodeEditText.setText("");
		}
	}

	/**
	 * Both rows are hidden and both flags cleared together, so the next login in either mode
	 * starts without a picture code.
	 */
	private void hideAllVerifyPic() {
		hideAccountVerifyPic();
		hideSmsVerifyPic();
	}

	private void hideAccountVerifyPic() {
		rl_verifycode.setVisibility(View.GONE);
		accountLoginWithVerifycode = false;
	}

	private void hideSmsVerifyPic() {
		rl_sms_verifycode.setVisibility(View.GONE);
		smsLoginWithVerifycode = false;
	}

	/**
	 * 清除通知
	 */
	private void clearNotification() {
		// Called on each success path, so stale notifications disappear once the user is logged
		// in.
		NotificationUtil.getInstance().init(MainActivity.this).cancelAll();
	}

	/**
	 * 初始化版本信息
	 */
	private void initVersionInfo() {
		version.setText(getString(R.string.label_copyright) + "v" + PackageUtils.getInstance(MainActivity.this).getVersionName());
	}

	/**
	 * For the PHONENUMBER way neither picture is updated.
	 */
	private void refreshVerifycode() {
		if(LOGIN_WAY_BY_PWD.equals(loginType)){
			verifyPicture.setImageBitmap(accountVerifyPic);
		}
		else if(LOGIN_WAY_BY_SMSPWD.equals(loginType)){
			smsVerifyPicture.setImageBitmap(smsVerifyPic);
		}
	}

	private void setToDefault() {
		if(LOGIN_WAY_BY_PWD.equals(loginType)){
			verifyPicture.setImageResource(R.drawable.verifycode);
		}
		else if(LOGIN_WAY_BY_SMSPWD.equals(loginType)){
			smsVerifyPicture.setImageResource(R.drawable.verifycode);
		}
	}

	/**
	 * Side effect: increments the static LoginUtils.loginAttempts for retry codes. A picture is
	 * needed for PRE_VERIFY_CODES or once attempts reach 5; for example, the fifth retry-code
	 * failure raises the counter to 5 and returns true. loginCallback.onSuccess resets the counter
	 * to 0.
	 */
	private boolean isNeedVerifyCode(String errorCode) {
		if(LoginUtils.RETRY_CODES.contains(errorCode)) {
			LoginUtils.loginAttempts++;
		}

		if(LoginUtils.PRE_VERIFY_CODES.contains(errorCode) || LoginUtils.loginAttempts>=5){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Without a network only a toast appears. The callback stores the agent id, bitmap and
	 * need-picture flag for the captured loginWay, then posts MSG_GETVERIFYCODE_SUCCESS so the
	 * handler displays the picture.
	 */
	public void getVerifyCode(final String loginWay) {
		if(!NetManager.isNetAvailable(MainActivity.this)){
			Toast.makeText(MainActivity.this, R.string.msg_net_invaliable, Toast.LENGTH_SHORT).show();
		}
		else
		{
			CodeImageLoader.create(new CodeImageLoader.ImageCallback() {
				@Override
				public void onSuccess(String agentId, Bitmap bitmap) {
					if(LOGIN_WAY_BY_PWD.equals(loginWay)){
						accountAgentid = agentId;
						accountVerifyPic = bitmap;
						accountLoginWithVerifycode = true;
					}else if(LOGIN_WAY_BY_SMSPWD.equals(loginWay)){
						smsAgentId = agentId;
						smsVerifyPic = bitmap;
						smsLoginWithVerifycode = true;
					}
					handler.sendEmptyMessage(MSG_GETVERIFYCODE_SUCCESS);
					MailLog.d("test", "agentid:" + agentId);
				}

				@Override
				public void onError(String errorMsg) {
					handler.sendEmptyMessage(MSG_GETVERIFYCODE_FAIL);
					MailLog.d("test", "errorMsg:" + errorMsg);
				}
			}).loadImageAsync();
		}


	}

	// 监听帐号改变操作
	public class EditAccountChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Attached to the account field, the phone field and both picture-code fields. It ignores
		 * which view changed and re-reads the fields of the visible mode; the button is enabled
		 * only when the cached password or smsCode from the other watcher is also non-empty.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			//帐号密码登入
			if(!isSmsViewShow){
				account = accountEditText.getText().toString();
				if (!StringUtil.isNullOrEmpty(account)) {
					img_account_clear.setVisibility(View.VISIBLE);
					if(!StringUtil.isNullOrEmpty(password)){
						setLoginButtonResume(LOGIN_WAY_BY_PWD);
					}
				} else {
					img_account_clear.setVisibility(View.GONE);
					setLoginButtonPause(LOGIN_WAY_BY_PWD);
				}
				if(accountLoginWithVerifycode)
				{
					accountVerifycode = verifycodeEditText.getText().toString();
				}
			}
			//短信登入
			else{
				phoneNumberAccount = phoneNumberEditText.getText().toString();
				if (!StringUtil.isNullOrEmpty(phoneNumberAccount)) {
					img_phone_number_clear.setVisibility(View.VISIBLE);
					if(!StringUtil.isNullOrEmpty(smsCode)){
						setLoginButtonResume(LOGIN_WAY_BY_SMSPWD);
					}
				} else {
					img_phone_number_clear.setVisibility(View.GONE);
					setLoginButtonPause(LOGIN_WAY_BY_SMSPWD);
				}
				if(smsLoginWithVerifycode){
					smsVerifyCode = smsVerifycodeEditText.getText().toString();
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}


	// 监听帐号框失去焦点
	public class EditAccountFocusChangeListener implements View.OnFocusChangeListener {
		/**
		 * Shows the clear icon on focus only if the field has text, and hides it when focus
		 * leaves; isSmsViewShow selects which icon is affected.
		 */
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				//帐号密码登入
				if(!isSmsViewShow){
					String account = accountEditText.getText().toString();
					if (account != null && account.length() > 0) {
						img_account_clear.setVisibility(View.VISIBLE);
					} else {
						img_account_clear.setVisibility(View.GONE);
					}
				}
				//短信登入
				else{
					String phoneNumber = phoneNumberEditText.getText().toString();
					if (phoneNumber != null && phoneNumber.length() > 0) {
						img_phone_number_clear.setVisibility(View.VISIBLE);
					} else {
						img_phone_number_clear.setVisibility(View.GONE);
					}
				}
			} else {
				if(!isSmsViewShow){
					img_account_clear.setVisibility(View.GONE);
				}
				else{
					img_phone_number_clear.setVisibility(View.GONE);
				}
			}
		}
	}


	// 监听密码改变事件
	public class EditPwdChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Mirror of EditAccountChangedListener for the password and SMS-code fields: the button is
		 * enabled only when the cached account or phone number is also non-empty, and disabled
		 * whenever this field becomes empty.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			//帐号密码登入
			if(!isSmsViewShow){
				password = passwordEditText.getText().toString();
				MailLog.i("test", "password changed");
				if (!StringUtil.isNullOrEmpty(password)) {
					img_password_clear.setVisibility(View.VISIBLE);
					if(!StringUtil.isNullOrEmpty(account)){
						setLoginButtonResume(LOGIN_WAY_BY_PWD);
					}
				} else {
					img_password_clear.setVisibility(View.GONE);
					setLoginButtonPause(LOGIN_WAY_BY_PWD);
				}
			}
			//短信登入
			else{
				smsCode = smsCodeEditText.getText().toString();
				MailLog.i("test", "smsCode changed");
				if (!StringUtil.isNullOrEmpty(smsCode)) {

					img_sms_code_clear.setVisibility(View.VISIBLE);
					if(!StringUtil.isNullOrEmpty(phoneNumberAccount)){
						setLoginButtonResume(LOGIN_WAY_BY_SMSPWD);
					}
				} else {
					img_sms_code_clear.setVisibility(View.GONE);
					setLoginButtonPause(LOGIN_WAY_BY_SMSPWD);
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * The parameter shadows the loginType field. Only the button of the given mode changes, and
	 * any other value changes nothing.
	 */
	private void setLoginButtonResume(String loginType){
		if(loginType.equals(LOGIN_WAY_BY_PWD)){
			loginButton.setClickable(true);
			loginButton.setBackgroundResource(R.drawable.selector_login);
		}
		else if(loginType.equals(LOGIN_WAY_BY_SMSPWD)){
			smsLogin.setClickable(true);
			smsLogin.setBackgroundResource(R.drawable.selector_login);
		}
	}

	/**
	 * Disabling means making the button non-clickable and switching its background; the text
	 * watchers call this whenever a required field becomes empty.
	 */
	private void setLoginButtonPause(String loginType){
		if(loginType.equals(LOGIN_WAY_BY_PWD)){
			loginButton.setClickable(false);
			loginButton.setBackgroundResource(R.drawable.cx_login_unable);
		}
		else if(loginType.equals(LOGIN_WAY_BY_SMSPWD)){
			smsLogin.setClickable(false);
			smsLogin.setBackgroundResource(R.drawable.cx_login_unable);
		}
	}


	/**
	 * Sends the typed picture code with its agent id and reuses loginCallback, so success and
	 * failure go through the same handler messages as a plain login.
	 */
	public void doLoginWithVerifycode(String account, String password, String agentId, String verifycode) {
		if (LoginUtilDisp.targetMailLink != null) {
			LoginUtils.create(loginCallback).setTargetMail(LoginUtilDisp.targetMailLink).loginWithVerifyCode(account,password,agentId,verifycode);
		} else {
			LoginUtils.create(loginCallback).loginWithVerifyCode(account,password,agentId,verifycode);
		}
	}


	// 监听密码框失去焦点
	public class EditPwdFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus it runs the same checks as the text watcher, so the button state is
			// corrected even if the cached values changed without typing.
			if (hasFocus) {
				if(!isSmsViewShow){
					password = passwordEditText.getText().toString();
					MailLog.i("test", "password changed");
					if (!StringUtil.isNullOrEmpty(password)) {
						img_password_clear.setVisibility(View.VISIBLE);
						if(!StringUtil.isNullOrEmpty(account)){
							setLoginButtonResume(LOGIN_WAY_BY_PWD);
						}
					} else {
						img_password_clear.setVisibility(View.GONE);
						setLoginButtonPause(LOGIN_WAY_BY_PWD);
					}
				}
				else{
					smsCode = smsCodeEditText.getText().toString();
					MailLog.i("test", "smsCode changed");
					if (!StringUtil.isNullOrEmpty(smsCode)) {

						img_sms_code_clear.setVisibility(View.VISIBLE);
						if(!StringUtil.isNullOrEmpty(phoneNumberAccount)){
							setLoginButtonResume(LOGIN_WAY_BY_SMSPWD);
						}
					} else {
						img_sms_code_clear.setVisibility(View.GONE);
						setLoginButtonPause(LOGIN_WAY_BY_SMSPWD);
					}
				}
			} else {
				if(!isSmsViewShow){
					img_password_clear.setVisibility(View.GONE);
				}
				else{
					img_sms_code_clear.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * @Description: 发送短信验证码
	 */
	public void doSendAuthCode() {
		// An empty number with isAutoLogin true shows nothing, and an invalid number returns
		// before sending. Otherwise the countdown message is posted right after send() without
		// waiting for the result, so a failed send still locks the button for 60 s.
		if(!NetManager.isNetAvailable(MainActivity.this)){
			showErrorMsg(getString(R.string.msg_net_invaliable));
		}else{
			phoneNumberAccount = phoneNumberEditText.getText().toString();
			if (TextUtil.isEmpty(phoneNumberAccount)) {
				if(!isAutoLogin){
					showErrorMsg("请输入手机号码");
				}
			} else {
				if (!CheckAccountFormat.isMobileNO(phoneNumberAccount)) {
					showErrorMsg(getResources().getString(R.string.cx_mobile_sms_input_error));
					return;
				}

				SmsCodeSender sender = SmsCodeSender.create(new SmsCodeSender.SmsCallback() {
					@Override
					public void onSuccess() {
						handler.sendEmptyMessage(MSG_SEND_AUTH_CODE_SUCCESS);
					}

					@Override
					public void onError(String e) {
						Message errorMsg = Message.obtain();
						errorMsg.obj = e;
						errorMsg.what = MSG_SEND_AUTH_CODE_FAILED;
						handler.sendMessage(errorMsg);
					}
				});
				sender.setPhoneNumber(phoneNumberAccount);
				sender.send();
				//开始60秒倒计时
				handler.sendEmptyMessage(MSG_START_TIMER_CODE);
			}
		}
	}

	/**
	 * 60秒倒数还原设置
	 */
	private void cacelCountDown() {
		// Does nothing when no timer exists. It restores the button to its initial label and
		// background, which differ from those set by onFinish.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			getSmsCode.setTextColor(ContextCompat.getColor(this, R.color.login_title_color));
			getSmsCode.setBackgroundResource(R.drawable.cx_qrcode_btn_selector);
			getSmsCode.setText(getResources().getString(R.string.cx_smscode_text));
			getSmsCode.setEnabled(true);
		}
	}

	/**
	 * 根据明暗文配置改变输入框的显示
	 * change the input to plain or not
	 *
	 * @param isSeePassword 是否改为明文显示
	 */

	private void changePasswordInputConfig(Boolean isSeePassword) {

		// Switches between visible and masked password input; the cursor is then moved back to the
		// end of the text after the input type changes.
		if (isSeePassword) {
			seePassword.setImageResource(R.mipmap.see_password);
			passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			seePassword.setImageResource(R.mipmap.hide_password);
			passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		CharSequence text = passwordEditText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

	}

	/**
	 * 根据地址跳转到webview里面
	 *
	 * @param webViewUrl
	 * @param needCmcc   是否带上cmcc参数
	 */
	private void jumpToWebViewActivity(String webViewUrl, Boolean needCmcc) {
		// The isRegister extra is set to true on every call, whatever page is being opened.
		Intent intent = new Intent();
		if (needCmcc) {
			intent.putExtra(Constant.COMEFROMCMCC, true);
		}
		intent.setClass(MainActivity.this, WebViewActivity.class);
		intent.putExtra("url", webViewUrl);
		intent.putExtra("isRegister", true);
		startActivity(intent);
	}

	//---推送------
	private void initPush() {
		// Exceptions are printed and swallowed, so pushManager stays null if getInstance throws.
		try {
			pushManager = PushManager.getInstance(MainActivity.this);
			pushManager.init();
			pushManager.setDebugMode(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检测本地器是否有PE, 如果有则拉起PE进行登录
	 */
	private void startPEService() {
		// Only when the checked package is installed: it records statistics, then asks that
		// package's service to log in with a comefrom extra. Exceptions from startService are
		// ignored so the login success flow continues.
		MailLog.i("test", "startPEService");
		if (PackageUtils.isInstalled(MainActivity.this, "cn.cj.pe")) {
			statisticsCallPE();
			ComponentName componentName = new ComponentName("cn.cj.pe",
					"cn.cj.pe.service.AutoLoginService");
			try {
				Intent intent = new Intent();
				intent.setComponent(componentName);
				intent.setPackage(getPackageName());
				intent.putExtra("comefrom", "139light");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(intent);
			} catch (Exception e) {}
		}
	}

	/**
	 * 统计拉起PE相关数据
	 */
	private void statisticsCallPE(){
		// Starts as the not-installed value; the only caller in this class calls it after the
		// install check has passed.
		String isStallPE = "unInStallPE";
		if(PackageUtils.isInstalled(MainActivity.this, "cn.cj.pe")){
			isStallPE = "installPE";
		}
		String loginAccount = UserUtils.getLoginAccount();
		MailLog.i("test", "isStallPE: " + isStallPE);
		MailLog.i("test", "loginAccount: " + loginAccount);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("isinstallpe", isStallPE);
		map.put("loginAccount", loginAccount);
		MailLog.i("test", "map: "+map.toString());
		CustomerEventUtils.onEvent(mContext, CustomerEventUtils.CALL_PE, map);
	}

	/**
	 * 停止轻应用本身的自动登录服务
	 */
	private void stopLightService() {
		// Exceptions are ignored, so stopping a service that is not running does not interrupt the
		// login flow.
		ComponentName componentName = new ComponentName("mail139.launcher",
				"cn.evledex.maillauncher.service.AutoLoginService");
		try {
			Intent intent = new Intent();
			intent.setComponent(componentName);
			stopService(intent);
		} catch (Exception e) {}
	}


	/**
	 * 登录成功后保存帐号、登录方式等信息
	 */
	private void saveLoginSuccessInfo() {
		// PWD saves the account and password, enables auto login, stores the save-password choice
		// and records the login time. SMSPWD saves the phone account, clears the code field and
		// records the time. Both mark the user as logged in and store the way; PHONENUMBER gets
		// only those last two steps.
		if (loginType.equals(LOGIN_WAY_BY_PWD)) {
			UserUtils.saveAccountInfo(account, password);
			UserUtils.saveLoginAccount(account);
			//此处设置自动登陆
			UserUtils.saveIsAutoLogin(true);
			savePasswordConfig(isSavePassword);
			LoginUtils.saveLoginTime(account,System.currentTimeMillis());
		}
		else if(loginType.equals(LOGIN_WAY_BY_SMSPWD)){
			UserUtils.savePhoneAccout(phoneNumberAccount);
			UserUtils.saveLoginAccount(phoneNumberAccount);
			smsCodeEditText.setText("");
			LoginUtils.saveLoginTime(phoneNumberAccount,System.currentTimeMillis());
		}
		UserUtils.saveIsLogin(true);
		UserUtils.saveAccoutLoginWay(loginType);
	}

	/**
	 * webview返回后还原登录页面状态
	 */
	public void resetLoginStatus(){
		// Resets the countdown and the account form; the SMS code field is emptied with its hint
		// restored, and the password is cleared when saving is off.
		cacelCountDown();
		initAccountView();
		if(!isSavePassword){
			passwordEditText.setText("");
		}
		smsCodeEditText.setText("");
		smsCodeEditText.setHint(getResources().getString(R.string.hint_smscode));
	}
}
