/*
 * Reports a config request's outcome with the phone number and the pull rate.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackGetConfig {
    void onCallback(boolean success, String code, String desc, String mobile, int pullRate);
}
