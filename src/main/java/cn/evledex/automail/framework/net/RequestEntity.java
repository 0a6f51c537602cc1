package cn.evledex.automail.framework.net;

/** One request to the SDK's server: the url to GET and who takes the answer. */
public abstract class RequestEntity {
    protected String url;
    private final IReceiverListener listener;

    protected RequestEntity(IReceiverListener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public IReceiverListener getListener() {
        return listener;
    }
}
