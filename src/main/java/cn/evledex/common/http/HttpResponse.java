package cn.evledex.common.http;

import java.util.HashMap;
import java.util.Map;

/**
 * A request entity: a subclass names its URL and headers and builds its body, and reads the
 * answer in handleResponse. An HttpTask sends it and then hands it to its listener.
 */
public abstract class HttpResponse {

    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";

    public String url;
    public Map<String, String> headers = new HashMap<String, String>();
    /** The HTTP status, 0 when no answer came. */
    public int responseCode;
    /** The answer's body; null unless the status was 200. */
    public String responseData;
    /** SUCCESS when the status was 200, else FAIL. */
    public String result = FAIL;

    private final HttpResponseListener listener;

    public HttpResponse(HttpResponseListener listener) {
        this.listener = listener;
    }

    protected abstract void initUrl();

    protected abstract void initHeaders();

    public abstract String getRequestBody();

    public abstract void handleResponse();

    /** Builds the URL and the headers from the current state, just before sending. */
    public final void prepare() {
        initUrl();
        initHeaders();
    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onReceive(this);
        }
    }
}
