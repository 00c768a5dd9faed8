// Replacement for the app's servers (JSON-RPC, search/analytics API, Retrofit APIs, OpenPanel, CDNs),
// used by the tests and by the README's start command. It keeps all state in memory and answers from it.
package hadits.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests arrive as {@code /<original host><original path>}. Routes: api.hadits-service.example (JSON-RPC),
 * search.hadisapp.example/hadis/... (search API), api.hadits-retrofit.example/<endpoint>, api.openpanel.example/track,
 * and files under any cdn.* host (or any path ending in an image/audio extension).
 */
public final class ReplacementServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String JSON = "application/json; charset=utf-8";

    // ---- state (guarded by this) ----
    final Content content = new Content();
    final Map<String, JsonObject> users = new LinkedHashMap<>();                 // email -> user
    final Map<String, Map<String, JsonObject>> notes = new HashMap<>();          // kind|email -> key -> row
    final Map<String, LinkedHashMap<String, JsonObject>> lastRead = new HashMap<>(); // email -> imam|no -> row
    final List<JsonObject> purchases = new ArrayList<>();
    final Map<String, List<String>> families = new LinkedHashMap<>();            // owner -> member emails
    final Map<String, JsonObject> deletions = new HashMap<>();                   // email -> {status, submit_at, deleted_at}
    final List<JsonObject> posters = new ArrayList<>();                         // search API's posters
    final Map<String, List<JsonObject>> records = new LinkedHashMap<>();         // recorded events by name
    final List<JsonObject> requests = new ArrayList<>();
    final Map<String, Integer> failures = new HashMap<>();
    int copyLimitFree = 5, copyLimitPro = -1, playLimitFree = 5, playLimitPro = -1, familyLimit = 5;
    int dataVersion = 2;
    String releaseDate = java.time.LocalDate.now().toString();
    String mappingImam = null;
    String supportPhone = "6280000000000", supportEmail = "support@app.example";

    final Catalog catalog = new Catalog(this);                                   // media.json seed: playlists, podcasts, ...
    private final RpcApi rpc = new RpcApi(this);
    private final SearchApi search = new SearchApi(this);
    private HttpServer http;
    private ExecutorService pool;

    // ---- lifecycle ----
    public static ReplacementServer start() { return start(0); }

    public static ReplacementServer start(int port) {
        ReplacementServer s = new ReplacementServer();
        Path sql = findSql();
        if (sql != null) s.loadSql(sql);
        try { s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); }
        catch (IOException e) { throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e); }
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "replacement-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Replacement server at " + s.baseUrl() + " (" + s.hadithCount() + " hadiths)");
        Thread.currentThread().join();
    }

    private static Path findSql() {
        String p = System.getProperty("hadits.sql");
        if (p != null) return Paths.get(p);
        Path dir = Paths.get("").toAbsolutePath();
        for (int i = 0; i < 4 && dir != null; i++, dir = dir.getParent()) {
            Path f = dir.resolve("src/main/db/lidwa.sql");
            if (Files.isRegularFile(f)) return f;
        }
        return null;
    }

    // ---- test API ----
    public synchronized void loadSql(Path file) {
        try { content.loadSql(Files.readString(file, StandardCharsets.UTF_8)); } catch (IOException e) { throw new IllegalStateException(e); }
    }
    public synchronized void loadSqlText(String sql) { content.loadSql(sql); }
    public synchronized void addHadith(String imam, int noHdt, String arab, String indonesia, String arabGundul, String english) {
        content.addHadith(imam, String.valueOf(noHdt), arab, indonesia, arabGundul, english);
    }
    public synchronized int hadithCount() { return content.hadiths.size(); }
    /** A store purchase the server is told of; fetchPlaystorePurchase, getListHistory and cekPro report it. */
    public synchronized void addPurchase(String email, String productId, long purchaseTimeMs, long expiryTimeMs) {
        int n = purchases.size() + 1;
        purchases.add(obj("email", key(email), "productId", productId, "purchaseToken", "token-" + n, "orderId", "order-" + n,
                "purchaseTime", purchaseTimeMs, "expiryTime", expiryTimeMs, "packageName", "com.talberex.hadits", "source", "store"));
    }
    /** A limit below 0 never locks. Defaults: free 5, pro unlimited. */
    public synchronized void setCopyLimits(int free, int pro) { copyLimitFree = free; copyLimitPro = pro; }
    public synchronized void setPlayLimits(int free, int pro) { playLimitFree = free; playLimitPro = pro; }
    public synchronized void setFamilyLimit(int n) { familyLimit = n; }
    public synchronized void setDataVersion(int version, String releaseDate) { dataVersion = version; this.releaseDate = releaseDate; }
    public synchronized int dataVersion() { return dataVersion; }
    public synchronized void setMappingImam(String imam) { mappingImam = imam; }
    public synchronized String mappingImam() { return mappingImam != null ? mappingImam : content.imams().stream().findFirst().orElse("bukhari"); }
    /** A poster /Apigetposter lists (besides the seeded ones), showing hadith imam/no. */
    public synchronized void addPoster(String jenis, String place, String url, String imam, int no) { addPoster(jenis, place, url, url, imam, no); }
    synchronized void addPoster(String jenis, String place, String url, String urlCf, String imam, int no) {
        posters.add(obj("id", posters.size() + 1, "jenis", jenis, "place", place, "url", url, "url_cf", urlCf, "imam", imam, "no", no));
    }
    /** Replaces one seeded media section (playlists, podcasts, greetingCards, arbain, daily, posters) with the rows of a
     *  JSON array in media.json's form, e.g. setMedia("daily", "[]"); reset() restores the seed. */
    public synchronized void setMedia(String section, String jsonArray) { catalog.set(section, JsonParser.parseString(jsonArray).getAsJsonArray()); }
    public synchronized List<JsonObject> media(String section) { return copy(catalog.get(section)); }
    /** Recorded rows by name: bacahadist, sharecontent, search, klikhadis, copy, play, catatanhadist, bookmarkhadist,
     *  event, error, track, mail, deleteuser, laporan ({user, imam, nohdt, text}), invoice ({user, fileName, size, base64}). */
    public synchronized List<JsonObject> records(String name) { return copy(records.getOrDefault(name, List.of())); }
    /** Every request received: {method, path, query, body}. */
    public synchronized List<JsonObject> requests() { return copy(requests); }
    public synchronized JsonObject user(String email) { JsonObject u = users.get(key(email)); return u == null ? null : u.deepCopy(); }
    /** kind: markah, penanda or catatan. */
    public synchronized List<JsonObject> annotations(String kind, String email) { return copy(notes(kind, email).values()); }
    /** Newest first, as getLastRead answers. */
    public synchronized List<JsonObject> lastRead(String email) {
        List<JsonObject> l = copy(lastRead.getOrDefault(key(email), new LinkedHashMap<>()).values());
        Collections.reverse(l);
        return l;
    }
    public synchronized List<JsonObject> purchases() { return copy(purchases); }
    /** The next request whose path ends with pathOrMethod (or whose JSON-RPC method equals it) gets HTTP 500. */
    public void failNext(String pathOrMethod) { failNext(pathOrMethod, 1); }
    public synchronized void failNext(String pathOrMethod, int times) { failures.put(trimSlashes(pathOrMethod), times); }
    /** Forgets users, annotations, records, purchases and failures; media back to the seed; keeps the content and settings. */
    public synchronized void reset() {
        users.clear(); notes.clear(); lastRead.clear(); purchases.clear(); families.clear(); deletions.clear();
        records.clear(); requests.clear(); failures.clear();
        catalog.reseed();
    }

    // ---- helpers shared by the APIs ----
    static String key(String email) { return email == null ? "" : email.trim().toLowerCase(); }
    static String s(JsonElement e) { return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
    static String arg(JsonArray a, int i) { return a != null && i < a.size() ? s(a.get(i)) : ""; }
    /** Case-insensitive field as text ("" when absent). */
    static String ci(JsonObject o, String name) {
        if (o == null) return "";
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return s(e.getValue());
        return "";
    }
    static int num(String v, int dflt) { try { return (int) Double.parseDouble(v.trim()); } catch (RuntimeException e) { return dflt; } }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }
    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(json(x)); return a; }
        return new JsonPrimitive(v.toString());
    }
    static long lng(String v) { try { return (long) Double.parseDouble(v.trim()); } catch (RuntimeException e) { return 0; } }
    static List<JsonObject> copy(Collection<JsonObject> c) { List<JsonObject> l = new ArrayList<>(); for (JsonObject o : c) l.add(o.deepCopy()); return l; }
    static String trimSlashes(String p) { return p.replaceAll("^/+|/+$", ""); }

    Map<String, JsonObject> notes(String kind, String email) { return notes.computeIfAbsent(kind + "|" + key(email), k -> new LinkedHashMap<>()); }

    JsonObject record(String name, JsonObject row) {
        List<JsonObject> l = records.computeIfAbsent(name, k -> new ArrayList<>());
        row.addProperty("id", l.size() + 1);
        row.addProperty("at", System.currentTimeMillis());
        l.add(row);
        return row;
    }

    /** The user's name, else the e-mail's local part. */
    String displayName(String email) {
        String n = users.containsKey(key(email)) ? s(users.get(key(email)).get("name")) : "";
        return n.isEmpty() ? key(email).replaceAll("@.*", "") : n;
    }

    boolean isPro(String email) { return activePurchase(email) != null; }

    static boolean active(JsonObject p) {
        long exp = p.get("expiryTime").getAsLong();
        return exp <= 0 || exp > System.currentTimeMillis();
    }

    /** The user's own active purchase that lasts longest (no expiry first), else the family owner's active family plan; null when none. */
    JsonObject activePurchase(String email) {
        JsonObject own = ownPurchase(email, false);
        if (own != null) return own;
        for (Map.Entry<String, List<String>> f : families.entrySet())
            if (f.getValue().contains(key(email)) && ownPurchase(f.getKey(), true) != null) return ownPurchase(f.getKey(), true);
        return null;
    }

    private JsonObject ownPurchase(String email, boolean familyPlan) {
        JsonObject best = null;
        for (JsonObject p : purchases) {
            if (!s(p.get("email")).equals(key(email)) || !active(p) || familyPlan && !s(p.get("productId")).contains(".family.")) continue;
            long exp = p.get("expiryTime").getAsLong(), bestExp = best == null ? 0 : best.get("expiryTime").getAsLong();
            if (best == null || (bestExp > 0 && (exp <= 0 || exp > bestExp))) best = p;
        }
        return best;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] parts = path.replaceFirst("^/+", "").split("/", 2);
            Object[] answer;
            synchronized (this) {
                requests.add(obj("method", ex.getRequestMethod(), "path", path, "query", query == null ? "" : query, "body", body));
                try {
                    answer = shouldFail(path, body) ? new Object[]{500, JSON, "{\"error\":\"injected failure\"}"}
                            : route(parts[0].toLowerCase(Locale.ROOT), parts.length > 1 ? "/" + parts[1] : "/", body, query, ex);
                } catch (RuntimeException e) {
                    answer = new Object[]{500, JSON, GSON.toJson(obj("error", String.valueOf(e)))};
                }
            }
            byte[] bytes = answer[2] instanceof byte[] ? (byte[]) answer[2] : ((String) answer[2]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (String) answer[1]);
            ex.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        }
    }

    private boolean shouldFail(String path, String body) {
        String p = trimSlashes(path), method = s(parseObject(body).get("method"));
        for (Map.Entry<String, Integer> f : failures.entrySet()) {
            String k = f.getKey();
            if (!p.equals(k) && !p.endsWith("/" + k) && !k.equals(method)) continue;
            if (f.getValue() <= 1) failures.remove(k); else f.setValue(f.getValue() - 1);
            return true;
        }
        return false;
    }

    private Object[] route(String host, String rest, String body, String query, HttpExchange ex) {
        JsonElement out;
        switch (host) {
            case "api.hadits-service.example": out = rpc.handle(body); break;
            case "search.hadisapp.example": out = search.handle(trimSlashes(rest.replaceFirst("^/hadis(?=/|$)", "")), parseObject(body)); break;
            case "api.hadits-retrofit.example": out = search.retrofit(rest.replaceAll("/+$", "").replaceAll(".*/", ""), fields(body, query)); break;
            case "api.openpanel.example":
                record("track", obj("path", rest, "clientId", ex.getRequestHeaders().getFirst("openpanel-client-id"), "body", parseObject(body)));
                out = new JsonObject();
                break;
            default:
                if (host.startsWith("cdn.") || rest.matches("(?i).*\\.(png|jpe?g|webp|gif|wav|mp3|m4a|ogg|aac)$")) {
                    boolean audio = rest.matches("(?i).*(/audio/.*|\\.(wav|mp3|m4a|ogg|aac))$");
                    return audio ? new Object[]{200, "audio/wav", Media.wav(rest)} : new Object[]{200, "image/png", Media.png(rest)};
                }
                out = null;
        }
        return out == null ? new Object[]{404, JSON, "{\"error\":\"unknown endpoint\"}"} : new Object[]{200, JSON, GSON.toJson(out)};
    }

    static JsonObject parseObject(String body) {
        try { JsonElement e = JsonParser.parseString(body); return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }
        catch (RuntimeException e) { return new JsonObject(); }
    }

    /** Form fields (or JSON object fields) of the body, plus query parameters. */
    static Map<String, String> fields(String body, String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String src : new String[]{query, body.trim().startsWith("{") ? null : body}) {
            if (src == null || src.isEmpty()) continue;
            for (String pair : src.split("&")) {
                int i = pair.indexOf('=');
                if (i < 0) continue;
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        if (body.trim().startsWith("{")) for (Map.Entry<String, JsonElement> e : parseObject(body).entrySet()) m.put(e.getKey(), s(e.getValue()));
        return m;
    }
}
