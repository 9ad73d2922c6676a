/*
 * STAND-IN for the Obdanex cloud, which can't be had here: the auth server (web login, tokens),
 * the user API (profile, devices), the applet and block catalogue, the user's applets, suspend
 * lists, client tokens and block authorisation, the service proxy, the log server, the store and
 * profile web pages, the personal-info consent page, the news files, the app's help pages and
 * official site, and the app's download server (downloads.example). One plain
 * HTTP server on 127.0.0.1 that keeps its state in memory. Port: system property
 * standin.cloud.port (default 18080); data folder: standin.cloud.dir (default
 * stubs/host/standin/cloud, relative to the repository root); app login scheme:
 * standin.cloud.loginScheme (default w770login, the app's w770_login_scheme); token lifetime: standin.cloud.tokenSeconds.
 * Tests call start(port)/stop(); the start runner may call main.
 *
 * Paths served (the Authorization header carries an access or id token, "Bearer " optional; an
 * ended or unknown token gets 401):
 *   GET  /login, POST /login                  login page; redirects to <scheme>://weblogin?token= (the browser's
 *                                             sign-in), or with mode=profile (the account page's, after its Sign out) to
 *                                             <scheme>://auth/login?idToken=&accessToken=&refreshToken=&redirect=<profile page>
 *   POST /api/auth/webtoken|refresh|logout|changeEmail|changePassword
 *   GET  /api/master/url                      this server's own URLs (GetUrlResult)
 *   GET|PUT /api/user/profile, POST|DELETE /api/user/profile/device
 *   GET  /api/applets/{id}, /api/blocks/{id}  catalogue (catalogue.json) and created applets
 *   GET|POST /api/createownapplets, GET /api/suspendCreateownapplets, GET /api/user/applet/suspended
 *   POST /api/admin/suspend                   {appletId, target device|trigger|service|action, suspend, code}
 *   GET|DELETE /api/user/applet/free, GET /api/user/store/{vendorId}, POST /api/store/download_multiple_applets
 *   POST /api/clientToken, GET|POST|PUT|DELETE /api/clientAuthInfo, GET|POST /service_oauth/
 *   POST /serviceproxy                        services: distance, place, greeting (oauth2, or a stored "other" key), note (oauth2)
 *   POST /api/v1/logs, POST /api/v1/logsList, GET /api/v1/logs (the caller's logs)
 *   GET|POST /store, POST /store/add|remove; GET|POST /profile, POST /profile/save  (HTML forms)
 *   GET  /json/renewal_date_{appName}.json, /news/  (news.json)
 *   GET  /icons/{id}.png
 *   GET  /, /help/{name}.html                 the official site and help pages (plain HTML)
 *   GET  /index.html?uuid=                    the SDK's personal-info consent page (personalinfo.example)
 *   GET  /lightdata/firmware/version.txt|firmware.img, /lightdata/wtdb/version.txt|WorldTimeDB.zip, /appletId.csv
 *   GET  /gmail/v1/users/...                  Google's Gmail API (GmailServer)
 * firmware.img is a Dialog SUOTA image: 64-byte header (0x70 0x51, flags, type, code size LE32,
 * CRC32 of the code LE32, version text at offset 12 (16 bytes, NUL padded), time LE32 at 28), then the code.
 * WorldTimeDB.zip holds CityDB.csv and TimeZoneDB.csv (timeZoneId,utcOffsetSec,isdst,chgYear,chgMonth,chgDay,chgTime).
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class CloudServer {
    public static final int DEFAULT_PORT = 18080;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The help pages the app's strings name (help_url_*, pairing_url_*, pairing_delete_link_url): name -> title. */
    private static final Map<String, String> HELP_PAGES = new LinkedHashMap<>();

    static {
        String[] pages = {"tutorial", "Tutorial", "manual", "Manual", "faq", "FAQ", "privacy", "Privacy policy",
                "service_terms", "Terms of service", "user_terms", "Terms of use", "unpair", "Deleting a pairing",
                "unlock", "How to unlock the watch", "incompatible", "Incompatible devices",
                "quick_reference", "Quick reference", "trouble_shooting", "Troubleshooting"};
        for (int i = 0; i < pages.length; i += 2) HELP_PAGES.put(pages[i], pages[i + 1]);
    }

    private static class User {
        String ecosid, email, password;
        boolean signup = true;
        JsonObject profile = new JsonObject();
        Set<String> vendorIds = new LinkedHashSet<>(), deviceIds = new LinkedHashSet<>();
        Map<String, String> applets = new LinkedHashMap<>();        // appletId -> date added
        Map<String, JsonObject> created = new LinkedHashMap<>();    // own applets
        Map<String, JsonObject> clientAuth = new HashMap<>();       // blockId|uuid -> auth info
        List<JsonObject> notes = new ArrayList<>(), logs = new ArrayList<>();
    }

    /** One login: its refresh token and every access/id token issued from it. */
    private static class Family {
        User user;
        boolean alive = true;
    }

    private static class Token {
        Family family;
        long exp;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dir;
    private final String base, scheme, secretKey;
    private final long ttl;
    private final byte[] jwtKey = new byte[32];
    private final Map<String, JsonObject> blocks = new LinkedHashMap<>(), applets = new LinkedHashMap<>();
    private final Map<String, User> usersById = new LinkedHashMap<>(), usersByEmail = new HashMap<>();
    private final Map<String, User> webTokens = new HashMap<>(), clientTokens = new HashMap<>();
    private final Map<String, Family> refreshTokens = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, JsonObject> suspended = new LinkedHashMap<>();   // appletId -> status
    private final Map<String, byte[]> icons = new HashMap<>();
    private final JsonArray news;
    private final Properties downloads = new Properties();
    private final byte[] firmware, wtdbZip;
    private int ownCounter;
    private final GmailServer gmail = new GmailServer();

    private CloudServer(int port) throws IOException {
        dir = new File(System.getProperty("standin.cloud.dir", "stubs/host/standin/cloud"));
        scheme = System.getProperty("standin.cloud.loginScheme", "w770login");
        ttl = Long.parseLong(System.getProperty("standin.cloud.tokenSeconds", "3600"));
        RANDOM.nextBytes(jwtKey);
        secretKey = randomId(16);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject catalogue = JsonParser.parseString(read("catalogue.json")).getAsJsonObject();
        for (JsonElement e : catalogue.getAsJsonArray("blocks")) {
            JsonObject b = e.getAsJsonObject();
            blocks.put(b.get("id").getAsString(), enrichBlock(b));
        }
        for (JsonElement e : catalogue.getAsJsonArray("applets")) {
            JsonObject a = e.getAsJsonObject();
            applets.put(a.get("id").getAsString(), enrichApplet(a));
        }
        news = JsonParser.parseString(read("news.json")).getAsJsonObject().getAsJsonArray("news");
        try (InputStream in = new FileInputStream(new File(dir, "downloads.properties"))) {
            downloads.load(in);
        }
        firmware = firmwareImage(downloads.getProperty("firmware.version"));
        wtdbZip = zip("wtdb/CityDB.csv", "wtdb/TimeZoneDB.csv");
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-cloud");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.createContext("/gmail/v1/", gmail::handle);
    }

    public static CloudServer start(int port) throws IOException {
        CloudServer s = new CloudServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Google's Gmail API stand-in, served here under /gmail/v1/. */
    public GmailServer gmail() {
        return gmail;
    }

    public String baseUrl() {
        return base + "/";
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = start(Integer.getInteger("standin.cloud.port", DEFAULT_PORT));
        System.out.println("cloud stand-in on " + s.baseUrl());
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
            }
        } catch (RuntimeException e) {
            json(ex, 400, error("BadRequest", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String m, String p, Map<String, String> q) throws IOException {
        if (p.equals("/login") && m.equals("GET")) { loginPage(ex, q, null); return; }
        if (p.equals("/login") && m.equals("POST")) { login(ex, form(ex)); return; }
        if (p.equals("/api/auth/webtoken")) { webToken(ex, form(ex)); return; }
        if (p.equals("/api/auth/refresh")) { refresh(ex, body(ex)); return; }
        if (p.equals("/api/auth/logout")) { logout(ex, body(ex)); return; }
        if (p.equals("/api/master/url")) { json(ex, 200, urls()); return; }
        if (p.startsWith("/json/renewal_date_") && p.endsWith(".json")) { renewalDate(ex); return; }
        if (p.startsWith("/news")) { newsPage(ex, q); return; }
        if (p.startsWith("/icons/")) { send(ex, 200, "image/png", icon(tail(p, "/icons/").replace(".png", ""))); return; }
        if (p.startsWith("/lightdata/") || p.equals("/appletId.csv")) { download(ex, p); return; }
        if (p.equals("/store") || p.startsWith("/store/")) { store(ex, m, p, q); return; }
        if (p.equals("/profile") || p.startsWith("/profile/")) { profilePage(ex, m, p, q); return; }
        if (p.startsWith("/service_oauth")) { serviceOAuth(ex, m, q); return; }
        if (p.equals("/api/admin/suspend")) { suspend(ex, body(ex)); return; }
        if (p.equals("/") || p.startsWith("/help/")) { helpPage(ex, p); return; }
        if (p.equals("/index.html")) { personalInfoPage(ex); return; }

        User u = user(ex.getRequestHeaders().getFirst("Authorization"));
        if (u == null) { json(ex, 401, error("NotAuthorized", "token ended or unknown")); return; }
        if (p.startsWith("/api/applets/")) { catalogueItem(ex, applet(u, tail(p, "/api/applets/"))); return; }
        if (p.startsWith("/api/blocks/")) { catalogueItem(ex, blocks.get(tail(p, "/api/blocks/"))); return; }
        switch (m + " " + p) {
            case "POST /api/auth/changeEmail": changeEmail(ex, u, body(ex)); return;
            case "POST /api/auth/changePassword": changePassword(ex, u, body(ex)); return;
            case "GET /api/user/profile": json(ex, 200, profile(u)); return;
            case "PUT /api/user/profile": setProfile(u, body(ex)); json(ex, 200, success()); return;
            case "POST /api/user/profile/device": device(ex, u, body(ex), true); return;
            case "DELETE /api/user/profile/device": device(ex, u, body(ex), false); return;
            case "GET /api/createownapplets": createdApplets(ex, u); return;
            case "POST /api/createownapplets": createApplet(ex, u, body(ex)); return;
            case "GET /api/suspendCreateownapplets": json(ex, 200, suspendList(u.created.keySet())); return;
            case "GET /api/user/applet/suspended": json(ex, 200, suspendList(u.applets.keySet())); return;
            case "GET /api/user/applet/free": myApplets(ex, u); return;
            case "DELETE /api/user/applet/free": removeApplet(ex, u, body(ex)); return;
            case "POST /api/store/download_multiple_applets": addApplets(ex, u, body(ex)); return;
            case "POST /api/clientToken": clientToken(ex, u); return;
            case "POST /serviceproxy": serviceProxy(ex, u, body(ex)); return;
            case "POST /api/v1/logs": addLog(ex, u, q); return;
            case "POST /api/v1/logsList": addLogs(ex, u, body(ex)); return;
            case "GET /api/v1/logs": listLogs(ex, u, q); return;
            default:
        }
        if (p.equals("/api/clientAuthInfo")) { clientAuthInfo(ex, m, u, q); return; }
        if (p.startsWith("/api/user/store/")) {
            JsonObject r = success();
            r.addProperty("storeUrl", base + "/store?vendorId=" + enc(tail(p, "/api/user/store/")));
            json(ex, 200, r);
            return;
        }
        json(ex, 404, error("NotFound", p));
    }

    // ---------------------------------------------------------------- auth

    private void loginPage(HttpExchange ex, Map<String, String> q, String message) throws IOException {
        StringBuilder h = new StringBuilder("<h1>Sign in</h1>");
        if (message != null) h.append("<p class=\"error\">").append(esc(message)).append("</p>");
        h.append("<form method=\"post\" action=\"/login\">");
        for (String k : new String[]{"mode", "vendorId", "appName", "deviceIds"}) h.append(hidden(k, q.get(k)));
        h.append("<label>E-mail <input type=\"email\" name=\"email\" required></label> <button type=\"submit\">Sign in</button></form>");
        html(ex, message == null ? 200 : 400, "Sign in", h.toString());
    }

    private void login(HttpExchange ex, Map<String, String> f) throws IOException {
        String email = f.getOrDefault("email", "").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) { loginPage(ex, f, "Enter an e-mail address."); return; }
        User u = usersByEmail.get(email);
        if (u == null) {
            u = new User();
            u.ecosid = java.util.UUID.randomUUID().toString();
            u.email = email;
            u.profile.addProperty("signupDate", OffsetDateTime.now(ZoneOffset.UTC).toString());
            usersById.put(u.ecosid, u);
            usersByEmail.put(email, u);
        }
        if (f.get("vendorId") != null) u.vendorIds.add(f.get("vendorId"));
        if (f.get("deviceIds") != null && !f.get("deviceIds").isEmpty()) u.deviceIds.addAll(List.of(f.get("deviceIds").split(",")));
        if ("profile".equals(f.get("mode"))) {
            // Signed in again on the account page: its WebView takes the session at once and goes back to the profile.
            String[] s = session(u);
            redirect(ex, scheme + "://auth/login?idToken=" + s[0] + "&accessToken=" + s[1] + "&refreshToken=" + s[2]
                    + "&redirect=" + enc(base + "/profile?token=" + s[1]));
            return;
        }
        String oneTime = randomId(24);
        webTokens.put(oneTime, u);
        redirect(ex, scheme + "://weblogin?token=" + oneTime);
    }

    /** A new login of the user: its id, access and refresh tokens. */
    private String[] session(User u) {
        Family fam = new Family();
        fam.user = u;
        String refresh = randomId(32);
        refreshTokens.put(refresh, fam);
        return new String[]{issue(fam), issue(fam), refresh};
    }

    private void webToken(HttpExchange ex, Map<String, String> f) throws IOException {
        User u = webTokens.remove(f.getOrDefault("token", ""));
        if (u == null) { json(ex, 401, error("InvalidWebToken", "web token used or unknown")); return; }
        String[] s = session(u);
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.add("errorDetail", JsonNull.INSTANCE);
        r.addProperty("tokens", "?idToken=" + s[0] + "&accessToken=" + s[1] + "&refreshToken=" + s[2]);
        json(ex, 200, r);
    }

    private void refresh(HttpExchange ex, JsonObject b) throws IOException {
        Family fam = refreshTokens.get(str(b, "token"));
        if (fam == null || !fam.alive) {
            json(ex, 401, error("NotAuthorized", "refresh token ended or unknown"));
            return;
        }
        JsonObject r = success();
        r.addProperty("accessToken", issue(fam));
        r.addProperty("idToken", issue(fam));
        r.addProperty("expiresIn", ttl);
        json(ex, 200, r);
    }

    private void logout(HttpExchange ex, JsonObject b) throws IOException {
        Family fam = refreshTokens.get(str(b, "token"));
        if (fam == null) {
            Token t = tokens.get(bare(ex.getRequestHeaders().getFirst("Authorization")));
            fam = t == null ? null : t.family;
        }
        if (fam == null || !fam.alive) { json(ex, 401, error("NotAuthorized", "token ended or unknown")); return; }
        fam.alive = false;
        json(ex, 200, success());
    }

    private void changeEmail(HttpExchange ex, User u, JsonObject b) throws IOException {
        String email = str(b, "newemail").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) { json(ex, 400, error("InvalidParameter", "newemail")); return; }
        if (usersByEmail.containsKey(email)) { json(ex, 409, error("AliasExists", "e-mail already in use")); return; }
        usersByEmail.remove(u.email);
        u.email = email;
        usersByEmail.put(email, u);
        json(ex, 200, success());
    }

    private void changePassword(HttpExchange ex, User u, JsonObject b) throws IOException {
        if (u.password != null && !u.password.equals(str(b, "oldpass"))) { json(ex, 400, error("NotAuthorized", "old password wrong")); return; }
        if (str(b, "newpass").length() < 8) { json(ex, 400, error("InvalidPassword", "at least 8 characters")); return; }
        u.password = str(b, "newpass");
        json(ex, 200, success());
    }

    private JsonObject urls() {
        JsonObject r = success();
        r.addProperty("appServerUrl", base + "/");
        r.addProperty("serviceProxyRouterUrl", base + "/serviceproxy");
        r.addProperty("logServerUrl", base + "/");
        r.addProperty("storeServerUrl", base + "/store");
        r.addProperty("loginServerUrl", base);
        r.addProperty("profileUrl", base + "/profile");
        r.addProperty("webTokenUrl", base + "/api/auth/webtoken");
        r.addProperty("loginScheme", scheme + "://");
        r.addProperty("secretKey", secretKey);
        r.addProperty("version", "1");
        r.addProperty("protocolNum", 1);
        return r;
    }

    /** A JWT (HS256) with the claims JWTParser reads; exp is in seconds. */
    private String issue(Family fam) {
        long exp = System.currentTimeMillis() / 1000 + ttl;
        JsonObject c = new JsonObject();
        c.addProperty("sub", fam.user.ecosid);
        c.addProperty("email", fam.user.email);
        c.addProperty("custom:ecosid", fam.user.ecosid);
        c.addProperty("iat", exp - ttl);
        c.addProperty("exp", exp);
        c.addProperty("jti", randomId(8));
        String unsigned = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b64(c.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            String jwt = unsigned + "." + b64(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
            Token t = new Token();
            t.family = fam;
            t.exp = exp;
            tokens.put(jwt, t);
            return jwt;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private User user(String authorization) {
        Token t = tokens.get(bare(authorization));
        if (t == null || !t.family.alive || t.exp <= System.currentTimeMillis() / 1000) return null;
        return t.family.user;
    }

    // ---------------------------------------------------------------- user

    private JsonObject profile(User u) {
        JsonObject r = success();
        r.addProperty("email", u.email);
        r.addProperty("signup", u.signup);
        r.addProperty("picture", base + "/icons/" + u.ecosid + ".png");
        r.addProperty("userId", u.ecosid);
        r.add("facebookId", JsonNull.INSTANCE);
        r.add("googleId", JsonNull.INSTANCE);
        r.add("vendorIds", GSON.toJsonTree(u.vendorIds));
        r.add("deviceIds", GSON.toJsonTree(u.deviceIds));
        for (String k : new String[]{"birthday", "nickname", "gender", "country", "postcode"}) {
            r.add(k, u.profile.has(k) ? u.profile.get(k) : JsonNull.INSTANCE);
        }
        return r;
    }

    private void setProfile(User u, JsonObject b) {
        String birthday = b.has("birthday") && !b.get("birthday").isJsonNull() ? b.get("birthday").getAsString() : null;
        if (birthday != null && !birthday.matches("\\d{8}")) throw new IllegalArgumentException("birthday must be yyyyMMdd");
        for (String k : new String[]{"birthday", "nickname", "gender", "country", "postcode"}) {
            if (b.has(k)) u.profile.add(k, b.get(k));
        }
        if (b.has("signup")) u.signup = b.get("signup").getAsBoolean();
    }

    private void device(HttpExchange ex, User u, JsonObject b, boolean add) throws IOException {
        String deviceId = str(b, "deviceId");
        if (deviceId.isEmpty()) { json(ex, 400, error("InvalidParameter", "deviceId")); return; }
        if (add) {
            u.deviceIds.add(deviceId);
            if (!str(b, "vendorId").isEmpty()) u.vendorIds.add(str(b, "vendorId"));
        } else if (!u.deviceIds.remove(deviceId)) {
            json(ex, 404, error("NotFound", deviceId));
            return;
        }
        json(ex, 200, success());
    }

    // ---------------------------------------------------------------- catalogue and the user's applets

    private JsonObject enrichBlock(JsonObject b) {
        String id = b.get("id").getAsString();
        putIfAbsent(b, "version", "1.0.0");
        putIfAbsent(b, "sdkVersion", "1.6.10");
        putIfAbsent(b, "osType", "Android");
        putIfAbsent(b, "vendorId", "norvazo");
        putIfAbsent(b, "toolId", "w770");
        putIfAbsent(b, "iconUrl", base + "/icons/" + id + ".png");
        putIfAbsent(b, "illustUrl", base + "/icons/" + id + ".png");
        if (!b.has("categoryIds")) b.add("categoryIds", new JsonArray());
        if (!b.has("personalInfoList")) b.add("personalInfoList", new JsonArray());
        if (!b.has("permissionList")) b.add("permissionList", JsonParser.parseString("{\"android\":[]}"));
        return b;
    }

    /** Adds what the SDK reads from the three blocks: default preferences, proxies, permissions. */
    private JsonObject enrichApplet(JsonObject a) {
        String id = a.get("id").getAsString();
        JsonObject prefs = new JsonObject(), proxies = new JsonObject();
        Set<String> permissions = new LinkedHashSet<>();
        String deviceId = "none";
        for (String part : new String[]{"trigger", "service", "action"}) {
            JsonObject b = blocks.get(a.get(part).getAsString());
            if (b == null || !part.equals(b.get("blockType").getAsString())) {
                throw new IllegalArgumentException(part + " block " + a.get(part) + " missing in applet " + id);
            }
            JsonObject defaults = new JsonObject();
            JsonObject props = b.getAsJsonObject("preferences").getAsJsonObject("properties");
            if (props != null) {
                for (Map.Entry<String, JsonElement> e : props.entrySet()) {
                    JsonElement d = e.getValue().getAsJsonObject().get("default");
                    if (d != null) defaults.add(e.getKey(), d);
                }
            }
            prefs.add(b.get("id").getAsString(), defaults);
            if (b.has("serviceProxy")) {
                JsonObject sp = b.getAsJsonObject("serviceProxy"), proxy = new JsonObject();
                proxy.add("service", sp.get("service"));
                proxy.add("parameters", sp.get("parameters"));
                proxy.add("authType", sp.get("authType"));
                proxies.add(b.get("id").getAsString(), proxy);
            }
            for (JsonElement p : b.getAsJsonObject("permissionList").getAsJsonArray("android")) permissions.add(p.getAsString());
            if (!"none".equals(b.get("deviceId").getAsString())) deviceId = b.get("deviceId").getAsString();
        }
        a.add("preferences", prefs);
        if (proxies.size() > 0) a.add("proxies", proxies);
        JsonObject pl = new JsonObject();
        pl.add("android", GSON.toJsonTree(permissions));
        a.add("permissionList", pl);
        if (!a.has("wirings")) a.add("wirings", new JsonObject());
        putIfAbsent(a, "version", "1");
        putIfAbsent(a, "osType", "Android");
        putIfAbsent(a, "vendorId", "norvazo");
        putIfAbsent(a, "deviceId", deviceId);
        putIfAbsent(a, "iconUrl", base + "/icons/" + id + ".png");
        if (!a.has("toolIds")) a.add("toolIds", JsonParser.parseString("[\"w770\"]"));
        if (!a.has("categoryIds")) a.add("categoryIds", new JsonArray());
        if (!a.has("personalUseFlg")) a.addProperty("personalUseFlg", false);
        return a;
    }

    private JsonObject applet(User u, String id) {
        if (applets.containsKey(id)) return applets.get(id);
        for (User other : usersById.values()) {
            if (other.created.containsKey(id) && (other == u || u.applets.containsKey(id))) return other.created.get(id);
        }
        return null;
    }

    private void catalogueItem(HttpExchange ex, JsonObject item) throws IOException {
        if (item == null) { json(ex, 404, error("NotFound", "no such item")); return; }
        JsonObject out = item.deepCopy();
        out.remove("preinstall");
        out.remove("owner");
        out.remove("created");
        json(ex, 200, out);
    }

    private void createApplet(HttpExchange ex, User u, JsonObject b) throws IOException {
        JsonObject a = new JsonObject();
        String id = "own-" + (++ownCounter);
        a.addProperty("id", id);
        a.add("title", b.has("title") ? b.get("title") : JsonParser.parseString("{\"en\":\"" + id + "\"}"));
        a.add("description", b.has("description") ? b.get("description") : a.get("title"));
        for (String k : new String[]{"trigger", "service", "action", "wirings"}) if (b.has(k)) a.add(k, b.get(k));
        try {
            enrichApplet(a);
        } catch (RuntimeException e) {
            json(ex, 400, error("InvalidApplet", e.getMessage()));
            return;
        }
        a.addProperty("personalUseFlg", true);
        a.addProperty("owner", u.ecosid);
        a.addProperty("created", now());
        u.created.put(id, a);
        JsonObject r = success();
        r.addProperty("id", id);
        json(ex, 200, r);
    }

    private void createdApplets(HttpExchange ex, User u) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject a : u.created.values()) {
            JsonObject item = new JsonObject(), info = new JsonObject();
            String id = a.get("id").getAsString();
            int downloads = 0;
            for (User other : usersById.values()) if (other.applets.containsKey(id)) downloads++;
            info.addProperty("id", id);
            info.addProperty("ownerId", u.ecosid);
            info.addProperty("likeNum", 0);
            info.addProperty("downloadNum", downloads);
            info.addProperty("publicStatus", false);
            info.addProperty("storeStatus", "private");
            info.add("release", a.get("created"));
            JsonObject applet = a.deepCopy();
            applet.remove("owner");
            applet.remove("created");
            item.addProperty("id", id);
            item.add("applet", applet);
            item.add("appletInfo", info);
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("applets", list);
        json(ex, 200, r);
    }

    private void myApplets(HttpExchange ex, User u) throws IOException {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : u.applets.entrySet()) {
            JsonObject a = applet(u, e.getKey());
            if (a == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("appletId", e.getKey());
            item.addProperty("cancel", false);
            item.addProperty("date", e.getValue());
            item.add("version", a.get("version"));
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("applets", list);
        json(ex, 200, r);
    }

    private void removeApplet(HttpExchange ex, User u, JsonObject b) throws IOException {
        if (u.applets.remove(str(b, "appletId")) == null) { json(ex, 404, error("NotFound", str(b, "appletId"))); return; }
        json(ex, 200, success());
    }

    private void addApplets(HttpExchange ex, User u, JsonObject b) throws IOException {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("appletId")) {
            if (applet(u, e.getAsString()) == null) { json(ex, 404, error("NotFound", e.getAsString())); return; }
            ids.add(e.getAsString());
        }
        for (String id : ids) u.applets.putIfAbsent(id, now());
        JsonObject r = success();
        r.add("appletId", GSON.toJsonTree(ids));
        json(ex, 200, r);
    }

    // ---------------------------------------------------------------- suspend lists

    private void suspend(HttpExchange ex, JsonObject b) throws IOException {
        String id = str(b, "appletId"), target = str(b, "target");
        JsonObject a = applets.get(id);
        for (User other : usersById.values()) if (a == null) a = other.created.get(id);
        if (a == null || !List.of("device", "trigger", "service", "action").contains(target)) {
            json(ex, 404, error("NotFound", id + " " + target));
            return;
        }
        JsonObject s = suspended.get(id);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("id", id);
            s.add("device", part("deviceId", a.get("deviceId").getAsString(), "deviceSuspend"));
            for (String p : new String[]{"trigger", "service", "action"}) s.add(p, part("blockId", a.get(p).getAsString(), "blockSuspend"));
            suspended.put(id, s);
        }
        String prefix = target.equals("device") ? "deviceSuspend" : "blockSuspend";
        boolean flag = !b.has("suspend") || b.get("suspend").getAsBoolean();
        s.getAsJsonObject(target).addProperty(prefix + "Flg", flag);
        s.getAsJsonObject(target).addProperty(prefix + "Code", flag ? str(b, "code") : "");
        boolean any = false;
        for (String p : new String[]{"device", "trigger", "service", "action"}) {
            for (Map.Entry<String, JsonElement> e : s.getAsJsonObject(p).entrySet()) {
                if (e.getKey().endsWith("Flg") && e.getValue().getAsBoolean()) any = true;
            }
        }
        if (!any) suspended.remove(id);
        json(ex, 200, success());
    }

    private static JsonObject part(String idKey, String id, String prefix) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, id);
        o.addProperty(prefix + "Flg", false);
        o.addProperty(prefix + "Code", "");
        return o;
    }

    private JsonObject suspendList(Set<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) if (suspended.containsKey(id)) list.add(suspended.get(id));
        JsonObject r = new JsonObject();
        r.add("AppletSuspend", list);
        return r;
    }

    // ---------------------------------------------------------------- client tokens and block authorisation

    private void clientToken(HttpExchange ex, User u) throws IOException {
        String t = randomId(24);
        clientTokens.put(t, u);
        JsonObject r = new JsonObject();
        r.addProperty("token", t);
        json(ex, 200, r);
    }

    private void clientAuthInfo(HttpExchange ex, String m, User u, Map<String, String> q) throws IOException {
        String blockId = q.getOrDefault("blockId", ""), uuid = q.getOrDefault("uuid", "");
        if (blockId.isEmpty() || uuid.isEmpty()) { json(ex, 400, error("InvalidParameter", "blockId and uuid")); return; }
        String key = blockId + "|" + uuid;
        JsonObject held = u.clientAuth.get(key);
        switch (m) {
            case "GET":
                if (held == null) json(ex, 404, error("NotFound", "not authorised")); else json(ex, 200, held);
                return;
            case "DELETE":
                if (u.clientAuth.remove(key) == null) json(ex, 404, error("NotFound", "not authorised")); else json(ex, 200, success());
                return;
            case "POST":
            case "PUT":
                if (m.equals("POST") && held != null) { json(ex, 409, error("Conflict", "already authorised")); return; }
                JsonObject b = body(ex), info = new JsonObject();
                info.addProperty("authType", str(b, "authType").isEmpty() ? "other" : str(b, "authType"));
                info.add("other", b.has("other") ? b.get("other") : JsonNull.INSTANCE);
                u.clientAuth.put(key, info);
                json(ex, m.equals("POST") ? 201 : 200, success());
                return;
            default:
                json(ex, 405, error("MethodNotAllowed", m));
        }
    }

    private void serviceOAuth(HttpExchange ex, String m, Map<String, String> q) throws IOException {
        Map<String, String> f = m.equals("POST") ? form(ex) : q;
        String token = f.getOrDefault("token", ""), blockId = f.getOrDefault("blockId", ""), uuid = f.getOrDefault("uuid", "");
        User u = clientTokens.containsKey(token) ? clientTokens.get(token) : user(token);
        JsonObject block = blocks.get(blockId);
        if (u == null) { html(ex, 401, "Not signed in", "<p>The sign-in has ended. Open the app again.</p>"); return; }
        if (block == null || uuid.isEmpty()) { html(ex, 404, "Unknown block", "<p>Unknown block.</p>"); return; }
        String title = block.getAsJsonObject("title").get("en").getAsString();
        if (m.equals("GET")) {
            html(ex, 200, "Authorise", "<h1>Authorise " + esc(title) + "</h1><p>Let this block act for " + esc(u.email) + "?</p>"
                    + "<form method=\"post\" action=\"/service_oauth/\">" + hidden("token", token) + hidden("blockId", blockId)
                    + hidden("uuid", uuid) + "<button type=\"submit\">Allow</button></form>");
            return;
        }
        JsonObject oauth = new JsonObject(), info = new JsonObject();
        oauth.addProperty("accessToken", randomId(24));
        oauth.addProperty("tokenType", "Bearer");
        oauth.addProperty("grantedAt", now());
        info.addProperty("authType", "oauth2");
        info.add("oauth2", oauth);
        u.clientAuth.put(blockId + "|" + uuid, info);
        html(ex, 200, "Authorised", "<h1>" + esc(title) + " is authorised</h1><p>Go back to the app.</p>");
    }

    // ---------------------------------------------------------------- service proxy

    private void serviceProxy(HttpExchange ex, User u, JsonObject req) throws IOException {
        JsonObject props = obj(req, "properties"), prefs = obj(props, "preferences"), input = obj(props, "input");
        String blockId = str(obj(req, "pieceData"), "id"), uuid = str(obj(req, "userData"), "uuid");
        JsonObject auth = u.clientAuth.get(blockId + "|" + uuid), body = new JsonObject();
        int status = 200;
        switch (str(req, "serviceProxy")) {
            case "distance": {
                JsonObject loc = obj(obj(props, "parameters"), "location");
                JsonArray dest = prefs.has("destination") ? prefs.getAsJsonArray("destination") : null;
                if (!loc.has("latitude") || dest == null || dest.size() < 2) {
                    status = 400;
                    body.addProperty("message", "location and destination needed");
                    break;
                }
                double km = haversine(loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble(), dest.get(0).getAsDouble(), dest.get(1).getAsDouble());
                body.addProperty("distanceKm", Math.round(km * 100) / 100.0);
                break;
            }
            case "place": {
                // gives out the place the user set, for an action that takes a place name
                String place = prefs.has("place") && !prefs.get("place").isJsonNull() ? prefs.get("place").getAsString().trim() : "";
                if (place.isEmpty()) {
                    status = 400;
                    body.addProperty("message", "place needed");
                    break;
                }
                body.addProperty("place", place);
                break;
            }
            case "greeting": {
                // the user's sign-in (oauth2) or a key stored for the block ("other") lets it greet
                JsonElement other = auth == null ? null : auth.get("other");
                boolean hasKey = other != null && !other.isJsonNull();
                if (auth == null || !(auth.has("oauth2") || hasKey)) {
                    status = 401;
                    body.addProperty("message", "block not authorised");
                    break;
                }
                String word = "Hello";
                try {
                    JsonElement o = hasKey ? JsonParser.parseString(other.getAsString()) : JsonNull.INSTANCE;
                    if (o.isJsonObject() && o.getAsJsonObject().has("greeting")) word = o.getAsJsonObject().get("greeting").getAsString();
                } catch (RuntimeException ignored) {
                    // a plain-text key carries no greeting
                }
                body.addProperty("text", word + ", " + (prefs.has("name") ? prefs.get("name").getAsString() : u.email));
                break;
            }
            case "note": {
                if (auth == null || !auth.has("oauth2")) {
                    status = 401;
                    body.addProperty("message", "block not authorised");
                    break;
                }
                JsonObject note = new JsonObject();
                note.add("label", prefs.has("label") ? prefs.get("label") : JsonNull.INSTANCE);
                note.add("value", input.has("value") ? input.get("value") : JsonNull.INSTANCE);
                note.addProperty("date", now());
                u.notes.add(note);
                body.addProperty("saved", u.notes.size());
                break;
            }
            default:
                status = 404;
                body.addProperty("message", "unknown service " + str(req, "serviceProxy"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.add("body", body);
        json(ex, 200, r);
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- logs

    private void addLog(HttpExchange ex, User u, Map<String, String> q) throws IOException {
        JsonObject log = new JsonObject(), logBody = body(ex);
        for (String k : new String[]{"clientAppId", "date", "operationId", "longitude", "latitude"}) log.addProperty(k, q.get(k));
        logBody.addProperty("userAgent", ex.getRequestHeaders().getFirst("User-Agent"));
        log.add("logBody", logBody);
        u.logs.add(log);
        json(ex, 200, success());
    }

    private void addLogs(HttpExchange ex, User u, JsonObject b) throws IOException {
        JsonArray list = b.getAsJsonArray("logsList");
        if (list == null) { json(ex, 400, error("InvalidParameter", "logsList")); return; }
        for (JsonElement e : list) u.logs.add(e.getAsJsonObject());
        json(ex, 200, success());
    }

    private void listLogs(HttpExchange ex, User u, Map<String, String> q) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject log : u.logs) {
            if (q.get("operationId") == null || q.get("operationId").equals(str(log, "operationId"))) list.add(log);
        }
        JsonObject r = new JsonObject();
        r.add("logsList", list);
        json(ex, 200, r);
    }

    // ---------------------------------------------------------------- web pages

    /** The page's token comes in the query (erst_token or token) or the posted form (token). */
    private static String pageToken(Map<String, String> q, Map<String, String> f) {
        if (f.get("token") != null) return f.get("token");
        return q.get("erst_token") != null ? q.get("erst_token") : q.get("token");
    }

    private void store(HttpExchange ex, String m, String p, Map<String, String> q) throws IOException {
        Map<String, String> f = m.equals("POST") ? form(ex) : new HashMap<>();
        String token = pageToken(q, f);
        User u = user(token);
        if (u == null) { html(ex, 401, "Store", "<p>The sign-in has ended. Open the store from the app again.</p>"); return; }
        String id = f.get("appletId");
        if (p.equals("/store/add") && id != null && applet(u, id) != null) u.applets.putIfAbsent(id, now());
        if (p.equals("/store/remove") && id != null) u.applets.remove(id);
        if (!p.equals("/store")) { redirect(ex, "/store?token=" + enc(token)); return; }
        StringBuilder h = new StringBuilder("<h1>Applet store</h1><ul>");
        for (JsonObject a : applets.values()) {
            String aid = a.get("id").getAsString();
            boolean mine = u.applets.containsKey(aid);
            h.append("<li><img src=\"").append(esc(a.get("iconUrl").getAsString())).append("\" width=\"24\" height=\"24\" alt=\"\"> ")
                    .append(esc(a.getAsJsonObject("title").get("en").getAsString()))
                    .append(" <form method=\"post\" action=\"/store/").append(mine ? "remove" : "add").append("\" style=\"display:inline\">")
                    .append(hidden("token", token)).append(hidden("appletId", aid))
                    .append("<button type=\"submit\">").append(mine ? "Remove" : "Add").append("</button></form></li>");
        }
        html(ex, 200, "Applet store", h.append("</ul>").toString());
    }

    private void profilePage(HttpExchange ex, String m, String p, Map<String, String> q) throws IOException {
        Map<String, String> f = m.equals("POST") ? form(ex) : new HashMap<>();
        String token = pageToken(q, f);
        User u = user(token);
        if (u == null) { html(ex, 401, "Profile", "<p>The sign-in has ended. Open the profile from the app again.</p>"); return; }
        String message = "";
        if (p.equals("/profile/save")) {
            JsonObject b = new JsonObject();
            for (String k : new String[]{"nickname", "gender", "country", "postcode", "birthday"}) {
                String v = f.getOrDefault(k, "").trim();
                if (!v.isEmpty()) b.addProperty(k, v); else b.add(k, JsonNull.INSTANCE);
            }
            try {
                setProfile(u, b);
                u.signup = false;
                message = "<p class=\"saved\">Saved.</p>";
            } catch (IllegalArgumentException e) {
                message = "<p class=\"error\">" + esc(e.getMessage()) + "</p>";
            }
        }
        StringBuilder h = new StringBuilder("<h1>Profile</h1>").append(message)
                .append("<p>E-mail: ").append(esc(u.email)).append("</p><p>User id: ").append(esc(u.ecosid)).append("</p>")
                .append("<form method=\"post\" action=\"/profile/save\">").append(hidden("token", token));
        for (String k : new String[]{"nickname", "gender", "country", "postcode", "birthday"}) {
            JsonElement v = u.profile.get(k);
            h.append("<p><label>").append(k).append(k.equals("birthday") ? " (yyyyMMdd)" : "").append(" <input name=\"").append(k)
                    .append("\" value=\"").append(v == null || v.isJsonNull() ? "" : esc(v.getAsString())).append("\"></label></p>");
        }
        h.append("<button type=\"submit\">Save</button></form>")
                .append("<p><a id=\"logout\" href=\"").append(esc(scheme + "://auth/logout?redirect=" + enc(base + "/login?mode=profile"))).append("\">Sign out</a></p>");
        html(ex, 200, "Profile", h.toString());
    }

    /** The official site (/) and the help pages the app's help and pairing screens link to. */
    private void helpPage(HttpExchange ex, String p) throws IOException {
        if (p.equals("/")) {
            StringBuilder h = new StringBuilder("<h1>W770 Riiiver</h1><ul>");
            for (Map.Entry<String, String> e : HELP_PAGES.entrySet()) {
                h.append("<li><a href=\"/help/").append(e.getKey()).append(".html\">").append(esc(e.getValue())).append("</a></li>");
            }
            html(ex, 200, "W770 Riiiver", h.append("</ul>").toString());
            return;
        }
        String title = HELP_PAGES.get(tail(p, "/help/").replaceAll("\\.html$", ""));
        if (title == null) { html(ex, 404, "Not found", "<p>No such help page.</p>"); return; }
        html(ex, 200, title, "<h1>" + esc(title) + "</h1><p>W770 Riiiver help: " + esc(title.toLowerCase()) + ".</p>"
                + "<p><a href=\"/\">W770 Riiiver</a></p>");
    }

    /**
     * The SDK's personal-info consent page (personalinfo.example/index.html?uuid=...) for the
     * pre-installed applets. On load it asks the SDK through the webkit bridge for the applet
     * (nativeInit), which sets obdanexSdk's titles and calls back; Agree posts allowed, Decline closeView.
     */
    private void personalInfoPage(HttpExchange ex) throws IOException {
        List<String> preinstalled = new ArrayList<>();
        for (JsonObject a : applets.values()) {
            if (!str(a, "preinstall").isEmpty()) preinstalled.add(a.getAsJsonObject("title").get("en").getAsString());
        }
        String post = "javascript:webkit.postMessage('{&quot;api&quot;:&quot;%s&quot;}')";
        html(ex, 200, "Personal information", "<h1>Personal information</h1>"
                + "<p>The applet <b id=\"title\">" + esc(String.join(" or ", preinstalled)) + "</b> uses personal information of yours."
                + " Do you agree?</p>"
                + "<p><a id=\"agree\" href=\"" + String.format(post, "allowed") + "\">Agree</a> "
                + "<a id=\"decline\" href=\"" + String.format(post, "closeView") + "\">Decline</a></p>"
                + "<script>var obdanexSdk = {_nativeCallback: function () {"
                + " var t = obdanexSdk.iiideaTitle || {}; document.getElementById('title').textContent = t[obdanexSdk.language] || t.en; }};"
                + " webkit.postMessage('{\"api\":\"nativeInit\"}');</script>");
    }

    private void renewalDate(HttpExchange ex) throws IOException {
        String latest = "";
        for (JsonElement e : news) {
            String d = e.getAsJsonObject().get("date").getAsString();
            if (d.compareTo(latest) > 0) latest = d;
        }
        JsonObject r = new JsonObject();
        r.addProperty("renewal_date", latest);
        json(ex, 200, r);
    }

    /** News items for the devices named d1, d2, ... (items without deviceIds are for everyone). */
    private void newsPage(HttpExchange ex, Map<String, String> q) throws IOException {
        Set<String> devices = new LinkedHashSet<>();
        for (int i = 1; q.containsKey("d" + i); i++) devices.add(q.get("d" + i));
        StringBuilder h = new StringBuilder("<h1>News</h1>");
        for (JsonElement e : news) {
            JsonObject n = e.getAsJsonObject();
            boolean shown = !n.has("deviceIds") || devices.isEmpty();
            if (!shown) for (JsonElement d : n.getAsJsonArray("deviceIds")) shown |= devices.contains(d.getAsString());
            if (shown) {
                h.append("<h2>").append(esc(n.get("title").getAsString())).append("</h2><p>").append(esc(n.get("date").getAsString()))
                        .append("</p><p>").append(esc(n.get("body").getAsString())).append("</p>");
            }
        }
        html(ex, 200, "News", h.toString());
    }

    // ---------------------------------------------------------------- downloads

    private void download(HttpExchange ex, String p) throws IOException {
        switch (p) {
            case "/lightdata/firmware/version.txt": text(ex, downloads.getProperty("firmware.version")); return;
            case "/lightdata/firmware/firmware.img": send(ex, 200, "application/octet-stream", firmware); return;
            case "/lightdata/wtdb/version.txt": text(ex, downloads.getProperty("wtdb.version")); return;
            case "/lightdata/wtdb/WorldTimeDB.zip": send(ex, 200, "application/zip", wtdbZip); return;
            case "/appletId.csv": {
                List<String> active = new ArrayList<>(), inactive = new ArrayList<>();
                for (JsonObject a : applets.values()) {
                    if ("active".equals(str(a, "preinstall"))) active.add(a.get("id").getAsString());
                    if ("inactive".equals(str(a, "preinstall"))) inactive.add(a.get("id").getAsString());
                }
                text(ex, base + "/api/store/download_multiple_applets\n" + String.join(",", active) + "\n" + String.join(",", inactive) + "\n");
                return;
            }
            default:
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] firmwareImage(String version) {
        // Unlike a real image, the body is no program: 1000 bytes where byte i is the low byte of
        // i*31+7 (7, 38, 69, ...), and only the header's size and CRC32 are made to match it.
        byte[] code = new byte[1000];
        for (int i = 0; i < code.length; i++) code[i] = (byte) (i * 31 + 7);
        CRC32 crc = new CRC32();
        crc.update(code);
        byte[] img = new byte[64 + code.length];
        img[0] = 0x70;
        img[1] = 0x51;
        img[2] = (byte) 0xAA;          // valid flag
        le32(img, 4, code.length);
        le32(img, 8, (int) crc.getValue());
        byte[] v = version.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, img, 12, Math.min(v.length, 15));
        le32(img, 28, (int) (System.currentTimeMillis() / 1000));
        System.arraycopy(code, 0, img, 64, code.length);
        return img;
    }

    private static void le32(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >>> (8 * i));
    }

    private byte[] zip(String... paths) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (String path : paths) {
                z.putNextEntry(new ZipEntry(new File(path).getName()));
                z.write(Files.readAllBytes(new File(dir, path).toPath()));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A 48x48 PNG of one colour picked from the id. */
    private byte[] icon(String id) throws IOException {
        byte[] png = icons.get(id);
        if (png == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((id.hashCode() & 0xFFFF) / 65535f, 0.6f, 0.75f);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            icons.put(id, png);
        }
        return png;
    }

    // ---------------------------------------------------------------- helpers

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static JsonObject success() {
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.add("errorDetail", JsonNull.INSTANCE);
        return r;
    }

    private static JsonObject error(String code, String message) {
        JsonObject r = new JsonObject(), d = new JsonObject();
        d.addProperty("errcode", code);
        d.addProperty("message", message);
        d.add("awscode", JsonNull.INSTANCE);
        r.addProperty("result", "error");
        r.add("errorDetail", d);
        return r;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void putIfAbsent(JsonObject o, String key, String value) {
        if (!o.has(key)) o.addProperty(key, value);
    }

    private static String tail(String path, String prefix) {
        return path.startsWith(prefix) ? path.substring(prefix.length()) : "";
    }

    private static String bare(String authorization) {
        if (authorization == null) return "";
        return authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return b64(b);
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String hidden(String name, String value) {
        return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">";
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
        send(ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
