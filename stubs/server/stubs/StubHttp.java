package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in infrastructure, not the app's code: the one HTTP or HTTPS listener per port on 127.0.0.1 that every
 * stand-in server of stubs/server shares. A stand-in registers the host (as stubs/hosts maps it here), port and
 * path prefix that the app's URLs name; a request goes to the longest prefix registered for its Host header.
 * The routes live in the JVM's system properties, so that each Robolectric sandbox, which loads this class
 * anew, reaches the same listeners; the newest registration of a route wins.
 */
public final class StubHttp {

    private StubHttp() {
    }

    /** Registers handler for scheme://host:port/path... and starts the port's listener when it is not up. */
    public static synchronized void handle(String scheme, String host, int port, String path, HttpHandler handler) {
        routes().put(key(port, host, path), handler);
        Map<String, Object> state = state();
        if (state.containsKey("port:" + port)) {
            return;
        }
        try {
            HttpServer server;
            if ("https".equals(scheme)) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()) {
                });
                server = https;
            } else {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            }
            final int listenPort = port;
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(listenPort, exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            state.put("port:" + port, server);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in listener on port " + port, e);
        }
    }

    private static void dispatch(int port, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLength = -1;
        for (Map.Entry<String, HttpHandler> route : routes().entrySet()) {
            String prefix = port + " " + host + " ";
            if (route.getKey().startsWith(prefix)) {
                String routePath = route.getKey().substring(prefix.length());
                if (path.startsWith(routePath) && routePath.length() > bestLength) {
                    best = route.getValue();
                    bestLength = routePath.length();
                }
            }
        }
        try {
            if (best == null) {
                reply(exchange, 404, "text/plain", "no stand-in for " + host + ":" + port + path);
            } else {
                best.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole answer. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes("UTF-8"));
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The query string's and a form body's parameters, URL-decoded. */
    public static Map<String, String> params(String query) {
        Map<String, String> params = new ConcurrentHashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!name.isEmpty()) {
                    params.put(name, value);
                }
            } catch (Exception ignored) {
                // a malformed pair is left out, as a server would
            }
        }
        return params;
    }

    private static String key(int port, String host, String path) {
        return port + " " + host.toLowerCase() + " " + path;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Object state = System.getProperties().get("stubs.http.state");
            if (state == null) {
                state = new ConcurrentHashMap<String, Object>();
                System.getProperties().put("stubs.http.state", state);
            }
            return (Map<String, Object>) state;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> routes() {
        Map<String, Object> state = state();
        synchronized (state) {
            Object routes = state.get("routes");
            if (routes == null) {
                routes = new ConcurrentHashMap<String, HttpHandler>();
                state.put("routes", routes);
            }
            return (Map<String, HttpHandler>) routes;
        }
    }

    /** The key pair that tools/android-build.sh made; the same file is the tests' trust store. */
    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/stubs.jks");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(file);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        // The JDK's TLS classes set up their curves once per JVM, and fail when Robolectric's Conscrypt, which
        // lacks some of them, stands first among the providers: let them set up without it.
        Provider first = Security.getProviders()[0];
        boolean conscrypt = first.getName().startsWith("Conscrypt");
        if (conscrypt) {
            Security.removeProvider(first.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt) {
                Security.insertProviderAt(first, 1);
            }
        }
        return context;
    }
}
