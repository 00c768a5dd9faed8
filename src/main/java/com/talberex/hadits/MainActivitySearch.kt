/*
 * Searches the hadiths, locally and online. searchHadits stores the query and language and opens
 * the results page, which then calls findHadits page by page. A number goes to findNumber over
 * had_agregat; other text goes to a full-text MATCH on hadits_all in one SQLiteTransaction, which
 * on the first page first collects every matching rowid for the count line. The rows reach
 * FragmentPencarian through StartFindCallback or filterSearchResponse, and pageCari moves on only
 * after a page is handed over. The online path posts to the search API through one shared
 * ServerSearchRequest and reads each hit back from the local data, while showFilter and
 * resetFilter keep the shared imam and grade sets that both paths filter by.
 */
package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.view.Menu
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

// The search side of MainActivity: the local full-text search over hadits_all and its filters,
// the number lookup, the online ("Sultan") search through the search API, the click record and
// the network checks.

/** Rows of one page of the local search; the results page asks for the next page at its end. */
private const val SEARCH_PAGE_SIZE = 20

/** Hits of one page of the online list (the results page pages it by 100). */
private const val ONLINE_PAGE_SIZE = 100

/** The search API's address, as ServerSearchRequest posts to it. */
private const val SEARCH_SERVER = "https://search.hadisapp.example/hadis/"

/** The marks an online result carries around a found word in "_formatted" (the page recolours them). */
private const val FOUND_START = "<span style='background-color:#a19204'><font color='#ffffff'>"
private const val FOUND_END = "</font></span>"

/**
 * The nine imam keys. imamCondition compares the checked set's size with this list to decide
 * whether to narrow, and resetFilter rebuilds the full set from it.
 */
private val ALL_IMAM = listOf("bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah", "malik", "ahmad", "darimi")
/**
 * The four grade keys; resetFilter rebuilds from this list and showFilter compares against its
 * size.
 */
private val ALL_DERAJAT = listOf("shahih", "hasan", "dhaif", "lainnya")

/**
 * Digits only, across the whole string: "123" is a number search, while "12a" or " 12" is not.
 */
private val NUMBER = Regex("^[0-9]+$")

/** The key under which a first page of the local search carries the rows of every match. */
private const val MATCH_COUNT = "matchCount"

/**
 * Opens the results page for [search] in the language chosen on the search screen ("id", "arb"
 * or "eng"; the results show and filter texts in it). The callers set the page counter, the
 * selected book (selectedSuggestion) and the filters first. An empty search only says so. [from]
 * is the screen the search came from; every caller passes "" and the search does not need it.
 */
fun MainActivity.searchHadits(search: String, from: String, bahasa: String) {
    // Blank input stops here with a toast; the stored search state is left untouched.
    if (search.isBlank()) {
        Toast.makeText(this, R.string.empty_keyword, Toast.LENGTH_SHORT).show()
        return
    }
    // The trimmed text and the language are stored, and the temporary result buffer is emptied,
    // before setActivePage opens the results page.
    searchText = search.trim()
    this.bahasa = bahasa
    tmpSearchData = JSONArray()
    setActivePage("pencarian")
}

/**
 * One page of the local search for [search] into [fragment]. A number looks up that hadith number
 * in every book; any other text is matched word by word (each as a word start) against the
 * full-text table hadits_all, in the column of the search language (Arabic script: Isi_Arab when
 * it has harakat, else Isi_Arab_Gundul; "eng": Isi_English; else Isi_Indonesia). The selected
 * book and fewer than nine checked imams narrow the query; the grades and the book data are
 * joined and filtered by StartFindCallback / StartFindResultHandler (dataSearchFilter).
 *
 * pageCari is the page to load (below 1: the first); it is set to the next page once a page has
 * been handed over. The first page also counts every match; the count goes with the page and is
 * shown once the page is (filterSearchResponse), so the page's own row count does not replace
 * it. An empty first page goes on to the muallaq passages (FragmentPencarian.setData); an empty
 * later page adds nothing. The first load of a search, when there is a network, also asks Sultan
 * for the page's online section (searchSultan). While the page shows its online list (a
 * subscriber with the search API in reach), a text search's list is read through searchOnline
 * instead. [fromFilter] is where a filtered search came from; every caller passes "".
 */
fun MainActivity.findHadits(fragment: FragmentPencarian, search: String, fromFilter: String, firstLoad: Boolean,
                            isFiltered: Boolean, listCheckedImam: MutableSet<String>, listCheckedDerajat: MutableSet<String>) {
    // A pageCari of 0 (after ResetPageCari) or below becomes 1 and is written back, so the loading
    // page is never below 1.
    val page = if (pageCari < 1) 1 else pageCari
    pageCari = page
    // A new search (its first page) starts the page's row buffer afresh; setData reads it.
    if (page == 1) fragment.resetBuffer()
    val query = search.trim()
    // A boxed int, so the callbacks below share one limit value.
    val limit = Ref.IntRef()
    limit.element = SEARCH_PAGE_SIZE
    // Only the first page of a first load asks for the Sultan section; later pages and filtered
    // reloads don't ask again.
    if (firstLoad && page == 1 && isNetworkAvailable()) searchSultan(fragment, query, false)
    // Number searches never take the online list, even while the page shows it.
    if (fragment.isOnline() && !fragment.isLokal() && !query.matches(NUMBER)) {
        // The page shows its online list (LocalSearchRunnable): that list's pages come from the
        // search API, and the page's scrolling asks for the next ones by 100 (searchOnline).
        searchOnline(fragment, query, page)
        return
    }
    // The loading indicator is shown only on the local paths; findNumber hides it when it is done.
    showLoading()

    if (query.matches(NUMBER)) {
        findNumber(fragment, query, page, limit, listCheckedImam, listCheckedDerajat)
        return
    }

    val column = searchColumn(query)
    val terms = searchTerms(query)
    // Each term becomes a quoted prefix query, and full-text search ANDs them together: "sabar
    // ilmu" gives "sabar*" "ilmu*".
    val match = terms.joinToString(" ") { "\"$it*\"" }
    val text = Ref.ObjectRef<String>()
    text.element = match
    val startFind = StartFindCallback(query, limit, listCheckedImam, listCheckedDerajat, firstLoad, isFiltered,
        this, limit, query, text, fragment)
    // Filled by the rowid query, which is queued in the same transaction before the page query, so
    // it is set before that query's callback runs.
    val count = Ref.ObjectRef<JSONArray?>()
    val adapter = MainActivity.findAdapter(object : CallbackContext() {
        override fun success(value: JSONObject?) {
            val rows = value?.optJSONArray("rows") ?: JSONArray()
            // An empty later page marks the end: an empty object goes on, and pageCari is not
            // advanced.
            if (rows.length() == 0 && page > 1) {
                // No further page: StartFindCallback shows nothing for it.
                startFind.success(JSONObject())
                return
            }
            for (i in 0 until rows.length()) {
                val row = rows.optJSONObject(i)
                // Each text gets its found words marked, so local rows carry _formatted just as
                // online results do.
                row.put("_formatted", formattedTexts(row, terms))
            }
            // Only the first page has a count; it travels with the response under MATCH_COUNT,
            // where filterSearchResponse reads it.
            count.element?.let { value?.put(MATCH_COUNT, it) }
            startFind.success(value)
            // The page is advanced only after it has been handed over, so a failed page is asked
            // for again next time.
            pageCari = page + 1
        }

        override fun error(value: JSONObject?) {
            // On error, the first page still gets an empty rows array, like a search without hits,
            // and a later page gets an empty object.
            startFind.success(if (page == 1) JSONObject().put("rows", JSONArray()) else JSONObject())
        }
    })
    // A query with no letters or digits (only punctuation, say) has no terms and is answered as no
    // hits, without touching the database.
    if (terms.isEmpty()) {
        adapter.callbackContext!!.success(JSONObject().put("rows", JSONArray()))
        return
    }

    val params = JSONArray().put(match)
    // imamCondition appends its placeholders and values after the MATCH value, so the parameters
    // stay in the order of the SQL.
    val where = "$column MATCH ?" + imamCondition(listCheckedImam, params)
    // The parameters are copied through toString, so the count query keeps its own array without
    // LIMIT and OFFSET; page 3 gives OFFSET 40.
    val pageParams = JSONArray(params.toString()).put(SEARCH_PAGE_SIZE).put((page - 1) * SEARCH_PAGE_SIZE)
    val tx = SQLiteTransaction(database!!)
    if (page == 1) {
        // Counted before the page is read, so the page's callback can take the count along.
        tx.executeSql("SELECT rowid FROM hadits_all WHERE $where", params, object : SQLiteCallback() {
            override fun success(objects: JSONObject?) {
                count.element = objects?.optJSONArray("rows")
            }
        })
    }
    // The snippet() arguments put <em> tags around the matches and take the column and up to 64
    // tokens for the arabic field.
    tx.executeSql(
        "SELECT imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English, " +
                "snippet(hadits_all, '<em>', '</em>', '...', -1, 64) AS arabic " +
                "FROM hadits_all WHERE $where LIMIT ? OFFSET ?",
        pageParams, FindAdapterExecuteCallback(this, adapter)
    )
    // Runs both queued statements: the count first, then the page.
    tx.run(null)
}

/**
 * A number search: hadith [number] of every book (of the selected book, of the checked imams),
 * titled with the number searched (NoSearch). The rows go through StartFindResultHandler, which
 * gathers them in tmpSearchData, and the page then shows tmpSearchData.
 */
private fun MainActivity.findNumber(fragment: FragmentPencarian, number: String, page: Int, limit: Ref.IntRef,
                                    listCheckedImam: MutableSet<String>, listCheckedDerajat: MutableSet<String>) {
    // The first page already holds every match of the number; a later page adds nothing.
    if (page > 1) {
        // hideLoading is still needed here, because findHadits has already shown the indicator.
        hideLoading()
        return
    }
    val params = JSONArray().put(number)
    // NoHdt is repeated as NoSearch for the result title; the number is matched in every book that
    // isn't narrowed out.
    val sql = "SELECT imam, NoHdt, NoHdt AS NoSearch, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English " +
            "FROM had_agregat WHERE NoHdt = ?" + imamCondition(listCheckedImam, params)
    val text = Ref.ObjectRef<String>()
    text.element = sql
    // Emptied here because StartFindResultHandler gathers the rows into it.
    tmpSearchData = JSONArray()
    CoroutineScope(Dispatchers.Main).launch {
        try {
            // Only the query runs on IO; the handlers and setData run back on the main dispatcher.
            val response = withContext(Dispatchers.IO) { database!!.executeSQL(sql, params) }
            if (response != null) {
                // The count callback gets the raw response, before the filter runs.
                StartFindCountCallback(fragment, this@findNumber).success(response)
                filterSearchResponse(this@findNumber, response, limit, listCheckedImam, listCheckedDerajat,
                    number, number, text, fragment)
            }
            // setData runs even when the response is null and shows whatever tmpSearchData holds.
            // pageCari moves on only when no exception was thrown, while the indicator is hidden
            // either way.
            fragment.setData(tmpSearchData!!, number, false)
            pageCari = page + 1
        } catch (e: Exception) {
            Log.d("Hadits", "search $number: ${e.message}")
        }
        hideLoading()
    }
}

/** The column of hadits_all a search is matched in (see findHadits). */
private fun MainActivity.searchColumn(query: String): String = when {
    // Arabic text chooses between the column with harakat and the plain one; any other text
    // follows the language, with Indonesian as the default.
    FragmentPencarian.isProbablyArabic(query) ->
        if (FragmentPencarian.isWithHarakat(query)) "Isi_Arab" else "Isi_Arab_Gundul"
    bahasa == "eng" -> "Isi_English"
    else -> "Isi_Indonesia"
}

/** The words of a search with everything but letters, digits and Arabic marks taken out. */
private fun searchTerms(query: String): List<String> =
    query.split(Regex("\\s+"))
        .map { word -> word.filter { it.isLetterOrDigit() || Character.getType(it) == Character.NON_SPACING_MARK.toInt() } }
        .filter { it.isNotEmpty() }

/**
 * The narrowing by book for the search SQL: the selected book, and the checked imams when fewer
 * than nine are checked. Their values are added to [params].
 */
private fun MainActivity.imamCondition(listCheckedImam: Set<String>, params: JSONArray): String {
    val condition = StringBuilder()
    if (selectedSuggestion.isNotEmpty()) {
        condition.append(" AND imam = ?")
        params.put(selectedSuggestion)
    }
    // Narrowing applies only when fewer than nine imams are checked; with all nine, no imam
    // condition is added.
    if (listCheckedImam.size < ALL_IMAM.size) {
        condition.append(" AND imam IN (").append(listCheckedImam.joinToString(", ") { "?" }).append(")")
        listCheckedImam.forEach { params.put(it) }
        // With no imam checked, AND 0 makes the condition match no row.
        if (listCheckedImam.isEmpty()) condition.append(" AND 0")
    }
    return condition.toString()
}

/** Marks every word of [text] that starts with one of [terms] as found. */
private fun markFound(text: String, terms: List<String>): String {
    // With nothing to mark, the text comes back unchanged.
    if (text.isEmpty() || terms.isEmpty()) return text
    // The terms are escaped so each is matched literally, and they are joined as alternatives.
    val pattern = terms.joinToString("|") { Regex.escape(it) }
    // The match ignores case. The lookbehind makes it start a word (no letter, digit or mark
    // before it), and the tail runs it to the word's end: the term "sab" in "Kesabaran sabar"
    // marks only "sabar".
    return Regex("(?i)(?<![\\p{L}\\p{N}\\p{M}])(?:$pattern)[\\p{L}\\p{N}\\p{M}]*")
        .replace(text) { FOUND_START + it.value + FOUND_END }
}

/** The texts of a row with the found words marked, as an online result carries them ("_formatted"). */
private fun formattedTexts(row: JSONObject, terms: List<String>): JSONObject {
    val formatted = JSONObject()
    for (column in listOf("Isi_Arab", "Isi_Indonesia", "Isi_Arab_Gundul", "Isi_English")) {
        val value = row.opt(column)
        // A non-string value (null or a number) gives "", so every one of the four columns is
        // always present.
        formatted.put(column, if (value is String) markFound(value, terms) else "")
    }
    return formatted
}

/**
 * Keeps the rows that have text in the search language and pass the imam and grade filters,
 * with their book, chapter, fawaid and grades joined in; at most [limit] rows (below 0: all; 0
 * keeps none, whatever the comment in DataSearchFilter says).
 */
fun MainActivity.dataSearchFilter(rows: JSONArray?, limit: Int, listCheckedImam: Set<*>, listCheckedDerajat: Set<*>): JSONArray {
    // A null input gives an empty array, and both sets are narrowed to their String members before
    // the shared filter runs.
    if (rows == null) return JSONArray()
    return dataSearchFilter(rows, limit, this, listCheckedImam.filterIsInstance<String>().toSet(),
        listCheckedDerajat.filterIsInstance<String>().toSet())
}

/** dataSearchFilter off the main thread (one query per row). */
suspend fun MainActivity.dataSearchFilterCoroutines(rows: JSONArray?, limit: Int, listCheckedImam: Set<*>,
                                                    listCheckedDerajat: Set<*>): JSONArray =
    withContext(Dispatchers.IO) { dataSearchFilter(rows, limit, listCheckedImam, listCheckedDerajat) }

/**
 * Filters a search answer and hands it to the results page (StartFindResultHandler); then the
 * count of all matches that a first page carries (MATCH_COUNT) sets the page's count line.
 */
suspend fun filterSearchResponse(activity: MainActivity, response: JSONObject, limit: Ref.IntRef,
                                 listCheckedImam: MutableSet<*>, listCheckedDerajat: MutableSet<*>,
                                 originalSearch: String, querynya: String, text: Ref.ObjectRef<*>,
                                 fragment: FragmentPencarian) {
    // The handler runs first, so the page is shown before its count. The count is applied only
    // when the response carries MATCH_COUNT and the fragment is still added.
    StartFindResultHandler(activity, response, limit, listCheckedImam, listCheckedDerajat, originalSearch,
        querynya, text, fragment).handle()
    val count = response.optJSONArray(MATCH_COUNT) ?: return
    if (fragment.isAdded) StartFindCountCallback(fragment, activity).success(JSONObject().put("rows", count))
}

/** Every imam and every grade checked again (the shared filter of the lists and the search). */
fun MainActivity.resetFilter() {
    // Fresh mutable copies, so later edits to the shared sets leave the constant lists as they
    // are.
    listCheckedImam = ALL_IMAM.toMutableSet()
    listCheckedDerajat = ALL_DERAJAT.toMutableSet()
    mFilterAktif = false
}

/** The search and list paging start again from the beginning. */
fun MainActivity.ResetPageCari() {
    // findHadits reads 0 as the first page.
    pageCari = 0
    totalCari = 0
}

/**
 * The imam and grade filter of the results page (layout filter). Apply keeps the choice as the
 * shared filter and searches again: the online list when the page shows it (FilterOnlineCallback),
 * else the local search (FilterHaditsCallback). Clear checks everything again.
 */
fun MainActivity.showFilter(fragment: FragmentPencarian) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.filter)
    val imamViews = mapOf(
        R.id.ctvBukhari to "bukhari", R.id.ctvMuslim to "muslim", R.id.ctvDaud to "abudaud",
        R.id.ctvTirmidzi to "tirmidzi", R.id.ctvNasai to "nasai", R.id.ctvIbnumajah to "ibnumajah",
        R.id.ctvMalik to "malik", R.id.ctvAhmad to "ahmad", R.id.ctvDarimi to "darimi"
    )
    val derajatViews = mapOf(
        R.id.ctvShahih to "shahih", R.id.ctvHasan to "hasan", R.id.ctvDhaif to "dhaif", R.id.ctvLainnya to "lainnya"
    )
    // One loop sets both kinds of view: each key belongs to only one of the two sets, so whichever
    // set holds it decides the check.
    for ((id, key) in imamViews + derajatViews) {
        val view = dialog.findViewById<CheckedTextView>(id)
        view.isChecked = listCheckedImam.contains(key) || listCheckedDerajat.contains(key)
        // Tapping only toggles the box; nothing is stored until Apply.
        view.setOnClickListener { view.toggle() }
    }
    dialog.findViewById<Button>(R.id.bClear).setOnClickListener {
        // Clear only checks the boxes; the shared filter stays unchanged until Apply.
        for (id in imamViews.keys + derajatViews.keys) dialog.findViewById<CheckedTextView>(id).isChecked = true
    }
    dialog.findViewById<Button>(R.id.bApply).setOnClickListener {
        val imams = imamViews.filterKeys { dialog.findViewById<CheckedTextView>(it).isChecked }.values.toMutableSet()
        val derajat = derajatViews.filterKeys { dialog.findViewById<CheckedTextView>(it).isChecked }.values.toMutableSet()
        // An empty imam or grade choice is refused, and the dialog stays open.
        if (imams.isEmpty() || derajat.isEmpty()) {
            Toast.makeText(this, R.string.filter_kosong, Toast.LENGTH_SHORT).show()
            return@setOnClickListener
        }
        listCheckedImam = imams
        listCheckedDerajat = derajat
        // The filter counts as active when either set is smaller than its full list; the options
        // menu is then rebuilt.
        mFilterAktif = imams.size < ALL_IMAM.size || derajat.size < ALL_DERAJAT.size
        dialog.dismiss()
        invalidateOptionsMenu()
        // The page's current mode decides which search runs again; the chosen callback is started
        // directly with an empty value.
        if (fragment.isOnline()) FilterOnlineCallback(this, fragment).success("")
        else FilterHaditsCallback(this, fragment).success("")
    }
    dialog.show()
}

/** The e-mail the search API records a search or a click under ("" when nobody is signed in). */
private fun MainActivity.searchUser(): String =
    if (userLocalData!!.userLoggedIn) userLocalData!!.loggedUser.username else email

private fun MainActivity.searchRequest(): ServerSearchRequest {
    // The same request object, created once, that the reader side's searchServer uses.
    if (serversearchRequest == null) serversearchRequest = ServerSearchRequest(this)
    return serversearchRequest!!
}

/** The /search/ body for [search] with the search method chosen on the page (0 exact, 1 prepro, 2 all). */
private fun MainActivity.sultanParams(fragment: FragmentPencarian, search: String): JSONArray {
    // For method 0, 1 or 2 exactly one of the three flags is "true"; any other value sends all
    // three as "false".
    val metode = fragment.getSelectedMetodePencarian()
    return JSONArray()
        .put(search)
        .put(searchUser())
        .put(bahasa)
        .put((metode == 0).toString())
        .put((metode == 1).toString())
        .put((metode == 2).toString())
}

/** The answer of the search API: {datahasilidhadis:[{imam, nohdt, skor}], kamuskata, bahasa, total}. */
private fun sultanAnswer(response: JSONObject?): JSONObject? = try {
    // The payload is a JSON string inside "result"; a null response, or text that isn't JSON, is
    // caught and gives null.
    JSONObject(response!!.optString("result"))
} catch (e: Exception) {
    null
}

/**
 * The online ("Sultan") search for [search] with the page's search method; its hadiths fill the
 * Sultan section (FragmentPencarian.setdatapro, which also keeps the section's upsell for free
 * users). [replaceResults] drops the cards of an earlier Sultan search first. Nothing found, or
 * no answer, shows the section's empty state.
 */
fun MainActivity.searchSultan(fragment: FragmentPencarian, search: String, replaceResults: Boolean) {
    // The shimmer starts before the request; every answer for a page that is still added ends in
    // setEmptyDataPro or setdatapro.
    fragment.startShimmerPro()
    searchRequest().CallDataInBackground(sultanParams(fragment, search), "/search/", object : CallbackContext() {
        override fun success(value: JSONObject?) {
            // A reply for a page that has been removed is dropped.
            if (!fragment.isAdded) return
            val answer = sultanAnswer(value)
            val hits = answer?.optJSONArray("datahasilidhadis")
            // The old cards are cleared before the empty check, so a replacing search without hits
            // also removes them. The answer's own language is used when it has one, falling back
            // to bahasa.
            if (replaceResults) fragment.linearLayoutpro?.removeAllViews()
            if (answer == null || hits == null || hits.length() == 0) fragment.setEmptyDataPro()
            else fragment.setdatapro(hits, answer.optString("kamuskata"), answer.optString("bahasa", bahasa))
        }

        override fun error(value: String?) {
            Log.d("Hadits", "searchSultan $value")
            if (fragment.isAdded) fragment.setEmptyDataPro()
        }
    })
}

/**
 * The online list: page [page] (below 1: the first) of the search API's hits for [search], each
 * read from the local data with its found words marked, filtered and joined like the local
 * results and added to the page's list (FragmentPencarian.setData). An empty first page goes on
 * to the muallaq passages there.
 */
fun MainActivity.searchOnline(fragment: FragmentPencarian, search: String, page: Int) {
    val pageNo = if (page < 1) 1 else page
    // The buffer is reset on page 1 only, as findHadits does.
    if (pageNo == 1) fragment.resetBuffer()
    // Every page repeats the whole /search/ request; only the slice taken from its hits differs.
    searchRequest().CallDataInBackground(sultanParams(fragment, search), "/search/", object : CallbackContext() {
        override fun success(value: JSONObject?) {
            val answer = sultanAnswer(value)
            val hits = answer?.optJSONArray("datahasilidhadis") ?: JSONArray()
            // The search API's own word list (kamuskata, split on spaces) decides what gets
            // marked, not the typed text.
            val terms = answer?.optString("kamuskata").orEmpty().split(" ").filter { it.isNotEmpty() }
            CoroutineScope(Dispatchers.Main).launch {
                val rows = withContext(Dispatchers.IO) {
                    val found = JSONArray()
                    // Page n takes hits (n-1)*100 up to n*100, capped at the list's end: 250 hits
                    // give pages of 100, 100 and 50, and page 4 takes none.
                    val end = minOf(hits.length(), pageNo * ONLINE_PAGE_SIZE)
                    for (i in (pageNo - 1) * ONLINE_PAGE_SIZE until end) {
                        // Hits that aren't objects, or that have no local row, are skipped, so a
                        // page may hold fewer than 100 rows.
                        val hit = hits.optJSONObject(i) ?: continue
                        val row = database!!.executeSQL(
                            "SELECT imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English FROM had_agregat WHERE imam = ? AND NoHdt = ?",
                            JSONArray().put(hit.optString("imam")).put(hit.optString("nohdt"))
                        )?.optJSONArray("rows")?.optJSONObject(0) ?: continue
                        row.put("addText", "")
                        row.put("_formatted", formattedTexts(row, terms))
                        found.put(row)
                    }
                    // A limit of -1 keeps every row that passes the filters, and the fragment's
                    // own checked sets are used rather than the activity's.
                    dataSearchFilter(found, -1, this@searchOnline, fragment.listCheckedImam, fragment.listCheckedDerajat)
                }
                // A later page with no rows is not passed on, while page 1 always is, so an empty
                // first page still reaches setData.
                if (fragment.isAdded && (rows.length() > 0 || pageNo == 1)) fragment.setData(rows, search, true)
                // The count line of the online list: every hit the search API found.
                if (fragment.isAdded && pageNo == 1) fragment.totalFree = hits.length()
            }
        }

        override fun error(value: String?) {
            Log.d("Hadits", "searchOnline $value")
            // On failure only the first page is answered, with an empty list.
            if (fragment.isAdded && pageNo == 1) fragment.setData(JSONArray(), search, true)
        }
    })
}

/** Records which result of a search was opened (the search API's /KalimatPencarianKlikHadis/). */
fun MainActivity.insertKlikHadis(search: String?, imam: String, noHdt: String) {
    // A null search is sent as "".
    val params = JSONArray().put(search ?: "").put(imam).put(noHdt)
    searchRequest().CallDataInBackground(params, "/KalimatPencarianKlikHadis/", InsertKlikHadisCallback())
}

/** True while the device has a connected network. */
fun MainActivity.isNetworkAvailable(): Boolean {
    // When there is no connectivity service, the device counts as offline.
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
    // activeNetworkInfo is deprecated but still gives the connected state used here.
    @Suppress("DEPRECATION")
    return manager.activeNetworkInfo?.isConnected == true
}

/** The account page's name for isNetworkAvailable. */
fun MainActivity.isOnline(): Boolean = isNetworkAvailable()

/** True when the search API answers at all (any HTTP status); run off the main thread. */
private fun searchServerAnswers(): Boolean = try {
    // A HEAD request with 5-second limits. Any status, even an error status, counts as an answer,
    // and only a failed connection or an invalid reply (-1) gives false.
    val connection = URL(SEARCH_SERVER).openConnection() as HttpURLConnection
    connection.connectTimeout = 5000
    connection.readTimeout = 5000
    connection.requestMethod = "HEAD"
    val code = connection.responseCode
    connection.disconnect()
    code > 0
} catch (e: Exception) {
    Log.d("Hadits", "search server: ${e.message}")
    false
}

/**
 * Asks whether the search API can be reached, answers [onOnline] or [onOffline] on the main thread
 * and then starts the search of the results page that asked (the newest FragmentPencarian): its
 * list as the online list when online (LocalSearchRunnable), else as the local one
 * (OnlineSearchRunnable).
 */
fun MainActivity.isNetworkOnline(onOnline: CallbackContext, onOffline: CallbackContext) {
    // The last FragmentPencarian in the manager is picked before the check starts; it is the page
    // whose search runs afterwards.
    val page = supportFragmentManager.fragments.lastOrNull { it is FragmentPencarian } as FragmentPencarian?
    val available = isNetworkAvailable()
    // The request must not run on the main thread, so the check runs on IO and the answer is
    // handled back on Main.
    CoroutineScope(Dispatchers.IO).launch {
        // Without a connected network the search server is not tried at all.
        val online = available && searchServerAnswers()
        withContext(Dispatchers.Main) {
            // The callback is answered first, and the page's search starts only while the page is
            // still added.
            if (online) {
                onOnline.success("")
                if (page != null && page.isAdded) LocalSearchRunnable(page).run()
            } else {
                onOffline.success("")
                if (page != null && page.isAdded) OnlineSearchRunnable(page).run()
            }
        }
    }
}

/**
 * Hooks the options menu's search box (action_search, a SearchView) to SearchQueryListener; the
 * menu is created with R.menu.main.
 */
fun MainActivity.setupSearchView(menu: Menu) {
    // Nothing happens when the menu has no search item, or when that item's view isn't a
    // SearchView.
    val searchView = menu.findItem(R.id.action_search)?.actionView as? SearchView ?: return
    searchView.setOnQueryTextListener(SearchQueryListener(searchView, this))
}

/** Runs a search's SQL at once for the search results ({rows:[...]}, null on error), off the main thread. */
suspend fun SQLitePlugin.executeSQL2(sql: String, params: JSONArray): JSONObject? =
    withContext(Dispatchers.IO) { executeSQL(sql, params) }

/**
 * The muallaq passages a search found (the rows of [sql], null on error). Each row also carries its
 * hadith number as no_hdt, the name the results page reads for these rows, and its texts as an
 * online result carries them ("_formatted", read while the page shows the online list).
 */
fun SQLitePlugin.executeMuallaqot(sql: String): JSONArray? {
    // A missing database, or an answer without rows, gives null.
    val rows = executeSQL(sql, JSONArray())?.optJSONArray("rows") ?: return null
    for (i in 0 until rows.length()) {
        val row = rows.optJSONObject(i)
        // Each row also gets a no_hdt field, a copy of its NoHdt.
        row.put("no_hdt", row.opt("NoHdt"))
        // With no terms nothing is marked: the texts are only copied into _formatted, with
        // non-string ones given as "".
        row.put("_formatted", formattedTexts(row, emptyList()))
    }
    return rows
}
