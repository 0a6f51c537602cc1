package stubs.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.StubHttp;

/**
 * Stand-in for the push server of the push SDK (cn.evledex.pns). Its TCP side listens at
 * push-tcp.example:7711 (ConstantUrl) and speaks the SDK's framing: it checks a device's auth
 * (cmd 8, sign = SHA1(appId + deviceId + key)) and answers 0x7008, answers heartbeats (cmd 2) with
 * 0x7002, takes receipts (0x7003), and pushes each message queued for a uid (cmd 3, version 4,
 * AES-encrypted with the app's key when asked) to the device the uid is bound to, again until the
 * device confirms it. Its HTTP side answers deviceBind, unDeviceBind and richPushDns under
 * push-svr.example's /rsv/ (https on 8443, http on 7700), checking the query's sign
 * (MD5(appId + t + key)) and keeping the table of bound uids.
 * <p>
 * For tests: start(), app(appId, key), push(uid, msgId, topic, content, encrypted), boundUids(),
 * online(), confirmed(), heartbeats(), drop(), stop(), reset(). Its state lives in the system
 * properties in JDK types only, so every Robolectric sandbox, which loads this class anew, reaches
 * the same listener and tables.
 */
public final class PushServer {

    public static final String TCP_HOST = "push-tcp.example";
    public static final int TCP_PORT = 7711;
    public static final String HTTP_HOST = "push-svr.example";

    private static final int VERSION = 4;
    private static final int PUSH_MODE_NORMAL = 2;

    private PushServer() {
    }

    /** Starts the TCP listener once per JVM and routes the HTTP side to this stand-in. */
    public static synchronized void start() {
        Map<String, Object> state = state();
        if (!state.containsKey("listener")) {
            try {
                final ServerSocket listener = new ServerSocket();
                listener.setReuseAddress(true);
                listener.bind(new InetSocketAddress("127.0.0.1", TCP_PORT));
                state.put("listener", listener);
                daemon(() -> {
                    while (true) {
                        try {
                            final Socket socket = listener.accept();
                            daemon(() -> serve(socket));
                        } catch (IOException e) {
                            return;
                        }
                    }
                });
            } catch (IOException e) {
                throw new IllegalStateException("push stand-in on port " + TCP_PORT, e);
            }
        }
        HttpHandler rsv = PushServer::http;
        StubHttp.handle("https", HTTP_HOST, 8443, "/rsv/", rsv);
        StubHttp.handle("http", HTTP_HOST, 7700, "/rsv/", rsv);
    }

    /** Registers an app's pnsid (24 hex digits) and pnskey, as its developer would. */
    public static void app(String appId, String key) {
        apps().put(appId.toLowerCase(), key);
    }

    /** Queues a message for uid and sends it at once when uid's device is online. */
    public static void push(String uid, String msgId, String topic, String content, boolean encrypted) {
        pending(uid).put(msgId, new String[] {topic, content, String.valueOf(encrypted)});
        String[] binding = bound().get(uid);
        if (binding != null) {
            send(binding[1], uid, msgId);
        }
    }

    /** The uids bound to a device. */
    public static Set<String> boundUids() {
        return new HashSet<String>(bound().keySet());
    }

    /** The device ids (cids) with an authenticated connection. */
    public static Set<String> online() {
        return new HashSet<String>(sessions().keySet());
    }

    /** The message ids the devices have confirmed, in order. */
    public static List<String> confirmed() {
        synchronized (confirmedList()) {
            return new ArrayList<String>(confirmedList());
        }
    }

    public static int heartbeats() {
        return counter().get();
    }

    /** Closes every device connection, as a server restart would. */
    public static void drop() {
        for (String cid : online()) {
            Socket socket = sessions().remove(cid);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
    }

    /** Closes the TCP listener and every device connection, as a server that goes down; start() opens it again. */
    public static synchronized void stop() {
        drop();
        ServerSocket listener = (ServerSocket) state().remove("listener");
        if (listener != null) {
            try {
                listener.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Forgets apps, bindings, queued and confirmed messages, and drops the connections. */
    public static void reset() {
        drop();
        apps().clear();
        bound().clear();
        pendingTable().clear();
        confirmedList().clear();
        counter().set(0);
    }

    // ---- TCP side

    private static void serve(Socket socket) {
        String cid = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readUnsignedShort();
                if (length < 8) {
                    break;
                }
                int cmd = in.readUnsignedShort();
                in.readInt();
                byte[] body = new byte[length - 8];
                in.readFully(body);
                if (cmd == 8) {
                    String appId = hex(body, 0, 12);
                    String sign = hex(body, 12, 20);
                    int idLength = body[32];
                    String deviceId = new String(body, 33, idLength, StandardCharsets.UTF_8);
                    String key = apps().get(appId);
                    boolean valid = key != null && digest("SHA-1", appId + deviceId + key).equals(sign);
                    byte[] answer = new byte[17];
                    System.arraycopy(body, 0, answer, 0, 12);
                    answer[12] = (byte) (valid ? 1 : 0);
                    answer[16] = VERSION;
                    write(socket, frame(0x7008, answer));
                    if (valid) {
                        cid = deviceId;
                        sessions().put(cid, socket);
                        deliver(cid);
                    }
                } else if (cmd == 2) {
                    counter().incrementAndGet();
                    write(socket, frame(0x7002, new byte[0]));
                } else if (cmd == 0x7003) {
                    String msgId = new String(body, 12, body.length - 16, StandardCharsets.UTF_8);
                    for (Map<String, String[]> queue : pendingTable().values()) {
                        queue.remove(msgId);
                    }
                    confirmedList().add(msgId);
                }
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            if (cid != null) {
                sessions().remove(cid, socket);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** Sends every message queued for the uids bound to cid. */
    private static void deliver(String cid) {
        for (Map.Entry<String, String[]> binding : bound().entrySet()) {
            if (binding.getValue()[1].equals(cid)) {
                List<String> msgIds;
                Map<String, String[]> queue = pending(binding.getKey());
                synchronized (queue) {
                    msgIds = new ArrayList<String>(queue.keySet());
                }
                for (String msgId : msgIds) {
                    send(cid, binding.getKey(), msgId);
                }
            }
        }
    }

    private static void send(String cid, String uid, String msgId) {
        Socket socket = sessions().get(cid);
        String[] message = pending(uid).get(msgId);
        String[] binding = bound().get(uid);
        if (socket == null || message == null || binding == null) {
            return;
        }
        try {
            write(socket, frame(3, message(binding[0], uid, msgId, message[0], message[1],
                    Boolean.parseBoolean(message[2]))));
        } catch (IOException e) {
            sessions().remove(cid, socket);
        }
    }

    /** A push message body of version 4: fields after the property word, ctx, version last. */
    private static byte[] message(String appId, String uid, String msgId, String topic, String content,
            boolean encrypted) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(encrypted ? 1 : 0);
        out.writeByte(PUSH_MODE_NORMAL);
        out.write(unhex(appId));
        byte[] id = msgId.getBytes(StandardCharsets.UTF_8);
        out.writeByte(id.length);
        out.write(id);
        byte[] user = uid.getBytes(StandardCharsets.UTF_8);
        out.writeByte(user.length);
        out.write(user);
        out.writeShort(0); // reserved
        out.writeByte(0); // package
        out.writeByte(0); // module
        out.writeShort(0); // url
        out.writeByte(0); // remind mode
        byte[] title = topic.getBytes(StandardCharsets.UTF_8);
        out.writeShort(title.length);
        out.write(title);
        byte[] ctx = content.getBytes(StandardCharsets.UTF_8);
        out.write(encrypted ? aes(apps().get(appId), ctx) : ctx);
        out.writeInt(VERSION);
        return bytes.toByteArray();
    }

    private static byte[] frame(int cmd, byte[] body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(8 + body.length);
        out.writeShort(cmd);
        out.writeInt(0);
        out.write(body);
        return bytes.toByteArray();
    }

    private static void write(Socket socket, byte[] frame) throws IOException {
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    // ---- HTTP side

    private static void http(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = StubHttp.params(exchange.getRequestURI().getRawQuery());
        String body = StubHttp.body(exchange);
        String appId = String.valueOf(query.get("appId")).toLowerCase();
        String key = apps().get(appId);
        boolean signed = key != null && digest("MD5", appId + query.get("t") + key).equals(query.get("sign"));
        if ("richPushDns".equals(method)) {
            String result = signed ? "\"S_OK\",\"message\":\"ok\",\"result\":{\"ip\":\"" + TCP_HOST + "\",\"port\":"
                    + TCP_PORT + ",\"sslPort\":0,\"httpUrl\":\"https://" + HTTP_HOST + ":8443/rsv/\"}"
                    : "\"FA_INVALID_SIGN\",\"message\":\"bad sign\"";
            StubHttp.reply(exchange, 200, "application/json", "{\"code\":" + result + "}");
            return;
        }
        if (!"deviceBind".equals(method) && !"unDeviceBind".equals(method)) {
            StubHttp.reply(exchange, 404, "text/plain", "no method " + method);
            return;
        }
        String code = "S_OK";
        String cid = tag(body, "deviceToken");
        if (!signed) {
            code = "FA_INVALID_SIGN";
        } else if (cid.isEmpty() || !appId.equals(tag(body, "appId").toLowerCase())) {
            code = "FA_INVALID_PARAMETER";
        } else {
            for (String uid : tag(body, "uid").split(",")) {
                if (uid.isEmpty()) {
                    continue;
                }
                if ("deviceBind".equals(method)) {
                    bound().put(uid, new String[] {appId, cid});
                } else {
                    String[] binding = bound().get(uid);
                    if (binding != null && binding[1].equals(cid)) {
                        bound().remove(uid);
                    }
                }
            }
            if ("deviceBind".equals(method)) {
                deliver(cid);
            }
        }
        StubHttp.reply(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><resultCode>"
                + code + "</resultCode><message>" + code + "</message></result>");
    }

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : "";
    }

    // ---- coding

    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return hex(hash, 0, hash.length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB/PKCS5 under the key's UTF-8 bytes, cut or zero-padded to 16. */
    private static byte[] aes(String key, byte[] plain) throws IOException {
        try {
            byte[] keyBytes = new byte[16];
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, 16));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(plain);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes, int offset, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // ---- state shared by the sandboxes

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "push stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Object state = System.getProperties().get("stubs.push.state");
            if (state == null) {
                state = new ConcurrentHashMap<String, Object>();
                System.getProperties().put("stubs.push.state", state);
            }
            return (Map<String, Object>) state;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T table(String name, T empty) {
        Object table = state().putIfAbsent(name, empty);
        return (T) (table == null ? empty : table);
    }

    private static Map<String, String> apps() {
        return table("apps", new ConcurrentHashMap<String, String>());
    }

    /** uid to {appId, cid}. */
    private static Map<String, String[]> bound() {
        return table("bound", new ConcurrentHashMap<String, String[]>());
    }

    /** cid to its authenticated connection. */
    private static Map<String, Socket> sessions() {
        return table("sessions", new ConcurrentHashMap<String, Socket>());
    }

    /** uid to its unconfirmed messages, msgId to {topic, content, encrypted}. */
    private static Map<String, Map<String, String[]>> pendingTable() {
        return table("pending", new ConcurrentHashMap<String, Map<String, String[]>>());
    }

    private static Map<String, String[]> pending(String uid) {
        Map<String, String[]> queue = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
        Map<String, String[]> existing = pendingTable().putIfAbsent(uid, queue);
        return existing == null ? queue : existing;
    }

    private static List<String> confirmedList() {
        return table("confirmed", Collections.synchronizedList(new ArrayList<String>()));
    }

    private static AtomicInteger counter() {
        return table("heartbeats", new AtomicInteger());
    }
}
