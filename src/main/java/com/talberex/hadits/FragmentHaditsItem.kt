/*
 * Shows a chapter's hadith list as a scrolling column of inflated menu_item rows, and opens a
 * bottom sheet with the chapter note when a chapter row is tapped. onCreateView reads the kitab,
 * bab, row and jenis arguments and passes the fragment to MainActivity.loadListDaftarTema. Rows
 * are added when setData is called: page 0 builds chapter rows, and pages 1 and up build slices of
 * 50 hadith rows. Tapping a hadith row only writes selection state onto the shared MainActivity,
 * while tapping a chapter row opens showPopUp. The popup's translation goes through
 * beautifyTextTerjemah, which applies the matan-only and read-mode settings (counted and capped
 * for non-pro users), colours bracketed and quoted text, and returns Spanned HTML.
 */
package com.talberex.hadits

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.ceil

/**
 * The host must be MainActivity: onAttach casts to it, and every handler here reads or writes that
 * activity's shared fields.
 */
class FragmentHaditsItem : Fragment() {
    /**
     * Set in onAttach, which runs before onCreateView in the fragment lifecycle, so later
     * callbacks use it without a null check.
     */
    private lateinit var activity: MainActivity
    /**
     * Last non-zero page passed to setData; it stays 0 until a hadith page has been rendered.
     */
    private var mPage: Int = 0
    private  var maxPage:Int = 0
    private var frameLayout: ScrollView? = null
    /**
     * Copied into each hadith row's ListDataProvider as jenis; any value other than "dataBab"
     * makes that row's click select a hadith.
     */
    private var jenis: String? = null
    private var mBottomSheet: BottomSheetDialog? = null
    private lateinit var linearLayout: LinearLayout
    /**
     * Whole hadith list, stored only when setData is called with page 1; later pages slice this
     * stored copy and ignore their own list argument.
     */
    private var mListdata: JSONArray? = null
    /**
     * Chapter JSON from the "row" argument; onHiddenChanged reads Bab_Indonesia and Bab_Arab from
     * it for the action bar.
     */
    private var rowKitab: JSONObject? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.fragment_hadits_item, container, false)
        linearLayout = view.findViewById(R.id.haditsItem_container)
        val bundle = requireArguments()
        // Without this, onOptionsItemSelected would not receive the home button press.
        setHasOptionsMenu(true)
        this.jenis = bundle.getString("jenis")
        mPage = 0
        this.frameLayout = view.findViewById(R.id.scrollView)
        try {
            // An empty "row" leaves rowKitab null; a missing key or malformed JSON throws inside
            // this try, so loadListDaftarTema below is skipped too.
            this.rowKitab = if (bundle.getString("row") != "") JSONObject(bundle.getString("row")!!) else null
            // Missing kitab or bab arguments default to 0 instead of throwing.
            val mKitab = if (bundle.get("kitab") === null) 0 else bundle.getInt("kitab")
            val mBab = if (bundle.get("bab") === null) 0 else bundle.getInt("bab")
            (activity as MainActivity).loadListDaftarTema(this,mKitab,mBab)

        } catch (e: Exception) {
            Log.d("HaditsItem", e.message!!)
        }
        return view
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.activity = getActivity() as MainActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("FragmentHaditsItem", "ActiveFragment Hidden change Tema "+ hidden)
        try {
            // Only the change to visible updates the bar; a null rowKitab throws here and is
            // caught, leaving the title unchanged.
            if (!hidden) {
                activity.supportActionBar!!.title = rowKitab!!.getString("Bab_Indonesia")
                activity.supportActionBar!!.subtitle = rowKitab!!.getString("Bab_Arab")
                activity.showBottomNavigation()
                // The up arrow and the drawer toggle sync are applied only when the bottom bar is
                // actually on screen.
                if(activity.bottomNavigationView!!.isShown) {
                    activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    activity.toggle!!.syncState()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Appends rows to linearLayout. Page 0 turns every entry of the given list into a "dataBab"
     * row without clearing existing rows. Page 1 clears the container and stores the list, and any
     * page above 0 then renders entries (page-1)*50 until page*50 from the stored list, so page 1
     * must come before higher pages. Any JSON or cast error stops the loop and is only printed.
     */
    fun setData(mListdata: JSONArray?, mPage: Int){
        try {
            // The setting for the current imam must be a DataBuku; its judul, initial and circle
            // decorate every row.
            val buku: DataBuku? = MainActivity.haditsSetting.get(this.activity.imam) as DataBuku
            //Ambil List Semua Hadits Per Bab
            if(mPage==0){
                for (i in 0 until mListdata!!.length()) {
                    val obj = mListdata.getJSONObject(i)
                    val textArab = obj.optString("Content_Arab")
                    val textLatin = obj.optString("Content_Indonesia")
                    val tema = textArab
                    val tObject = JSONObject()
                    // Chapter rows use Content_Arab as title and Content_Indonesia as subtitle.
                    // The raw chapter object goes in as the second argument so the popup can read
                    // its Keterangan_Bab fields.
                    addDataAdapter(
                            ListDataProvider(tema,textLatin, buku!!.initial!!, buku.circle, tObject,"dataBab"), obj
                    )

                }
            }else if(mPage==1){
                linearLayout.removeAllViews()
                this.mListdata=mListdata
                maxPage =  ceil((mListdata!!.length()/50).toDouble()).toInt()
            }

            if(mPage!=0) {
                //Loop 50 data saja
                this.mPage = mPage
                // Example: with 120 entries, page 3 gives startIndex 100 and finishIndex 150,
                // clamped to 120, so 20 rows are added.
                val startIndex = (mPage-1)*50
                var finishIndex = startIndex + 50
                if(finishIndex> this.mListdata!!.length()){
                    finishIndex = this.mListdata!!.length()
                }
                for (i in startIndex until finishIndex) {
                    val obj = this.mListdata!!.getJSONObject(i)

                    var bahasa: String
                    var tema:String
                    // In English, Isi_English is used unless optString returns the text "null",
                    // which is what a JSON null yields; otherwise Isi_Indonesia is used.
                    if(activity.currentLocale == "en"){
                        if(obj.optString("Isi_English")!=null && obj.optString("Isi_English")!="null"){
                            bahasa = obj.getString("Isi_English")
                            tema = activity.cariTema(bahasa)
                        }else{
                            bahasa = obj.getString("Isi_Indonesia")
                            tema = activity.cariTema(bahasa)
                        }
                    }else{
                        bahasa = obj.getString("Isi_Indonesia")
                        tema = activity.cariTema(bahasa)
                    }
                    // The row title is the book judul, a dash and NoHdt; the tema found by
                    // cariTema becomes the subtitle.
                    val subtitle = buku!!.judul + " - "+obj.getString("NoHdt")

                    // Hadith rows carry the hadith JSON as the provider object and an empty
                    // JSONObject as the popup argument.
                    addDataAdapter(
                            ListDataProvider(subtitle,tema , buku!!.initial!!, buku!!.circle, obj,this.jenis!!), JSONObject()
                    )

                }
                val size = activity.screenSize
                val screenWidth = size.x
                val screenHeight = size.y
                val itemHeight = activity.dpToPx(70)
                // Rows are estimated at 70dp each. When the added rows' total height exceeds the
                // screen height and the bottom bar is shown, one empty row is appended after them.
                if(activity.bottomNavigationView!!.isShown && ((finishIndex-startIndex)* itemHeight > screenHeight)){
                    Log.d("Tema","Add Blank")
                    addBlank()
                }

            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Inflates one menu_item row, fills it from the provider and appends it to linearLayout, so
     * rows appear in call order. The click either records a hadith on MainActivity or opens the
     * chapter popup.
     */
    private fun addDataAdapter(dataProvider: ListDataProvider, obj: JSONObject){

        val mInflater = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val view = mInflater!!.inflate(R.layout.menu_item, null)
        val tvTitle = view.findViewById<TextView>(R.id.mi_title)
        val tvSubtitle = view.findViewById<TextView>(R.id.mi_subtitle)
        val tvInitial = view.findViewById<TextView>(R.id.mi_initial)
        val ivCircle = view.findViewById<ImageView>(R.id.mi_circle)
        // A null or empty title shows the fixed text "Keterangan Bab".
        tvTitle.text =  if(dataProvider.title?.isNullOrEmpty() == true) "Keterangan Bab" else dataProvider.title
        tvSubtitle.text = dataProvider.subtitle
        tvInitial.text = dataProvider.initial
        //Set Align Menu Hadits untuk semua selalu LEFT
        tvSubtitle.gravity = Gravity.LEFT
        tvTitle.maxLines = 2
        tvTitle.ellipsize =  TextUtils.TruncateAt.END
        ivCircle.setImageResource(dataProvider.circle)
        activity.ErrorLog("trackdadhecircle", dataProvider.circle.toString())
        this.linearLayout.addView(view)
        view.setOnClickListener{
            // Only jenis decides the branch: "dataBab" rows open the popup with obj, and every
            // other row writes selection state and opens nothing here.
            if(dataProvider.jenis!="dataBab"){
                activity.currentObject = dataProvider.`object`
                try {
                    activity.logger("c_konten_daftar_isi", "click")
                    activity.openFrom = "tema"
                    // A null provider object falls back to hadith number 1. A missing or
                    // non-integer NoHdt throws and is logged, which leaves mFromBottomNavigation
                    // and activePage unset.
                    activity.noHadits = dataProvider.`object`?.getInt("NoHdt") ?: 1
                    activity.mFromBottomNavigation = false
                    activity.activePage= "kitab"

                }catch (e:Exception){
                    Log.d("HaditsItem", e.message!!)
                }


            }else{
                showPopUp(dataProvider,obj)
            }

        }
    }


    /**
     * Builds a new bottom sheet on each call and replaces the reference in mBottomSheet. The sheet
     * shows the book name, the Indonesian chapter title, the Arabic note and the formatted
     * translation, with a hide/show toggle for each of the two text blocks.
     */
    private fun showPopUp(dataProvider: ListDataProvider, obj: JSONObject) {

        mBottomSheet = null
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_bab, null)
        mBottomSheet = BottomSheetDialog(this.activity,R.style.AppBottomSheetDialogTheme)
        mBottomSheet!!.setContentView(view)
        mBottomSheet!!.show()


        val frag = getView()
        // Peek height is set to the fragment view's measured height; the view must still exist, or
        // the !! throws.
        mBottomSheet?.getBehavior()?.setPeekHeight(frag!!.measuredHeight)
        (mBottomSheet?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout).background = null
        val tvNamaKitab = view.findViewById<TextView>(R.id.hdrNamaKitab)
        val tvSubTitle = view.findViewById<TextView>(R.id.hdrSubTitle)
        val lvArab = view.findViewById<SelectableTextView>(R.id.textArab)
        val tvTerjemah = view.findViewById<SelectableTextView>(R.id.textTerjemah)
        val tvSembunyikanArab = view.findViewById<TextView>(R.id.tvSembunyikanArab)
        val tvSembunyikanTerjemah = view.findViewById<TextView>(R.id.tvSembunyikanTerjemah)

        val idKitab = obj.optString("ID_Kitab")
        // ID_Kitab must be a numeric string: optString gives "" when it is absent, and toInt then
        // throws, which nothing in this method catches.
        tvNamaKitab.text = activity.getNamaKitabv2(idKitab.toInt())
        tvSubTitle.text = obj.optString("Bab_Indonesia")
        var terjemahBab:String = obj.optString("Keterangan_Bab_Indo")
        var arabBab:String? = obj.optString("Keterangan_Bab_Arab")



        //Tampilkan Mode Baca
        if(terjemahBab.isNullOrEmpty()) terjemahBab = dataProvider.subtitle!!
        // An empty Indonesian note falls back to the row subtitle, which for chapter rows is
        // Content_Indonesia.
        val terjemah = beautifyTextTerjemah(terjemahBab)
        tvTerjemah.text  = terjemah

        // The Arabic note falls back to the row title, which for chapter rows is Content_Arab.
        if(arabBab.isNullOrEmpty()){
            lvArab.text = dataProvider.title
        }else{
            lvArab.text = arabBab
        }

        //Sesuaikan Text Arab
        lvArab.setRtl(true)
        lvArab.setTypeface(activity.customFont)
        lvArab.setTextSize(activity.fontSize)
        // This asset font, named by fontName, replaces the customFont set two lines up. The
        // line-spacing multiplier is 0.8 for Scheherazade-R, 1.0 for the three other listed fonts
        // and 0.9 for any other name.
        val font = Typeface.createFromAsset(activity.assets, "fonts/${activity.fontName}.ttf")
        lvArab.setTypeface(font)
        if (activity.fontName == "Scheherazade-R") {
            lvArab.setLineSpacing(0f, 0.8f)
        } else if (activity.fontName == "DroidNaskh") {
            lvArab.setLineSpacing(0f, 1.0f)
        } else if (activity.fontName == "UthmanTN1Ver10") {
            lvArab.setLineSpacing(0f, 1.0f)
        } else if (activity.fontName == "UthmanicHafs1Ver09") {
            lvArab.setLineSpacing(0f, 1.0f)
        }else {
            lvArab.setLineSpacing(0f, 0.9f)
        }
        // Each toggle flips its block between VISIBLE and GONE and swaps its label string to
        // match.
        tvSembunyikanArab.setOnClickListener {
            if (lvArab.visibility==View.VISIBLE){
                lvArab.visibility = View.GONE
                tvSembunyikanArab.text = getString(R.string.tampilkanarab)
            }else{
                lvArab.visibility = View.VISIBLE
                tvSembunyikanArab.text = getString(R.string.sembunyikanarab)
            }
        }
        tvSembunyikanTerjemah.setOnClickListener {
            if (tvTerjemah.visibility==View.VISIBLE){
                tvTerjemah.visibility = View.GONE
                tvSembunyikanTerjemah.text = getString(R.string.tampilkanterjemah)
            }else{
                tvTerjemah.visibility = View.VISIBLE
                tvSembunyikanTerjemah.text = getString(R.string.sembunyikanterjemah)
            }
        }

    }


    /**
     * Appends a row of single spaces with the circle hidden, so it fills one row's height at the
     * end of the list.
     */
    fun addBlank() {
        val obj = JSONObject()
        val mInflater = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val view = mInflater!!.inflate(R.layout.menu_item, null)
        val tvTitle = view.findViewById<TextView>(R.id.mi_title)
        val tvSubtitle = view.findViewById<TextView>(R.id.mi_subtitle)
        val tvInitial = view.findViewById<TextView>(R.id.mi_initial)
        val ivCircle = view.findViewById<ImageView>(R.id.mi_circle)
        tvTitle.text =   " "
        tvSubtitle.text = " "
        tvInitial.text =  " "
        ivCircle.setImageResource(R.drawable.circle_na)
        ivCircle.visibility = View.GONE
        this.linearLayout.addView(view)
    }

    override fun onResume() {
        super.onResume()
        Log.d("HaditsItem", "ActiveFragment Fragment Resume " + this.jenis)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d("FragmentHaditsItem", "opitons press fragment")

        val id = item.itemId
        // The home (up) button sets mLastOpenFragment to "tema" before handing off to the
        // activity's back handling.
        if (id == android.R.id.home) {
            activity.mLastOpenFragment = "tema"
            activity.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Turns a translation string into Spanned HTML in four passes: optional matan-only extraction,
     * optional read-mode sentence breaks, sanad brackets to green italics, and quoted text to a
     * darker colour.
     */
    fun beautifyTextTerjemah(ctn:String):Spanned{
        var tHtml:Spanned
        var h = ctn
        var hReadmode:String  = ""
        var hReadmatan:String  = ""
        var htmlConverter:String  = ""
        // For non-pro users, each call with readMode or onlyMatan on increments that mode's
        // counter while it is below 10. At 10 the upgrade dialog is shown and the mode flag is
        // stored as false. Example: a counter at 9 becomes 10, and the next call shows the dialog.
        if(!activity.isPro()){
            var rC = 0
            if(activity.userLocalData!!.getBooleanKeyValue("readMode")) {
                rC = activity.userLocalData!!.getIntKeyValue("readModeCount")
                if (rC < 10) {
                    activity.userLocalData!!.storeKeyValue("readModeCount", rC + 1)
                }else {
                    confirmreadMode(getString(R.string.mn_reading), getString(R.string.mn_reading_pro),object :
                        CallbackContext() {
                        // Choosing upgrade only sets activePage to "propurchase".
                        override fun success() {
                            activity.activePage = "propurchase"
                        }
                    })
                    activity.userLocalData!!.storeKeyValue("readMode",false)
                }
            }
            if(activity.userLocalData!!.getBooleanKeyValue("onlyMatan")) {
                rC =activity.userLocalData!!.getIntKeyValue("onlyMatanCount")
                if (rC < 10) {
                    activity.userLocalData!!.storeKeyValue("onlyMatanCount", rC + 1)
                }else {
                    confirmreadMode(getString(R.string.mn_reading), getString(R.string.mn_matan_pro),object :
                        CallbackContext() {
                        override fun success() {
                            activity.activePage = "propurchase"
                        }
                    })
                    activity.userLocalData!!.storeKeyValue("onlyMatan",false)
                }
            }



        }

        // Both mode flags are read again here, after the counter logic above may have stored them
        // as false.
        if(activity.userLocalData!!.getBooleanKeyValue("onlyMatan")) {
            try {
                // Each match is one character, a run of characters other than '[', and a final
                // character, ending where a quote or period follows. The matches are joined in
                // order with no separator, and h becomes the R.string.dari text, a space and that
                // joined text.
                val MatanOnlyPattern = ".([^\\[])+(?=[\".]).".toRegex()
                val result2 = MatanOnlyPattern.findAll(ctn, 0)
                result2.forEach { match ->
                    val currentText = match.value
                    val rangeText = match.range
                    Log.d("Coachmark", "REGEX matanOnly =>  " + currentText + ":" + rangeText)
                    hReadmatan += ctn.substring(rangeText.first, rangeText.last + 1)
                    Log.d("Coachmark", "REGEX matanOnly =>  " + currentText + ":" + rangeText +"=> " + hReadmatan)
                }
                h = getString(R.string.dari)+ " "+hReadmatan
            }catch (e:Exception){
                Toast.makeText(requireContext(), "Gagal memuat hanya matan."+e.message, Toast.LENGTH_SHORT).show()
            }
        }
        if(activity.userLocalData!!.getBooleanKeyValue("readMode")) {
            try {
                // Each match marks a break: either a quoted run ending in punctuation and its
                // closing quote, or the point after . ? or ! plus any following spaces when no
                // quote or punctuation comes next. The text from the previous break through the
                // end of the match is added, followed by "<br><br>".
                val ReadmodePattern ="(?<=\\s)([\\\"']).*?[.!,?]\\1[\\\"]?\\s*|(?<=[.?!])\\s*(?![\\\"'?!.])"
                val ReadmodePattern1 = ReadmodePattern.toRegex()
                val result = ReadmodePattern1.findAll(h, 0)
                var z = 0
                result.forEach { match ->
                    val currentText = match.value
                    val rangeText = match.range
                    Log.d("Coachmark", "REGEX ReadMode =>  " + currentText + ":" + rangeText)
                    hReadmatan = h.substring(z, rangeText.last + 1)
                    hReadmode +=   hReadmatan + "<br><br>"
                    z = rangeText.last + 1

                }
                // Example: "A. B." matches at the space after "A." and with an empty match at the
                // end, which gives "A. <br><br>B.<br><br>". Because z then equals the length, the
                // last four characters are cut, leaving "A. <br><br>B.<br>". If z stopped short of
                // the end, the remainder is appended instead; with no match, h is left unchanged.
                if (hReadmode.length!=0) {
                    if(z<h.length && z!=0){
                        hReadmode += h.substring(z, h.length)
                    }else if(z>=h.length){
                        hReadmode = hReadmode.substring(0,hReadmode.length-4)
                    }
                    h = hReadmode

                }
            }catch (e:Exception){
                Toast.makeText(requireContext(), "Gagal generate mode baca", Toast.LENGTH_SHORT).show()
            }
        }


        //TAMPILKAN INFO SANAD
        while (h.indexOf("[", startIndex = 0, ignoreCase = false) >= 0 && h.indexOf("]", startIndex = h.indexOf("[", startIndex = 0, ignoreCase = false), ignoreCase = false) > 0) {
            // Each pass converts the first "[" and the next "]" after it; the loop ends once no
            // "[" has a "]" after it.
            h = cariSanad(h)
        }

        //TAMPILKAN TEKS DALAM TANDA PETIK
        var teksCetak: Boolean = false
        var i:Int = 0
        var y:Int = 0
        var x:Int = 0
        while (i<h.length){
            if (h[i]=='"' && teksCetak == false) {
                teksCetak = true
                x = i
            }else if (h[i]=='"' && teksCetak == true) {
                y = i
                teksCetak = false
                val r1 = h.substring(x, y + 1)
                htmlConverter += "<font color='#212121'>$r1</font>"

            } else if (teksCetak == false) {
                htmlConverter += h[i]
            }
            i++
        }


        // An unclosed quote wraps everything from that quote to the end.
        if (teksCetak == true) {
            val r1 = h.substring(x, h.length)
            htmlConverter += "<font color='#212121'>$r1</font>"
        }

        // API 24 and up parse with FROM_HTML_MODE_LEGACY; older versions use the one-argument
        // fromHtml, with the whole text wrapped in #727272.
        if(Build.VERSION.SDK_INT>=24) {
            tHtml= Html.fromHtml(htmlConverter,Html.FROM_HTML_MODE_LEGACY)
        }else{
            tHtml = Html.fromHtml("<font color='#727272'>$htmlConverter</font>")
        }

        return tHtml
    }




    /**
     * Takes the first "[" and the first "]" after it and replaces the bracketed text with green italics,
     * without the brackets. For "a [b] c" the result is "a <font color='#4caf50'><em>b</em></font>
     * c". String.replace converts every identical copy of that bracketed text at the same time.
     */
    fun cariSanad(content:String):String{
        var h = content
        var r1 = ""; var r2 = ""; var x:Int; var y:Int
        // With no "[", x is -1 and the guard below skips the replacement. y is searched only from
        // x onward, so a "]" that comes before the "[" is ignored.
        x = h.indexOf("[", startIndex = 0, ignoreCase = false);
        y = h.indexOf("]", startIndex = x, ignoreCase = false);
        if (x >= 0 && y > 0) {
            r1 = h.substring(x, y + 1)
            r2 = h.substring(x + 1, y)
            h = h.replace(r1, "<font color='#4caf50'><em>" + r2 + "</em></font>")
        }
        return h

    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside it. The upgrade button calls
     * cb.success, and the other button only closes the dialog.
     */
    fun confirmreadMode(title:String,msg:String, cb: CallbackContext){
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.menu_upgrade)) { dialog, which ->
            cb.success()
        }

        builder.setNegativeButton(getString(R.string.nanti)) { dialog, which ->
        }
        builder.show()


    }


    companion object
}
