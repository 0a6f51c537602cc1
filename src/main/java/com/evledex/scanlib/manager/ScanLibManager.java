/*
 * A process-wide singleton holding the host's optional bitmap interceptor, which stays null until
 * setBitmapInterceptor is called.
 */
package com.evledex.scanlib.manager;

import com.evledex.scanlib.callback.vcard.BitmapInterceptor;

/**
 * 类描述：扫码库的宿主设置，目前是分享名片图片时的拦截器
 */
public class ScanLibManager {

    private static ScanLibManager instance;

    private BitmapInterceptor bitmapInterceptor;

    private ScanLibManager() {
    }

    public static synchronized ScanLibManager getInstance() {
        if (instance == null) {
            instance = new ScanLibManager();
        }
        return instance;
    }

    /**
     * 设置后，分享名片图片先交给宿主，宿主未拦截时使用系统分享
     */
    public void setBitmapInterceptor(BitmapInterceptor bitmapInterceptor) {
        // Passing null clears the interceptor.
        this.bitmapInterceptor = bitmapInterceptor;
    }

    public BitmapInterceptor getBitmapInterceptor() {
        // Null means no interceptor is set.
        return bitmapInterceptor;
    }
}
