package com.talberex.hadits

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

class FragmentPencarian : Fragment() {
    private lateinit var tvHasilPro : TextView
    var activity: MainActivity? = null
    private var searchText: String? = null

    private var mView: View? = null
    private var isDataProAvail = false
    private var emptySearchPro = false
    private var ldatahasilidhadispro: JSONArray? = null
    private var lkamuskata: String? = null
    private var lbahasa: String? = null

    private lateinit var listCheckedImam : Set<*>
    private lateinit var listCheckedDerajat : Set<*>

    private var viewEmptySearch: LinearLayout? = null
    var userLocalData: UserLocalData? = null
    var linearLayoutpro: LinearLayout? = null
    private var searchMoreProGLobal: LinearLayout? = null
    val TAG = ""


    /**
     * Fills the first result card from datahasilidhadis[0] and, for pro users, appends a first
     * page of further cards, with a "more" link that adds five at a time. Needs mView, activity,
     * tvHasilPro, listCheckedImam and listCheckedDerajat to be set beforehand. Any exception
     * thrown before the coroutine starts is swallowed and only printed.
     */
    fun setdatapro(datahasilidhadis: JSONArray, kamuskata: String, bahasa: String) {
        try {
            ldatahasilidhadispro = datahasilidhadis
            lkamuskata = kamuskata
            lbahasa = bahasa
            activity!!.ErrorLog("trackdsultan1", "hasilkedua $datahasilidhadis")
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

            searchMoreProGLobal = mView!!.findViewById(R.id.serchmorpro)
            var jumlahviewhadis = 1

            val kartuhadistanpapro = mView!!.findViewById<LinearLayout>(R.id.prosearchini)
            val tvmorepro = mView!!.findViewById<TextView>(R.id.textmorepro)
            var isigundultxt = "Isi_Indonesia"
            var namakitabtxt = "Kitab_Indonesia"
            var babtxt = "Bab_Indonesia"
            val btnInfoSultan: ImageView  = mView!!.findViewById(R.id.btn_info_sultan)

            val currentLocale = Locale.getDefault().language
            val resultCountText = if (currentLocale == "ar" || currentLocale == "en") {
                "${datahasilidhadis.length()} Hadiths found by Sultan"
            } else {
                "Ditemukan ${datahasilidhadis.length()} Hadits Oleh Sultan"
            }

            // getJSONObject(0) throws on an empty array. That lands in the outer catch, so an
            // empty result list leaves the card untouched rather than showing the empty state.
            val objectHadis = datahasilidhadis.getJSONObject(0)

            // The count text is shown only when at least 9 imams and 4 derajat are checked; any
            // narrower selection shows the generic filtered-result string instead.
            if (listCheckedImam.size >= 9 && listCheckedDerajat.size >= 4) {
                tvHasilPro.text = resultCountText
            }else{
                tvHasilPro.text = getString(R.string.sultan_filter_result)
            }

            // The first hadith sits in the top card, so the link counts the remainder. For
            // example, 7 results read "Lihat 6 Hadits Lainnya", and 0 results read 0 rather than
            // -1.
            tvmorepro.text = "Lihat ${ if(datahasilidhadis.length() > 0) datahasilidhadis.length() - 1 else 0} Hadits Lainnya"

            btnInfoSultan.setOnClickListener {
                popUpSultan()
            }

            //fetching the first item

            var imam = objectHadis.getString("imam")
            var NoHdt = objectHadis.getString("nohdt")

            // An unusable imam or number ends setdatapro here, after the header texts are set but
            // before any query or shimmer stop.
            var query = queryHadis(imam, NoHdt) ?: return

            // The query runs on the Main dispatcher, so executeSQL2 blocks the UI thread unless it
            // suspends or switches threads itself.
            CoroutineScope(Dispatchers.Main).launch {
                val objectResultList = activity!!.database!!.executeSQL2(query, JSONArray())

                // The shimmer is stopped before the null and empty checks, so it ends on every
                // path that reaches the query result.
                stopShimmerPro()

                if (objectResultList != null) {

                    // Zero rows from the join mean the hadith is not in had_agregat for that imam,
                    // so the empty state is shown and nothing else is filled.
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

                    val hadisItem = objectResultList.getJSONArray("rows").getJSONObject(0)

                    // The cast throws if haditsSetting has no DataBuku for this imam. Inside the
                    // coroutine that exception is not caught by the surrounding try.
                    val databuku = MainActivity.haditsSetting[imam] as DataBuku

                    // Field names default to the Indonesian columns; only "eng" and "arb" switch
                    // them. Any other language code keeps Indonesian.
                    if (bahasa == "eng"){
                        isigundultxt = "Isi_English"
                        namakitabtxt = "Kitab_English"
                        babtxt = "Bab_English"
                    }else if (bahasa == "arb"){
                        isigundultxt = "Isi_Arab_Gundul"
                        namakitabtxt = "Kitab_Arab"
                        babtxt = "Bab_Arab"
                    }

                    // If the theme found for the chosen-language text is empty, the lookup is
                    // retried on Isi_Indonesia, so a hadith with no translation still shows
                    // highlighted text.
                    val isi_tema = (activity!!.cariTema(replacebold(hadisItem.getString(isigundultxt),kamuskata)).let {
                        if(it != ""){
                            (it)
                        }else{
                            (activity!!.cariTema(replacebold((hadisItem.getString("Isi_Indonesia")),kamuskata)))
                        }
                    })

                    // JSONObject.optString turns a JSON null into the text "null", which is why
                    // the comparisons here and below are against the string "null" rather than a
                    // null reference.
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

                    val Justcoba = ListDataProvider(
                        versi_mapping,
                        isi_tema,
                        databuku.initial!!,
                        databuku.circle,
                        hadisItem,
                        ""
                    )

                    // The title always uses nohdt from the search result, not NoHdt from the
                    // queried row.
                    txtImam.text = "${databuku.judul} - ${NoHdt}"
                    txtIsi.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        txtIsi.text = Html.fromHtml(Justcoba.getSubtitle(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }else {
                        txtIsi.text = Html.fromHtml(Justcoba.getSubtitle())
                    }

                    // getOrNull keeps an IdSumber outside dataSumber from throwing here, leaving
                    // the source blank. The other cards index dataSumber directly.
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

                    if (hadisItem.optString("fawaid") == "null" ){
                        textFawaid.visibility = View.GONE
                        tvFawaid.visibility = View.GONE
                    }else{
                        tvFawaid.text = hadisItem.optString("fawaid")
                    }

                    // A second row exists when derajat has more than one grade for this hadith.
                    // Only that second grade gets its own badge; any further rows are ignored.
                    if (objectResultList.optJSONArray("rows").length() > 1) {
                        hdrDerajat2.visibility = View.VISIBLE
                        flDerajatBgArrow2.visibility = View.VISIBLE
                        flDerajatBg2.visibility = View.VISIBLE
                        val derajatLainnya = objectResultList.getJSONArray("rows").getJSONObject(1).optString("Derajat")
                        if (derajatLainnya != "N/A"){
                            hdrDerajat2.setTextColor(Color.WHITE)
                            // Grades longer than 15 characters are cut to 15 plus "...". For
                            // example, a 20-character grade shows its first 15 characters and
                            // "...".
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
                    tvBab.text =
                        if (hadisItem.optString(babtxt).length > 0) hadisItem.optString(babtxt)
                        else hadisItem.optString("Bab_Indonesia")


                    tvKitab.text =
                        if (hadisItem.optString(namakitabtxt).length > 0) hadisItem.optString(namakitabtxt)
                        else hadisItem.optString("Kitab_Indonesia")

                    btnSanad.setOnClickListener {
                        activity!!.logger("c_lihat_sanad_pencarian_pro", "click")
                        activity!!.bottomSheetSanad(
                            this@FragmentPencarian,
                            objectHadis.getString("imam"),
                            objectHadis.getInt("nohdt")
                        )
                    }
                    var subtitle=Justcoba.getSubtitle()
                    // With FTS5 enabled the subtitle is cut to a window around the first <em tag,
                    // which marks the highlighted match.
                    if(userLocalData!!.getBooleanKeyValue("isFTS5")){

                        // show only the text around the first highlighted match

                        var indeks = 999999
                        var subtitleinner = subtitle.lowercase()
                        var indeksem = subtitleinner.indexOf("<em")

                        indeks = if (indeksem > -1){indeksem}else{999999}
                        Log.d(TAG,"TEXT 3 FTS5 $indeksem "+" "+Justcoba.getSubtitle())

                        // 999999 is the not-found marker, so this branch runs only when an <em tag
                        // exists.
                        if(indeks > -1 && indeks != 999999) {
                            // The window starts 20 characters before the tag and runs to 100 after
                            // it, capped at the end of the text. A tag closer than 20 characters
                            // to the start leaves the full subtitle untouched. For example, a tag
                            // at 50 in a 300-character text keeps characters 30 to 150.
                            var istart = indeks - 20
                            if(istart>-1){
                                var isend = indeks + 100
                                if(isend > subtitle.length - 1){ isend = subtitle.length }
                                // Cutting by character index can split an HTML tag or entity at
                                // either edge, which Html.fromHtml then renders loosely.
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

                    kartuhadistanpapro.setOnClickListener {
                        val itemObject = Justcoba.getObject()
                        activity!!.setCurrentObject(itemObject)
                        try {

                            activity!!.logger("open_hadits_pencarian", "sultan")
                            // NoHdt.toInt() below throws for numbers outside Int range. The catch
                            // logs e.message!!, which itself throws when the message is null.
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

                    // For pro users the top card and the empty view are hidden, and the list
                    // restarts at index 0, so the first hadith is shown again as a normal list
                    // item.
                    if(activity!!.isPro()){

                        kartuhadistanpapro.visibility = View.GONE
                        viewEmptySearch!!.visibility = View.GONE
                        jumlahviewhadis = 0

                        // coba is min(length, 20) once jumlahviewhadis is 0. For example, 35
                        // results render indices 0 to 19, and 8 results render 0 to 7.
                        val coba = if ((datahasilidhadis.length()-jumlahviewhadis) < 20){(jumlahviewhadis+(datahasilidhadis.length()-jumlahviewhadis))
                        }else{20}

                        // first page of results, each one queried in turn
                        for (i in jumlahviewhadis until coba) {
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

                            // A hadith whose imam or number fails validation is skipped, so the
                            // list can hold fewer cards than the range covers.
                            var query = queryHadis(imam, NoHdt) ?: continue

                            // Each item runs its own query inside the loop on the main thread, so
                            // 20 results means 20 sequential queries before the screen updates.
                            val resultItem = activity!!.database!!.executeSQL2(query, JSONArray())

                            if (resultItem!!.optJSONArray("rows").length() != 0) {
                                val hadisItem = resultItem.getJSONArray("rows").getJSONObject(0)

                                val databuku = MainActivity.haditsSetting[imam] as DataBuku

                                Log.d("trackddatapro", hadisItem.toString())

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

                                // Unlike the top card, this indexes dataSumber directly with
                                // IdSumber, so a missing dataSumber or an out-of-range id throws
                                // here.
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
                                // filter is given the imam and both grades, and decides whether
                                // itemView is added to linearLayoutpro; this loop never adds the
                                // view itself.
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

                        // This advances the counter to the end of the page. With 0 shown and 35
                        // results it moves 19, to 19, although indices 0 to 19 (20 items) were
                        // rendered, so the next "more" starts at 19 and repeats that item. With 8
                        // results it moves to 8.
                        if(datahasilidhadis.length()-jumlahviewhadis<=19){
                            jumlahviewhadis+=(datahasilidhadis.length()-jumlahviewhadis)
                        }else if(datahasilidhadis.length()-jumlahviewhadis>=19){
                            jumlahviewhadis+=19
                        }
                        tvmorepro.text = "Lihat ${datahasilidhadis.length()-jumlahviewhadis} Hadits Lainnya"

                    }


                    // The listener captures jumlahviewhadis by reference, so each tap continues
                    // from where the last page ended.
                    tvmorepro.setOnClickListener{

                        if(activity!!.isPro()){
                            Log.d("inisertverssearch", objectResultList.toString())
                            viewEmptySearch!!.visibility = View.GONE
                            // Adds at most five further items. For example, with 19 shown of 22,
                            // indices 19 to 21 are rendered.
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

                                val objectHadis = datahasilidhadis.getJSONObject(i)

                                var imam = objectHadis.getString("imam")
                                var NoHdt = objectHadis.getString("nohdt")

                                var query = queryHadis(imam, NoHdt) ?: continue

                                // Each item launches its own coroutine, while the counter below
                                // updates right away. So the queries finish after the text has
                                // already changed, and the cards can be added in an order
                                // different from the loop.
                                CoroutineScope(Dispatchers.Main).launch {

                                    val objectResultList = activity!!.database!!.executeSQL2(query, JSONArray())

                                    if (objectResultList!!.optJSONArray("rows").length() != 0) {
                                        val hadisItem = objectResultList.getJSONArray("rows").getJSONObject(0)

                                        val databuku = MainActivity.haditsSetting[imam] as DataBuku

                                        Log.d("trackddatapro", hadisItem.toString())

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

                            // Moves the counter past the page just requested. The equal-to-5 case
                            // matches the first branch, so the second branch only runs when more
                            // than 5 remain.
                            if (datahasilidhadis.length() - jumlahviewhadis <= 5) {
                                jumlahviewhadis += (datahasilidhadis.length() - jumlahviewhadis)
                            } else if (datahasilidhadis.length() - jumlahviewhadis >= 5) {
                                jumlahviewhadis += 5
                            }

                            tvmorepro.text =
                                "Lihat ${datahasilidhadis.length() - jumlahviewhadis} Hadits Lainnya"

                        }else {
                            // Non-pro users tapping "more" are sent to the purchase page instead
                            // of loading more results.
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
     * Builds the lookup SQL for one hadith by splicing imam and number into the text, so both are
     * checked first. Returns null for either failure, and every caller skips that hadith instead
     * of running a query.
     */
    private fun queryHadis(imam: String, noHdt: String): String? {
        // imam becomes part of table names (tema_, mapping_, derajat_, databab_, datakitab_) and a
        // quoted literal, so only letters, digits and underscore pass; anything else, including an
        // empty string, yields null.
        if (!imam.matches(Regex("[A-Za-z0-9_]+"))) return null
        // Only a whole number survives toLongOrNull, so the literal after "NoHdt =" is always
        // digits with an optional sign. For example " 1234 " becomes 1234, while "12a" or "" gives
        // null.
        val nomor = noHdt.trim().toLongOrNull() ?: return null
        // The LEFT JOINs keep the had_agregat row even when tema, mapping, derajat, bab, kitab or
        // fawaid have nothing for it. A hadith with several derajat rows comes back as several
        // rows, and callers read the second row's Derajat as the other grade.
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
}
