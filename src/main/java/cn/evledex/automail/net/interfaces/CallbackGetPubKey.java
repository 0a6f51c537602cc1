/*
 * Reports a public-key request's outcome with the account, mobile, token and key.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetPubKey {
    void onCallback(boolean success, String code, String desc, String account, String mobile, String token,
                    String pubKey);
}
