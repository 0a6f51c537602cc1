package cn.evledex.maillauncher.callback;

/**
 * The outcome of a login step.
 */
public interface LoginCallback {
    void onSuccess(String data);

    void onError(String code, String msg);
}
