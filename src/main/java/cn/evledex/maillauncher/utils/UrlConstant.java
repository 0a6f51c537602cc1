/*
 * Holds the fixed service addresses used for login, registration, password recovery, verification
 * images, unread-mail checks, user profile calls and advert reporting. Production values sit
 * beside their dev, test or staging variants. Most entries end in "sid=", "&" or "?v=", so callers
 * append a session id or further parameters. A few login addresses are built at class load by
 * joining private percent-encoded redirect suffixes. Entries that call Random get one value when
 * the class is initialised and keep it for the rest of the process.
 */
package cn.evledex.maillauncher.utils;

import java.util.Random;

/**
 * Every member is a public or private static final String, so nothing here holds instance state.
 */
public class UrlConstant {

	
	/** jpdy重定向地址*/
	public static final String URL_SHORTADDR_JPDY = "http://y.10086.cn/s?v=";
	
	/** URL拼接的版本参数 **/
	public static final String URL_SHORTADDR_VERSION = "&ver=66";
	
	
	/**
	 * Begins with "&", so it only makes sense appended to an address that already has a query
	 * string, such as the redirect address above ending in "?v=".
	 */
	public static final String URL_SHORTADDR = "&shortAddr=";
	
	/** 用户登录地址*/
	public static final String URL_LOGIN = "https://mail.10086.cn/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_CLIENT_ID"
			+ UrlConstant.URL_DISPATH;
	
	/**
	 * URL_DISPATH_STAGING is declared further down. Naming it through the class avoids the
	 * illegal-forward-reference error a bare name would cause. Because it is a constant
	 * expression, its text is folded in at compile time rather than read as null.
	 */
	public static final String URL_LOGIN_STAGING = "http://mail.staging.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_CLIENT_ID"
			+ UrlConstant.URL_DISPATH_STAGING;
	/**
	 * Resolves to the same text as URL_LOGIN; both append the production redirect suffix
	 * URL_DISPATH.
	 */
	public static final String URL_LOGIN_CURRENT = "https://mail.10086.cn/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_CLIENT_ID"
			+ UrlConstant.URL_DISPATH;
	/**启动页面运营*/
	public static final String URL_PAGE_LOGIN_COOL = "http://html5.mail.10086.cn";
	/**
	 * Staging counterpart of the start-page address above; both are bare origins with no path or
	 * trailing slash.
	 */
	public static final String URL_PAGE_LOGIN_COOL_STAGING = "http://ipad.mail.staging.example";
	
	/** 新建邮件地址  **/
	public static final String URL_H5_COMPOSE = "https://html5.mail.10086.cn/html/compose.html?sid=";
	
	
	/** 139邮箱h5地址*/
	public static final String URL_DISPATCH_2_BROWSER_DEV = "https://ipad.mail.dev.example:8082/self/app.js?sid=";
	/**
	 * The dev and test variants carry explicit ports. Like every entry in this group, they end in
	 * "sid=" so the session id is appended directly.
	 */
	public static final String URL_DISPATCH_2_BROWSER_TEST = "http://ipad.mail.test.example:18082/self/app.js?sid=";
	public static final String URL_DISPATCH_2_BROWSER_CURRENT = "https://html5.mail.10086.cn/self/app.js?sid=";

	
	/** 139邮箱h5地址*/
	public static final String URL_DISPATCH_2_BROWSER = "https://html5.mail.10086.cn/self/app.js?sid=";
	/**
	 * Staging counterpart of URL_DISPATCH_2_BROWSER, whose text matches
	 * URL_DISPATCH_2_BROWSER_CURRENT.
	 */
	public static final String URL_DISPATCH_2_BROWSER_STAGING = "https://ipad.mail.staging.example/self/app.js?sid=";
	
	
	/** 获取所有文件夹  */
	public static final String URL_GET_ALL_FOLDERS = "https://html5.mail.10086.cn/s?func=mbox:getAllFolders&all=1&sid=";
	/**
	 * The all=1 parameter sits before sid= so that the session id can still be appended last.
	 */
	public static final String URL_GET_ALL_FOLDERS_TEST = "http://ipad.mail.test.example/s?func=mbox:getAllFolders&all=1&sid=";
	
	
	/**
	 * The nested failure and success URLs are percent-encoded (%3A for ":" and %2F for "/") so
	 * each stays a single query value inside the login URL. Being private, this suffix is only
	 * reached through the login constants that concatenate it.
	 */
	private static final String URL_DISPATH = "&loginFailureUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2F&loginSuccessUrl=http%3A%2F%2Fhtml5.mail.10086.cn%2Fhtml%2Fwelcome.html";
	private static final String URL_DISPATH_STAGING = "&loginFailureUrl=http%3A%2F%2Fipad.mail.staging.example%2F&loginSuccessUrl=http%3A%2F%2Fipad.mail.staging.example%2Fhtml%2Fwelcome.html";
	
	/** 开发*/
	public static final String URL_LOGIN_DEV = "http://mail.dev.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_CLIENT_ID"
			+ UrlConstant.URL_DISPATH_DEV;
	/** 测试 */
	public static final String URL_LOGIN_TEST = "http://mail.test.example/Login/Login.ashx?&f=1&w=1&c=1&_lv=0.2&_fv=66&atl=1&clientId=YOUR_CLIENT_ID"
			+ UrlConstant.URL_DISPATH_TEST;
	/**
	 * The dev and test suffixes point both redirects at the matching host and port. The test
	 * success target is a different page from the welcome page the other suffixes use.
	 */
	private static final String URL_DISPATH_DEV = "&loginFailureUrl=http%3A%2F%2Fipad.mail.dev.example:8082%2F&loginSuccessUrl=http%3A%2F%2Fipad.mail.dev.example:8082%2Fhtml%2Fwelcome.html";
	private static final String URL_DISPATH_TEST = "&loginFailureUrl=http%3A%2F%2Fipad.mail.test.example:18082%2F&loginSuccessUrl=http%3A%2F%2Fipad.mail.test.example:18082/ipad/ipad.html";
	
	/**
	 * 用户登录成功后跳转地址
	 */
	public static final String URL_LOGIN_SUCCESS_ON_READMAIL = "http://html5.mail.10086.cn";
	/**
	 * Holds host and path only, with no scheme, unlike the dev, test and staging entries below it.
	 */
	public static final String URL_LOGIN_SUCCESS = "html5.mail.10086.cn/html/welcome.html";
	public static final String URL_LOGIN_SUCCESS_DEV = "http://ipad.mail.dev.example:8082/html/welcome.html";
	public static final String URL_LOGIN_SUCCESS_TEST = "http://ipad.mail.test.example:18082/ipad/ipad.html";
	public static final String URL_LOGIN_SUCCESS_STAGING = "http://ipad.mail.staging.example/html/welcome.html";

	
	/** 注册 */
	public static final String URL_REGISTER_STAGING = "https://www.umc.staging.example:31031/r?optype=2&sourceid=3&check=YOUR_REGISTER_CHECK&c=60&backurl=192.168.5.3%3A27788%2FSSOInterface%2FPassIDSSOLogin%3F_fv%3D66";	
	/**
	 * The production register and password-recovery addresses call the same function and differ
	 * only in optype (2 here, 10 for recovery). The staging forms call the auth host directly with
	 * their own check and backurl parameters.
	 */
	public static final String URL_REGISTER = "https://mail.10086.cn/s?func=umc:rdirectTo&optype=2&_fv=66";

	
	/** 忘记密码 */
	public static final String URL_FORGETPASSWORD_STAGING = "https://www.umc.staging.example:31031/fm?optype=10&sourceid=3&check=YOUR_FORGETPASSWORD_CHECK&c=60&backurl=192.168.5.3%3A27788%2FSSOInterface%2FPassIDSSOLogin%3F_fv%3D66";
	public static final String URL_FORGETPASSWORD = "https://mail.10086.cn/s?func=umc:rdirectTo&optype=10&_fv=66";

	
	/** 网厅别名帐号直接登录地址 **/
	public static final String URL_LOGIN_CURRENT_ALIAS = "https://mail.10086.cn/login/inlogin.action";

	/** 验证码 url地址*/
	public static final String URL_VERIFYCODE_STAGING = "http://pvcnew.mail.staging.example:20080/getimage?clientid=1&";
	/**
	 * Ends in "&" so the caller appends its own parameters after clientid=1.
	 */
	public static final String URL_VERIFYCODE = "https://imagecode.mail.10086.cn/getimage?clientid=1&";
	/** 测试 */
	public static final String URL_VERIFYCODE_TEST = "https://pvcnew.mail.test.example:20080/getimage?clientid=1&";
	
	public static final String URL_APP_UPDATE = "http://jpdyapp.mail.10086.cn/WebService/jpdyMobile/appIsUpdate.do";

	/** 检测新消息入口地址 */
	public static final String URL_UNRFEADMAIL_1 = "http://appmail.mail.10086.cn/RmWeb/mail?func=mbox:queryMessageCount&sid=";

	
	/** 检测新消息入口地址 */
	public static final String URL_UNREADMAIL_FROM_TIME_STAGING = "http://ipad.mail.staging.example/mw2/bmail/s?func=mbox:searchMessages";
	/**
	 * Ends at func=mbox:searchMessages with no sid= suffix, unlike the queryMessageCount entries
	 * around it.
	 */
	public static final String URL_UNREADMAIL_FROM_TIME = "https://appmail.mail.10086.cn/bmail/s?func=mbox:searchMessages";
	
	/** 检测新消息入口地址 */
	public static final String URL_UNREADMAIL_DEV = "http://ipad.mail.dev.example:8082/RmWeb/mail?func=mbox:queryMessageCount&sid=";
	public static final String URL_UNREADMAIL_TEST = "http://ipad.mail.test.example:8082/RmWeb/mail?func=mbox:queryMessageCount&sid=";
	/**
	 * URL_UNREADMAIL_CURRENT and URL_UNREADMAIL hold the same text. The dev and test forms both
	 * use port 8082.
	 */
	public static final String URL_UNREADMAIL_CURRENT = "https://html5.mail.10086.cn/RmWeb/mail?func=mbox:queryMessageCount&sid=";
	public static final String URL_UNREADMAIL_STAGING = "https://ipad.mail.staging.example/RmWeb/mail?func=mbox:queryMessageCount&sid=";	
	public static final String URL_UNREADMAIL = "https://html5.mail.10086.cn/RmWeb/mail?func=mbox:queryMessageCount&sid=";

	
	
	/** 友情客户端(版权信息)  URL */
	public static final String URL_COPYRIGHT_CMCC = "http://www.10086.cn/";
	/** 用户信息*/
	public static final String URL_USER_INFO = "https://smsrebuild1.mail.10086.cn/addrsvr/QueryNewUserInfo?sid=";
	/** 保存用户信息*/
	public static final String URL_SAVE_USER_INFO = "https://html5.mail.10086.cn/addrsvr/ModUserInfo?sid=";
	/** 上传用户头像  */
	public static final String URL_UPLOAD_USER_ICON = "https://html5.mail.10086.cn/mw2/bmail/s?func=contact:uploadAfterDealImage&sid=";
	
	
    /** 获取广告信息  */
    public static final String URL_GET_AD_INFO = "http://images.139cm.com/web_content_op/staticFile/1/1_3.js?v=" + String.valueOf(new Random().nextDouble());
    /** 邮箱广告 点击汇报 */
    public static final String URL_REPORT_AD_CLICK1 = "http://smsrebuild1.mail.10086.cn/weather/weather?func=user:logBehaviorAction&key=lightVerHover&version=m2012&cguid=1403079857353";
    /**
     * The two click-report addresses differ only in the key parameter (lightVerHover versus
     * lightAd) and their fixed cguid.
     */
    public static final String URL_REPORT_AD_CLICK = "http://smsrebuild1.mail.10086.cn/weather/weather?func=user:logBehaviorAction&key=lightAd&version=m2012&cguid=1408138003877";
    
    /**
     * Starts with "&" so it extends an existing query string with the client id.
     */
    public static final String COMEFROM = "&clientId=YOUR_CLIENT_ID";
    
    /**
     * 获取验证码地址
     */
    public static final String URL_LOGIN_CODE = "https://mail.10086.cn/s?func=login:sendSmsCode&cguid=" + String.valueOf(new Random().nextInt());
    /**
     * URL_LOGIN_CODE and this test form each call nextInt once at class initialisation. The cguid
     * therefore stays fixed until the process restarts, and it may be negative, which puts a "-"
     * in the query. The advert address above likewise fixes its v= double at load time.
     */
    public static final String URL_LOGIN_CODE_TEST = "https://mail.test.example/s?func=login:sendSmsCode&cguid=" + String.valueOf(new Random().nextInt());
    
    /**
     * 获取UMC认证地址
     */
    public static final String URL_UMC_AUTH = "https://mail.10086.cn/s?func=login:getUMCAuthentication&cguid=" + String.valueOf(new Random().nextInt());
    /**
     * Each test form draws its own random number, so the production and test cguids differ from
     * each other.
     */
    public static final String URL_UMC_AUTH_TEST = "https://mail.test.example/s?func=login:getUMCAuthentication&cguid=" + String.valueOf(new Random().nextInt());
    /**
     * UMC登录接口
     */
    public static final String URL_UMC_LOGIN = "https://mail.10086.cn/s?func=login:sdkLogin&cguid=" + String.valueOf(new Random().nextInt());
    /**
     * This test sdkLogin address uses plain http, while its production form uses https.
     */
    public static final String URL_UMC_LOGIN_TEST = "http://mail.test.example/s?func=login:sdkLogin&cguid=" + String.valueOf(new Random().nextInt());
}
