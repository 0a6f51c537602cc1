package cn.evledex.common.http.proxy;

/**
 * The proxy that the system has set (the http.proxyHost and http.proxyPort properties), or null
 * when connections go direct.
 */
public class ProxyConfigHolder {

    private static final ProxyConfigHolder INSTANCE = new ProxyConfigHolder();

    public static ProxyConfigHolder getInstance() {
        return INSTANCE;
    }

    public ProxyConfig getProxyConfig() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.length() == 0) {
            return null;
        }
        try {
            return new ProxyConfig(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        } catch (NumberFormatException e) {
            return new ProxyConfig(host, 80);
        }
    }
}
