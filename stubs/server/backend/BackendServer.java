/*
 * Replacement for the app's backend server (the original cannot be had): JSON-RPC 2.0 over
 * POST /rpc, the session cookie, plain web pages and uploaded files, and the account methods
 * (Auth.*, Social.*, System.*). Other areas register their methods from their own classes.
 * Data lives in memory (Store), seeded from seed.json. Method names and positional params are the
 * ones the app's EndpointAPI sends; pushes reach the app through the chat server (XmppLink).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    // Codes of failed GenericResponses (id); the client shows texts from raw/error_messages.
    static final int NOT_ENOUGH_COINS = -2;
    static final int INVALID_VALUE = -3;
    static final int UNKNOWN_COUNTRY = -4;
    static final int INVALID_EMAIL = -10;
    static final int EMAIL_TAKEN = -11;
    static final int INVALID_USERNAME = -12;
    static final int USERNAME_TAKEN = -13;
    static final int FRIENDSHIP_PENDING = -14;
    static final int ALREADY_FRIENDS = -15;
    static final int ALREADY_REGISTERED = -16;
    static final int BLOCKED = -20;
    static final int NOT_FOUND = -21;
    static final int POSTCODE_UNKNOWN = -27;
    static final int POSTCODE_EMPTY = -34;
    static final int UNKNOWN_USER = -35;
    static final int WRONG_PASSWORD = -36;
    static final int POSTCODE_FORMAT = -38;
    static final int UNKNOWN_COUPON = -40;
    static final int COUPON_USED = -41;
    static final int RECEIPT_NOT_VERIFIED = -50;
    // JSON-RPC error codes.
    static final int NOT_LOGGED_IN = -32001;

    private static final String COOKIE = "SID";
    private static final long SESSION_TTL = 60 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An app-level failure: a GenericResponse with success false, or a JSON-RPC error for bare results. */
    static class Failure extends Exception {
        final int code;
        final Object data;

        Failure(int code) {
            this(code, null);
        }

        Failure(int code, Object data) {
            super("error " + code);
            this.code = code;
            this.data = data;
        }
    }

    interface Method {
        Object call(Call c) throws Exception;
    }

    interface Page {
        /** Writes the answer for a GET or POST under the prefix it was registered with. */
        void serve(HttpExchange ex, String path) throws IOException;
    }

    private static class Route {
        boolean wrapped, open;
        Method method;
    }

    /** One RPC call: its positional params and the caller's session. */
    final class Call {
        final JsonArray params;
        final HttpExchange exchange;
        Store.User user;

        Call(JsonArray params, HttpExchange exchange, Store.User user) {
            this.params = params;
            this.exchange = exchange;
            this.user = user;
        }

        Store.User me() throws Failure {
            if (user == null) throw new Failure(NOT_LOGGED_IN);
            return user;
        }

        String s(int i) {
            JsonElement e = params.get(i);
            return e.isJsonNull() ? null : e.getAsString();
        }

        int i(int i) {
            return params.get(i).getAsInt();
        }

        boolean b(int i) {
            return params.get(i).getAsBoolean();
        }

        /** The user the call is about, visible to the caller. */
        Store.User other(int i) throws Failure {
            Store.User u = db.user(i(i));
            if (u == null) throw new Failure(NOT_FOUND);
            return u;
        }

        void signIn(Store.User u) {
            String sid = randomHex(16);
            sessions.put(sid, new long[]{u.id, System.currentTimeMillis()});
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
            user = u;
            u.lastSeen = System.currentTimeMillis();
        }
    }

    final Store db;
    final XmppLink xmpp;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService threads = Executors.newFixedThreadPool(8);
    private final Map<String, Route> routes = new HashMap<>();
    /** RPC methods that answer as a broken server does (HTTP 500), while a test of an error path runs. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    /** Session id to {userId, last use}. */
    private final Map<String, long[]> sessions = new HashMap<>();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            db = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        xmpp = new XmppLink(db.seed.getAsJsonObject("xmpp"));
        registerAccounts();
        Profiles.register(this);
        Discovery.register(this);
        Exchange.register(this);
        Messaging.register(this);
        createSupport();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(threads);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        threads.shutdown();
        xmpp.stop();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        start(port);
        System.out.println("backend: listening on http://localhost:" + port);
    }

    /** A method whose result is a GenericResponse: the value returned becomes its data. */
    void gr(String name, int argc, Method m) {
        route(name, argc, m, true);
    }

    /** A method whose result is the returned value itself (a bare model or array). */
    void bare(String name, int argc, Method m) {
        route(name, argc, m, false);
    }

    private void route(String name, int argc, Method m, boolean wrapped) {
        Route r = new Route();
        r.wrapped = wrapped;
        r.method = m;
        r.open = name.startsWith("Cracknel.Social.") || name.startsWith("Cracknel.System.")
                || Arrays.asList("login", "validateUsername", "validateEmail", "registerUser", "sendNewPassword")
                .contains(name.substring(name.lastIndexOf('.') + 1)) && name.startsWith("Cracknel.Auth.");
        routes.put(name + "/" + argc, r);
    }

    void page(String prefix, Page p) {
        pages.put(prefix, p);
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/rpc") && ex.getRequestMethod().equals("POST")) {
                rpc(ex);
                return;
            }
            for (Map.Entry<String, Page> p : pages.entrySet()) {
                if (path.startsWith(p.getKey())) {
                    p.getValue().serve(ex, path);
                    return;
                }
            }
            byte[] file;
            synchronized (db) {
                file = db.files.get(path);
            }
            if (file != null) {
                send(ex, 200, "image/jpeg", file);
            } else if (path.endsWith(".html") && BackendServer.class.getResource("pages" + path.substring(path.lastIndexOf('/'))) != null) {
                try (InputStream in = BackendServer.class.getResourceAsStream("pages" + path.substring(path.lastIndexOf('/')))) {
                    send(ex, 200, "text/html; charset=utf-8", readAll(in));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void rpc(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        JsonElement id = null;
        try {
            JsonObject req = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            id = req.get("id");
            String method = req.get("method").getAsString();
            if (failing.contains(method)) {
                send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonArray params = req.has("params") && req.get("params").isJsonArray() ? req.getAsJsonArray("params") : new JsonArray();
            Route r = routes.get(method + "/" + params.size());
            if (r == null) {
                error(answer, -32601, "method not found: " + method + " with " + params.size() + " params");
            } else {
                synchronized (db) {
                    Call c = new Call(params, ex, sessionUser(ex));
                    try {
                        if (!r.open) c.me();
                        Object result = r.method.call(c);
                        answer.add("result", gson.toJsonTree(r.wrapped ? generic(true, 0, result) : result));
                    } catch (Failure f) {
                        if (r.wrapped && f.code != NOT_LOGGED_IN) {
                            answer.add("result", gson.toJsonTree(generic(false, f.code, f.data)));
                        } else {
                            error(answer, f.code, f.code == NOT_LOGGED_IN ? "not logged in" : "failed");
                        }
                    } catch (IndexOutOfBoundsException | IllegalStateException | UnsupportedOperationException
                            | NumberFormatException | ClassCastException e) {
                        error(answer, -32602, "invalid params: " + e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        error(answer, -32603, "internal error: " + e);
                    }
                }
            }
        } catch (RuntimeException e) {
            error(answer, -32700, "parse error: " + e);
        }
        answer.add("id", id);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> generic(boolean success, int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("id", code);
        m.put("data", data);
        return m;
    }

    private static void error(JsonObject answer, int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        answer.add("error", e);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The user of the request's session cookie, refreshing its idle time; null if none or expired. */
    private Store.User sessionUser(HttpExchange ex) {
        long now = System.currentTimeMillis();
        for (Iterator<long[]> it = sessions.values().iterator(); it.hasNext(); ) {
            long[] s = it.next();
            if (now - s[1] > SESSION_TTL || db.user((int) s[0]) == null) it.remove();
        }
        long[] s = sessions.get(sessionId(ex));
        if (s == null) return null;
        s[1] = now;
        Store.User u = db.user((int) s[0]);
        u.lastSeen = now;
        return u;
    }

    /** The id of the live session that the request's cookie names; null if none. */
    private String sessionId(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return kv[1];
            }
        }
        return null;
    }

    /** The user of a web page request: the session cookie, else Basic username:password (contract 1.3). */
    Store.User webUser(HttpExchange ex) {
        Store.User u = sessionUser(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (u == null && auth != null && auth.startsWith("Basic ")) {
            String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            Store.User candidate = db.byName(up[0]);
            if (candidate != null && up.length == 2 && passwordMatches(candidate, up[1])) u = candidate;
        }
        return u;
    }

    boolean online(Store.User u) {
        return System.currentTimeMillis() - u.lastSeen < 10 * 60 * 1000L;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static boolean passwordMatches(Store.User u, String password) {
        return (u.password != null && u.password.equalsIgnoreCase(password)) || (u.hash != null && u.hash.equals(password));
    }

    /** Sends a push (contract 4.4) or, with kind "chat", a chat stanza (4.3) from one user to another. */
    void push(Store.User from, Store.User to, String kind, Map<String, String> extra, String body) {
        Map<String, String> values = db.pushFields(from, to);
        if (extra != null) values.putAll(extra);
        xmpp.send(to.username, kind.equals("chat"), kind, values, body);
    }

    /** Records a report, feedback, revocation or install as received. */
    void record(String kind, Store.User user, Object... values) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("kind", kind);
        r.put("userid", user == null ? 0 : user.id);
        r.put("values", Arrays.asList(values));
        r.put("date", Store.ts(new Date()));
        db.records.add(r);
        System.out.println("backend: " + gson.toJson(r));
    }

    /** The records of one kind received so far, each {kind, userid, values, date}. */
    public List<Map<String, Object>> records(String kind) {
        synchronized (db) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : db.records) {
                if (r.get("kind").equals(kind)) list.add(r);
            }
            return list;
        }
    }

    // ---------------------------------------------------------------- users and accounts

    private void createSupport() {
        JsonObject s = db.seed.getAsJsonObject("support");
        Store.User u = new Store.User();
        u.username = s.get("username").getAsString();
        u.email = s.get("email").getAsString();
        u.password = md5(s.get("password").getAsString());
        u.gender = s.get("gender").getAsString();
        u.searches = s.get("searches").getAsString();
        u.birthdate = s.get("birthdate").getAsString();
        u.country = s.get("country").getAsString();
        u.postcode = s.get("postcode").getAsString();
        u.flirttext = s.get("flirttext").getAsString();
        addUser(u);
        db.supportId = u.id;
    }

    private void addUser(Store.User u) {
        u.id = db.nextId();
        u.coins = db.seed.get("start_coins").getAsInt();
        for (int code : Store.PUSH_CODES) u.settings.add(code);
        db.users.put(u.id, u);
        xmpp.account(u.username, u.xmppPassword(), null);
    }

    private void checkUsername(String username) throws Failure {
        if (username == null || !username.matches("[A-Za-z0-9._-]{3,20}")) throw new Failure(INVALID_USERNAME);
        for (Store.User u : db.users.values()) {
            if (u.username.equalsIgnoreCase(username)) throw new Failure(USERNAME_TAKEN);
        }
    }

    private void checkEmail(String email) throws Failure {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure(INVALID_EMAIL);
        for (Store.User u : db.users.values()) {
            if (email.equalsIgnoreCase(u.email)) throw new Failure(EMAIL_TAKEN);
        }
    }

    /** Birth date, gender, searched gender, country, postcode and city of a new account. */
    private Store.User newUser(String username, String birth, String gender, String searches, String country,
                               String zip, String city) throws Failure {
        checkUsername(username);
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            f.parse(birth);
        } catch (Exception e) {
            throw new Failure(INVALID_VALUE);
        }
        if (Store.age(birth) < 18 || !"m".equals(gender) && !"w".equals(gender)
                || !Arrays.asList("m", "w", "b").contains(searches)) {
            throw new Failure(INVALID_VALUE);
        }
        JsonObject c = db.country(country);
        if (c == null) throw new Failure(UNKNOWN_COUNTRY);
        if (zip == null || zip.trim().isEmpty()) throw new Failure(POSTCODE_EMPTY);
        if (!zip.matches(c.get("postcode_regex").getAsString())) throw new Failure(POSTCODE_FORMAT);
        JsonArray cities = c.getAsJsonObject("cities").getAsJsonArray(zip);
        if (cities == null) throw new Failure(POSTCODE_UNKNOWN);
        if (city != null && !city.isEmpty() && !cities.contains(new JsonPrimitive(city))) {
            throw new Failure(POSTCODE_UNKNOWN);
        }
        Store.User u = new Store.User();
        u.username = username;
        u.birthdate = birth;
        u.gender = gender;
        u.searches = searches;
        u.country = c.get("code").getAsString();
        u.postcode = zip;
        u.city = city == null || city.isEmpty() ? cities.get(0).getAsString() : city;
        return u;
    }

    private void registerAccounts() {
        gr("Cracknel.Auth.login", 2, c -> {
            Store.User u = db.byName(c.s(0));
            if (u == null) throw new Failure(UNKNOWN_USER);
            if (!passwordMatches(u, c.s(1))) throw new Failure(WRONG_PASSWORD);
            c.signIn(u);
            return db.user(u, u);
        });
        gr("Auth.logout", 0, c -> {
            c.me();
            sessions.remove(sessionId(c.exchange));
            return null;
        });
        gr("Cracknel.Auth.validateUsername", 1, c -> {
            checkUsername(c.s(0));
            return null;
        });
        gr("Cracknel.Auth.validateEmail", 1, c -> {
            checkEmail(c.s(0));
            return null;
        });
        // [username, md5(password), email, birth, country, zip, gender, searches, c4fId, source, "", image]
        // and the 16-param form with [null, null, false, city] on top.
        Method register = c -> {
            checkEmail(c.s(2));
            if (c.s(1) == null || c.s(1).isEmpty()) throw new Failure(INVALID_VALUE);
            Store.User u = newUser(c.s(0), c.s(3), c.s(6), c.s(7), c.s(4), c.s(5), c.params.size() > 12 ? c.s(15) : null);
            u.email = c.s(2);
            u.password = c.s(1).toLowerCase();
            addUser(u);
            Profiles.addImage(this, u, c.s(11));
            return db.user(u, u);
        };
        gr("Cracknel.Auth.registerUser", 12, register);
        gr("Cracknel.Auth.registerUser", 16, register);
        gr("Cracknel.Auth.sendNewPassword", 1, c -> {
            Store.User u = null;
            for (Store.User o : db.users.values()) {
                if (o.email != null && o.email.equalsIgnoreCase(c.s(0))) u = o;
            }
            if (u == null) throw new Failure(UNKNOWN_USER);
            String plain = randomHex(4);
            String old = u.xmppPassword();
            u.password = md5(plain);
            if (u.social == null) xmpp.account(u.username, u.password, old);
            // There is no mail server: the mail goes to the log.
            System.out.println("backend: mail to " + u.email + ": your new password is " + plain);
            return null;
        });
        gr("Auth.setPushDeviceToken", 4, c -> {
            if (c.i(0) != c.me().id) throw new Failure(NOT_FOUND);
            c.me().pushToken = c.s(1);
            record("push token", c.me(), c.s(1), c.s(2), c.s(3));
            return null;
        });
        // [token, network, c4fId, referrer, model, systemPush, source, regId, bitmask, beep, vibration]
        gr("Cracknel.Social.login", 11, c -> {
            Store.User u = socialUser(c.s(1), c.s(0));
            if (u == null) throw new Failure(UNKNOWN_USER);
            c.signIn(u);
            return db.user(u, u);
        });
        // [token, network, username, birth, gender, searches, country, zip, image, email, newsletter, city, source, c4fId]
        gr("Cracknel.Social.register", 14, c -> {
            String network = c.s(1);
            if (!"facebook".equals(network) && !"google".equals(network) || c.s(0) == null || c.s(0).isEmpty()) {
                throw new Failure(INVALID_VALUE);
            }
            if (socialUser(network, c.s(0)) != null) throw new Failure(ALREADY_REGISTERED);
            String email = c.s(9);
            if (email != null && !email.isEmpty()) checkEmail(email);
            Store.User u = newUser(c.s(2), c.s(3), c.s(4), c.s(5), c.s(6), c.s(7), c.s(11));
            u.email = email == null || email.isEmpty() ? null : email;
            // The provider's token stands for the account: there is no provider here to ask for an id.
            u.social = network + ":" + c.s(0);
            u.hash = randomHex(16);
            addUser(u);
            Profiles.addImage(this, u, c.s(8));
            c.signIn(u);
            return db.user(u, u);
        });
        gr("Cracknel.System.getAvailableCountries", 0, c -> countries());
        gr("Cracknel.System.getSearchCountries", 0, c -> countries());
        gr("Cracknel.System.getCityForCounty", 2, c -> {
            JsonObject country = db.country(c.s(0));
            if (country == null) throw new Failure(UNKNOWN_COUNTRY);
            JsonArray cities = c.s(1) == null ? null : country.getAsJsonObject("cities").getAsJsonArray(c.s(1));
            if (cities == null) throw new Failure(POSTCODE_UNKNOWN);
            return cities;
        });
        bare("Cracknel.System.getAllMaritalStatus", 0, c -> db.seed.get("marital"));
        bare("Cracknel.System.getAllSearching", 0, c -> db.seed.get("searching"));
        gr("Cracknel.System.sendFeedback", 2, c -> {
            if (c.s(0) == null || c.s(0).trim().isEmpty() || c.i(1) < 0 || c.i(1) > 5) throw new Failure(INVALID_VALUE);
            record("feedback", c.user, c.s(0), c.i(1));
            return null;
        });
        // [username, email, name, address, description]
        gr("Cracknel.System.sendRevocation", 5, c -> {
            for (int i = 0; i < 5; i++) {
                if (c.s(i) == null || c.s(i).trim().isEmpty()) throw new Failure(INVALID_VALUE);
            }
            record("revocation", c.user, c.s(0), c.s(1), c.s(2), c.s(3), c.s(4));
            return null;
        });
        gr("Cracknel.System.sendInstall", 10, c -> {
            Object[] values = new Object[10];
            for (int i = 0; i < 10; i++) values[i] = c.params.get(i);
            record("install", c.user, values);
            return null;
        });
    }

    private Store.User socialUser(String network, String token) {
        for (Store.User u : db.users.values()) {
            if ((network + ":" + token).equals(u.social)) return u;
        }
        return null;
    }

    private JsonArray countries() {
        JsonArray list = new JsonArray();
        for (JsonElement e : db.seed.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("code", c.get("code"));
            o.add("name", c.get("name"));
            o.add("postcode_regex", c.get("postcode_regex"));
            o.add("postcodes", Store.strings(c.getAsJsonObject("cities").keySet()));
            list.add(o);
        }
        return list;
    }
}
