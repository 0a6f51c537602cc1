package cn.evledex.automail.net.interfaces;

public interface CallbackGetTwoPwd {
    /**
     * @param password the account's password, opened
     * @param twoPwd   the password as the server sealed it
     */
    void onCallback(boolean success, String code, String desc, String password, String twoPwd);
}
