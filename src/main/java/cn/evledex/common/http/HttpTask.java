package cn.evledex.common.http;

/**
 * A request that runs synchronously on the calling thread.
 */
public interface HttpTask {
    void execute();
}
