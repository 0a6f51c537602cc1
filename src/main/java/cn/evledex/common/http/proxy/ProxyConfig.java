package cn.evledex.common.http.proxy;

/**
 * An HTTP proxy to connect through.
 */
public class ProxyConfig {
    public String host;
    public int port;

    public ProxyConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
