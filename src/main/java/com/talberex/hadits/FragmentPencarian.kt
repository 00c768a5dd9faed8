/*
 * Shows the results of a hadith search in two stacked lists: a local list filled by setData or
 * setDataM, and a pro list filled by setdatapro. Bottom sheets let the user narrow both lists by
 * imam, by derajat and by search method. The fragment asks MainActivity to search through
 * findHadits, searchOnline and searchSultan, passing itself, and renders the JSONArray rows handed
 * to its public methods; it keeps the last unfiltered local array and the last pro array, so a
 * filter change can redraw without starting over. Filter state lives in two string sets, and a set
 * at full size (nine imams, four derajat values) means no filter; filterLokal, filter and the
 * indicator methods all rely on that size rule. The emptySearchLokal and emptySearchPro flags are
 * set before emptySearch or notEmptySearch is called, and those two combine the flags to choose
 * between per-section empty views and the whole-page one.
 */
package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox
import java.util.Locale
import java.util.regex.Pattern
import kotlin.text.Regex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * A plain Fragment that reads its query from the "text" argument and casts its host to
 * MainActivity. Nearly every method dereferences that host with !!, so the fragment only works
 * inside that activity.
 */
class FragmentPencarian : Fragment() {
    /**
     * The host activity, set in onAttach and again in onCreateView. onDestroy does not clear it,
     * and most methods dereference it with !!.
     */
    @JvmField
    internal var activity: MainActivity? = null
    /**
     * Created in onCreateView from the application context. It holds the isFTS5 flag read by all
     * three renderers, and the page, totalRow and online values written in onPause.
     */
    lateinit var userLocalData: UserLocalData
    /**
     * True until setData runs for the first time. It is passed unchanged to every findHadits call
     * made from onCreateView, the scroll loader and setFilterImamorDerajat.
     */
    internal var firstLoad = true
    // variables
    internal var mLoadFromResume = false
    val TAG = "Cari"
    /**
     * The trimmed "text" argument. An all-digit value such as "123" makes the renderers use number
     * lookup titles, skips word highlighting and stops the scroll loader from fetching more.
     */
    internal var searchText = ""
    /**
     * The last kamuskata and bahasa given to setdatapro. They are kept so setFilterImamorDerajat
     * can draw the pro list again with the same bold words and the same language columns.
     */
    private var lkamuskata = ""
    /**
     * Passed through to findHadits as is. Nothing in this class assigns it, so it stays the empty
     * string it starts with.
     */
    private var fromFilter = ""
    /**
     * Imam keys currently allowed. All nine present means no imam filter; the code tests size < 9
     * rather than comparing contents, so the set must only ever hold keys from this list of nine.
     */
    internal var listCheckedImam: MutableSet<String> = mutableSetOf(
        "bukhari", "muslim", "abudaud", "tirmidzi", "nasai",
        "ibnumajah", "malik", "ahmad", "darimi"
    )
    /**
     * Derajat keys allowed, where size 4 means unfiltered. In filterLokal and filter, "lainnya"
     * admits any value other than exactly shahih, hasan or dhaif.
     */
    internal var listCheckedDerajat: MutableSet<String> = mutableSetOf("shahih", "hasan", "dhaif", "lainnya")
    private var frameContainer: RelativeLayout? = null
    private var tvCariHadits: TextView? = null
    private lateinit var tvCariHaditsLokal: TextView
    private lateinit var tvCariHaditsPro: TextView
    private lateinit var tvHasilFree: TextView
    private lateinit var tvHasilPro: TextView
    private var linearLayout: LinearLayout? = null
    private var linearLayourHasilFree: LinearLayout? = null
    internal var linearLayoutpro: LinearLayout? = null
    private var viewFilter: HorizontalScrollView? = null
    private lateinit var btnFilter: LinearLayout
    private lateinit var btnFilterDerajat: LinearLayout
    private lateinit var btnFilterImam: LinearLayout
    private lateinit var btnMetodePencarian: LinearLayout
    /**
     * Changed only by the method sheet's apply button or by the clear icon wired in
     * setActiveMetodePencarian. Both paths run searchSultan again with the query.
     */
    private var selectedMetodePencarian = 0 // 0 is the default search method
    private var mainMenu: Menu? = null
    private var lbahasa = ""
    /**
     * Never changed in this class, so onCreateView sets pageCari to page - 1 = -1. The scroll
     * loader increments pageCari before each online request, so its first request asks for page 0.
     */
    private var page = 0
    /**
     * Row count of the last local render. It is saved in onPause and read back in onCreateView;
     * for free users setData turns any count of five or more into 6.
     */
    internal var totalRow = 0
    /**
     * Chooses the online rendering path, which reads rows carrying a _formatted object, over the
     * local one. It is set through the online property, and onCreateView forces it to false for
     * free users and for numeric pro searches.
     */
    private var isOnline = false
    /**
     * Set to true once the first lookup in setdatapro returns at least one joined row.
     */
    private var isDataProAvail = false
    /**
     * Together with isOnline, marks the list as holding local rows. The scroll loader and both
     * renderers test it; no code in this class assigns it.
     */
    private var isLokal = false
    /**
     * Per-section empty flags, set by the renderers and filter sheets before they call emptySearch
     * or notEmptySearch. emptySearch shows the whole-page empty view only when both flags are
     * true.
     */
    private var emptySearchLokal = false
    private var emptySearchPro = false
    /**
     * Read only by log lines. It is lateinit, so setData and setDataM throw at their first log and
     * draw nothing unless resetBuffer has run before them.
     */
    private lateinit var listData: JSONArray
    /**
     * Unfiltered local rows from the last setData call made with fromOnline false. For free users
     * setFilterImamorDerajat filters this stored copy, so successive filter changes never narrow
     * an already narrowed list.
     */
    private var ldatahasilidhadislokal: JSONArray? = null
    /**
     * Pro search entries last given to setdatapro. When non-null, a filter or method change clears
     * linearLayoutpro and draws these entries again.
     */
    private var ldatahasilidhadispro: JSONArray? = null
    private var frameLayout: ScrollView? = null
    private var mView: View? = null
    private lateinit var containerSearchPro: LinearLayout
    /**
     * Whole-page empty view, shown only when both sections are empty. viewEmptySearchLokal and
     * viewEmptySearchPro each cover one section.
     */
    private var viewEmptySearch: LinearLayout? = null
    private lateinit var viewEmptySearchLokal: LinearLayout
    private lateinit var viewEmptySearchPro: LinearLayout
    /**
     * The pro section's "see more" container. It is looked up in setdatapro and stays null until
     * then, which is why the filter code reaches it through ?.
     */
    private var searchMoreProGLobal: LinearLayout? = null
    // UI components
    private lateinit var mShimmerViewContainerPro: ShimmerFrameLayout
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout;
    /**
     * Holds whichever bottom sheet was opened last. Each sheet method replaces it, and the hide()
     * calls in the apply handlers act on that latest sheet.
     */
    private var mBottomDialogFilter: BottomSheetDialog? = null
    private lateinit var cth1: TextView
    private lateinit var tvCountPro: TextView
    private lateinit var cv1: MaterialCardView
    private lateinit var cv2: MaterialCardView
    private lateinit var cv3: MaterialCardView
    private lateinit var cbImam: MaterialCheckBox
    private lateinit var cbPerawi: MaterialCheckBox
    private lateinit var cbDerajat: MaterialCheckBox
    private lateinit var cbKategori: MaterialCheckBox
    private lateinit var imam: JSONArray
    private lateinit var mushonif: JSONArray
    private lateinit var derajat: JSONArray
    private lateinit var kategori: JSONArray
    private lateinit var db: Database
    private var model = 0
    private var llResultPro: LinearLayout? = null
    private lateinit var listCheckedMushonif: MutableList<String>
    private lateinit var listCheckedKategori: MutableList<String>
    private lateinit var selectedImam: MutableList<String>
    private lateinit var selectedMushonif: MutableList<String>
    private lateinit var selectedKategori: MutableList<String>
    private lateinit var selectedDerajat: MutableList<String>
    private lateinit var viewLoading: LinearLayout
    private lateinit var scrollFilter: HorizontalScrollView
    private var clicked = false
    private var pencarianLokal = 0


    /**
     * Marks words in <b> tags for the pro result text. Query words are tried one at a time against
     * the text as already changed, case-insensitively: for query "sabar" the text "kesabaran itu"
     * becomes "<b>kesabaran</b> itu". Regex.escape makes any regex characters in a query word
     * match literally. Input and result are both written to ErrorLog.
     */
    fun replacebold(text: String, query: String): String {

        var rapih = text
        val words = query.split(" ")

        // Each query word marks every whole word of the text that contains it
        for (word in words) {
            // The lookahead checks that the query word occurs within the run of word characters
            // starting at this boundary, and \w+ then consumes the whole run up to the next
            // boundary. A word is therefore wrapped once, even when it holds the query word twice.
            val regex = Regex("(?i)\\b(?=\\w*${Regex.escape(word)})\\w+\\b")
            rapih = rapih.replace(regex) {
                "<b>" + it.value + "</b>"
            }
        }


        activity!!.ErrorLog("trackdadhereplace", "search $query dan $text")
        activity!!.ErrorLog("trackdadhereplace", rapih)

        return rapih
    }


    // Shows the search result rows as list items; with no rows it falls back to the muallaqot table.
    fun setData(rows: JSONArray, valueSearch: String, fromOnline: Boolean) {
        try {
            // Local copies of the two nullable fields. A null activity, or a layout cleared by
            // onDestroy, throws here; the catch at the end only prints it, so nothing is drawn.
            val activity = this.activity!!
            val linearLayout = this.linearLayout!!
            // Only local results are stored for later refiltering. setFilterImamorDerajat passes
            // true when it draws a filtered subset, so the unfiltered array survives any number of
            // filter changes.
            if (!fromOnline) {
                ldatahasilidhadislokal = rows
            }
            activity.ErrorLog("trackdadaptercari", rows.length().toString())
            // The local shimmer stops before any branch is taken, so it also ends for an empty
            // result and for the muallaqot fallback.
            stopShimmerLokal()
            if (firstLoad) {
                firstLoad = false
            }

            Log.d(TAG, "inishimergone ")
            // totalRow first takes the raw row count; the free-user cap further down may change
            // it.
            totalRow = rows.length()

            Log.d(TAG, "Total Cari Rows " + totalRow + ":" + listData.length())

            // With no rows, hd_muallaqot is searched directly with LIKE on the three text columns.
            // Single quotes in the keyword are doubled before the keyword is spliced into the SQL,
            // so it's becomes it''s and stays inside the string literal.
            if (totalRow == 0) {
                val keyword = valueSearch.replace("'", "''")

                var query = "select * from hd_muallaqot where Isi_Indonesia like '%" + keyword + "%' or Isi_Arab like '%" + keyword + "%' or Isi_English like '%" + keyword + "%'"

                // A chosen suggestion limits every LIKE to that imam, and its quotes are doubled
                // in the same way.
                if (activity.selectedSuggestion.length > 0) {
                    val suggestion = activity.selectedSuggestion.replace("'", "''")
                    query = "select * from hd_muallaqot where (Isi_Indonesia like '%" + keyword + "%' and imam='" + suggestion + "') or (Isi_Arab like '%" + keyword + "%' and imam='" + suggestion + "') or (Isi_English like '%" + keyword + "%' and imam='" + suggestion + "')"
                }

                val rowChapter = activity.database!!.executeMuallaqot(query)
                // JSONArray.isNull(0) is true both for an empty array and for a JSON null at index
                // 0, so either case takes the empty branch.
                if (rowChapter != null && !rowChapter.isNull(0)) {

                    rowChapter.optJSONObject(0)

                    // setDataM draws the fallback rows into the same list, and notEmptySearch then
                    // brings the list back into view.
                    setDataM(rowChapter, "", valueSearch)
                    emptySearchLokal = false
                    notEmptySearch()
                } else {
                    emptySearchLokal = true
                    emptySearch()
                }
                // Returning here keeps the normal row loop from running on the empty array.
                return
            }

            var hits: String
            // Count line chosen by device language: "ar" and "en" share the English text, and
            // every other language, "id" included, gets the Indonesian text.
            when (Locale.getDefault().language) {
                "id" -> {
                    hits = "Ditemukan $totalRow Hadits"
                }

                "ar" -> {
                    hits = "$totalRow Hadiths found"
                }

                "en" -> {
                    hits = "$totalRow Hadiths found"
                }

                else -> {
                    hits = "Ditemukan $totalRow Hadits"
                }
            }

            // Rows exist, so the local section is marked non-empty before anything is drawn.
            emptySearchLokal = false
            notEmptySearch()
            activity.logger("v_hasil_pencarian_ditemukan", "view")

            // For free users, totalRow becomes 6 for any count of 5 or more, so 5 becomes 6 and 12
            // becomes 6, while 4 stays 4. The header text was built before this cap, so it still
            // shows the real count.
            if (!activity.isPro()) {
                if (totalRow >= 5) {
                    totalRow = 6
                }
                tvHasilFree.text = hits
            }

            // For free users, a list that already holds five or more views is left as it is; both
            // inner returns apply to them, so 6 views and 7 views end the same way. Pro users
            // always fall through and append.
            if (linearLayout.childCount != 0) {
                if (linearLayout.childCount >= 5) {
                    if (!activity.isPro()) {
                        if (linearLayout.childCount == 6) {
                            return
                        }
                    }
                    if (!activity.isPro()) {
                        return
                    }
                }
            } else {
                if (activity.isPro() && !isOnline && searchText.matches(Regex("^[0-9]+$"))) {
                }
            }

            if (rows.length() == 0 && linearLayout.childCount == 0) {

                activity.ErrorLog("trackemptydadhe", "3")
                setEmptyRow()

                return
            }

            // Each row becomes one menu_itemv3 view appended to linearLayout. Nothing is cleared
            // first, so callers that want a fresh list call clearItem beforehand.
            for (i in 0..<rows.length()) {
                val item = rows.getJSONObject(i)
                val imamData = item.optString("imam")
                val NoHdt = item.optString("NoHdt")
                val fawaid = item.optString("fawaid")
                val Bab_Indonesia = item.optString("Bab_Indonesia")
                val Bab_Arab = item.optString("Bab_Arab")
                val Bab_English = item.optString("Bab_English")
                val KitabIndonesia = item.optString("Kitab_Indonesia")
                val KitabArab = item.optString("Kitab_Arab")
                val KitabEnglish = item.optString("Kitab_English")
                val Derajat = item.optString("Derajat")
                val Derajat2 = item.optString("Derajat2")

                // Free users get at most six rows from one call, because the loop returns once i
                // reaches 6.
                if (!activity.isPro() && i >= 6) {
                    Log.d(TAG, "Total2 after listData " + listData.length())
                    return
                }
                Log.d("trackdpencarianlokal", "TEXT " + item)

                // The row's imam key must exist in haditsSetting. A missing key makes this cast
                // fail; the catch then ends setData, and any rows already appended stay on screen.
                val kitab = MainActivity.haditsSetting.get(item.optString("imam")) as DataBuku

                val data: ListDataProvider
                // There are three text sources. Online pro rows use the highlighted copies inside
                // _formatted. Numeric searches use plain text and put NoSearch in the title. Other
                // local rows use plain text, and for Arabic queries the query is wrapped in <em>.
                data = if (activity.isPro() && isOnline && !isLokal) {
                    val fhit = item.optJSONObject("_formatted")
                    // For an Arabic query, the column depends on whether the query carries vowel
                    // marks: with marks the voweled Isi_Arab is used, without them
                    // Isi_Arab_Gundul. The opening tags of the highlight span are rewritten to a
                    // green font tag that Html.fromHtml can render.
                    if (isProbablyArabic(searchText)) {
                        Log.d("Search", "Arabic " + fhit.optString("Isi_Arab_Gundul"))
                        var cek = isWithHarakat(valueSearch)
                        if(cek){
                            ListDataProvider(
                                kitab.judul + " - " + item.optString("NoHdt") + item.optString("addText"),
                                fhit.optString("Isi_Arab").replace(
                                    "<span style='background-color:#a19204'><font color='#ffffff'",
                                    "<font color='#388E3C'"
                                ),
                                kitab.initial!!,
                                kitab.circle,
                                item,
                                ""
                            )
                        }
                        else {
                            ListDataProvider(
                                kitab.judul + " - " + item.optString("NoHdt") + item.optString("addText"),
                                fhit.optString("Isi_Arab_Gundul").replace(
                                    "<span style='background-color:#a19204'><font color='#ffffff'",
                                    "<font color='#388E3C'"
                                ),
                                kitab.initial!!,
                                kitab.circle,
                                item,
                                ""
                            )
                        }


                    } else {
                        // English text is used only when bahasa is "eng" and Isi_English is
                        // neither empty nor the text "null". optString yields "null" for a JSON
                        // null value, which is why that string is tested. Otherwise Isi_Indonesia
                        // is taken from _formatted.
                        if (activity.bahasa.equals("eng")) {
                            if (item.optString("Isi_English") != null
                                && (item.optString("Isi_English")?.length) != 0 && item.optString(
                                    "Isi_English"
                                ) != "" && item.optString("Isi_English") != "null"
                            ) {
                                ListDataProvider(
                                    kitab.judul + " - " + item.optString("NoHdt") + item.optString("addText"),
                                    activity.cariTema(
                                        fhit.optString("Isi_English")
                                            .replace(
                                                "<span style='background-color:#a19204'><font color='#ffffff'",
                                                "<font color='#388E3C'"
                                            )
                                    ),
                                    kitab.initial!!,
                                    kitab.circle,
                                    item,
                                    ""
                                )
                            } else ListDataProvider(
                                kitab.judul + " - " + item.optString("NoHdt") + item.optString("addText"),
                                activity.cariTema(
                                    fhit.optString("Isi_Indonesia")
                                        .replace(
                                            "<span style='background-color:#a19204'><font color='#ffffff'",
                                            "<font color='#388E3C'"
                                        )
                                ),
                                kitab.initial!!,
                                kitab.circle,
                                item,
                                ""
                            )
                        } else {
                            ListDataProvider(
                                kitab.judul + " - " + item.optString("NoHdt") + item.optString("addText"),
                                activity.cariTema(
                                    fhit.optString("Isi_Indonesia")
                                        .replace(
                                            "<span style='background-color:#a19204'><font color='#ffffff'",
                                            "<font color='#388E3C'"
                                        )
                                ),
                                kitab.initial!!,
                                kitab.circle,
                                item,
                                ""
                            )
                        }
                    }
                } else {
                    // Numeric search: the title uses the row's NoSearch value instead of NoHdt.
                    if (searchText.matches(Regex("^[0-9]+$"))) {
                        Log.d("SEARCH", item.toString())
                        if (activity.bahasa.equals("eng")) {
                            if (item.optString("Isi_English") != null
                                && item.optString("Isi_English")?.length != 0 && item.optString(
                                    "Isi_English"
                                ) != ""
                                && item.optString("Isi_English") != "null"
                            ) {
                                ListDataProvider(
                                    kitab.judul + " - " + item.optString("NoSearch") + item.optString(
                                        "addText"
                                    ),
                                    activity.cariTema(item.optString("Isi_English")),
                                    kitab.initial!!,
                                    kitab.circle,
                                    item,
                                    ""
                                )
                            } else ListDataProvider(
                                kitab.judul + " - " + item.optString("NoSearch") + item.optString(
                                    "addText"
                                ),
                                activity.cariTema(item.optString("Isi_Indonesia")),
                                kitab.initial!!,
                                kitab.circle,
                                item,
                                ""
                            )
                        } else ListDataProvider(
                            kitab.judul + " - " + item.optString("NoSearch") + item.optString(
                                "addText"
                            ),
                            activity.cariTema(item.optString("Isi_Indonesia")),
                            kitab.initial!!,
                            kitab.circle,
                            item,
                            ""
                        )
                    } else if (isProbablyArabic(searchText)) {
                        // Local Arabic search: replaceText wraps each exact occurrence of the
                        // query in <em>, and the colouring loop further down turns those tags into
                        // coloured spans.
                        if (isWithHarakat(valueSearch)) {
                            ListDataProvider(
                                kitab.judul + " - " + item.optString("NoHdt") + item.optString("addText"),
                                replaceText(item.optString("Isi_Arab"), valueSearch),
                                kitab.initial!!,
                                kitab.circle,
                                item,
                                ""
                            )
                        } else {
                            ListDataProvider(
                                kitab.judul + " - " + item.optString("NoHdt") + item.optString("addText"),
                                replaceText(item.optString("Isi_Arab_Gundul"), valueSearch),
                                kitab.initial!!,
                                kitab.circle,
                                item,
                                ""
                            )
                        }
                    } else {
                        if (activity.bahasa.equals("eng")) {
                            if (item.optString("Isi_English") != null
                                && item.optString("Isi_English")?.length != 0 && item.optString(
                                    "Isi_English"
                                ) != ""
                                && item.optString("Isi_English") != "null"
                            ) {
                                Log.d(
                                    "trackdbahasaen",
                                    "bhs 3 " + activity.bahasa + " " + item.optString("Isi_English")
                                )
                                ListDataProvider(
                                    kitab.judul + " - " + item.optString("NoHdt") + item.optString(
                                        "addText"
                                    ),
                                    activity.cariTema(item.optString("Isi_English")),
                                    kitab.initial!!,
                                    kitab.circle,
                                    item,
                                    ""
                                )
                            } else {
                                Log.d(
                                    "trackdbahasaen",
                                    "bhs 2 " + activity.bahasa + " " + item.optString("Isi_English")
                                )
                                // With isFTS5 on, the arabic field is shown instead of
                                // Isi_Indonesia. The FTS5 block below then looks for <em> inside
                                // that text to cut a window around the first match.
                                ListDataProvider(
                                    kitab.judul + " - " + item.optString("NoHdt") + item.optString(
                                        "addText"
                                    ),
                                    if (userLocalData.getBooleanKeyValue("isFTS5")) activity.cariTema(
                                        item.optString("arabic")
                                    ) else activity.cariTema(
                                        item.optString("Isi_Indonesia")
                                    ),
                                    kitab.initial!!,
                                    kitab.circle,
                                    item,
                                    ""
                                )
                            }
                        } else ListDataProvider(
                            kitab.judul + " - " + item.optString("NoHdt") + item.optString("addText"),
                            if (userLocalData.getBooleanKeyValue("isFTS5")) activity.cariTema(
                                item.optString("arabic")
                            ) else activity.cariTema(
                                item.optString("Isi_Indonesia")
                            ),
                            kitab.initial!!,
                            kitab.circle,
                            item,
                            ""
                        )
                    }
                }
                Log.d(TAG, "TEXT " + item.optString("arabic"))
                val inflater =
                    requireContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    ) as LayoutInflater

                // Inflated without a parent, so the XML root's layout params are not applied;
                // addView gives the view the container's default params.
                val myView: View = inflater.inflate(R.layout.menu_itemv3, null)

                val title = myView.findViewById<TextView>(R.id.tvImamNoHdt)
                val subtitle = myView.findViewById<TextView>(R.id.mi_subtitle)
                val babIndonesia = myView.findViewById<TextView>(R.id.tvKitab)
                val bab = myView.findViewById<TextView>(R.id.tvBab)
                val tvFawaid = myView.findViewById<TextView>(R.id.tvFawaid)
                val tvTextFawaid = myView.findViewById<TextView>(R.id.textFawaid)
                val tvDerajatHadits = myView.findViewById<TextView>(R.id.hdrDerajatHadits)
                val tvDerajatHaditsArrow = myView.findViewById<ImageView>(R.id.flDerajatBgArrow)
                val tvDerajatHaditsBg = myView.findViewById<LinearLayout>(R.id.flDerajatBg)
                val tvDerajatHaditsArjih = myView.findViewById<TextView>(R.id.hdrDerajatHadits2)
                val tvDerajatHaditsArjihArrow = myView.findViewById<ImageView>(
                    R.id.flDerajatBgArrow2
                )
                val tvDerajatHaditsArjihBg = myView.findViewById<LinearLayout>(R.id.flDerajatBg2)
                val btnSanad = myView.findViewById<LinearLayout>(R.id.btnSanad)

                title.setText(data.title)
                subtitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                // optString yields "null" for a JSON null fawaid, and that case hides both the
                // label and the value.
                if (fawaid == "null") {
                    tvTextFawaid.visibility = View.GONE
                    tvFawaid.visibility = View.GONE
                } else {
                    tvFawaid.text = fawaid
                }
                // The subtitle is first rendered as HTML; the highlight block below may replace
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subtitle.text = Html.fromHtml(
                        data.subtitle,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    subtitle.setText(Html.fromHtml(data.subtitle))
                }
                // Kept apart from the view, because the highlight code below rebuilds the subtitle
                // from this raw string and falls back to it.
                var dataSubtitle = data.subtitle

                // Bab and kitab follow bahasa: "eng" or "arb" use that language's column when it
                // is non-empty, and anything else falls back to Indonesian. Rows copied by
                // addToFilterData carry no English or Arabic bab or kitab, so filtered rows always
                // show Indonesian here.
                val bhsBaca: String = if (activity.bahasa.equals("eng")) {
                    if (Bab_English?.isNotEmpty() ?: false) Bab_English else Bab_Indonesia
                } else if (activity.bahasa.equals("arb")) {
                    if (Bab_Arab?.isNotEmpty() ?: false) Bab_Arab else Bab_Indonesia
                } else Bab_Indonesia

                val bhsBaca2: String = if (activity.bahasa.equals("eng")) {
                    if (KitabEnglish?.isNotEmpty() ?: false) KitabEnglish else KitabIndonesia
                } else if (activity.bahasa.equals("arb")) {
                    if (KitabArab?.isNotEmpty() ?: false) KitabArab else KitabIndonesia
                } else KitabIndonesia

                bab.text = bhsBaca
                babIndonesia.text = bhsBaca2

                // The sanad sheet receives the imam key and NoHdt converted to Int. The conversion
                // runs inside the click handler, outside setData's try.
                btnSanad.setOnClickListener(View.OnClickListener
                {
                    activity.logger("c_lihat_sanad_pencarian", "click")
                    activity.bottomSheetSanad(
                        this@FragmentPencarian,
                        imamData,
                        NoHdt.toInt()
                    )
                })

                // Badge rules: "N/A" gets grey text and the lainnya arrow. Any other value gets
                // white text cut to 15 characters plus "...", so a 20-character value shows its
                // first 15, and is coloured through getBackgroundDerajatArrow and
                // getBackgroundDerajat.
                if (Derajat == "N/A") {
                    tvDerajatHadits.text = "N/A"
                    tvDerajatHadits.setTextColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.colorTextNA
                        )
                    )
                    tvDerajatHaditsArrow.setImageResource(R.drawable.arrow_lainnya)
                    tvDerajatHaditsBg.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                } else {
                    tvDerajatHadits.setTextColor(Color.WHITE)
                    if (Derajat.length > 15) {
                        tvDerajatHadits.text = Derajat.substring(0, 15) + "..."
                    } else tvDerajatHadits.text = Derajat
                    tvDerajatHaditsArrow.setImageResource(getBackgroundDerajatArrow(Derajat))
                    tvDerajatHaditsBg.setBackgroundResource(getBackgroundDerajat(Derajat))
                }

                // A second badge appears only when Derajat2 is non-empty and follows the same
                // rules. optString gives "" for a missing key, so rows without Derajat2 keep it
                // hidden.
                if (Derajat2.length > 0) {
                    tvDerajatHaditsArjih.visibility = View.VISIBLE
                    tvDerajatHaditsArjihBg.visibility = View.VISIBLE
                    tvDerajatHaditsArjihArrow.visibility = View.VISIBLE

                    if (Derajat2 == "N/A") {
                        tvDerajatHaditsArjih.text = "N/A"
                        tvDerajatHaditsArjih.setTextColor(
                            ContextCompat.getColor(
                                requireContext(), R.color.colorTextNA
                            )
                        )
                        tvDerajatHaditsArjihArrow.setImageResource(R.drawable.arrow_lainnya)
                        tvDerajatHaditsArjihBg.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                    } else {
                        tvDerajatHaditsArjih.setTextColor(Color.WHITE)
                        if (Derajat2.length > 15) {
                            tvDerajatHaditsArjih.text = Derajat2.substring(0, 15) + "..."
                        } else tvDerajatHaditsArjih.text = Derajat2
                        tvDerajatHaditsArjihArrow.setImageResource(
                            getBackgroundDerajatArrow(
                                Derajat2
                            )
                        )
                        tvDerajatHaditsArjihBg.setBackgroundResource(
                            getBackgroundDerajat(Derajat2)
                        )
                    }
                }
                Log.d(TAG, "TEXT 2" + dataSubtitle)
                // Highlighting runs only for word searches. The word list is the query split on
                // single spaces, with extra words added: a query containing "sholat" gets "salat"
                // and "shalat", and one containing "shalat" gets "salat". The second check
                // rebuilds the list from searchText and replaces the first, so "sholat shalat"
                // yields sholat, shalat, salat.
                if (!searchText.matches(Regex("^[0-9]+$"))) {
                    var splitSearch: Array<String> =
                        searchText.split(" ").toTypedArray()

                    if (searchText.indexOf("sholat", 0, true) > -1) {
                        splitSearch = (searchText + " salat shalat").split(" ").toTypedArray()
                    }
                    if (searchText.indexOf("shalat", 0, true) > -1) {
                        splitSearch = (searchText + " salat").split(" ").toTypedArray()
                    }

                    activity.isPro()
                    // Online pro rows already carry their highlight from _formatted, so the manual
                    // colouring below runs only for free users, offline searches and local rows.
                    if (!activity.isPro() || !isOnline || isLokal) {
                        // Starts from the raw subtitle string. Without FTS5 the text keeps its
                        // literal <em> tags, which the loop below finds and strips.
                        subtitle.setText(dataSubtitle)
                        if (userLocalData.getBooleanKeyValue("isFTS5")) {
                            // FTS5 marks matches with <em>; show the text around the first match
                            val text = dataSubtitle.lowercase(Locale.ROOT)
                            // The window applies only when the first "<em" sits at index 20 or
                            // later: it keeps 20 characters before it and up to 100 from its
                            // start, prefixed with "...". For "<em" at 50 in a 300-character text,
                            // that is characters 30 to 149. A match before index 20 keeps the full
                            // text, and 999999 only marks that no tag was found.
                            val startEm = text.indexOf("<em", 0)
                            val index = if (startEm > -1) startEm else 999999
                            Log.d(TAG, "TEXT 3 FTS5 " + startEm + "  " + dataSubtitle)
                            if (index > -1 && index != 999999 && index - 20 > -1) {
                                dataSubtitle =
                                    "..." + dataSubtitle.substring(
                                        index - 20,
                                        if (index + 100 > dataSubtitle.length - 1) dataSubtitle.length else index + 100
                                    )
                            }
                            // Rendering as HTML turns the <em> tags into styling, so in the FTS5
                            // case the loop below finds no literal "<em>" and colours plain word
                            // matches.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                subtitle.text = Html.fromHtml(
                                    dataSubtitle,
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                            } else {
                                subtitle.setText(Html.fromHtml(dataSubtitle))
                            }
                        }

                        // dataSubtitle is lowercased here only to serve as the fallback text when
                        // the coloured builder comes out empty.
                        dataSubtitle = dataSubtitle.lowercase(Locale.ROOT)
                        // Each word pass copies the TextView's current text into a new builder.
                        // That constructor copies existing spans, so colours from earlier words
                        // are still there when the next word's builder is set.
                        for (j in splitSearch.indices) {
                            splitSearch[j] = splitSearch[j].lowercase(Locale.ROOT)
                            // Read fresh on every pass, so each builder starts from the previous
                            // word's result.
                            val se = subtitle.text
                            val ssBuilder = SpannableStringBuilder(se)
                            val fcsBlue = resources.getColor(R.color.colorPrimaryDark)
                            val colorSpanBlue = ForegroundColorSpan(
                                fcsBlue
                            )
                            var startIndex = TextUtils.indexOf(
                                ssBuilder.toString()
                                    .lowercase(Locale.ROOT), splitSearch[j]
                            )
                            // A literal "<em>" anywhere in the text overrides the word search:
                            // colouring then starts at the tag rather than at the first word
                            // match.
                            if (TextUtils.indexOf(
                                    ssBuilder.toString(),
                                    "<em>"
                                ) > -1
                            ) {
                                startIndex = TextUtils.indexOf(
                                    (ssBuilder.toString()),
                                    "<em>"
                                )
                            }

                            val endIndex = startIndex + splitSearch[j].length
                            Log.d(TAG, "TEXT INdex start " + startIndex + " " + ssBuilder)
                            // When startIndex is -1, the branch after this block sets the builder
                            // back unchanged.
                            if (startIndex > -1) {
                                startIndex = TextUtils.indexOf(
                                    ssBuilder.toString()
                                        .lowercase(Locale.ROOT), splitSearch[j]
                                        .lowercase(Locale.ROOT)
                                )
                                if (TextUtils.indexOf(
                                        ssBuilder.toString(),
                                        "<em>"
                                    ) > -1
                                ) {
                                    startIndex = TextUtils.indexOf(
                                        (ssBuilder.toString()),
                                        "<em>"
                                    )
                                    // The opening tag is cut out before colouring, so the text it
                                    // wrapped moves to startIndex. For "a <em>puasa</em> b" and
                                    // the word "puasa", the tag at 2 is removed, giving "a
                                    // puasa</em> b", and characters 2 to 6 are coloured.
                                    ssBuilder.replace(startIndex, startIndex + 4, "")
                                }
                                // Each pass colours one match and then looks for the next one. A
                                // next position past the end of the text gives -1 and stops the
                                // loop.
                                while (startIndex >= 0) {
                                    var endIndexInner = startIndex + splitSearch[j].length
                                    // Clamps the span end when a match would run past the end of
                                    // the builder.
                                    if (endIndexInner > ssBuilder.length) endIndexInner =
                                        ssBuilder.length - 1

                                    //for counting start/end indexes
                                    Log.d(
                                        TAG,
                                        "Index : $startIndex - $endIndexInner"
                                    )
                                    val fcs = resources.getColor(R.color.colorPrimaryDark)
                                    val colorSpan = ForegroundColorSpan(fcs)
                                    ssBuilder.setSpan(
                                        colorSpan,
                                        startIndex,
                                        endIndexInner,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    // After colouring, the first closing "</em>" is cut. In the
                                    // example it sits right after "puasa", which leaves "a puasa
                                    // b".
                                    if (TextUtils.indexOf(
                                            ssBuilder.toString(),
                                            "<em>"
                                        ) > -1
                                    ) {
                                        val endIndexTmer =
                                            TextUtils.indexOf(ssBuilder.toString(), "</em>")
                                        if (endIndexTmer > 0) {
                                            ssBuilder.replace(endIndexTmer, endIndexTmer + 5, "")
                                        }
                                    }

                                    // The next position is -1 if the word would run past the end;
                                    // otherwise it is the next occurrence of the word after this
                                    // match, searched in lowercase.
                                    startIndex =
                                        if ((startIndex + splitSearch[j].length) > ssBuilder.length) -1 else TextUtils.indexOf(
                                            ssBuilder.toString()
                                                .lowercase(Locale.ROOT), splitSearch[j]
                                                .lowercase(
                                                    Locale.ROOT
                                                ), startIndex + splitSearch[j].length
                                        )
                                    // While literal tags remain, the next "<em>" after the new
                                    // position replaces the word occurrence and is removed too. A
                                    // -1 there ends the loop.
                                    if (TextUtils.indexOf(
                                            ssBuilder.toString(),
                                            "<em>"
                                        ) > -1
                                    ) {
                                        startIndex = TextUtils.indexOf(
                                            (ssBuilder.toString()),
                                            "<em>", startIndex + splitSearch[j].length
                                        )
                                        if (startIndex > -1) {
                                            ssBuilder.replace(startIndex, startIndex + 4, "")
                                        }
                                    }
                                }


                                // An empty builder falls back to the lowercased subtitle string.
                                if (ssBuilder.toString().length == 0) subtitle.setText(dataSubtitle)
                                else subtitle.setText(ssBuilder)
                            } else subtitle.setText(ssBuilder)
                        }
                    }
                    // If highlighting left nothing visible, or only the text "null", the
                    // provider's original subtitle is shown as raw text.
                    if (subtitle.text.toString().trim { it <= ' ' }.length == 0
                        || subtitle.text.toString().trim { it <= ' ' } == "null"
                    ) {
                        Log.d(TAG, "TEXT 3 Here " + dataSubtitle)
                        subtitle.setText(data.subtitle)
                    }
                    Log.d(TAG, "TEXT 3" + dataSubtitle)


                    if (searchText.matches(Regex("^[0-9]+$"))) {
                        subtitle.setText(dataSubtitle.substring(0, 150) + "...")
                    }
                }
                // Opens the tapped hadith. The row is stored as the current object and the click
                // is recorded with the query, imam and NoHdt; then the open source, imam and
                // number are set, and the "kitab" page is requested last. getString and getInt
                // throw on a missing or non-numeric field; the catch only logs, and any state
                // already set stays set.
                myView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val objData = data.getObject()

                        activity.setCurrentObject(objData)
                        try {
                            activity.logger("open_hadits_pencarian", "free")
                            val keywordSearch = searchText;
                            val imam = objData.getString("imam");
                            activity.insertKlikHadis(keywordSearch, imam, objData.getInt("NoHdt").toString() );


                            activity.setOpenFrom("pencarian")
                            activity.setImam(objData.getString("imam"))
                            activity.setNoHadits(objData.getInt("NoHdt"))
                            activity.notFromSearch = false
                            activity.setActivePage("kitab")
                        } catch (e: Exception) {
                            Log.d("HaditsItem", e.message!!)
                        }
                    }
                })

                linearLayout.addView(myView)
            }
            Log.d(TAG, "Total after listData " + listData.length())
            if (activity.isPro() || rows.length() > 5) {
                val mFromBottomNavigation =
                    activity.mFromBottomNavigation

                Log.d(TAG, "Total after listData " + listData.length())
            }
        } catch (e: Exception) {
            // Any exception ends rendering. Views appended before it stay, and the local shimmer
            // has already been stopped.
            e.printStackTrace()
        }
    }


    /**
     * Renders rows into menu_item views, as the hd_muallaqot fallback in setData does. It differs
     * from setData in three ways: titles and clicks use the no_hdt key, language choice tests
     * currentLocale "en" rather than bahasa "eng", and free users get the purchase and
     * online-search rows around the results.
     */
    fun setDataM(rows: JSONArray, text: String?, valueSearch: String) {
        try {
            // totalRow is overwritten with this array's length, replacing the count setData
            // computed before falling back here.
            totalRow = rows.length()

            Log.d(TAG, "Total Cari Rows $totalRow:${listData!!.length()}")


            // An empty array marks the local section empty and stops.
            if (totalRow == 0) {
                emptySearchLokal = true
                emptySearch()

                return
            }
            // Extra row at the top of an empty list: free users get the purchase row, and pro
            // users who are offline with a word query get the online-search row. A list that
            // already holds five or more views stops free users here; the purchase row is added
            // first only when exactly six views are present.
            if (linearLayout!!.getChildCount() == 0) {
                if (!activity!!.isPro()) {
                    addPurchaseItem();
                } else {
                    if (!this.isOnline) {
                        if (!Regex("^[0-9]+\$").matches(this.searchText!!)) {
                            addNeedOnline();
                        }
                    }
                }
            } else if (linearLayout!!.getChildCount() >= 5 && !activity!!.isPro()) {
                if (linearLayout!!.getChildCount() === 6) {
                    addPurchaseItem();
                    return;
                }
                return;
            }

            var jsonObject: JSONObject
            if (rows.length() == 0) {
                if (linearLayout!!.getChildCount() == 0) {
                    activity!!.ErrorLog("trackemptydadhe", "3");
                    setEmptyRow()
                    return
                }
            }
            // Free user, empty list, 8 rows: the purchase row, then rows 0 to 4, then at i = 5 the
            // online-search row and a return, 7 views in all.
            for (i in 0..rows.length() - 1) {
                jsonObject = rows.getJSONObject(i)
                if (!activity!!.isPro()) {
                    if (i >= 5) {
                        Log.d(TAG, "Total2 after listData ${this.listData!!.length()}")
                        addNeedOnline();
                        return
                    }
                }
                Log.d(TAG, "TEXT $jsonObject");
                // This local listData shadows the JSONArray field of the same name inside the
                // loop. The log lines outside the loop still read the field.
                val listData: ListDataProvider;
                lateinit var item: DataBuku
                item = MainActivity.haditsSetting.get(jsonObject.optString("imam")) as DataBuku

                // Online pro rows read from _formatted, held in jojo. Arabic queries always use
                // Isi_Arab_Gundul here, with no vowel-mark check and no span rewrite.
                if (activity!!.isPro() && isOnline && !isLokal) {
                    val jojo = jsonObject.optJSONObject("_formatted");
                    val addText = "";
                    if (isProbablyArabic(this.searchText)) {
                        Log.d("Search", "Arabic " + jojo!!.optString("Isi_Arab_Gundul"))
                        listData = ListDataProvider(
                                item.getJudul() + " - " + jsonObject!!.optString("NoHdt") + jsonObject!!.optString(
                                        "addText"
                                ),
                                jojo!!.optString("Isi_Arab_Gundul"),
                                item.getInitial()!!,
                                item!!.getCircle(),
                                jsonObject!!,
                                addText
                        );
                    } else {
                        // Language here is chosen by currentLocale "en". English text is used only
                        // when Isi_English is non-empty and not the text "null".
                        if (activity!!.currentLocale.equals("en")) {
                            val isiEng = jsonObject.optString("Isi_English")
                            if (isiEng == null || isiEng.length == 0 || jsonObject.optString("Isi_English") == "" || jsonObject.optString("Isi_English") == "null") {
                                listData = ListDataProvider(
                                        item.getJudul() + " - " + jsonObject!!.optString("NoHdt") + jsonObject!!.optString(
                                                "addText"
                                        ),
                                        activity!!.cariTema(jojo!!.optString("Isi_Indonesia")),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject!!,
                                        addText
                                );
                            } else {
                                listData = ListDataProvider(
                                        item.getJudul() + " - " + jsonObject!!.optString("NoHdt") + jsonObject!!.optString(
                                                "addText"
                                        ),
                                        activity!!.cariTema(jojo!!.optString("Isi_English")),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject!!,
                                        addText
                                );
                            }
                        } else {
                            listData = ListDataProvider(
                                    item.getJudul() + " - " + jsonObject!!.optString("NoHdt") + jsonObject!!.optString(
                                            "addText"
                                    ),
                                    activity!!.cariTema(jojo!!.optString("Isi_Indonesia")),
                                    item.getInitial()!!,
                                    item!!.getCircle(),
                                    jsonObject!!,
                                    addText
                            );
                        }
                    }
                } else {
                    activity!!.ErrorLog("trackdadhedatano", jsonObject!!.optString("no_hdt").toString())
                    activity!!.ErrorLog("trackdadhedataadd", jsonObject!!.optString("addText").toString())
                    activity!!.ErrorLog("trackdadhedataarab", jsonObject!!.optString("Arabic").toString())
                    activity!!.ErrorLog("trackdadhedataindo", jsonObject!!.optString("Isi_Indonesia").toString())
                    activity!!.ErrorLog("trackdadhedataeng", jsonObject!!.optString("Isi_English").toString())
                    activity!!.ErrorLog("trackdadhedatanosearch",jsonObject!!.optString("NoSearch").toString())
                    var tmpListData: ListDataProvider
                    // Numeric search: the title ends in " - " with no number after it.
                    if (Regex("^[0-9]+$").matches(this.searchText!!)) {
                        Log.d("SEARCH", jsonObject.toString())
                        if (activity!!.currentLocale.equals("en")) {
                            val isiEng = jsonObject.optString("Isi_English")
                            if (isiEng == null || isiEng.length == 0 || jsonObject.optString("Isi_English") == "" || jsonObject.optString("Isi_English") == "null") {
                                tmpListData = ListDataProvider(
                                        item.getJudul() + " - ",
                                        activity!!.cariTema(jsonObject.optString("Isi_Indonesia")),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject,
                                        ""
                                )
                            } else {
                                tmpListData = ListDataProvider(
                                        item.getJudul() + " - ",
                                        activity!!.cariTema(jsonObject.optString("Isi_English")),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject,
                                        ""
                                )
                            }
                        } else {
                            tmpListData = ListDataProvider(
                                    item.getJudul() + " - ",
                                    activity!!.cariTema(jsonObject.optString("Isi_Indonesia")),
                                    item.getInitial()!!,
                                    item!!.getCircle(),
                                    jsonObject,
                                    ""
                            )
                        }

                    } else {
                        // Local Arabic search: replaceText wraps the query in <em> inside
                        // Isi_Arab, and the title uses no_hdt.
                        if (isProbablyArabic(this.searchText)) {
                            tmpListData = ListDataProvider(
                                    item.getJudul() + " - " + jsonObject!!.optString("no_hdt"),
                                    replaceText(jsonObject!!.optString("Isi_Arab"), valueSearch),
                                    item.getInitial()!!,
                                    item!!.getCircle(),
                                    jsonObject,
                                    ""
                            );
                        } else {
                            // Local word search: Indonesian text gets the query wrapped in <em>,
                            // while English text is passed to cariTema unchanged.
                            if (activity!!.currentLocale.equals("en")) {
                                val isiEng = jsonObject.optString("Isi_English")
                                if (isiEng == null || isiEng.length == 0 || jsonObject.optString("Isi_English") == "" || jsonObject.optString("Isi_English") == "null") {
                                    tmpListData = ListDataProvider(
                                            item.getJudul() + " - " + jsonObject!!.optString("no_hdt"),
                                            if (userLocalData!!.getBooleanKeyValue("isFTS5"))
                                                activity!!.cariTema(
                                                        replaceText(
                                                                jsonObject!!.optString("Isi_Indonesia"),
                                                                valueSearch
                                                        )
                                                )
                                            else
                                                activity!!.cariTema(
                                                        replaceText(
                                                                jsonObject!!.optString("Isi_Indonesia"),
                                                                valueSearch
                                                        )
                                                ),
                                            item.getInitial()!!,
                                            item!!.getCircle(),
                                            jsonObject,
                                            ""
                                    );
                                } else {
                                    tmpListData = ListDataProvider(
                                            item.getJudul() + " - " + jsonObject!!.optString("no_hdt"),
                                            if (userLocalData!!.getBooleanKeyValue("isFTS5"))
                                                activity!!.cariTema(jsonObject!!.optString("Isi_English"))
                                            else
                                                activity!!.cariTema(jsonObject!!.optString("Isi_English")),
                                            item.getInitial()!!,
                                            item!!.getCircle(),
                                            jsonObject,
                                            ""
                                    );
                                }
                            } else {
                                tmpListData = ListDataProvider(
                                        item.getJudul() + " - " + jsonObject!!.optString("no_hdt"),
                                        if (userLocalData!!.getBooleanKeyValue("isFTS5"))
                                            activity!!.cariTema(
                                                    replaceText(
                                                            jsonObject!!.optString("Isi_Indonesia"),
                                                            valueSearch
                                                    )
                                            )
                                        else
                                            activity!!.cariTema(
                                                    replaceText(
                                                            jsonObject!!.optString("Isi_Indonesia"),
                                                            valueSearch
                                                    )
                                            ),
                                        item.getInitial()!!,
                                        item!!.getCircle(),
                                        jsonObject,
                                        ""
                                );
                            }
                        }
                    }

                    listData = tmpListData
                }

                Log.d(TAG, "TEXT " + jsonObject!!.optString("Isi_Arab"));
                val listViewItem =
                        requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Uses menu_item with its initial and circle views, unlike setData's menu_itemv3.
                val vi: View = listViewItem.inflate(R.layout.menu_item, null)
                val tvTitle = vi.findViewById<TextView>(R.id.mi_title)
                val tvSubTitle = vi.findViewById<TextView>(R.id.mi_subtitle)
                val tvInitial = vi.findViewById<TextView>(R.id.mi_initial)
                val ivCircle = vi.findViewById<ImageView>(R.id.mi_circle)

                tvTitle.text = listData.getTitle()
                tvSubTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tvSubTitle.setText(
                            Html.fromHtml(
                                    listData.getSubtitle(),
                                    Html.FROM_HTML_MODE_LEGACY
                            )
                    )
                } else {
                    tvSubTitle.setText(Html.fromHtml(listData.getSubtitle()))
                }

                // tmp starts as the raw subtitle. It is later cut by the FTS5 window, lowercased,
                // and used as the fallback text.
                var tmp = listData.getSubtitle()


                tvInitial.text = listData.getInitial()
                ivCircle.setImageResource(listData.getCircle())


                Log.d(TAG, "TEXT 2$tmp")

                // Same highlighting as setData: the split query plus the added words for "sholat"
                // and "shalat", an FTS5 window around the first <em>, then colouring of each word
                // while literal <em> tags are stripped.
                if (!Regex("^[0-9]+\$").matches(this@FragmentPencarian.searchText!!)) {
                    var spanTxt =
                            this@FragmentPencarian.searchText!!.split(" ").toTypedArray()
                    if (this@FragmentPencarian.searchText!!.indexOf("sholat", 0, true) > -1) {
                        spanTxt = (this@FragmentPencarian.searchText!! + " salat shalat").split(" ")
                                .toTypedArray()
                    }

                    if (this@FragmentPencarian.searchText!!.indexOf("shalat", 0, true) > -1) {
                        spanTxt =
                                (this@FragmentPencarian.searchText!! + " salat").split(" ").toTypedArray()
                    }

                    // Online pro rows keep their _formatted markup and get no manual colouring.
                    if (activity!!.isPro() && isOnline && !isLokal) {
                    } else {

                        tvSubTitle.setText(tmp)
                        if (userLocalData!!.getBooleanKeyValue("isFTS5")) {
                            // "<em" at index 10 trims nothing, because 10 - 20 is negative. At 200
                            // in a 250-character text, the end 300 is clamped to 250, so
                            // characters 180 to 249 are kept after "...".
                            val ada = tmp.lowercase().indexOf("<em", 0, false)
                            var pos = ada
                            if (ada > -1)
                                pos = ada
                            else
                                pos = 999999

                            Log.d(TAG, "TEXT 3 FTS5 $ada  $tmp")

                            // Show only a window of text around the first highlighted match
                            if (pos > -1 && pos != 999999) {
                                var posMin = pos - 20

                                if (posMin > -1) {
                                    pos += 100
                                    if (pos > tmp.length - 1) pos = tmp.length
                                    tmp = "..." + tmp.substring(posMin, pos);
                                }
                            }
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                tvSubTitle.setText(Html.fromHtml(tmp, Html.FROM_HTML_MODE_LEGACY))
                            } else {
                                tvSubTitle.setText(Html.fromHtml(tmp))
                            }
                        }

                        tmp = tmp.lowercase()
                        // Color every occurrence of each search word, removing <em> markers on the way
                        for (x in spanTxt.indices) {
                            spanTxt[x] = spanTxt[x].lowercase(Locale.ROOT);
                            // Each pass copies the current TextView text together with its spans,
                            // so words coloured earlier keep their colour.
                            val str = SpannableStringBuilder(tvSubTitle.getText())
                            val fcs = ForegroundColorSpan(
                                    resources.getColor(R.color.colorPrimaryDark)
                            )

                            val start = TextUtils.indexOf(str.toString().lowercase(Locale.ROOT), spanTxt[x])
                            var start2 = start
                            // start2 is the first literal "<em>" when there is one, otherwise the
                            // first word match. If neither exists, it is -1 and the text is set
                            // back unchanged.
                            if (TextUtils.indexOf(str.toString(),"<em>") > -1) {
                                start2 = TextUtils.indexOf(str.toString(), "<em>")
                            }
                            val end = start2 + (spanTxt[x].length)

                            Log.d(TAG, "TEXT INdex start $start2 $str")
                            if (start2 <= -1) {
                                tvSubTitle.setText(str)
                            } else {
                                var ahaditsList = TextUtils.indexOf(str.toString().lowercase(Locale.ROOT), spanTxt[x].lowercase(Locale.ROOT))
                                // SpannableStringBuilder.replace returns the builder itself, so
                                // str1 and str are the same object. Removing tags through str1
                                // also shortens str, which the end clamp below reads.
                                var str1 = str;
                                if (TextUtils.indexOf(str.toString(), "<em>") > -1) {
                                    ahaditsList = TextUtils.indexOf(str.toString(), "<em>");
                                    str1 = str.replace(ahaditsList,ahaditsList+4,"");
                                }
                                // Each pass colours word-length characters at the current position
                                // and removes the next "</em>" while tags remain. It then moves to
                                // the next word occurrence, or, while tags remain, to the next
                                // "<em>", which it also removes.
                                while (ahaditsList >= 0) {
                                    var end1 = ahaditsList + spanTxt[x].length
                                    if (end1 > str.length) {
                                        end1 = str.length - 1
                                    }
                                    Log.d(TAG, "Index : $ahaditsList - $end1")

                                    str1.setSpan(
                                            ForegroundColorSpan(
                                                    resources.getColor(R.color.colorPrimaryDark)
                                            ), ahaditsList, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    if (TextUtils.indexOf(str1.toString(), "<em>") > -1) {
                                        val start3 =
                                                TextUtils.indexOf(str1.toString(), "</em>")
                                        if (start3 > 0) {
                                            str1 = str1.replace(start3,start3+5,"");
                                        }
                                    }
                                    // The next position is -1 when the word would run past the
                                    // end; otherwise it is the next case-insensitive occurrence
                                    // after this match.
                                    if (spanTxt[x].length + ahaditsList > str1.length) ahaditsList =
                                            -1
                                    else ahaditsList =
                                            TextUtils.indexOf(str1.toString().lowercase(Locale.ROOT), spanTxt[x].lowercase(Locale.ROOT), ahaditsList + spanTxt[x].length)

                                    if (TextUtils.indexOf(
                                                    str1.toString(),
                                                    "<em>"
                                            ) > -1
                                    ) {
                                        ahaditsList = TextUtils.indexOf(str1.toString(),
                                                "<em>",ahaditsList + spanTxt[x].length)
                                        if (ahaditsList > -1) {
                                            str1 = str1.replace(ahaditsList,ahaditsList+4,"");
                                        }
                                    }


                                }
                                // An empty builder falls back to the lowercased tmp string.
                                if (str1.toString().length == 0) {
                                    tvSubTitle.setText(tmp)
                                } else {
                                    tvSubTitle.setText(str1)
                                }
                            }
                        }
                    }


                    // Blank or "null" output falls back to the provider's subtitle as raw text.
                    if (tvSubTitle.text.toString().trim({ it <= ' ' })
                                    .length == 0 || tvSubTitle.text.toString()
                                    .trim({ it <= ' ' }) == "null"
                    ) {
                        Log.d(TAG, "TEXT 3 Here $tmp")
                        tvSubTitle.setText(listData.getSubtitle())
                    }
                    Log.d(TAG, "TEXT 3$tmp")


                    if (Regex("^[0-9]+\$").matches(this@FragmentPencarian.searchText!!)) {
                        tmp = tmp.substring(0, 150)
                        tvSubTitle.setText(tmp + "...")
                    }


                }

                linearLayout!!.addView(vi)

                // Same navigation sequence as setData's item click, except the number comes from
                // no_hdt. Rows without that key throw in getInt, and the catch only logs.
                vi.setOnClickListener {
                    val objectJsonObject = listData.getObject()
                    activity!!.setCurrentObject(objectJsonObject!!)

                    try {
                        activity!!.logger("open_hadits_pencarian", "free")
                        activity!!.insertKlikHadis(
                                searchText,
                                objectJsonObject!!.getString("imam"),
                                objectJsonObject!!.getInt("no_hdt").toString()
                        );
                        activity!!.setOpenFrom("pencarian")
                        activity!!.setImam(objectJsonObject!!.getString("imam"))
                        activity!!.setNoHadits(objectJsonObject!!.getInt("no_hdt"));
                        activity!!.notFromSearch = false
                        activity!!.setActivePage("kitab")
                    } catch (e: Exception) {
                        val TAG: String = "HaditsItem"
                        val message = e.message!!
                        Log.d(TAG, message)
                    }
                }
            }

            Log.d(TAG, "Total after listData ${listData!!.length()}")

            // Free users end with an online-search row when this call had five rows or fewer.
            // Longer lists already added that row inside the loop and returned.
            if(!activity!!.isPro() && rows.length() <= 5) {
                addNeedOnline();
                return
            }

            if(activity!!.mFromBottomNavigation) {
            }


            Log.d(TAG, "Total after listData ${listData!!.length()}")


        } catch (e: java.lang.Exception) {
            // Failures are printed, and whatever rows were appended stay in the list.
            e.printStackTrace()
        }
    }


    /**
     * Binds views and listeners, installs the scroll loader, clears the list and starts the first
     * search. Everything after reading userParam runs in one try, so a missing "text" argument or
     * any other failure is logged, the view is still returned, and no search is started.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_pencarian, container, false)
        // The lateinit views are found here, so every render method depends on onCreateView having
        // run first.
        linearLayout = mView!!.findViewById<View>(R.id.haditsItem_container) as LinearLayout
        linearLayoutpro = mView!!.findViewById<View>(R.id.itemsearchpro) as LinearLayout
        linearLayourHasilFree = mView!!.findViewById(R.id.linearHasilFree)
        frameContainer = mView!!.findViewById(R.id.frameContainer)
        tvHasilFree = mView!!.findViewById(R.id.titleHasilFree)
        activity = getActivity() as MainActivity?
        userLocalData = UserLocalData(context!!.applicationContext)
        viewEmptySearch = mView!!.findViewById<View>(R.id.viewEmptySearch) as LinearLayout
        tvCariHadits = mView!!.findViewById<View>(R.id.tvCariHadits) as TextView

        // One shimmer placeholder per section. setData stops the local one; setdatapro,
        // stopShimmerPro or setEmptyDataPro stop the pro one.
        mShimmerViewContainer = mView!!.findViewById<View>(R.id.shimmer_view_container) as ShimmerFrameLayout
        mShimmerViewContainerPro = mView!!.findViewById<View>(R.id.shimmer_view_container_pro) as ShimmerFrameLayout
        btnFilter = mView!!.findViewById(R.id.btnFilter)
        btnMetodePencarian = mView!!.findViewById(R.id.btnMetodePencarian)
        btnFilterImam = mView!!.findViewById(R.id.btnFilterImam)
        btnFilterDerajat = mView!!.findViewById(R.id.btnFilterDerajat)
        viewFilter = mView!!.findViewById(R.id.viewFilter)
        viewEmptySearchPro = mView!!.findViewById(R.id.viewEmptySearchPro)
        viewEmptySearchLokal = mView!!.findViewById(R.id.viewEmptySearchLokal)
        tvCariHaditsPro = mView!!.findViewById(R.id.tvCariHaditsPro)
        tvCariHaditsLokal = mView!!.findViewById(R.id.tvCariHaditsLokal)
        tvHasilPro = mView!!.findViewById(R.id.titleHasilPro)
        containerSearchPro = mView!!.findViewById(R.id.containersearchpro)
        // Each chip opens its own bottom sheet. On apply, the sheets reload through
        // setFilterImamorDerajat or searchSultan.
        btnFilter.setOnClickListener { bottomSheetFilter() }
        btnMetodePencarian.setOnClickListener { bottomSheetMetodePencarian() }
        btnFilterImam.setOnClickListener { bottomSheetFilterImam() }
        btnFilterDerajat.setOnClickListener { bottomSheetFilterDerajat() }
        // All three search labels act as back navigation.
        tvCariHadits!!.setOnClickListener {
            activity!!.onBackPressed()
        }
        tvCariHaditsPro.setOnClickListener {
            activity!!.onBackPressed()
        }
        tvCariHaditsLokal.setOnClickListener {
            activity!!.onBackPressed()
        }

        Log.d(TAG," Create Pencarian")
        val userParam = userLocalData!!.userParam
        try {
            setHasOptionsMenu(true)
            // totalRow is restored from the value onPause saved; optInt gives 0 when none was
            // saved.
            totalRow = userParam.optInt("totalRow")
            // page is 0 at this point, so pageCari becomes -1.
            activity!!.pageCari = page - 1

            // With no network available, the pro container is hidden from the start.
            if(!activity!!.isNetworkAvailable()){
                containerSearchPro.visibility = View.GONE
            }

            // arguments!! throws when the fragment has no arguments. The catch at the end logs it
            // and no search starts.
            val currentArgs = arguments!!
            // trim with this predicate removes leading and trailing characters up to and including
            // the space character.
            searchText = currentArgs.getString("text")!!.trim({ it <= ' ' })
            val patternID = "^[0-9]+$"
            val isID = searchText!!.matches(patternID.toRegex())

            // The ScrollView that wraps both lists; the scroll listener below is attached to its
            // tree observer.
            frameLayout = mView!!.findViewById<View>(R.id.scrollView) as ScrollView
            // Load the next batch of results once the list is scrolled to its bottom
            frameLayout!!.viewTreeObserver
                .addOnScrollChangedListener {
                    try {
                        // diff is the distance from the visible bottom to the end of the last
                        // child, and 0 means exactly at the end: a child bottom of 2400, height
                        // 800 and scrollY 1600 give 0. Only pro users with a word query trigger
                        // loading.
                        val view = frameLayout!!.getChildAt(frameLayout!!.childCount - 1) as View
                        val diff = view.bottom - (frameLayout!!.height + frameLayout!!.scrollY)
                        Log.d("trackdvscroll", "view "+view.bottom + " diff " + diff)
                        val patternID = "^[0-9]+$"
                        val isID = getSearchText()!!.matches(patternID.toRegex())

                        if (!isID) {
                            if (diff == 0 &&  activity!!.isPro()) {
                                val isOnline = isOnline()
                                if (isOnline) {
                                    activity!!.ErrorLog("trackdadhefindhadits","1")
                                    val isLokal = isLokal()

                                    // Online in local mode: with any filter active, every bottom
                                    // hit fetches more. Without filters it fetches only when the
                                    // view count is a multiple of 20, such as 40; an empty list, 0
                                    // views, also passes that test.
                                    if (isLokal) {
                                        activity!!.ErrorLog("trackdadhefindhadits","2")
                                        activity!!.ErrorLog("trackdadhefindhadits","max "+(linearLayout!!.getChildCount() % 20)+" conunt "+linearLayout!!.getChildCount())
                                        if (getListCheckedDerajat().size < 4 || getListCheckedImam().size < 9) {
                                            activity!!.ErrorLog("trackdadhefindhadits","1.1")
                                            activity!!.findHadits(this@FragmentPencarian,getSearchText()!!,getFromFilter(), firstLoad, false, getListCheckedImam(),getListCheckedDerajat())
                                        } else if (linearLayout!!.getChildCount() % 20 == 0) {
                                            activity!!.ErrorLog("trackdadhefindhadits","1.2")
                                            activity!!.findHadits(this@FragmentPencarian,getSearchText()!!,getFromFilter(), firstLoad, false, getListCheckedImam(),getListCheckedDerajat())
                                        }

                                    } else if (linearLayout!!.getChildCount() % 100 == 0) {
                                        // Online, not local: when the view count is a multiple of
                                        // 100, pageCari goes up by one and then searchOnline is
                                        // called with it, so from the starting value -1 the first
                                        // request is page 0.
                                        activity!!.ErrorLog("trackdadhefindhadits","3")
                                        activity!!.pageCari+=1
                                        activity!!.ErrorLog("trackdadheonline","2")
                                        activity!!.searchOnline(this@FragmentPencarian, getSearchText()!!,activity!!.pageCari)
                                    }


                                } else {
                                    activity!!.ErrorLog("trackdadhefindhadits","4")
                                    // Offline, the test is on count minus one: 21 or 41 views
                                    // fetch more, while 20 or 40 do not.
                                    if ((linearLayout!!.getChildCount() - 1) % 20 == 0) {
                                        activity!!.findHadits(this@FragmentPencarian,getSearchText()!!,getFromFilter(), firstLoad, false, getListCheckedImam(),getListCheckedDerajat())
                                    }
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            // The list is cleared before any search starts, so a recreated view begins empty.
            clearItem()
            setHasOptionsMenu(true)
            Log.d(TAG,"Pencarian $mLoadFromResume:$fromFilter:$totalRow:${activity!!.pageCari}")
            // The action bar title shows the query, and the subtitle is cleared.
            activity!!.title = searchText!!
            activity!!.subtitle = null

            // A pro numeric search always runs offline through findHadits. A pro word search only
            // toggles the filter bar by network state, and this method starts no search for it.
            if (activity!!.isPro()) {
                if (searchText!!.matches(patternID.toRegex())) {
                    if (!mLoadFromResume) {
                        isOnline = false
                        activity!!.findHadits(this@FragmentPencarian,searchText!!,"", firstLoad, false, listCheckedImam,listCheckedDerajat)
                    }

                } else {

                    // Both callbacks switch to the UI thread before changing viewFilter: the first
                    // shows it, the second hides it.
                    activity!!.isNetworkOnline(object : CallbackContext() {
                        override fun success(s: String?) {
                            activity!!.runOnUiThread {
                                viewFilter!!.visibility = View.VISIBLE
                            }
                        }
                    }, object : CallbackContext() {
                        override fun success(s: String?) {
                            Log.e(TAG, "Run find Hadits 1")
                            activity!!.runOnUiThread { viewFilter!!.visibility = View.GONE }
                        }
                    })


                }
            } else {
                // Free users always search offline. The saved totalRow is subtracted from
                // activity.totalCari, never going below zero: totalCari 3 and totalRow 5 give 0.
                isOnline = false

                    Log.e(TAG, "Run find Hadits 3 ")
                    if (!mLoadFromResume) {
                        activity!!.totalCari = activity!!.totalCari - totalRow
                        if (activity!!.totalCari < 0) {
                            activity!!.totalCari = 0
                        }
                        activity!!.findHadits(this@FragmentPencarian,searchText!!,"", firstLoad, false, listCheckedImam,listCheckedDerajat)
                    }


            }


        } catch (e: Exception) {
            Log.e("Search",e.stackTraceToString())
        }
        return mView
    }


    /**
     * When the fragment is shown again, the action bar gets the localized search title with the
     * query as subtitle. The activity's own subtitle is then cleared and the bottom navigation
     * shown; failures, such as a missing action bar, are printed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        try {
            Log.d(TAG, "Hidden change Page Cari $hidden")
            if (!hidden) {

                activity!!.supportActionBar!!.title = getString(R.string.title_cari)
                activity!!.supportActionBar!!.subtitle = searchText
                activity!!.setSubtitle(null)
                activity!!.showBottomNavigation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Gives listData a new empty array. It must run before setData or setDataM, whose log lines
     * read listData.
     */
    fun resetBuffer() {
        listData = JSONArray()
    }


    /**
     * Marks the pro section empty: it sets the not-found text, stops and hides the pro shimmer,
     * hides "see more" if setdatapro has found it, and lets emptySearch decide whether the whole
     * page is empty.
     */
    fun setEmptyDataPro() {
        tvHasilPro.text = getString(R.string.hadits_not_found_sultan)
        mShimmerViewContainerPro.stopShimmer()
        mShimmerViewContainerPro.visibility = View.GONE
        if (searchMoreProGLobal != null) {
            searchMoreProGLobal!!.visibility = View.GONE
        }

        emptySearchPro = true
        emptySearch()
    }

    /**
     * The pro shimmer is started around the searchSultan calls and stopped here once results or an
     * empty result arrive.
     */
    fun stopShimmerPro() {
        mShimmerViewContainerPro.stopShimmer()
        mShimmerViewContainerPro.visibility = View.GONE
    }

    fun startShimmerPro() {

        mShimmerViewContainerPro.startShimmer()
        mShimmerViewContainerPro.visibility = View.VISIBLE
    }


    /**
     * Puts the query in the action bar title with an empty subtitle. onHiddenChanged uses the
     * fixed search title instead, so the bar depends on which callback ran last.
     */
    override fun onResume() {
        super.onResume()
        activity!!.showBottomNavigation()
        activity!!.supportActionBar!!.title = searchText

        activity!!.supportActionBar!!.subtitle = ""


    }

    /**
     * Saves pageCari, totalRow and isOnline. saveUserParam receives a new object holding only
     * totalRow, which onCreateView reads back.
     */
    override fun onPause() {
        super.onPause()
        try {
            Log.d(TAG, "Pause 3 ")

            userLocalData!!.setPageList(activity!!.pageCari)
            val pageParam = JSONObject()
            pageParam.put("totalRow", totalRow)

            userLocalData!!.saveUserParam(pageParam)
            userLocalData!!.setOnline(isOnline)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs before onCreateView, so on the first attach searchText is still its empty initial value
     * and the subtitle is set to that.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = getActivity() as MainActivity?
        if (activity!!.bottomNavigationSelectedItem == R.id.mnu_search) {
            activity!!.supportActionBar!!.title = "ini"
            if (searchText != null) {
                activity!!.supportActionBar!!.subtitle = searchText
            } else {
                activity!!.supportActionBar!!.subtitle = null
            }
        }
    }


    /**
     * Hides the reading and sharing items and shows only mn_bagiapps. The filter action is hidden,
     * but its icon and click listener are still set; the listener returns false, which leaves the
     * click unconsumed.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        Log.d(TAG, "Fragment Preparemenu")
        mainMenu = menu
        menu.findItem(R.id.mn_bagikan).isVisible = false
        menu.findItem(R.id.mn_font).isVisible = false
        menu.findItem(R.id.mn_bagiapps).isVisible = true
        menu.findItem(R.id.mn_fontsize).isVisible = false
        menu.findItem(R.id.mn_laporkan).isVisible = false
        menu.findItem(R.id.mn_info).isVisible = false
        menu.findItem(R.id.mn_indexing).isVisible = false
        val mnFilter = menu.findItem(R.id.action_filter)
        mnFilter.setOnMenuItemClickListener {
            activity!!.showFilter(this@FragmentPencarian)
            false
        }
        mnFilter.isVisible = false
        if (activity!!.mFilterAktif) {
            mnFilter.setIcon(R.drawable.ic_filter_active_24dp)
        } else {
            mnFilter.setIcon(R.drawable.ic_filter_list_24dp)
        }
        menu.findItem(R.id.mAudio).isVisible = false
        menu.findItem(R.id.mReading).isVisible = false
        menu.findItem(R.id.mnMatan).isVisible = false

    }


    /**
     * Dismisses the activity's popup if it is showing, then drops linearLayout. A later setData or
     * setDataM call then fails on linearLayout!! inside its try and only prints the error.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "markah Destory")
        if (activity!!.popup != null && activity!!.popup!!.isShowing) {
            activity!!.popup!!.dismiss()
        }
        linearLayout = null
    }

    /**
     * Removes every view from the local list but not from the pro list. It has no try of its own,
     * so calling it after onDestroy throws to the caller.
     */
    fun clearItem() {
        linearLayout!!.removeAllViews()
    }


    /**
     * Appends one purchase row built from the "pro" entry of haditsSetting. Only that entry's
     * title, initial and circle are used, and the subtitle is replaced by a fixed text. A tap sets
     * the click source and last screen, then opens "propurchase".
     */
    fun addPurchaseItem() {
        try {
            // A missing "pro" entry fails this cast, and the outer catch only logs it, so no row
            // is added.
            val dSetting = MainActivity.haditsSetting["pro"] as DataBuku
            val mTitle = dSetting.judul!!
            val mSubTitle = dSetting.buku
            val mInitial = dSetting.initial


            val mCircle = dSetting.circle
            val fKitab = JSONObject()

            val lData = ListDataProvider(mTitle, mSubTitle!!, mInitial!!, mCircle, fKitab, "")
            val inflater = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val menuItem = inflater.inflate(R.layout.menu_item, null)

            val mTitles = menuItem.findViewById<TextView>(R.id.mi_title)
            val mSubTitles = menuItem.findViewById<TextView>(R.id.mi_subtitle)
            val mInitials = menuItem.findViewById<TextView>(R.id.mi_initial)
            val mCircles = menuItem.findViewById<ImageView>(R.id.mi_circle)
            mTitles.text = lData.title
            mSubTitles.text = "Hasil pencarian pada versi Free maksimal 5. Tekan untuk upgrade"
            mInitials.text = lData.initial
            mCircles.setImageResource(lData.circle)

            linearLayout!!.addView(menuItem)
            menuItem.setOnClickListener {
                try {
                    activity!!.setButtonClick("pencarian old")
                    activity!!.setLastScreen("pencarian")
                    activity!!.setActivePage("propurchase")

                } catch (e: Exception) {

                    Log.d(TAG, e.message ?: "")
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.message ?: "")
        }

    }

    /**
     * Appends the online-search prompt row. Pro users see the wifi icon and a text about turning
     * on the connection; free users see the upgrade icon and text. Both variants hide the initial
     * badge and show the check image, and a tap opens "propurchase" in both.
     */
    fun addNeedOnline() {
        try {
            val dSetting = MainActivity.haditsSetting["pro"] as DataBuku
            val mTitle = dSetting.judul!!
            val mSubTitle = dSetting.buku
            val mInitial = dSetting.initial


            val mCircle = dSetting.circle
            val fKitab = JSONObject()

            val lData = ListDataProvider(mTitle, mSubTitle!!, mInitial!!, mCircle, fKitab, "")
            val inflater = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val menuItem = inflater.inflate(R.layout.menu_item, null)

            val mTitles = menuItem.findViewById<TextView>(R.id.mi_title)
            val mSubTitles = menuItem.findViewById<TextView>(R.id.mi_subtitle)
            val mInitials = menuItem.findViewById<TextView>(R.id.mi_initial)
            val mCircles = menuItem.findViewById<ImageView>(R.id.mi_circle)
            val mRelativeInitials = menuItem.findViewById<RelativeLayout>(R.id.ivInitial)


            if (activity!!.isPro()) {
                mRelativeInitials.visibility = View.GONE
                val mRelativeCheck = menuItem.findViewById<RelativeLayout>(R.id.rlCheckBox)
                mRelativeCheck.visibility = View.VISIBLE
                val mCircleCheck = menuItem.findViewById<ImageView>(R.id.mi_checkbg)
                mCircleCheck.setImageResource(lData.circle)
                val mCheck = menuItem.findViewById<ImageView>(R.id.mi_check)
                mCheck.setImageResource(R.drawable.wifi)
                mTitles.text = "Hasil pencarian kurang sesuai?"
                mSubTitles.text = "Cobalah fitur Online Search. Aktifkan koneksi internet Anda"
                mInitials.text = "OFF"
            } else {
                mRelativeInitials.visibility = View.GONE
                val mRelativeCheck = menuItem.findViewById<RelativeLayout>(R.id.rlCheckBox)
                mRelativeCheck.visibility = View.VISIBLE
                val mCircleCheck = menuItem.findViewById<ImageView>(R.id.mi_checkbg)
                mCircleCheck.setImageResource(lData.circle)
                val mCheck = menuItem.findViewById<ImageView>(R.id.mi_check)
                mCheck.setImageResource(R.drawable.online_search_pro)
                mTitles.text = "Hasil pencarian kurang sesuai?"
                mSubTitles.text = "Cobalah fitur Online Search pada versi PRO. Upgrade sekarang"
            }


            linearLayout!!.addView(menuItem)
            menuItem.setOnClickListener {
                try {
                    activity!!.setButtonClick("pencarian old")
                    activity!!.setLastScreen("pencarian")
                    activity!!.setActivePage("propurchase")

                } catch (e: Exception) {

                    Log.d(TAG, e.message ?: "")
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.message ?: "")
        }

    }


    /**
     * Shows the info_sultan dialog full width on a transparent window, with no title and no
     * dismissal on an outside touch. Only btnOk closes it.
     */
    fun popUpSultan() {
        val dialogAlert = Dialog(
                requireContext(),
                R.style.AlertDialogTheme)
        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogAlert.setContentView(R.layout.info_sultan)
        dialogAlert.setCanceledOnTouchOutside(false)
        dialogAlert.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialogAlert.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialogAlert.window?.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialogAlert.show()
        val btnOk = dialogAlert.findViewById<TextView>(R.id.btnOk)
        btnOk.setOnClickListener { dialogAlert.dismiss() }

    }


    /**
     * Sheet for imam and derajat together. It edits copies of the two checked sets, so the
     * fragment's sets change only when apply passes its checks.
     */
    private fun bottomSheetFilter() {
        try{

            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val view = inflater!!.inflate(R.layout.layout_filter, (activity as MainActivity).scrollView, false)

            // Each call builds a new dialog and stores it in mBottomDialogFilter, replacing any
            // earlier reference.
            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(view)
            mBottomDialogFilter?.show()

            // The background of the design_bottom_sheet frame is removed so the layout's own
            // background shows. The cast throws if the frame is missing, and the catch prints it.
            val bottomSheet: View? = mBottomDialogFilter?.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            (bottomSheet as FrameLayout).background = null


            // Peek height is set to the fragment view's measured height, so the sheet opens at
            // that height instead of the default peek.
            mBottomDialogFilter?.behavior?.peekHeight = this.view!!.measuredHeight

            val btnReset = view.findViewById<TextView>(R.id.btnReset)
            val rvFilterImam = view.findViewById<RecyclerView>(R.id.rvFilterImam)
            val rvFilterDerajat = view.findViewById<RecyclerView>(R.id.rvFilterDerajat)
            val cbSemuaImam = view.findViewById<CheckBox>(R.id.cbSemuaImam)
            val cbSemuaDerajat = view.findViewById<CheckBox>(R.id.cbSemuaDerajat)
            val btnTerapkan = view.findViewById<LinearLayout>(R.id.btnTerapkan)

            // Display names paired with the stored keys. The keys must be the same nine that the
            // reset and the size checks use.
            val listImam = mutableListOf(
                FilterImamDerajatModel("Bukhari", "bukhari"),

                FilterImamDerajatModel("Muslim", "muslim"),

                FilterImamDerajatModel("Abu Daud", "abudaud"),

                FilterImamDerajatModel("Tirmidzi", "tirmidzi"),

                FilterImamDerajatModel("Nasai", "nasai"),

                FilterImamDerajatModel("Ibnu Majah", "ibnumajah"),

                FilterImamDerajatModel("Muwatha Malik", "malik"),

                FilterImamDerajatModel("Ahmad", "ahmad"),

                FilterImamDerajatModel("Darimi", "darimi"),
            )

            // Working copy handed to the adapter; listCheckedImam keeps its old contents until
            // apply.
            val imamCheckedIds = listCheckedImam.toMutableSet()

            val imamCountSebelumnya = listCheckedImam.size

            // The all-imams box starts checked only when all nine are selected, which is what more
            // than 8 means here.
            cbSemuaImam.isChecked = imamCountSebelumnya > 8

            val adapterImam = FilterImamDerajatAdapter(listImam, imamCheckedIds,true, object : FilterImamDerajatAdapter.Callback {
                override fun onSemuaChecked(isAllChecked: Boolean) {
                    cbSemuaImam.isChecked = isAllChecked
                }
            })
            rvFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvFilterImam.adapter = adapterImam

            // Check-all goes through the adapter, and the box then shows whether any imam is still
            // checked.
            cbSemuaImam.setOnClickListener {

                adapterImam.setAllCheckUncheck(cbSemuaImam.isChecked)

                cbSemuaImam.isChecked = !adapterImam.listChecked.isEmpty()
            }

            // Derajat keys, matching the four used by the reset and by the size < 4 checks.
            val listDerajat = mutableListOf(
                FilterImamDerajatModel("Shahih", "shahih"),
                FilterImamDerajatModel("Hasan", "hasan"),
                FilterImamDerajatModel("Dhaif", "dhaif"),
                FilterImamDerajatModel("Lainnya", "lainnya"),
            )

            val derajatCheckedIds = listCheckedDerajat.toMutableSet()

            val derajatCountSebelumnya = listCheckedDerajat.size

            // The all-derajat box starts checked only when all four values are selected.
            cbSemuaDerajat.isChecked = derajatCountSebelumnya > 3


            val adapterDerajat = FilterImamDerajatAdapter(listDerajat, derajatCheckedIds,false, object : FilterImamDerajatAdapter.Callback {
                override fun onSemuaChecked(isAllChecked: Boolean) {

                    cbSemuaDerajat.isChecked = isAllChecked

                }
            })
            rvFilterDerajat.layoutManager = LinearLayoutManager(requireContext())
            rvFilterDerajat.adapter = adapterDerajat

            cbSemuaDerajat.setOnClickListener {

                adapterDerajat.setAllCheckUncheck(cbSemuaDerajat.isChecked)

                cbSemuaDerajat.isChecked = !adapterDerajat.listChecked.isEmpty()

            }

            // Reset refills both copies with every key and redraws the two lists; the fragment's
            // own sets are untouched until apply.
            btnReset.setOnClickListener {
                cbSemuaDerajat.isChecked = true

                derajatCheckedIds.clear()
                derajatCheckedIds.addAll(listOf("shahih","hasan","dhaif","lainnya"))
                adapterDerajat.notifyDataSetChanged()

                cbSemuaImam.isChecked = true

                imamCheckedIds.clear()
                imamCheckedIds.addAll(listOf("bukhari","muslim","abudaud","tirmidzi","nasai","ibnumajah","malik","ahmad","darimi"))
                adapterImam.notifyDataSetChanged()


            }


            btnTerapkan.setOnClickListener {

                // Apply is skipped when both checked sets equal the ones the sheet opened with,
                // which leaves the sheet open.
                if (listCheckedDerajat == adapterDerajat.listChecked && listCheckedImam == adapterImam.listChecked) {

                    return@setOnClickListener
                }else if(adapterDerajat.listChecked.size == 0 || adapterImam.listChecked.size == 0){

                    // Reached when either list is empty: a toast is shown and the sheet stays
                    // open.
                    Toast.makeText(requireContext(), "Imam atau Derajat tidak boleh kosong", Toast.LENGTH_SHORT).show()

                    return@setOnClickListener
                }

                // A new filter clears the pro empty flag, so notEmptySearch shows the lists again
                // before the new results arrive.
                emptySearchPro = false

                notEmptySearch()

                searchMoreProGLobal?.visibility = View.GONE


                listCheckedDerajat = adapterDerajat.listChecked

                mBottomDialogFilter?.hide()


                listCheckedImam = adapterImam.listChecked

                mBottomDialogFilter?.hide()

                // The indicators are updated from the committed sets; then the local shimmer
                // starts and setFilterImamorDerajat reloads both lists.
                setActiveFilter()
                setActiveFilterDerajat()
                setActiveFilterImam()

                activity!!.logger("all_filter", "all_filter")

                startShimmerLokal()

                setFilterImamorDerajat()


            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Sheet for the search method. The choice lives in a local variable fed by the adapter
     * callback and is committed only on apply.
     */
    private fun bottomSheetMetodePencarian() {

        try{

            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val view = inflater!!.inflate(R.layout.layout_filter_metode_pencarian, (activity as MainActivity).scrollView, false)

            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(view)
            mBottomDialogFilter?.show()

            val bottomSheet: View? = mBottomDialogFilter?.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            (bottomSheet as FrameLayout).background = null


            mBottomDialogFilter?.behavior?.peekHeight = this.view!!.measuredHeight

            val rvMetodePencarian = view.findViewById<RecyclerView>(R.id.rvMetodePencarian)
            val btnTerapkan = view.findViewById<LinearLayout>(R.id.btnTerapkan)
            val btnReset = view.findViewById<TextView>(R.id.btnReset)

            // Starts from the committed method, so reopening the sheet shows the current choice.
            var selected = selectedMetodePencarian


            // The position in this list is the stored method number: 0, 1 or 2.
            val items = mutableListOf(
                MetodePencarianModel(getString(R.string.exact), getString(R.string.exact_text)), // Pencarian Tepat
                MetodePencarianModel(getString(R.string.preprocessing), getString(R.string.preprocessing_text)), // Prepro Pencarian
                MetodePencarianModel(getString(R.string.all),getString(R.string.all_text)), // Tampilkan Semua
            )

            val adapter = MetodePencarianAdapter(items, selected, object : MetodePencarianCallback {
                override fun onItemSelected(position: Int) {
                    selected = position
                }
            })
            rvMetodePencarian.layoutManager = LinearLayoutManager(requireContext())
            rvMetodePencarian.adapter = adapter

            // Reset selects method 0 in the sheet only; apply still has to be pressed.
            btnReset.setOnClickListener {

                selected = 0
                adapter.setSelectedItem(0)
            }

            btnTerapkan.setOnClickListener {

                // Applying the method already in use just closes the sheet, whereas the filter
                // sheets stay open in that case.
                if (selectedMetodePencarian == selected) {

                    mBottomDialogFilter?.hide()

                    return@setOnClickListener
                }

                // A new method clears the pro empty state, shows the waiting text and the list,
                // updates the indicators, starts the pro shimmer and runs searchSultan with the
                // query.
                emptySearchPro = false

                notEmptySearch()

                searchMoreProGLobal?.visibility = View.GONE

                tvHasilPro.text = getString(R.string.waiting_sultan_search_results)

                selectedMetodePencarian = selected

                frameLayout!!.visibility = View.VISIBLE


                viewEmptySearch!!.visibility = View.GONE


                setActiveFilter()
                setActiveMetodePencarian()

                startShimmerPro()

                activity!!.logger("metode_pencarian", "metode_pencarian")

                activity!!.searchSultan(this, searchText!!,true)

                // With no local results, the local empty view and the local header are hidden, so
                // only the pro section remains.
                if(totalRow == 0){
                    viewEmptySearchLokal.visibility = View.GONE

                    linearLayourHasilFree?.visibility = View.GONE
                }

                // Pro rows from the previous run are removed when an earlier pro result was
                // stored.
                if (ldatahasilidhadispro != null) {

                    linearLayoutpro?.removeAllViews()
                }

                mBottomDialogFilter?.hide()
            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Imam-only sheet. It edits a copy of listCheckedImam; its header box and reset work like the
     * combined sheet's, and apply is handled by bottomSheetFilterImamApply.
     */
    private fun bottomSheetFilterImam() {
        try {
            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.layout_filter_imam, (activity as MainActivity).scrollView, false)
            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(dialogView)
            mBottomDialogFilter?.show()
            val bottomSheet = mBottomDialogFilter?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            bottomSheet.background = null
            mBottomDialogFilter?.behavior?.peekHeight = view?.measuredHeight!!

            val rvListFilterImam = dialogView.findViewById<RecyclerView>(R.id.rvFilterImam)
            val cbSemuaImam = dialogView.findViewById<CheckBox>(R.id.cbSemuaImam)
            val btnReset = dialogView.findViewById<TextView>(R.id.btnReset)
            val btnTerapkan = dialogView.findViewById<LinearLayout>(R.id.btnTerapkan)

            // Same nine keys as the combined sheet; only the display label for malik differs.
            val listDataFilter = mutableListOf(
                FilterImamDerajatModel( "Bukhari","bukhari"),
                FilterImamDerajatModel( "Muslim","muslim"),
                FilterImamDerajatModel("Abu Daud","abudaud"),
                FilterImamDerajatModel( "Tirmidzi","tirmidzi"),
                FilterImamDerajatModel( "Nasai","nasai"),
                FilterImamDerajatModel("Ibnu Majah","ibnumajah"),
                FilterImamDerajatModel("Malik","malik"),
                FilterImamDerajatModel("Ahmad","ahmad"),
                FilterImamDerajatModel( "Darimi","darimi")
            )
            // Copy edited by the adapter and by reset, so listCheckedImam changes only in the
            // apply helper.
            val listImamChecked = listCheckedImam.toMutableSet()
            val numberOfChecked = listCheckedImam.size
            // The header box starts checked only with all nine imams selected.
            val cbImamChecked = numberOfChecked > 8

            cbSemuaImam.isChecked = cbImamChecked

            // This constructor overload takes an AdapterFilterDerajatListener, whose
            // onMethodCheckClick keeps the header box in step as rows change.
            val adapter = FilterImamDerajatAdapter(listDataFilter , listImamChecked, false, object :
            AdapterFilterDerajatListener {
            override fun onMethodCheckClick(checked: Boolean) {
                cbSemuaImam.isChecked = checked
            }
           })
            rvListFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvListFilterImam.adapter = adapter

            // The reset refills only this dialog's copy. It is not applied until Terapkan, which
            // then passes the early-exit check only if the selection differs from when the dialog
            // opened.
            btnReset.setOnClickListener {
                cbSemuaImam.isChecked = true
                listImamChecked.clear()
                listImamChecked.addAll(listOf("bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah", "malik", "ahmad", "darimi"))

                adapter.notifyDataSetChanged()
            }

            // The header box and apply both delegate to the helpers below and pass this dialog's
            // adapter.
            cbSemuaImam.setOnClickListener { bottomSheetFilterImamCheckAll(adapter, cbSemuaImam,dialogView) }
            btnTerapkan.setOnClickListener { bottomSheetFilterImamApply(numberOfChecked,adapter,this,dialogView) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies the header box state to every row, then leaves the box checked only if the adapter
     * still has an imam checked.
     */
    private fun bottomSheetFilterImamCheckAll(adapter: FilterImamDerajatAdapter, cbSemuaImam : CheckBox, dialogView : View){
            adapter.setAllCheckUncheck(cbSemuaImam.isChecked)
            cbSemuaImam.isChecked = adapter.listChecked.isNotEmpty()

    }

    /**
     * Called from the Terapkan button with the selection count captured when the dialog opened.
     * The early exit compares the edited selection with the stored one, so nothing is applied
     * when it is unchanged.
     */
    private fun bottomSheetFilterImamApply(numberOfChecked : Int, adapter: FilterImamDerajatAdapter, pencarian:FragmentPencarian , dialogView : View){
            // nothing changed since the dialog was opened
            if (listCheckedImam == adapter.listChecked)
                // Returning leaves the sheet open. Both sides are sets, so the comparison ignores
                // order, and unchecking and rechecking the same imam counts as unchanged.
                return
            // An empty selection is refused with a toast, and the sheet stays open.
            if (adapter.listChecked.size == 0) {
                Toast.makeText(
                    requireContext(),
                    "Imam tidak boleh kosong",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }

            // Commit: clear the pro empty state, hide "see more", store the new set, close the
            // sheet, update the indicators and reload.
            emptySearchPro = false
            notEmptySearch()
            searchMoreProGLobal?.visibility = View.GONE 
            listCheckedImam = adapter.listChecked
            mBottomDialogFilter?.hide()
            setActiveFilter()
            setActiveFilterImam()
            activity!!.logger("filter_imam", "filter_imam")
            startShimmerLokal()
            setFilterImamorDerajat()
    }

    /**
     * Derajat-only sheet, built like the imam sheet. Its header box starts checked with all four
     * values, and apply runs inline.
     */
    private fun bottomSheetFilterDerajat() {
        try {
            val inflater = (activity as MainActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.layout_filter_derajat, (activity as MainActivity).scrollView, false)
            mBottomDialogFilter = BottomSheetDialog(activity as MainActivity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogFilter?.setContentView(dialogView)
            mBottomDialogFilter?.show()
            val bottomSheet = mBottomDialogFilter?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            bottomSheet.background = null
            mBottomDialogFilter?.behavior?.peekHeight = view?.measuredHeight!!

            val rvListFilterDerajat = dialogView.findViewById<RecyclerView>(R.id.rvFilterDerajat)
            val cbSemuaDerajat = dialogView.findViewById<CheckBox>(R.id.cbSemuaDerajat)
            val btnReset = dialogView.findViewById<TextView>(R.id.btnReset)
            val btnTerapkan = dialogView.findViewById<LinearLayout>(R.id.btnTerapkan)

            val listDataFilter = mutableListOf(
                FilterImamDerajatModel("Shahih","shahih"),
                FilterImamDerajatModel("Hasan","hasan"),
                FilterImamDerajatModel("Dhaif", "dhaif"),
                FilterImamDerajatModel("Lainnya","lainnya") )

            // Working copy for this dialog; listCheckedDerajat changes only when apply passes its
            // checks.
            val listDerajatChecked = listCheckedDerajat.toMutableSet()
            val numberOfChecked = listCheckedDerajat.size
            val cbDerajatChecked = numberOfChecked > 3

            cbSemuaDerajat.isChecked = cbDerajatChecked

            val adapter = FilterImamDerajatAdapter(listDataFilter , listDerajatChecked, false, object :
                AdapterFilterDerajatListener {
            override fun onMethodCheckClick(checked: Boolean) {
                cbSemuaDerajat.isChecked = checked
            }
           })
            rvListFilterDerajat.layoutManager = LinearLayoutManager(requireContext())
            rvListFilterDerajat.adapter = adapter

            // Reset fills the copy with all four keys; apply then compares that copy with the
            // stored set.
            btnReset.setOnClickListener {
                cbSemuaDerajat.isChecked = true
                listDerajatChecked.clear()
                listDerajatChecked.addAll(listOf("shahih", "hasan", "dhaif", "lainnya"))

                adapter.notifyDataSetChanged()
            }

            // The header box checks or clears every row, then stays checked only if a row remains
            // checked.
            cbSemuaDerajat.setOnClickListener {
                adapter.setAllCheckUncheck(cbSemuaDerajat.isChecked)
                cbSemuaDerajat.isChecked = adapter.listChecked.isNotEmpty()
            }

            btnTerapkan.setOnClickListener {
                // nothing changed since the dialog was opened
                if (listCheckedDerajat == adapter.listChecked)
                    // Unchanged by set equality, so the sheet stays open.
                    return@setOnClickListener
                if (adapter.listChecked.size == 0) {
                    Toast.makeText(
                        requireContext(),
                        "Derajat tidak boleh kosong",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnClickListener
                }

                // Commit mirrors bottomSheetFilterImamApply, but for the derajat set and the
                // derajat indicator.
                emptySearchPro = false
                notEmptySearch()
                searchMoreProGLobal?.visibility = View.GONE 
                listCheckedDerajat = adapter.listChecked
                mBottomDialogFilter?.hide()
                setActiveFilter()
                setActiveFilterDerajat()
                activity!!.logger("filter_derajat", "filter_derajat")
                startShimmerLokal()
                setFilterImamorDerajat()

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Highlights the combined filter button only when all three conditions hold at once: a method
     * other than 0, fewer than nine imams and fewer than four derajat values. Method 1 with every
     * imam selected therefore stays neutral.
     */
    fun setActiveFilter(){
        val iconFilter : ImageView = mView?.findViewById(R.id.imgFilter)!!
        if (selectedMetodePencarian != 0 && listCheckedImam.size < 9 && listCheckedDerajat.size < 4){
            btnFilter.setBackgroundResource(R.drawable.bg_rounded_bukhari_light_radius24)
            iconFilter.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
        } else {
            btnFilter.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100_radius24)
            iconFilter.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_700
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * Highlights the method chip and shows its clear icon when the method is not 0. The clear
     * icon's listener is set again on every call, replacing the previous one.
     */
    fun setActiveMetodePencarian(){
        val tvMetodePencarian : TextView = mView?.findViewById(R.id.tv_metode)!!
        val imgMetodePencarian1  : ImageView = mView?.findViewById(R.id.img_1_metode)!!
        val imgMetodePencarian2  : ImageView = mView?.findViewById(R.id.img_2_metode)!!

        if (selectedMetodePencarian != 0){
            btnMetodePencarian.setBackgroundResource(R.drawable.bg_rounded_bukhari_light_radius24)
            tvMetodePencarian.setTextColor(resources.getColor(R.color.colorPrimaryDark))
            imgMetodePencarian1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgMetodePencarian2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgMetodePencarian2.visibility = View.VISIBLE
        } else {
            btnMetodePencarian.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100_radius24)
            tvMetodePencarian.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
            imgMetodePencarian1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgMetodePencarian2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgMetodePencarian2.visibility = View.GONE
        }

        // clearing the search method resets it to the default and searches again
        imgMetodePencarian2.setOnClickListener {
            selectedMetodePencarian = 0
            startShimmerPro()
            activity!!.searchSultan(this, searchText!!, true)
            setActiveMetodePencarian()
            setActiveFilter()
        }
    }

    /**
     * Restyles the imam chip from the size of listCheckedImam, and rewires its clear icon on every
     * call.
     */
    private fun setActiveFilterImam() {
        val tvFilterImam : TextView = mView?.findViewById(R.id.tv_filter_imam)!!
        val imgFilterImam1  : ImageView = mView?.findViewById(R.id.img_1_imam)!!
        val imgFilterImam2  : ImageView = mView?.findViewById(R.id.img_2_imam)!!

        // fewer than all nine imams selected means the filter is active
        val numberOfChecked = listCheckedImam.size
        if (numberOfChecked < 9){
            btnFilterImam.setBackgroundResource(R.drawable.bg_rounded_bukhari_light_radius24)
            tvFilterImam.setTextColor(resources.getColor(R.color.colorPrimaryDark))
            imgFilterImam1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterImam2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterImam2.visibility = View.VISIBLE
        } else {
            btnFilterImam.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100_radius24)
            tvFilterImam.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
            imgFilterImam1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterImam2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterImam2.visibility = View.GONE
        }

        // Clearing refills the current set object in place instead of assigning a new one, then
        // reloads and refreshes both indicators.
        imgFilterImam2.setOnClickListener {
            listCheckedImam.clear()
            listCheckedImam.addAll(listOf("bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah", "malik", "ahmad", "darimi"))
            startShimmerLokal()
            setFilterImamorDerajat()
            setActiveFilterImam()
            setActiveFilter()
        }
    }

    /**
     * Restyles the derajat chip from the size of listCheckedDerajat, and rewires its clear icon on
     * every call.
     */
    private fun setActiveFilterDerajat() {
        val tvFilterDerajat : TextView = mView?.findViewById(R.id.tv_filter_derajat)!!
        val imgFilterDerajat1  : ImageView = mView?.findViewById(R.id.img_1_derajat)!!
        val imgFilterDerajat2  : ImageView = mView?.findViewById(R.id.img_2_derajat)!!

        // fewer than all four grades selected means the filter is active
        val numberOfChecked = listCheckedDerajat.size
        if (numberOfChecked < 4){
            btnFilterDerajat.setBackgroundResource(R.drawable.bg_rounded_bukhari_light_radius24)
            tvFilterDerajat.setTextColor(resources.getColor(R.color.colorPrimaryDark))
            imgFilterDerajat1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterDerajat2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorPrimaryDark
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterDerajat2.visibility = View.VISIBLE
        } else {
            btnFilterDerajat.setBackgroundResource(R.drawable.bg_rounded_ufuq_neutral_100_radius24)
            tvFilterDerajat.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
            imgFilterDerajat1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterDerajat2.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ufuq_neutral_500
                ), android.graphics.PorterDuff.Mode.SRC_IN
            )
            imgFilterDerajat2.visibility = View.GONE
        }

        // Same in-place refill as the imam chip, applied to the derajat set.
        imgFilterDerajat2.setOnClickListener {
            listCheckedDerajat.clear()
            listCheckedDerajat.addAll(listOf("shahih", "hasan", "dhaif", "lainnya"))
            startShimmerLokal()
            setFilterImamorDerajat()
            setActiveFilterDerajat()
            setActiveFilter()
        }
    }

    /**
     * Rebuilds the local list for the current filters, then the pro list. Pro users query again;
     * free users filter the stored unfiltered rows in memory. The list is cleared first, so the
     * new rows replace the old ones.
     */
    private fun setFilterImamorDerajat() {
        try {
            clearItem()
            tvHasilFree!!.text = "Hasil Filter Pencarian"

            if (activity!!.isPro()) {
                // isFiltered is true when either set is short of full, and pageCari goes back to 1
                // for the new query.
                val isFiltered = listCheckedImam.size < 9 || listCheckedDerajat.size < 4
                activity!!.pageCari = 1
                activity!!.findHadits(this, searchText!!, fromFilter, firstLoad, isFiltered, listCheckedImam, listCheckedDerajat)
            } else {
                // The count line is set from the filtered size. fromOnline true stops setData from
                // replacing the stored unfiltered rows with this subset.
                var ldatahasilidhadisSave = filterLokal(ldatahasilidhadislokal!!)
                setTotalFree(ldatahasilidhadisSave.length())
                setData(ldatahasilidhadisSave, searchText!!, true)
            }

            // The pro list is redrawn from the stored array with the saved kamuskata and bahasa,
            // and filter() decides for each entry whether its view is added.
            if (ldatahasilidhadispro != null) {
                linearLayoutpro?.removeAllViews()
                setdatapro(ldatahasilidhadispro!!, lkamuskata, lbahasa)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Renders pro results. Each entry holds only imam and nohdt, and the full row is fetched
     * through queryHadis. The first entry fills a fixed card in the layout; for pro users that
     * card is hidden, and up to 20 entries are drawn into linearLayoutpro, with a "see more" link
     * adding five at a time. kamuskata drives the bold marking, and bahasa picks the text, kitab
     * and bab columns.
     */
    fun setdatapro(datahasilidhadis: JSONArray, kamuskata: String, bahasa: String) {
        try {
            // Stored first, so a later filter change can draw the same results again.
            ldatahasilidhadispro = datahasilidhadis
            lkamuskata = kamuskata
            lbahasa = bahasa
            activity!!.ErrorLog("trackdsultan1", "hasilkedua $datahasilidhadis")
            // These views belong to the fixed card in the fragment layout, not to the per-entry
            // rows.
            val txtImam = mView!!.findViewById<TextView>(R.id.tvImamNoHdtPro)
            val txtIsi = mView!!.findViewById<TextView>(R.id.mi_subtitle_pro)
            val tvVersi = mView!!.findViewById<TextView>(R.id.tvVersiPro)
            val textVersi = mView!!.findViewById<TextView>(R.id.textVersiPro)
            val tvKitab = mView!!.findViewById<TextView>(R.id.tvKitabPro)
            val tvBab = mView!!.findViewById<TextView>(R.id.tvBabPro)
            val tvFawaid = mView!!.findViewById<TextView>(R.id.tvFawaidPro)
            val textFawaid = mView!!.findViewById<TextView>(R.id.textFawaidPro)


            val hdrDerajat = mView!!.findViewById<TextView>(R.id.hdrDerajatHaditsPro)
            val flDerajatBgArrow = mView!!.findViewById<ImageView>(R.id.flDerajatBgArrowPro)
            val flDerajatBg = mView!!.findViewById<LinearLayout>(R.id.flDerajatBgPro)
            val hdrDerajat2 = mView!!.findViewById<TextView>(R.id.hdrDerajatHaditsPro2)
            val flDerajatBgArrow2 = mView!!.findViewById<ImageView>(R.id.flDerajatBgArrowPro2)
            val flDerajatBg2 = mView!!.findViewById<LinearLayout>(R.id.flDerajatBgPro2)

            val btnSanad = mView!!.findViewById<LinearLayout>(R.id.btnSanadPro)
            val serchmore = mView!!.findViewById<LinearLayout>(R.id.serchmorpro)

            // Stored in the field so that filter and method changes can hide "see more".
            searchMoreProGLobal = mView!!.findViewById(R.id.serchmorpro)
            // Number of entries treated as shown. It starts at 1 for the fixed card, is reset to 0
            // for pro users, and then advances page by page.
            var jumlahviewhadis = 1

            // The fixed card, made visible only once the first lookup returns rows.
            val kartuhadistanpapro = mView!!.findViewById<LinearLayout>(R.id.prosearchini)
            val tvmorepro = mView!!.findViewById<TextView>(R.id.textmorepro)
            // Column names default to Indonesian; bahasa changes them inside the coroutine.
            var isigundultxt = "Isi_Indonesia"
            var namakitabtxt = "Kitab_Indonesia"
            var babtxt = "Bab_Indonesia"
            val btnInfoSultan: ImageView  = mView!!.findViewById(R.id.btn_info_sultan)

            val currentLocale = Locale.getDefault().language
            // English count text for "ar" and "en", Indonesian for any other language.
            val resultCountText = if (currentLocale == "ar" || currentLocale == "en") {
                "${datahasilidhadis.length()} Hadiths found by Sultan"
            } else {
                "Ditemukan ${datahasilidhadis.length()} Hadits Oleh Sultan"
            }

            // getJSONObject(0) throws on an empty array, and the outer catch prints it.
            val objectHadis = datahasilidhadis.getJSONObject(0)

            // The full count is shown only when no filter is active; any filter shows the
            // filter-result text instead.
            if (listCheckedImam.size >= 9 && listCheckedDerajat.size >= 4) {
                tvHasilPro.text = resultCountText
            }else{
                tvHasilPro.text = getString(R.string.sultan_filter_result)
            }

            // Counts the entries beyond the card: 12 results give "Lihat 11 Hadits Lainnya". For
            // pro users this text is replaced after the first page is drawn.
            tvmorepro.text = "Lihat ${ if(datahasilidhadis.length() > 0) datahasilidhadis.length() - 1 else 0} Hadits Lainnya"

            // The info icon opens popUpSultan.
            btnInfoSultan.setOnClickListener {
                popUpSultan()
            }

            //fetching the first item

            var imam = objectHadis.getString("imam")
            var NoHdt = objectHadis.getString("nohdt")

            // queryHadis returns null for an imam key with characters other than letters, digits
            // and underscore, or for a nohdt that is not a whole number; the method then ends with
            // nothing drawn.
            var query = queryHadis(imam, NoHdt) ?: return

            // The block runs on the main dispatcher, so the view changes after each query are made
            // on the UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                val objectResultList = activity!!.database!!.executeSQL2(query, JSONArray())

                // The pro shimmer stops as soon as the first lookup returns, whether or not it
                // found rows.
                stopShimmerPro()

                if (objectResultList != null) {

                    // No joined row for the first entry marks the pro section empty.
                    if(objectResultList.optJSONArray("rows").length() == 0) {
                        emptySearchPro = true
                        emptySearch()
                        Log.d("inisertverssearch", "29")
                        return@launch
                    }

                    kartuhadistanpapro.visibility= View.VISIBLE
                    serchmore.visibility = View.VISIBLE
                    emptySearchPro = false
                    notEmptySearch()
                    activity!!.ErrorLog("inisertverssearch","3948")
                    isDataProAvail = true

                    // Only the first joined row supplies the text; a second row is read only for
                    // its Derajat.
                    val hadisItem = objectResultList.getJSONArray("rows").getJSONObject(0)

                    val databuku = MainActivity.haditsSetting[imam] as DataBuku

                    // Columns by bahasa: "eng" and "arb" switch the text, kitab and bab columns,
                    // and any other value keeps Indonesian. For "arb" the text comes from
                    // Isi_Arab_Gundul.
                    if (bahasa == "eng"){
                        isigundultxt = "Isi_English"
                        namakitabtxt = "Kitab_English"
                        babtxt = "Bab_English"
                    }else if (bahasa == "arb"){
                        isigundultxt = "Isi_Arab_Gundul"
                        namakitabtxt = "Kitab_Arab"
                        babtxt = "Bab_Arab"
                    }

                    // The chosen column with kamuskata words bolded is passed to cariTema, and an
                    // empty result falls back to the Indonesian column. getString throws if the
                    // column is missing from the joined row.
                    val isi_tema = (activity!!.cariTema(replacebold(hadisItem.getString(isigundultxt),kamuskata)).let {
                        if(it != ""){
                            (it)
                        }else{
                            (activity!!.cariTema(replacebold((hadisItem.getString("Isi_Indonesia")),kamuskata)))
                        }
                    })

                    // NoMapping present and not "null" gives "<judul> - <NoHdt> | versi
                    // <dataSumber[IdSumber]> - <NoMapping><addText>". The text "null" gives
                    // "<judul> - <nohdt>". A missing key or a null dataSumber gives an empty
                    // string.
                    val versi_mapping = (if(hadisItem.has("NoMapping")){
                        if(hadisItem.optString("NoMapping") == "null" && activity?.dataSumber != null) {
                            "${databuku.judul} - ${NoHdt}"
                        }else {
                            if (databuku.judul != null && hadisItem.optString("NoHdt") != null && activity?.dataSumber != null) {
                                "${databuku.judul} - ${hadisItem.optString("NoHdt")}" + " | " + "versi ${activity!!.dataSumber!![hadisItem.optInt("IdSumber")]} - ${hadisItem.optString("NoMapping")}" + "${hadisItem.optString("addText")}"
                            } else {
                                ""
                            }
                        }
                    }else{
                        ""
                    })

                    activity!!.ErrorLog("trackdmap", "iniapa $hadisItem")

                    // Wraps the row so the click handler can hand it to setCurrentObject; only the
                    // subtitle and the row of this provider are read below.
                    val Justcoba = ListDataProvider(
                        versi_mapping,
                        isi_tema,
                        databuku.initial!!,
                        databuku.circle,
                        hadisItem,
                        ""
                    )

                    // The card title is always "<judul> - <nohdt>", taken from the search entry.
                    txtImam.text = "${databuku.judul} - ${NoHdt}"
                    txtIsi.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txtIsi.text = Html.fromHtml(Justcoba.getSubtitle(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }else {
                        txtIsi.text = Html.fromHtml(Justcoba.getSubtitle())
                    }

                    // The version line is shown when NoMapping is not the text "null". getOrNull
                    // gives an empty source name when IdSumber falls outside dataSumber.
                    if(hadisItem.optString("NoMapping") != "null"){
                        textVersi.visibility = View.VISIBLE
                        tvVersi.visibility = View.VISIBLE
                        val activitySumber = activity
                        val arraySumber = activitySumber?.dataSumber
                        val idSumber = when {
                            activitySumber != null &&
                                    arraySumber != null &&
                                    hadisItem.has("IdSumber") ->
                                arraySumber.getOrNull(hadisItem.optInt("IdSumber")) ?: ""
                            else -> ""
                        }
                        val noMapping = if(hadisItem.has("NoMapping")){
                            hadisItem.optString("NoMapping")
                        }else{
                            ""
                        }

                        tvVersi.text = "${idSumber} - ${noMapping}"
                    }

                    // optString yields "null" for a JSON null fawaid, which hides the fawaid
                    // section.
                    if (hadisItem.optString("fawaid") == "null" ){
                        textFawaid.visibility = View.GONE
                        tvFawaid.visibility = View.GONE
                    }else{
                        tvFawaid.text = hadisItem.optString("fawaid")
                    }

                    // When the LEFT JOINs return more than one row for a hadith, for example two
                    // derajat rows, the second row's Derajat is shown as a second badge.
                    if (objectResultList.optJSONArray("rows").length() > 1) {
                        hdrDerajat2.visibility = View.VISIBLE
                        flDerajatBgArrow2.visibility = View.VISIBLE
                        flDerajatBg2.visibility = View.VISIBLE
                        val derajatLainnya = objectResultList.getJSONArray("rows").getJSONObject(1).optString("Derajat")
                        if (derajatLainnya != "N/A"){
                            hdrDerajat2.setTextColor(Color.WHITE)
                            if (derajatLainnya?.length!! > 15) {
                                hdrDerajat2.text = derajatLainnya?.substring(0, 15) + "..."
                            } else {
                                hdrDerajat2.text = derajatLainnya
                            }
                            flDerajatBgArrow2.setImageResource(getBackgroundDerajatArrow(derajatLainnya))
                            flDerajatBg2.setBackgroundResource(getBackgroundDerajat(derajatLainnya))

                        }else{
                            hdrDerajat2.text = "N/A"
                            hdrDerajat2.setTextColor(ContextCompat.getColor(getContext()!!, R.color.colorTextNA))
                            flDerajatBgArrow2.setImageResource(R.drawable.arrow_lainnya)
                            flDerajatBg2.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                        }
                    }

                    // The main badge comes from the first joined row, with the same N/A rule and
                    // 15-character cut as setData.
                    var derajat = hadisItem.optString("Derajat")

                    if (derajat != "N/A"){
                        hdrDerajat.setTextColor(Color.WHITE)
                        if (derajat?.length!! > 15) {
                            hdrDerajat.text = derajat?.substring(0, 15) + "..."
                        } else {
                            hdrDerajat.text = derajat
                        }
                        flDerajatBgArrow.setImageResource(getBackgroundDerajatArrow(derajat))
                        flDerajatBg.setBackgroundResource(getBackgroundDerajat(derajat))

                    }else{
                        hdrDerajat.text = "N/A"
                        hdrDerajat.setTextColor(ContextCompat.getColor(getContext()!!, R.color.colorTextNA))
                        flDerajatBgArrow.setImageResource(R.drawable.arrow_lainnya)
                        flDerajatBg.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                    }
                    // Bab and kitab use the chosen language column when it is non-empty, and
                    // Indonesian otherwise.
                    tvBab.text =
                        if (hadisItem.optString(babtxt).length > 0) hadisItem.optString(babtxt)
                        else hadisItem.optString("Bab_Indonesia")


                    tvKitab.text =
                        if (hadisItem.optString(namakitabtxt).length > 0) hadisItem.optString(namakitabtxt)
                        else hadisItem.optString("Kitab_Indonesia")

                    // The sanad sheet opens for the search entry's imam and nohdt.
                    btnSanad.setOnClickListener {
                        activity!!.logger("c_lihat_sanad_pencarian_pro", "click")
                        activity!!.bottomSheetSanad(
                            this@FragmentPencarian,
                            objectHadis.getString("imam"),
                            objectHadis.getInt("nohdt")
                        )
                    }
                    // Without FTS5 the text set above stays. With FTS5 the subtitle is cut to the
                    // 20-before, 100-after window around the first <em> and set again.
                    var subtitle=Justcoba.getSubtitle()
                    if(userLocalData!!.getBooleanKeyValue("isFTS5")){

                        // show only the text around the first highlighted match

                        var indeks = 999999
                        var subtitleinner = subtitle.lowercase()
                        var indeksem = subtitleinner.indexOf("<em")

                        indeks = if (indeksem > -1){indeksem}else{999999}
                        Log.d(TAG,"TEXT 3 FTS5 $indeksem "+" "+Justcoba.getSubtitle())

                        if(indeks > -1 && indeks != 999999) {
                            var istart = indeks - 20
                            if(istart>-1){
                                var isend = indeks + 100
                                if(isend > subtitle.length - 1){ isend = subtitle.length }
                                var substringsubtitle=subtitle.substring(istart,isend)
                                subtitle = "..." + substringsubtitle
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txtIsi.text = Html.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        }else {
                            txtIsi.text = Html.fromHtml(subtitle)
                        }
                    }

                    // Tapping the card opens the hadith the same way the local rows do, using imam
                    // and nohdt from the search entry.
                    kartuhadistanpapro.setOnClickListener {
                        val itemObject = Justcoba.getObject()
                        activity!!.setCurrentObject(itemObject)
                        try {

                            activity!!.logger("open_hadits_pencarian", "sultan")
                            activity!!.insertKlikHadis(getSearchText(), imam, NoHdt)

                            activity!!.setOpenFrom("pencarian")
                            activity!!.setImam(imam)
                            activity!!.setNoHadits(NoHdt.toInt())
                            activity!!.notFromSearch = false
                            activity!!.setActivePage("kitab")
                        } catch (e: Exception) {
                            Log.d("HaditsItem", e.message!!)
                        }
                    }

                    // Pro users: the fixed card is hidden and the list starts from entry 0, so
                    // entry 0 appears as a list row instead.
                    if(activity!!.isPro()){

                        kartuhadistanpapro.visibility = View.GONE
                        viewEmptySearch!!.visibility = View.GONE
                        jumlahviewhadis = 0

                        // First page size: all remaining entries when there are fewer than 20,
                        // otherwise 20. 35 entries give 20, and 8 give 8.
                        val coba = if ((datahasilidhadis.length()-jumlahviewhadis) < 20){(jumlahviewhadis+(datahasilidhadis.length()-jumlahviewhadis))
                        }else{20}

                        // first page of results, each one queried in turn
                        for (i in jumlahviewhadis until coba) {
                            // Each row view is inflated fresh from menu_itemv3 through the
                            // application context.
                            val itemView =
                                (activity?.applicationContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                                    R.layout.menu_itemv3,
                                    null
                                )
                            val txtImam = itemView.findViewById<TextView>(R.id.tvImamNoHdt)
                            val txtIsi = itemView.findViewById<TextView>(R.id.mi_subtitle)
                            val tvVersi = itemView.findViewById<TextView>(R.id.tvVersi)
                            val textVersi = itemView.findViewById<TextView>(R.id.textVersi)
                            val tvKitab = itemView.findViewById<TextView>(R.id.tvKitab)
                            val tvBab = itemView.findViewById<TextView>(R.id.tvBab)
                            val tvFawaid = itemView.findViewById<TextView>(R.id.tvFawaid)
                            val textFawaid = itemView.findViewById<TextView>(R.id.textFawaid)

                            val hdrDerajat = itemView.findViewById<TextView>(R.id.hdrDerajatHadits)
                            val flDerajatBgArrow = itemView.findViewById<ImageView>(R.id.flDerajatBgArrow)
                            val flDerajatBg = itemView.findViewById<LinearLayout>(R.id.flDerajatBg)
                            val hdrDerajat2 = itemView.findViewById<TextView>(R.id.hdrDerajatHadits2)
                            val flDerajatBgArrow2 = itemView.findViewById<ImageView>(R.id.flDerajatBgArrow2)
                            val flDerajatBg2 = itemView.findViewById<LinearLayout>(R.id.flDerajatBg2)

                            val btnSanad = itemView.findViewById<LinearLayout>(R.id.btnSanad)

                            val objectHadis = datahasilidhadis.getJSONObject(i)

                            var imam = objectHadis.getString("imam")
                            var NoHdt = objectHadis.getString("nohdt")

                            // Entries with an invalid imam or number are skipped, but they still
                            // count toward the counter that is advanced after the loop.
                            var query = queryHadis(imam, NoHdt) ?: continue

                            val resultItem = activity!!.database!!.executeSQL2(query, JSONArray())

                            // An entry whose lookup returns no joined row draws nothing.
                            if (resultItem!!.optJSONArray("rows").length() != 0) {
                                val hadisItem = resultItem.getJSONArray("rows").getJSONObject(0)

                                val databuku = MainActivity.haditsSetting[imam] as DataBuku

                                Log.d("trackddatapro", hadisItem.toString())

                                // Same bold marking, cariTema step and Indonesian fallback as the
                                // card.
                                val isi_tema =
                                    (activity!!.cariTema(replacebold(hadisItem.getString(isigundultxt), kamuskata)).let {
                                        if (it != "") {
                                            (it)
                                        } else {
                                            (activity!!.cariTema(
                                                replacebold(
                                                    (hadisItem.getString("Isi_Indonesia")),
                                                    kamuskata
                                                )
                                            ))
                                        }

                                    })

                                // Unlike the card, only the text "null" selects the short title;
                                // any other NoMapping value builds the version title.
                                val versi_mapping = if (hadisItem.optString("NoMapping") == "null") {
                                    "${databuku.judul} - ${NoHdt}"
                                } else {
                                    "${databuku.judul} - ${NoHdt}" + " | " + "versi ${
                                        activity!!.dataSumber!![hadisItem.optInt("IdSumber")]
                                    } -  ${hadisItem.optString("NoMapping")}" + "${hadisItem.optString("addText")}"
                                }

                                val Justcoba = ListDataProvider(
                                    versi_mapping,
                                    isi_tema,
                                    databuku.initial!!,
                                    databuku.circle,
                                    hadisItem,
                                    ""
                                )

                                // The version line shows the dataSumber name at IdSumber and the
                                // NoMapping number.
                                if (hadisItem.optString("NoMapping") != "null") {
                                    textVersi.visibility = View.VISIBLE
                                    tvVersi.visibility = View.VISIBLE
                                    tvVersi.text =
                                        activity!!.dataSumber!![hadisItem.optInt("IdSumber")] + " - " + hadisItem.optString(
                                            "NoMapping"
                                        )
                                }

                                // Same fawaid, badge, bab and kitab rules as the card.
                                if (hadisItem.optString("fawaid") == "null") {
                                    textFawaid.visibility = View.GONE
                                    tvFawaid.visibility = View.GONE
                                } else {
                                    tvFawaid.text = hadisItem.optString("fawaid")
                                }
                                // Stays empty unless a second joined row exists; filter() reads it
                                // as the second derajat value.
                                var derajatLainnya = ""

                                if (resultItem.optJSONArray("rows").length() > 1) {
                                    hdrDerajat2.visibility = View.VISIBLE
                                    flDerajatBgArrow2.visibility = View.VISIBLE
                                    flDerajatBg2.visibility = View.VISIBLE
                                    derajatLainnya = resultItem.getJSONArray("rows")
                                        .getJSONObject(1).optString("Derajat")
                                    if (derajatLainnya != "N/A") {
                                        hdrDerajat2.setTextColor(Color.WHITE)
                                        if (derajatLainnya.length > 15) {
                                            hdrDerajat2.text =
                                                derajatLainnya.substring(0, 15) + "..."
                                        } else {
                                            hdrDerajat2.text = derajatLainnya
                                        }
                                        flDerajatBgArrow2.setImageResource(
                                            getBackgroundDerajatArrow(derajatLainnya)
                                        )
                                        flDerajatBg2.setBackgroundResource(
                                            getBackgroundDerajat(derajatLainnya)
                                        )

                                    } else {
                                        hdrDerajat2.text = "N/A"
                                        hdrDerajat2.setTextColor(
                                            ContextCompat.getColor(
                                                getContext()!!,
                                                R.color.colorTextNA
                                            )
                                        )
                                        flDerajatBgArrow2.setImageResource(R.drawable.arrow_lainnya)
                                        flDerajatBg2.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                                    }
                                }

                                var derajat = hadisItem.optString("Derajat")

                                if (derajat != "N/A") {
                                    hdrDerajat.setTextColor(Color.WHITE)
                                    if (derajat?.length!! > 15) {
                                        hdrDerajat.text =
                                            derajat.substring(0, 15) + "..."
                                    } else {
                                        hdrDerajat.text = derajat
                                    }
                                    flDerajatBgArrow.setImageResource(
                                        getBackgroundDerajatArrow(derajat)
                                    )
                                    flDerajatBg.setBackgroundResource(
                                        getBackgroundDerajat(derajat)
                                    )

                                } else {
                                    hdrDerajat.text = "N/A"
                                    hdrDerajat.setTextColor(
                                        ContextCompat.getColor(
                                            getContext()!!,
                                            R.color.colorTextNA
                                        )
                                    )
                                    flDerajatBgArrow.setImageResource(R.drawable.arrow_lainnya)
                                    flDerajatBg.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                                }

                                txtImam.text = "${databuku.judul} - ${NoHdt}"
                                tvBab.text =
                                    if (hadisItem.optString(babtxt).length > 0) hadisItem.optString(
                                        babtxt
                                    ) else hadisItem.optString("Bab_Indonesia")
                                tvKitab.text =
                                    if (hadisItem.optString(namakitabtxt).length > 0) hadisItem.optString(
                                        namakitabtxt
                                    ) else hadisItem.optString("Kitab_Indonesia")

                                btnSanad.setOnClickListener {
                                    activity!!.logger("c_lihat_sanad_pencarian", "click")
                                    activity!!.bottomSheetSanad(
                                        this@FragmentPencarian,
                                        objectHadis.getString("imam"),
                                        objectHadis.getInt("nohdt")
                                    )
                                }

                                Log.d("inisertverssearch","ini${query+ " " + hadisItem}")

                                txtIsi.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                                // The text is set as HTML first, then replaced by the FTS5 window
                                // when that flag is on.
                                var subtitle = Justcoba.getSubtitle()
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    txtIsi.text = Html.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                }else {
                                    txtIsi.text = Html.fromHtml(subtitle)
                                }
                                if(userLocalData!!.getBooleanKeyValue("isFTS5")){

                                    // show only the text around the first highlighted match

                                    var indeks = 999999
                                    var subtitleinner = subtitle.lowercase()
                                    var indeksem = subtitleinner.indexOf("<em")

                                    indeks = if (indeksem > -1){indeksem}else{999999}
                                    Log.d(TAG,"TEXT 3 FTS5 $indeksem "+" "+subtitle)

                                    if(indeks > -1 && indeks != 999999) {
                                        var istart = indeks - 20
                                        if(istart>-1){
                                            var isend = indeks + 100
                                            if(isend > subtitle.length - 1){ isend = subtitle.length }
                                            var substringsubtitle=subtitle.substring(istart,isend)
                                            subtitle = "..." + substringsubtitle
                                        }
                                    }
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        txtIsi.text = Html.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                    }else {
                                        txtIsi.text = Html.fromHtml(subtitle)
                                    }
                                }
                                // filter() adds the view to linearLayoutpro only if the entry
                                // passes the current imam and derajat sets. A rejected view is
                                // dropped, but the entry still counts as shown.
                                filter(imam, derajat ?: "", derajatLainnya, linearLayoutpro!!, itemView)

                                // A tap opens this entry's hadith with its own imam and nohdt.
                                itemView.setOnClickListener {
                                    val itemObject = Justcoba.getObject()
                                    activity!!.setCurrentObject(itemObject)
                                    try {

                                        activity!!.logger("open_hadits_pencarian", "sultan")
                                        activity!!.insertKlikHadis(getSearchText(), imam, NoHdt)

                                        activity!!.setOpenFrom("pencarian")
                                        activity!!.setImam(imam)
                                        activity!!.setNoHadits(NoHdt.toInt())
                                        activity!!.notFromSearch = false
                                        activity!!.setActivePage("kitab")
                                    } catch (e: Exception) {
                                        Log.d("HaditsItem", e.message!!)
                                    }
                                }
                            }
                        }

                        // This advances the counter to the end of the page. With 0 shown and 35
                        // results it moves 20, past the 20 items rendered. With 8 results it
                        // moves to 8.
                        if(datahasilidhadis.length()-jumlahviewhadis<=19){
                            jumlahviewhadis+=(datahasilidhadis.length()-jumlahviewhadis)
                        }else if(datahasilidhadis.length()-jumlahviewhadis>=19){
                            jumlahviewhadis+=20
                        }
                        // Remaining count: 35 entries leave "Lihat 15 Hadits Lainnya", and 8
                        // entries leave 0.
                        tvmorepro.text = "Lihat ${datahasilidhadis.length()-jumlahviewhadis} Hadits Lainnya"

                    }


                    // jumlahviewhadis is a local captured by this listener, so each tap continues
                    // where the last one stopped. A new setdatapro call starts a fresh counter and
                    // a fresh listener.
                    tvmorepro.setOnClickListener{

                        if(activity!!.isPro()){
                            Log.d("inisertverssearch", objectResultList.toString())
                            viewEmptySearch!!.visibility = View.GONE
                            // Next page of up to five entries: with 20 of 35 shown, entries 20 to
                            // 24; with 33 shown, entries 33 and 34; with all shown, none.
                            val endIndex = if ((datahasilidhadis.length() - jumlahviewhadis) < 5) {
                                jumlahviewhadis + (datahasilidhadis.length() - jumlahviewhadis)
                            } else {
                                jumlahviewhadis + 5
                            }

                            for (i in jumlahviewhadis until endIndex) {

                                val itemView =
                                    (getContext()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                                        R.layout.menu_itemv3,
                                        null
                                    )
                                val txtImam = itemView.findViewById<TextView>(R.id.tvImamNoHdt)
                                val txtIsi = itemView.findViewById<TextView>(R.id.mi_subtitle)
                                val tvVersi = itemView.findViewById<TextView>(R.id.tvVersi)
                                val textVersi = itemView.findViewById<TextView>(R.id.textVersi)
                                val tvKitab = itemView.findViewById<TextView>(R.id.tvKitab)
                                val tvBab = itemView.findViewById<TextView>(R.id.tvBab)
                                val tvFawaid = itemView.findViewById<TextView>(R.id.tvFawaid)
                                val textFawaid = itemView.findViewById<TextView>(R.id.textFawaid)

                                val hdrDerajat = itemView.findViewById<TextView>(R.id.hdrDerajatHadits)
                                val flDerajatBgArrow = itemView.findViewById<ImageView>(R.id.flDerajatBgArrow)
                                val flDerajatBg = itemView.findViewById<LinearLayout>(R.id.flDerajatBg)
                                val hdrDerajat2 = itemView.findViewById<TextView>(R.id.hdrDerajatHadits2)
                                val flDerajatBgArrow2 = itemView.findViewById<ImageView>(R.id.flDerajatBgArrow2)
                                val flDerajatBg2 = itemView.findViewById<LinearLayout>(R.id.flDerajatBg2)

                                val btnSanad = itemView.findViewById<LinearLayout>(R.id.btnSanad)

                                // objectHadis, imam and NoHdt are fresh in each iteration, so each
                                // queued coroutine and click handler keeps its own entry.
                                val objectHadis = datahasilidhadis.getJSONObject(i)

                                var imam = objectHadis.getString("imam")
                                var NoHdt = objectHadis.getString("nohdt")

                                var query = queryHadis(imam, NoHdt) ?: continue

                                // Each entry is queried in its own coroutine on the main
                                // dispatcher. The launches are queued, so rows are added after
                                // this click handler returns, in loop order.
                                CoroutineScope(Dispatchers.Main).launch {

                                    val objectResultList = activity!!.database!!.executeSQL2(query, JSONArray())

                                    if (objectResultList!!.optJSONArray("rows").length() != 0) {
                                        val hadisItem = objectResultList.getJSONArray("rows").getJSONObject(0)

                                        val databuku = MainActivity.haditsSetting[imam] as DataBuku

                                        Log.d("trackddatapro", hadisItem.toString())

                                        // Rendering matches the first page.
                                        val isi_tema =
                                            (activity!!.cariTema(replacebold(hadisItem.getString(isigundultxt), kamuskata)).let {
                                                if (it != "") {
                                                    (it)
                                                } else {
                                                    (activity!!.cariTema(
                                                        replacebold(
                                                            (hadisItem.getString("Isi_Indonesia")),
                                                            kamuskata
                                                        )
                                                    ))
                                                }

                                            })

                                        // In this path a missing NoMapping gives an empty title,
                                        // and the text "null" gives the short title.
                                        val versi_mapping = (if (hadisItem.has("NoMapping")) {
                                            if (hadisItem.optString("NoMapping") == "null"
                                            ) {
                                                "${databuku.judul} - ${NoHdt}"
                                            } else {
                                                if (databuku.judul != null && hadisItem.optString(
                                                        "NoHdt"
                                                    ) != null && activity?.dataSumber != null
                                                ) {
                                                    "${databuku.judul} - ${hadisItem.optString("NoHdt")}" + " | " + "versi ${
                                                        activity!!.dataSumber!![hadisItem.optInt(
                                                            "IdSumber"
                                                        )]
                                                    } -  ${hadisItem.optString("NoMapping")}" + "${
                                                        hadisItem.optString(
                                                            "addText"
                                                        )
                                                    }"
                                                } else {
                                                    ""
                                                }
                                            }
                                        } else {
                                            ""
                                        })


                                        val Justcoba = ListDataProvider(
                                            versi_mapping,
                                            isi_tema,
                                            databuku.initial!!,
                                            databuku.circle,
                                            hadisItem,
                                            ""
                                        )

                                        if (hadisItem.optString("NoMapping") != "null") {
                                            textVersi.visibility = View.VISIBLE
                                            tvVersi.visibility = View.VISIBLE
                                            tvVersi.text =
                                                activity!!.dataSumber!![hadisItem.optInt("IdSumber")] + " - " + hadisItem.optString(
                                                    "NoMapping"
                                                )
                                        }

                                        if (hadisItem.optString("fawaid") == "null") {
                                            textFawaid.visibility = View.GONE
                                            tvFawaid.visibility = View.GONE
                                        } else {
                                            tvFawaid.text = hadisItem.optString("fawaid")
                                        }
                                        var derajatLainnya: String = ""

                                        if (objectResultList.optJSONArray("rows").length() > 1) {
                                            hdrDerajat2.visibility = View.VISIBLE
                                            flDerajatBgArrow2.visibility = View.VISIBLE
                                            flDerajatBg2.visibility = View.VISIBLE
                                            derajatLainnya = objectResultList.getJSONArray("rows")
                                                .getJSONObject(1).optString("Derajat")
                                            if (derajatLainnya != "N/A") {
                                                hdrDerajat2.setTextColor(Color.WHITE)
                                                if (derajatLainnya!!.length > 15) {
                                                    hdrDerajat2.text =
                                                        derajatLainnya.substring(
                                                            0,
                                                            15
                                                        ) + "..."
                                                } else {
                                                    hdrDerajat2.text = derajatLainnya
                                                }
                                                flDerajatBgArrow2.setImageResource(
                                                    getBackgroundDerajatArrow(
                                                        derajatLainnya
                                                    )
                                                )
                                                flDerajatBg2.setBackgroundResource(
                                                    getBackgroundDerajat(
                                                        derajatLainnya
                                                    )
                                                )

                                            } else {
                                                hdrDerajat2.text = "N/A"
                                                hdrDerajat2.setTextColor(
                                                    ContextCompat.getColor(
                                                        getContext()!!,
                                                        R.color.colorTextNA
                                                    )
                                                )
                                                flDerajatBgArrow2.setImageResource(R.drawable.arrow_lainnya)
                                                flDerajatBg2.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                                            }
                                        }

                                        var derajat = hadisItem.optString("Derajat")

                                        if (derajat != "N/A") {
                                            hdrDerajat.setTextColor(Color.WHITE)
                                            if (derajat?.length!! > 15) {
                                                hdrDerajat.text =
                                                    derajat.substring(0, 15) + "..."
                                            } else {
                                                hdrDerajat.text = derajat
                                            }
                                            flDerajatBgArrow.setImageResource(
                                                getBackgroundDerajatArrow(
                                                    derajat
                                                )
                                            )
                                            flDerajatBg.setBackgroundResource(
                                                getBackgroundDerajat(
                                                    derajat
                                                )
                                            )

                                        } else {
                                            hdrDerajat.text = "N/A"
                                            hdrDerajat.setTextColor(
                                                ContextCompat.getColor(
                                                    getContext()!!,
                                                    R.color.colorTextNA
                                                )
                                            )
                                            flDerajatBgArrow.setImageResource(R.drawable.arrow_lainnya)
                                            flDerajatBg.setBackgroundResource(R.drawable.bg_arrow_lainnya)
                                        }

                                        txtImam.text = "${databuku.judul} - ${NoHdt}"
                                        tvBab.text =
                                            if (hadisItem.optString(babtxt).length > 0) hadisItem.optString(
                                                babtxt
                                            ) else hadisItem.optString("Bab_Indonesia")
                                        tvKitab.text =
                                            if (hadisItem.optString(namakitabtxt).length > 0) hadisItem.optString(
                                                namakitabtxt
                                            ) else hadisItem.optString("Kitab_Indonesia")

                                        btnSanad.setOnClickListener {
                                            activity!!.logger("c_lihat_sanad_pencarian", "click")
                                            activity!!.bottomSheetSanad(
                                                this@FragmentPencarian,
                                                objectHadis.getString("imam"),
                                                objectHadis.getInt("nohdt")
                                            )
                                        }

                                        Log.d("inisertverssearch","ini${query+ " " + hadisItem}")

                                        txtIsi.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                                        var subtitle = Justcoba.getSubtitle()
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            txtIsi.text = Html.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                        }else {
                                            txtIsi.text = Html.fromHtml(subtitle)
                                        }
                                        if(userLocalData!!.getBooleanKeyValue("isFTS5")){

                                            // show only the text around the first highlighted match

                                            var indeks = 999999
                                            var subtitleinner = subtitle.lowercase()
                                            var indeksem = subtitleinner.indexOf("<em")

                                            indeks = if (indeksem > -1){indeksem}else{999999}
                                            Log.d(TAG,"TEXT 3 FTS5 $indeksem "+" "+subtitle)

                                            if(indeks > -1 && indeks != 999999) {
                                                var istart = indeks - 20
                                                if(istart>-1){
                                                    var isend = indeks + 100
                                                    if(isend > subtitle.length - 1){ isend = subtitle.length }
                                                    var substringsubtitle=subtitle.substring(istart,isend)
                                                    subtitle = "..." + substringsubtitle
                                                }
                                            }
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                txtIsi.text = Html.fromHtml(subtitle, HtmlCompat.FROM_HTML_MODE_LEGACY)
                                            }else {
                                                txtIsi.text = Html.fromHtml(subtitle)
                                            }
                                        }
                                        // Same per-entry filter check as the first page.
                                        filter(imam, derajat ?: "", derajatLainnya, linearLayoutpro!!, itemView)

                                        itemView.setOnClickListener {
                                            val itemObject = Justcoba.getObject()
                                            activity!!.setCurrentObject(itemObject)
                                            try {

                                                activity!!.logger("open_hadits_pencarian", "sultan")
                                                activity!!.insertKlikHadis(getSearchText(), imam, NoHdt)

                                                activity!!.setOpenFrom("pencarian")
                                                activity!!.setImam(imam)
                                                activity!!.setNoHadits(NoHdt.toInt())
                                                activity!!.notFromSearch = false
                                                activity!!.setActivePage("kitab")
                                            } catch (e: Exception) {
                                                Log.d("HaditsItem", e.message!!)
                                            }
                                        }

                                    }
                                }

                            }

                            // The counter moves at once, before the queued rows are drawn: 20 of
                            // 35 shown becomes 25, leaving "Lihat 10".
                            if (datahasilidhadis.length() - jumlahviewhadis <= 5) {
                                jumlahviewhadis += (datahasilidhadis.length() - jumlahviewhadis)
                            } else if (datahasilidhadis.length() - jumlahviewhadis >= 5) {
                                jumlahviewhadis += 5
                            }

                            tvmorepro.text =
                                "Lihat ${datahasilidhadis.length() - jumlahviewhadis} Hadits Lainnya"

                        }else {
                            // Free users tapping "see more" are sent to the purchase page, and the
                            // tap is logged as an upgrade click.
                            try {
                                activity!!.logger(
                                    "c_upgrade_pro_pencarian_sultan",
                                    "click"
                                )
                                activity!!.setButtonClick("pencarian new")
                                activity!!.setLastScreen("pencarian")
                                activity!!.setActivePage("propurchase")
                            } catch (e: Exception) {
                                Log.d(TAG, e.message!!)
                            }
                        }
                    }
                }
                else {
                    // A null result from the first lookup also marks the pro section empty.
                    emptySearchPro = true
                    emptySearch()
                    Log.d("inisertverssearch","30")
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the lookup for one hadith: the had_agregat row LEFT JOINed with the imam's own tema,
     * mapping, derajat, bab and kitab tables and with the shared fawaid table. imam is spliced
     * into table names and the WHERE clause, so it must consist of letters, digits and underscore
     * only, and noHdt must parse as a whole number after trimming; otherwise null is returned. For
     * example, "bukhari" with " 12 " gives tema_bukhari and NoHdt = 12, while a noHdt of "12a"
     * gives null. The joins can return several rows for one hadith.
     */
    private fun queryHadis(imam: String, noHdt: String): String? {
        if (!imam.matches(Regex("[A-Za-z0-9_]+"))) return null
        val nomor = noHdt.trim().toLongOrNull() ?: return null
        return "SELECT * FROM had_agregat AS had_agregat\n" +
                "LEFT JOIN tema_$imam AS tema\n" +
                "ON tema.NoHdt = had_agregat.NoHdt\n" +
                "LEFT JOIN mapping_$imam AS mapping\n" +
                "ON mapping.NoHdt = had_agregat.NoHdt\n" +
                "LEFT JOIN derajat_$imam AS derajat\n" +
                "ON derajat.NoHdt = had_agregat.NoHdt\n" +
                "LEFT JOIN databab_$imam AS databab\n" +
                "ON databab.ID_Bab = tema.ID_Bab AND databab.ID_Kitab = tema.ID_Kitab\n" +
                "LEFT JOIN datakitab_$imam AS datakitab\n" +
                "ON datakitab.ID_Kitab = tema.ID_Kitab\n" +
                "LEFT JOIN fawaid AS fawaid\n" +
                "ON fawaid.imam = had_agregat.imam AND fawaid.NoHdt = had_agregat.NoHdt\n" +
                "WHERE had_agregat.imam = '$imam' AND had_agregat.NoHdt = $nomor;"
    }

    /**
     * Picks the arrow drawable by case-insensitive substring, testing shahih, then hasan, then
     * dhaif or dha'if, and the first match wins. "Hasan Shahih" therefore gets the shahih arrow,
     * and unmatched values such as "N/A" get lainnya. A null input throws at the !!.
     */
    fun getBackgroundDerajatArrow(input: String?): Int {
        return when {
            input!!.lowercase().contains("shahih") -> {
                 R.drawable.arrow_shahih
            }
            input.lowercase().contains("hasan") -> {
                R.drawable.arrow_hasan
            }
            input.lowercase().contains("dhaif") or input.lowercase().contains("dha'if") -> {
                 R.drawable.arrow_dhaif
            }
            else -> {
                 R.drawable.arrow_lainnya
            }
        }
    }

    /**
     * Same tests in the same order as getBackgroundDerajatArrow, returning the matching
     * background, so the arrow and the background always agree for one value.
     */
    fun getBackgroundDerajat(input: String?): Int {
        return when {
            input!!.lowercase().contains("shahih") -> {
                 R.drawable.bg_arrow_shahih
            }
            input.lowercase().contains("hasan") -> {
                 R.drawable.bg_arrow_hasan
            }
            input.lowercase().contains("dhaif") or input.lowercase().contains("dha'if") -> {
                 R.drawable.bg_arrow_dhaif
            }
            else -> {
                 R.drawable.bg_arrow_lainnya
            }
        }
    }

    /**
     * Shows the local loading placeholder; setData stops it.
     */
    private fun startShimmerLokal() {
        // Start Our ShimmerFrameLayout
        mShimmerViewContainer.startShimmer()
        mShimmerViewContainer.visibility = View.VISIBLE
    }

    /**
     * Hides the local placeholder. setData calls it before any branch.
     */
    private fun stopShimmerLokal() {
        // Stop Our ShimmerFrameLayout
        mShimmerViewContainer.stopShimmer()
        mShimmerViewContainer.visibility = View.GONE
    }

    // A checked set below its full size means that filter is active; otherwise it lets everything pass.
    private fun filterLokal(arrSearchResultsTemp : JSONArray) :JSONArray {
        // Builds a new array of reduced copies of the rows that pass. With both filters active,
        // the imam must be in the set and the derajat test must pass; with only the derajat
        // filter, the derajat test alone; with only the imam filter, the imam alone; with neither,
        // every row is copied.
        val temporer = JSONArray()
        for (i in 0 until arrSearchResultsTemp.length()) {
            val imam = arrSearchResultsTemp.getJSONObject(i).optString("imam")
            val derajat1 = arrSearchResultsTemp.getJSONObject(i).optString("Derajat")
            // optString gives "" when the row has no Derajat2, which selects the single-value test
            // below.
            val derajat2 = arrSearchResultsTemp.getJSONObject(i).optString("Derajat2")
            Log.d("trackdfilterlokal","$imam d $derajat1 d2 $derajat2")

            // Single-value test: the lowercased Derajat must be in the set, or "lainnya" must be
            // checked and the value must not be exactly shahih, hasan or dhaif. With {hasan,
            // lainnya}, "Hasan" passes, "Shahih" fails and "N/A" passes. Matching is on the whole
            // value, so a longer text containing "shahih" counts only under lainnya, unlike the
            // badge colours.
            if (listCheckedDerajat.size < 4 && listCheckedImam.size < 9) {
                if (listCheckedImam.contains(imam)) {
                    if (derajat2.isEmpty()) {
                        if (listCheckedDerajat.contains(derajat1.lowercase(Locale.ROOT))) {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        } else {
                            if (listCheckedDerajat.contains("lainnya")) {
                                if (derajat1.lowercase(Locale.ROOT) != "shahih") {
                                    if (derajat1.lowercase(Locale.ROOT) != "hasan") {
                                        if (derajat1.lowercase(Locale.ROOT) != "dhaif") {
                                            addToFilterData(arrSearchResultsTemp, temporer, i)
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        // Two-value test: the row passes when either value is in the set.
                        // Otherwise, with "lainnya" checked, it passes when at least one of the
                        // two is outside shahih, hasan and dhaif. {shahih} with Hasan and Dhaif
                        // fails; {lainnya} with Hasan and N/A passes.
                        if (!listCheckedDerajat.contains(derajat1.lowercase(Locale.ROOT)) && !listCheckedDerajat.contains(derajat2.lowercase(Locale.ROOT))) {
                            if (listCheckedDerajat.contains("lainnya")) {
                                if (!(derajat1.lowercase(Locale.ROOT) == "shahih" || derajat1.lowercase(Locale.ROOT) == "hasan" || derajat1.lowercase(Locale.ROOT) == "dhaif") || !(derajat2.lowercase(Locale.ROOT) == "shahih" || derajat2.lowercase(Locale.ROOT) == "hasan" || derajat2.lowercase(Locale.ROOT) == "dhaif")) {
                                    addToFilterData(arrSearchResultsTemp, temporer, i)
                                }
                            }
                        } else {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        }
                    }
                }
            } else {

                // Only the derajat filter is active, since this branch follows the both-active
                // case: the same derajat tests apply without an imam check.
                if (listCheckedDerajat.size < 4) {

                    if (derajat2.isEmpty()) {
                        if (listCheckedDerajat.contains(derajat1.lowercase(Locale.ROOT))) {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        } else {
                            if (listCheckedDerajat.contains("lainnya")) {
                                if (derajat1.lowercase(Locale.ROOT) != "shahih") {
                                    if (derajat1.lowercase(Locale.ROOT) != "hasan") {
                                        if (derajat1.lowercase(Locale.ROOT) != "dhaif") {
                                            addToFilterData(arrSearchResultsTemp, temporer, i)
                                        }
                                    }
                                }
                            }

                        }
                    } else {
                        if (!listCheckedDerajat.contains(derajat1.lowercase(Locale.ROOT)) && !listCheckedDerajat.contains(derajat2.lowercase(Locale.ROOT))) {
                            if (listCheckedDerajat.contains("lainnya")) {
                                if (!(derajat1.lowercase(Locale.ROOT) == "shahih" || derajat1.lowercase(Locale.ROOT) == "hasan" || derajat1.lowercase(Locale.ROOT) == "dhaif") || !(derajat2.lowercase(Locale.ROOT) == "shahih" || derajat2.lowercase(Locale.ROOT) == "hasan" || derajat2.lowercase(Locale.ROOT) == "dhaif")) {
                                    addToFilterData(arrSearchResultsTemp, temporer, i)
                                }
                            }
                        } else {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        }
                    }

                } else {
                    // Only the imam filter is active; with both sets full, every row is copied.
                    if (listCheckedImam.size < 9) {

                        if (listCheckedImam.contains(imam)) {
                            addToFilterData(arrSearchResultsTemp, temporer, i)
                        }
                    } else {

                        addToFilterData(arrSearchResultsTemp, temporer, i)
                    }
                }


            }


        }
        return temporer

    }


    // Copies the selected fields of the entry at index i into the result array.
    private fun addToFilterData(arrSearchResultsTemp: JSONArray, temporer : JSONArray, i : Int ) {

        // Fields not listed here, such as Bab_English, Bab_Arab, Kitab_English and Kitab_Arab, are
        // dropped, so setData shows the Indonesian bab and kitab for filtered rows. Each
        // getJSONObject(i) call reads the same row again.
        val imam = arrSearchResultsTemp.getJSONObject(i).optString("imam")
        val noHdt = arrSearchResultsTemp.getJSONObject(i).optString("NoHdt")
        val addText = arrSearchResultsTemp.getJSONObject(i).optString("addText")
        val isiEnglish = arrSearchResultsTemp.getJSONObject(i).optString("Isi_English")
        val arabic = arrSearchResultsTemp.getJSONObject(i).optString("arabic")
        val isiArab = arrSearchResultsTemp.getJSONObject(i).optString("Isi_Arab")
        val isiArabGundul = arrSearchResultsTemp.getJSONObject(i).optString("Isi_Arab_Gundul")
        val isiIndonesia = arrSearchResultsTemp.getJSONObject(i).optString("Isi_Indonesia")
        val noSearch = arrSearchResultsTemp.getJSONObject(i).optString("NoSearch")
        val formatted = arrSearchResultsTemp.getJSONObject(i).optJSONObject("_formatted")
        val fawaid = arrSearchResultsTemp.getJSONObject(i).optString("fawaid")
        val babIndonesia = arrSearchResultsTemp.getJSONObject(i).optString("Bab_Indonesia")
        val kitabIndonesia = arrSearchResultsTemp.getJSONObject(i).optString("Kitab_Indonesia")
        val derajat = arrSearchResultsTemp.getJSONObject(i).optString("Derajat")
        val derajat2 = arrSearchResultsTemp.getJSONObject(i).optString("Derajat2")


        val add = JSONObject()
        add.put("imam", imam)
        add.put("NoHdt", noHdt)
        add.put("addText", addText)
        add.put("Isi_English", isiEnglish)
        add.put("arabic", arabic)
        add.put("Isi_Arab", isiArab)
        add.put("Isi_Arab_Gundul", isiArabGundul)
        add.put("Isi_Indonesia", isiIndonesia)
        add.put("NoSearch", noSearch)
        add.put("_formatted", formatted)
        add.put("fawaid", fawaid)
        add.put("Bab_Indonesia", babIndonesia)
        add.put("Kitab_Indonesia", kitabIndonesia)
        add.put("Derajat", derajat)
        add.put("Derajat2", derajat2)


        // Appended in input order, so filtered rows keep their original order.
        temporer.put(add)

        }


    /**
     * Adds the pro row view v to l when the imam key s and the derajat values d and h pass the
     * current sets; h is empty when only one derajat exists. With every derajat checked only the
     * imam matters, with every imam checked only the derajat matters, and otherwise both must
     * pass. The derajat rule matches filterLokal: a value in the set passes, or, with "lainnya"
     * checked, a value other than shahih, hasan or dhaif; with two values, either one may satisfy
     * it.
     */
    fun filter(s: String, d: String, h: String, l: LinearLayout, v: View) {
        when {
            listCheckedDerajat.size >= 4 -> {
                when {
                    listCheckedImam.size >= 9 -> {//checked semua derajat & imam
                        l.addView(v)
                    }
                    listCheckedImam.contains(s) -> {
                        l.addView(v)//checked semua derajat
                    }
                }
            }
            listCheckedImam.size >= 9 -> {//checked semua imam
                when {
                    h.isNotEmpty() -> {
                        when {
                            listCheckedDerajat.contains(d.lowercase()) || listCheckedDerajat.contains(h.lowercase()) -> {
                                l.addView(v)
                            }
                            listCheckedDerajat.contains("lainnya") -> {
                                when (d.lowercase()) {
                                    "shahih", "hasan", "dhaif" -> {
                                        when (h.lowercase()) {
                                            "shahih" -> {
                                            }
                                            "hasan" -> {
                                            }
                                            "dhaif" -> {
                                            }
                                            else -> {
                                                l.addView(v)
                                            }
                                        }
                                    }
                                    else -> {
                                        l.addView(v)
                                    }
                                }
                            }
                        }
                    }
                    listCheckedDerajat.contains(d.lowercase()) -> {
                        l.addView(v)
                    }
                    listCheckedDerajat.contains("lainnya") -> {
                        when (d.lowercase()) {
                            "shahih" -> {
                            }
                            "hasan" -> {
                            }
                            "dhaif" -> {
                            }
                            else -> {
                                l.addView(v)
                            }
                        }
                    }
                }
            }
            listCheckedImam.contains(s) -> {//checked derajat & imam
                when  {
                    h.isNotEmpty() -> {
                        when {
                            listCheckedDerajat.contains(d.lowercase()) || listCheckedDerajat.contains(h.lowercase()) -> l.addView(v)
                            listCheckedDerajat.contains("lainnya") -> {
                                when (d.lowercase()) {
                                    "shahih", "hasan", "dhaif" -> {
                                        when (h.lowercase()) {
                                            "shahih" -> {
                                            }
                                            "hasan" -> {
                                            }
                                            "dhaif" -> {
                                            }
                                            else -> {
                                                l.addView(v)
                                            }
                                        }
                                    }
                                    else -> {
                                        l.addView(v)
                                    }
                                }
                            }
                            else -> {
                            }
                        }
                    }
                    listCheckedDerajat.contains(d.lowercase()) -> l.addView(v)
                    listCheckedDerajat.contains("lainnya") -> {
                        when (d.lowercase()) {
                            "shahih" -> {
                            }
                            "hasan" -> {
                            }
                            "dhaif" -> {
                            }
                            else -> {
                                l.addView(v)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Wraps every case-sensitive occurrence of k in <em> tags for the colouring loops; "puasa" in
     * "puasa dan Puasa" marks only the first word. The call is logged through ErrorLog.
     */
    private fun replaceText(s: String, k: String): String {
        activity!!.ErrorLog("trackdadhereplace", "search $k dan $s")
        return s.replace(k, "<em>$k</em>", false)
    }

    /**
     * Pro users get the localized count. Free users get a fixed resource text above 6, and the
     * Indonesian count text for 6 or fewer whatever the language.
     */
    fun setTotalFree(n: Int) {
        var strTotal: String
        strTotal = if (Locale.getDefault().language == "ar") {
            "$n Hadiths found"
        } else if (Locale.getDefault().language == "en") {
            "$n Hadiths found"
        } else {
            "Ditemukan $n Hadits"
        }
        Log.d("trackdtotalhasillokal", "count $n")
        if (activity!!.isPro()) {
            tvHasilFree!!.text = strTotal
        } else {
            if (n > 6) {
                tvHasilFree!!.text = getString(R.string.hadits_found_6)
            } else tvHasilFree!!.text = "Ditemukan $n Hadits"
        }

    }

    /**
     * When both sections are empty, the list is hidden, the not-found view is logged and the
     * whole-page empty view shown. Otherwise only the empty view of each flagged section is shown.
     */
    fun emptySearch() {
        if (emptySearchPro && emptySearchLokal) {
            frameLayout!!.visibility = View.GONE
            activity!!.logger("v_hasil_pencarian_tidak_ditemukan","view")
            viewEmptySearch!!.visibility = View.VISIBLE
        } else {
            if (emptySearchPro) {
                viewEmptySearchPro.visibility = View.VISIBLE
            }
            if (emptySearchLokal) {
                viewEmptySearchLokal.visibility = View.VISIBLE
            }
        }
    }

    /**
     * For each section whose flag is false, shows the list and the filter bar and hides the
     * whole-page empty view and that section's empty view. A section that is still flagged keeps
     * its empty view.
     */
    fun notEmptySearch() {
        if (emptySearchPro.not()) {
            frameLayout!!.visibility = View.VISIBLE
            viewFilter!!.visibility = View.VISIBLE
            viewEmptySearch!!.visibility = View.GONE
            viewEmptySearchPro.visibility = View.GONE
        }
        if (emptySearchLokal.not()) {
            frameLayout!!.visibility = View.VISIBLE
            viewFilter!!.visibility = View.VISIBLE
            viewEmptySearch!!.visibility = View.GONE
            viewEmptySearchLokal.visibility = View.GONE
        }
    }

    /**
     * Appends a single "no results" row with the NA initial; the row has no click listener.
     */
    fun setEmptyRow() {
        JSONObject()
        val vi = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = vi.inflate(R.layout.menu_item, null)
        val title = v.findViewById<TextView>(R.id.mi_title)
        val subtitle = v.findViewById<TextView>(R.id.mi_subtitle)
        val initial = v.findViewById<TextView>(R.id.mi_initial)
        val circleup = v.findViewById<ImageView>(R.id.mi_circle)
        title.text = getString(R.string.no_results_found)
        subtitle.setText(R.string.empty_search)
        initial.text = "NA"
        circleup.setImageResource(R.drawable.circle_na)
        linearLayout!!.addView(v)
    }

    /**
     * A variant of the free online-search row with a not-found title. A tap opens "purchase", not
     * the "propurchase" page used by addNeedOnline.
     */
    fun appendNeedOnline() {
        try {
            val ldp: ListDataProvider
            val buku = MainActivity.haditsSetting["pro"] as DataBuku
            ldp =  ListDataProvider(buku.judul!!, buku.buku!!, buku.initial!!, buku.circle, JSONObject(), "")
            val vi = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = vi.inflate(R.layout.menu_item, null)
            val title = v.findViewById<TextView>(R.id.mi_title)
            val subtitle = v.findViewById<TextView>(R.id.mi_subtitle)
            val initial = v.findViewById<TextView>(R.id.mi_initial)
            val circleup = v.findViewById<ImageView>(R.id.mi_circle)
            val ivInitial = v.findViewById<RelativeLayout>(R.id.ivInitial)
            val rlCheckBox = v.findViewById<RelativeLayout>(R.id.rlCheckBox)
            val check = v.findViewById<ImageView>(R.id.mi_check)
            val checkbg = v.findViewById<ImageView>(R.id.mi_checkbg)
            ivInitial.visibility = View.GONE
            rlCheckBox.visibility = View.VISIBLE
            checkbg.setImageResource(ldp.circle)
            check.setImageResource(R.drawable.online_search_pro)
            title.text = "Hasil pencarian tidak ditemukan?"
            subtitle.text = "Cobalah fitur Online Search pada versi PRO. Upgrade sekarang"
            linearLayout!!.addView(v)
            v.setOnClickListener {
                try {
                    activity!!.setActivePage("purchase")
                } catch (e: Exception) {
                    Log.d(TAG, e.message!!)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }
    }

    // Accessor forms that the paging code, the search runnables and the count callback use.
    fun getSearchText(): String = searchText

    fun getFromFilter(): String = fromFilter

    fun getListCheckedImam(): MutableSet<String> = listCheckedImam

    fun getListCheckedDerajat(): MutableSet<String> = listCheckedDerajat

    fun isOnline(): Boolean = isOnline

    fun isLokal(): Boolean = isLokal

    /** The search method chosen in the method sheet: 0 exact, 1 preprocessing, 2 show all. */
    fun getSelectedMetodePencarian(): Int = selectedMetodePencarian

    /** Whether the list shows the online results; the search runnables set it. */
    var online: Boolean
        get() = isOnline
        set(value) {
            isOnline = value
        }

    /** Number of local results before filtering; setting it shows the count line (setTotalFree). */
    @set:JvmName("assignTotalFree")
    var totalFree = 0
        set(value) {
            // The backing field is stored before setTotalFree updates the text. On the JVM the
            // setter is named assignTotalFree, because the default setTotalFree(int) would clash
            // with the setTotalFree function above.
            field = value
            setTotalFree(value)
        }


    /**
     * Static helpers that setData and setDataM use to classify the query.
     */
    companion object {
        /**
         * True when the text holds any Arabic diacritic from U+064B through U+0652; the two ranges
         * in the class are contiguous. setData uses the result to choose the voweled Isi_Arab over
         * Isi_Arab_Gundul.
         */
        fun isWithHarakat(s: String): Boolean {
            return Regex("[\\u064b-\\u064f\\u0650-\\u0652]").containsMatchIn(s)
        }


        /**
         * Scans the text by code point and returns true at the first one inside the range.
         * "sholat" gives false, while a single Arabic letter among Latin words gives true. An
         * empty string gives false, and null throws at s!!.
         */
        fun isProbablyArabic(s: String?): Boolean {
            var i = 0
            while (i < s!!.length) {
                val c = s.codePointAt(i)
                // Arabic block up to the Quranic annotation marks
                if (c in 0x0600..0x06E0) return true
                i += Character.charCount(c)
            }
            return false
        }
    }
}
