/*
 * Reports a password-key request's outcome with the pwdKey string.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetPwdKey {
    void onCallback(boolean success, String code, String desc, String pwdKey);
}
