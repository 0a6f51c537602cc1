package stubs.mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;

import stubs.StubHttp;

/**
 * Stand-in for the app-update service: answers the update check from the version it offers and
 * the version code the app sends, and serves the offered APK.
 *
 * Use: UpdateServer.start(); offer(versionCode, versionName, forced, log) puts a new version up
 * (none at first); apk() is the file it serves; lastRequest() the last check's JSON.
 */
public final class UpdateServer {

    private static final String HOST = "jpdyapp.mail.example";

    private int versionCode = -1;
    private String versionName;
    private boolean forced;
    private String log;
    private byte[] apk;
    private String lastRequest;

    private UpdateServer() {
    }

    public static UpdateServer start() {
        final UpdateServer server = new UpdateServer();
        StubHttp.handle("http", HOST, 80, "/WebService/jpdyMobile/appIsUpdate.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubHttp.reply(exchange, 200, "application/json; charset=utf-8", server.check(StubHttp.body(exchange)));
            }
        });
        StubHttp.handle("http", HOST, 80, "/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] file = server.file(exchange.getRequestURI().getPath());
                if (file == null) {
                    StubHttp.reply(exchange, 404, "text/plain", "no such file");
                } else {
                    StubHttp.reply(exchange, 200, "application/vnd.android.package-archive", file);
                }
            }
        });
        return server;
    }

    /** Offers a new version; its APK is made anew. */
    public synchronized void offer(int versionCode, String versionName, boolean forced, String log) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.forced = forced;
        this.log = log;
        apk = new byte[40 * 1024];
        new java.util.Random(versionCode).nextBytes(apk);
    }

    public synchronized byte[] apk() {
        return apk;
    }

    public synchronized String lastRequest() {
        return lastRequest;
    }

    private String path() {
        return "/apk/launcher-" + versionName + ".apk";
    }

    private synchronized byte[] file(String path) {
        return apk != null && path.equals(path()) ? apk : null;
    }

    /** ReturnCode 0 with the offer for an older version, with an empty url otherwise; 1 for a bad request. */
    private synchronized String check(String body) {
        lastRequest = body;
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(body);
            boolean newer = request.has("apn") && versionCode > request.getInt("avc");
            reply.put("ReturnCode", 0);
            reply.put("url", newer ? "http://" + HOST + path() : "");
            reply.put("lv", newer ? versionName : "");
            reply.put("fp", forced ? 0 : 1);
            reply.put("fixLog", newer ? log : "");
            reply.put("fileSize", newer ? apk.length / 1024 + "KB" : "");
        } catch (Exception e) {
            return "{\"ReturnCode\":1}";
        }
        return reply.toString();
    }
}
