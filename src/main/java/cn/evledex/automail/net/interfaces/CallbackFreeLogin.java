/*
 * Reports a free login's outcome: is2Pwd, code, token and IMSI, or an error description.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackFreeLogin {
    void onSuccess(boolean is2Pwd, String code, String token, String imsi);

    void onError(String desc);
}
