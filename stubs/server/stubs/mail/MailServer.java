package stubs.mail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import stubs.StubHttp;
import stubs.umc.UmcServer;

/**
 * Stand-in for the mail service the app talks to: the XML login and the form login with its
 * captcha, the captcha images, the SMS login codes, the login with a number the sign-in SDK
 * proved (sdkLogin) and a session's sign-in identity (getUMCAuthentication), the dispatch URL, the
 * folder list, the user info (query, change, refused for a malformed phone, avatar upload and the
 * avatar images), the unread search, the settings fetch and attachment downloads. It keeps its own accounts, passwords, phone
 * numbers, sessions (sid and RMKEY), folders and user info, and answers from them in the formats
 * the app parses. The dispatch and user-info requests' XML bodies are parsed; one that is not
 * well-formed is refused.
 * Requests with a session must name a live sid and carry its RMKEY in the cookie or the query.
 *
 * Use: MailServer.start() registers the routes afresh with one account, user01 / abc12345 /
 * 13812345678; then addAccount, login (a session without the login screen), cookie, smsCode,
 * captcha, folders, userInfo, addAttachment, last (what it last received). getUMCAuthentication
 * gives the sign-in stand-in's identity for the account's phone (UmcServer.identity). The
 * app-update check is UpdateServer.
 */
public final class MailServer {

    public static final String ACCOUNT = "user01";
    public static final String PASSWORD = "abc12345";
    public static final String PHONE = "13812345678";

    /** Wrong passwords in a row after which a login needs a captcha. */
    public static final int FAILURES_BEFORE_CAPTCHA = 3;

    private static final String H5 = "html5.mail.10086.cn";
    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    /** An account's data. */
    public static final class Account {
        public final String name;
        public String password;
        public final String phone;
        public final String uin;
        public final List<Folder> folders = new ArrayList<Folder>();
        /** AddrFirstName, MobilePhone and ImageUrl, as the user info calls them. */
        public final Map<String, String> userInfo = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> attachments = new HashMap<String, byte[]>();
        int failures;

        Account(String name, String password, String phone, String uin) {
            this.name = name;
            this.password = password;
            this.phone = phone;
            this.uin = uin;
            for (String folder : new String[] {"收件箱", "草稿箱", "已发送", "已删除", "垃圾邮件"}) {
                folders.add(new Folder(folders.size() + 1, folder));
            }
            userInfo.put("AddrFirstName", name);
            userInfo.put("MobilePhone", phone);
            userInfo.put("ImageUrl", "");
        }
    }

    public static final class Folder {
        public final int fid;
        public final String name;
        public int unread;

        public Folder(int fid, String name) {
            this.fid = fid;
            this.name = name;
        }
    }

    /** A request as it arrived. */
    public static final class Received {
        /** http or https, as the request came in. */
        public final String scheme;
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new HashMap<String, String>();
        public final String body;

        Received(HttpExchange exchange, String body) {
            scheme = exchange instanceof HttpsExchange ? "https" : "http";
            method = exchange.getRequestMethod();
            host = exchange.getRequestHeaders().getFirst("Host");
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            this.body = body;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** sid to account name, and sid to RMKEY. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> rmkeys = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private String lastCaptcha;
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, List<Long>> smsTimes = new HashMap<String, List<Long>>();
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private final List<Received> received = new ArrayList<Received>();

    private MailServer() {
    }

    /** A fresh server with the example account, reached at every host and path the app names. */
    public static MailServer start() {
        final MailServer server = new MailServer();
        server.addAccount(ACCOUNT, PASSWORD, PHONE);
        server.route("https", "mail.10086.cn", 443, "/login/inlogin.action", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                json(ex, server.xmlLogin(r.body));
            }
        });
        server.route("https", "mail.10086.cn", 443, "/Login/Login.ashx", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                server.formLogin(ex, r);
            }
        });
        server.route("https", "mail.10086.cn", 443, "/s", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                json(ex, server.func(r));
            }
        });
        server.route("https", "imagecode.mail.example", 443, "/getimage", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                server.captchaImage(ex);
            }
        });
        for (String host : new String[] {"html5.mail.example", H5}) {
            server.route("https", host, 443, "/self/app.js", new Route() {
                public void handle(HttpExchange ex, Received r) throws IOException {
                    json(ex, server.dispatch(r));
                }
            });
        }
        server.route("https", "html5.mail.example", 443, "/s", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                json(ex, server.func(r));
            }
        });
        server.route("https", "html5.mail.example", 443, "/addrsvr/ModUserInfo", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                StubHttp.reply(ex, 200, "text/xml; charset=utf-8", server.modifyUserInfo(r));
            }
        });
        server.route("https", "smsrebuild1.mail.example", 443, "/addrsvr/QueryNewUserInfo", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                StubHttp.reply(ex, 200, "text/xml; charset=utf-8", server.queryUserInfo(r));
            }
        });
        server.route("https", H5, 443, "/mw2/bmail/s", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                json(ex, server.func(r));
            }
        });
        for (String path : new String[] {"/RmWeb/mail", "/setting/s"}) {
            for (String scheme : new String[] {"http", "https"}) {
                server.route(scheme, H5, "http".equals(scheme) ? 80 : 443, path, new Route() {
                    public void handle(HttpExchange ex, Received r) throws IOException {
                        if ("attach:download".equals(param(r, "func"))) {
                            server.download(ex, r);
                        } else {
                            json(ex, server.func(r));
                        }
                    }
                });
            }
        }
        server.route("http", "images.mailhost.example", 80, "/", new Route() {
            public void handle(HttpExchange ex, Received r) throws IOException {
                byte[] image = server.avatar(r.path);
                if (image == null) {
                    StubHttp.reply(ex, 404, "text/plain", "no such image");
                } else {
                    StubHttp.reply(ex, 200, "image/png", image);
                }
            }
        });
        return server;
    }

    private interface Route {
        void handle(HttpExchange exchange, Received request) throws IOException;
    }

    private void route(String scheme, String host, int port, String path, final Route route) {
        StubHttp.handle(scheme, host, port, path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Received request = new Received(exchange, StubHttp.body(exchange));
                synchronized (MailServer.this) {
                    received.add(request);
                }
                route.handle(exchange, request);
            }
        });
    }

    // ---- the plain API for tests and the start ----

    public synchronized Account addAccount(String name, String password, String phone) {
        Account account = new Account(name, password, phone, String.valueOf(100000000 + accounts.size() * 7919 + 1234));
        accounts.put(name, account);
        return account;
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** Opens a session for the account, as a login does, and returns its sid. */
    public synchronized String login(String name) {
        String sid = token(16);
        sessions.put(sid, name);
        rmkeys.put(sid, token(12));
        accounts.get(name).failures = 0;
        return sid;
    }

    public synchronized String rmkey(String sid) {
        return rmkeys.get(sid);
    }

    /** The cookie a login leaves for the session, in the form the app stores it. */
    public synchronized String cookie(String sid) {
        return "RMKEY=" + rmkeys.get(sid) + ";Os_SSo_Sid=" + sid + ";";
    }

    /** The sessions open for the account. */
    public synchronized List<String> sids(String name) {
        List<String> sids = new ArrayList<String>();
        for (Map.Entry<String, String> session : sessions.entrySet()) {
            if (session.getValue().equals(name)) {
                sids.add(session.getKey());
            }
        }
        return sids;
    }

    /** The last login code texted to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The text of the last captcha image that went out, or null. */
    public synchronized String captcha() {
        return lastCaptcha;
    }

    public synchronized List<Folder> folders(String name) {
        return accounts.get(name).folders;
    }

    public synchronized Map<String, String> userInfo(String name) {
        return accounts.get(name).userInfo;
    }

    /** Adds an attachment to the account's mail; returns the URL that downloads it. */
    public synchronized String addAttachment(String name, String sid, String fileName, byte[] data) {
        accounts.get(name).attachments.put(fileName, data);
        return "http://" + H5 + "/RmWeb/mail?func=attach:download&sid=" + sid + "&fileName=" + encode(fileName);
    }

    /** The last request received, or null. */
    public synchronized Received last() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    /** The last request received at the path, or null. */
    public synchronized Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    // ---- logins ----

    private synchronized Account find(String loginName) {
        for (Account account : accounts.values()) {
            if (account.name.equalsIgnoreCase(loginName) || account.phone.equals(loginName)) {
                return account;
            }
        }
        return null;
    }

    /** The session's reply of a login: sid, RMKEY, uin, number and skin settings. */
    private synchronized String loginReply(Account account) {
        String sid = login(account.name);
        return "{\"code\":\"S_OK\",\"var\":{\"sid\":\"" + sid + "\",\"rmkey\":\"" + rmkeys.get(sid)
                + "\",\"partid\":\"1\",\"uin\":\"" + account.uin + "\",\"userNumber\":\"86" + account.phone
                + "\",\"userAttrType\":\"1\",\"prov\":\"1\",\"configs\":[{\"id\":\"44\",\"val2\":\"Blue\"}]}}";
    }

    /** The XML login: the password, or the last SMS code sent to the account's phone. */
    private synchronized String xmlLogin(String body) {
        Map<String, String> params = xmlStrings(body);
        String loginName = params.get("loginName");
        String password = params.get("loginPassword");
        Account account = loginName == null ? null : find(loginName);
        if (account == null) {
            return error("2", "别名或手机号码不存在");
        }
        if (password != null && password.equals(smsCodes.get(account.phone))) {
            smsCodes.remove(account.phone);
        } else if (account.failures >= FAILURES_BEFORE_CAPTCHA) {
            return error("11", "您登录次数过于频繁，为保障安全，请输入图片验证码");
        } else if (!account.password.equals(password)) {
            account.failures++;
            return error(loginName.equals(account.phone) ? "S001" : "1", "用户名或密码错误");
        }
        return loginReply(account);
    }

    /**
     * The form login: Password is the hex SHA-1 of "fetion.com.cn:" and the password. Success
     * redirects to loginSuccessUrl with the session cookies; failure to loginFailureUrl with m=code.
     */
    private void formLogin(HttpExchange exchange, Received request) throws IOException {
        Map<String, String> query = StubHttp.params(request.query);
        Map<String, String> form = StubHttp.params(request.body);
        String code;
        Account account;
        String sid = null;
        synchronized (this) {
            account = find(String.valueOf(form.get("UserName")));
            String agentId = form.containsKey("verifyAgentId") ? form.get("verifyAgentId")
                    : cookieValue(request.headers.get("cookie"), "agentid");
            String expected = agentId == null ? null : captchas.remove(agentId);
            String verifyCode = form.get("VerifyCode");
            if (account == null) {
                code = "2";
            } else if (account.failures >= FAILURES_BEFORE_CAPTCHA && verifyCode == null) {
                code = "201";
            } else if (verifyCode != null && (expected == null || !expected.equalsIgnoreCase(verifyCode))) {
                code = "104";
            } else if (!sha1("fetion.com.cn:" + account.password).equals(form.get("Password"))) {
                account.failures++;
                code = "1";
            } else {
                code = null;
                sid = login(account.name);
            }
        }
        if (code != null) {
            exchange.getResponseHeaders().set("Location", query.get("loginFailureUrl") + "?m=" + code + "&f=1");
            StubHttp.reply(exchange, 302, "text/html", "");
            return;
        }
        String skin = account.uin.substring(account.uin.length() - 4);
        String[] cookies = {"Os_SSo_Sid=" + sid, "Os_SSO_" + sid + "=" + token(8), "RMKEY=" + rmkey(sid),
                "UserData=" + account.name, "cookiepartid=1", "cookiepartid" + skin + "=1", "uin=" + account.uin,
                "html5SkinPath" + skin + "=Blue", "login_UserNumber=" + account.phone};
        for (String cookie : cookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        }
        exchange.getResponseHeaders().set("Location", query.get("loginSuccessUrl") + "?sid=" + sid);
        StubHttp.reply(exchange, 302, "text/html", "");
    }

    /** A captcha image; its text is kept under the agent id that the Set-Cookie header carries. */
    private void captchaImage(HttpExchange exchange) throws IOException {
        String agentId = token(8);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        synchronized (this) {
            captchas.put(agentId, text.toString());
            lastCaptcha = text.toString();
        }
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(text.toString(), 14, 29);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Set-Cookie", "agentid=" + agentId + "; Path=/");
        StubHttp.reply(exchange, 200, "image/png", png.toByteArray());
    }

    // ---- requests named by func= ----

    private String func(Received request) {
        String func = String.valueOf(param(request, "func"));
        if (func.equals("login:sendSmsCode")) {
            return sendSmsCode(xmlStrings(request.body).get("loginName"));
        } else if (func.equals("login:sdkLogin")) {
            return sdkLogin(xmlStrings(request.body));
        }
        Account account = session(request);
        if (account == null) {
            return error("FA_INVALID_SESSION", "会话已失效，请重新登录");
        }
        synchronized (this) {
            if (func.equals("mbox:getAllFolders")) {
                StringBuilder folders = new StringBuilder();
                for (Folder folder : account.folders) {
                    folders.append(folders.length() == 0 ? "" : ",").append("{\"fid\":").append(folder.fid)
                            .append(",\"name\":\"").append(folder.name).append("\",\"stats\":{\"unreadMessageCount\":")
                            .append(folder.unread).append("}}");
                }
                return "{\"code\":\"S_OK\",\"var\":[" + folders + "]}";
            } else if (func.equals("mbox:searchMessages")) {
                int unread = 0;
                for (Folder folder : account.folders) {
                    unread += folder.unread;
                }
                return "{\"code\":\"S_OK\",\"var\":{\"unreadMessageCount\":" + unread + "}}";
            } else if (func.equals("info:getInfoSet")) {
                return "{\"code\":\"S_OK\",\"var\":{\"userName\":\"" + account.name + "\",\"trueName\":\""
                        + account.userInfo.get("AddrFirstName") + "\",\"mobile\":\"" + account.phone + "\"}}";
            } else if (func.equals("login:getUMCAuthentication")) {
                String[] identity = UmcServer.identity(account.phone);
                return "{\"code\":\"S_OK\",\"var\":{\"passid\":\"" + identity[0] + "\",\"uid\":\""
                        + identity[1] + "\"}}";
            } else if (func.equals("contact:uploadAfterDealImage")) {
                String data = xmlStrings(request.body).get("imageData");
                byte[] image;
                try {
                    image = java.util.Base64.getDecoder().decode(String.valueOf(data));
                } catch (IllegalArgumentException e) {
                    image = new byte[0];
                }
                if (image.length == 0) {
                    return error("FA_BAD_IMAGE", "图片格式不正确");
                }
                String path = "/avatar/" + account.uin + "_" + token(4) + ".png";
                avatars.put(path, image);
                account.userInfo.put("ImageUrl", "http://images.mailhost.example" + path);
                return "{\"code\":\"S_OK\",\"msg\":\"" + path + "\"}";
            }
        }
        return error("FA_UNKNOWN_FUNC", func);
    }

    /** Texts a six-digit code to a phone that has a mailbox, at most once a minute and ten times a day. */
    private synchronized String sendSmsCode(String phone) {
        Account account = phone == null ? null : find(phone);
        if (account == null || !phone.equals(account.phone)) {
            return error("PHONE_NOT_FOUND", "该手机号码未开通邮箱");
        }
        long now = System.currentTimeMillis();
        List<Long> times = smsTimes.get(phone);
        if (times == null) {
            times = new ArrayList<Long>();
            smsTimes.put(phone, times);
        }
        int today = 0;
        for (long time : times) {
            if (now - time < 60 * 1000L) {
                return error("SMS_TOO_OFTEN", "获取验证码过于频繁");
            }
            if (now - time < 24 * 3600 * 1000L) {
                today++;
            }
        }
        if (today >= 10) {
            return error("SMS_DAY_LIMIT", "今天获取验证码的次数已用完");
        }
        times.add(now);
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return "{\"code\":\"S_OK\",\"summary\":\"短信验证码已发送\"}";
    }

    /** A login with the number that the sign-in SDK proved (its token): a session for its mailbox. */
    private synchronized String sdkLogin(Map<String, String> params) {
        String msisdn = params.get("msisdn");
        Account account = msisdn == null ? null : find(msisdn);
        if (account == null || !msisdn.equals(account.phone)) {
            return error("2", "该手机号码未开通邮箱");
        }
        if (params.get("token") == null || params.get("token").length() == 0) {
            return error("FA_INVALID_TOKEN", "身份验证失败，请稍后重试");
        }
        return loginReply(account);
    }

    /** The app's start URL for the session, in http as the app expects it (it goes over to https itself). */
    private String dispatch(Received request) {
        if (session(request) == null) {
            return error("FA_INVALID_SESSION", "会话已失效，请重新登录");
        }
        Document body = xml(request.body);
        if (body == null || !"browserlogin".equals(stringValue(body, "action"))) {
            return error("FA_INVALID_REQUEST", "请求格式错误");
        }
        return "{\"code\":\"S_OK\",\"var\":{\"loginUrl\":\"http://" + H5 + "/html/mailList.html?sid="
                + param(request, "sid") + "\"}}";
    }

    private synchronized String modifyUserInfo(Received request) {
        Account account = session(request);
        if (account == null) {
            return "<ModUserInfoResp><ResultCode>1</ResultCode><ResultMsg>Session invalid</ResultMsg></ModUserInfoResp>";
        }
        Document body = xml(request.body);
        if (body == null) {
            return "<ModUserInfoResp><ResultCode>3</ResultCode><ResultMsg>Invalid request</ResultMsg></ModUserInfoResp>";
        }
        NodeList phone = body.getElementsByTagName("MobilePhone");
        if (phone.getLength() > 0 && !phone.item(0).getTextContent().matches("1\\d{10}")) {
            return "<ModUserInfoResp><ResultCode>2</ResultCode><ResultMsg>Invalid MobilePhone</ResultMsg></ModUserInfoResp>";
        }
        for (String field : new String[] {"AddrFirstName", "MobilePhone"}) {
            NodeList value = body.getElementsByTagName(field);
            if (value.getLength() > 0) {
                account.userInfo.put(field, value.item(0).getTextContent());
            }
        }
        return "<ModUserInfoResp><ResultCode>0</ResultCode><ResultMsg>Operate successful</ResultMsg></ModUserInfoResp>";
    }

    private synchronized String queryUserInfo(Received request) {
        Account account = session(request);
        if (account == null) {
            return "<QueryNewUserInfoResp><ResultCode>1</ResultCode><ResultMsg>Session invalid</ResultMsg></QueryNewUserInfoResp>";
        }
        if (xml(request.body) == null) {
            return "<QueryNewUserInfoResp><ResultCode>3</ResultCode><ResultMsg>Invalid request</ResultMsg></QueryNewUserInfoResp>";
        }
        StringBuilder xml = new StringBuilder("<QueryNewUserInfoResp><ResultCode>0</ResultCode>");
        for (Map.Entry<String, String> field : account.userInfo.entrySet()) {
            xml.append('<').append(field.getKey()).append('>').append(field.getValue())
                    .append("</").append(field.getKey()).append('>');
        }
        return xml.append("</QueryNewUserInfoResp>").toString();
    }

    private void download(HttpExchange exchange, Received request) throws IOException {
        Account account = session(request);
        String name = param(request, "fileName");
        byte[] data;
        synchronized (this) {
            data = account == null || name == null ? null : account.attachments.get(name);
        }
        if (data == null) {
            StubHttp.reply(exchange, account == null ? 403 : 404, "text/plain", "no such attachment");
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + encode(name) + "\"");
        StubHttp.reply(exchange, 200, "application/octet-stream", data);
    }

    private synchronized byte[] avatar(String path) {
        return avatars.get(path);
    }

    // ---- helpers ----

    /**
     * The session's account when the sid (in the query, else the cookie's Os_SSo_Sid) is live and
     * its RMKEY comes in the cookie or the query.
     */
    private synchronized Account session(Received request) {
        String sid = param(request, "sid");
        if (sid == null) {
            sid = cookieValue(request.headers.get("cookie"), "Os_SSo_Sid");
        }
        String rmkey = sid == null ? null : rmkeys.get(sid);
        if (rmkey == null) {
            return null;
        }
        if (!rmkey.equals(cookieValue(request.headers.get("cookie"), "RMKEY")) && !rmkey.equals(param(request, "RMKEY"))) {
            return null;
        }
        return accounts.get(sessions.get(sid));
    }

    private static String param(Received request, String name) {
        return StubHttp.params(request.query).get(name);
    }

    private static String cookieValue(String cookie, String name) {
        if (cookie == null) {
            return null;
        }
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=([^;]*)").matcher(cookie);
        return m.find() ? m.group(1) : null;
    }

    /** The <string name="...">value</string> pairs of an XML request body. */
    private static Map<String, String> xmlStrings(String body) {
        Map<String, String> values = new HashMap<String, String>();
        Matcher m = Pattern.compile("<string name=\"([^\"]+)\">(.*?)</string>", Pattern.DOTALL).matcher(String.valueOf(body));
        while (m.find()) {
            values.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                    .replace("&amp;", "&"));
        }
        return values;
    }

    /** The request body parsed as XML, or null when it is not well-formed. */
    private static Document xml(String body) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(String.valueOf(body))));
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the parsed body's <string name="...">, or null. */
    private static String stringValue(Document body, String name) {
        NodeList strings = body.getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            if (name.equals(((Element) strings.item(i)).getAttribute("name"))) {
                return strings.item(i).getTextContent();
            }
        }
        return null;
    }

    private static String error(String code, String summary) {
        return "{\"code\":\"" + code + "\",\"summary\":\"" + summary + "\"}";
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        StubHttp.reply(exchange, 200, "application/json; charset=utf-8", body);
    }

    private String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
