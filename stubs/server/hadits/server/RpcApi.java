// Replacement for the app's servers (JSON-RPC 2.0 at api.hadits-service.example/haditsappNeon.php), used by the
// tests and by the README's start command. Params are positional; every answer is built from the server's state.
package hadits.server;

import com.google.gson.*;
import java.util.*;

import static hadits.server.ReplacementServer.*;

/**
 * Dispatches JSON-RPC 2.0 calls onto the shared ReplacementServer state: its users, per-user
 * notes, last reads, families, purchases and recorded events. handle parses the body and passes
 * the positional params to call, which reads param 0 as the user key for each method. handle then
 * wraps the result, or returns an error: -32700 for an unparsable body, the code of a thrown
 * Refused, or -32601 when call returns the UNKNOWN sentinel. REFUSED (-3) is a normal result, not
 * an error. Note rows are keyed by imam and number, plus the highlight span for penanda, so that
 * put replaces and sync or remove delete by that same key.
 */
final class RpcApi {
    /** register / kirimEmail / login answer this when they refuse. */
    static final int REFUSED = -3;
    private static final Object UNKNOWN = new Object();
    private final ReplacementServer srv;

    RpcApi(ReplacementServer srv) { this.srv = srv; }

    /** A refused call: answered as a JSON-RPC error. */
    private static final class Refused extends RuntimeException {
        final int code;
        Refused(int code, String msg) { super(msg); this.code = code; }
    }

    JsonObject handle(String body) {
        JsonObject req;
        try { req = JsonParser.parseString(body).getAsJsonObject(); } catch (RuntimeException e) { return error(JsonNull.INSTANCE, -32700, "Parse error"); }
        JsonElement id = req.has("id") ? req.get("id") : JsonNull.INSTANCE;
        String method = s(req.get("method"));
        Object result;
        try { result = call(method, req.has("params") && req.get("params").isJsonArray() ? req.getAsJsonArray("params") : new JsonArray()); }
        catch (Refused r) { return error(id, r.code, r.getMessage()); }
        return result == UNKNOWN ? error(id, -32601, "Method not found: " + method) : obj("jsonrpc", "2.0", "id", id, "result", result);
    }

    private static JsonObject error(JsonElement id, int code, String msg) {
        return obj("jsonrpc", "2.0", "id", id, "error", obj("code", code, "message", msg));
    }

    private Object call(String m, JsonArray p) {
        String user = key(arg(p, 0));
        switch (m) {
            case "register": {
                if (!user.contains("@") || arg(p, 2).isEmpty() || srv.users.containsKey(user)) return REFUSED;
                JsonObject u = newUser(user, arg(p, 1), arg(p, 2));
                String[] extra = {"token", "platform", "uuid", "model", "osVersion"};
                for (int i = 0; i < extra.length; i++) u.addProperty(extra[i], arg(p, 3 + i));
                return 1;
            }
            case "kirimEmail":
                if (!srv.users.containsKey(user)) return REFUSED;
                srv.record("mail", obj("to", user, "subject", "reset password", "token", UUID.randomUUID().toString()));
                return 1;
            case "login": {
                JsonObject u = srv.users.get(user);
                boolean ok = u != null && !s(u.get("password")).isEmpty() && s(u.get("password")).equals(arg(p, 1));
                return ok ? session(u) : REFUSED;
            }
            case "loginGoogle": return session(srv.users.containsKey(user) ? srv.users.get(user) : newUser(user, arg(p, 1), ""));
            case "updateProfile": {
                JsonObject u = srv.users.get(user);
                if (u == null) return obj("result", false, "msg", "User tidak ditemukan");
                if (!arg(p, 3).isEmpty() && !s(u.get("password")).equals(arg(p, 2))) return obj("result", false, "msg", "Password lama tidak sesuai");
                u.addProperty("name", arg(p, 1));
                if (!arg(p, 3).isEmpty()) u.addProperty("password", arg(p, 3));
                return obj("result", true, "msg", "Profil berhasil diperbarui");
            }
            case "synchMarkah": return sync("markah", user, p);
            case "synchPenanda": return sync("penanda", user, p);
            case "synchCatatan": return sync("catatan", user, p);
            case "addMarkah": return put("markah", user, row(p, "imam", "NoHdt", "tgl"));
            case "addPenanda": return put("penanda", user, row(p, "imam", "NoHdt", "jenis_text", "content", "startSelect", "endSelect", "tgl"));
            case "addCatatan": case "updateCatatan": return put("catatan", user, row(p, "imam", "NoHdt", "content", "catatan", "tgl"));
            case "delMarkah": return remove("markah", user, row(p, "imam", "NoHdt"));
            case "delPenanda": return remove("penanda", user, row(p, "imam", "NoHdt", "jenis_text", "startSelect", "endSelect"));
            case "delCatatan": return remove("catatan", user, row(p, "imam", "NoHdt"));
            case "delMarkahMulti": return removeAll("markah", user, p);
            case "delPenandaMulti": return removeAll("penanda", user, p);
            case "delCatatanMulti": return removeAll("catatan", user, p);
            case "getMarkah": return ReplacementServer.copy(srv.notes("markah", user).values());
            case "getPenanda": return ReplacementServer.copy(srv.notes("penanda", user).values());
            case "getCatatan": return ReplacementServer.copy(srv.notes("catatan", user).values());
            case "getLastRead": return srv.lastRead(user);
            case "addLastRead": return addLastRead(user, arg(p, 1), arg(p, 2), arg(p, 3));
            case "addLastReadMulti":
                for (JsonObject r : objects(p)) addLastRead(user, ci(r, "imam"), ci(r, "no").isEmpty() ? ci(r, "no_hdt") : ci(r, "no"), ci(r, "tgl"));
                return true;
            case "getListMember": {
                List<JsonObject> l = new ArrayList<>();
                for (String mem : srv.families.getOrDefault(user, List.of())) l.add(obj("nama", srv.displayName(mem), "memberuser", mem));
                return l;
            }
            case "addMember": return addMember(user, key(arg(p, 1)));
            case "delMember": return srv.families.getOrDefault(user, new ArrayList<>()).remove(key(arg(p, 1))) ? "success" : "gagal hapus member";
            case "getListHistory": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject pu : srv.purchases) if (s(pu.get("email")).equals(user)) l.add(pu.deepCopy());
                return l;
            }
            case "saveProToServer": { // [user, productId, purchaseToken, orderId, purchaseTime ms, expiryTime ms, packageName]
                if (arg(p, 1).isEmpty()) return false;
                String token = arg(p, 2);
                srv.purchases.removeIf(pu -> !token.isEmpty() && s(pu.get("purchaseToken")).equals(token));
                srv.purchases.add(obj("email", user, "productId", arg(p, 1), "purchaseToken", token, "orderId", arg(p, 3),
                        "purchaseTime", ReplacementServer.lng(arg(p, 4)), "expiryTime", ReplacementServer.lng(arg(p, 5)),
                        "packageName", arg(p, 6).isEmpty() ? "com.talberex.hadits" : arg(p, 6), "source", "app"));
                return true;
            }
            case "cekPro": { // the active purchase (own, else the family owner's family plan), else the user's last one
                JsonObject pu = srv.activePurchase(user);
                if (pu == null) for (JsonObject x : srv.purchases) if (s(x.get("email")).equals(user)) pu = x;
                return obj("pro", pu != null && ReplacementServer.active(pu), "productId", pu == null ? "" : s(pu.get("productId")),
                        "expiryTime", pu == null ? 0 : pu.get("expiryTime").getAsLong(), "owner", pu == null ? "" : s(pu.get("email")));
            }
            case "addEvent": srv.record("event", obj("user", user, "event", arg(p, 1), "imam", arg(p, 2), "nohdt", arg(p, 3))); return true;
            case "getCardCount":
                return obj("markah", srv.notes("markah", user).size(), "penanda", srv.notes("penanda", user).size(), "catatan", srv.notes("catatan", user).size());
            case "getLastVersiData":
                return obj("versi", String.valueOf(srv.dataVersion), "releasedate", srv.releaseDate, "imam", List.of(srv.mappingImam()));
            case "kirimError": srv.record("error", obj("user", user, "message", arg(p, 1))); return true;
            case "kirimLaporan": // [email, imam, nohdt, text]
                if (arg(p, 3).trim().isEmpty()) throw new Refused(-32602, "Laporan kosong");
                srv.record("laporan", obj("user", user, "imam", arg(p, 1), "nohdt", arg(p, 2), "text", arg(p, 3).trim()));
                return true;
            case "uploadInvoice": { // [user, fileName, base64]
                byte[] data;
                try { data = Base64.getMimeDecoder().decode(arg(p, 2)); } catch (IllegalArgumentException e) { data = new byte[0]; }
                if (user.isEmpty() || data.length == 0) throw new Refused(-32602, "Invoice kosong atau tidak valid");
                srv.record("invoice", obj("user", user, "fileName", arg(p, 1), "size", data.length, "base64", arg(p, 2)));
                return obj("result", "success");
            }
            case "getPodcast": return srv.catalog.podcasts(user);
            case "getPlaylistHeader": return srv.catalog.playlistHeader();
            case "getPlaylistHadits": return srv.catalog.playlistHadits(arg(p, 0));
            case "getGreetingCards": return srv.catalog.greetingCards();
            case "getPosterGreetingCard": return srv.catalog.greetingPosters(arg(p, 0));
            case "getListArbain": return srv.catalog.arbain();
            case "getListHaditsHarian": return srv.catalog.daily();
            default: return UNKNOWN;
        }
    }

    private JsonObject newUser(String email, String name, String password) {
        JsonObject u = obj("email", email, "name", name, "password", password, "registered", System.currentTimeMillis());
        srv.users.put(email, u);
        return u;
    }

    private JsonObject session(JsonObject u) {
        u.addProperty("session", UUID.randomUUID().toString());
        String email = s(u.get("email"));
        return obj("name", s(u.get("name")), "username", email, "email", email, "session", s(u.get("session")), "pro", srv.isPro(email));
    }

    /** Positional params from index 1 (index 0 is the user) as a row with the given names. */
    private static JsonObject row(JsonArray p, String... names) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < names.length && i + 1 < p.size(); i++) {
            JsonElement v = p.get(i + 1);
            o.add(names[i], v.isJsonPrimitive() || v.isJsonNull() ? json(s(v)) : v);
        }
        return o;
    }

    /** The rows array at params[1]. */
    private static List<JsonObject> objects(JsonArray p) {
        List<JsonObject> l = new ArrayList<>();
        if (p.size() > 1 && p.get(1).isJsonArray()) for (JsonElement e : p.get(1).getAsJsonArray()) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    private static String noteKey(String kind, JsonObject r) {
        String k = ci(r, "imam") + "|" + ci(r, "nohdt");
        return kind.equals("penanda") ? k + "|" + ci(r, "jenis_text") + "|" + ci(r, "startSelect") + "|" + ci(r, "endSelect") : k;
    }

    /** Rows with tanda 2 are deletions; the others are stored (replacing the same hadith / highlight). */
    private boolean sync(String kind, String user, JsonArray p) {
        for (JsonObject r : objects(p)) {
            if (ReplacementServer.num(ci(r, "tanda"), 0) == 2) srv.notes(kind, user).remove(noteKey(kind, r));
            else put(kind, user, r.deepCopy());
        }
        return true;
    }

    private boolean put(String kind, String user, JsonObject r) {
        r.remove("flag_synch");
        r.remove("token");
        r.addProperty("tgl_server", System.currentTimeMillis());
        srv.notes(kind, user).put(noteKey(kind, r), r);
        return true;
    }

    /** Removes the exact row, or (penanda given only imam and number) every highlight of that hadith. */
    private boolean remove(String kind, String user, JsonObject r) {
        Map<String, JsonObject> rows = srv.notes(kind, user);
        String prefix = ci(r, "imam") + "|" + ci(r, "nohdt") + "|";
        if (kind.equals("penanda") && ci(r, "startSelect").isEmpty()) rows.keySet().removeIf(k -> k.startsWith(prefix));
        else rows.remove(noteKey(kind, r));
        return true;
    }

    private boolean removeAll(String kind, String user, JsonArray p) {
        for (JsonObject r : objects(p)) remove(kind, user, obj("imam", ci(r, "imam"), "NoHdt", ci(r, "nohdt")));
        return true;
    }

    private boolean addLastRead(String user, String imam, String no, String tgl) {
        LinkedHashMap<String, JsonObject> l = srv.lastRead.computeIfAbsent(user, k -> new LinkedHashMap<>());
        int n = ReplacementServer.num(no, 0);
        l.remove(imam + "|" + n);
        l.put(imam + "|" + n, obj("imam", imam, "no_hdt", n, "tgl", tgl.isEmpty() ? String.valueOf(System.currentTimeMillis()) : tgl));
        return true;
    }

    private String addMember(String owner, String member) {
        if (!srv.users.containsKey(member)) return "Member belum terdaftar.";
        if (member.equals(owner)) return "gagal insert member";
        for (List<String> f : srv.families.values()) if (f.contains(member)) return "gagal insert member";
        List<String> mine = srv.families.computeIfAbsent(owner, k -> new ArrayList<>());
        if (mine.size() >= srv.familyLimit) return "Member sudah penuh";
        mine.add(member);
        return "success";
    }
}
