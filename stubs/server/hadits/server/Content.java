// Replacement for the app's servers (the server's own copy of the hadith content), used by the tests and by the
// README's start command. Reads the CREATE TABLE / INSERT statements of src/main/db/lidwa.sql and searches the rows.
package hadits.server;

import com.google.gson.JsonObject;
import java.util.*;
import java.util.regex.*;

final class Content {
    private static final Pattern INSERT = Pattern.compile(
            "(?is)^INSERT\\s+(?:OR\\s+\\w+\\s+)?INTO\\s+[\"`\\[]?(\\w+)[\"`\\]]?\\s*(?:\\(([^)]*)\\))?\\s*VALUES\\s*");
    private static final Pattern CREATE = Pattern.compile(
            "(?is)^CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?[\"`\\[]?(\\w+)[\"`\\]]?\\s*\\((.*)\\)\\s*$");

    /** Every table's rows (lower-case table name), column names as written. */
    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final Map<String, List<String>> columns = new LinkedHashMap<>();
    /** imam|NoHdt -> {imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English}. */
    final Map<String, JsonObject> hadiths = new LinkedHashMap<>();

    void addHadith(String imam, String no, String arab, String indo, String gundul, String english) {
        hadiths.put(imam.toLowerCase(Locale.ROOT) + "|" + no.trim(), ReplacementServer.obj("imam", imam, "NoHdt", no.trim(), "Isi_Arab", arab == null ? "" : arab,
                "Isi_Indonesia", indo == null ? "" : indo, "Isi_Arab_Gundul", gundul == null ? "" : gundul, "Isi_English", english == null ? "" : english));
    }

    JsonObject find(String imam, String no) { return hadiths.get(imam.toLowerCase(Locale.ROOT) + "|" + no.trim()); }

    Set<String> imams() {
        Set<String> s = new LinkedHashSet<>();
        for (JsonObject h : hadiths.values()) s.add(ReplacementServer.s(h.get("imam")));
        return s;
    }

    List<Map<String, String>> table(String name) { return tables.getOrDefault(name.toLowerCase(Locale.ROOT), List.of()); }

    static String col(Map<String, String> row, String name) {
        for (Map.Entry<String, String> e : row.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue() == null ? "" : e.getValue();
        return "";
    }

    // ---- SQL script ----
    void loadSql(String sql) {
        for (String st : statements(sql)) {
            Matcher c = CREATE.matcher(st);
            if (c.matches()) {
                List<String> cols = new ArrayList<>();
                for (String part : c.group(2).split(",(?![^()]*\\))")) {
                    String first = part.trim().split("\\s+")[0].replaceAll("[\"`\\[\\]]", "");
                    if (!first.isEmpty() && !first.matches("(?i)PRIMARY|UNIQUE|CHECK|FOREIGN|CONSTRAINT")) cols.add(first);
                }
                columns.put(c.group(1).toLowerCase(Locale.ROOT), cols);
                continue;
            }
            Matcher m = INSERT.matcher(st);
            if (!m.find()) continue;
            String table = m.group(1).toLowerCase(Locale.ROOT);
            List<String> cols = new ArrayList<>();
            if (m.group(2) != null) for (String cn : m.group(2).split(",")) cols.add(cn.trim().replaceAll("[\"`\\[\\]]", ""));
            else cols.addAll(columns.getOrDefault(table, List.of()));
            for (List<String> tuple : new Values(st, m.end()).tuples()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < tuple.size(); i++) row.put(i < cols.size() ? cols.get(i) : "c" + i, tuple.get(i));
                tables.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
                if (table.equals("had_agregat"))
                    addHadith(col(row, "imam"), col(row, "NoHdt"), col(row, "Isi_Arab"), col(row, "Isi_Indonesia"),
                            col(row, "Isi_Arab_Gundul"), col(row, "Isi_English"));
            }
        }
    }

    /** Splits on ';' outside quotes and comments. */
    static List<String> statements(String sql) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0, n = sql.length(); i < n; i++) {
            char ch = sql.charAt(i);
            if (ch == '\'' || ch == '"') {
                int j = i + 1;
                while (j < n && !(sql.charAt(j) == ch && (j + 1 >= n || sql.charAt(j + 1) != ch))) j += sql.charAt(j) == ch ? 2 : 1;
                cur.append(sql, i, Math.min(j + 1, n));
                i = j;
            } else if (ch == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') i++;
            } else if (ch == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int e = sql.indexOf("*/", i + 2);
                i = e < 0 ? n : e + 1;
            } else if (ch == ';') {
                if (!cur.toString().isBlank()) out.add(cur.toString().trim());
                cur.setLength(0);
            } else cur.append(ch);
        }
        if (!cur.toString().isBlank()) out.add(cur.toString().trim());
        return out;
    }

    /** Parser for "(v, v, ...), (...)" with 'text' ('' escaped), numbers, NULL, || and char(...)/replace(...). */
    private static final class Values {
        final String s;
        int p;
        Values(String s, int p) { this.s = s; this.p = p; }

        List<List<String>> tuples() {
            List<List<String>> out = new ArrayList<>();
            for (ws(); at('('); ws()) {
                p++;
                out.add(list());
                ws();
                if (at(',')) { p++; ws(); } else break;
            }
            return out;
        }

        /** After '(' up to and including ')'. */
        List<String> list() {
            List<String> l = new ArrayList<>();
            do { l.add(value()); ws(); } while (at(',') && ++p > 0);
            if (at(')')) p++;
            return l;
        }

        String value() {
            ws();
            String acc = term();
            for (ws(); s.startsWith("||", p); ws()) {
                p += 2;
                ws();
                String t = term();
                // Concatenation treats a NULL on either side as empty text, so 'a' || NULL gives
                // 'a' here, unlike standard SQL, where any NULL operand makes the whole result
                // NULL.
                acc = (acc == null ? "" : acc) + (t == null ? "" : t);
            }
            return acc;
        }

        String term() {
            if (at('\'')) {
                StringBuilder b = new StringBuilder();
                for (p++; p < s.length(); p++) {
                    if (s.charAt(p) != '\'') b.append(s.charAt(p));
                    else if (p + 1 < s.length() && s.charAt(p + 1) == '\'') b.append(s.charAt(p++));
                    else { p++; break; }
                }
                return b.toString();
            }
            int start = p;
            while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || "_.+-".indexOf(s.charAt(p)) >= 0)) p++;
            String word = s.substring(start, p);
            ws();
            if (word.isEmpty()) { if (p < s.length() && !at(',') && !at(')')) p++; return null; } // unknown character: skip it
            if (!at('(')) return word.equalsIgnoreCase("NULL") ? null : word;
            p++;
            List<String> args = list();
            if (word.equalsIgnoreCase("char")) {
                StringBuilder b = new StringBuilder();
                for (String a : args) b.appendCodePoint(ReplacementServer.num(a, 32));
                return b.toString();
            }
            if (word.equalsIgnoreCase("replace") && args.size() == 3 && args.get(0) != null)
                return args.get(0).replace(String.valueOf(args.get(1)), args.get(2) == null ? "" : args.get(2));
            // Any function other than char and replace yields its first argument unchanged, or
            // NULL when called with no arguments, so upper('a') stays 'a' here, unlike SQL, which
            // evaluates the function.
            return args.isEmpty() ? null : args.get(0);
        }

        boolean at(char c) { return p < s.length() && s.charAt(p) == c; }
        void ws() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++; }
    }

    // ---- search ----
    static String norm(String text, boolean prepro) {
        String t = text.replaceAll("<[^>]*>", " ").replaceAll("[\\u064B-\\u065F\\u0670\\u06D6-\\u06ED\\u0640]", "").toLowerCase(Locale.ROOT);
        if (prepro) t = t.replaceAll("[^\\p{L}\\p{N}]+", " ");
        return t.replaceAll("\\s+", " ").trim();
    }

    static int count(String text, String word) {
        if (word.isEmpty()) return 0;
        int n = 0;
        for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) n++;
        return n;
    }

    /** Words the search used (for highlighting) and the hits as {imam, nohdt, skor}, best first. */
    List<JsonObject> search(String query, String bahasa, boolean exact, boolean prepro, boolean allData, List<String> wordsOut) {
        String q = norm(query, prepro);
        List<String> words = new ArrayList<>();
        if (exact) { if (!q.isEmpty()) words.add(q); } else for (String w : q.split(" ")) if (!w.isEmpty()) words.add(w);
        wordsOut.addAll(words);
        String[] fields = allData ? new String[]{"Isi_Indonesia", "Isi_English", "Isi_Arab", "Isi_Arab_Gundul"}
                : "arb".equals(bahasa) ? new String[]{"Isi_Arab_Gundul", "Isi_Arab"}
                : "eng".equals(bahasa) ? new String[]{"Isi_English"} : new String[]{"Isi_Indonesia"};
        List<JsonObject> hits = new ArrayList<>();
        if (words.isEmpty()) return hits;
        for (JsonObject h : hadiths.values()) {
            StringBuilder all = new StringBuilder();
            for (String f : fields) all.append(' ').append(norm(ReplacementServer.s(h.get(f)), prepro));
            int score = 0;
            for (String w : words) {
                int c = count(all.toString(), w);
                if (c == 0) { score = 0; break; }
                score += c;
            }
            if (score > 0) hits.add(ReplacementServer.obj("imam", ReplacementServer.s(h.get("imam")), "nohdt", ReplacementServer.s(h.get("NoHdt")), "skor", score));
        }
        hits.sort((a, b) -> b.get("skor").getAsInt() - a.get("skor").getAsInt());
        return hits;
    }
}
