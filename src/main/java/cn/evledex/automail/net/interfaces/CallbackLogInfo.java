/*
 * Reports an outcome as a success flag, a status code and a description.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackLogInfo {
    void onCallback(boolean success, String code, String desc);
}
