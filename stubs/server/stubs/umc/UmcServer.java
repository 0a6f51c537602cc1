package stubs.umc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import stubs.StubHttp;

/**
 * Stand-in for the operator's sign-in service (UMC) that the sign-in SDK mail139.umcsdk calls at
 * https://www.umc.staging.example:31031/sdk/{request}: a plain stand-in, not the service rebuilt. It keeps a small
 * table of accounts (with the IMSI of each one's SIM, which the operator's network would know), login sessions,
 * tokens, passids, SMS codes, artifacts and QR-login ids, and answers each request in the JSON that the SDK's
 * receivers parse: {"resultCode":"000" or an error code, "desc":..., fields}.
 * Tests: start(); the account PHONE / PASSWORD / UID / IMSI; newQrUuid() for a code that a web page shows;
 * smsCode(phone) for the SMS code the service last sent to a phone; the mail stand-in takes a mail session's identity
 * from identity(phone).
 */
public final class UmcServer {
    public static final String HOST = "www.umc.staging.example";
    public static final int PORT = 31031;
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "Abc12345";
    public static final String UID = "10001";
    public static final String IMSI = "460001234567890";
    /** The source (the mail app) that the service issues tokens for. */
    private static final String SOURCE_ID = "3";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static String publicKey;
    /** phone -> password, uid, imsi */
    private static Map<String, String[]> accounts;
    /** login session id -> account, authType, scKey, sessionKey */
    private static Map<String, String[]> sessions;
    /** token -> phone, sessionId, sessionKey */
    private static Map<String, String[]> tokens;
    /** passid, SMS code, lvtoken, artifact -> phone */
    private static Map<String, String> passids;
    private static Map<String, String> smsCodes;
    private static Map<String, String> lvtokens;
    private static Map<String, String> artifacts;
    /** QR-login id -> the phone that scanned it ("" before), then "confirmed" */
    private static Map<String, String> qrCodes;
    private static int nextUid;

    private UmcServer() {
    }

    /** Starts (or restarts, with fresh tables) the service. */
    public static synchronized void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        publicKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        accounts = new HashMap<String, String[]>();
        accounts.put(PHONE, new String[] {PASSWORD, UID, IMSI});
        sessions = new HashMap<String, String[]>();
        tokens = new HashMap<String, String[]>();
        passids = new HashMap<String, String>();
        smsCodes = new HashMap<String, String>();
        lvtokens = new HashMap<String, String>();
        artifacts = new HashMap<String, String>();
        qrCodes = new HashMap<String, String>();
        nextUid = 10002;
        StubHttp.handle("https", HOST, PORT, "/sdk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String request = exchange.getRequestURI().getPath().substring("/sdk/".length());
                JSONObject answer;
                try {
                    answer = answer(request, new JSONObject(StubHttp.body(exchange)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                StubHttp.reply(exchange, 200, "application/json;charset=utf-8", answer.toString());
            }
        });
    }

    /** A new QR-login id, as the web login page shows it. */
    public static synchronized String newQrUuid() {
        String uuid = random(16);
        qrCodes.put(uuid, "");
        return uuid;
    }

    /** The SMS code that the service last sent to the phone, as the phone's owner reads it. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private static synchronized JSONObject answer(String request, JSONObject in) throws Exception {
        JSONObject out = new JSONObject().put("resultCode", "000").put("desc", "成功");
        String phone = passids.get(in.optString("sessionId"));
        if ("getPubKey".equals(request)) {
            if (!in.optString("authType").matches("[1-4]")) {
                return error("103", "不支持的认证方式");
            }
            String sessionId = random(16);
            String scKey = random(16);
            String sessionKey = random(16);
            sessions.put(sessionId, new String[] {in.optString("account"), in.optString("authType"), scKey,
                sessionKey});
            return out.put("account", in.optString("account")).put("sessionId", sessionId)
                .put("pubkey", publicKey).put("scKey", scKey).put("sessionKey", sessionKey);
        } else if ("getKs".equals(request)) {
            return getKs(in, out);
        } else if ("verifyToken".equals(request)) {
            String[] token = tokens.get(in.optString("token"));
            if (token == null || !token[1].equals(in.optString("sessionId"))
                || !SOURCE_ID.equals(in.optString("sourceid")) || !sha256(in.optString("token")
                + SOURCE_ID + in.optString("ts") + token[2]).equals(in.optString("signKey"))) {
                return error("105", "token已失效");
            }
            return out;
        } else if ("sendSmsCode".equals(request)) {
            if (!in.optString("account").matches("1\\d{10}")) {
                return error("107", "手机号码格式错误");
            }
            smsCodes.put(in.optString("account"), String.valueOf(100000 + RANDOM.nextInt(900000)));
            return out;
        } else if ("checkSmsCode".equals(request)) {
            String account = in.optString("account");
            if (!in.optString("smsCode").equals(smsCodes.get(account))) {
                return error("106", "验证码错误");
            }
            smsCodes.remove(account);
            String lvtoken = random(16);
            lvtokens.put(lvtoken, account);
            return out.put("lvtoken", lvtoken);
        } else if ("register".equals(request)) {
            if (accounts.containsKey(in.optString("account"))) {
                return error("108", "账号已存在");
            }
            accounts.put(in.optString("account"), new String[] {in.optString("password"), "" + nextUid++, null});
            return out;
        } else if ("login".equals(request)) {
            String account = "artifact".equals(in.optString("mode")) ? artifacts.remove(in.optString("code")) : null;
            return account == null ? error("109", "登录凭证无效") : out.put("userData", userData(account));
        } else if ("logReport".equals(request)) {
            return out;
        } else if (phone == null) {
            return error("104", "会话无效");
        } else if ("getUserInfo".equals(request)) {
            return out.put("userInfo", new JSONObject().put("msisdn", phone).put("uid", accounts.get(phone)[1]));
        } else if ("getArtifact".equals(request)) {
            if (!phone.equals(in.optString("account"))) {
                return error("104", "会话无效");
            }
            String artifact = random(16);
            artifacts.put(artifact, phone);
            return out.put("artifact", artifact);
        } else if ("modifyPassword".equals(request)) {
            if (!phone.equals(lvtokens.remove(in.optString("lvtoken")))) {
                return error("110", "校验凭证无效");
            }
            accounts.get(phone)[0] = in.optString("password");
            return out;
        }
        String uuid = in.optString("qs");
        String state = qrCodes.get(uuid);
        if ("verifyQrCode".equals(request)) {
            if (!accounts.get(phone)[1].equals(in.optString("sq"))) {
                return error("104", "会话无效");
            } else if (state == null || !(state.isEmpty() || state.equals(phone))) {
                return error("302", "二维码已失效");
            }
            qrCodes.put(uuid, phone);
            return out.put("appStatusCode", "1");
        } else if ("confirmQrCode".equals(request)) {
            if ("confirmed".equals(state)) {
                return error("803", "二维码已确认");
            } else if (!phone.equals(state) || !"1".equals(in.optString("optType"))) {
                return error("302", "二维码已失效");
            }
            qrCodes.put(uuid, "confirmed");
            return out.put("appStatusCode", "2");
        }
        return error("404", "no such request: " + request);
    }

    /** Signs a login session in: checks the hash of its secret (password, SMS code or IMSI) with the scKey. */
    private static JSONObject getKs(JSONObject in, JSONObject out) throws Exception {
        String[] session = sessions.remove(in.optString("sessionId"));
        String loginName = in.optString("loginName");
        if (session == null || !session[0].equals(loginName)
            || !sha256(loginName + in.optString("ks") + session[3]).equals(in.optString("sign"))) {
            return error("104", "会话无效");
        }
        String phone = loginName;
        String secret;
        if ("3".equals(session[1]) || "4".equals(session[1])) {
            phone = null;
            for (Map.Entry<String, String[]> account : accounts.entrySet()) {
                if (loginName.equals(account.getValue()[2])) {
                    phone = account.getKey();
                }
            }
            if (phone == null) {
                return error("113", "无法识别本机号码");
            }
            secret = loginName;
        } else if (!accounts.containsKey(phone)) {
            return error("101", "账号不存在");
        } else {
            secret = "1".equals(session[1]) ? accounts.get(phone)[0] : smsCodes.get(phone);
        }
        if (!sha256(secret + session[2]).equals(in.optString("ks"))) {
            return "1".equals(session[1]) ? error("102", "密码错误") : error("106", "验证码错误");
        }
        if ("2".equals(session[1])) {
            smsCodes.remove(phone);
        }
        String token = random(16);
        tokens.put(token, new String[] {phone, in.optString("sessionId"), session[3]});
        JSONObject ks = new JSONObject().put("msisdn", phone).put("loginName", loginName).put("token", token)
            .put("sourceid", SOURCE_ID).put("sessionId", in.optString("sessionId")).put("userData", userData(phone));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(session[3].getBytes("UTF-8"), 0, 16, "AES"));
        return out.put("ks", Base64.getEncoder().encodeToString(cipher.doFinal(ks.toString().getBytes("UTF-8"))));
    }

    /**
     * The phone's sign-in identity, a new passid and the account's uid, as the mail service asks for a mail session's;
     * a number that the table lacks is registered first.
     */
    public static synchronized String[] identity(String phone) {
        if (!accounts.containsKey(phone)) {
            accounts.put(phone, new String[] {random(16), "" + nextUid++, null});
        }
        String passid = random(16);
        passids.put(passid, phone);
        return new String[] {passid, accounts.get(phone)[1]};
    }

    /** A new passid, signed in as the phone's account, and the user's data. */
    private static JSONObject userData(String phone) throws Exception {
        String[] identity = identity(phone);
        return new JSONObject().put("msisdn", phone).put("passid", identity[0]).put("uid", identity[1]);
    }

    private static JSONObject error(String code, String desc) throws Exception {
        return new JSONObject().put("resultCode", code).put("desc", desc);
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
