// Replacement for the app's servers (the home page's media: thematic playlists, podcasts, greeting cards, arbain,
// daily hadiths and posters), used by the tests and by the README's start command. Seeded from media.json; the
// hadith texts in the answers come from the server's content (lidwa.sql).
package hadits.server;

import com.google.gson.*;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static hadits.server.ReplacementServer.*;

final class Catalog {
    /** Sections that hold rows (setMedia / media); playlistHeader and greetingHeader are objects. */
    static final List<String> SECTIONS = List.of("playlists", "podcasts", "greetingCards", "arbain", "daily", "posters");
    private static final DateTimeFormatter TGL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ReplacementServer srv;
    private final JsonObject seed;
    final Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
    JsonObject playlistHeader = new JsonObject(), greetingHeader = new JsonObject();

    Catalog(ReplacementServer srv) {
        this.srv = srv;
        Path file = findFile();
        if (file == null) System.err.println("replacement server: media.json not found (set -Dhadits.media); media lists are empty");
        try { seed = file == null ? new JsonObject() : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject(); }
        catch (IOException e) { throw new IllegalStateException(e); }
        reseed();
    }

    /** media.json: the system property hadits.media, else stubs/server/hadits/server/media.json above the working or class directory. */
    private static Path findFile() {
        String p = System.getProperty("hadits.media");
        if (p != null) return Paths.get(p);
        List<Path> starts = new ArrayList<>(List.of(Paths.get("").toAbsolutePath()));
        try { starts.add(Paths.get(Catalog.class.getProtectionDomain().getCodeSource().getLocation().toURI())); } catch (Exception ignored) { }
        for (Path dir : starts)
            for (int i = 0; i < 5 && dir != null; i++, dir = dir.getParent()) {
                Path f = dir.resolve("stubs/server/hadits/server/media.json");
                if (Files.isRegularFile(f)) return f;
            }
        return null;
    }

    /** Back to the seed (reset): headers, every section, and the search API's posters. */
    void reseed() {
        playlistHeader = seed.has("playlistHeader") ? seed.getAsJsonObject("playlistHeader").deepCopy() : new JsonObject();
        greetingHeader = seed.has("greetingHeader") ? seed.getAsJsonObject("greetingHeader").deepCopy() : new JsonObject();
        for (String s : SECTIONS) set(s, seed.has(s) ? seed.getAsJsonArray(s) : new JsonArray());
    }

    /** Replaces a section's rows; daily rows given as "hari" (days ago) get their tgl_kirim. */
    void set(String section, JsonArray given) {
        if (!SECTIONS.contains(section)) throw new IllegalArgumentException("unknown media section " + section + "; one of " + SECTIONS);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : given) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            if (section.equals("daily") && !r.has("tgl_kirim"))
                r.addProperty("tgl_kirim", LocalDateTime.now().minusDays(num(s(r.get("hari")), 0)).minusHours(1).withNano(0).format(TGL));
            l.add(r);
        }
        if (section.equals("posters")) {
            srv.posters.clear();
            for (JsonObject r : l) srv.addPoster(s(r.get("jenis")), s(r.get("place")), s(r.get("url")), s(r.get("url_cf")), s(r.get("imam")), num(s(r.get("no")), 0));
        } else rows.put(section, l);
    }

    List<JsonObject> get(String section) {
        if (section.equals("posters")) return srv.posters;
        if (!rows.containsKey(section)) throw new IllegalArgumentException("unknown media section " + section + "; one of " + SECTIONS);
        return rows.get(section);
    }

    /** The hadith's Indonesian text ("" when the content has no such hadith). */
    private String text(String imam, String no) {
        JsonObject h = srv.content.find(imam, no);
        return h == null ? "" : s(h.get("Isi_Indonesia")).trim();
    }

    private JsonArray segments(JsonObject list) {
        JsonArray a = new JsonArray();
        if (list.has("hadits")) for (JsonElement e : list.getAsJsonArray("hadits")) {
            JsonObject h = e.getAsJsonObject();
            String imam = s(h.get("imam")), no = s(h.get("no_hadits"));
            a.add(obj("imam", imam, "no_hadits", num(no, 0), "judul", s(h.get("judul")), "content", text(imam, no),
                    "detik_mulai", lng(s(h.get("detik_mulai")))));
        }
        return a;
    }

    private static JsonObject header(JsonObject h, String listName, JsonArray list) {
        JsonObject o = h.deepCopy();
        o.add(listName, list);
        return o;
    }

    // ---- answers ----

    /** {playlist: [{id, file_audio, playlist, podcast_cover, cover_version}], hadits: {"<id>": [segments]}}; a podcast
     *  marked pro has no file_audio for a user who is not pro (the app then offers the purchase). */
    JsonObject podcasts(String user) {
        JsonArray list = new JsonArray();
        JsonObject hadits = new JsonObject();
        boolean pro = srv.isPro(user);
        for (JsonObject p : get("podcasts")) {
            boolean locked = "true".equals(s(p.get("pro"))) && !pro;
            list.add(obj("id", num(s(p.get("id")), 0), "file_audio", locked ? "" : s(p.get("file_audio")), "playlist", s(p.get("playlist")),
                    "podcast_cover", s(p.get("podcast_cover")), "cover_version", s(p.get("cover_version"))));
            hadits.add(s(p.get("id")), segments(p));
        }
        return obj("playlist", list, "hadits", hadits);
    }

    /** {title, desc, spotify_list_picture, apple_list_picture, list: [{id, playlist, playlist_cover, cover_version}]}. */
    JsonObject playlistHeader() {
        JsonArray list = new JsonArray();
        for (JsonObject p : get("playlists"))
            list.add(obj("id", num(s(p.get("id")), 0), "playlist", s(p.get("playlist")), "playlist_cover", s(p.get("playlist_cover")),
                    "cover_version", s(p.get("cover_version"))));
        return header(playlistHeader, "list", list);
    }

    /** {hadits: {"<id>": [segments]}} of a playlist or podcast; {hadits: {}} for an unknown id. */
    JsonObject playlistHadits(String id) {
        JsonObject hadits = new JsonObject();
        for (String section : List.of("playlists", "podcasts"))
            for (JsonObject p : get(section))
                if (num(s(p.get("id")), -1) == num(id, -2) && !hadits.has(s(p.get("id")))) hadits.add(s(p.get("id")), segments(p));
        return obj("hadits", hadits);
    }

    /** {title, desc, spotify_list_picture, apple_list_picture, list: [{kategori, cover}]}. */
    JsonObject greetingCards() {
        JsonArray list = new JsonArray();
        for (JsonObject c : get("greetingCards")) list.add(obj("kategori", s(c.get("kategori")), "cover", s(c.get("cover"))));
        return header(greetingHeader, "list", list);
    }

    /** {hadits: [{poster, imam, nohdt}]} of the category named by its title or key (any case); empty when unknown. */
    JsonObject greetingPosters(String kategori) {
        JsonArray out = new JsonArray();
        for (JsonObject c : get("greetingCards")) {
            if (!kategori.trim().equalsIgnoreCase(s(c.get("kategori"))) && !kategori.trim().equalsIgnoreCase(s(c.get("key")))) continue;
            if (c.has("cards")) for (JsonElement e : c.getAsJsonArray("cards")) {
                JsonObject k = e.getAsJsonObject();
                out.add(obj("poster", s(k.get("poster")), "imam", s(k.get("imam")), "nohdt", num(s(k.get("nohdt")), 0)));
            }
        }
        return obj("hadits", out);
    }

    /** {list: [{no, judul, img_url}] (at most 43), hadits: {"<no>": [{imam, no_hadits, contents}]}}. */
    JsonObject arbain() {
        JsonArray list = new JsonArray();
        JsonObject hadits = new JsonObject();
        for (JsonObject a : get("arbain")) {
            if (list.size() == 43) break;
            String no = String.valueOf(num(s(a.get("no")), 0));
            list.add(obj("no", num(no, 0), "judul", s(a.get("judul")), "img_url", s(a.get("img_url"))));
            JsonArray hs = new JsonArray();
            if (a.has("hadits")) for (JsonElement e : a.getAsJsonArray("hadits")) {
                String imam = s(e.getAsJsonObject().get("imam")), n = s(e.getAsJsonObject().get("no_hadits"));
                hs.add(obj("imam", imam, "no_hadits", num(n, 0), "contents", text(imam, n)));
            }
            hadits.add(no, hs);
        }
        return obj("list", list, "hadits", hadits);
    }

    /** {hadits: [{judul, imam, no_hadits, content, tgl_kirim, audiojudul}]}, newest first, none from the future;
     *  audiojudul as Apigethaditsaudio names the hadith's audio ("" when the content lacks the hadith). */
    JsonObject daily() {
        String now = LocalDateTime.now().format(TGL);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : get("daily")) {
            String tgl = s(d.get("tgl_kirim")), imam = s(d.get("imam")), no = s(d.get("no_hadits"));
            if (tgl.compareTo(now) > 0) continue;
            JsonObject h = srv.content.find(imam, no);
            l.add(obj("judul", s(d.get("judul")), "imam", imam, "no_hadits", num(no, 0), "content", text(imam, no), "tgl_kirim", tgl,
                    "audiojudul", h == null ? "" : "HR. " + s(h.get("imam")) + " " + s(h.get("NoHdt"))));
        }
        l.sort((x, y) -> s(y.get("tgl_kirim")).compareTo(s(x.get("tgl_kirim"))));
        return obj("hadits", l);
    }
}
