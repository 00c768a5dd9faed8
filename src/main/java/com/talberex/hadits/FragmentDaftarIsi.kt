/*
 * Shows a browsable table of contents for hadith books inside a fragment hosted by MainActivity.
 * It first lists the books from MainActivity.haditsSetting, and once a book is chosen it lists
 * that book's chapters. loadBuku builds the book rows. Tapping a book sets the imam on the
 * activity and passes this fragment to loadListDaftarIsi, while setData is the public entry that
 * replaces the container with chapter rows. isDaftarIsi records which list is showing, and
 * isFirstLoad lets onResume tell the first display from a return visit. Nearly every method
 * force-unwraps mainActivity, so onAttach must have stored it first.
 */
package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import java.util.HashSet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FragmentDaftarIsi: Fragment() {
    /**
     * Assigned in onAttach; every later use goes through !!, so calls before attach, or after
     * detach clears nothing but the host is gone, rely on this reference.
     */
    private var mainActivity: MainActivity? = null
    /**
     * The row container that loadBuku and setData clear and refill; it is assigned in
     * onCreateView, so both methods need the view to exist.
     */
    private var linearLayout: LinearLayout? = null
    private var frameLayout: ScrollView? = null
    private var isImamClicked: Boolean = false
    /**
     * Null only when the fragment has no arguments bundle; it then hides the ads frame and allows
     * the search item in onPrepareOptionsMenu.
     */
    private var bab: Int? = null
    private var imam: String? = null
    /**
     * Kept so searchVisible can show the search item outside the menu callback; it stays null
     * until onPrepareOptionsMenu has run.
     */
    private var itemSearch: MenuItem? = null
    /**
     * Set to "TOC" in onCreateView and passed into every ListDataProvider by setData, whose
     * jenis!! requires onCreateView to have run.
     */
    private var jenis:String? = null
    /**
     * True only while the chapter list is displayed; loadBuku and a chapter tap both reset it to
     * false.
     */
    var isDaftarIsi: Boolean = false
        private set
    /**
     * Lets onResume skip rebuilding the book list on the resume that directly follows
     * onCreateView.
     */
    private var isFirstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_hadits_item, container, false)
        linearLayout = view.findViewById<View>(R.id.haditsItem_container) as LinearLayout
        frameLayout = view.findViewById(R.id.scrollView)
        val layVersiDataBab = view.findViewById<LinearLayout>(R.id.viewVersiDataBab)
        val tvVersiDataBab = view.findViewById<TextView>(R.id.tvVersiDataBab)
        val btnHideVersiDataBab = view.findViewById<ImageButton>(R.id.btnHideVersiDataBab)
        val frameAds = view.findViewById<View>(R.id.bottomItem) as FrameLayout

        // getInt falls back to 1 when the key is missing, so bab becomes null only when arguments
        // itself is null.
        bab = arguments?.getInt("bab", 1)
        if (bab == null) { frameAds.visibility = View.GONE }


        setHasOptionsMenu(true)

        mainActivity!!.progresVisibilty(false)
        jenis = "TOC"
        try {
            Log.d("Browse-DaftarIsi", "Daftar Isi Create => ${mainActivity!!.imam}")

            // jika aktifitas baru dibuka maka mainActivity.imam = null
            // tapi ketika dibuka dari fragment lain mainActivity.imam sudah tidak null
            isFirstLoad = true

            mainActivity!!.runOnUiThread {
                // A null imam means no book has been chosen yet, so the book list is shown;
                // otherwise the stored book is reused and its chapter list is requested.
                if (mainActivity!!.imam == null) {
                    loadBuku() // Load Books
                } else {
                    imam = mainActivity!!.getImam()
                    mainActivity!!.loadListDaftarIsi(this)
                }
            }

        } catch (e: Exception) {
            Log.d("HaditsItem", e.message!!)
        }

        layVersiDataBab.visibility = View.VISIBLE
        // With a non-empty releaseDate the label reads "<dataVersion>, <releaseDate>"; with an
        // empty one it shows dataVersion alone.
        tvVersiDataBab.text =
            if (mainActivity!!.releaseDate!!.isNotEmpty()) "${mainActivity!!.dataVersion}, ${mainActivity!!.releaseDate}" else mainActivity!!.dataVersion
        btnHideVersiDataBab.setOnClickListener {
            layVersiDataBab.visibility = View.GONE
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a MainActivity makes this cast throw, so the fragment can only live
        // in MainActivity.
        mainActivity = activity as MainActivity?

    }

    /**
     * Rebuilds the book list from scratch: it clears the flag and the container, then adds one row
     * per haditsSetting key except "pro". A JSONException skips only that entry.
     */
    fun loadBuku() {
        isDaftarIsi = false
        linearLayout!!.removeAllViews()
        Log.d("Browse-DaftarIsi", "Daftar Isi Load Buku")

        for (bKey in MainActivity.haditsSetting.keys()) {
            try {
                if (bKey != "pro") {
                    val obj = MainActivity.haditsSetting[bKey] as DataBuku
                    addItem(obj.buku, obj.buku, obj.initial, obj.circle, obj)
                }
            } catch (e: JSONException) {
            }

        }
    }

    /**
     * Inflates one book row. The subtitle joins buku.jumlahHadits with the haditss string, so a
     * count of 7 reads "7 " followed by that string.
     */
    fun addItem(
        title: String?,
        subtitle: String?,
        initial: String?,
        circle: Int,
        buku: DataBuku
    ) {

        val jObj = JSONObject()

        val layoutInflater =
            mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, so the row gets default layout params when addView attaches
        // it.
        val cView = layoutInflater.inflate(R.layout.menu_item, null)
        val mTitle = cView.findViewById<TextView>(R.id.mi_title)
        val mSubtitle = cView.findViewById<TextView>(R.id.mi_subtitle)
        val mInitial = cView.findViewById<TextView>(R.id.mi_initial)
        val mCircle = cView.findViewById<ImageView>(R.id.mi_circle)
        val btn_reupdate = cView.findViewById<TextView>(R.id.btnReupdate)
        val btn_infoReupdate = cView.findViewById<ImageButton>(R.id.btnInfoReupdate)
        mTitle.text = title
        mTitle.isSingleLine = true
        mSubtitle.text = "${buku.jumlahHadits} ${getString(R.string.haditss)}"
        mInitial.text = initial
        mCircle.setImageResource(circle)
        // A tap marks a book as chosen, so later menu rebuilds keep search visible. It then stores
        // the imam and subtitle on the activity and asks the activity to load that book's
        // chapters.
        cView.setOnClickListener {
            Log.d("trackdiniisi","keklik")
            try {
                searchVisible()
                isImamClicked = true
                mainActivity!!.setImam(buku.imam)
                mainActivity!!.supportActionBar!!.subtitle = buku.buku
                mainActivity!!.loadListDaftarIsi(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Reupdate re-fetches data for this row's imam only; the info button explains what it
        // does.
        btn_reupdate.setOnClickListener { updateDataImam(buku.imam!!) }
        btn_infoReupdate.setOnClickListener { popUpreupdate() }
        btn_reupdate.visibility = View.VISIBLE
        btn_infoReupdate.visibility = View.VISIBLE
        mainActivity!!.ErrorLog("trackdadhedaftar", title)
        linearLayout!!.addView(cView)
    }

    /**
     * Builds and shows a modal dialog explaining the Reupdate button. Touches outside do not close
     * it, so the OK button closes it.
     */
    fun popUpreupdate() {
        val informationDialog = Dialog(
            requireContext(),
            R.style.AlertDialogTheme
        )
        informationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        informationDialog.setContentView(R.layout.info_sultan)
        informationDialog.setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout draw its own shape, and the window spans
        // the full screen width.
        informationDialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        informationDialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        informationDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        informationDialog.show()

        val ok = informationDialog.findViewById<TextView>(R.id.btnOk)
        val title = informationDialog.findViewById<TextView>(R.id.tvTitle)
        val subTitle = informationDialog.findViewById<TextView>(R.id.tvSubtitle)
        val subTitleNext = informationDialog.findViewById<TextView>(R.id.tvSubtitle2)
        title.text = "Reupdate Data Bab"
        val subTXT =
            "Klik tombol <b>Reupdate</b> untuk memperbarui data bab terbaru pada kitab hadits yang gagal tersimpan."
        subTitle.text = HtmlCompat.fromHtml(subTXT, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // The layout's second subtitle line is not used for this message.
        subTitleNext.visibility = View.GONE

        ok.setOnClickListener { informationDialog.dismiss() }


    }

    /**
     * Runs when the fragment is shown or hidden through show/hide transactions. When shown, it
     * restores the action bar title and the subtitle of the current book. With no book chosen the
     * lookup fails, and the exception is caught and logged.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("Hadits", "Browse Daftar Isi Show")

        if (!hidden) {
            try {
                val obj = MainActivity.haditsSetting[mainActivity!!.getImam()] as DataBuku
                // The title depends on which bottom navigation tab hosts the fragment: the browse
                // title for the TOC tab, the TOC title otherwise.
                if (mainActivity!!.bottomNavigationSelectedItem == R.id.mnu_toc) {
                    mainActivity!!.supportActionBar!!.title = getString(R.string.menu_browse)
                    mainActivity!!.supportActionBar!!.subtitle = obj.buku
                } else {
                    mainActivity!!.progresVisibilty(false)
                    mainActivity!!.supportActionBar!!.title = getString(R.string.menu_toc)
                    mainActivity!!.supportActionBar!!.subtitle = obj.buku
                }
            } catch (e: Exception) {
                Log.d("Hadits", e.message!!)
            }

        }
    }
    /**
     * Passes the activity's dataVersionByImam as text, the imam and false to preStartService.
     */
    private fun updateDataImam(imam:String) {
        mainActivity!!.preStartService(mainActivity!!.dataVersionByImam.toString(), imam,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }


    /**
     * Replaces the container with chapter rows in two passes: first filter the rows, then build
     * one view per remaining row. Any exception is logged and stops the build, leaving the rows
     * already added in place.
     */
    fun setData(rows: JSONArray) {
        try {
            isDaftarIsi = true
            linearLayout!!.removeAllViews()

            // Duplicates are detected by the object's full JSON text, so two chapters differing in
            // any field are both kept.
            val uniqueSet = HashSet<String>()
            val filteredArray = JSONArray()

            // Filter duplicates and objects where Kitab_Indonesia, Kitab_Arab, and Kitab_English are all empty
            for (i in 0 until rows.length()) {
                val obj = rows.getJSONObject(i)
                val key = obj.toString()

                if (uniqueSet.add(key)) { // Check if the object is not a duplicate
                    val kitabIndonesia = obj.optString("Kitab_Indonesia")
                    val kitabArab = obj.optString("Kitab_Arab")
                    val kitabEnglish = obj.optString("Kitab_English")

                    // Include the object if at least one language field is not empty
                    if (kitabIndonesia.isNotEmpty() || kitabArab.isNotEmpty() || kitabEnglish.isNotEmpty()) {
                        filteredArray.put(obj)
                    }
                }
            }

            Log.d("trackdinijson", filteredArray.toString())
            Log.d("Browse-DaftarIsi", "Daftar Isi Load TOC ${filteredArray.length()}")

            for (i in 0 until filteredArray.length()) {
                val `object` = filteredArray.getJSONObject(i)
                // The English title is used only when the locale is "en" and Kitab_English is
                // non-empty. Otherwise Kitab_Indonesia is used, even if empty. getString throws
                // when a key is missing, which ends the loop through the outer catch.
                val itemData: ListDataProvider = if (mainActivity!!.currentLocale == "en" && `object`.getString("Kitab_English") != "") {
                    ListDataProvider(`object`.getString("Kitab_English"), `object`.getString("Kitab_Arab"), `object`.getString("ID_Kitab"), R.drawable.circle_daftarisi, `object`, jenis!!)
                } else {
                    ListDataProvider(`object`.getString("Kitab_Indonesia"), `object`.getString("Kitab_Arab"), `object`.getString("ID_Kitab"), R.drawable.circle_daftarisi, `object`, jenis!!)
                }

                Log.e("Browse-DaftarIsi", "TOC Inflate 1")
                val layoutInflater = mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val cView = layoutInflater.inflate(R.layout.menu_item, null)
                val mTitle = cView.findViewById<TextView>(R.id.mi_title)
                val mSubtitle = cView.findViewById<TextView>(R.id.mi_subtitle)
                // The subtitle holds the Arabic title, so it is right-aligned and drawn larger at
                // 18sp.
                mSubtitle.gravity = Gravity.RIGHT
                val mInitial = cView.findViewById<TextView>(R.id.mi_initial)
                val mCircle = cView.findViewById<ImageView>(R.id.mi_circle)
                mTitle.text = itemData.title
                mInitial.setTextColor(resources.getColor(R.color.ufuq_neutral_900))
                mSubtitle.text = itemData.subtitle
                Log.e("dimana", "" + itemData.subtitle)
                mSubtitle.textSize = 18f
                mInitial.text = itemData.initial
                mCircle.setImageResource(itemData.circle)

                mainActivity!!.ErrorLog("trackdadhedaftar2", itemData.title)
                linearLayout!!.addView(cView)
                Log.e("Browse-DaftarIsi", "TOC add Inflate 1")
                // A chapter tap clears isDaftarIsi so the next resume does not reset to the book
                // list. It hands the row's JSON object to the activity and switches the activity
                // to its "bab" page.
                cView.setOnClickListener {
                    val jObj = itemData.getObject()
                    isDaftarIsi = false
                    Log.d("Browse-DaftarIsi", "Daftar Isi Show Bab $isDaftarIsi")
                    mainActivity!!.setCurrentObject(jObj)
                    mainActivity!!.setActivePage("bab")
                }
            }
            linearLayout!!.invalidate()
        } catch (e: Exception) {
            Log.e("Browse-DaftarIsi", "TOC ${e.stackTraceToString()}")
        }
    }

    /**
     * Chooses between rebuilding and relabelling. With a book chosen and chapters shown on a later
     * resume, it falls back to the book list. On the first resume, or while the book list is
     * shown, it only sets the subtitle to the current book. With no book chosen it always loads
     * the books.
     */
    override fun onResume() {
        super.onResume()
        Log.d(
            "Hadits", "Daftar Isi Show Resume ${mainActivity!!.imam}:$isDaftarIsi:$isFirstLoad"
        )

        mainActivity!!.supportActionBar!!.title = getString(R.string.menu_browse)

        // The up arrow is disabled only on the TOC tab, where this fragment is a top-level screen.
        if (mainActivity!!.bottomNavigationSelectedItem == R.id.mnu_toc) {
            mainActivity!!.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            mainActivity!!.supportActionBar!!.setHomeButtonEnabled(false)

        }

        mainActivity!!.showBottomNavigation()

        mainActivity!!.let {
            if (it.imam != null) {
                if (isDaftarIsi && !isFirstLoad) loadBuku()
                else {
                    val obj = it.getBuku(it.imam)
                    if (it.bottomNavigationSelectedItem == R.id.mnu_toc) {
                        it.supportActionBar!!.subtitle = obj!!.buku
                    } else {
                        it.supportActionBar!!.title = getString(R.string.menu_toc)
                        it.supportActionBar!!.subtitle = obj!!.buku
                    }
                }
                isFirstLoad = false
            } else {
                loadBuku()
                isFirstLoad = false
            }

        }
    }

    /**
     * Shows search only when bab is null and a book row has been tapped. It hides every item
     * except share-app and contact, which it shows.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        setHasOptionsMenu(true)

        val itemSearch = menu.findItem(R.id.action_search) as MenuItem
        this.itemSearch = itemSearch
        if (itemSearch != null) {
            if (bab == null) {
                (itemSearch?.actionView as SearchView).queryHint = resources.getString(R.string.search_contents)
                if (isImamClicked) searchVisible()
                else this.itemSearch?.isVisible = false
            } else itemSearch?.isVisible = false
        }
        (menu.findItem(R.id.mn_bagikan) as MenuItem).isVisible =  false
        (menu.findItem(R.id.mn_bagiapps) as MenuItem).isVisible =  true
        (menu.findItem(R.id.mn_contact) as MenuItem).isVisible =  true
        (menu.findItem(R.id.mn_font) as MenuItem).isVisible =  false
        (menu.findItem(R.id.mn_fontsize) as MenuItem).isVisible =  false
        (menu.findItem(R.id.mn_laporkan) as MenuItem).isVisible =  false
        (menu.findItem(R.id.mn_info) as MenuItem).isVisible =  false
        (menu.findItem(R.id.mn_indexing) as MenuItem).isVisible =  false
        // The filter item stays hidden, but its icon is still kept in step with the activity's
        // mFilterAktif flag.
        val filterItem = menu.findItem(R.id.action_filter) as MenuItem
        filterItem.isVisible = false
        if(mainActivity!!.mFilterAktif){
            filterItem.setIcon(R.drawable.ic_filter_active_24dp)
        }else{
            filterItem.setIcon(R.drawable.ic_filter_list_24dp)
        }
        (menu.findItem(R.id.mAudio) as MenuItem).isVisible =  false
        (menu.findItem(R.id.mReading) as MenuItem).isVisible =  false
        (menu.findItem(R.id.mnMatan) as MenuItem).isVisible =  false
    }

    /**
     * Has no effect until onPrepareOptionsMenu has stored the search item.
     */
    private fun searchVisible() {
        itemSearch?.isVisible = true
    }

    /**
     * The home button is handed to the activity's back handling; every other item goes to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        Log.d("Browse-DaftarIsi", "opitons press fragment")
        when (item.itemId) {
            android.R.id.home -> {
                mainActivity!!.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object
}
