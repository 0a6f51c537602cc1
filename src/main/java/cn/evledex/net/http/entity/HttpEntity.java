package cn.evledex.net.http.entity;

/**
 * One request: where it goes (url), what it sends, and how its answer is read. The outcome goes to
 * the listener.
 */
public abstract class HttpEntity {

    protected String url;

    private ResultListener mListener;

    public HttpEntity(ResultListener listener) {
        this.mListener = listener;
    }

    protected void initHttpHeader() {
    }

    public String getUrl() {
        return url;
    }

    /** The request body, or null for none. */
    public abstract String getSendData();

    /** Reads the body of a successful answer. */
    public abstract void decodeReceiveData(String result);

    public void onReceive(Object result) {
        if (mListener != null) {
            mListener.onReceive(result);
        }
    }

    public void onFail(int errorCode, String summary) {
        if (mListener != null) {
            mListener.onFail(errorCode, summary);
        }
    }
}
