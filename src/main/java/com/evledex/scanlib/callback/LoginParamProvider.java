package com.evledex.scanlib.callback;

import com.evledex.scanlib.data.bean.ScanLoginParam;

/**
 * 类描述：获取登录参数及登录态回调接口
 */
public interface LoginParamProvider {

    /**
     * 获取当前登录用户数据
     * 回调方法
     * @return {@link ScanLoginParam}
     */
    ScanLoginParam getScanLoginParam();

    /**
     * 获取当前登录态
     * 回调方法
     * @return 是否是已登录状态
     */
    boolean getAppLoginState();


}
