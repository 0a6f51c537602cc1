package stubs.ar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.StubHttp;

/**
 * Stand-in for the AR check server that com.ar.view.ArOpenChecker asks (https://ar.example/ar/check) whether AR
 * is open for an app id and a user: AR is open when the app id and the phone are both on its own lists and a
 * session id comes with them.
 */
public final class ArCheckServer {

    /** App ids that have AR. */
    public static final Set<String> APP_IDS = new HashSet<String>(Arrays.asList("ar-mail-app"));
    /** Phones whose users have AR. */
    public static final Set<String> PHONES = new HashSet<String>(Arrays.asList("13800000000", "13900000001"));

    private ArCheckServer() {
    }

    public static void start() {
        StubHttp.handle("https", "ar.example", 443, "/ar/check", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = StubHttp.params(exchange.getRequestURI().getRawQuery());
                String msg;
                if (!APP_IDS.contains(params.get("appid"))) {
                    msg = "app not enabled";
                } else if (!PHONES.contains(params.get("phone"))) {
                    msg = "user not enabled";
                } else if (params.get("sid") == null || params.get("sid").isEmpty()) {
                    msg = "no session";
                } else {
                    msg = "open";
                }
                boolean open = "open".equals(msg);
                StubHttp.reply(exchange, 200, "application/json", "{\"open\":" + open + ",\"msg\":\"" + msg + "\"}");
            }
        });
    }
}
