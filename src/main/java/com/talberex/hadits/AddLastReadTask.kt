/*
 * A suspend function, run for each last-read row, that reads the hadith's kitab name and text on
 * the IO dispatcher. It writes the title into the view and the row, then rebuilds
 * MainActivity.listLastRead with that row replacing any earlier one for the same hadith.
 */
package com.talberex.hadits

import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fills one last-read row of the home page: its title is the kitab of the hadith, read from the
 * database off the main thread, and the row ([extra]: imam, no_hadits, tgl, bg) goes into
 * MainActivity.listLastRead with its title and text, newest first, for the last-read gallery.
 */
suspend fun addLastReadTask(mJudul: TextView, fragment: FragmentMain, imam: String, noHadits: Int, extra: JSONObject) {
    val activity = fragment.mainActivity
    // The name and the text are read in two separate IO hops, one after the other.
    val judul = withContext(Dispatchers.IO) { activity.namaKitab(noHadits, imam) }
    val content = withContext(Dispatchers.IO) {
        val row = activity.database?.executeSQL(
            "SELECT Isi_Indonesia, Isi_English FROM had_agregat WHERE imam = ? AND NoHdt = ?",
            JSONArray().put(imam).put(noHadits)
        )?.optJSONArray("rows")?.optJSONObject(0)
        val english = row?.optString("Isi_English") ?: ""
        // English is used only when the language is "eng" and the English text is not empty;
        // otherwise the Indonesian text is used. With no database or no row, the content is "".
        if (activity.bahasa == "eng" && english.isNotEmpty()) english else row?.optString("Isi_Indonesia") ?: ""
    }
    // withContext returns to the caller's dispatcher, so the caller must run on the main thread
    // for this view update.
    mJudul.text = judul
    extra.put("judul", judul)
    extra.put("content", content)

    // reloadData starts a new list on every pass; a row of the same hadith is only kept once.
    val rows = ArrayList<JSONObject>()
    for (i in 0 until activity.listLastRead.length()) {
        val row = activity.listLastRead.optJSONObject(i) ?: continue
        // Every row except one for the same imam and number is kept. For example, reading Muslim 5
        // again drops the older Muslim 5 entry.
        if (row.optString("imam") != imam || row.optInt("no_hadits") != noHadits) rows.add(row)
    }
    rows.add(extra)
    // tgl is compared as a string, so "newest first" holds only while the tgl strings sort in the
    // same order as their times.
    rows.sortByDescending { it.optString("tgl") }
    activity.listLastRead = JSONArray(rows)
}
