package cn.evledex.automail.lottery.net.interfaces;

public interface CallbackPNSInfo {
    /** @param uid the push uid the server bound to the user */
    void onCallback(boolean success, String code, String desc, String uid);
}
