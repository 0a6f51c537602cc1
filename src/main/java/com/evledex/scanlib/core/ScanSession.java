/*
 * A process-wide holder for the host's login parameter provider and scan event listener, set by
 * the host and read by the scan screens; both stay null until set and remain until replaced.
 */
package com.evledex.scanlib.core;

import com.evledex.scanlib.callback.LoginParamProvider;
import com.evledex.scanlib.callback.vcard.ScanEventListener;

/**
 * 类描述：一次扫码的会话，保存宿主传入的登录参数回调和扫码事件监听，供扫码界面读取
 */
public class ScanSession {

    private static ScanSession instance;

    private LoginParamProvider loginParamProvider;
    private ScanEventListener scanEventListener;

    private ScanSession() {
    }

    public static synchronized ScanSession getInstance() {
        if (instance == null) {
            instance = new ScanSession();
        }
        return instance;
    }

    public LoginParamProvider getLoginParamProvider() {
        return loginParamProvider;
    }

    /**
     * Only getInstance is synchronized; these fields are plain reads and writes.
     */
    public void setLoginParamProvider(LoginParamProvider loginParamProvider) {
        this.loginParamProvider = loginParamProvider;
    }

    public ScanEventListener getScanEventListener() {
        return scanEventListener;
    }

    public void setScanEventListener(ScanEventListener scanEventListener) {
        this.scanEventListener = scanEventListener;
    }
}
