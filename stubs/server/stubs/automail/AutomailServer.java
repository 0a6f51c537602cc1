package stubs.automail;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.StubHttp;

/**
 * Stand-in for the server of the mailbox-setup SDK (cn.evledex.automail), at
 * https://automail.example/mailsdk/service (UrlConstants.BASE_URL). Every request is a GET naming
 * its func; the user is named by "mobilenumber" or else by "imsi" (both URL-safe Base64, as
 * ParamEncoder sends them), the SIM's number being known from the subscribers table. It answers
 * JSON {"code", "desc", ...}, "000" for success:
 * UAGetPubKey opens a password fetch (its RSA public key, a token, the number's account),
 * UAGetTwoPwd opens the SDK's key sealed under that public key and answers the account's password
 * sealed with it (AES), UAGetPwdKey checks the MD5 of the password, keeps a login record for the
 * number and SIM and answers its key, UAGetLoginRecord tells whether the number has a record
 * ("210" when it was made with another SIM, "201" for a malformed number), UAGetConfig answers the
 * number and its pull rate, UAGetMessage the messages queued for the number, UAGetPnsInfo binds a
 * push uid to the number, UALogInfo and UAErrInfo keep the reports.
 * <p>
 * For tests: start(), reset(), subscriber(imsi, mobile, password), pullRate(mobile, rate),
 * queue(mobile, poolId, type, msg), requests(), logs(), loginRecord(mobile), pnsUid(mobile). Its
 * state lives in the system properties in JDK types only, so every Robolectric sandbox, which
 * loads this class anew, reaches the same tables.
 */
public final class AutomailServer {

    public static final String HOST = "automail.example";

    private AutomailServer() {
    }

    public static void start() {
        StubHttp.handle("https", HOST, 443, "/mailsdk/service", AutomailServer::http);
    }

    public static void reset() {
        state().clear();
    }

    /** A SIM of the operator: its IMSI, its phone number and the password of the number's mailbox. */
    public static void subscriber(String imsi, String mobile, String password) {
        table("subscribers").put(imsi, mobile);
        table("passwords").put(mobile, password);
    }

    public static void pullRate(String mobile, int rate) {
        table("pullRates").put(mobile, String.valueOf(rate));
    }

    /** Queues a message for the number; msg is the message's own JSON. */
    public static void queue(String mobile, String poolId, String type, String msg) {
        messages(mobile).add("{\"poolId\":" + quote(poolId) + ",\"type\":" + quote(type) + ",\"msg\":" + quote(msg) + "}");
    }

    /** "func mobile" of every request, in order. */
    public static List<String> requests() {
        synchronized (list("requests")) {
            return new ArrayList<String>(list("requests"));
        }
    }

    /** The reports: "mobile logType flag" or "mobile error code desc". */
    public static List<String> logs() {
        synchronized (list("logs")) {
            return new ArrayList<String>(list("logs"));
        }
    }

    /** The IMSI the number's login record was made with, or null. */
    public static String loginRecord(String mobile) {
        String record = table("records").get(mobile);
        return record == null ? null : record.split(" ")[0];
    }

    public static String pnsUid(String mobile) {
        return table("pnsUids").get(mobile);
    }

    private static void http(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubHttp.params(exchange.getRequestURI().getRawQuery());
        String func = String.valueOf(p.get("func"));
        String imsi = decode(p.get("imsi"));
        String mobile = decode(p.get("mobilenumber"));
        boolean malformed = !mobile.isEmpty() && !mobile.matches("\\d{11}");
        if (mobile.isEmpty() && table("subscribers").containsKey(imsi)) {
            mobile = table("subscribers").get(imsi);
        }
        add(list("requests"), func + " " + mobile);
        String answer;
        try {
            answer = answer(func, p, imsi, mobile, malformed);
        } catch (Exception e) {
            answer = json("code", "500", "desc", String.valueOf(e));
        }
        StubHttp.reply(exchange, 200, "application/json; charset=utf-8", answer);
    }

    private static String answer(String func, Map<String, String> p, String imsi, String mobile, boolean malformed)
            throws Exception {
        if (func.equals("UALogInfo")) {
            add(list("logs"), mobile + " " + p.get("logtype") + " " + p.get("flag"));
            return ok();
        }
        if (func.equals("UAErrInfo")) {
            add(list("logs"), mobile + " error " + p.get("errorcode") + " " + p.get("desc"));
            return ok();
        }
        if (malformed) {
            return json("code", "201", "desc", "手机号码格式错误");
        }
        String password = table("passwords").get(mobile);
        if (password == null) {
            return json("code", "101", "desc", "未知用户");
        }
        String account = mobile + "@mail.example";
        String token = String.valueOf(p.get("token"));
        String[] session = table("sessions").containsKey(token) ? table("sessions").get(token).split(" ", -1) : null;
        boolean sessionOk = session != null && session[0].equals(imsi) && session[1].equals(mobile);
        switch (func) {
            case "UAGetPubKey":
                token = UUID.randomUUID().toString();
                table("sessions").put(token, imsi + " " + mobile + " ");
                return json("code", "000", "desc", "成功", "account", account, "mobile", mobile, "token", token,
                        "pubKey", Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded()));
            case "UAGetTwoPwd": {
                if (!sessionOk) {
                    return json("code", "102", "desc", "会话无效");
                }
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
                byte[] key = rsa.doFinal(Base64.getDecoder().decode(p.get("rsapwd")));
                table("sessions").put(token, imsi + " " + mobile + " " + new String(key, StandardCharsets.UTF_8));
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                return json("code", "000", "desc", "成功", "twoPwd",
                        Base64.getEncoder().encodeToString(aes.doFinal(password.getBytes(StandardCharsets.UTF_8))));
            }
            case "UAGetPwdKey": {
                if (!sessionOk || session[2].isEmpty()) {
                    return json("code", "102", "desc", "会话无效");
                }
                if (!md5(password).equals(p.get("pwd"))) {
                    return json("code", "103", "desc", "密码校验失败");
                }
                String pwdKey = UUID.randomUUID().toString().replace("-", "");
                table("records").put(mobile, imsi + " " + pwdKey);
                table("sessions").remove(token);
                return json("code", "000", "desc", "成功", "pwdKey", pwdKey);
            }
            case "UAGetLoginRecord": {
                String record = loginRecord(mobile);
                if (record != null && !record.equals(imsi)) {
                    return json("code", "210", "desc", "登录记录属于另一张SIM卡", "hasRecord", true);
                }
                return json("code", "000", "desc", "成功", "hasRecord", record != null);
            }
            case "UAGetConfig":
                return json("code", "000", "desc", "成功", "mobile", mobile,
                        "pullRate", Integer.parseInt(table("pullRates").getOrDefault(mobile, "1")));
            case "UAGetMessage":
                synchronized (messages(mobile)) {
                    return "{\"code\":\"000\",\"desc\":\"成功\",\"header\":" + quote(mobile)
                            + ",\"msg\":[" + String.join(",", messages(mobile)) + "]}";
                }
            case "UAGetPnsInfo": {
                String uid = "1".equals(p.get("isServerGen")) ? UUID.randomUUID().toString() : p.get("uid");
                table("pnsUids").put(mobile, uid);
                return json("code", "000", "desc", "成功", "uid", uid);
            }
            default:
                return json("code", "100", "desc", "未知接口");
        }
    }

    private static String ok() {
        return json("code", "000", "desc", "成功");
    }

    /** A JSON object of the name-value pairs; strings are quoted, numbers and booleans not. */
    private static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote((String) pairs[i])).append(':')
                    .append(pairs[i + 1] instanceof String ? quote((String) pairs[i + 1]) : String.valueOf(pairs[i + 1]));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String decode(String encoded) {
        return encoded == null ? "" : new String(Base64.getUrlDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static KeyPair keyPair() throws Exception {
        synchronized (state()) {
            KeyPair pair = (KeyPair) state().get("keyPair");
            if (pair == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                pair = generator.generateKeyPair();
                state().put("keyPair", pair);
            }
            return pair;
        }
    }

    private static void add(List<String> list, String item) {
        synchronized (list) {
            list.add(item);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Object state = System.getProperties().get("stubs.automail.state");
            if (state == null) {
                state = new ConcurrentHashMap<String, Object>();
                System.getProperties().put("stubs.automail.state", state);
            }
            return (Map<String, Object>) state;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T table(String name, T empty) {
        Object table = state().putIfAbsent(name, empty);
        return table == null ? empty : (T) table;
    }

    private static Map<String, String> table(String name) {
        return table(name, new ConcurrentHashMap<String, String>());
    }

    private static List<String> list(String name) {
        return table(name, new ArrayList<String>());
    }

    private static List<String> messages(String mobile) {
        return table("messages:" + mobile, new ArrayList<String>());
    }
}
