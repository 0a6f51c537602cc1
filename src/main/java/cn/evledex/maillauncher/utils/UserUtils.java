/*
 * Persists account details and app flags through SharedPreferencesUtils in two preference files.
 * "config_account" holds credentials, phone numbers, the mail URL, and the save-password and first
 * scan-guide flags. "config_account2" holds login state, user type, province, unread count and the
 * other flags. Each value is written by a save method and read back by a getter naming the same
 * file and key, which supplies a default when nothing is stored. The password is Base64-encoded on
 * save and decoded on read, and cleanAllUserAccount empties both files so every getter falls back
 * to its default.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;

/**
 * Every method is static. The setters take (key, value, file) while the getters take (file, key,
 * default), so keep that argument order when adding entries.
 */
public class UserUtils {
	/**
	 * 保存用户类型
	 * @param userAttType
	 */
	public static void saveUserAttrType(String userAttType){
		// Key and file here must match getUserAttrType, which returns its fixed default until this
		// runs.
		SharedPreferencesUtils.setValueInPrivateMode("userAttrType",userAttType, "config_account2");
	}
	/**
	 * 获取用户类型
	 */
	public static String getUserAttrType(){
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "userAttrType", "移动");
	}
	/**
	 * 保存省
	 */
	public static void saveProvince(String province){
		SharedPreferencesUtils.setValueInPrivateMode("user_prov", province, "config_account2");
	}
	
	/**
	 * 获取省
	 */
	public static String getProvince(){
		// Returns a fixed province default when nothing has been saved under user_prov.
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "user_prov","广东");
	}
	
	/**
	 * 保存未读邮件数量
	 */
	public static void saveUnReadMsgs(String count){
		// The count is stored as text, and getUnReadMsgs yields "0" when it is unset, so callers
		// parse the number themselves.
		SharedPreferencesUtils.setValueInPrivateMode("unread",count, "config_account2");
	}
	/**
	 * 获取未读邮件数量
	 */
	public static String getUnReadMsgs(){
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2", "unread","0");
	}
	
	
	/**
	 *@param userAccount   用户账号
	 *@param userPassword  用户登录密码
	 */
	public static void saveAccountInfo(String userAccount, String userPassword){
		
		// Account and password both land in config_account, so cleanAllUserAccount clears them
		// together. The password step then goes through Base64 encoding.
		SharedPreferencesUtils.setValueInPrivateMode("config_account_key", userAccount, "config_account");
		saveEncryptionPwd(userPassword);
	}
	/**
	 * 保存密码
	 */
	public static void saveEncryptionPwd(String encryptionPwd){
		//Base64编码密码
		String encryptionPassword= new String(Base64.encode(encryptionPwd.getBytes()));
		MailLog.i("test","encryptionPwd saved");
		// The encoded form, not the plain text, is stored under config_encryption_password_key.
		// The getBytes above uses the platform default charset, matching the decode side, and a
		// null password throws NullPointerException there.
		SharedPreferencesUtils.setValueInPrivateMode("config_encryption_password_key", encryptionPassword, "config_account");
		
	}
	
	/** 保存登录账户 */
	public static void saveLoginAccount(String updateAccount){
		SharedPreferencesUtils.setValueInPrivateMode("config_login_account", updateAccount, "config_account2");
		
	}
	/**保存用户登录方式*/
	public static void saveAccoutLoginWay(String loginWay){
		SharedPreferencesUtils.setValueInPrivateMode("config_way_key", loginWay, "config_account2");
	}
	
	public static void saveIsAutoLogin(Boolean isAutoLoogin){
		// booleanValue() unboxes the argument, so passing null throws NullPointerException; the
		// same holds for every Boolean setter below.
		SharedPreferencesUtils.setValueInPrivateMode("config_is_auto_login", isAutoLoogin.booleanValue(), "config_account2");
	}
	/** 是否已经登录过 */
	public static void saveIsLogin(Boolean isLogin){
		SharedPreferencesUtils.setValueInPrivateMode("config_is_login", isLogin.booleanValue(), "config_account2");
	}
	/**是否首次启动*/
	public static void saveIsFirstIn(Boolean isFirst){
		// Stored in config_account2, so cleanAllUserAccount resets it and getIsFristIn then
		// reports true again.
		SharedPreferencesUtils.setValueInPrivateMode("config_first_in", isFirst.booleanValue(), "config_account2");
	}
	
	/** 是否接收通知 */
	public static void saveIsNotify(Boolean isNotify){
		SharedPreferencesUtils.setValueInPrivateMode("config_is_receive_push_notify", isNotify.booleanValue(), "config_account2");
	}

	/** 是否显示过扫描二维码的引导页 */
	public static void saveIsSeeScanGuide2(Boolean isSeen){
		// Kept in config_account2 under is_see_scan_guide2, separate from the is_see_scan_guide
		// flag that saveIsSeeScanGuide keeps in config_account.
		SharedPreferencesUtils.setValueInPrivateMode("is_see_scan_guide2", isSeen.booleanValue(), "config_account2");
	}
	
	/**
	 * 保存用户输入的手机号
	 * @param phoneAccount
	 */
	public static void savePhoneAccout(String phoneAccount){
		SharedPreferencesUtils.setValueInPrivateMode("config_phone_number_account", phoneAccount, "config_account");
	}
	
	/** 保存UMC获取的手机号 **/
	public static void saveUmcPhoneNumber(String umcPhoneNumber) {
		// Uses its own key, so the number obtained from UMC and the number typed by the user in
		// savePhoneAccout do not overwrite each other.
		SharedPreferencesUtils.setValueInPrivateMode("config_umc_auto_login_number", umcPhoneNumber, "config_account");
	}
	
	/**
	 * 保存是否记住密码
	 * @param isSave 是否记住密码
	 */
	public static void saveIsSavePassword(Boolean isSave){
		SharedPreferencesUtils.setValueInPrivateMode("is_save_password", isSave.booleanValue(), "config_account");
	}
	
	/** 是否显示扫二维码引导页 */
	public static void saveIsSeeScanGuide(Boolean isSee){
		SharedPreferencesUtils.setValueInPrivateMode("is_see_scan_guide", isSee.booleanValue(), "config_account");
	}
	
	
	
	
	public static String getAccoutLoginWay(){
		// Returns null, not an empty string, when no login way has been saved.
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2",
                "config_way_key", null);
	}
	public static String getUserAccount() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account",
				"config_account_key", null);
		
	}
	
	public static String getUserPassword() {
		// Delegates to getEncryptionUserPassword, so the result is the decoded password, or null.
		return getEncryptionUserPassword();
	}
	
	

	/**获取用户加密后的密码*/
	public static String getEncryptionUserPassword(){
		
		String password=null;
		
		String securityPassword=SharedPreferencesUtils.getValueInPrivateMode("config_account",
				"config_encryption_password_key", null);
		
		// A missing or empty stored value leaves password null and skips decoding. Otherwise the
		// stored Base64 text is decoded and turned back into a String with the platform default
		// charset.
		if(!StringUtil.isNullOrEmpty(securityPassword)){
			//Base64解码密码
			password= new String(Base64.decode(securityPassword));
		}
		MailLog.i("password loaded");
		return password;
		
	}
	
	/** 获取手机号 */
	public static String getPhoneAccount() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account",
				"config_phone_number_account", null);
	}
	
	/** 获取UMC获取的手机号 **/
	public static String getUmcPhoneNumber() {
		return SharedPreferencesUtils.getValueInPrivateMode("config_account",
				"config_umc_auto_login_number", null);
	}
	
	/** 是否记忆密码*/
	public static boolean getIsSavePassword(){
		// Defaults to true, so when nothing is stored the password counts as remembered.
		return SharedPreferencesUtils.getValueInPrivateMode("config_account",
				"is_save_password", true);
		
	}
	
	/** 是否显示扫二维码引导页*/
	public static boolean getIsSeeScanGuide(){
		// Defaults to false, so the guide counts as not yet seen until saveIsSeeScanGuide stores
		// true.
		return SharedPreferencesUtils.getValueInPrivateMode("config_account",
				"is_see_scan_guide", false);
		
	}
	
	/** 是否自动登录 */
	public static boolean getIsAutoLogin(){
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2",
				"config_is_auto_login", true);
		
	}
	/** 是否已经登录过 */
	public static boolean getIsLogin(){
		// Like the other config_account2 flags it defaults to true when absent, so after
		// cleanAllUserAccount this returns true.
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2",
				"config_is_login", true);
	}
	/** 是否首次启动*/
	public static boolean getIsFristIn(){
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2",
				"config_first_in", true);
	}
	
	/** 是否接收通知 */
	public static boolean getIsReceiveNotify(){
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2",
				"config_is_receive_push_notify", true);
	}
	
    /**是否显示过扫描二维码的引导页*/
    public static boolean getIsSeeScanGuide2() {
        return SharedPreferencesUtils.getValueInPrivateMode("config_account2",
                "is_see_scan_guide2", false);
    }
    
    // 保存139邮箱url
    public static void saveMailUrl(String url) {
        SharedPreferencesUtils.setValueInPrivateMode("config_139_mail_url", url,
                "config_account");
    }

    /** 获取139邮箱url */
    public static String getMailUrl() {
        return SharedPreferencesUtils.getValueInPrivateMode("config_account",
                "config_139_mail_url", null);
    }

    /** 移除保存的139邮箱url */
    public static final void removeMailUrlCookieConfig() {
        // Removes only the config_139_mail_url key from config_account and leaves the credentials
        // stored there.
        SharedPreferencesUtils.clearSharedPreferences("config_account", Context.MODE_PRIVATE,
                "config_139_mail_url");
    }
    /**
	 * 保存登陆时间
	 */
	public static  void saveLoginTime(String time){
		// Stored as caller-supplied text in config_account2, and getLoginTime returns null when it
		// is unset.
		SharedPreferencesUtils.setValueInPrivateMode("config_login_time",time,"config_account2");
		
	}
	
	public static  String getLoginTime(){
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2","config_login_time",null);
		
	}
	
	
	/** 获取登录账户*/
	public static String getLoginAccount(){
		return SharedPreferencesUtils.getValueInPrivateMode("config_account2",
                "config_login_account", null);
	}
	
    /** 移除用户在sharedPreference中的密码 */
    public static final void removePassword() {
    	MailLog.i("test","removePassword");
        // Both password keys in config_account are removed, so getEncryptionUserPassword returns
        // null afterwards while the account name stays.
        SharedPreferencesUtils.clearSharedPreferences("config_account", Context.MODE_PRIVATE,
		        "config_encryption_password_key");
        SharedPreferencesUtils.clearSharedPreferences("config_account", Context.MODE_PRIVATE,
                "config_password_key");
    }
    
    /** 清空用户账户 */
    public static final void cleanAllUserAccount() {
    	MailLog.i("test","clean All");
        // Empties both preference files. Afterwards every getter returns its default: for example,
        // getUnReadMsgs gives "0", getIsAutoLogin gives true and getUserAccount gives null.
        SharedPreferencesUtils.clearSharedPreferences("config_account", Context.MODE_PRIVATE);
        SharedPreferencesUtils.clearSharedPreferences("config_account2", Context.MODE_PRIVATE);
    }
}
