/*
 * Callback that receives one integer status code.
 */
package com.evledex.scanlib.callback.web;

/**
 * @Description: 状态回调
 */
public interface WebStatusCallback {

    void onStatus(int statusCode);
}
