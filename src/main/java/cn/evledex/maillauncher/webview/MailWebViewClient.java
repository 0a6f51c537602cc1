/*
 * Drives the host WebViewActivity's native UI from the mail WebView's page events.
 * shouldOverrideUrlLoading hands tel: links to the activity and consumes the welcome page to show
 * a fragment or the drawer. onPageStarted switches the drawer and bottom menu, and when a login
 * page starts it schedules a delayed MSG_GOTO_LOGIN to the activity's handler. onPageFinished
 * reads the skin and session cookies and calls exitLogin when a mail-host page has no valid login
 * cookie. Public static fields keep the captured cookie, the current skin and the resolved skin
 * colors and icons for the wider program.
 */
package cn.evledex.maillauncher.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.account.CookieConfig;
import cn.evledex.maillauncher.fragment.ExitAppDialogFragment;
import cn.evledex.maillauncher.model.UserInfo;
import cn.evledex.maillauncher.utils.Constant;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import mail139.launcher.R;

public class MailWebViewClient extends WebViewClient implements ExitAppDialogFragment.ExitListener {

	private static final String TAG = "MailWebViewClient";

	private WebView mailWebView;
	private WebViewActivity mActivity;
	private View loadFailView;

	private Handler mHandler;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	/**
	 * Latched once: the first finished page whose cookie contains Os_SSo_Sid stores that cookie
	 * here and sets isQuery, so later pages never overwrite it.
	 */
	public static String cookieWebView = null;
	public static boolean isQuery = false;

	/**
	 * html5Skin holds the last skin value read from a cookie. isSkinChange is set to true when
	 * that value changes and is never reset in this class.
	 */
	public static boolean isSkinChange = false;
	public static String html5Skin;
	/**
	 * These fragments are tested with contains(), so they match on either scheme. Only
	 * url_login_http and url_login_https are compared with equals().
	 */
	public String login_url = "html5.mail.10086.cn/?rnd=1.0#return";
	public String main_url = "html5.mail.10086.cn/html/welcome.html?sid=";
	public String inbox_url = "html5.mail.10086.cn/html/mailList.html?sid=";
	public String setting_url = "https://html5.mail.10086.cn/html/settings_";

	public String url_prefix_10086 = "html5.mail.10086.cn/";
	public String url_login_http = "http://html5.mail.10086.cn/";
	public String url_login_https = "https://html5.mail.10086.cn/";
	public String url_mail_sent_success = "html5.mail.10086.cn/html/success.html?sid=";

	public String check_env_prifix = "ipad.mail.rd139cm.com/";
	public String current_env_prifix = "html5.mail.10086.cn/";
	
	/**
	 * When true, the next mail-list page start presses back twice and clears the flag.
	 */
	public static boolean isBack = false;

	public String maillist_url = "html5.mail.10086.cn/html/mailList.html";
	public String calendar_home_url = "html5.mail.10086.cn/html/calendar_home.html?";
	
	private String downLoadString="down.pushmail.cn/pe_tips/PE/download";
	
	/**
	 * These hold resolved color ints and drawable ids, written only by getColorFromSkin and
	 * initSkin.
	 */
	public static int skinBgColor;
	public static int skinBottomTextColor;
	public static int skinTextColor;
	public static int skinBottomContactImg;
	public static int skinBottomCalendarImg;
	public static int skinBottomMailImg;
	public static int skinBottomMeImg;
	

	public MailWebViewClient(WebView mailWebView, WebViewActivity activity,
			Handler handler, View loadFailView) {
		this.mailWebView = mailWebView;
		this.mActivity = activity;
		this.mHandler = handler;
		initUrlPrefix();
		this.loadFailView = loadFailView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result = false;
		// 页面跳转时重置页数
		WebViewActivity.pageNumber = 0;
		if (isTelUrl(url)) {
			mActivity.onPhoneTo(url);
			return true;
		}
		mActivity.current_url = url;
		if (mActivity.current_url == null) {
			result = false;
		} else if (mActivity.current_url.contains(main_url)) {
			// The welcome page is never shown itself: it picks the Me or Settings fragment
			// according to where the H5 page was opened from, and otherwise handles the
			// notification return or opens the drawer.
			if (WebViewActivity.h5PageFrom == WebViewConstant.FROM_ME_FRAGMENT) {
				mActivity.showMeFragment();
			} else if (WebViewActivity.h5PageFrom == WebViewConstant.FROM_SETTING_FRAGMENT) {
				mActivity.showSetFragment();
			} else {
				
				if(Constant.COMEFROMNOTIFICATION.equals(mActivity.comeFrom)){
					mActivity.handleReadPushEmailBack();
				}else{
					if(mActivity.mCurrentWebView.getUrl().contains("contacts.html")){
						mActivity.mCurrentWebView.reload();
					}
					
					mActivity.openDrawer();
				}
		
			}
			result = true;
		} else {
			Log.e("cyt", "url : " + url);
			if (mActivity.current_url.contains(url_mail_sent_success)) {
			
			}
			if (url.contains("ssointerface.mail.10086.cn:8080/ssointerface/PassIDSSOLogin")) {
				mActivity.toLogin();
				result = false;
			}
			result = false;
		}

		return result;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// 页数加1
		WebViewActivity.pageNumber++;
		mActivity.current_url = url;
		Log.i("cyt", "pageStarted:url " + url);		
		// The drawer is enabled only on the mail list or mobile bill page; onPageFinished repeats
		// the same test.
		if (url.contains(maillist_url)||url.contains("http://html5.mail.10086.cn/html/mobilebill.html")) {
			mActivity.isOpenDrawer = true;
		} else {
			mActivity.isOpenDrawer = false;
		}
		if (url.contains("html5.mail.10086.cn/html/settings_main")
				|| url.contains(main_url)) {
			mActivity.showSetFragment();
			return;
		} else if (WebViewActivity.rootPage.contains(url) ||url.contains(maillist_url)||url.contains(calendar_home_url)) {
			if(url.contains(maillist_url)){
				WebViewActivity.h5PageFrom=WebViewConstant.FROM_BOTTOMMENU;
				mActivity.setBottomSelect(WebViewConstant.MAIL);
				mActivity.hideMeFragment();
				// The two back presses run with isShowBackMsg false, and it is set back to true
				// afterwards.
				if(isBack){
					mActivity.isShowBackMsg=false;
					isBack=false;
					mActivity.onBackPressed();
					mActivity.onBackPressed();
				}
				mActivity.isShowBackMsg=true;
				
			}else if(url.contains(calendar_home_url)){
				mActivity.hideMeFragment();
				WebViewActivity.h5PageFrom=WebViewConstant.FROM_BOTTOMMENU;
				mActivity.setBottomSelect(WebViewConstant.CALENDAR);
			}
			mActivity.showBottomMenu();
		} else {
			mActivity.hideBottomMenu();
		}
		// Each page start cancels any pending login message, so only the most recent login page
		// start can send MSG_GOTO_LOGIN.
		stopTimer();
		if (mActivity.current_url != null
				&& mActivity.current_url.contains(inbox_url)) {
			// Reaching the inbox closes the activity when it was launched with fromCMCC; the title
			// bar is hidden in either case.
			if (mActivity.fromCMCC) {
				mActivity.finish();
			}
			mActivity.titleView.setVisibility(View.GONE);
		}

		if (mActivity.current_url != null
				&& mActivity.current_url.contains(login_url)) {
			// The task waits 500 ms after scheduling and then sleeps another 500 ms, so
			// MSG_GOTO_LOGIN reaches mHandler about 1 s after a login page starts.
			startTimer();

		}
		// The bare root URL on either scheme counts as a login page as well.
		if (mActivity.current_url != null
				&& (mActivity.current_url.equals(url_login_http) || mActivity.current_url
						.equals(url_login_https))) {
			startTimer();
		}
	}

	@Override
	public void onReceivedError(WebView wv, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(wv, errorCode, description, failingUrl);
		mActivity.cleanWebViewCache();
		MailLog.i("test", "onReceivedError1 errorCode: " + errorCode);

		loadFailView.setVisibility(View.VISIBLE);
		Button reloadButton = (Button) loadFailView.findViewById(R.id.btn_reload);
		ImageView backImage = (ImageView) loadFailView.findViewById(R.id.img_left);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActivity != null) {
					mActivity.finish();
				}

			}
		});
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wv.loadUrl(failingUrl);
				loadFailView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (url.contains(maillist_url)||url.contains("http://html5.mail.10086.cn/html/mobilebill.html")){
			mActivity.isOpenDrawer =true;
		}else{
			mActivity.isOpenDrawer =false;
		}
		// Suggest and share pages carry JavaScript in a view tag. The tag is cleared so the script
		// runs once, and the script is loaded 100 ms later. Returning here skips the cookie and
		// logout checks as well as super.
		if ((mActivity.isSuggestPage || mActivity.isShareMailPage)
				&& view.getTag(R.id.compose_params_key) != null) {
			final String js = (String) view.getTag(R.id.compose_params_key);
			view.setTag(R.id.compose_params_key, null);
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					view.loadUrl(js);

				}
			}, 100);

			return;
		}
		String cookie = CookieManager.getInstance().getCookie(url);

		getSkinFromCookie(cookie);

		if (mActivity.current_url != null
				&& mActivity.current_url.contains(main_url)) {

			MailLog.i("test", "h5PageFrom: " + WebViewActivity.h5PageFrom);
			if (WebViewActivity.h5PageFrom == WebViewConstant.FROM_ME_FRAGMENT) {
				mActivity.showMeFragment();
			} else if (WebViewActivity.h5PageFrom == WebViewConstant.FROM_SETTING_FRAGMENT) {
				mActivity.showSetFragment();
			} else {
				mActivity.openDrawer();
			}
		}
		if (cookie != null && cookie.contains("Os_SSo_Sid") && !isQuery) {
			isQuery = true;
			cookieWebView = cookie;
		}

		// urlCookie is taken only from the first finished page after it was null.
		if (mActivity.urlCookie == null) {
			mActivity.urlCookie = cookie;
			MailLog.i("test", "urlCookie: " + mActivity.urlCookie);
		}

		MailLog.i("test", "pageEnd url: " + url);
		MailLog.i("test", "pageEnd cookie: " + cookie);

		// On mail-host pages, a cookie without RMKEY logs the user out. A missing cookie also logs
		// out, unless the WebView is tagged "newWindow", the activity came from a scan, or the URL
		// contains "caiyun". Returning skips super.onPageFinished.
		if (mActivity.current_url != null
				&& mActivity.current_url.contains(url_prefix_10086)) {
			if (cookie != null) {
				if (cookie != null && !cookie.contains("RMKEY")) {
					exitLogin();
					return;
				}
			} else {
				MailLog.i("test", "tag: " + mailWebView.getTag());
				if (!"newWindow".equals(mailWebView.getTag())&&!(Constant.COMEFROMSCAN.equals(mActivity.comeFrom))&&!url.contains("caiyun")) {
					exitLogin();
					return;
				}

			}
		}

		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}

	/**
	 * startsWith is case-sensitive, so only the lowercase "tel:" scheme is caught.
	 */
	private boolean isTelUrl(String url) {
		return url.startsWith("tel:");
	}

	private void initUrlPrefix() {
	}

	/**
	 * Login flags, push (unbound while its number is still stored), cookies, notifications and cache
	 * are cleared and the user info is reset before finish(), so the activity closes last.
	 */
	private void exitLogin() {
		UserUtils.saveIsLogin(false);
		UserUtils.saveIsAutoLogin(false);
		mActivity.stopPush();
		CookieConfig.clearCookies();
		mActivity.clearNotification();
		mActivity.cleanWebViewCache();
		// 清除用户信息缓存，注销登录
		WebViewActivity.mUserInfo = new UserInfo();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		MailLauncherApplication.getInstance().handleLogout();
		mActivity.finish();
	}

	/**
	 * The cookie key is "html5SkinPath" followed by CookieConfig.getSkin(). Colors are recomputed
	 * only when the extracted value differs from html5Skin, and afterwards the mail tab is
	 * selected again.
	 */
	private void getSkinFromCookie(String cookie) {
		MailLog.i("test", "getSkinFromCookie: " + cookie);
		String skinPrefix = "html5SkinPath";
		skinPrefix += CookieConfig.getSkin();
		if (cookie != null && cookie.contains(skinPrefix)) {
			// If the prefix were "html5SkinPath1" and the cookie "x=1; html5SkinPath1=Pale; y=2",
			// the text between the next '=' and the next ';' is "Pale". A last entry has no ';'
			// after it and ends with the cookie; an empty value returns.
			int starterIndex = cookie.indexOf(skinPrefix);
			int beginIndex = cookie.indexOf("=", starterIndex);
			int endIndex = cookie.indexOf(";", starterIndex);
			if (endIndex == -1) {
				endIndex = cookie.length();
			}

			if (beginIndex + 1 >= endIndex) {
				return;
			}
			String skin = cookie.substring(beginIndex + 1, endIndex);

			MailLog.i("test", "skin: " + skin);
			MailLog.i("test", "html5Skin: " + html5Skin);
			if (!html5Skin.equals(skin)) {
				html5Skin = skin;
				getColorFromSkin(html5Skin, mActivity);
				isSkinChange = true;
				mActivity.setBottomSelect(WebViewConstant.MAIL);
			}
		}

	}

	/**
	 * A null or empty skin falls back to the blue set through initSkin. A non-empty value that
	 * matches no constant leaves every field unchanged. The black skin uses gray text and
	 * background but the blue bottom text and icons.
	 */
	public static void getColorFromSkin(String html5Skin, Context context) {
		MailLog.i("test", "getColorFromSkin begin skin: " + html5Skin);
		if (StringUtil.isNullOrEmpty(html5Skin)) {
			initSkin(context);
		} else if (html5Skin.equals(Constant.COLOR_BLUE)) {
			skinTextColor = context.getResources().getColor(R.color.skin_color_blue);
			skinBgColor = context.getResources().getColor(R.color.skin_bg_color_blue);
			skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_blue);
			skinBottomMailImg=R.drawable.icon_mail_blue;
			skinBottomCalendarImg=R.drawable.icon_calendar_blue;
			skinBottomContactImg=R.drawable.icon_contact_blue;
			skinBottomMeImg=R.drawable.icon_me_blue;
		} else if (html5Skin.equals(Constant.COLOR_BLACK)) {
			skinTextColor = context.getResources().getColor(R.color.skin_color_gray);
			skinBgColor = context.getResources().getColor(R.color.skin_bg_color_gray);
			skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_blue);
			skinBottomMailImg=R.drawable.icon_mail_blue;
			skinBottomCalendarImg=R.drawable.icon_calendar_blue;
			skinBottomContactImg=R.drawable.icon_contact_blue;
			skinBottomMeImg=R.drawable.icon_me_blue;
		} else if (html5Skin.equals(Constant.COLOR_PALE)) {
			skinTextColor = context.getResources().getColor(R.color.skin_color_white);
			skinBgColor = context.getResources().getColor(R.color.skin_bg_color_white);
			skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_white);
			skinBottomMailImg=R.drawable.icon_mail_pale;
			skinBottomCalendarImg=R.drawable.icon_calendar_pale;
			skinBottomContactImg=R.drawable.icon_contact_pale;
			skinBottomMeImg=R.drawable.icon_me_pale;
		} else if (html5Skin.equals(Constant.COLOR_ROSEO)) {
			skinTextColor = context.getResources().getColor(R.color.skin_color_roseo);
			skinBgColor = context.getResources().getColor(R.color.skin_bg_color_roseo);
			skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_rose);
			skinBottomMailImg=R.drawable.icon_mail_rose;
			skinBottomCalendarImg=R.drawable.icon_calendar_rose;
			skinBottomContactImg=R.drawable.icon_contact_rose;
			skinBottomMeImg=R.drawable.icon_me_rose;
		} else if (html5Skin.equals(Constant.COLOR_VIP_RED)) {
			skinTextColor = context.getResources().getColor(R.color.skin_color_vip_red);
			skinBgColor = context.getResources().getColor(R.color.skin_bg_color_vip_red);
			skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_vip_red);
			skinBottomMailImg=R.drawable.icon_mail_vip_red;
			skinBottomCalendarImg=R.drawable.icon_calendar_vip_red;
			skinBottomContactImg=R.drawable.icon_contact_vip_red;
			skinBottomMeImg=R.drawable.icon_me_vip_red;
		} else if (html5Skin.equals(Constant.COLOR_VIP_BLUE)) {
			skinTextColor = context.getResources().getColor(R.color.skin_color_vip_blue);
			skinBgColor = context.getResources().getColor(R.color.skin_bg_color_vip_blue);
			skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_vip_blue);
			skinBottomMailImg=R.drawable.icon_mail_vip_blue;
			skinBottomCalendarImg=R.drawable.icon_calendar_vip_blue;
			skinBottomContactImg=R.drawable.icon_contact_vip_blue;
			skinBottomMeImg=R.drawable.icon_me_vip_blue;
		}
	}

	/**
	 * Sets the same values as the blue branch of getColorFromSkin.
	 */
	private static void initSkin(Context context) {
		skinTextColor = context.getResources().getColor(R.color.skin_color_blue);
		skinBgColor = context.getResources().getColor(R.color.skin_bg_color_blue);
		skinBottomTextColor = context.getResources().getColor(R.color.bottom_skin_color_blue);
		skinBottomMailImg=R.drawable.icon_mail_blue;
		skinBottomCalendarImg=R.drawable.icon_calendar_blue;
		skinBottomContactImg=R.drawable.icon_contact_blue;
		skinBottomMeImg=R.drawable.icon_me_blue;
	}

	@SuppressWarnings("unused")
	private void syncSidFromCookie(String cookie) {
		// 处理session
		if (cookie != null && cookie.contains("Os_SSo_Sid")) {
			int starterIndex = cookie.indexOf("Os_SSo_Sid");
			int beginIndex = cookie.indexOf("=", starterIndex);
			int endIndex = cookie.indexOf(";", starterIndex);

			if (beginIndex + 1 >= endIndex) {
				return;
			}

			String sid = cookie.substring(beginIndex + 1, endIndex);

			String oldSid = CookieConfig.getSid();
			// 检查此次登录的sid和旧的sid是否相同
			if (!StringUtil.isNullOrEmpty(sid)) {
				if (!sid.equals(oldSid)) {
					CookieConfig.setSid(sid);
				}
			}
		}
	}

	/**
	 * Registers this client as the listener, so the positive button runs exitLogin and the
	 * negative button does nothing.
	 */
	private void showExitDialog() {
		ExitAppDialogFragment dialog = new ExitAppDialogFragment();
		dialog.setExitListener(this);
		dialog.show(mActivity.getFragmentManager(), "exitDialog");
	}

	@Override
	public void doPositiveClick() {
		exitLogin();
	}

	@Override
	public void doNegativeClick() {

	}

	/**
	 * 向 mHandler 发送消息
	 * 
	 * @param msgInt
	 */
	public void sendMessage(int msgInt) {
		if (mHandler != null) {
			Message message = Message.obtain(mHandler, msgInt);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Reuses any existing timer and task and schedules the task once, 500 ms later. The task runs
	 * on the Timer's own background thread, which is why the result is posted through mHandler
	 * rather than touching the activity.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					sendMessage(WebViewActivity.MSG_GOTO_LOGIN);
				}

			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 500);
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so both are set to null here and
	 * startTimer builds new ones next time.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

}
