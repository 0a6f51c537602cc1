/*
 * Stores login cookie fields and push identifiers as strings in one private preference store named
 * cookieConfig, through a static setter and getter for each field. Setters call
 * setValueInPrivateMode with key, value and store name, and getters call getValueInPrivateMode
 * with store name, key and an empty-string default. Per-account entries are keyed by a prefix
 * followed directly by the account text. clearCookies empties the whole store at once, per-account
 * entries included.
 */
package cn.evledex.maillauncher.account;

import android.content.Context;

import cn.evledex.maillauncher.utils.SharedPreferencesUtils;

public class CookieConfig
{
    /**
     * Store name shared by every method here; renaming it leaves values saved under the old name
     * unreachable through this class.
     */
    private static final String COOKIE_CONFIG_NAME = "cookieConfig";
    // cookie字段信息
    public static final String UID_KEY = "uid";
    public static final String ARTIFACT_KEY = "artifact";
    public static final String PASSID_KEY = "passid";
    public static final String SID_KEY = "sid";
    public static final String RMKEY_KEY = "rmkey";
    public static final String SKIN_KEY = "skin";
    public static final String SKIN_COLOR_KEY = "skin_color";
    public static final String USERDATA_KEY = "userdata";
    /**
     * This key ends in a space; setPartid and getPartid both use the constant, so the stored key
     * keeps that space.
     */
    public static final String PARTID_KEY = "partid ";
    public static final String COOKIE_KEY = "cookie";
    public static final String MID_KEY = "mid";
    // UIN
    public static final String UIN_PREFIX = "uin_";
    public static final String PUSH_UIN_KEY = "push_uin";
    // 推送的手机账号
    public static final String PUSH_PHONE_PREFIX = "user_push_phone_number";
    // 单点登录sid信息
    public static final String OS_SSO_SID_KEY = "os_sso_sid";

    public static final void setUid(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(UID_KEY, value, COOKIE_CONFIG_NAME);
    }


    public static final String getUid()
    {
        // An empty string comes back when nothing was stored, and the push receiver's exit
        // handling treats empty values as missing.
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, UID_KEY, "");
    }

    public static final void setArtifact(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(ARTIFACT_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getArtifact()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, ARTIFACT_KEY, "");
    }

    public static final void setPassid(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(PASSID_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getPassid()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, PASSID_KEY, "");
    }

    public static final void setSid(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(SID_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getSid()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, SID_KEY, "");
    }

    public static final void setRmkey(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(RMKEY_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getRmkey()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, RMKEY_KEY, "");
    }

    public static final void setSkin(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(SKIN_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getSkin()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, SKIN_KEY, "");
    }

    public static final void setSkinColor(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(SKIN_COLOR_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getSkinColor()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, SKIN_COLOR_KEY, "");
    }

    public static final void setUserdata(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(USERDATA_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getUserdata()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, USERDATA_KEY, "");
    }

    public static final void setPartid(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(PARTID_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getPartid()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, PARTID_KEY, "");

    }

    public static final void setMid(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(MID_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getMid()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, MID_KEY, "");
    }

    public static final void setCookie(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(COOKIE_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getCookie()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, COOKIE_KEY, "");
    }

    /**
     * The key is the prefix plus the account, so account user1 is stored under uin_user1; a null
     * account becomes uin_null through string concatenation.
     */
    public static final void setUinFor(String account, String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(UIN_PREFIX + account, value, COOKIE_CONFIG_NAME);
    }

    /**
     * The account text must match the one used when writing exactly, because nothing normalises
     * it; any difference in case or spacing reads a separate key.
     */
    public static final String getUinFor(String account)
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, UIN_PREFIX + account, "");
    }

    public static final void setPushUin(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(PUSH_UIN_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getPushUin()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, PUSH_UIN_KEY, "");
    }

    public static final void setUin(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(UIN_PREFIX, value, COOKIE_CONFIG_NAME);
    }

    public static final String getUin()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, UIN_PREFIX, "");
    }

    /**
     * For account user1 the key is user_push_phone_number followed directly by user1, with no
     * separator.
     */
    public static final void setPushPhoneNumberFor(final String account, String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(PUSH_PHONE_PREFIX + account, value, COOKIE_CONFIG_NAME);
    }

    public static final String getPushPhoneNumberFor(final String account)
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, PUSH_PHONE_PREFIX + account, "");
    }

    public static final void setUserPushPhoneNumber(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(PUSH_PHONE_PREFIX, value, COOKIE_CONFIG_NAME);
    }

    public static final String getUserPushPhoneNumber()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, PUSH_PHONE_PREFIX, "");
    }

    public static final void setOsSsoSid(String value)
    {
        SharedPreferencesUtils.setValueInPrivateMode(OS_SSO_SID_KEY, value, COOKIE_CONFIG_NAME);
    }

    public static final String getOsSsoSid()
    {
        return SharedPreferencesUtils.getValueInPrivateMode(COOKIE_CONFIG_NAME, OS_SSO_SID_KEY, "");
    }

    /**
     * 清除cookies
     */
    public static final void clearCookies()
    {
        // Removes every key in cookieConfig, not only the cookie fields: per-account UIN and push
        // phone entries, the push uin and the SSO sid go too.
        SharedPreferencesUtils.clearSharedPreferences(COOKIE_CONFIG_NAME, Context.MODE_PRIVATE);
    }
}
