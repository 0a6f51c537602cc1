/*
 * Validates account input. checkPassword and checkUserName return the string "0" on success, or
 * otherwise a Chinese message looked up by error code in one of two static maps. The phone checks
 * return booleans, from a regex or from a fixed list of prefixes. The password path rejects text
 * flagged by StringUtil.ifContainSpecialWord with code 3; otherwise PasswordValidator.validate
 * supplies the code that indexes pwdErrorMsg.
 */
package cn.evledex.maillauncher.utils;

import cn.evledex.common.util.PasswordValidator;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CheckAccountFormat
{	
	/**
	 * Keys 1-7 must match the codes that PasswordValidator.validate returns; for a code with no
	 * entry, HashMap.get gives null and checkPassword returns null.
	 */
	private static final HashMap<Integer, String> pwdErrorMsg = new HashMap<Integer, String>();
	static
	{
		pwdErrorMsg.put(1, "密码不能为空");
		pwdErrorMsg.put(2, "密码必须为6-30位");
		pwdErrorMsg.put(3, "密码不支持_~@#$^以外的特殊符号");
		pwdErrorMsg.put(4, "密码不能为字符串联块");
		pwdErrorMsg.put(5, "密码不能有太多字符串联");
		pwdErrorMsg.put(6, "密码不能为用户帐号");
		pwdErrorMsg.put(7, "纯数字密码必须为8-30位");
	}
	/**
	 * checkUserName produces only code 1 (length) and code 3 (characters).
	 */
	private static HashMap<Integer, String> userNameError = new HashMap<Integer, String>();
	static
	{
		userNameError.put(1, "用户名为4-15个字符");
		userNameError.put(2, "用户名以英文字母开头");
		userNameError.put(3, "用户名字符范围：0~9,a~z,“.”,“_”,“-”");
	}
	
	/**
	 * @描述：校验密码格式
	 * @return "0":OK 其他为错误提示
	 */
	public final static String checkPassword(String password, String account)
	{
		// 0 means valid; callers see it as the text "0", not as a number.
		int errorAlert = 0;
		
		if(StringUtil.ifContainSpecialWord(password))
		{
			errorAlert = 3;
		}
		else 
		{
			int pswLength = password.length();
			MailLog.i("test", "转义前 password length:" + pswLength);
			password.replace("$", "\\$");
			password.replace("^", "\\^");
			pswLength = password.length();
			MailLog.i("test", "转义后 password length:" + pswLength);
			errorAlert = PasswordValidator.validate(password, account);
		}
		
		return 0 == errorAlert ? "0" : pwdErrorMsg.get(errorAlert);
	}
	
	/**
	 * 检查用户名格式：
	 * 1.长度4-15个字符
	 * 2.用户名字符范围：0~9，a~z，“.”，“_”，“-”
	 */
	public final static String checkUserName(String userName)
	{
		int errorAlert = 0;
		// The bounds are inclusive: "abc" (3 chars) fails with code 1, while "abcd" goes on to the
		// pattern check; a null userName throws NullPointerException here.
		if(userName.length() < 4 || userName.length() > 15)
		{
			errorAlert = 1;
		}
		else if(!userName.matches("^[\\w-]+([\\w-\\.]+)*"))
		{
			errorAlert = 3;
		}
		
		return 0 == errorAlert ? "0" : userNameError.get(errorAlert);
	}
	
	
	
	
	
	// 验证手机号码
		public static boolean isMobileNO(String mobiles) {
			// The input must be one of the listed three-character prefixes followed by exactly
			// eight digits, so "13812345678" matches and "1381234567" (ten digits) does not.
			String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
			return Pattern.compile(telRegex).matcher(mobiles).matches();
		}

	    /**
	     * 验证手机号码
	     * @param cellphone 可以为11为数字号码
	     * @throws java.util.regex.PatternSyntaxException
	     */
	    public static boolean isChinaPhoneLegal(String cellphone) throws PatternSyntaxException {  
	    	// Same shape as isMobileNO but with more alternatives, such as 17 followed by 0-8, and
	    	// 147; "17912345678" fails.
	    	String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";  
	        Pattern p = Pattern.compile(regExp);    
	        Matcher m = p.matcher(cellphone);    
	        return m.matches();    
	    }  
	    
 // 验证移动手机号码
    public static boolean isCMCCNumber(String cellphone)
    {
    // Null or short input is rejected before substring(0, 7) could throw
    // StringIndexOutOfBoundsException.
    if(cellphone ==null || cellphone.length() < 7) return false;

    // Only the first three characters are tested below and the rest are not checked, so "1341234"
    // returns true.
    String phonePrefix = cellphone.substring(0, 7);

    boolean isCMCC = false;
    if( phonePrefix.startsWith("134") || phonePrefix.startsWith("135") 
    || phonePrefix.startsWith("136") || phonePrefix.startsWith("137")
    || phonePrefix.startsWith("138") || phonePrefix.startsWith("139")
    || phonePrefix.startsWith("159") || phonePrefix.startsWith("158")
    || phonePrefix.startsWith("150") || phonePrefix.startsWith("157")
    || phonePrefix.startsWith("151") || phonePrefix.startsWith("188")
    || phonePrefix.startsWith("189")) isCMCC =true;

    return isCMCC;
    }
}
