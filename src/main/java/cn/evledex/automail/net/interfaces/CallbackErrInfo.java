/*
 * Reports a request's outcome as a success flag, a status code and a description.
 */
package cn.evledex.automail.net.interfaces;

public interface CallbackErrInfo {
    void onCallback(boolean success, String code, String desc);
}
