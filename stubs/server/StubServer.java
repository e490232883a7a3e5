package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prirozo.conference.standin.SiteServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for every server the app calls (the *.example hosts of the app's own server, the
 * sview.sv3d.cn friends/tags host, the meeting site ucpsdk.infowarelab.cn, the crash-log, update
 * and quick-transfer hosts): one JDK HttpsServer on 127.0.0.1:443 and one HttpServer on
 * 127.0.0.1:80, reached through the JVM options
 * -Djdk.net.hosts.file=build/server-hosts -Djavax.net.ssl.trustStore=target/server.p12
 * -Djavax.net.ssl.trustStorePassword=stubserver (build/server-cert.sh makes the store).
 * It keeps real state in memory (Accounts: users, codes, sessions, friends, tags, messages;
 * Cloud: cloud space, shares, history, snapshots, public models, quick transfer, crash logs;
 * Meetings: the app server's record of meetings and their models) and
 * answers in the JSON the app reads. Hosts are told apart by path; the meeting site (Host
 * ucpsdk.infowarelab.cn, or its /cas and /remoteServlet paths) is the conference part's
 * com.prirozo.conference.standin.SiteServer, mounted here behind the same port 80.
 * Billing answers unpaid, VIP stays none, ads are none, and no update is offered unless a test
 * offers one (offerVersion).
 * Ports and key store may be changed with -Dstubserver.https.port, -Dstubserver.http.port,
 * -Dstubserver.keystore, -Dstubserver.password.
 */
public final class StubServer {

    public static final String PASSWORD = "stubserver";

    private static StubServer running;

    private final Object lock = new Object();
    final Accounts accounts = new Accounts();
    final Cloud cloud = new Cloud(accounts);
    final Meetings meetings = new Meetings(cloud);
    final Materials materials = new Materials();
    private final Map<String, String> shortUrls = new LinkedHashMap<String, String>();
    /** The update server's product list (yunfuwu/productListByType.do): none until a test offers one. */
    private final JsonArray products = new JsonArray();
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;
    private SiteServer site;
    /** True when the ports are held by a stand-in server of another JVM, used through HTTP. */
    private boolean remote;

    private StubServer() {
    }

    /**
     * Starts the server, or returns the one already running in this JVM. If the ports are held by
     * a stand-in of another JVM, that one is used.
     */
    public static synchronized StubServer start() {
        if (running != null) {
            return running;
        }
        StubServer s = new StubServer();
        try {
            s.bind();
        } catch (BindException e) {
            if (!pingRemote()) {
                throw new IllegalStateException("stand-in server: ports " + httpsPort() + "/" + httpPort()
                        + " are taken by another program", e);
            }
            s.remote = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        running = s;
        return s;
    }

    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        StubServer s = running;
        running = null;
        if (s.https != null) {
            s.https.stop(0);
        }
        if (s.http != null) {
            s.http.stop(0);
        }
        if (s.site != null) {
            s.site.stop();
        }
        if (s.pool != null) {
            s.pool.shutdownNow();
        }
    }

    private static int httpsPort() {
        return Integer.getInteger("stubserver.https.port", 443);
    }

    private static int httpPort() {
        return Integer.getInteger("stubserver.http.port", 80);
    }

    private void bind() throws Exception {
        File store = new File(System.getProperty("stubserver.keystore", "target/server.p12"));
        if (!store.isFile() && new File("build/server-cert.sh").isFile()) {
            new ProcessBuilder("bash", "build/server-cert.sh").inheritIO().start().waitFor();
        }
        char[] password = System.getProperty("stubserver.password", PASSWORD).toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort()), 0);
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort()), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> handle(ex, "https"));
        http.createContext("/", ex -> handle(ex, "http"));
        https.setExecutor(pool);
        http.setExecutor(pool);
        site = new SiteServer("SView");
        site.start(0);
        https.start();
        http.start();
    }

    private static boolean pingRemote() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort() + "/__stubserver/ping")
                    .openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return new String(Req.readAll(in), StandardCharsets.UTF_8).startsWith("StubServer");
            }
        } catch (IOException e) {
            return false;
        }
    }

    // ---- what tests and the app's start run may ask ----

    /** The last verification code "sent" to a phone number or e-mail address, or null. */
    public String lastCode(String target) {
        if (remote) {
            String code = fetchRemote("/__stubserver/code?target=" + java.net.URLEncoder.encode(target, StandardCharsets.UTF_8));
            return code == null || code.isEmpty() ? null : code;
        }
        synchronized (lock) {
            return accounts.codes.get(target);
        }
    }

    /** Puts a model into the public model library (the net tab); returns its id. */
    public String addPublicModel(String name, byte[] data) {
        if (remote) {
            return fetchRemote("/__stubserver/publicmodel?name=" + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8)
                    + "&data=" + java.util.Base64.getUrlEncoder().encodeToString(data));
        }
        synchronized (lock) {
            return cloud.addPublicModel(name, data, "https://models.example");
        }
    }

    /**
     * Makes the update server list one build of the app: its version code (BANBEN), file name
     * (PRONAME) and download address (FILEPATH), in place of what it listed before (an empty
     * address lists none). The build is served at that address.
     */
    public void offerVersion(int versionCode, String fileName, String url) {
        if (remote) {
            fetchRemote("/__stubserver/offer?code=" + versionCode + "&name=" + enc(fileName) + "&url=" + enc(url));
            return;
        }
        synchronized (lock) {
            while (products.size() > 0) {
                products.remove(0);
            }
            if (url.isEmpty()) {
                return;
            }
            JsonObject product = new JsonObject();
            product.addProperty("BANBEN", String.valueOf(versionCode));
            product.addProperty("PRONAME", fileName);
            product.addProperty("FILEPATH", url);
            products.add(product);
        }
    }

    /** Adds a label to the catalogue files are tagged from (tags/list); returns its number. */
    public int addLabel(String group, String name) {
        if (remote) {
            return Integer.parseInt(fetchRemote("/__stubserver/label?group=" + enc(group) + "&name=" + enc(name)));
        }
        synchronized (lock) {
            return cloud.addLabel(group, name);
        }
    }

    /** Puts goods (space to buy) on sale (goods/list). Nothing is ever paid for them. */
    public void addGoods(String no, String price, String specs) {
        if (remote) {
            fetchRemote("/__stubserver/goods?no=" + enc(no) + "&price=" + enc(price) + "&specs=" + enc(specs));
            return;
        }
        synchronized (lock) {
            cloud.addGoods(no, price, specs);
        }
    }

    /** Adds a help page (question/getquest) under a group of questions. */
    public void addQuestion(String group, String title, String url) {
        if (remote) {
            fetchRemote("/__stubserver/question?group=" + enc(group) + "&title=" + enc(title) + "&url=" + enc(url));
            return;
        }
        synchronized (lock) {
            cloud.addQuestion(group, title, url);
        }
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The crash logs received, each as its form fields. */
    public List<Map<String, String>> crashLogs() {
        if (remote) {
            return new com.google.gson.Gson().fromJson(fetchRemote("/__stubserver/crashlogs"),
                    new com.google.gson.reflect.TypeToken<List<Map<String, String>>>() { }.getType());
        }
        synchronized (lock) {
            return new ArrayList<Map<String, String>>(cloud.crashLogs);
        }
    }

    /** The meeting site stand-in mounted on port 80 (to add its users). */
    public SiteServer siteServer() {
        return site;
    }

    public boolean isRemote() {
        return remote;
    }

    private static String fetchRemote(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort() + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(Req.readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- HTTP ----

    private static final class Reply {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Reply json(JsonElement e) {
            Reply r = new Reply();
            r.body = e.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(String type, String text) {
            Reply r = new Reply();
            r.contentType = type;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply file(Cloud.Stored s) {
            if (s == null) {
                return notFound();
            }
            Reply r = new Reply();
            r.contentType = s.contentType;
            r.body = s.data;
            r.headers.put("Content-Disposition", "attachment; filename=" + new File(s.name).getName());
            return r;
        }

        static Reply notFound() {
            Reply r = text("text/plain; charset=UTF-8", "not found");
            r.status = 404;
            return r;
        }
    }

    private void handle(HttpExchange ex, String scheme) throws IOException {
        try {
            Req req = Req.read(ex);
            Reply reply;
            if (isSite(req)) {
                reply = proxyToSite(ex, req);
            } else {
                synchronized (lock) {
                    reply = route(req, scheme);
                }
            }
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private boolean isSite(Req req) {
        return req.host.equals("ucpsdk.infowarelab.cn") || req.rawPath.startsWith("/cas/")
                || req.rawPath.endsWith("/remoteServlet");
    }

    /** Hands the request on to the mounted meeting site stand-in and returns its reply. */
    private Reply proxyToSite(HttpExchange ex, Req req) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        URL url = new URL(site.getUrl() + req.rawPath + (query == null ? "" : "?" + query));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(req.method);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            c.setRequestProperty("Content-Type", type);
        }
        if (req.body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(req.body);
            }
        }
        Reply r = new Reply();
        r.status = c.getResponseCode();
        r.contentType = c.getContentType() == null ? "text/xml; charset=UTF-8" : c.getContentType();
        InputStream in = r.status >= 400 ? c.getErrorStream() : c.getInputStream();
        r.body = in == null ? new byte[0] : Req.readAll(in);
        return r;
    }

    private Reply route(Req r, String scheme) {
        String p = r.path;
        String base = scheme + "://" + (r.host.isEmpty() ? "app.example" : r.host);
        // this server's own paths
        if (p.equals("/__stubserver/ping")) {
            return Reply.text("text/plain", "StubServer");
        } else if (p.equals("/__stubserver/code")) {
            String code = accounts.codes.get(r.get("target"));
            return Reply.text("text/plain", code == null ? "" : code);
        } else if (p.equals("/__stubserver/publicmodel")) {
            return Reply.text("text/plain", cloud.addPublicModel(r.get("name"),
                    java.util.Base64.getUrlDecoder().decode(r.get("data")), "https://models.example"));
        } else if (p.equals("/__stubserver/label")) {
            return Reply.text("text/plain", String.valueOf(cloud.addLabel(r.get("group"), r.get("name"))));
        } else if (p.equals("/__stubserver/goods")) {
            cloud.addGoods(r.get("no"), r.get("price"), r.get("specs"));
            return Reply.text("text/plain", "");
        } else if (p.equals("/__stubserver/offer")) {
            offerVersion(Integer.parseInt(r.get("code")), r.get("name"), r.get("url"));
            return Reply.text("text/plain", "");
        } else if (p.equals("/__stubserver/crashlogs")) {
            return Reply.json(new com.google.gson.Gson().toJsonTree(crashLogs()));
        } else if (p.equals("/__stubserver/question")) {
            cloud.addQuestion(r.get("group"), r.get("title"), r.get("url"));
            return Reply.text("text/plain", "");
        } else if (p.startsWith("/stubfiles/img/")) {
            return Reply.file(cloud.images.get(p.substring("/stubfiles/img/".length())));
        } else if (p.startsWith("/stubfiles/blob/")) {
            // /stubfiles/blob/<md5>[/<file name>]: the name only gives the link the file's extension
            String key = p.substring("/stubfiles/blob/".length());
            return Reply.file(cloud.blobs.get(key.contains("/") ? key.substring(0, key.indexOf('/')) : key));
        }
        // account
        if (p.endsWith("/service/user/reqvcode")) {
            return Reply.json(accounts.requestCode(r));
        } else if (p.endsWith("/service/user/reg")) {
            return Reply.json(accounts.register(r));
        } else if (p.endsWith("/service/user/login")) {
            return Reply.json(accounts.login(r));
        } else if (p.endsWith("/service/user/logout")) {
            return Reply.json(accounts.logout(r));
        } else if (p.endsWith("/service/user/resetpassword")) {
            return Reply.json(accounts.resetPassword(r));
        } else if (p.endsWith("/service/user/info") || p.endsWith("/service/user/getinfo")) {
            return Reply.json(userInfo(r));
        } else if (p.endsWith("/service/user/updateinfo")) {
            Req.Part image = r.files.isEmpty() ? null : r.files.values().iterator().next();
            String url = null;
            if (image != null && accounts.signedIn(r) != null) {
                url = cloud.imageUrl(base, cloud.storeImage(image));
            }
            return Reply.json(accounts.updateInfo(r, url));
        } else if (p.endsWith("/service/user/bind")) {
            return Reply.json(accounts.bind(r));
        } else if (p.endsWith("/service/user/userDeal")) {
            return page("用户协议", "SView 用户协议（本机替身服务器）");
        } else if (p.endsWith("/service/user/toVipIntroduce")) {
            return page("VIP", "VIP 服务在本机替身服务器上不可购买。");
        } else if (p.contains("/service/user/forphonegoodno/")) {
            return page("订单", "未支付");
        }
        // friends, tags of friends, messages
        if (p.endsWith("/service/userspace/friends")) {
            return Reply.json(accounts.friends(r));
        } else if (p.endsWith("/service/userspace/friends/apply")) {
            return Reply.json(accounts.apply(r));
        } else if (p.endsWith("/service/userspace/friends/answer")) {
            return Reply.json(accounts.answer(r));
        } else if (p.endsWith("/service/userspace/friends/news")) {
            return Reply.json(accounts.news(r));
        } else if (p.endsWith("/service/userspace/friends/news/contacts")) {
            return Reply.json(accounts.contacts(r));
        } else if (p.endsWith("/service/userspace/friends/remove")) {
            return Reply.json(accounts.removeFriend(r));
        } else if (p.endsWith("/service/userspace/tags")) {
            return Reply.json(accounts.tags(r));
        } else if (p.endsWith("/service/userspace/tags/edit")) {
            return Reply.json(accounts.editTag(r));
        } else if (p.endsWith("/service/record/unReadCount")) {
            return Reply.json(accounts.unreadCount(r));
        } else if (p.endsWith("/service/record/list")) {
            return Reply.json(accounts.listRecords(r, cloud));
        } else if (p.endsWith("/service/record/changeToRead")) {
            return Reply.json(accounts.changeRecords(r, false));
        } else if (p.endsWith("/service/record/remove")) {
            return Reply.json(accounts.changeRecords(r, true));
        } else if (p.endsWith("/service/userspace/apns/add")) {
            return Reply.json(accounts.pushToken(r));
        } else if (p.endsWith("/service/notification/info")) {
            return Reply.json(Json.refuse("通知不存在"));
        }
        // ads: none are running
        if (p.endsWith("/service/propa") || p.endsWith("/service/set/marquee/list")) {
            JsonObject o = Json.ok();
            o.add("list", new JsonArray());
            return Reply.json(o);
        }
        // favorites (the collection)
        if (p.endsWith("/service/userspace/favorites")) {
            return Reply.json(cloud.listFavorites(r, base));
        } else if (p.endsWith("/service/userspace/favorites/add")) {
            return Reply.json(cloud.addFavorite(r));
        } else if (p.endsWith("/service/userspace/favorites/remove")) {
            return Reply.json(cloud.removeFavorite(r));
        }
        // cloud space
        if (p.endsWith("/service/userspace/files") || p.endsWith("/service/userspace/folders")) {
            return Reply.json(cloud.listFiles(r, base));
        } else if (p.endsWith("/service/userspace/files/reference")) {
            return Reply.json(cloud.reference(r));
        } else if (p.endsWith("/service/userspace/files/upload")) {
            return Reply.json(cloud.upload(r));
        } else if (p.endsWith("/service/userspace/folders/create")) {
            return Reply.json(cloud.createFolder(r));
        } else if (p.endsWith("/service/userspace/folders/rename")) {
            return Reply.json(cloud.renameFolder(r));
        } else if (p.endsWith("/service/userspace/files/rename")) {
            return Reply.json(cloud.renameFile(r));
        } else if (p.endsWith("/service/userspace/files/move") || p.endsWith("/service/userspace/folders/move")) {
            return Reply.json(cloud.move(r));
        } else if (p.endsWith("/service/userspace/files/remove") || p.endsWith("/service/userspace/folders/remove")) {
            return Reply.json(cloud.remove(r));
        } else if (p.endsWith("/service/userspace/files/unzip")) {
            return Reply.json(cloud.unzip(r));
        } else if (p.endsWith("/service/userspace/files/download") || p.endsWith("/service/userspace/files/share")) {
            return Reply.file(cloud.download(r));
        } else if (p.endsWith("/service/tags/list")) {
            return Reply.json(cloud.tagList());
        } else if (p.endsWith("/service/tags/modeltags")) {
            return Reply.json(cloud.modelTags(r));
        } else if (p.endsWith("/service/tags/save")) {
            return Reply.json(cloud.saveTags(r));
        }
        // conversion
        if (p.contains("/service/convert/task/")) {
            String op = p.substring(p.lastIndexOf('/') + 1);
            switch (op) {
                case "add":
                case "reconvert":
                    return Reply.json(cloud.addTask(r));
                case "status":
                    return Reply.json(cloud.taskStatus(r));
                case "info":
                    return Reply.json(cloud.taskInfo(r));
                case "isConverted":
                    return Reply.json(cloud.isConverted(r));
                case "list":
                case "converted":
                case "mobileList":
                case "allStatus":
                    return Reply.json(cloud.taskList(r));
                case "delete":
                case "cancel":
                    return Reply.json(cloud.dropTask(r, true));
                case "stop":
                case "backstageConvert":
                case "top":
                    return Reply.json(cloud.dropTask(r, false));
                case "downloadSvl":
                    return Reply.file(cloud.converted(r));
                default:
                    return Reply.json(Json.ok());
            }
        }
        // shares, comments, likes
        if (p.endsWith("/service/share/add")) {
            return Reply.json(cloud.addShare(r));
        } else if (p.endsWith("/service/share/list")) {
            return Reply.json(cloud.listShares(r, base));
        } else if (p.endsWith("/service/share/info") || p.endsWith("/service/userspace/shares/search")) {
            return Reply.json(cloud.shareInfo(r, base));
        } else if (p.endsWith("/service/share/remove")) {
            return Reply.json(cloud.removeShare(r));
        } else if (p.endsWith("/service/share/download")) {
            return Reply.file(cloud.shareDownload(r));
        } else if (p.endsWith("/service/comment/add")) {
            return Reply.json(cloud.addComment(r));
        } else if (p.endsWith("/service/comment/remove")) {
            return Reply.json(cloud.removeComment(r));
        } else if (p.endsWith("/service/like/add")) {
            return Reply.json(cloud.like(r, true));
        } else if (p.endsWith("/service/like/remove")) {
            return Reply.json(cloud.like(r, false));
        } else if (p.endsWith("/service/share/isExistImage")) {
            return Reply.json(cloud.isExistImage(r));
        } else if (p.endsWith("/service/share/upimg")) {
            return Reply.json(cloud.uploadImage(r, base));
        }
        // history
        if (p.endsWith("/service/history/add")) {
            return Reply.json(cloud.addHistory(r, base));
        } else if (p.endsWith("/service/history/list")) {
            return Reply.json(cloud.listHistory(r));
        } else if (p.endsWith("/service/history/update")) {
            return Reply.json(cloud.updateHistory(r));
        } else if (p.endsWith("/service/history/remove")) {
            return Reply.json(cloud.removeHistory(r));
        }
        // public model library
        if (p.endsWith("/service/models")) {
            return Reply.json(cloud.listModels(r));
        } else if (p.startsWith("/model/download/")) {
            JsonObject m = cloud.publicModels.get(p.substring("/model/download/".length()));
            return m == null ? Reply.notFound() : Reply.json(m);
        } else if (p.startsWith("/model/sharepreview/")) {
            String id = p.substring("/model/sharepreview/".length());
            JsonObject m = cloud.publicModels.get(id);
            String name = m != null ? m.get("name").getAsString() : cloud.modelName(id);
            return name == null ? Reply.notFound() : page(name, name);
        }
        // material library, model QR (a VIP feature: refused), FAQ
        if (p.endsWith("/service/material/getmaterial")) {
            return Reply.json(materials.list(r, base));
        } else if (p.startsWith("/stubfiles/material/")) {
            byte[] png = materials.image(p.substring("/stubfiles/material/".length()));
            return png == null ? Reply.notFound() : Reply.file(new Cloud.Stored(p, "image/png", png));
        } else if (p.endsWith("/myspace/mymodel/viewqr")) {
            return Reply.json(Json.refuse("仅VIP用户可用"));
        } else if (p.endsWith("/service/question/getquest")) {
            JsonObject o = Json.ok();
            o.add("problems", cloud.problems.deepCopy());
            return Reply.json(o);
        }
        // billing: nothing is ever paid here
        if (p.endsWith("/service/goods/list")) {
            JsonObject o = Json.ok();
            o.addProperty("goods", cloud.goods.toString());
            return Reply.json(o);
        } else if (p.endsWith("/service/order/list")) {
            JsonObject o = Json.ok();
            o.add("list", new JsonArray());
            return Reply.json(o);
        } else if (p.contains("/service/pay/") || p.contains("/service/order/") || p.contains("/service/goods/")) {
            return Reply.json(Json.refuse("未支付"));
        }
        // the app server's record of meetings
        if (p.contains("/service/meeting/")) {
            String op = p.substring(p.indexOf("/service/meeting/") + "/service/meeting/".length());
            switch (op) {
                case "create":
                    return Reply.json(meetings.create(r));
                case "enter":
                    return Reply.json(meetings.enter(r));
                case "out":
                    return Reply.json(meetings.out(r));
                case "close":
                    return Reply.json(meetings.close(r));
                case "info":
                    return Reply.json(meetings.info(r, base));
                case "model/references":
                    return Reply.json(meetings.reference(r));
                case "model/upload":
                    return Reply.json(meetings.upload(r));
                case "model/uploadFile":
                    return Reply.json(meetings.uploadFile(r));
                default:
                    return Reply.notFound();
            }
        } else if (p.endsWith("/service/system/meeting")) {
            return page("会议邀请", "会议号 " + r.get("num") + "，主题 " + r.get("theme") + "，密码 " + r.get("pwd"));
        }
        // the URL shortener the meeting code asks (api.t.sina.com.cn)
        if (p.endsWith("/short_url/shorten.json")) {
            // The public shortener gives short links on its own short domain. Here the links are
            // numbered from 1 on the host that was asked, and they resolve only through the
            // redirect below while this server's memory holds them.
            String id = String.valueOf(shortUrls.size() + 1);
            shortUrls.put(id, r.get("url_long"));
            JsonObject o = Json.obj("url_short", "http://" + (r.host.isEmpty() ? "api.t.sina.com.cn" : r.host) + "/s/" + id,
                    "url_long", r.get("url_long"));
            o.addProperty("type", 0);
            JsonArray a = new JsonArray();
            a.add(o);
            return Reply.json(a);
        } else if (p.startsWith("/s/") && shortUrls.containsKey(p.substring(3))) {
            Reply redirect = Reply.text("text/plain", "");
            redirect.status = 302;
            redirect.headers.put("Location", shortUrls.get(p.substring(3)));
            return redirect;
        }
        // crash log, update check, quick transfer
        if (p.endsWith("/service/system/crashlog")) {
            cloud.crashLogs.add(new LinkedHashMap<String, String>(r.params));
            return Reply.json(Json.ok());
        } else if (p.endsWith("/yunfuwu/productListByType.do")) {
            return Reply.json(products);
        } else if (products.size() > 0 && (base + p).equals(products.get(0).getAsJsonObject().get("FILEPATH").getAsString())) {
            // the offered build: a file of its name that holds its name and version code
            JsonObject build = products.get(0).getAsJsonObject();
            String name = build.get("PRONAME").getAsString();
            return Reply.file(new Cloud.Stored(name, "application/vnd.android.package-archive",
                    (name + " " + build.get("BANBEN").getAsString()).getBytes(StandardCharsets.UTF_8)));
        } else if (p.endsWith("/quickpass/upload")) {
            return Reply.text("text/plain; charset=UTF-8", cloud.transferUpload(r));
        } else if (p.startsWith("/quickpass/download/")) {
            return Reply.file(cloud.transferDownload(p.substring("/quickpass/download/".length())));
        }
        return Reply.notFound();
    }

    /** user/info and user/getinfo {onlineid|online_id, [userid], [launch]}. */
    private JsonObject userInfo(Req r) {
        Accounts.User me = accounts.signedIn(r);
        if (me == null) {
            return Json.refuse("请先登录");
        }
        Accounts.User u = r.get("userid").isEmpty() ? me : accounts.users.get(r.get("userid"));
        if (u == null) {
            return Json.refuse("用户不存在");
        }
        JsonObject o = Json.ok();
        o.add("user", accounts.userJson(u, me, cloud.usedSpace(u.id)));
        return o;
    }

    private static Reply page(String title, String text) {
        return Reply.text("text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + html(title) + "</title></head><body><p>" + html(text) + "</p></body></html>");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
