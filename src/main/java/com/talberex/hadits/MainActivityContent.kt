/*
 * Extension functions on MainActivity that read hadith content from the local database for the
 * browse pages, and that run the data update rewriting each imam's bab, kitab and tema tables.
 * Reads go through query, which runs SQL on Dispatchers.IO and hands the rows back on the UI
 * thread. contentPage builds page fragments from state the setters leave on the activity
 * (currentObject, indeks, kumpulan, pageCari). The update flows update or preStartService ->
 * runDataUpdate -> updateImam, which fetches one book, writes it through the execData callback
 * chain, then calls itself for the next book until finishDataUpdate. DataUpdate holds that run's
 * shared flags, and the SQLitePlugin extensions open the write transactions on the main thread.
 */
package com.talberex.hadits

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.talberex.hadits.api.ApiClient
import com.talberex.hadits.api.ApiInterface
import com.talberex.hadits.api.RemoteRepository
import com.talberex.hadits.api.response.AlldatababItem
import com.talberex.hadits.api.response.AlldatakitabItem
import com.talberex.hadits.api.response.AlldatatemaItem
import com.talberex.hadits.api.response.MappingByImamResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.zetetic.database.sqlcipher.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

// ---- books and their contents ----

/** The DataBuku of an imam key (bukhari ... darimi, or "pro"); null for anything else. */
fun MainActivity.getBuku(imam: String?): DataBuku? =
    if (imam == null) null else MainActivity.haditsSetting.opt(imam) as? DataBuku

/** The book name of an imam key; a value that is no imam key comes back as it is. */
fun MainActivity.changeImamtokitab(imam: String): String = getBuku(imam)?.buku ?: imam

/**
 * The imam key when it names one of the nine books. Content tables are named per imam
 * (datakitab_<imam> ...), so only these keys are ever put into a table name.
 */
private fun bookKey(imam: String?): String? =
    imam?.takeIf { it != "pro" && MainActivity.haditsSetting.opt(it) is DataBuku }

/** Runs a query off the main thread and hands its result ({rows}, null on error) to the UI thread. */
private fun MainActivity.query(sql: String, params: JSONArray, onResult: (JSONObject?) -> Unit) {
    // Each call starts its own coroutine on the IO dispatcher, so several queries can run at once
    // and their callbacks may arrive in any order.
    CoroutineScope(Dispatchers.IO).launch {
        // When database is null, result is null, and onResult still runs with null rather than
        // being skipped.
        val result = database?.executeSQL(sql, params)
        // The result is handed over with runOnUiThread, so every onResult can touch views
        // directly.
        runOnUiThread { onResult(result) }
    }
}

/** As query, with only the rows (empty when the query failed). */
private fun MainActivity.queryRows(sql: String, params: JSONArray, onRows: (JSONArray) -> Unit) {
    // Both a failed query (null result) and an answer without "rows" become an empty JSONArray, so
    // callers never need a null check.
    query(sql, params) { onRows(it?.optJSONArray("rows") ?: JSONArray()) }
}

/** The table of contents (kitab list) of the current imam, into FragmentDaftarIsi.setData. */
fun MainActivity.loadListDaftarIsi(fragment: FragmentDaftarIsi) {
    // When the current imam is not one of the nine books (for example "pro" or null), nothing is
    // queried and the fragment keeps whatever it already had.
    val imam = bookKey(imam) ?: return
    queryRows("select * from datakitab_$imam order by ID_Kitab", JSONArray()) { fragment.setData(it) }
}

/** The chapters of one kitab of the current imam, into FragmentBab.setData. */
fun MainActivity.loadListDaftarBab(fragment: FragmentBab, kitabId: Int) {
    val imam = bookKey(imam) ?: return
    queryRows("select * from databab_$imam where ID_Kitab = ? order by ID_Bab", JSONArray().put(kitabId)) {
        fragment.setData(it)
    }
}

/** The chapters of the current imam whose name (in any language) contains search (page "babsearch"). */
fun MainActivity.findBab(search: String, fragment: FragmentBab) {
    // Unlike the other loaders, a non-book imam still empties the fragment here, so an earlier
    // search result does not stay on screen.
    val imam = bookKey(imam)
    if (imam == null) {
        fragment.setData(JSONArray())
        return
    }
    // The same pattern is bound to all three name columns. An empty search gives "%%", which
    // matches every row that has at least one non-null name.
    val like = "%$search%"
    queryRows(
        "select * from databab_$imam where Bab_Indonesia like ? or Bab_English like ? or Bab_Arab like ? order by ID_Kitab, ID_Bab",
        JSONArray().put(like).put(like).put(like)
    ) { fragment.setData(it) }
}

/**
 * The hadiths of one chapter of the current imam into FragmentHaditsItem: page 1 clears the list
 * and shows the first 50, then the chapter's note (page 0; only when the chapter has one), then
 * the further pages of 50.
 */
fun MainActivity.loadListDaftarTema(fragment: FragmentHaditsItem, kitab: Int, bab: Int) {
    // The two queries are nested so that the note and the hadith pages reach the fragment in a
    // fixed order: page 1, then page 0, then pages 2 and up.
    val imam = bookKey(imam) ?: return
    // Used only by the note query; the hadith query builds its own array because had_agregat also
    // needs the imam bound first.
    val params = JSONArray().put(kitab).put(bab)
    queryRows(
        "select b.imam, a.ID_Kitab, a.ID_Bab, a.NoHdt, b.Isi_Indonesia, b.Isi_English from tema_$imam a " +
                "inner join had_agregat b on b.imam = ? and b.NoHdt = a.NoHdt " +
                "where a.ID_Kitab = ? and a.ID_Bab = ? order by a.NoHdt", JSONArray().put(imam).put(kitab).put(bab)
    ) { hadits ->
        queryRows(
            "select *, Keterangan_Bab_Arab AS Content_Arab, Keterangan_Bab_Indo AS Content_Indonesia from databab_$imam " +
                    "where ID_Kitab = ? and ID_Bab = ? " +
                    "and (ifnull(Keterangan_Bab_Arab, '') <> '' or ifnull(Keterangan_Bab_Indo, '') <> '')", params
        ) { notes ->
            fragment.setData(hadits, 1)
            // When the chapter has no note, notes is an empty array. It is still passed as page 0,
            // and the fragment decides what an empty page means.
            fragment.setData(notes, 0)
            // This is a ceiling division into pages of 50. For example, 120 hadiths give
            // (120+49)/50 = 3, so pages 2 and 3 follow page 1. Fewer than 51 hadiths make the
            // range 2..pages empty.
            val pages = (hadits.length() + 49) / 50
            // The same full hadith array goes to every page call, and the page number tells the
            // fragment which slice of 50 to show.
            for (page in 2..pages) fragment.setData(hadits, page)
        }
    }
}

/** The kitab name of the current imam's kitab idKitab in the reading language ("" when unknown). */
fun MainActivity.getNamaKitabv2(idKitab: Int): String {
    // Unlike query, this runs synchronously on the caller's thread and returns the name directly.
    val imam = bookKey(imam) ?: return ""
    val row = database?.executeSQL("select * from datakitab_$imam where ID_Kitab = ?", JSONArray().put(idKitab))
        ?.optJSONArray("rows")?.optJSONObject(0) ?: return ""
    // Indonesian is the fallback for every language and for any unrecognised bahasa value.
    val indonesia = row.optString("Kitab_Indonesia")
    // org.json returns the text "null" for a JSON null, which is why "null" is treated like an
    // empty value. For example, bahasa "eng" with a null Kitab_English gives Kitab_Indonesia.
    return when (bahasa) {
        "eng" -> row.optString("Kitab_English").takeIf { it.isNotEmpty() && it != "null" } ?: indonesia
        "arb" -> row.optString("Kitab_Arab").takeIf { it.isNotEmpty() && it != "null" } ?: indonesia
        else -> indonesia
    }
}

/** The imam's biography row ({bioContent}), or null when there is none. */
fun MainActivity.fetchBio(imam: String): JSONObject? =
    database?.executeSQL("select bioContent from bio_imam where imam = ?", JSONArray().put(imam))
        ?.optJSONArray("rows")?.optJSONObject(0)

/**
 * The fawaid of a book ({imam, NoHdt, fawaid} rows). They are kept in dataFawaid for the fawaid
 * page (FragmentFawaid) and handed to cb.success.
 */
fun MainActivity.loadFawaid(imam: String?, cb: CallbackContext) {
    // A null imam is bound as an empty string, so only fawaid rows whose imam is '' can match.
    queryRows("select imam, NoHdt, fawaid from fawaid where imam = ? order by NoHdt", JSONArray().put(imam ?: "")) {
        // dataFawaid is replaced before cb.success, so the fawaid page sees the same rows the
        // callback received.
        dataFawaid = it
        cb.success(it)
    }
}

// ---- subject index and collections ----

/** The index subjects (ID_Indeks, Judul_Indeks), into FragmentIndeks.setData. */
fun MainActivity.getListIndeks(fragment: FragmentIndeks) {
    queryRows("select ID_Indeks, Judul_Indeks from indeks order by ID_Indeks", JSONArray()) { fragment.setData(it) }
}

/** Remembers the chosen index subject; the page "listIndeks" shows its hadiths. */
fun MainActivity.setIndeks(id: String, judul: String) {
    // Nothing is loaded here. contentPage reads indeks and judulIndeks when the "listIndeks" page
    // is built.
    indeks = id
    judulIndeks = judul
}

/** Remembers the chosen collection (its mapId is ID_Kumpulan); the page "listkumpulan" shows it. */
fun MainActivity.setKumpulan(mapId: String?, judul: String?) {
    // As with setIndeks, the values wait on the activity until contentPage builds "listkumpulan".
    kumpulan = mapId
    judulKumpulan = judul
}

/** Rows asked for per page of the index and collection lists; the lists ask again at this multiple. */
private const val LIST_PAGE = 20

/**
 * One page (pageCari) of the hadiths of an index subject or collection, limited to the imams and
 * grades of the list's filter (the fragment's own SQL pieces: a quoted imam list and a union over
 * the derajat tables), with imam, NoHdt, Isi_Indonesia and Isi_English.
 */
private fun MainActivity.listPage(table: String, idColumn: String, id: String?, filterImam: String, filterDerajat: String,
                                  onResult: (JSONObject?) -> Unit) {
    // The table is a parameter so that index and collection lists share one query. The join to
    // had_agregat adds the texts of each listed hadith.
    var sql = "select a.imam, a.NoHdt, b.Isi_Indonesia, b.Isi_English from $table a " +
            "inner join had_agregat b on b.imam = a.imam and b.NoHdt = a.NoHdt "
    // With an empty filterDerajat no grade join is added and every grade is listed. The distinct
    // keeps a hadith that appears in several grade tables from multiplying the rows.
    if (filterDerajat.isNotEmpty()) {
        sql += "inner join (select distinct imam, NoHdt from ($filterDerajat)) d on d.imam = a.imam and d.NoHdt = a.NoHdt "
    }
    sql += "where a.$idColumn = ? "
    // With an empty filterImam no imam condition is added, so every imam is listed.
    if (filterImam.isNotEmpty()) sql += "and a.imam in ($filterImam) "
    // Ordering by rowid keeps the pages stable between calls, so an offset always continues where
    // the previous page stopped.
    sql += "order by a.rowid limit $LIST_PAGE offset ?"
    // The offset comes from pageCari before it is advanced. For example, pageCari 2 gives offset
    // 40, i.e. rows 41 to 60, and leaves pageCari at 3 for the next call.
    val offset = pageCari * LIST_PAGE
    // pageCari is advanced as soon as the query is sent, not when it returns, so a second call
    // before the answer asks for the following page.
    pageCari += 1
    // A null id is bound as an empty string, so no rows can match an id that was never set.
    query(sql, JSONArray().put(id ?: "").put(offset), onResult)
}

/** The next page of an index subject's hadiths (GetDataIndeksCallback). */
fun MainActivity.getDataIndeks(fragment: FragmentListHadits, indeks: String?) {
    listPage("indeks_hadits", "ID_Indeks", indeks, fragment.getFilterImam(), fragment.getFilterDerajat()) {
        // Each page builds a new GetDataIndeksCallback for the fragment that asked, and that
        // callback receives the whole result object.
        GetDataIndeksCallback(this, fragment).success(it)
    }
}

/** A changed filter: the index list starts again from its first page (GetDataIndeksV2Callback). */
fun MainActivity.getDataIndeksv2(fragment: FragmentListHadits, filterImam: String, filterDerajat: String) {
    // pageCari must be reset before listPage reads it, otherwise the filtered list would start at
    // the old offset.
    pageCari = 0
    // The fragment is cleared before the first filtered page is requested, so the old rows and the
    // new ones never mix.
    fragment.clearItem()
    // The id comes from the fragment's subJenis here rather than from a parameter, unlike
    // getDataIndeks.
    listPage("indeks_hadits", "ID_Indeks", fragment.subJenis, filterImam, filterDerajat) {
        GetDataIndeksV2Callback(this, fragment).success(it)
    }
}

/** The next page of a collection's hadiths (GetDataKumpulanCallback). */
fun MainActivity.getDataKumpulan(fragment: FragmentListKumpulan, kumpulan: String) {
    // This is the same paging as getDataIndeks, over the kumpulan table keyed by ID_Kumpulan.
    listPage("kumpulan", "ID_Kumpulan", kumpulan, fragment.getFilterImam(), fragment.getFilterDerajat()) {
        GetDataKumpulanCallback(this, fragment).success(it)
    }
}

/** A changed filter: the collection list starts again from its first page (GetDataKumpulanV2Callback). */
fun MainActivity.getDataKumpulanv2(fragment: FragmentListKumpulan, filterImam: String, filterDerajat: String) {
    // As in getDataIndeksv2, the page counter is reset before listPage reads it, and the list is
    // cleared before the first page.
    pageCari = 0
    fragment.clearItem()
    listPage("kumpulan", "ID_Kumpulan", fragment.getSubJenis(), filterImam, filterDerajat) {
        GetDataKumpulanV2Callback(this, fragment).success(it)
    }
}

// ---- pages ----

/**
 * The fragment of a browse page key, with the arguments it reads; null for keys of other areas.
 * "bab"/"tema" open the kitab/bab row in currentObject, "babsearch" searches searchBab, the list
 * pages show what setIndeks/setKumpulan chose.
 */
fun MainActivity.contentPage(page: String): Fragment? {
    // currentObject is read once, so every argument of a page comes from the same row even if
    // currentObject changes later.
    val row = currentObject
    // The else branch returns null straight out of the function, so only the keys listed here
    // reach the return below.
    val fragment: Fragment = when (page) {
        "infokitab" -> KitabInfoFragment()
        "bioimam" -> FragmentBioImam()
        "buku" -> FragmentDaftarBuku()
        "morefawaid" -> FragmentFawaid()
        "update" -> FragmentUpdateData()
        "daftarIsi" -> FragmentDaftarIsi().withArguments(Bundle().apply { putInt("bab", noHadits) })
        "bab" -> FragmentBab().withArguments(Bundle().apply {
            // The fragment is told which mode it is in. In "bab" mode it uses the kitab id, and
            // search stays empty.
            putString("jenis", "bab")
            // With no current row, the kitab id falls back to 0 and the row text to an empty
            // string, not null.
            putString("row", row?.toString() ?: "")
            putInt("kitab", row?.optInt("ID_Kitab") ?: 0)
            putString("search", "")
        })
        "babsearch" -> FragmentBab().withArguments(Bundle().apply {
            // In "babsearch" mode no row or kitab is passed; the fragment works from the search
            // text alone.
            putString("jenis", "babsearch")
            putString("row", "")
            putString("search", searchBab)
        })
        "tema" -> FragmentHaditsItem().withArguments(Bundle().apply {
            // The kitab and bab ids are the pair that loadListDaftarTema needs to load the
            // chapter's hadiths.
            putString("jenis", "tema")
            putString("row", row?.toString() ?: "")
            putInt("kitab", row?.optInt("ID_Kitab") ?: 0)
            putInt("bab", row?.optInt("ID_Bab") ?: 0)
        })
        "listIndeks" -> FragmentListHadits().withArguments(Bundle().apply {
            // The values come from the last setIndeks call. They are null if no subject was ever
            // chosen.
            putString("indeks", indeks)
            putString("jenis", "indeks")
            putString("judul", judulIndeks)
        })
        "listkumpulan" -> FragmentListKumpulan().withArguments(Bundle().apply {
            // The values come from the last setKumpulan call. They may be null.
            putString("kumpulan", kumpulan)
            putString("jenis", "kumpulan")
            putString("judul", judulKumpulan)
        })
        else -> return null
    }
    return fragment
}

/**
 * Returns the same fragment, so a constructor call and its arguments fit into one branch of the
 * when.
 */
private fun Fragment.withArguments(args: Bundle): Fragment {
    arguments = args
    return this
}

// ---- data update: GetDataMapingByImam -> bab, kitab and tema tables ----

/**
 * The state of the data update: the totals the update page reads from the preferences, whether
 * the user may stop it, and the run in progress (its dialog, how far it got).
 */
class DataUpdate {
    /** Items of the update on offer (preference locoTotal) and the pages of 30 they make. */
    var total = 0
    /**
     * Set through setTotalFawaid. Nothing in this file reads it.
     */
    var totalFawaid = 0
    /**
     * The bar's maximum while total is above 0. It is never used below 1.
     */
    var maxPage = 1
    /**
     * Set by setCancelUpdate. The stop button shows only while this is true and the run has not
     * been stopped.
     */
    var cancelable = false
    /**
     * Keeps update and preStartService from starting a second run. It is set in runDataUpdate and
     * cleared only in endDataUpdate.
     */
    var running = false
    /**
     * Checked only when updateImam begins a book, so a stop takes effect once the current book's
     * writes have finished.
     */
    var stopped = false
    /**
     * The number of bab, kitab and tema rows in the books written so far. It drives the bar while
     * a total is known.
     */
    var rowsDone = 0
    /**
     * Present only for runs started with withDialog. endDataUpdate dismisses it and sets it back
     * to null.
     */
    var dialog: Dialog? = null
}

fun MainActivity.setTotal(n: Int) {
    // Only the stored number changes. The bar picks it up at the next showUpdateProgress.
    dataUpdate.total = n
}

fun MainActivity.setTotalFawaid(n: Int) {
    // This value is only kept on dataUpdate.
    dataUpdate.totalFawaid = n
}

fun MainActivity.setMaxPage(n: Int) {
    // Read at the next showUpdateProgress as the bar's maximum.
    dataUpdate.maxPage = n
}

/** Whether the running update offers its stop button. */
fun MainActivity.setCancelUpdate(v: Boolean) {
    dataUpdate.cancelable = v
    // Both buttons follow cancelVisibility, so turning this on after a stop still leaves them
    // hidden.
    runOnUiThread { cancelButtons().forEach { it.visibility = cancelVisibility() } }
}

private fun MainActivity.cancelVisibility(): Int =
    if (dataUpdate.cancelable && !dataUpdate.stopped) View.VISIBLE else View.GONE

/** The update page, when it is open. */
private fun MainActivity.updatePageView(): View? =
    supportFragmentManager.fragments.filterIsInstance<FragmentUpdateData>().lastOrNull()?.view

/** The stop buttons of the running update: on the update page and in the progress dialog. */
private fun MainActivity.cancelButtons(): List<View> =
    listOfNotNull(updatePageView()?.findViewById(R.id.mTutup), dataUpdate.dialog?.findViewById(R.id.mTutup))

/** Turns the update page into its progress view (after update()). */
fun MainActivity.setUpdateView() {
    // Does nothing when the update page is not open.
    val page = updatePageView() ?: return
    // The notice and the start button are hidden, and so is the success panel of an earlier run.
    page.findViewById<View>(R.id.mUpdate).visibility = View.GONE
    page.findViewById<View>(R.id.tvUpdate).visibility = View.GONE
    page.findViewById<View>(R.id.mnUpdateBerhasil).visibility = View.GONE
    val progress = page.findViewById<View>(R.id.mnProgress)
    progress.visibility = View.VISIBLE
    // The button is bound to stopDataUpdate on every call. Its visibility follows the current
    // cancel state rather than a fixed value.
    progress.findViewById<View>(R.id.mTutup).setOnClickListener { stopDataUpdate() }
    progress.findViewById<View>(R.id.mTutup).visibility = cancelVisibility()
    page.findViewById<TextView>(R.id.mText).text = getString(R.string.update_chapter_data)
    // The bar starts at 0. showUpdateProgress later sets both its max and its progress.
    page.findViewById<LinearProgressIndicator>(R.id.progressBar).progress = 0
    // mViewUpdate points at the progress panel. endDataUpdate clears it.
    mViewUpdate = progress
}

/** The stop button: the update ends after the book it is writing. */
private fun MainActivity.stopDataUpdate() {
    // Only the flag is set here. The running book finishes its writes, and updateImam then ends
    // the run as incomplete.
    dataUpdate.stopped = true
    // The buttons are hidden at once, so the stop cannot be pressed twice.
    cancelButtons().forEach { it.visibility = View.GONE }
}

/**
 * The update page's button: asks the server for the newest data version (getLastVersiData:
 * {versi, releasedate, imam}) and updates the books it names from the installed version on.
 */
fun MainActivity.update() {
    // A second press while a run is in progress is ignored.
    if (dataUpdate.running) return
    // A mutable holder for the installed version. It is passed to GetLastVersiDataCallback and
    // read back in success below as the version to compare with.
    val lastVersion = Ref.ObjectRef<String>()
    lastVersion.element = dataVersion
    val versi = GetLastVersiDataCallback(lastVersion, object : CallbackContext() {
        override fun success(value: JSONObject?) {
            // An installed version that is not a number counts as 0, so any numeric newer version
            // triggers a full update.
            val installed = lastVersion.element.toIntOrNull() ?: 0
            // A null value fails here with an exception. The code assumes the server answer always
            // arrives.
            val newest = value!!.optString("versi")
            // locoVersi records the server's newest version even when nothing will be updated.
            userLocalData!!.storeKeyValue("locoVersi", newest)
            // A newest version that is not a number counts as 0. For example, installed 12 with
            // newest "12" or "" is reported as up to date.
            if ((newest.toIntOrNull() ?: 0) <= installed) {
                userLocalData!!.storeKeyValue("currentLocoVersi", newest)
                // No progress view remains registered when there is nothing to update.
                mViewUpdate = null
                updatePageView()?.let {
                    it.findViewById<View>(R.id.mnProgress).visibility = View.GONE
                    it.findViewById<TextView>(R.id.mVersi).text = getString(R.string.version_data) + newest
                }
                showUpdateResult(getString(R.string.app_upto_date))
                return
            }
            val imams = ArrayList<String>()
            val list = value.optJSONArray("imam") ?: JSONArray()
            // Keys that are not one of the nine books, such as "pro" or unknown names, are
            // dropped. An empty list runs straight to finishDataUpdate.
            for (i in 0 until list.length()) bookKey(list.optString(i))?.let { imams.add(it) }
            // wholeData is true, so a complete run makes newest the installed version.
            runDataUpdate(installed, imams, newest, value.optString("releasedate"), withDialog = false, wholeData = true)
        }
    }, this)
    // The progress indicator is switched on before the request. The error path switches it off.
    showProgress(true)
    serverRequest!!.CallDataInBackground("getLastVersiData", JSONArray().put(lastVersion.element), object : CallbackContext() {
        override fun success(value: JSONObject?) {
            // Every answer is passed through versi, which was built above with the inner
            // comparison logic.
            versi.success(value)
        }

        // No update runs on error. dataUpdate.running was never set, so the button can be pressed
        // again.
        override fun error(value: String?) {
            showProgress(false)
            failDataUpdate(value)
        }
    })
}

/**
 * Updates the bab, kitab and tema data of one book (imam) or of all nine (all, or no imam) from
 * version on; version 0 loads the books' data anew. Its progress shows in a dialog.
 */
fun MainActivity.preStartService(version: String, imam: String?, all: Boolean) {
    // While a run is in progress the request is ignored, not queued.
    if (dataUpdate.running) return
    val key = bookKey(imam)
    // A null, "pro" or unknown imam widens the run to all nine books.
    val imams = if (all || key == null) bookKeys() else listOf(key)
    // A version that is not a number becomes 0. Only an all-books run is marked wholeData, so only
    // it can record a new installed version.
    runDataUpdate(version.toIntOrNull() ?: 0, imams, null, null, withDialog = true, wholeData = all || key == null)
}

/** The nine imam keys in the order of haditsSetting. */
private fun bookKeys(): List<String> {
    // The order follows haditsSetting's keys, and bookKey drops "pro" and any entry that is not a
    // DataBuku.
    val keys = ArrayList<String>()
    for (key in MainActivity.haditsSetting.keys()) bookKey(key)?.let { keys.add(it) }
    return keys
}

/**
 * Runs the update book by book. versi/releaseDate are the version the server named (null: take
 * the answers'); wholeData says the run covers every book that changed, so the installed version
 * becomes the new one at its end.
 */
private fun MainActivity.runDataUpdate(versionData: Int, imams: List<String>, versi: String?, releaseDate: String?,
                                       withDialog: Boolean, wholeData: Boolean) {
    // The flags are set before the UI-thread hop, so a call that arrives meanwhile already sees
    // running.
    dataUpdate.running = true
    dataUpdate.stopped = false
    dataUpdate.rowsDone = 0
    runOnUiThread {
        // The dialog must exist before updateImam, because showUpdateProgress writes into it for
        // the first book.
        if (withDialog) showUpdateDialog()
        // A single repository serves every book of the run.
        val repository = RemoteRepository(this, ApiClient.getClient(this).create(ApiInterface::class.java))
        updateImam(repository, versionData, imams, 0, UpdateTarget(versi, releaseDate, wholeData))
    }
}

/** What a finished run records: the version and release date reached, and whether it is the whole data. */
private class UpdateTarget(var versi: String?, var releaseDate: String?, val wholeData: Boolean)

/**
 * One book: fetches its newer rows, then writes them. From version 0 with a full answer the
 * tables are dropped and created again first (dropandcreateBab -> dropandcreateKitab ->
 * deleteTema) and filled in bulk; otherwise the rows are updated or added one by one. A book
 * with nothing newer is skipped.
 */
private fun MainActivity.updateImam(repository: RemoteRepository, versionData: Int, imams: List<String>, index: Int, target: UpdateTarget) {
    /**
     * The run ends either when every book is done or when a stop was asked for. Only the first
     * case counts as complete, so a stop pressed during the last book still counts as complete.
     */
    if (index >= imams.size || dataUpdate.stopped) {
        finishDataUpdate(target, index >= imams.size)
        return
    }
    val imam = imams[index]
    /**
     * Progress is shown before the fetch. The bar therefore reflects the books finished before
     * this one.
     */
    showUpdateProgress(imam, index, imams.size)
    repository.getDataMapingByImam(imam, versionData, object : CallbackContext() {
        override fun success(value: Any?) {
            // Any answer that is not a MappingByImamResponse ends the whole run as failed.
            val mapping = value as? MappingByImamResponse
            if (mapping == null) {
                failDataUpdate("GetDataMapingByImam $imam")
                return
            }
            // The first book's answer fills in the version and release date when the server did
            // not name them. Later books do not overwrite them.
            if (target.versi == null) mapping.versiondata?.let { target.versi = it.toString() }
            if (target.releaseDate == null) target.releaseDate = mapping.releasedate
            // For example, 12 bab + 3 kitab + 40 tema rows give 55, which is added to rowsDone
            // once the book is written.
            val rows = (mapping.alldatabab?.size ?: 0) + (mapping.alldatakitab?.size ?: 0) + (mapping.alldatatema?.size ?: 0)
            // The end of each book's write chain. It counts the book's rows, then moves on to the
            // next index.
            val next = object : CallbackContext() {
                override fun success(strValue: String?) {
                    dataUpdate.rowsDone += rows
                    updateImam(repository, versionData, imams, index + 1, target)
                }
            }
            // Rebuilding the tables needs all three lists. If any list is null or empty, the
            // tables are kept and rows are written one by one.
            val complete = !mapping.alldatabab.isNullOrEmpty() && !mapping.alldatakitab.isNullOrEmpty() &&
                    !mapping.alldatatema.isNullOrEmpty()
            when {
                // A book with no rows goes directly to the next book.
                rows == 0 -> next.success(mapping.releasedate)
                // Dropping and creating the tables happens before any row of this book is written.
                versionData <= 0 && complete -> dropandcreateBab(imam, object : CallbackContext() {
                    override fun success() {
                        execDataBab(imam, mapping, versionData, next)
                    }
                })
                // Rows are updated or added one by one from any version above 0.
                else -> execDataBab(imam, mapping, if (versionData > 0) versionData else (mapping.versiondata ?: 1).coerceAtLeast(1), next)
            }
        }

        // A failed fetch stops the whole run. Books written earlier keep their new rows.
        override fun error(value: String?) {
            failDataUpdate(value)
        }
    })
}

/** Drops and creates databab_<imam>; DropAndCreateBabDoneCallback goes on with the kitab table. */
private fun MainActivity.dropandcreateBab(imam: String, cb: CallbackContext) {
    // Both statements are queued on one transaction, and the queue runs at tx.run.
    val tx = SQLiteTransaction(database!!)
    // The table name comes from updateImam's imam, which passed bookKey in every caller.
    tx.executeSql("DROP TABLE IF EXISTS databab_$imam", JSONArray(), DropAndCreateBabSuccessCallback(this, imam))
    tx.executeSql(
        "CREATE TABLE databab_$imam (ID_Kitab INTEGER, ID_Bab INTEGER, Bab_Indonesia TEXT, Bab_Arab TEXT, Bab_English TEXT, " +
                "Keterangan_Bab_Arab TEXT, Keterangan_Bab_Indo TEXT, Keterangan_Bab_English TEXT)",
        JSONArray(), DropAndCreateBabSuccessCallback(this, imam)
    )
    // cb is not called here. It is passed to DropAndCreateBabDoneCallback, which continues the
    // chain.
    tx.run(DropAndCreateBabDoneCallback(this, imam, cb))
}

/** Drops and creates datakitab_<imam>; DropAndCreateKitabDoneCallback goes on with deleteTema. */
fun MainActivity.dropandcreateKitab(imam: String, cb: CallbackContext) {
    val tx = SQLiteTransaction(database!!)
    // This is the same queued pattern as dropandcreateBab, for the kitab table.
    tx.executeSql("DROP TABLE IF EXISTS datakitab_$imam", JSONArray(), DropAndCreateKitabSuccessCallback(this, imam))
    tx.executeSql(
        "CREATE TABLE datakitab_$imam (ID_Kitab INTEGER, Kitab_Indonesia TEXT, Kitab_Arab TEXT, Kitab_English TEXT)",
        JSONArray(), DropAndCreateKitabSuccessCallback(this, imam)
    )
    tx.run(DropAndCreateKitabDoneCallback(this, imam, cb))
}

/** Empties tema_<imam>, then cb.success (the tables are ready for the new rows). */
fun MainActivity.deleteTema(imam: String, cb: CallbackContext) {
    val tx = SQLiteTransaction(database!!)
    // The tema table is only emptied, not recreated, so its columns stay as they are.
    tx.executeSql("DELETE FROM tema_$imam", JSONArray(), ExecDataCallback())
    tx.run(object : SQLiteCallback() {
        override fun success() {
            cb.success()
        }

        override fun error(message: String) {
            // The base error handling runs first, then the failure is passed on to the caller's
            // cb.
            super.error(message)
            cb.error(message)
        }
    })
}

/** Writes the bab rows; ExecDataBabCallback goes on with execDataKitab. */
private fun MainActivity.execDataBab(imam: String, mapping: MappingByImamResponse, versionData: Int, cb: CallbackContext) {
    // A null list is written as an empty one. The callback still receives the same dataBab.
    val dataBab = mapping.alldatabab ?: emptyList()
    // The callback carries mapping and versionData, so the kitab step can follow with the same
    // version.
    SQLiteTransactionv2(database!!).runDataBab(dataBab, imam, versionData,
        ExecDataBabCallback(this, imam, dataBab, mapping, versionData, cb))
}

/** Writes the kitab rows; ExecDataKitabCallback goes on with execDataTema. */
fun MainActivity.execDataKitab(imam: String, mapping: MappingByImamResponse, versionData: Int, cb: CallbackContext) {
    // This is the second step of the chain; the tema step follows through ExecDataKitabCallback.
    val dataKitab = mapping.alldatakitab ?: emptyList()
    SQLiteTransactionv2(database!!).runDataKitab(dataKitab, imam, versionData,
        ExecDataKitabCallback(dataKitab, imam, this, mapping, versionData, cb))
}

/** Writes the tema rows; ExecDataTemaCallback hands the release date to cb. */
fun MainActivity.execDataTema(imam: String, mapping: MappingByImamResponse, versionData: Int, cb: CallbackContext) {
    // This is the last step. ExecDataTemaCallback ends in cb, which is next in updateImam.
    val dataTema = mapping.alldatatema ?: emptyList()
    SQLiteTransactionv2(database!!).runDataTema(dataTema, imam, versionData,
        ExecDataTemaCallback(this, imam, dataTema, cb, mapping))
}

/** The progress dialog of an update started outside the update page. */
private fun MainActivity.showUpdateDialog() {
    // The layout is inflated with no parent, because the dialog becomes its container.
    val view = layoutInflater.inflate(R.layout.dialog_progress_update, null)
    val dialog = Dialog(this)
    dialog.setContentView(view)
    // The dialog cannot be dismissed by the user. Only endDataUpdate closes it.
    dialog.setCancelable(false)
    view.findViewById<View>(R.id.mTutup).setOnClickListener { stopDataUpdate() }
    // The button starts hidden unless the run is currently cancelable.
    view.findViewById<View>(R.id.mTutup).visibility = cancelVisibility()
    dialog.show()
    // dataUpdate.dialog is stored after show, so cancelButtons and showUpdateProgress can reach
    // the dialog's views.
    dataUpdate.dialog = dialog
    // mViewUpdate now refers to the dialog's view rather than the update page.
    mViewUpdate = view
}

/**
 * Shows which book is being written. The bar counts pages of 30 items of the total on offer, or
 * books when no total is known.
 */
private fun MainActivity.showUpdateProgress(imam: String, index: Int, count: Int) {
    // The book's name is used when it is known, otherwise the raw imam key. The position is
    // 1-based, e.g. index 2 of 9 shows as 3 of 9.
    val text = getString(R.string.update_progress, getBuku(imam)?.buku ?: imam, index + 1, count)
    val max: Int
    val done: Int
    if (dataUpdate.total > 0) {
        max = dataUpdate.maxPage.coerceAtLeast(1)
        // For example, with maxPage 5 and rowsDone 95, done = 95/30 = 3. The value is capped at
        // max so it never runs past the bar's end.
        done = (dataUpdate.rowsDone / 30).coerceAtMost(max)
    } else {
        // Without a total the bar counts books. Book index 2 of 9 shows 2 of 9 finished.
        max = count.coerceAtLeast(1)
        // The values are computed before the UI-thread hop, so both the dialog and the page show
        // the same numbers.
        done = index
    }
    runOnUiThread {
        dataUpdate.dialog?.let {
            it.findViewById<TextView>(R.id.tvProgress).text = text
            val bar = it.findViewById<ProgressBar>(R.id.progressUpdate)
            bar.max = max
            bar.progress = done
        }
        updatePageView()?.let {
            it.findViewById<TextView>(R.id.mText).text = text
            val bar = it.findViewById<LinearProgressIndicator>(R.id.progressBar)
            bar.max = max
            bar.progress = done
        }
    }
}

/**
 * The end of a run. A complete run of the whole data makes its version the installed one
 * (dataVersion, releaseDate, preferences currentLocoVersi/locoVersi); a stopped run keeps the
 * installed version.
 */
private fun MainActivity.finishDataUpdate(target: UpdateTarget, complete: Boolean) {
    runOnUiThread {
        // The version is stored only for a complete all-books run with a known version. A
        // single-book run leaves dataVersion as it is.
        if (complete && target.wholeData && target.versi != null) {
            dataVersion = target.versi!!
            target.releaseDate?.let { releaseDate = it }
            // Both preferences get the same version, so a later update() compares against it.
            userLocalData!!.storeKeyValue("currentLocoVersi", target.versi)
            userLocalData!!.storeKeyValue("locoVersi", target.versi)
        }
        // endDataUpdate runs before the popup, so the run counts as ended by the time its result
        // shows.
        endDataUpdate()
        updatePageView()?.let {
            it.findViewById<View>(R.id.mnProgress).visibility = View.GONE
            if (complete) {
                it.findViewById<View>(R.id.mnUpdateBerhasil).visibility = View.VISIBLE
                // The version text changes only when a version is known.
                target.versi?.let { versi -> it.findViewById<TextView>(R.id.mVersi).text = getString(R.string.version_data) + versi }
            }
        }
        // A stopped run puts the start button back, so the update can be started again.
        if (!complete) resetUpdatePage()
        showUpdateResult(getString(if (complete) R.string.update_berhasil else R.string.update_dihentikan))
    }
}

/** A failed run (no answer from the server): nothing more is written and the installed version stays. */
private fun MainActivity.failDataUpdate(message: String?) {
    // Only the message is logged. The rows already written stay in the database.
    Log.d("UPDATE", "failed: $message")
    runOnUiThread {
        // The run is ended the same way as a finished one, but no version is recorded.
        endDataUpdate()
        resetUpdatePage()
        showUpdateResult(getString(R.string.update_gagal))
    }
}

private fun MainActivity.endDataUpdate() {
    // Clearing running lets update and preStartService start a new run.
    dataUpdate.running = false
    // When the dialog is null nothing needs dismissing; either way the field ends up null.
    dataUpdate.dialog?.dismiss()
    dataUpdate.dialog = null
    // No update view stays registered once the run has ended.
    mViewUpdate = null
}

/** The update page as before the update: its notice and button back, no progress. */
private fun MainActivity.resetUpdatePage() {
    // Does nothing when the update page is not open.
    updatePageView()?.let {
        it.findViewById<View>(R.id.mnProgress).visibility = View.GONE
        it.findViewById<View>(R.id.tvUpdate).visibility = View.VISIBLE
        it.findViewById<View>(R.id.mUpdate).visibility = View.VISIBLE
    }
}

/** The outcome of an update (popup_update). */
private fun MainActivity.showUpdateResult(message: String) {
    // No popup is shown once the activity is finishing.
    if (isFinishing) return
    val view = layoutInflater.inflate(R.layout.popup_update, null)
    val dialog = Dialog(this)
    dialog.setContentView(view)
    // The popup carries the message it was given. Its button only closes it.
    view.findViewById<TextView>(R.id.mMessage).text = message
    view.findViewById<View>(R.id.mOk).setOnClickListener { dialog.dismiss() }
    dialog.show()
}

// ---- SQLitePlugin: the statements of the data update ----

/**
 * The open database, as SQLitePlugin's extensions (SQLitePluginKitab, SQLitePluginTemaFinish)
 * name it; it is SQLitePlugin.db.
 */
var SQLitePlugin.db: SQLiteDatabase?
    get() = SQLitePlugin.db
    set(value) {
        // Instances share the one static SQLitePlugin.db, so every instance reads and writes the
        // same database.
        SQLitePlugin.db = value
    }

/**
 * Runs one statement with its parameters bound by type. With no callback a failure is thrown to
 * the caller (the update blocks report it); with one it goes to cb.error.
 */
fun SQLitePlugin.executeSqlStatementQuery(db: SQLiteDatabase?, sql: String, params: JSONArray, cb: SQLiteCallback?) {
    try {
        // An unopened database fails with an exception here. That is then thrown or reported like
        // any other failure below.
        val statement = db!!.compileStatement(sql)
        // SQLite parameters are numbered from 1, hence i + 1.
        for (i in 0 until params.length()) {
            // Int and Long bind as integers, other numbers as reals and everything else as text.
            // For example, 3 binds as 3L and 2.5 binds as a double.
            when (val value = params.opt(i)) {
                null, JSONObject.NULL -> statement.bindNull(i + 1)
                is Int, is Long -> statement.bindLong(i + 1, (value as Number).toLong())
                is Number -> statement.bindDouble(i + 1, value.toDouble())
                else -> statement.bindString(i + 1, value.toString())
            }
        }
        // The statement is run for its effect only; any rows it could return are not read.
        statement.execute()
        statement.close()
        cb?.success()
    } catch (e: Exception) {
        // With no callback the exception reaches the caller, which can end its own transaction.
        if (cb == null) throw e
        cb.error(e.message.toString())
    }
}

/*
 * The writes run on the main thread: the blocks below end their transaction from
 * Dispatchers.Main, and a transaction belongs to the thread that began it.
 */

/** Writes bab rows into databab_<imam> in one transaction (executeSqlBabBlock ends it). */
fun SQLitePlugin.executeSQLBab(imam: String, dataBab: List<*>, versionData: Int, cb: SQLiteCallback) {
    // Begins the transaction on the main thread, which is also the thread the block functions use
    // to end it.
    CoroutineScope(Dispatchers.Main).launch {
        try {
            db!!.beginTransaction()
        } catch (e: Exception) {
            // When the transaction cannot begin, the error is reported and no rows are written.
            cb.error(e.message.toString())
            return@launch
        }
        // Elements that are not AlldatababItem are dropped before writing. The plugin itself is
        // passed along so the block can run its statements.
        executeSqlBabBlock(versionData, imam, dataBab.filterIsInstance<AlldatababItem>(), StringBuilder(), ArrayList(), this@executeSQLBab, cb)
    }
}

/** Writes kitab rows into datakitab_<imam> in one transaction, committed when runKitabUpdate is done. */
fun SQLitePlugin.executeSQLKitab(imam: String, dataKitab: List<*>, versionData: Int, cb: SQLiteCallback) {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            // The kitab writes follow the same pattern, but here the wrapping callback below ends
            // the transaction.
            db!!.beginTransaction()
        } catch (e: Exception) {
            reportKitabError(cb, e)
            return@launch
        }
        runKitabUpdate(versionData, imam, dataKitab.filterIsInstance<AlldatakitabItem>(), StringBuilder(), ArrayList(),
            object : SQLiteCallback() {
                override fun success() {
                    // On success, commitKitabTransaction closes the transaction before the
                    // caller's cb is told.
                    commitKitabTransaction(cb)
                }

                override fun error(message: String) {
                    // The transaction is ended before the error is reported, so the database is
                    // not left inside it.
                    db!!.endTransaction()
                    cb.error(message)
                }
            })
    }
}

/** Writes tema rows into tema_<imam> in one transaction, finished when the rows are written. */
fun SQLitePlugin.executeSQLTema(imam: String, dataTema: List<*>, versionData: Int, cb: SQLiteCallback) {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            db!!.beginTransaction()
        } catch (e: Exception) {
            // A failure to begin goes through reportTemaError, and nothing is written.
            reportTemaError(cb, e)
            return@launch
        }
        executeSQLTemaCoroutine(versionData, imam, dataTema.filterIsInstance<AlldatatemaItem>(), StringBuilder(), ArrayList(),
            this@executeSQLTema, object : SQLiteCallback() {
                override fun success() {
                    // On success, finishTema closes the transaction and then reports to cb.
                    finishTema(cb)
                }

                override fun error(message: String) {
                    // On failure the transaction is ended here, before cb.error.
                    db!!.endTransaction()
                    cb.error(message)
                }
            })
    }
}
