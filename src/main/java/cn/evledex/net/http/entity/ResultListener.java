package cn.evledex.net.http.entity;

/**
 * Told the outcome of a request: the parsed result, or an error code with a summary.
 */
public interface ResultListener {

    void onReceive(Object result);

    void onFail(int errorCode, String summary);
}
