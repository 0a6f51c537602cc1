package cn.evledex.common.http;

/**
 * Receives a request entity once its exchange has ended, successful or not.
 */
public interface HttpResponseListener {
    void onReceive(HttpResponse response);
}
