/*
 * Logs a user into a mail web service over HttpURLConnection and reports the outcome only through
 * a LoginCallback, never by return value. login and loginWithSavedAccount post an XML body built
 * by buildXmlBody to an inlogin endpoint, and handleLoginResponse parses the JSON reply and stores
 * session values through saveUserInfo into CookieConfig. loginWithVerifyCode posts form-encoded
 * credentials plus a verification code to a Login.ashx URL with redirects disabled, and
 * handleRedirect judges success from the Location header and pulls session values out of the
 * Set-Cookie headers. Static maps turn server error codes into messages, and the static
 * lastErrorCode fields keep the last failure for hasKnownError. The instance fields
 * responseHeaders, responseBody, loginResult and requestParams are overwritten by each request, so
 * one instance should run one login at a time.
 */
package cn.evledex.maillauncher.account;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import cn.evledex.common.security.EncryptUtil;
import cn.evledex.common.util.StreamUtil;
import cn.evledex.common.util.TextUtil;
import cn.evledex.common.http.HttpResponse;
import cn.evledex.common.http.HttpResponseListener;
import cn.evledex.common.http.HttpTask;
import cn.evledex.common.http.impl.HttpRequestTask;
import cn.evledex.common.http.proxy.ProxyConfig;
import cn.evledex.common.http.proxy.ProxyConfigHolder;
import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.callback.LoginCallback;
import cn.evledex.maillauncher.request.BrowserLoginEntity;
import cn.evledex.maillauncher.request.DispatchUrlEntity;
import cn.evledex.maillauncher.utils.Constant;
import cn.evledex.maillauncher.utils.DecriptUtil;
import cn.evledex.maillauncher.utils.MailLog;
import cn.evledex.maillauncher.utils.SharedPreferencesUtils;
import cn.evledex.maillauncher.utils.StringUtil;
import cn.evledex.maillauncher.utils.UserUtils;
import cn.evledex.maillauncher.webview.MailWebViewClient;
import cn.evledex.pns.sdk.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instances come only from create or createWithContext, which guarantee a non-null callback; the
 * static members (dispatch URL lookups, error maps, trustAllHosts) can be used without an
 * instance.
 */
public class LoginUtils {

	/** 请求超时时间 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	/** 读取数据超时时间 */
	private static final int READ_TIMEOUT = 15 * 1000;
	/** 获取重定向地址的标识 */
	private static final String HEADER_LOCATION = "LOCATION";
	/** cookie设置信息 */
	private static final String HEADER_SET_COOKIE = "SET-COOKIE";
	
	/**
	 * ERROR_NETWORK is passed to onError for every transport exception and for any HTTP status
	 * other than 200 or 302; ERROR_UNKNOWN marks replies that arrived but could not be
	 * interpreted.
	 */
	public static final String ERROR_NETWORK = "408";
	public static final String ERROR_UNKNOWN = "-1";
	/**
	 * Sent as the clientId element of the XML login body by putLoginParams.
	 */
	private static final String CLIENT_ID =  "YOUR_CLIENT_ID";

	/**
	 * Error codes as strings, in the same form handleRedirect and handleLoginResponse pass to
	 * onError, so a code can be checked with contains(); both lists are plain mutable ArrayLists
	 * filled once by the static block below.
	 */
	public static final List<String> PRE_VERIFY_CODES;
	public static final List<String> RETRY_CODES;

	private static final String TAG = "LoginUtils";

	static {
		PRE_VERIFY_CODES = new ArrayList<String>();
		PRE_VERIFY_CODES.add("0");
		PRE_VERIFY_CODES.add("11");
		PRE_VERIFY_CODES.add("103");
		PRE_VERIFY_CODES.add("104");
		PRE_VERIFY_CODES.add("201");
		PRE_VERIFY_CODES.add("202");
		PRE_VERIFY_CODES.add("203");
		PRE_VERIFY_CODES.add("204");
		PRE_VERIFY_CODES.add("205");
		PRE_VERIFY_CODES.add("999");
		PRE_VERIFY_CODES.add("S025");
		PRE_VERIFY_CODES.add("PML401010021");
		PRE_VERIFY_CODES.add("PML401010026");

		RETRY_CODES = new ArrayList<String>();
		RETRY_CODES.add("1");
		RETRY_CODES.add("S001");
	}

	/**
	 * Looked up by handleRedirect with the code cut from the m= parameter of a failed redirect,
	 * for example m=6 gives the thirty-minute lockout message; a code with no entry yields a null
	 * errorInfo in onError.
	 */
	public static HashMap<String, String> loginErrorMessages = new HashMap<String, String>();

	static {

		loginErrorMessages.put("0", "系统检测您可能不在常用地区登录邮箱，为了帐号安全性，请输入图片验证码");
		loginErrorMessages.put("1", "用户名或密码错误，请重新输入,密码大小写必须正确。");
		loginErrorMessages.put("2", "别名或手机号码不存在，请重新输入");
		loginErrorMessages.put("3", "您的帐户已注销，如果要继续使用邮箱，请重新注册");
		loginErrorMessages.put("4", "您的帐户还没有开通邮箱，请通过注册入口注册");
		loginErrorMessages.put("5",
				"由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
		loginErrorMessages.put("6", "操作错误次数达到了系统限制，请在30分钟后再试");
		loginErrorMessages.put("7", "系统繁忙，请稍候重试");
		loginErrorMessages.put("10",
				"由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
		loginErrorMessages.put("11", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		loginErrorMessages.put("24", "邮箱需验证身份后才可登录，请编辑短信JS发送到10658139或电脑访问mail.10086.cn按提示登录");

		loginErrorMessages.put("100", "请输入别名或手机号码");
		loginErrorMessages.put("101", "请输入邮箱密码");
		loginErrorMessages.put("102", "邮箱密码不能超过30个字符");
		loginErrorMessages.put("103", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		loginErrorMessages.put("104", "您输入的验证码不正确,请重新输入");
		loginErrorMessages.put("201", "请输入验证码");
		loginErrorMessages.put("202", "验证码错误，请重新输入");
		loginErrorMessages.put("203", "验证码异常，请重试");
		loginErrorMessages.put("204", "验证码已失效，请重新输入");
		loginErrorMessages.put("205", "您验证码操作太过频繁，请稍后再试");
		loginErrorMessages.put("999", "系统繁忙，请稍候重试");

		loginErrorMessages.put("23", "您已关闭139邮箱，如需继续使用，请至和通行证开启");

	}

	/**
	 * Only the keys matter here: hasKnownError tests lastErrorCode against them, so the many S and
	 * MW codes mapped to the value "S001" count as known just like the codes with real messages.
	 */
	static HashMap<String, String> knownErrorMessages = new HashMap<String, String>();

	static {

		knownErrorMessages.put("0", "系统检测您可能不在常用地区登录邮箱，为了帐号安全性，请输入图片验证码");
		knownErrorMessages.put("1", "您输入的用户名或密码错误，请重新输入");
		knownErrorMessages.put("2", "别名或手机号码不存在，请重新输入");
		knownErrorMessages.put("3", "您的帐户已注销，如果要继续使用邮箱，请重新注册");
		knownErrorMessages.put("4", "您的帐户还没有开通邮箱，请通过注册入口注册");
		knownErrorMessages.put("5", "由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
		knownErrorMessages.put("10",
				"由于手机号码欠费停机或者其它原因，您的139邮箱帐号已被暂时冻结");
		knownErrorMessages.put("11", "输错次数过多，请输入图片验证码");
		knownErrorMessages.put("24", "邮箱需验证身份后才可登录，请编辑短信JS发送到10658139或电脑访问mail.10086.cn按提示登录");

		knownErrorMessages.put("S025", "异地登录需要图片验证码");
		knownErrorMessages.put("S026", "强制修改密码");

		knownErrorMessages.put("100", "请输入别名或手机号码");
		knownErrorMessages.put("101", "请输入邮箱密码");
		knownErrorMessages.put("102", "邮箱密码不能超过30个字符");
		knownErrorMessages.put("103", "您登录次数过于频繁，为保障安全，请输入图片验证码");
		knownErrorMessages.put("104", "您输入的验证码不正确,请重新输入");
		knownErrorMessages.put("201", "请输入验证码");
		knownErrorMessages.put("202", "验证码错误，请重新输入");
		knownErrorMessages.put("203", "验证码异常，请重试");
		knownErrorMessages.put("204", "验证码已失效，请重新输入");
		knownErrorMessages.put("205", "您验证码操作太过频繁，请稍后再试");
		knownErrorMessages.put("999", "系统繁忙，请稍候重试");

		knownErrorMessages.put("S001", "S001");
		knownErrorMessages.put("S003", "S001");
		knownErrorMessages.put("S010", "S001");
		knownErrorMessages.put("S006", "S001");
		knownErrorMessages.put("S024", "S001");
		knownErrorMessages.put("S219", "S001");
		knownErrorMessages.put("S011", "S001");
		knownErrorMessages.put("MW0005", "S001");
		knownErrorMessages.put("MW0008", "S001");
		knownErrorMessages.put("MW0009", "S001");

	}

	public static int loginAttempts = 0;

	/**
	 * Static and so shared by every instance; written by saveUserInfo from the config entry with
	 * id 44 and by handleRedirect from the cookiepartid cookie name, and also used inside the
	 * cookie string built by saveUserInfo.
	 */
	public static String skinPath = null;

	/**
	 * These three flags start false and are tested in this order by buildLoginUrl to swap in
	 * another login URL; handleRedirect checks ipadMode and testEnv to pick the matching success
	 * URL.
	 */
	private boolean ipadMode = false;

	private boolean testEnv = false;

	private boolean rd139Env = false;

	/**
	 * Set through setTargetMail; when non-null, buildLoginUrl appends it as shortAddr and
	 * handleRedirect treats any redirect without "&m=" as success.
	 */
	private String targetMailParam = null;

	/**
	 * When true, buildLoginUrl appends isnotnotify=1; buildLoginUrl also forces it to true, for
	 * the rest of the instance's life, whenever the saved login time is still within
	 * Constant.timeInterval2Hour.
	 */
	private boolean skipNotify = false;

	/** 访问登陆的URL */
	private String loginUrl = "https://mail.10086.cn/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_WEB_CLIENT_ID&loginFailureUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2F&loginSuccessUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2Fhtml%2Fwelcome.html";

	/**
	 * Overwritten by each request: postLogin and sendLoginRequest store the headers here,
	 * handleRedirect reads them back, and handleLoginResponse reads responseBody, so the write
	 * must come before the handler call.
	 */
	public Map<String, List<String>> responseHeaders;
	public String responseBody;
	public String loginResult;


	/**
	 * Reused across calls; putLoginParams rewrites the same seven keys each time, and the
	 * HashMap's iteration order decides the element order in the XML body.
	 */
	private Map<String, String> requestParams = new HashMap<String, String>();

	/** 登录回调接口 */
	private LoginCallback callback;

	private Context context;

	/**
	 * Set by handleRedirect when a redirect carries an error code and cleared when a redirect
	 * login succeeds; static, so the last failure of any instance is what hasKnownError sees.
	 */
	private static String lastErrorCode = "";

	/**
	 * Only cleared in this class, on a successful redirect login, and otherwise read by
	 * hasKnownError.
	 */
	private static String lastErrorCodeBackup = "";

	/**
	 * Leaves context null; handleLoginResponse passes that context to PushManager.getInstance on a
	 * successful XML login.
	 */
	private LoginUtils(LoginCallback callback) {
		this.callback = callback;
	}

	private LoginUtils(LoginCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
	}

	/**
	 * A null callback is replaced with a no-op implementation so every later callback.onError and
	 * onSuccess call can be made without a null check.
	 */
	public static final LoginUtils create(LoginCallback callback) {
		callback = callback == null ? new LoginCallback() {

			@Override
			public void onSuccess(String dispatchUrl) {
				// do nothing...
			}

			@Override
			public void onError(String errorCode, String errorInfo) {
				// do nothing...
			}
		} : callback;
		return new LoginUtils(callback);
	}

	/**
	 * Same null handling as create, but keeps the Context that handleLoginResponse hands to
	 * PushManager when binding the push uid.
	 */
	public static final LoginUtils createWithContext(LoginCallback callback,
			Context c) {
		callback = callback == null ? new LoginCallback() {

			@Override
			public void onSuccess(String dispatchUrl) {
				// do nothing...
			}

			@Override
			public void onError(String errorCode, String errorInfo) {
				// do nothing...
			}
		} : callback;
		return new LoginUtils(callback, c);
	}

	/**
	 * 登录操作
	 * 
	 * @param account
	 * @param password
	 */
	public final void login(final String account, final String password) {
		MailLog.i("test", "login");
		// Each call starts a new thread, so the callback runs on that worker thread rather than
		// the caller's thread; two quick calls run two concurrent requests that share this
		// instance's response fields.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendLoginRequest(account, password);
			}
		}).start();
	}

	/**
	 * 带验证码的登录操作
	 * 
	 * @param account
	 * @param password
	 * @param verifyAgentId
	 * @param verifyCode
	 */
	public final void loginWithVerifyCode(final String account,
			final String password, final String verifyAgentId,
			final String verifyCode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The credential string carries the hashed password, VerifyCode and verifyAgentId;
				// postLogin also uses verifyAgentId to add &v=1 to the URL and an agentid cookie.
				String credential = buildEncodedCredentialsWithCode(account,
						password, verifyCode, verifyAgentId);
				postLogin(account, credential, verifyAgentId);
			}
		}).start();
	}

	/**
	 * 使用已保存的帐号和密码登录
	 */
	public final void loginWithSavedAccount() {

		// If either saved value is empty the method returns without starting a thread and without
		// calling the callback, so the caller gets no notification at all.
		final String account = UserUtils.getUserAccount();
		final String password = UserUtils.getUserPassword();
		if (TextUtil.isEmpty(account) || TextUtil.isEmpty(password)) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				sendLoginRequest(account, password);
			}
		}).start();
	}

	/**
	 * 设置登录时跳转的目标页面参数
	 * 
	 * @param s
	 * @return
	 */
	public LoginUtils setTargetMail(String s) {
		// s must be non-null because replace is called on it; the prefix is removed so only the
		// path and query remain, which buildLoginUrl then URL-encodes into shortAddr.
		this.targetMailParam = s.replace("http://y.10086.cn", "");
		return this;
	}

	/**
	 * A false value here can still be turned to true by buildLoginUrl when the last saved login is
	 * recent.
	 */
	public LoginUtils setSkipNotify(boolean isSkipNotify) {
		this.skipNotify = isSkipNotify;
		return this;
	}

	/**
	 * Posts form-encoded credentials, then leaves every callback to handleRedirect on status 200
	 * or 302; any other status or exception reports ERROR_NETWORK with Constant.NET_ERROR.
	 */
	private final void postLogin(String account, String credential,
			String verifyAgentId) {
		URL callUrl = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		OutputStream outputStream = null;

		try {
			// buildLoginUrl can return null after an internal exception; the following getProtocol
			// call then throws and the catch below reports a network error.
			callUrl = buildLoginUrl(account, verifyAgentId);
			MailLog.i("login Url: " + callUrl);

			// Replaces the process-wide default SSL socket factory before the connection is
			// opened, so the new connection picks it up.
			trustAllHosts();
			Log.d(TAG, "URL:" + callUrl);
			MailLog.i("test", "doLogin URL:" + callUrl);

			// A proxy is used only when a config exists and its host is non-empty; the same rule
			// is applied in sendLoginRequest and browserLogin.
			ProxyConfig proxyConfig = ProxyConfigHolder.getInstance().getProxyConfig();

			if (callUrl.getProtocol().toLowerCase().equals("https")) {
				MailLog.i("test", "https");
				if (proxyConfig != null && TextUtil.isNotEmpty(proxyConfig.host)) {
					conn = (HttpsURLConnection) callUrl.openConnection(new Proxy(
							Proxy.Type.HTTP, new InetSocketAddress(proxyConfig.host,
									proxyConfig.port)));
				} else {
					conn = (HttpsURLConnection) callUrl.openConnection();
				}

				((HttpsURLConnection) conn)
						.setHostnameVerifier(HOSTNAME_VERIFIER);
			} else {
				MailLog.i("test", "http");
				if (proxyConfig != null && TextUtil.isNotEmpty(proxyConfig.host)) {
					conn = (HttpURLConnection) callUrl.openConnection(new Proxy(
							Proxy.Type.HTTP, new InetSocketAddress(proxyConfig.host,
									proxyConfig.port)));
				} else {
					conn = (HttpURLConnection) callUrl.openConnection();
				}
			}

			// The verification agent id is also sent as a cookie; for an id "abc" the header value
			// is "agentid=abc;".
			if (verifyAgentId != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("agentid=");
				sb.append(verifyAgentId);
				sb.append(";");
				conn.addRequestProperty("Cookie", sb.toString());
			}
			// 将重定向屏蔽掉
			conn.setInstanceFollowRedirects(false);
			conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
			// 连接超时时间
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			// 读取数据超时时间
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			// 向conn里面写入信息的标识
			conn.setDoOutput(true);

			// Obtaining the output stream opens the connection; the body is written as UTF-8
			// bytes, and a null credential sends an empty POST.
			outputStream = conn.getOutputStream();
			Log.d(TAG, "postData length:" + (credential != null ? credential.length() : 0));
			if (credential != null) {
				byte[] toWrite = credential.getBytes("UTF-8");
				outputStream.write(toWrite, 0, toWrite.length);
				outputStream.flush();
			}

			int responseCode = conn.getResponseCode();
			Log.d(TAG, "doLogin|HttpResponseCode:" + responseCode);

			// Redirects are not followed, so a 302 arrives here with its Location header intact
			// for handleRedirect to inspect; loginResult is set only after handleRedirect has
			// already called back.
			if (responseCode == 200
					|| responseCode == 302) {
				// 获取返回值
				responseHeaders = conn.getHeaderFields();
				MailLog.i("test", "receiveHeaders: " + responseHeaders.keySet());
				handleRedirect(account);
				loginResult = "SUCCESS";
			} else {
				loginResult = "ERROR_SERVER";
				callback.onError(ERROR_NETWORK, Constant.NET_ERROR);
			}

		} catch (Exception e) {
			// Exceptions thrown by the callback from inside handleRedirect also land here, which
			// then calls onError after onSuccess or onError has already run.
			e.printStackTrace();
			MailLog.i("test", "Exception: " + e.toString());
			callback.onError(ERROR_NETWORK, Constant.NET_ERROR);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 释放资源
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 获取登录跳转地址
	 * 
	 * @param callback
	 */
	public static final void getDispatchUrl(final LoginCallback callback) {
		// Expects a reply like {"code":"S_OK","var":{"loginUrl":"..."}} and passes loginUrl to
		// onSuccess; a parse failure or a missing key throws and is reported as ERROR_NETWORK,
		// while a non-SUCCESS result or another code falls through to ERROR_UNKNOWN with
		// Constant.SERVRE_ERROR.
		DispatchUrlEntity entity = new DispatchUrlEntity(new HttpResponseListener() {

			@Override
			public void onReceive(HttpResponse response) {
				try {
					Log.d(TAG, "getDispatchUrl|HttpResponseCode:" + response.responseCode);
					DispatchUrlEntity dispatchUrlEntity = (DispatchUrlEntity) response;
					MailLog.i("test", "dispatchUrlEntity2: " + dispatchUrlEntity.result);
					if (dispatchUrlEntity.result.equals("SUCCESS")) {
						String receiveData = dispatchUrlEntity.responseData;
						MailLog.i("test", "receiveData: " + receiveData);
						JSONObject jsonObject = new JSONObject(receiveData);
						Log.d(TAG, "返回的跳转数据是：" + receiveData);
						if ("S_OK".equals(jsonObject.getString("code"))) {
							JSONObject var = jsonObject.getJSONObject("var");
							if (var != null) {
								String dispatchUrl = var.getString("loginUrl");
								Log.d(TAG, "dispatchUrl:" + dispatchUrl);
								callback.onSuccess(dispatchUrl);
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(ERROR_NETWORK, Constant.NET_ERROR);
					return;
				}
				callback.onError(ERROR_UNKNOWN, Constant.SERVRE_ERROR);
			}
		});
		final HttpTask task = new HttpRequestTask(entity);
		// The request runs on a new thread, so this method returns at once and all results arrive
		// only through the listener above.
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		}).start();
	}

	/**
	 * 获取登录跳转地址
	 * 
	 * @param callback
	 */
	public static final void getBrowserLoginDispatchUrl(final LoginCallback callback) {
		// Same flow and JSON shape as getDispatchUrl, but the request is described by
		// BrowserLoginEntity instead of DispatchUrlEntity.
		BrowserLoginEntity entity = new BrowserLoginEntity(new HttpResponseListener() {

			@Override
			public void onReceive(HttpResponse response) {
				try {
					Log.d(TAG, "getDispatchUrl|HttpResponseCode:" + response.responseCode);
					BrowserLoginEntity browserLoginEntity = (BrowserLoginEntity) response;
					MailLog.i("test", "dispatchUrlEntity2: " + browserLoginEntity.result);
					if (browserLoginEntity.result.equals("SUCCESS")) {
						String receiveData = browserLoginEntity.responseData;
						MailLog.i("test", "receiveData: " + receiveData);
						JSONObject jsonObject = new JSONObject(receiveData);
						Log.d(TAG, "返回的跳转数据是：" + receiveData);
						if ("S_OK".equals(jsonObject.getString("code"))) {
							JSONObject var = jsonObject.getJSONObject("var");
							if (var != null) {
								String dispatchUrl = var.getString("loginUrl");
								Log.d(TAG, "dispatchUrl:" + dispatchUrl);
								callback.onSuccess(dispatchUrl);
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(ERROR_NETWORK, Constant.NET_ERROR);
					return;
				}
				callback.onError(ERROR_UNKNOWN, Constant.SERVRE_ERROR);
			}
		});
		final HttpTask task = new HttpRequestTask(entity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		}).start();
	}

	/**
	 * An environment flag replaces the loginUrl field itself, so the swap persists for later
	 * calls; then &v=1 is added for verify-code logins, shortAddr for a target page, and
	 * isnotnotify=1 when skipNotify ends up true. On any exception the URL built so far, possibly
	 * null, is returned.
	 */
	private URL buildLoginUrl(String account, String verifyAgentId) {

		if (ipadMode) {
			loginUrl = "http://mail.dev.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_WEB_CLIENT_ID&loginFailureUrl=http%3A%2F%2Fipad.mail.dev.example:8082%2F&loginSuccessUrl=http%3A%2F%2Fipad.mail.dev.example:8082%2Fhtml%2Fwelcome.html";
		} else if (testEnv) {
			loginUrl = "http://mail.staging.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_WEB_CLIENT_ID&loginFailureUrl=http%3A%2F%2Fipad.mail.staging.example:18082%2F&loginSuccessUrl=http%3A%2F%2Fipad.mail.staging.example:18082/ipad/ipad.html";
		} else if (rd139Env) {
			loginUrl = "http://mail.sandbox.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_WEB_CLIENT_ID&loginFailureUrl=http%3A%2F%2Fipad.mail.sandbox.example%2F&loginSuccessUrl=http%3A%2F%2Fipad.mail.sandbox.example%2Fhtml%2Fwelcome.html";
		}

		URL callUrl = null;

		try {
			if (verifyAgentId != null) {
				callUrl = new URL(loginUrl + "&v=1");

			} else {

				callUrl = new URL(loginUrl);

			}

			if (targetMailParam != null) {
				MailLog.i("test", "targetMailParam: " + targetMailParam);
				// The "&ver=66" is encoded together with the target, so its ampersand becomes %26
				// and stays inside the shortAddr value instead of forming a separate parameter.
				callUrl = new URL(callUrl.toString()
						+ "&shortAddr="
						+ URLEncoder.encode(targetMailParam + "&ver=66", "GBK"));
			}

			if (!isLoginExpired(account, System.currentTimeMillis())) {

				skipNotify = true;
			}
			callUrl = skipNotify ? new URL(callUrl.toString()
					+ "&isnotnotify=1") : callUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return callUrl;
	}

	/**
	 * Stores the time under a per-user key such as "<CONFIG_LOGIN_TIME_KEY>_alice" for the
	 * username "alice"; isLoginExpired reads it back through getLoginTime.
	 */
	public static void saveLoginTime(String username, long loginTime) {
		SharedPreferencesUtils.setValueInPrivateMode(loginTimeKey(username),
				loginTime, Constant.CONFIG_LOGIN);
	}

	/**
	 * Returns 0 when nothing was saved for the user, which isLoginExpired then treats as expired.
	 */
	private static long getLoginTime(String username) {
		return SharedPreferencesUtils.getValueInPrivateMode(
				Constant.CONFIG_LOGIN,
				loginTimeKey(username), 0L);
	}

	private static String loginTimeKey(String username) {
		return String.format("%s_%s", Constant.CONFIG_LOGIN_TIME_KEY,
				username);
	}

	/**
	 * Expired when the elapsed time is at least Constant.timeInterval2Hour, so a difference
	 * exactly equal to the interval counts as expired.
	 */
	private static boolean isLoginExpired(String username, long currentTime) {
		if (currentTime - getLoginTime(username) >= Constant.timeInterval2Hour) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The password is hashed with DecriptUtil.SHA1 over a fixed prefix plus the password and sent
	 * in place of the plain text, giving "UserName=...&Password=<hash>&auto=1&authType=2"; on an
	 * exception whatever was appended so far is returned.
	 */
	private static final String buildEncodedCredentials(String userName,
			String password) {
		StringBuilder sb = new StringBuilder();
		try {
			password = DecriptUtil.SHA1("fetion.com.cn:" + password);

			sb.append(URLEncoder.encode("UserName", "UTF-8"))
					.append("=")
					.append(URLEncoder.encode(userName,
							"UTF-8"));
			sb.append("&").append(URLEncoder.encode("Password", "UTF-8"))
					.append("=")
					.append(URLEncoder.encode(password,
							"UTF-8"));
			sb.append("&").append(URLEncoder.encode("auto", "UTF-8"))
					.append("=").append(URLEncoder.encode("1", "UTF-8"));
			sb.append("&").append(URLEncoder.encode("authType", "UTF-8"))
					.append("=").append(URLEncoder.encode("2", "UTF-8"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The cguid query value is the current time in milliseconds, so each request URL differs; the
	 * XML body comes from buildXmlBody and the JSON reply goes to handleLoginResponse.
	 */
	private final void sendLoginRequest(String account, String password) {
		String url = "https://mail.10086.cn/login/inlogin.action?cguid="
				+ new Date().getTime();
		URL callUrl = null;
		InputStream in = null;
		HttpsURLConnection conn = null;
		OutputStream outputStream = null;
		try {
			callUrl = new URL(url);
			trustAllHosts();
			MailLog.i("test", "loginByPwdName URL:" + callUrl);

			// 连接
			ProxyConfig proxyConfig = ProxyConfigHolder.getInstance().getProxyConfig();
			if (proxyConfig == null || TextUtil.isEmpty(proxyConfig.host)) {
				conn = (HttpsURLConnection) callUrl.openConnection();
			} else {
				conn = (HttpsURLConnection) callUrl
						.openConnection(new Proxy(Proxy.Type.HTTP,
								new InetSocketAddress(proxyConfig.host,
										proxyConfig.port)));
			}
			conn.setHostnameVerifier(HOSTNAME_VERIFIER);

			// 将重定向屏蔽掉
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Content-Type", "application/xml");
			conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
			// 连接超时时间
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			// 读取数据超时时间
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			// 向conn里面写入信息的标识
			conn.setDoOutput(true);

			outputStream = conn.getOutputStream();
			// PrintWriter encodes with the default charset; it is flushed but not closed, and the
			// underlying stream is closed in the finally block.
			PrintWriter out = new PrintWriter(outputStream);
			out.write(buildXmlBody(account, password));
			out.flush();

			int responseCode = conn.getResponseCode();
			if (responseCode == 200
					|| responseCode == 302) {
				// 获取返回值
				responseHeaders = conn.getHeaderFields();

				byte[] responseData = null;
				in = conn.getInputStream();

				// Gzip is detected by searching the printed header map, which for
				// {Content-Encoding=[gzip]} uppercases to contain "CONTENT-ENCODING=[GZIP]"; a
				// header with more than one value, such as [gzip, br], does not match and the body
				// is read unzipped.
				String contentEncoding = responseHeaders.toString();
				boolean gzip = false;
				if (contentEncoding != null
						&& contentEncoding.toUpperCase().indexOf(
								"CONTENT-ENCODING=[GZIP]") != -1) {
					gzip = true;
				}
				if (gzip) {
					responseData = StreamUtil.readGzipBytes(in);
				} else {
					responseData = StreamUtil.readBytes(in);
				}

				// responseBody must be set before handleLoginResponse runs, because that method
				// parses the field rather than a parameter.
				responseBody = new String(responseData, "UTF-8");
				handleLoginResponse(account);
				loginResult = "SUCCESS";
			} else {
				loginResult = "ERROR_SERVER";
				callback.onError(ERROR_NETWORK, Constant.NET_ERROR);
			}

		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(ERROR_NETWORK, Constant.NET_ERROR);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 释放资源
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * On code S_OK the var object is saved, its userNumber's last 11 characters are bound as the
	 * push uid, and onSuccess(null) is called; for example "8612345678901" binds "12345678901".
	 * Any other code goes to onError with the server's code and summary, and summary is "" when
	 * absent.
	 */
	private void handleLoginResponse(String account) {
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			Log.e("login", "receiveData length = " + responseBody.length());
			String code = jsonObject.getString("code");
			String summary = "";
			if (jsonObject.has("summary")) {
				summary = jsonObject.getString("summary");
			}

			if ("S_OK".equals(code)) {
				JSONObject var = jsonObject.getJSONObject("var");
				if (var != null) {
					saveUserInfo(var, account);
					if (callback != null) {

						String userNumber = getJsonString(var, "userNumber");
						// A userNumber shorter than 11 characters, including a missing one read as
						// "", makes substring throw; the catch below then reports onError("", "")
						// even though saveUserInfo has already stored values.
						int length = userNumber.length();
						String num = userNumber.substring(length - 11, length);

						PushManager.getInstance(context).bindUid(num);

						callback.onSuccess(null);
					}
				}
			} else {
				if (callback != null) {
					callback.onError(code, summary);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onError("", "");
			}
		}

	}

	/**
	 * Posts a fixed browserlogin XML action with the stored cookie and the sid in the URL; returns
	 * true and stores responseBody on 200 or 302, returns false without a callback for other
	 * statuses, and calls onError only when an exception occurs.
	 */
	private boolean browserLogin(JSONObject var) {
		InputStream in = null;
		HttpsURLConnection conn = null;
		OutputStream outputStream = null;
		try {
			URL callUrl = new URL(
					"https://html5.mail.10086.cn/self/app.js?sid="
							+ getJsonString(var, "sid"));
			trustAllHosts();
			// 连接
			ProxyConfig proxyConfig = ProxyConfigHolder.getInstance().getProxyConfig();
			if (proxyConfig == null || TextUtil.isEmpty(proxyConfig.host)) {
				conn = (HttpsURLConnection) callUrl.openConnection();
			} else {
				conn = (HttpsURLConnection) callUrl
						.openConnection(new Proxy(Proxy.Type.HTTP,
								new InetSocketAddress(proxyConfig.host,
										proxyConfig.port)));
			}
			conn.setHostnameVerifier(HOSTNAME_VERIFIER);

			// 将重定向屏蔽掉
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Content-Type", "application/xml");
			conn.addRequestProperty("Accept-Encoding", "gzip,deflate");
			// 连接超时时间
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			// 读取数据超时时间
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Cookie", CookieConfig.getCookie());
			// 向conn里面写入信息的标识
			conn.setDoOutput(true);

			outputStream = conn.getOutputStream();
			PrintWriter out = new PrintWriter(outputStream);
			out.write("<object><string name=\"action\">browserlogin</string></object>");
			out.flush();

			int responseCode = conn.getResponseCode();
			if (responseCode == 200
					|| responseCode == 302) {
				// 获取返回值
				responseHeaders = conn.getHeaderFields();

				byte[] responseData = null;
				in = conn.getInputStream();

				boolean gzip = false;
				String contentEncoding = responseHeaders.toString();
				if (contentEncoding != null
						&& contentEncoding.toUpperCase().indexOf(
								"CONTENT-ENCODING=[GZIP]") != -1) {
					gzip = true;
				}
				if (gzip) {
					responseData = StreamUtil.readGzipBytes(in);
				} else {
					responseData = StreamUtil.readBytes(in);
				}

				responseBody = new String(responseData, "UTF-8");
				loginResult = "SUCCESS";
				return true;

			} else {
				loginResult = "ERROR_SERVER";
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(ERROR_NETWORK, Constant.NET_ERROR);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 释放资源
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies the session fields from the login reply into CookieConfig and UserUtils and builds
	 * one cookie string from them; a JSONException stops the work part-way and is only printed, so
	 * earlier setters keep their new values.
	 */
	private void saveUserInfo(JSONObject var, String account) {
		if (var != null) {
			try {
				String userNumber = getJsonString(var, "userNumber");
				// A 13-character number loses its first two characters, so "8612345678901" is
				// stored as "12345678901"; any other length is stored unchanged.
				if (userNumber.length() == 13) {
					userNumber = userNumber.substring(2);
				}
				CookieConfig.setRmkey(getJsonString(var, "rmkey"));
				CookieConfig.setSid(getJsonString(var, "sid"));
				CookieConfig.setUserPushPhoneNumber(userNumber);
				CookieConfig.setPartid(getJsonString(var, "partid"));
				String uin = getJsonString(var, "uin");
				CookieConfig.setUin(getJsonString(var, "uin"));
				CookieConfig.setUinFor(account, uin);
				CookieConfig.setPushPhoneNumberFor(account, userNumber);
				UserUtils.saveUmcPhoneNumber(userNumber);

				String userAttrType = getJsonString(var, "userAttrType");
				String userAttrTypeName = "移动";
				// Codes 1 to 4 select a carrier label, and any other value, including a missing
				// one, keeps the default label.
				if (userAttrType.equals("1"))
					userAttrTypeName = "移动";
				else if (userAttrType.equals("2"))
					userAttrTypeName = "联通";
				else if (userAttrType.equals("3"))
					userAttrTypeName = "电信";
				else if (userAttrType.equals("4"))
					userAttrTypeName = "互联网用户";
				UserUtils.saveUserAttrType(userAttrTypeName);
				// The skin suffix is the last four characters of uin, for example "1234567" gives
				// "4567"; a uin shorter than four characters throws, and since that is not a
				// JSONException it propagates to handleLoginResponse, which reports onError("",
				// "").
				String skin = uin.substring(uin.length() - 4, uin.length());
				CookieConfig.setSkin(skin);

				// A missing configs key yields "", which JSONArray rejects with a JSONException,
				// so the cookie string below is never built; when no entry has id 44, skinPath
				// keeps its previous static value.
				String configs = getJsonString(var, "configs");
				JSONArray jsonConfigs = new JSONArray(configs);
				for (int i = 0; i < jsonConfigs.length(); i++) {
					JSONObject config = (JSONObject) jsonConfigs.get(i);
					String id = getJsonString(config, "id");
					if (id.equals("44")) {
						skinPath = getJsonString(config, "val2");
						break;
					}
				}

				// With skin "4567" the per-skin cookie names become cookiepartid4567,
				// html5SkinPath4567 and provCode4567; the Os_SSO_ cookie name embeds the sid and
				// its value is EncryptUtil.encode of the sid plus a fixed suffix.
				StringBuffer cookie = new StringBuffer();
				cookie.append("RMKEY=" + getJsonString(var, "rmkey") + ";");
				cookie.append("UserData=;");
				cookie.append("cookiepartid=" + getJsonString(var, "partid")
						+ ";");
				cookie.append("cookiepartid" + skin + "="
						+ getJsonString(var, "partid") + ";");
				cookie.append("Os_SSO_"
						+ getJsonString(var, "sid")
						+ "="
						+ EncryptUtil.encode(getJsonString(var, "sid") + "2930483")
						+ ";");
				cookie.append("Os_SSo_Sid=" + getJsonString(var, "sid") + ";");
				cookie.append("uin=" + uin + ";");
				cookie.append("html5SkinPath" + skin + "=" + skinPath + ";");
				cookie.append("login_UserNumber" + "="
						+ getJsonString(var, "userNumber") + ";");
				cookie.append("provCode" + skin + "="
						+ getJsonString(var, "prov") + ";");

				CookieConfig.setCookie(cookie.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" for a missing key instead of throwing; getString turns non-string JSON values
	 * into their text form.
	 */
	private String getJsonString(JSONObject jsonObject, String key)
			throws JSONException {
		if (jsonObject.has(key))
			return jsonObject.getString(key);
		else
			return "";
	}

	/**
	 * A null code or verifyAgentId makes URLEncoder.encode throw; the exception is printed and the
	 * string returned stops at the last field appended.
	 */
	private static final String buildEncodedCredentialsWithCode(
			String account, String password, String code, String verifyAgentId) {
		StringBuilder sb = new StringBuilder(buildEncodedCredentials(account,
				password));
		try {
			sb.append("&").append(URLEncoder.encode("VerifyCode", "UTF-8"))
					.append("=").append(URLEncoder.encode(code, "UTF-8"));
			sb.append("&").append(URLEncoder.encode("verifyAgentId", "UTF-8"))
					.append("=")
					.append(URLEncoder.encode(verifyAgentId, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 处理重定向
	 * 
	 * @param account
	 */
	private final void handleRedirect(String account) {
		if (responseHeaders != null) {
			try {
				// 响应头名称统一转为大写
				Map<String, List<String>> headerFieldsCaseIgnoreHashMap = new HashMap<String, List<String>>();
				for (Map.Entry<String, List<String>> entry : responseHeaders
						.entrySet()) {
					if (entry.getKey() == null) {
						headerFieldsCaseIgnoreHashMap.put("NULL",
								entry.getValue());
					} else {
						headerFieldsCaseIgnoreHashMap.put(entry.getKey()
								.toUpperCase(), entry.getValue());
					}
				}

				boolean isSuccess = false;
				String redirectUrl = null;
				List<String> locationList = headerFieldsCaseIgnoreHashMap
						.get(HEADER_LOCATION);
				redirectUrl = locationList.get(0);

				if (redirectUrl != null) {
					MailLog.i("test", "redirectUrl: " + redirectUrl);
					if (ipadMode) {
						isSuccess = redirectUrl
								.toUpperCase()
								.contains(
										"http://ipad.mail.dev.example:8082/html/welcome.html"
												.toUpperCase());
					} else if (testEnv) {

						isSuccess = redirectUrl.toUpperCase()
								.contains(
										"http://ipad.mail.staging.example:18082/ipad/ipad.html"
												.toUpperCase());
					} else if (targetMailParam != null) {
						MailLog.i("test", "targetMailParam: " + targetMailParam);
						isSuccess = !redirectUrl.contains("&m=");
					} else {
						isSuccess = redirectUrl
								.toUpperCase()
								.contains(
										"html5.mail.10086.cn/html/welcome.html"
												.toUpperCase());
					}
				}

				// When the redirect matches but no Set-Cookie header exists, none of the branches
				// return, so control reaches the final onError(ERROR_UNKNOWN, null) at the end of
				// the method.
				if (isSuccess) {// 登录成功
					MailLog.i("test", "isLoginSuccess");
					LoginUtils.lastErrorCode = "";
					LoginUtils.lastErrorCodeBackup = "";
					// 获取cookie
					List<String> cookies = headerFieldsCaseIgnoreHashMap
							.get(HEADER_SET_COOKIE);
					if (cookies != null) {
						StringBuffer cookiestr = new StringBuffer();
						for (String cookie : cookies) {
							cookiestr.append(cookie);
							cookiestr.append(";");
						}
						CookieConfig.setCookie(cookiestr.toString());
						// The raw Set-Cookie values are joined with ";" and kept both in
						// CookieConfig and in the static MainActivity.loginCookie.
						MainActivity.loginCookie = cookiestr.toString();
						MailLog.i("test", "cookie length: " + cookiestr.length());

						String value = null;
						int startindex = -1;
						int endindex = -1;
						String key = "Os_SSo_Sid=";

						// Each of these loops takes the text between the key and the next ";" in
						// the first cookie that has both, for example "Os_SSo_Sid=abc; Path=/"
						// gives "abc"; a cookie whose value runs to the end without a ";" is
						// skipped.
						for (String cookie : cookies) {
							startindex = cookie.indexOf(key);
							if (startindex == -1) {
								continue;
							}
							endindex = cookie.indexOf(";", startindex);
							if (endindex == -1) {
								continue;
							}
							value = cookie.substring(startindex
									+ key.length(), endindex);
							CookieConfig.setSid(value);
							break;
						}

						// This key embeds the sid just stored by the loop above, so that loop has
						// to run first.
						key = "Os_SSO_" + CookieConfig.getSid() + "=";
						for (String cookie : cookies) {
							startindex = cookie.indexOf(key);
							if (startindex == -1) {
								continue;
							}
							endindex = cookie.indexOf(";", startindex);
							if (endindex == -1) {
								continue;
							}
							value = cookie.substring(startindex
									+ key.length(), endindex);
							CookieConfig.setOsSsoSid(value);
							break;
						}

						key = "RMKEY=";
						for (String cookie : cookies) {
							startindex = cookie.indexOf(key);
							if (startindex == -1) {
								continue;
							}
							endindex = cookie.indexOf(";", startindex);
							if (endindex == -1) {
								continue;
							}
							value = cookie.substring(startindex
									+ key.length(), endindex);
							CookieConfig.setRmkey(value);
							break;
						}

						key = "UserData=";
						for (String cookie : cookies) {
							startindex = cookie.indexOf(key);
							if (startindex == -1) {
								continue;
							}
							endindex = cookie.indexOf(";", startindex);
							if (endindex == -1) {
								continue;
							}
							value = cookie.substring(startindex
									+ key.length(), endindex);
							CookieConfig.setUserdata(value);
							break;
						}

						key = "cookiepartid=";
						for (String cookie : cookies) {
							startindex = cookie.indexOf(key);
							if (startindex == -1) {
								continue;
							}
							endindex = cookie.indexOf(";", startindex);
							if (endindex == -1) {
								continue;
							}
							value = cookie.substring(startindex
									+ key.length(), endindex);
							CookieConfig.setPartid(value);
							break;
						}

						key = "uin=";
						for (String cookie : cookies) {
							startindex = cookie.indexOf(key);
							if (startindex == -1) {
								continue;
							}
							endindex = cookie.indexOf(";", startindex);
							if (endindex == -1) {
								continue;
							}
							value = cookie.substring(startindex
									+ key.length(), endindex);
							MailLog.i("test", "save uin: " + value);
							// The uin is stored both per account and as the current value.
							CookieConfig.setUinFor(account, value);
							CookieConfig.setUin(value);
							break;
						}

						// The skin suffix is the text between "cookiepartid" and the next "="; for
						// "cookiepartid4567=9;" the "=" sits 16 characters after the start and the
						// 12-character key leaves "4567". The length test needs at least two
						// characters between key and "=", so a bare "cookiepartid=9" is skipped.
						key = "cookiepartid";
						startindex = -1;
						endindex = -1;
						for (String cookie : cookies) {
							MailLog.i("test", "cookieItem: " + cookie);
							startindex = (cookie.indexOf(key));
							MailLog.i("test", "skinStartIndex: " + startindex);
							if (startindex == -1) {
								continue;
							}
							endindex = cookie.indexOf("=", startindex);
							if (endindex == -1) {
								continue;
							}
							if (endindex <= startindex + key.length() + 1) {
								continue;
							}
							skinPath = cookie.substring(startindex
									+ key.length(), endindex);
							MailLog.i("test", "skin: " + skinPath);
							CookieConfig.setSkin(skinPath);

							break;
						}

						key = "html5SkinPath";
						endindex = -1;
						// The color is the text between the first "=" after html5SkinPath and the
						// next ";", so "html5SkinPath4567=blue;" gives "blue"; an empty value is
						// skipped and leaves the stored color unchanged.
						for (String cookie : cookies) {
							if (!cookie.contains(key)) {
								continue;
							}
							MailLog.i("test", "cookieItem: " + cookie);
							int skinBeginIndex = cookie.indexOf(key);
							int skinEndIndex = cookie
									.indexOf("=", skinBeginIndex);
							MailLog.i("test", "skinBeginIndex: " + startindex);
							endindex = (cookie.indexOf(";", skinBeginIndex));
							if (endindex == -1) {
								continue;
							}
							if (endindex <= skinEndIndex) {
								continue;
							}

							String skinColor = cookie.substring(
									skinEndIndex + 1, endindex);
							MailLog.i("test", "skinColor: " + skinColor);

							if (!StringUtil.isNullOrEmpty(skinColor)) {
								MailWebViewClient.html5Skin = skinColor;

								CookieConfig.setSkinColor(skinColor);
							}
							break;
						}

						// The mid value is cut from the redirect URL, not from a cookie, and runs
						// to a newline or the end of the string, so any parameters after it are
						// included; "...&mid=xyz&k=1" gives "xyz&k=1".
						key = "mid=";
						startindex = -1;
						endindex = -1;
						startindex = redirectUrl.indexOf(key);
						if (startindex != -1) {
							endindex = redirectUrl.indexOf("\n", startindex);
							String mid;
							if (endindex != -1) {
								mid = redirectUrl.substring(startindex
										+ key.length(), endindex);
							} else {
								mid = redirectUrl.substring(startindex
										+ key.length());
							}

							MailLog.i("test", "mid: " + mid);
							CookieConfig.setMid(mid);
						}

						key = "LOGIN_USERNUMBER=";
						startindex = -1;
						endindex = -1;
						for (String cookie : cookies) {
							// The search runs on an uppercased copy so any letter case of the key
							// matches; the index is then applied to the original cookie, which
							// works because uppercasing does not change the length of ASCII text.
							startindex = (cookie.toUpperCase()
									.indexOf(key));
							if (startindex == -1) {
								continue;
							}
							endindex = cookie.indexOf(";", startindex);
							if (endindex == -1) {
								continue;
							}
							String phoneNumber = cookie.substring(startindex
									+ key.length(), endindex);
							MailLog.i("test", "loginUserNumber: " + phoneNumber);
							CookieConfig.setPushPhoneNumberFor(account,
									phoneNumber);
							break;
						}

						if (callback != null) {
							callback.onSuccess(null);
							return;
						}

					}
				} else {
					Log.d(TAG, "FailUrl:" + redirectUrl);
					try {
						// The code is the text between the first "m=" and the next "&";
						// "...?f=1&m=5&k=2" gives "5", the frozen-account message. With no "&"
						// after it, or no "m=" at all, substring throws and the catch reports
						// ERROR_UNKNOWN with Constant.SERVRE_ERROR.
						int startindex = redirectUrl.indexOf("m=");
						int endindex = redirectUrl.indexOf("&", startindex);
						String errorCode = redirectUrl.substring(startindex,
								endindex).replace("m=", "");
						Log.d(TAG, "errorCode:" + errorCode);
						String errorInfo = loginErrorMessages.get(errorCode);

						LoginUtils.lastErrorCode = errorCode;

						callback.onError(errorCode, errorInfo);
						return;
					} catch (Exception e) {
						callback.onError(ERROR_UNKNOWN, Constant.SERVRE_ERROR);
						e.printStackTrace();
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				callback.onError(ERROR_UNKNOWN, null);
				return;
			}
		}
		if (callback != null) {
			callback.onError(ERROR_UNKNOWN, null);
		}
	}

	/**
	 * True when either remembered code is a key of knownErrorMessages; the mapped text is not
	 * consulted.
	 */
	public static boolean hasKnownError() {
		return LoginUtils.knownErrorMessages.containsKey(lastErrorCode)
				|| LoginUtils.knownErrorMessages.containsKey(lastErrorCodeBackup);
	}

	/**
	 * Delegates to the platform's default verifier, captured once when the class is initialized,
	 * so hostname checks behave like a connection with no custom verifier.
	 */
	public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {

		private final HostnameVerifier defaultVerifier = HttpsURLConnection
				.getDefaultHostnameVerifier();

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return defaultVerifier.verify(hostname, session);
		}
	};

	/**
	 * Wraps the first trust manager of the system default TrustManagerFactory, so chains are
	 * checked against the system trust store with extra logging, and installs the resulting TLS
	 * socket factory as the default for every HttpsURLConnection opened afterwards. It runs before
	 * every request and builds a new SSLContext each time; on any failure the previous default
	 * stays in place.
	 */
	public static void trustAllHosts() {
		try {
			// 使用系统信任库校验证书链
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory
					.getTrustManagers()[0];
			TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return systemTrustManager.getAcceptedIssuers();
				}

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					Log.i("trustAllHosts", "checkClientTrusted");
					systemTrustManager.checkClientTrusted(chain, authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					Log.i("trustAllHosts", "checkServerTrusted");
					systemTrustManager.checkServerTrusted(chain, authType);
				}
			} };

			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Produces an XML declaration, then <object> with one <string name="key">value</string> per
	 * entry in requestParams; endDocument closes the still-open object tag, as the XmlSerializer
	 * contract requires. The password is written as given, unlike the hashed form used by
	 * buildEncodedCredentials.
	 */
	public String buildXmlBody(String loginName, String loginPassword)
			throws IllegalArgumentException, IllegalStateException, IOException {
		StringWriter writer;
		XmlSerializer serializer = Xml.newSerializer();
		writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "object");

		putLoginParams(loginName, loginPassword);
		for (Map.Entry<String, String> entry : requestParams.entrySet()) {
			serializer.startTag(null, "string").attribute("", "name",
					entry.getKey());
			serializer.text(entry.getValue());
			serializer.endTag(null, "string");
		}

		serializer.endDocument();
		return writer.toString();
	}

	/**
	 * Overwrites the fixed set of seven keys on each call, so repeated logins never leave stale
	 * extra entries; timeToken is the current time in milliseconds written as a decimal string.
	 */
	private void putLoginParams(String loginName, String loginPassword) {
		requestParams.put("clientId", CLIENT_ID);
		requestParams.put("version", "66");
		requestParams.put("loginType", "0");
		requestParams.put("loginName", loginName);
		requestParams.put("loginPassword", loginPassword);
		requestParams.put("authType", "0");
		requestParams.put("timeToken",
				new StringBuilder().append(new Date().getTime()).toString());

	}
}
