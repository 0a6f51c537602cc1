/*
 * An immutable holder for the session id, user id and phone number used when opening scan server
 * pages, built only through create.
 */
package com.evledex.scanlib.data.bean;

/**
 * 类描述：扫码登录参数，宿主通过 LoginParamProvider 提供，打开扫码服务器页面时带上
 */
public class ScanLoginParam {

    private String sid;
    private String uid;
    private String phone;

    private ScanLoginParam(String sid, String uid, String phone) {
        this.sid = sid;
        this.uid = uid;
        this.phone = phone;
    }

    /**
     * @param sid   登录凭证
     * @param uid   用户ID
     * @param phone 展示用的手机号（中间四位已隐藏）
     */
    public static ScanLoginParam create(String sid, String uid, String phone) {
        // Values are kept exactly as passed, null included, with no checks.
        return new ScanLoginParam(sid, uid, phone);
    }

    public String getSid() {
        return sid;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }
}
