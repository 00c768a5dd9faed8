package com.talberex.hadits

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.Locale
import org.json.JSONArray

/**
 * Search result screen: renders rows from the local database or the online index as list items,
 * and caps free users at six items.
 */
class FragmentPencarian : Fragment() {
    val TAG: String = Debug.getTag()
    lateinit var activity: MainActivity
    private var isOnline: Boolean = false
    private var isLokal: Boolean = false
    var firstLoad: Boolean = true
    lateinit var userLocalData: UserLocalData
    private var emptySearchLokal: Boolean = false
    private var ldatahasilidhadislokal: JSONArray? = null
    var totalRow: Int = 0
    private lateinit var searchText: String
    private lateinit var linearLayout: LinearLayout
    private lateinit var listData: JSONArray
    private lateinit var tvHasilFree: TextView

    // Shows the search result rows as list items; with no rows it falls back to the muallaqot table.
    fun setData(rows: JSONArray, valueSearch: String, fromOnline: Boolean) {
        try {
            // Only local rows are kept in ldatahasilidhadislokal; online rows never overwrite it.
            if (!fromOnline) {
                ldatahasilidhadislokal = rows
            }
            activity.ErrorLog("trackdadaptercari", rows.length().toString())
            stopShimmerLokal()
            if (firstLoad) {
                firstLoad = false
            }

            Log.d(TAG, "inishimergone ")
            totalRow = rows.length()

            Log.d(TAG, "Total Cari Rows " + totalRow + ":" + listData.length())

            if (totalRow == 0) {
                // Doubling single quotes keeps a keyword such as "don't" from closing the SQL
                // string literal early.
                val keyword = valueSearch.replace("'", "''")

                var query = "select * from hd_muallaqot where Isi_Indonesia like '%" + keyword + "%' or Isi_Arab like '%" + keyword + "%' or Isi_English like '%" + keyword + "%'"

                // When a suggestion (imam) is selected, every LIKE is also restricted to that
                // imam. Each OR branch repeats the imam test, so a match in another imam's text is
                // excluded.
                if (activity.selectedSuggestion.length > 0) {
                    val suggestion = activity.selectedSuggestion.replace("'", "''")
                    query = "select * from hd_muallaqot where (Isi_Indonesia like '%" + keyword + "%' and imam='" + suggestion + "') or (Isi_Arab like '%" + keyword + "%' and imam='" + suggestion + "') or (Isi_English like '%" + keyword + "%' and imam='" + suggestion + "')"
                }

                val rowChapter = activity.database!!.executeMuallaqot(query)
                // An empty result or a null first element counts as no match and shows the empty
                // state.
                if (rowChapter != null && !rowChapter.isNull(0)) {

                    rowChapter.optJSONObject(0)

                    setDataM(rowChapter, "", valueSearch)
                    emptySearchLokal = false
                    notEmptySearch()
                } else {
                    emptySearchLokal = true
                    emptySearch()
                }
                // With zero rows, the muallaqot path decides the whole screen, so the counter and
                // list code below never run.
                return
            }

            var hits: String
            // Arabic devices get the English wording, and any unlisted language falls back to
            // Indonesian.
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

            emptySearchLokal = false
            notEmptySearch()
            activity.logger("v_hasil_pencarian_ditemukan", "view")

            // Free users: a count of 5 or more is forced to 6, which matches the six items the
            // loop will draw.
            if (!activity.isPro()) {
                if (totalRow >= 5) {
                    totalRow = 6
                }
                tvHasilFree.text = hits
            }

            // For free users, once five or more items are already shown, a second call adds
            // nothing. Pro users always append.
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

            // Unreachable while totalRow mirrors rows.length(), because the zero case already
            // returned above.
            if (rows.length() == 0 && linearLayout.childCount == 0) {

                activity.ErrorLog("trackemptydadhe", "3")
                setEmptyRow()

                return
            }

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

                // Free tier limit: rows with index 6 and above are never drawn, so at most items
                // 0..5 appear.
                if (!activity.isPro() && i >= 6) {
                    Log.d(TAG, "Total2 after listData " + listData.length())
                    return
                }
                Log.d("trackdpencarianlokal", "TEXT " + item)

                // The cast throws when haditsSetting has no entry for this imam. The outer catch
                // then stops the rest of the list.
                val kitab = MainActivity.haditsSetting.get(item.optString("imam")) as DataBuku

                val data: ListDataProvider
                // Online pro results carry "_formatted" text that already contains highlight
                // markup. That markup is rewritten to a green font tag instead of a background
                // span.
                data = if (activity.isPro() && isOnline && !isLokal) {
                    val fhit = item.optJSONObject("_formatted")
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
                        // English text is used only when Isi_English is non-blank and not the
                        // literal "null"; otherwise Indonesian is shown.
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
                    // A purely numeric search is a lookup by number, so the title uses NoSearch
                    // rather than NoHdt.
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
                                // With FTS5 enabled, the "arabic" column holds the snippet
                                // carrying <em> marks and is shown instead of Isi_Indonesia.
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

                // Inflated without a parent; linearLayout.addView attaches it at the end of the
                // loop.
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
                // optString turns a JSON null into the string "null", so that value hides both
                // fawaid views.
                if (fawaid == "null") {
                    tvTextFawaid.visibility = View.GONE
                    tvFawaid.visibility = View.GONE
                } else {
                    tvFawaid.text = fawaid
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subtitle.text = Html.fromHtml(
                        data.subtitle,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    subtitle.setText(Html.fromHtml(data.subtitle))
                }
                var dataSubtitle = data.subtitle

                // Chapter and book names fall back to Indonesian when the chosen language's field
                // is empty.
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

                btnSanad.setOnClickListener(View.OnClickListener
                {
                    activity.logger("c_lihat_sanad_pencarian", "click")
                    // NoHdt.toInt() runs only on click and throws if NoHdt is not numeric.
                    activity.bottomSheetSanad(
                        this@FragmentPencarian,
                        imamData,
                        NoHdt.toInt()
                    )
                })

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
                    // Grades longer than 15 characters are cut, for example "Shahih li ghairihi"
                    // becomes "Shahih li ghair...".
                    if (Derajat.length > 15) {
                        tvDerajatHadits.text = Derajat.substring(0, 15) + "..."
                    } else tvDerajatHadits.text = Derajat
                    tvDerajatHaditsArrow.setImageResource(getBackgroundDerajatArrow(Derajat))
                    tvDerajatHaditsBg.setBackgroundResource(getBackgroundDerajat(Derajat))
                }

                // The second grade row stays hidden unless Derajat2 is non-empty.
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
                if (!searchText.matches(Regex("^[0-9]+$"))) {
                    var splitSearch: Array<String> =
                        searchText.split(" ").toTypedArray()

                    // Spelling variants widen the highlight terms. "sholat" adds "salat shalat",
                    // and "shalat" adds "salat". A query containing both ends with only the second
                    // list.
                    if (searchText.indexOf("sholat", 0, true) > -1) {
                        splitSearch = (searchText + " salat shalat").split(" ").toTypedArray()
                    }
                    if (searchText.indexOf("shalat", 0, true) > -1) {
                        splitSearch = (searchText + " salat").split(" ").toTypedArray()
                    }

                    activity.isPro()
                    // Client-side highlighting applies only when the online pro result did not
                    // already come formatted.
                    if (!activity.isPro() || !isOnline || isLokal) {
                        subtitle.setText(dataSubtitle)
                        if (userLocalData.getBooleanKeyValue("isFTS5")) {
                            // FTS5 marks matches with <em>; show the text around the first match
                            val text = dataSubtitle.lowercase(Locale.ROOT)
                            // Example: with the first <em> at index 250, the snippet becomes "..."
                            // plus characters 230..350, or up to the end if shorter. A match
                            // within the first 20 characters keeps the full text.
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
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                subtitle.text = Html.fromHtml(
                                    dataSubtitle,
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                            } else {
                                subtitle.setText(Html.fromHtml(dataSubtitle))
                            }
                        }

                        // Lowercased with Locale.ROOT so that matching is not affected by
                        // locale-specific case rules, such as Turkish dotted I.
                        dataSubtitle = dataSubtitle.lowercase(Locale.ROOT)
                        for (j in splitSearch.indices) {
                            splitSearch[j] = splitSearch[j].lowercase(Locale.ROOT)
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
                            // If an <em> marker is present in the displayed text, its position
                            // overrides the keyword position as the highlight start.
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
                                    // The 4-character "<em>" is removed before coloring, so the
                                    // span covers the word itself.
                                    ssBuilder.replace(startIndex, startIndex + 4, "")
                                }
                                // Colors every occurrence of the term. Each pass searches again
                                // from just past the current match, so the loop ends once indexOf
                                // returns -1.
                                while (startIndex >= 0) {
                                    var endIndexInner = startIndex + splitSearch[j].length
                                    // Keeps the span end within the builder after markers have
                                    // been removed.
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
                                    if (TextUtils.indexOf(
                                            ssBuilder.toString(),
                                            "<em>"
                                        ) > -1
                                    ) {
                                        val endIndexTmer =
                                            TextUtils.indexOf(ssBuilder.toString(), "</em>")
                                        if (endIndexTmer > 0) {
                                            // Removes the 5-character "</em>" that closes the
                                            // current match.
                                            ssBuilder.replace(endIndexTmer, endIndexTmer + 5, "")
                                        }
                                    }

                                    startIndex =
                                        if ((startIndex + splitSearch[j].length) > ssBuilder.length) -1 else TextUtils.indexOf(
                                            ssBuilder.toString()
                                                .lowercase(Locale.ROOT), splitSearch[j]
                                                .lowercase(
                                                    Locale.ROOT
                                                ), startIndex + splitSearch[j].length
                                        )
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


                                // An empty builder would leave the item blank, so the lowercased
                                // plain subtitle is used instead.
                                if (ssBuilder.toString().length == 0) subtitle.setText(dataSubtitle)
                                else subtitle.setText(ssBuilder)
                            } else subtitle.setText(ssBuilder)
                        }
                    }
                    // A blank or literal "null" result falls back to the original subtitle.
                    if (subtitle.text.toString().trim { it <= ' ' }.length == 0
                        || subtitle.text.toString().trim { it <= ' ' } == "null"
                    ) {
                        Log.d(TAG, "TEXT 3 Here " + dataSubtitle)
                        subtitle.setText(data.subtitle)
                    }
                    Log.d(TAG, "TEXT 3" + dataSubtitle)


                    // Numeric searches skip the block above, so this inner check is never true.
                    if (searchText.matches(Regex("^[0-9]+$"))) {
                        subtitle.setText(dataSubtitle.substring(0, 150) + "...")
                    }
                }
                myView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The click sets all of the activity's state (imam, number, origin) before
                        // switching the page to "kitab".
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
                            // e.message!! throws again when the exception has no message.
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
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * True as soon as any code point falls in 0x600..0x6E0, the Arabic block. Stepping by
         * Character.charCount keeps surrogate pairs together. Throws on a null argument despite
         * the nullable type.
         */
        fun isProbablyArabic(s: String?): Boolean {
            var i = 0
            while (i < s!!.length) {
                val c = s.codePointAt(i)
                if (c in 0x600..0x6E0) return true
                i += Character.charCount(c)
            }
            return false
        }

        /**
         * True when the text carries any of the marks U+064B..U+0652 (fathatan through sukun).
         * Callers then show Isi_Arab, the voweled text, instead of Isi_Arab_Gundul.
         */
        fun isWithHarakat(s: String): Boolean {
            return Regex("[\\u064b-\\u064f\\u0650-\\u0652]").containsMatchIn(s)
        }

    }

}
