// Replacement for the app's servers (search/analytics API at search.hadisapp.example/hadis/<name> and the Retrofit
// endpoints at api.hadits-retrofit.example/<name>), used by the tests and by the README's start command.
// Answers are the raw bodies the callers parse (ServerSearchRequest hands them on as {"result": "<body>"}).
package hadits.server;

import com.google.gson.*;
import java.time.LocalDate;
import java.util.*;

import static hadits.server.ReplacementServer.*;

/**
 * Answers the search and analytics endpoints through handle (a JSON body) and the Retrofit
 * endpoints through retrofit (form fields), building each body from the shared ReplacementServer
 * state; an unknown name gives null. Analytics calls append a copy of the body to the server's
 * records under a kind. The lock, popular, leaderboard and popular-search answers are counts over
 * those same records, so earlier recorded calls decide their results. Account deletions are kept
 * per e-mail, and each read through deletion() turns a waiting request whose date has come into a
 * deleted one and removes the user.
 */
final class SearchApi {
    private final ReplacementServer srv;

    SearchApi(ReplacementServer srv) { this.srv = srv; }

    private static String f(JsonObject b, String name) { return s(b.get(name)); }

    private JsonObject recorded(String name, JsonObject body) {
        return obj("respone", "success", "id", srv.record(name, body.deepCopy()).get("id"));
    }

    /** JSON body in, answer body out; null for an unknown endpoint. */
    JsonElement handle(String name, JsonObject b) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "search": return search(b);
            case "kalimatpencarianklikhadis": return recorded("klikhadis", b);
            case "bacahadist": return recorded("bacahadist", b);
            case "sharecontent": return recorded("sharecontent", b);
            case "monitorcopyapiview": return recorded("copy", b);
            case "monitorplayapiview": return recorded("play", b);
            case "catatanhadist": return recorded("catatanhadist", b);
            case "bookmarkhadist": return recorded("bookmarkhadist", b);
            case "apiceklockcopyuser": return lock(b, "copy", srv.copyLimitFree, srv.copyLimitPro);
            case "apiceklockplayuser": return lock(b, "play", srv.playLimitFree, srv.playLimitPro);
            case "apicreatedeleteuser": return createDelete(b);
            case "apiundodeleteuser": {
                JsonObject d = deletion(f(b, "usermail"));
                if (d != null && s(d.get("status")).equals("deleted")) return obj("respone", "account has been deleted");
                srv.deletions.remove(key(f(b, "usermail")));
                return obj("respone", "account not will deleted");
            }
            case "apicekdeleteuser": {
                JsonObject d = deletion(f(b, "usermail"));
                return obj("user", d == null ? null : d.deepCopy());
            }
            case "getdatamapingbyimam": return mapping(f(b, "imam"), num(f(b, "versiondata"), 0));
            case "cekversiondata": {
                boolean update = num(f(b, "versiondata"), 0) < srv.dataVersion;
                return obj("versiondata", String.valueOf(srv.dataVersion), "releasedate", srv.releaseDate, "update", update,
                        "imam", update ? List.of(srv.mappingImam()) : List.of());
            }
            case "getpopulerpencarian": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject r : srv.records.getOrDefault("search", List.of())) {
                    String q = Content.norm(f(r, "kalimatpencarian"), true);
                    if (!q.isEmpty()) counts.merge(q, 1, Integer::sum);
                }
                List<JsonObject> l = new ArrayList<>();
                counts.forEach((q, n) -> l.add(obj("kalimatpencarian", q, "count", n)));
                l.sort((x, y) -> y.get("count").getAsInt() - x.get("count").getAsInt());
                return obj("data_populer", l);
            }
            case "getpopulerdata": return popular(f(b, "categorycontent").isEmpty() ? "text" : f(b, "categorycontent"));
            case "apigetleaderboard": return leaderboard(f(b, "orderby").isEmpty() ? "jumlah_bacahadits" : f(b, "orderby"));
            case "apiupdateuser": {
                String email = key(f(b, "email")), nama = f(b, "username").trim();
                if (email.isEmpty() || nama.isEmpty()) return json(List.of("datagagal"));
                srv.users.computeIfAbsent(email, k -> obj("email", k, "password", "")).addProperty("name", nama);
                return json(List.of("dataupdated"));
            }
            case "apigetusernamebyemail": return obj("username", srv.displayName(f(b, "email")));
            case "apigetposter": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject p : srv.posters)
                    if ((f(b, "jenis").isEmpty() || f(b, "jenis").equals(f(p, "jenis"))) && (f(b, "place").isEmpty() || f(b, "place").equals(f(p, "place"))))
                        l.add(p.deepCopy());
                return obj("data", l);
            }
            default: return null;
        }
    }

    /** Retrofit endpoints (form fields, or a JSON body's fields); null for an unknown endpoint. */
    JsonElement retrofit(String name, Map<String, String> fl) {
        String imam = fl.getOrDefault("imam", ""), no = fl.getOrDefault("nohdt", fl.getOrDefault("no", ""));
        switch (name.toLowerCase(Locale.ROOT)) {
            case "getdatamapingbyimam": return mapping(imam, num(fl.getOrDefault("versiondata", "0"), 0));
            case "apigethaditsaudio": {
                JsonObject h = srv.content.find(imam, no);
                if (h == null) return obj("audiohadits", null, "audiojudul", null);
                String base = "hadits/" + f(h, "imam") + "/" + f(h, "NoHdt");
                return obj("audiohadits", obj("audio_baca_arab", f(h, "Isi_Arab").isEmpty() ? null : base + "-ar.wav",
                                "audio_baca_english", f(h, "Isi_English").isEmpty() ? null : base + "-en.wav",
                                "audio_baca_indonesia", f(h, "Isi_Indonesia").isEmpty() ? null : base + "-id.wav"),
                        "audiojudul", "HR. " + f(h, "imam") + " " + f(h, "NoHdt"));
            }
            case "showreferensistandard": {
                JsonObject h = srv.content.find(imam, no);
                List<JsonObject> ar = h == null ? List.of() : List.of(obj("tr", f(h, "Isi_Indonesia"), "ar", f(h, "Isi_Arab")));
                return obj("hasil", ReplacementServer.GSON.toJson(obj("ar", ar)));
            }
            case "fetchplaystorepurchase": {
                String email = key(fl.getOrDefault("email", fl.getOrDefault("usermail", fl.getOrDefault("useremail", ""))));
                // The account page restores the first entry: active ones first, the longest-lasting first. tgl is the
                // expiry in epoch milliseconds (0: none).
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject p : srv.purchases) if (f(p, "email").equals(email)) own.add(p);
                own.sort(Comparator.comparing((JsonObject p) -> !ReplacementServer.active(p))
                        .thenComparing(p -> { long e = p.get("expiryTime").getAsLong(); return e <= 0 ? Long.MIN_VALUE : -e; }));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject p : own) {
                    long exp = p.get("expiryTime").getAsLong();
                    JsonObject pk = obj("packageName", f(p, "packageName"), "productId", f(p, "productId"),
                            "tgl", String.valueOf(exp), "purchaseTime", p.get("purchaseTime"), "expiryTime", exp);
                    l.add(obj("purchase_status", obj("status", ReplacementServer.active(p), "packages", pk)));
                }
                return obj("status", 200, "result", l);
            }
            default: return null;
        }
    }

    private JsonElement search(JsonObject b) {
        srv.record("search", b.deepCopy());
        List<String> words = new ArrayList<>();
        List<JsonObject> hits = srv.content.search(f(b, "kalimatpencarian"), f(b, "bahasa"), "true".equalsIgnoreCase(f(b, "metodeexact")),
                "true".equalsIgnoreCase(f(b, "metodeprepro")), "true".equalsIgnoreCase(f(b, "metodealldata")), words);
        return obj("datahasilidhadis", hits, "kamuskata", String.join(" ", words), "bahasa", f(b, "bahasa"), "total", hits.size());
    }

    /** Locked when the user (or the device, without an e-mail) has reached the limit; a limit below 0 never locks. */
    private JsonElement lock(JsonObject b, String kind, int freeLimit, int proLimit) {
        String email = key(f(b, "usermail")), device = f(b, "device_id"), ispro = f(b, "ispro");
        int used = 0;
        for (JsonObject r : srv.records.getOrDefault(kind, List.of()))
            if (email.isEmpty() ? f(r, "device_id").equals(device) : key(f(r, "usermail")).equals(email)) used++;
        int limit = ispro.equalsIgnoreCase("true") || ispro.equalsIgnoreCase("all") ? proLimit : freeLimit;
        boolean locked = limit >= 0 && used >= limit;
        String what = kind.equals("copy") ? "salin/bagikan" : "putar audio";
        return obj("lock_user", locked, "pesan", locked ? "Batas " + what + " (" + limit + " kali) sudah tercapai." : "",
                "no_hp", srv.supportPhone, "email", srv.supportEmail,
                "pretext", "Assalamu'alaikum, saya ingin menambah credit " + what + " untuk akun {email}", "jumlah", used, "limit", limit);
    }

    /** The deletion request of an e-mail; a waiting one whose date has come becomes deleted (and the user goes). */
    private JsonObject deletion(String email) {
        JsonObject d = srv.deletions.get(key(email));
        if (d != null && f(d, "status").equals("waiting") && !LocalDate.now().isBefore(LocalDate.parse(f(d, "deleted_at")))) {
            d.addProperty("status", "deleted");
            srv.users.remove(key(email));
        }
        return d;
    }

    private JsonElement createDelete(JsonObject b) {
        String email = key(f(b, "usermail"));
        if (email.isEmpty()) return obj("respone", "error");
        JsonObject d = deletion(email);
        if (d != null) return obj("respone", f(d, "status").equals("deleted") ? "account has been deleted" : "account will deleted");
        boolean now = f(b, "type_delete").equals("now");
        String today = LocalDate.now().toString();
        srv.deletions.put(email, obj("status", now ? "deleted" : "waiting", "submit_at", f(b, "submit_at").isEmpty() ? today : f(b, "submit_at"),
                "deleted_at", now ? today : f(b, "deleted_at").isEmpty() ? LocalDate.now().plusDays(90).toString() : f(b, "deleted_at")));
        srv.record("deleteuser", b.deepCopy());
        if (now) srv.users.remove(email);
        return obj("respone", "success");
    }

    /** Views recorded through /bacahadist/ in one category, most viewed first. */
    private JsonElement popular(String cat) {
        String counter = cat.equals("text") ? "count" : "jumlah_lihat";
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject r : srv.records.getOrDefault("bacahadist", List.of())) {
            if (!(f(r, "categorycontent").isEmpty() ? "text" : f(r, "categorycontent")).equalsIgnoreCase(cat)) continue;
            String imam = f(r, "imam"), no = f(r, "nohdt"), file = f(r, "filename"), title = f(r, "title");
            int id = groups.size() + 1, n = num(no, 0);
            JsonObject pc = cat.equals("podcast") ? podcast(file) : null;
            if (cat.equals("podcast") && pc == null) continue;
            JsonObject g = groups.computeIfAbsent(cat.equals("text") ? imam + "|" + no : imam + "|" + no + "|" + file, k ->
                    cat.equals("text") ? obj("id", id, "imam", imam, "nohdt", no)
                    : cat.equals("poster") ? obj("id", id, "imam", imam, "no", n, "url", file, "url_cf", file)
                    : cat.equals("podcast") ? obj("id", id, "id_pl", pc.get("id"), "file_audio", pc.get("file_audio"), "playlist", pc.get("playlist"),
                            "playlist_cover", pc.get("podcast_cover"), "podcast_cover", pc.get("podcast_cover"))
                    : obj("id", id, "imam", imam, "nohdt", n, "kategori", title, "poster", file, "url_cf", file, "tgl", LocalDate.now().toString()));
            g.addProperty(counter, (g.has(counter) ? g.get(counter).getAsInt() : 0) + 1);
        }
        List<JsonObject> l = new ArrayList<>(groups.values());
        l.sort((x, y) -> y.get(counter).getAsInt() - x.get(counter).getAsInt());
        return obj("data_populer", l);
    }

    /** The podcast whose audio URL a view names, as the podcast list gives it to a user who is not pro; null when none. */
    private JsonObject podcast(String url) {
        List<JsonObject> rows = srv.catalog.get("podcasts");
        for (int i = 0; i < rows.size(); i++)
            if (!f(rows.get(i), "file_audio").isEmpty() && url.endsWith("/" + f(rows.get(i), "file_audio")))
                return srv.catalog.podcasts("").getAsJsonArray("playlist").get(i).getAsJsonObject();
        return null;
    }

    /** Users ranked by recorded reads (bacahadist), searches (search) or shares (sharecontent). */
    private JsonElement leaderboard(String orderby) {
        String source = orderby.equals("jumlah_carihadits") ? "search" : orderby.equals("jumlah_sharehadits") ? "sharecontent" : "bacahadist";
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject r : srv.records.getOrDefault(source, List.of())) {
            String email = key(f(r, "useremail").isEmpty() ? f(r, "usermail") : f(r, "useremail"));
            if (!email.isEmpty()) counts.merge(email, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> l = new ArrayList<>(counts.entrySet());
        l.sort((x, y) -> y.getValue() - x.getValue());
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : l) out.add(obj("email", e.getKey(), "username", srv.displayName(e.getKey()), orderby, String.valueOf(e.getValue())));
        return obj("dataleader", out);
    }

    /**
     * The newer data's mapping for the mapping imam when versiondata is older, else empty lists. Books and chapters
     * come from the script's datakitab_/databab_/tema_ tables (one book and chapter when absent), renamed with the
     * new edition, so they differ from the bundled names.
     */
    private JsonElement mapping(String imam, int version) {
        List<JsonObject> babs = new ArrayList<>(), kitabs = new ArrayList<>(), tema = new ArrayList<>();
        Content c = srv.content;
        if (version < srv.dataVersion && imam.equalsIgnoreCase(srv.mappingImam())) {
            String tag = " (edisi v" + srv.dataVersion + ")";
            List<Map<String, String>> kRows = c.table("datakitab_" + imam), bRows = c.table("databab_" + imam), tRows = c.table("tema_" + imam);
            if (kRows.isEmpty()) kRows = List.of(Map.of("ID_Kitab", "1", "Kitab_Indonesia", "Kitab 1", "Kitab_Arab", "كتاب ١", "Kitab_English", "Book 1"));
            for (Map<String, String> k : kRows)
                kitabs.add(obj("ID_Kitab", num(Content.col(k, "ID_Kitab"), 0), "Kitab_Indonesia", Content.col(k, "Kitab_Indonesia") + tag,
                        "Kitab_Arab", Content.col(k, "Kitab_Arab") + tag, "Kitab_English", Content.col(k, "Kitab_English") + tag));
            if (bRows.isEmpty()) {
                bRows = new ArrayList<>();
                for (JsonObject k : kitabs) {
                    String id = f(k, "ID_Kitab");
                    bRows.add(Map.of("ID_Kitab", id, "ID_Bab", id, "Bab_Indonesia", "Bab " + id, "Bab_Arab", "باب " + id, "Bab_English", "Chapter " + id));
                }
            }
            for (Map<String, String> r : bRows)
                babs.add(obj("ID_Bab", num(Content.col(r, "ID_Bab"), 0), "Kitab__ID_Kitab", num(Content.col(r, "ID_Kitab"), 0),
                        "Bab_Indonesia", Content.col(r, "Bab_Indonesia") + tag, "Bab_Arab", Content.col(r, "Bab_Arab") + tag,
                        "Bab_English", Content.col(r, "Bab_English") + tag, "Keterangan_Bab_Indo", Content.col(r, "Keterangan_Bab_Indo"),
                        "Keterangan_Bab_Arab", Content.col(r, "Keterangan_Bab_Arab"), "Keterangan_Bab_English", Content.col(r, "Keterangan_Bab_English")));
            for (Map<String, String> t : tRows)
                tema.add(obj("Bab__ID_Bab", num(Content.col(t, "ID_Bab"), 0), "Hadits__nohdt", Content.col(t, "NoHdt"), "Bab__Kitab__ID_Kitab", num(Content.col(t, "ID_Kitab"), 0)));
            if (tRows.isEmpty() && !babs.isEmpty())
                for (JsonObject h : c.hadiths.values())
                    if (f(h, "imam").equalsIgnoreCase(imam))
                        tema.add(obj("Bab__ID_Bab", babs.get(0).get("ID_Bab"), "Hadits__nohdt", f(h, "NoHdt"), "Bab__Kitab__ID_Kitab", babs.get(0).get("Kitab__ID_Kitab")));
        }
        return obj("alldatabab", babs, "alldatakitab", kitabs, "alldatatema", tema, "releasedate", srv.releaseDate, "versiondata", srv.dataVersion);
    }
}
