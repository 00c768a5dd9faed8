/*
 * Serves the hadith reader from the local database. previewHadits checks the book key, wires the
 * bookmark icons and header of a FragmentKitab, and loads the book and chapter names on a
 * main-thread coroutine. It then queues the texts and grades in one SQLiteTransaction, whose
 * callback fills the page. The other helpers read single rows (text, chapter, fawaid, narrators,
 * chains) and hand them back as return values, as suspend results on the IO dispatcher, or through
 * a CallbackContext. The grading-source map is one shared JSONObject filled under its own lock,
 * and the copy-lock and copy-monitor calls share one ServerSearchRequest kept on the activity.
 */
package com.talberex.hadits

import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// The reader's side of MainActivity: loading a hadith into a FragmentKitab page, its book and
// chapter names, fawaid, other numbering, the chain of narrators and the copy lock.

/** Table names are built from the imam key, so only a plain book key may reach the SQL. */
private fun isBookKey(imam: String?): Boolean =
    imam != null && imam != "pro" && imam.matches(Regex("[a-z]+")) && MainActivity.haditsSetting.opt(imam) is DataBuku

/**
 * The shape executeSQL answers with; it is used wherever the database is missing or gives null, so
 * callers can still read "rows" as an empty array.
 */
private fun emptyRows(): JSONObject = JSONObject().put("rows", JSONArray())

/**
 * Loads hadith [noHadits] of [imam] into a reader page. The header and the bookmark icons are set
 * here and the book and chapter names load alongside; the texts and grades go through
 * PreviewHaditsCallback (PreviewHaditsSuccessRunnable), after which PreviewHaditsLoadRunnable
 * loads the bookmark, note, highlights, other numbering, related hadiths and fawaid. An unknown
 * book shows the blank state.
 */
fun MainActivity.previewHadits(fragment: FragmentKitab, imam: String?, noHadits: Int) {
    val view = fragment.localView
    // A page without its view, or a key that isBookKey rejects, never reaches the SQL below; the
    // blank state is shown instead.
    if (!isBookKey(imam) || view == null) {
        hideLoading()
        showTodoWhenBlank()
        return
    }
    // isBookKey has already proven that imam is non-null and maps to a DataBuku, so the !! and the
    // cast cannot fail here.
    val dataBuku = MainActivity.haditsSetting.get(imam!!) as DataBuku
    // The load runs only while the map is empty; after one read with a database the map holds at
    // least one entry, so later previews skip it.
    if (MainActivity.derajatSumber.length() == 0) loadDerajatSumber()

    // The plain icon bookmarks the hadith, the yellow one (shown while bookmarked) removes it.
    val grade = view.findViewById<ImageView>(R.id.gradeHdt)
    val gradeYellow = view.findViewById<ImageView>(R.id.gradeHdt2)
    grade.setOnClickListener(PreviewBookmarkClick(fragment))
    gradeYellow.setOnClickListener(PreviewUnmarkClick(fragment))

    fragment.hdrTitle = view.findViewById(R.id.hdrTitle)
    // The number is shown at once; the subtitle (ttNoLain) and chapter (tvBab) views are only kept
    // on the fragment here, for the later steps to fill.
    fragment.hdrTitle!!.text = getString(R.string.hadits_no) + " " + noHadits
    fragment.ttNoLain = view.findViewById(R.id.hdrSubTitle)
    fragment.tvBab = view.findViewById(R.id.tvBab)

    // Both names load in order on the main dispatcher; a failure in either is only logged, so the
    // text query below goes on regardless.
    CoroutineScope(Dispatchers.Main).launch {
        try {
            fragment.loadNamaKitab()
            fragment.loadNamaBab()
        } catch (e: Exception) {
            ErrorLog("Hadits", "nama kitab/bab $imam $noHadits: ${e.message}")
        }
    }

    // Isi_English is only selected where the table has it (adaEnglish, from the open chain); the
    // page shows it in English only when it has it.
    fragment.adaEnglish = userLocalData!!.getBooleanKeyValue("adaEnglish")
    // When the flag is off, the column is replaced by the literal text 'null', the same marker
    // that getHadits and cariTema treat as no English.
    val english = if (fragment.adaEnglish) "a.Isi_English" else "'null' AS Isi_English"
    // imam is spliced into the grade table's name (bukhari gives derajat_bukhari), which is why
    // isBookKey allows only lowercase letters; the values go as bound parameters. The LEFT OUTER
    // JOIN keeps an ungraded hadith, with a null Derajat and IdSumber.
    val sql = "SELECT a.Isi_Arab, a.Isi_Indonesia, $english, e.Derajat, e.IdSumber FROM had_agregat a " +
            "LEFT OUTER JOIN derajat_$imam e ON e.NoHdt = a.NoHdt WHERE a.imam = ? AND a.NoHdt = ?"
    val transaction = SQLiteTransaction(database!!)
    transaction.executeSql(sql, JSONArray().put(imam).put(noHadits), PreviewHaditsCallback(fragment, dataBuku, grade, gradeYellow))
    // run(null) executes the queued statement; the result reaches the page only through
    // PreviewHaditsCallback.
    transaction.run(null)
}

/** Source Id -> the grading source's name, for "<grade> menurut <source>". */
private val derajatSumberMap = JSONObject()

/**
 * The grading sources by IdSumber (as text), named up to the first comma as in dataSumber; the
 * empty Id of an ungraded hadith names no source. Filled by loadDerajatSumber.
 */
val MainActivity.Companion.derajatSumber: JSONObject
    get() = derajatSumberMap

/** Fills MainActivity.derajatSumber from the sumber table. */
fun MainActivity.loadDerajatSumber() {
    // With no database or no rows nothing is loaded; the map stays empty, and the next preview
    // tries again.
    val rows = database?.executeSQL("SELECT Id, Sumber FROM sumber", JSONArray())?.optJSONArray("rows") ?: return
    // The puts happen under the map's own lock, so two loads don't interleave.
    synchronized(derajatSumberMap) {
        derajatSumberMap.put("", "")
        for (i in 0 until rows.length()) {
            val row = rows.optJSONObject(i)
            // Only the text before the first comma is kept: a Sumber of "X, vol 2" is stored as
            // "X".
            derajatSumberMap.put(row.optString("Id"), row.optString("Sumber").substringBefore(","))
        }
    }
}

/** Whether a text has Arabic letters (the search text decides which text gets highlighted). */
fun MainActivity.Companion.isProbablyArabic(s: String?): Boolean = FragmentPencarian.isProbablyArabic(s)

/**
 * The translation of a hadith in the app's language (Indonesian where there is no English),
 * without its muallaq part and the narrator brackets; null when the hadith is not found.
 */
suspend fun MainActivity.getHadits(imam: String?, noHdt: Int): String? = withContext(Dispatchers.IO) {
    // A null imam is queried as "" and matches no book key; if several rows match, the first one
    // is used.
    val row = database?.executeSQL("SELECT * FROM had_agregat WHERE imam = ? AND NoHdt = ?", JSONArray().put(imam ?: "").put(noHdt))
        ?.optJSONArray("rows")?.optJSONObject(0) ?: return@withContext null
    val english = row.optString("Isi_English")
    // English is used only for the "en" locale and only when the column holds real text; the
    // literal "null" is how a missing English comes back.
    val text = if (currentLocale == "en" && english.isNotEmpty() && english != "null") english else row.optString("Isi_Indonesia")
    // For example, "[A] said ... # Muallaq # extra" becomes "A said ...".
    text.substringBefore("# Muallaq #").replace("[", "").replace("]", "").trim()
}

suspend fun MainActivity.getNamaKitab(imam: String, noHadits: Int): String? = withContext(Dispatchers.IO) {
    // A key that isBookKey rejects gives null instead of being passed on to namaKitab.
    if (isBookKey(imam)) namaKitab(noHadits, imam) else null
}

/**
 * The chapter name of a hadith in the current language (Indonesian where the English or Arabic
 * name is empty); null when the hadith has no chapter.
 */
suspend fun MainActivity.getNamaBab(imam: String, noHadits: Int): String? = withContext(Dispatchers.IO) {
    // Same guard as getNamaKitab: the key becomes part of the tema_ and databab_ table names.
    if (!isBookKey(imam)) return@withContext null
    // Only the first matching chapter is read; a hadith without a tema row gives null.
    val row = database?.executeSQL(
        "SELECT c.Bab_Indonesia, c.Bab_Arab, c.Bab_English FROM tema_$imam a " +
                "INNER JOIN databab_$imam c ON a.ID_Bab = c.ID_Bab WHERE a.NoHdt = ?", JSONArray().put(noHadits)
    )?.optJSONArray("rows")?.optJSONObject(0) ?: return@withContext null
    val indonesia = row.optString("Bab_Indonesia")
    // bahasa "eng" or "arb" picks that column and falls back to Indonesian when it is empty or the
    // text "null"; any other value gives Indonesian.
    when (bahasa) {
        "eng" -> row.optString("Bab_English").takeIf { it.isNotEmpty() && it != "null" } ?: indonesia
        "arb" -> row.optString("Bab_Arab").takeIf { it.isNotEmpty() && it != "null" } ?: indonesia
        else -> indonesia
    }
}

/** The fawaid (lessons) of a hadith, "" when it has none. */
fun MainActivity.fetchFawaid(imam: String, noHadits: Int): String {
    // A missing database, no row, or the literal text "null" all give "".
    val row = database?.executeSQL("SELECT fawaid FROM fawaid WHERE imam = ? AND NoHdt = ?", JSONArray().put(imam).put(noHadits))
        ?.optJSONArray("rows")?.optJSONObject(0) ?: return ""
    val fawaid = row.optString("fawaid")
    return if (fawaid == "null") "" else fawaid
}

/**
 * A translation as a list row shows it: the part before "# Muallaq #", with the narrator
 * brackets dropped. It adds no markup of its own: the browse lists and the related hadiths set it
 * as plain text, the search results run it (with their own highlight tags) through fromHtml. A
 * missing text ("" or "null") gives "", so callers can fall back to another language.
 */
fun MainActivity.cariTema(text: String): String {
    if (text.isBlank() || text == "null") return ""
    return text.substringBefore("# Muallaq #").replace("[", "").replace("]", "").trim()
}

/** The source index FragmentKitab resets when its page is left (4 to 6 go back to 0). */
fun MainActivity.getSUMBER(): Int = SUMBER

/**
 * Stores the index that getSUMBER hands back; no range check is made here.
 */
fun MainActivity.setSUMBER(sumber: Int) {
    SUMBER = sumber
}

/** The reader's place: hadith [no] of the [total] of the open book. */
fun MainActivity.setHaditsPosition(total: Int, no: Int) {
    // Both values are stored as given; nothing checks that no lies within total.
    totalHadits = total
    noHadits = no
}

/** The other numbering of the open hadith ("versi ..."), as the subtitle shows it. */
fun MainActivity.setNoLaen(noLaen: String?) {
    // A null numbering is kept as "", so noLaen never holds null.
    this.noLaen = noLaen ?: ""
}

/**
 * Records an analytics event about a hadith ("Buka", "Share", "Catatan", "limit_copy_text" ...):
 * to the event logger and, as addEvent, to the server. a and b, when given, qualify the event.
 */
fun MainActivity.gaLogEvent(category: String, imam: String?, noHdt: String, a: String, b: String) {
    // Empty parts are dropped before joining: ("Share", "", "wa") gives "Share_wa", and ("Buka",
    // "", "") gives "Buka".
    val event = listOf(category, a, b).filter { it.isNotEmpty() }.joinToString("_")
    fbLogger?.logEvent(event)
    // A signed-out user is sent with an empty name.
    val user = if (userLocalData?.userLoggedIn == true) userLocalData!!.loggedUser.username else ""
    // noHdt goes to the server as given, but the callback gets it as a number, or 0 when it isn't
    // one.
    serverRequest?.CallDataInBackground("addEvent", JSONArray().put(user).put(event).put(imam ?: "").put(noHdt),
        AddEventCallback(event, this, imam, noHdt.toIntOrNull() ?: 0))
}

/**
 * Logs only to the local event logger, with no server event, unlike gaLogEvent.
 */
fun MainActivity.logfbLogger(event: String) {
    fbLogger?.logEvent(event)
}

/** The narrator with code [kode] ({rows:[row]}, no rows when unknown); cb gets the same answer. */
fun MainActivity.getPerawi(kode: String, cb: CallbackContext): JSONObject {
    // With no database the empty rows shape stands in, so cb.success is always called with the
    // returned object.
    val result = database?.executeSQL("SELECT * FROM rawi WHERE Kode_Rawi = ?", JSONArray().put(kode)) ?: emptyRows()
    cb.success(result)
    return result
}

/**
 * The code of the [index]-th narrator (1 to 10, as bracketed in the translation) in the first
 * chain of a hadith, as Kode_Rawi; no rows where the chain has none.
 */
fun MainActivity.getKodePerawi(index: String, noHadits: String, imam: String): JSONObject {
    // The index picks a column J1 to J10 by name, so only 1 to 10 reach the SQL; any other or
    // non-numeric index returns no rows without a query.
    val n = index.toIntOrNull()
    if (n == null || n !in 1..10) return emptyRows()
    // NoSanad = 1 limits the lookup to the first chain, and a position holding 0 gives no rows.
    return database?.executeSQL(
        "SELECT J$n AS Kode_Rawi FROM sanad WHERE imam = ? AND NoHdt = ? AND NoSanad = 1 AND J$n <> 0",
        JSONArray().put(imam).put(noHadits)
    ) ?: emptyRows()
}

/** The scholars' comments on narrator [kode] ({rows:[{Ulama, Koment}]}), given to cb on the main thread. */
fun MainActivity.getKomentarImam(kode: String, cb: CallbackContext) {
    // The query runs on the IO dispatcher, and the callback is moved back to the UI thread.
    CoroutineScope(Dispatchers.IO).launch {
        val result = database?.executeSQL("SELECT Ulama, Koment FROM komentar_ulama WHERE Kode_Rawi = ?", JSONArray().put(kode))
            ?: emptyRows()
        runOnUiThread { cb.success(result) }
    }
}

/** Shows chain [sanad] (NoSanad) of a hadith in the page that asked for it. */
fun MainActivity.previewJalur(imam: String, noHadits: Int, fragment: SanadPreviewer, sanad: Int) {
    // When the chain is not found nothing happens; the fragment is only called with a found row.
    val row = database?.executeSQL(
        "SELECT * FROM sanad WHERE imam = ? AND NoHdt = ? AND NoSanad = ?",
        JSONArray().put(imam).put(noHadits).put(sanad)
    )?.optJSONArray("rows")?.optJSONObject(0) ?: return
    fragment.previewJalur(row)
}

/**
 * The chains of narrators of a hadith in a bottom sheet, one page per chain (AdapterPagerSanad).
 * Without pro the third page is the upgrade page and the sheet ends there.
 */
fun MainActivity.bottomSheetSanad(fragment: Fragment, imam: String, noHadits: Int) {
    // The chains are counted first; a missing database counts as 0 and shows the empty message.
    val count = database?.executeSQL("SELECT COUNT(*) AS jumlah FROM sanad WHERE imam = ? AND NoHdt = ?", JSONArray().put(imam).put(noHadits))
        ?.optJSONArray("rows")?.optJSONObject(0)?.optInt("jumlah") ?: 0
    if (count == 0) {
        showMessage(getString(R.string.app_name_v2), getString(R.string.sanad_kosong))
        return
    }
    logger("v_sanad_hadits", "view")
    // For example, 5 chains without pro give 3 pages, and with pro all 5; 3 or fewer chains are
    // all paged either way.
    val pages = if (!isPro && count > 3) 3 else count

    // The view is inflated against scrollView only for its layout params and is not attached
    // (false); the dialog takes it.
    val view = layoutInflater.inflate(R.layout.layout_sanad, scrollView, false)
    val dialog = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)
    dialog.setContentView(view)
    val pager = view.findViewById<ViewPager2>(R.id.pager_sanad)
    pager.adapter = AdapterPagerSanad(fragment, pages, imam, noHadits, this)
    // Tabs are numbered from 1: position 0 is labelled with sanad_ke and the number 1.
    TabLayoutMediator(view.findViewById<TabLayout>(R.id.tab_layour_pager), pager) { tab, position ->
        tab.text = getString(R.string.sanad_ke, position + 1)
    }.attach()
    view.findViewById<View>(R.id.btnClose).setOnClickListener { dialog.dismiss() }
    dialog.setOnDismissListener {
        // Dropping the adapter removes the chain pages from the fragment that holds them.
        pager.adapter = null
        // The reference is cleared only if it still points at this dialog, so dismissing an older
        // sheet does not forget a newer one.
        if (mBottomDialogSanad === dialog) mBottomDialogSanad = null
    }
    // The dialog is stored before it is shown, so the dismiss listener can compare against it.
    mBottomDialogSanad = dialog
    dialog.show()
    // The container's background is cleared only after show, and only when the design_bottom_sheet
    // frame is found.
    dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.background = null
}

/** What the copy and play locks are asked for: "all" for a bundle subscriber, else whether pro. */
private fun MainActivity.lockPlan(): String {
    // Only the two bundle subscription products give "all"; any other product, or none, gives
    // "true" or "false" from isPro.
    val product = userLocalData?.getPurchaseProduct()
    return if (product == "com.talberex.hadits.bundle.pro.monthly" || product == "com.talberex.hadits.bundle.pro.yearly") "all"
    else isPro().toString()
}

/**
 * A null ANDROID_ID is sent as "".
 */
private fun MainActivity.deviceId(): String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/**
 * Created once and kept in serversearchRequest, the same field the search side's searchRequest
 * fills.
 */
private fun MainActivity.searchServer(): ServerSearchRequest {
    if (serversearchRequest == null) serversearchRequest = ServerSearchRequest(this)
    return serversearchRequest!!
}

/**
 * Asks the server again whether copying and sharing are locked for this user (after each copy
 * or share is recorded), and keeps the answer in userLocalData.isLock: the next copy goes
 * straight through only while it is false. An unreadable answer leaves the lock as it was.
 */
fun MainActivity.checkCopyLock() {
    val email = if (userLocalData?.userLoggedIn == true) userLocalData!!.loggedUser.username else ""
    val params = JSONArray().put(email).put(deviceId()).put(lockPlan())
    searchServer().CallDataInBackground(params, "/ApiCeklockcopyuser", object : CallbackContext() {
        override fun success(value: JSONObject?) {
            try {
                // A reply without "result" returns at once and leaves the lock as it was; a result
                // that isn't JSON is caught and logged.
                val result = JSONObject(value?.optString("result") ?: return)
                // A result without lock_user counts as locked (the default is true).
                userLocalData?.setLock(result.optBoolean("lock_user", true))
            } catch (e: Exception) {
                ErrorLog("trackdcopyuser", "cek lock: ${e.message}")
            }
        }

        override fun error(value: String?) {
            // A failed request only logs, so isLock keeps its last value.
            ErrorLog("trackdcopyuser", "cek lock: $value")
        }
    })
}

/** Records a copy or text share of [length] characters of a hadith on the server. */
fun MainActivity.insertMonitorCopy(email: String?, imam: String?, noHdt: String, length: String, isPro: String) {
    // The parameters go in a fixed order (email, imam, number, length, isPro, device id), with
    // nulls sent as "".
    val params = JSONArray().put(email ?: "").put(imam ?: "").put(noHdt).put(length).put(isPro).put(deviceId())
    // Only error is overridden here, so the server's reply to a successful record is not read.
    searchServer().CallDataInBackground(params, "/MonitorCopyApiView", object : CallbackContext() {
        override fun error(value: String?) {
            ErrorLog("trackdcopyuser", "monitor copy: $value")
        }
    })
}
