package cn.evledex.automail.net.interfaces;

/** The outcome of a step of the SDK (MailAccountManager.fetchPassword): objs carry its results. */
public interface RequestCallback {
    void onCallback(boolean success, String msg, String userMessage, Object... objs);
}
