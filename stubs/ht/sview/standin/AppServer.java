package ht.sview.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's account server (the https://sview.example, app.example,
 * api.app.example, api.model-viewer.example and server.example hosts the sign-in, register,
 * reset-password and profile screens name; every host is answered the same, by path). It keeps
 * real state: the accounts (phone, e-mail, password, nickname, third-party union ids), the
 * verification codes it has sent and the signed-in sessions (online ids). Replies are the JSON
 * the screens read: "return" "0" for success, "1" with "msg" for a refusal. There is no VIP
 * shop here, so accounts are never VIP. No messages or ads are waiting (unReadCount 0, propa
 * empty).
 * Run: java ht.sview.standin.AppServer [port] [keystore.p12 password] (HTTPS with a key store,
 * plain HTTP without).
 */
public class AppServer {

    public static class Account {
        public final String id;
        public String phone;
        public String email;
        public String password;
        public String nickname;
        public String unionId;

        Account(String id) {
            this.id = id;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> codes = new LinkedHashMap<String, String>();
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;
    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void startHttps(int port, String keyStorePath, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
        server = https;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code sent to the phone number or e-mail address. */
    public synchronized String lastCode(String target) {
        return codes.get(target);
    }

    public synchronized Account account(String phoneOrEmail) {
        for (Account a : accounts.values()) {
            if (phoneOrEmail.equals(a.phone) || phoneOrEmail.equals(a.email)) {
                return a;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            byte[] body = readBody(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, q);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), q);
            }
        }
        String path = ex.getRequestURI().getPath();
        String reply;
        synchronized (this) {
            reply = route(path, q);
        }
        byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String route(String path, Map<String, String> q) {
        if (path.endsWith("/service/user/reqvcode")) {
            return requestCode(q);
        } else if (path.endsWith("/service/user/reg")) {
            return register(q);
        } else if (path.endsWith("/service/user/login")) {
            return login(q);
        } else if (path.endsWith("/service/user/resetpassword")) {
            return resetPassword(q);
        } else if (path.endsWith("/service/user/info") || path.endsWith("/service/user/getinfo")) {
            return info(q);
        } else if (path.endsWith("/service/user/logout")) {
            sessions.remove(onlineId(q));
            return ok();
        } else if (path.endsWith("/service/user/updateinfo")) {
            return updateInfo(q);
        } else if (path.endsWith("/service/user/bind")) {
            return bind(q);
        } else if (path.endsWith("/service/record/unReadCount")) {
            return signedIn(q) == null ? refuse("not signed in") : "{\"return\":\"0\",\"count\":\"0\"}";
        } else if (path.endsWith("/service/propa")) {
            return "{\"return\":\"0\",\"msg\":\"\",\"list\":[]}";
        }
        return null;
    }

    private String requestCode(Map<String, String> q) {
        String target = q.get("phone");
        if (empty(target)) {
            return refuse("no phone number");
        }
        codes.put(target, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private boolean codeMatches(String target, String code) {
        return target != null && code != null && code.equals(codes.get(target));
    }

    private String register(Map<String, String> q) {
        boolean byPhone = "phone".equals(q.get("type"));
        String user = byPhone ? q.get("phone") : q.get("email");
        if (empty(user) || empty(q.get("password"))) {
            return refuse("account and password are needed");
        }
        if (account(user) != null) {
            return refuse("the account exists");
        }
        if (byPhone && !codeMatches(user, q.get("verify_code"))) {
            return "{\"return\":\"2\",\"msg\":\"wrong verification code\"}";
        }
        Account a = create();
        if (byPhone) {
            a.phone = user;
            codes.remove(user);
        } else {
            a.email = user;
        }
        a.password = q.get("password");
        a.nickname = user;
        return ok();
    }

    private String login(Map<String, String> q) {
        String type = q.get("type");
        Account a;
        if (!empty(q.get("union_id"))) {
            a = null;
            String union = type + ":" + q.get("union_id");
            for (Account each : accounts.values()) {
                if (union.equals(each.unionId)) {
                    a = each;
                }
            }
            if (a == null) {
                a = create();
                a.unionId = union;
                a.nickname = q.get("nick_name");
            }
        } else if ("email".equals(type) || "phonePass".equals(type)) {
            a = account("email".equals(type) ? q.get("email") : q.get("phone"));
            if (a == null || a.password == null || !a.password.equals(q.get("password"))) {
                return refuse("wrong account or password");
            }
        } else if ("phone".equals(type)) {
            String phone = q.get("phone");
            if (!codeMatches(phone, q.get("verify_code"))) {
                return refuse("wrong verification code");
            }
            codes.remove(phone);
            a = account(phone);
            if (a == null) {
                a = create();
                a.phone = phone;
                a.nickname = phone;
                a.password = q.get("password");
            }
        } else {
            return refuse("unknown sign-in type");
        }
        String onlineId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(onlineId, a.id);
        return "{\"return\":\"0\",\"msg\":\"\",\"online_id\":\"" + onlineId + "\"}";
    }

    private String resetPassword(Map<String, String> q) {
        String user = q.get("user");
        Account a = user == null ? null : account(user);
        if (a == null) {
            return refuse("no such account");
        }
        if (!codeMatches(user, q.get("verify_code"))) {
            return refuse("wrong verification code");
        }
        codes.remove(user);
        a.password = q.get("password");
        return ok();
    }

    private String info(Map<String, String> q) {
        Account me = signedIn(q);
        if (me == null) {
            return refuse("not signed in");
        }
        Account a = empty(q.get("userid")) ? me : accounts.get(q.get("userid"));
        if (a == null) {
            return refuse("no such user");
        }
        return "{\"return\":\"0\",\"user\":{\"id\":\"" + a.id + "\",\"nickname\":" + json(a.nickname)
                + ",\"name\":" + json(a.nickname) + ",\"phone\":" + json(a.phone) + ",\"email\":"
                + json(a.email) + ",\"vip\":\"\"}}";
    }

    /**
     * Sets the nickname, or a phone/e-mail proven by its code. A phone or e-mail that another
     * account holds is not moved: the reply names that account (other_user_id) so the user can
     * merge the two (bind).
     */
    private String updateInfo(Map<String, String> q) {
        Account me = signedIn(q);
        if (me == null) {
            return refuse("not signed in");
        }
        if (q.containsKey("nickname")) {
            me.nickname = q.get("nickname");
            return reply(me, null, "nickname saved");
        }
        boolean phone = q.containsKey("phone");
        String target = phone ? q.get("phone") : q.get("email");
        if (empty(target)) {
            return refuse("nothing to update");
        }
        if (!codeMatches(target, q.get("verify_code"))) {
            return refuse("wrong verification code");
        }
        codes.remove(target);
        Account holder = account(target);
        if (holder != null && holder != me) {
            return reply(me, holder, "held by another account");
        }
        if (phone) {
            me.phone = target;
        } else {
            me.email = target;
        }
        return reply(me, null, "saved");
    }

    /** Merges the other account into this one: its phone and e-mail move here, and it is removed. */
    private String bind(Map<String, String> q) {
        Account me = accounts.get(q.get("user_id"));
        Account other = accounts.get(q.get("other_user_id"));
        if (me == null || other == null || me == other) {
            return refuse("no such accounts");
        }
        if (other.phone != null) {
            me.phone = other.phone;
        }
        if (other.email != null) {
            me.email = other.email;
        }
        accounts.remove(other.id);
        sessions.values().removeIf(other.id::equals);
        return ok();
    }

    private String reply(Account me, Account other, String msg) {
        return "{\"return\":\"0\",\"msg\":" + json(msg) + ",\"user_id\":\"" + me.id + "\",\"other_user_id\":"
                + (other == null ? "\"\"" : "\"" + other.id + "\"") + "}";
    }

    private Account create() {
        Account a = new Account(String.valueOf(nextId++));
        accounts.put(a.id, a);
        return a;
    }

    private String onlineId(Map<String, String> q) {
        return q.containsKey("onlineid") ? q.get("onlineid") : q.get("online_id");
    }

    private Account signedIn(Map<String, String> q) {
        String id = sessions.get(onlineId(q));
        return id == null ? null : accounts.get(id);
    }

    private static String ok() {
        return "{\"return\":\"0\",\"msg\":\"\"}";
    }

    private static String refuse(String msg) {
        return "{\"return\":\"1\",\"msg\":" + json(msg) + "}";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String json(String s) {
        if (s == null) {
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** The text fields of a multipart/form-data body (file parts are read and dropped). */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find() || headers.contains("filename=")) {
                continue;
            }
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        AppServer server = new AppServer();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 2) {
            server.startHttps(port, args[1], args[2].toCharArray());
        } else {
            server.start(port);
        }
        System.out.println("AppServer on port " + server.getPort());
    }
}
