/*
 * Callbacks for a jump to a login screen, a yes-or-no intercept decision on a result string, and
 * an error code.
 */
package com.evledex.scanlib.callback.vcard;

/**
 * 类描述：扫描事件监听接口
 */
public interface ScanEventListener {


    void onJumpLoginActivity();

    /**
     * 扫描结果拦截回调
     * @return 是否拦截 true表示拦截
     *
     */
    boolean onInterceptScanResult(String result);

    void onScanError(String code);
}
