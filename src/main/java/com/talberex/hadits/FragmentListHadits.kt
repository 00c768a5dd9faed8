/*
 * Shows one hadith index as a scrolling list of rows and lets the user narrow it by imam and by
 * grade. The host MainActivity is cached in onAttach and is asked for the first page in
 * onCreateView and for more pages when the scroll reaches the bottom. setData takes a page of
 * rows, appends one view per row through viewRow (or the empty-result or purchase row instead) and
 * stops the loading shimmer. Three bottom sheets edit copies of the two stored selection sets.
 * Applying a sheet writes the sets back and sends the getFilterImam and getFilterDerajat strings
 * to getDataIndeksv2.
 */
package com.talberex.hadits

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog

import org.json.JSONArray
import org.json.JSONObject

/**
 * The applied filter lives in listCheckedImam and listCheckedDerajat, and the list content lives
 * in linearLayout's children. Most methods read activity, so it must be set in onAttach before any
 * view work; the fragment lifecycle runs onAttach before onCreateView.
 */
class FragmentListHadits : Fragment() {

    private val TAG = "ListIndex"
    /**
     * Receives one inflated menu_item view per hadith row, plus any purchase or empty-result row.
     * Its child count drives both scroll paging and the cap for users who are not pro.
     */
    private lateinit var linearLayout: LinearLayout
    private lateinit var btnFilter : LinearLayout
    private lateinit var btnFilterImam : LinearLayout
    private lateinit var btnFilterDerajat : LinearLayout
    /**
     * The strip holding the three filter buttons; onCreateView makes it visible.
     */
    private var viewFilter : HorizontalScrollView? = null
    /**
     * Page size for the scroll listener. More data is requested only when the child count is an
     * exact multiple of it, such as 20 or 40 rows; 23 rows requests nothing.
     */
    private var ROW_PERPAGE : Int = 20
    /**
     * While true, bottom-of-scroll paging is skipped and onViewCreated does not save the list
     * title.
     */
    private var mLoadFromResume = false;
    /**
     * Assigned in onAttach and read by nearly every method and click handler below.
     */
    private lateinit var activity: MainActivity
    private lateinit var frameLayout: ScrollView
    /**
     * Index key from the "indeks" argument. Other classes can read it, but only this class assigns
     * it.
     */
    var subJenis: String? = null
        private set
    private var jenis: String? = null
    private var judul: String? = null
    private var mainMenu: Menu? = null
    /**
     * Holds whichever filter sheet was opened last. Each of the three sheet builders replaces it,
     * and apply hides the stored one.
     */
    private var mBottomDialogFilter: BottomSheetDialog? = null
    /**
     * Applied imam keys, starting with all nine. getFilterImam reads this field, and only the
     * apply handlers replace it.
     */
    private var listCheckedImam = mutableSetOf("bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah","malik", "ahmad", "darimi")
    /**
     * Applied grade keys, starting with all five. getFilterDerajat reads this field, and only the
     * apply handlers replace it.
     */
    private var listCheckedDerajat = mutableSetOf("shahih", "hasan","dhaif", "maudhu", "lainnya")
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout
    private lateinit var userLocalData : UserLocalData

    /**
     * Reads the arguments, finds the views and starts the first data request with the shimmer
     * running, so the placeholder shows until setData or setEmptyRow hides it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater!!.inflate(R.layout.fragment_hadits_item, container, false)
        userLocalData = UserLocalData(context)
        setHasOptionsMenu(true)
        val bundle = this.arguments
        // The arguments bundle must exist; the !! throws if the fragment was created without one.
        jenis = bundle!!.getString("jenis")
        judul = bundle!!.getString("judul");
        // Resets the page size each time the view is built, so the paging check always uses 20.
        ROW_PERPAGE = 20
        Log.d(TAG, "Create view Page "+activity.pageCari)

        subJenis = bundle!!.getString("indeks");
        linearLayout = view.findViewById(R.id.haditsItem_container)
        frameLayout = view.findViewById(R.id.scrollView)
        viewFilter = view.findViewById(R.id.viewFilter)
        mShimmerViewContainer = view.findViewById(R.id.shimmer_view_container);
        btnFilter = view.findViewById(R.id.btnFilter)
        btnFilterImam = view.findViewById(R.id.btnFilterImam)
        btnFilterDerajat = view.findViewById(R.id.btnFilterDerajat)

        // The shimmer starts before the request so it covers the whole wait for the first page.
        mShimmerViewContainer.setVisibility(View.VISIBLE);
        mShimmerViewContainer.startShimmer();
        // Passes this fragment along with the index key to the activity's loader.
        activity.getDataIndeks(this, subJenis)

        btnFilter.setOnClickListener { bottomSheetFilter() }

        btnFilterImam.setOnClickListener { bottomSheetFilterImam() }

        btnFilterDerajat.setOnClickListener { bottomSheetFilterDerajat() }

        viewFilter?.visibility = View.VISIBLE
        // Load the next page once the list is scrolled to the very bottom
        frameLayout.viewTreeObserver.addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
            // The ScrollView's last child is its content. diff is the pixel gap between that
            // child's bottom and the bottom of the visible window. Example: child bottom 3000,
            // height 1800 and scrollY 1200 give 0, the exact bottom.
            val view1 = frameLayout.getChildAt(frameLayout.getChildCount() - 1)
            val diff = (view1?.bottom!! - (frameLayout?.height!! + frameLayout?.getScrollY()!!))
            Log.d("Indeks Hadits", diff.toString())
            // Only an exact 0 counts, so a request fires only when the bottom edges line up
            // exactly.
            if (diff == 0) {
                // Paging runs only for pro users, and only while mLoadFromResume is false.
                if (activity.isPro() && !mLoadFromResume) {
                    Log.d("Indeks Hadits", linearLayout?.childCount.toString())
                    // A full last page leaves a multiple of ROW_PERPAGE children: 40 rows asks for
                    // more, 45 does not. So after a short final page no further request is made.
                    if (linearLayout.childCount.rem(ROW_PERPAGE) == 0) {
                        // Paging calls getDataIndeks with the "indeks" key, the same value as
                        // subJenis, not getDataIndeksv2 with the filter strings.
                        activity.getDataIndeks(this, arguments!!.getString("indeks"))
                    }
                }
            }
        })


        return view
    }

    /**
     * Caches the host activity for the rest of the lifecycle.
     */
    override fun onAttach(context: Context) {

        super.onAttach(context)
        // The cast throws if the host is not a MainActivity, and the !! throws if there is no
        // host.
        activity = (getActivity() as MainActivity?)!!
    }

    /**
     * When the fragment is shown again after a hide, it puts back this list's action bar title and
     * subtitle and shows the bottom navigation.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        Log.d(TAG, "Hidden Browse ListIndex change Page $subJenis")
        if (!hidden) {
            // Uses !!, so a host without a support action bar throws here.
            activity.supportActionBar!!.title = getString(R.string.menu_browse)
            activity.supportActionBar!!.subtitle = judul
            activity.showBottomNavigation()
        }
    }

    /**
     * The Up button is routed to the activity's back handling and consumed. Any other item falls
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "opitons press fragment")
        return when (item.itemId) {
            android.R.id.home -> {
                activity.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Saves the list title to local data once the view exists, unless mLoadFromResume is set.
     * Nothing is saved when the fragment has no arguments.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = this.arguments
        Log.d(TAG, "View creadeed Page "+activity.pageCari)
        if (bundle != null) {
            if(!mLoadFromResume) {
                userLocalData.saveJudulList(bundle.getString("judul"))
            }
        }
    }

    /**
     * Removes every row, including a purchase or empty-result row. setData then treats the list as
     * empty, so a zero-row page shows the empty-result row and the cap for users who are not pro
     * counts from zero again.
     */
    fun clearItem() {
        linearLayout.removeAllViews()
    }

    /**
     * Runs whenever the menu is prepared, including after setData's invalidateOptionsMenu. Of the
     * items it touches, only mn_bagiapps is made visible.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu);

        // Keeps a reference to the prepared menu.
        mainMenu = menu;
        menu.findItem(R.id.mn_bagikan).isVisible = false;
        menu.findItem(R.id.mn_bagiapps).isVisible = true;
        menu.findItem(R.id.mn_font).isVisible = false;
        menu.findItem(R.id.mn_fontsize).isVisible = false;
        menu.findItem(R.id.mn_laporkan).isVisible = false;
        menu.findItem(R.id.mn_info).isVisible = false;
        menu.findItem(R.id.mn_indexing).isVisible = false;
        menu.findItem(R.id.action_filter).isVisible = false;
        menu.findItem(R.id.mAudio).isVisible = false;
        menu.findItem(R.id.mReading).isVisible = false;
        menu.findItem(R.id.mnMatan).isVisible = false;
    }


    /**
     * Restores the action bar title and subtitle, since another screen may have replaced them
     * while this one was paused.
     */
    override fun onResume() {
        super.onResume();
        Log.d(TAG, "Resume Browse ListIndex "+activity.pageCari)
        activity.supportActionBar!!.title = getString(R.string.menu_browse)
        activity.supportActionBar!!.subtitle = judul

        // Requests a redraw of the list and its scroll container.
        linearLayout.invalidate();
        frameLayout.invalidate();
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends one upgrade row built from the "pro" entry of haditsSetting, telling users the list
     * is capped at five. Any failure, such as a missing entry or wrong type, is caught and logged,
     * and then no row is added.
     */
    fun addPurchaseItem() {

        try {
            val obj  = MainActivity.haditsSetting.get("pro") as DataBuku;
            // The row carries an empty JSONObject because it stands for no hadith.
            val provider  = ListDataProvider(obj?.judul!!, obj?.buku!!, obj?.initial!!, obj?.circle!!, JSONObject(), "")
            val inflater = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.menu_item, null)

            val mTitle = view.findViewById(R.id.mi_title) as TextView
            val mSubtitle = view.findViewById(R.id.mi_subtitle) as TextView
            val mInitial = view.findViewById(R.id.mi_initial) as TextView
            val mIcon = view.findViewById(R.id.mi_circle) as ImageView

            mTitle.setText(provider.getTitle())
            // The subtitle names collections when jenis is "kumpulan" and indexes for any other
            // value, including null.
            if(jenis == "kumpulan") {
                mSubtitle.setText("Kumpulan hadits pada versi Free maksimal 5. Tekan untuk upgrade")
            }else{
                mSubtitle.setText("Indeks hadits pada versi Free maksimal 5. Tekan untuk upgrade")
            }
            mInitial.setText(provider.getInitial())
            mIcon.setImageResource(provider.getCircle())

            linearLayout.addView(view)
            // Tapping the row records "indeks" as the last screen before switching to the
            // "propurchase" page.
            view.setOnClickListener {
                try{
                    activity.setLastScreen("indeks")
                    activity.setActivePage("propurchase")
                }catch(e : Exception){
                    Log.d(TAG, e.message!!)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }
    }

    /**
     * Turns one result row into a list item. It picks the English or Indonesian text, runs it
     * through cariTema, looks up the book by the row's imam key, and appends a view whose tap
     * opens that hadith on the "kitab" page.
     */
    fun viewRow(row: JSONObject) {

        try {

            var arabicContent : String
            // English is used only when the locale is "en" and Isi_English holds a real value. A
            // JSON null reads back as the text "null", so that case falls back to the Indonesian
            // text.
            if(activity.currentLocale == "en") {
                if(row.optString("Isi_English") != null && row.optString("Isi_English") != "null") {
                    arabicContent = activity.cariTema(row.getString("Isi_English"))
                }else{
                    arabicContent = activity.cariTema(row.getString("Isi_Indonesia"))
                }
            }else{
                arabicContent = activity.cariTema(row.getString("Isi_Indonesia"))
            }

            // The book entry is looked up by the row's imam key. A key with no entry makes the
            // cast throw, and the catch at the end skips the whole row.
            val dataBuku = MainActivity.haditsSetting.get(row.getString("imam")) as DataBuku
            // The title is the book title plus the hadith number; for a book titled "X" and NoHdt
            // 52 it reads "X - 52". The whole row is kept as the provider's object for the tap
            // handler.
            var provider = ListDataProvider(dataBuku?.judul + " - " + row.getString("NoHdt"), arabicContent, dataBuku?.initial!!, dataBuku?.circle!!, row, "")
            val inflater = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.menu_item, null)

            val mTitle = view.findViewById(R.id.mi_title) as TextView
            val mSubtitle = view.findViewById(R.id.mi_subtitle) as TextView
            val mInitial = view.findViewById(R.id.mi_initial) as TextView
            val mIcon = view.findViewById(R.id.mi_circle) as ImageView

            mTitle.setText(provider.getTitle())
            mSubtitle.setText(provider.getSubtitle())
            mInitial.setText(provider.getInitial())
            mIcon.setImageResource(provider.getCircle())

            linearLayout.addView(view)
            // On tap the row becomes the activity's current object. The origin, imam and number
            // are set next, and the "kitab" page is opened last, after those values are in place.
            view.setOnClickListener {
                val currentObject = provider.getObject()
                activity.setCurrentObject(currentObject)

                try {

                    val obj = currentObject
                    activity.logger("c_konten_indeks", "click")
                    activity.setOpenFrom("indeks")
                    activity.setImam(obj.getString("imam"))
                    // getInt also accepts a numeric string, since org.json converts it. A value
                    // that is not a number throws and only logs, so the page does not change.
                    activity.setNoHadits(obj.getInt("NoHdt"))
                    activity.setActivePage("kitab")

                } catch (e: Exception) {
                    Log.d("HaditsItem", e.message!!)
                }
            }
            Log.d(TAG, "View add Row")
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }
    }

    /**
     * Appends one page of rows. The shimmer is stopped first, so the placeholder disappears
     * whatever the outcome.
     */
    fun setData(rows: JSONArray) {
        Log.d("trackdindeks", "panjang " + rows.length() + " row " + rows + " ")
        stopShimmer()
        try {
            activity.invalidateOptionsMenu()
            // The empty-result row appears only when the page is empty and nothing is shown yet.
            // An empty later page leaves existing rows as they are.
            if(rows.length() == 0 && linearLayout.childCount == 0) {
                setEmptyRow()
                return
            }
            // Once five or more rows exist, later pages add nothing for users who are not pro. The
            // purchase row counts toward this, so after it the list holds six children.
            if(!activity.isPro() && linearLayout.childCount >= 5){
                return
            }

            // Example for users who are not pro with a 20-row first page: i = 0..4 add five rows,
            // and at i = 5 the purchase row is added and the loop ends, giving 6 children. A page
            // of five or fewer rows adds no purchase row.
            for (i in 0 until rows.length()) {
                if(!activity.isPro() && i >= 5){
                    addPurchaseItem()
                    break
                }
                val row = rows.getJSONObject(i)

                viewRow(row)
            }
            if(activity.mFromBottomNavigation){
            }
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }
    }

    /**
     * Opens the combined sheet with both lists. The adapters get copies (toMutableSet) of the
     * applied sets, so the applied filter changes only when apply assigns new sets. Closing the
     * sheet without applying leaves everything as it was.
     */
    private fun bottomSheetFilter() {

        val baseTheme = R.style.AppBottomSheetDialogTheme;

        try {
            val layoutInflaterAndroid = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflaterAndroid.inflate(R.layout.layout_filter, activity.scrollView, false)
            // A new dialog is built on every open and replaces the stored one.
            mBottomDialogFilter = BottomSheetDialog(activity, baseTheme)
            mBottomDialogFilter?.setContentView(view)
            mBottomDialogFilter?.show()
            // Clears the default background of the sheet container so the inflated layout's own
            // background shows. The !! throws if the container is not found, and the catch below
            // handles that.
            mBottomDialogFilter?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!.background = null

            val parentClosestView = requireView()
            // The collapsed sheet peeks at the fragment view's measured height.
            mBottomDialogFilter?.behavior?.peekHeight = parentClosestView.measuredHeight

            val btnReset = view.findViewById<TextView>(R.id.btnReset) as TextView
            val rvFilterImam = view.findViewById<RecyclerView>(R.id.rvFilterImam) as RecyclerView
            val rvFilterDerajat = view.findViewById<RecyclerView>(R.id.rvFilterDerajat)as RecyclerView
            val cbSemuaImam = view.findViewById<CheckBox>(R.id.cbSemuaImam)
            val cbSemuaDerajat = view.findViewById<CheckBox>(R.id.cbSemuaDerajat)
            val btnTerapkan = view.findViewById<LinearLayout>(R.id.btnTerapkan) as LinearLayout


            val listImam = mutableListOf(FilterImamDerajatModel("Bukhari", "bukhari"), FilterImamDerajatModel("Muslim","muslim"), FilterImamDerajatModel("Abu Daud","abudaud")
                , FilterImamDerajatModel("Tirmidzi","tirmidzi"), FilterImamDerajatModel("Nasai","nasai"), FilterImamDerajatModel("Ibnu Majah","ibnumajah"),FilterImamDerajatModel("Muwatha Malik","malik"), FilterImamDerajatModel("Ahmad","ahmad"), FilterImamDerajatModel("Darimi","darimi"))
            val listSelectedImam = listCheckedImam.toMutableSet()
            val listDerajat = mutableListOf(FilterImamDerajatModel("Shahih", "shahih"), FilterImamDerajatModel("Hasan","hasan"), FilterImamDerajatModel("Dhaif","dhaif")
                , FilterImamDerajatModel("Maudhu'","maudhu"), FilterImamDerajatModel("Lainnya","lainnya"))
            val listSelectedDerajat = listCheckedDerajat.toMutableSet()
            // These sizes are taken when the sheet opens, to tick the "all" boxes.
            val valEmpty = listCheckedDerajat.size
            val valEmptyImam = listCheckedImam.size
            // With nine imam keys, a size above 8 means every imam is applied; likewise a grade
            // size above 4 means all five grades.
            cbSemuaImam.isChecked = valEmptyImam > 8
            cbSemuaDerajat.isChecked = valEmpty > 4

            var onClickCheckBox = object : OnItemClickListenerPencarian{
                override fun onItemClick(position: Int, value: String){
                    cbSemuaImam.isChecked = position > 8
                }
            }

            var onClickCheckBoxDerajat = object : OnItemClickListenerPencarian{
                override fun onItemClick(position: Int, value: String){
                    cbSemuaDerajat.isChecked = position >= 5
                }
            }

            // The boolean marks this adapter as the imam list; the grade adapter below gets false.
            var adapterImam = FilterImamDerajatAdapter(listImam, listSelectedImam, true, onClickCheckBox)
            rvFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvFilterImam.adapter = adapterImam

            // After toggling every item, the box is set from the adapter's set, so it ends checked
            // exactly when at least one imam is selected.
            cbSemuaImam.setOnClickListener {
                adapterImam.setAllCheckUncheck(cbSemuaImam.isChecked)
                cbSemuaImam.isChecked = adapterImam.listChecked.isEmpty().not()
            }

            var adapter = FilterImamDerajatAdapter(listDerajat, listSelectedDerajat, false, onClickCheckBoxDerajat)
            rvFilterDerajat.layoutManager = LinearLayoutManager(requireContext())
            rvFilterDerajat.adapter = adapter


            // Reset refills only the sheet's copies with every key and refreshes both lists. The
            // applied filter stays as it is until apply.
            btnReset.setOnClickListener {
                cbSemuaDerajat.isChecked = true
                listSelectedDerajat.clear()
                listSelectedDerajat.addAll(listOf("shahih", "hasan","dhaif", "maudhu", "lainnya"))
                adapter.notifyDataSetChanged()

                cbSemuaImam.isChecked = true
                listSelectedImam.clear()
                listSelectedImam.addAll(listOf("bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah","malik", "ahmad", "darimi"))
                adapterImam.notifyDataSetChanged()
            }

            cbSemuaDerajat.setOnClickListener {
                 adapter.setAllCheckUncheck(cbSemuaDerajat.isChecked)
                cbSemuaDerajat.isChecked = adapter.listChecked.isEmpty().not()
            }

            btnTerapkan.setOnClickListener {
                // If both selections match the stored ones, apply does nothing, and the sheet stays
                // open.
                if(adapter.listChecked == listCheckedDerajat && adapterImam.listChecked == listCheckedImam) {
                    return@setOnClickListener
                }else if(adapter.listChecked.size == 0 || adapterImam.listChecked.size == 0){
                    Toast.makeText(requireContext(), "Imam atau Derajat tidak boleh kosong",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The fields must be replaced before getFilterImam and getFilterDerajat run,
                // because both build their strings from these fields.
                listCheckedDerajat = adapter.listChecked
                mBottomDialogFilter?.hide()
                listCheckedImam = adapterImam.listChecked
                mBottomDialogFilter?.hide()
                // The shimmer is shown again to cover the filtered reload; no rows are removed
                // here.
                mShimmerViewContainer.setVisibility(View.VISIBLE);
                mShimmerViewContainer.startShimmer();
                activity.getDataIndeksv2(this, getFilterImam(), getFilterDerajat())
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Grade-only sheet with the same flow: it edits a copy of listCheckedDerajat, refuses an empty
     * or unchanged selection, then stores it and reloads.
     */
    private fun bottomSheetFilterDerajat() {

        val baseTheme = R.style.AppBottomSheetDialogTheme;

        try {
            val layoutInflaterAndroid = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflaterAndroid.inflate(R.layout.layout_filter_derajat, activity.scrollView, false)
            mBottomDialogFilter = BottomSheetDialog(activity, baseTheme)
            mBottomDialogFilter?.setContentView(view)
            mBottomDialogFilter?.show()
            mBottomDialogFilter?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!.background = null

            val parentClosestView = requireView()
            // Same peek height as the combined sheet.
            mBottomDialogFilter?.behavior?.peekHeight = parentClosestView.measuredHeight

            val rvFilterDerajat = view.findViewById<RecyclerView>(R.id.rvFilterDerajat)as RecyclerView
            val cbSemuaDerajat = view.findViewById<CheckBox>(R.id.cbSemuaDerajat)
            val btnReset = view.findViewById<TextView>(R.id.btnReset) as TextView
            val btnTerapkan = view.findViewById<LinearLayout>(R.id.btnTerapkan) as LinearLayout

            val listDerajat = mutableListOf(FilterImamDerajatModel("Shahih", "shahih"), FilterImamDerajatModel("Hasan","hasan"), FilterImamDerajatModel("Dhaif","dhaif")
                , FilterImamDerajatModel("Maudhu'","maudhu"), FilterImamDerajatModel("Lainnya","lainnya"))
            val listSelectedDerajat = listCheckedDerajat.toMutableSet()
            val valEmpty = listCheckedDerajat.size
            // A size above 4 means all five grades are applied, so the "all" box starts ticked.
            cbSemuaDerajat.isChecked = valEmpty > 4

            var onClickCheckBoxDerajat = object : OnItemClickListenerPencarian{
                override fun onItemClick(position: Int, value: String){
                    cbSemuaDerajat.isChecked = position >= 5
                }
            }

            var adapter = FilterImamDerajatAdapter(listDerajat, listSelectedDerajat, false, onClickCheckBoxDerajat)
            rvFilterDerajat.layoutManager = LinearLayoutManager(requireContext())
            rvFilterDerajat.adapter = adapter



            // Reset refills only the sheet's copy with all five grades.
            btnReset.setOnClickListener {
                cbSemuaDerajat.isChecked = true
                listSelectedDerajat.clear()
                listSelectedDerajat.addAll(listOf("shahih", "hasan","dhaif", "maudhu", "lainnya"))
                adapter.notifyDataSetChanged()

            }

            // Toggles every grade, then ticks the box only if something remains selected.
            cbSemuaDerajat.setOnClickListener {
                adapter.setAllCheckUncheck(cbSemuaDerajat.isChecked)
                cbSemuaDerajat.isChecked = adapter.listChecked.isEmpty().not()
            }

            btnTerapkan.setOnClickListener {
                // Only the grade selection is checked here. The imam filter is passed unchanged from
                // the stored selection.
                if(adapter.listChecked == listCheckedDerajat) {
                    return@setOnClickListener
                }else if(adapter.listChecked.size == 0){
                    Toast.makeText(requireContext(), "Derajat tidak boleh kosong",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Stored before getFilterDerajat reads it, and the current imam filter is sent
                // along.
                listCheckedDerajat = adapter.listChecked
                mBottomDialogFilter?.hide()
                mShimmerViewContainer.setVisibility(View.VISIBLE);
                mShimmerViewContainer.startShimmer();
                activity.getDataIndeksv2(this, getFilterImam(), getFilterDerajat())
            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Imam-only sheet with the same copy-then-apply flow, working on listCheckedImam.
     */
    private fun bottomSheetFilterImam() {

        val baseTheme = R.style.AppBottomSheetDialogTheme;

        try {
            val layoutInflaterAndroid = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflaterAndroid.inflate(R.layout.layout_filter_imam, activity.scrollView, false)
            mBottomDialogFilter = BottomSheetDialog(activity, baseTheme)
            mBottomDialogFilter?.setContentView(view)
            mBottomDialogFilter?.show()
            mBottomDialogFilter?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)!!.background = null

            val parentClosestView = requireView()
            mBottomDialogFilter?.behavior?.peekHeight = parentClosestView.measuredHeight

            val rvFilterImam = view.findViewById<RecyclerView>(R.id.rvFilterImam)as RecyclerView
            val cbSemuaImam = view.findViewById<CheckBox>(R.id.cbSemuaImam)
            val btnReset = view.findViewById<TextView>(R.id.btnReset) as TextView
            val btnTerapkan = view.findViewById<LinearLayout>(R.id.btnTerapkan) as LinearLayout

            val listImam = mutableListOf(FilterImamDerajatModel("Bukhari", "bukhari"), FilterImamDerajatModel("Muslim","muslim"), FilterImamDerajatModel("Abu Daud","abudaud")
                , FilterImamDerajatModel("Tirmidzi","tirmidzi"), FilterImamDerajatModel("Nasai","nasai"), FilterImamDerajatModel("Ibnu Majah","ibnumajah"),FilterImamDerajatModel("Muwatha Malik","malik"), FilterImamDerajatModel("Ahmad","ahmad"), FilterImamDerajatModel("Darimi","darimi"))
            val listSelectedImam = listCheckedImam.toMutableSet()
            val valEmptyImam = listCheckedImam.size
            // A size above 8 means all nine imams are applied, so the "all" box starts ticked.
            cbSemuaImam.isChecked = valEmptyImam > 8

            var onClickCheckBox = object : OnItemClickListenerPencarian{
                override fun onItemClick(position: Int, value: String){
                    cbSemuaImam.isChecked = position > 8
                }
            }


            var adapterImam = FilterImamDerajatAdapter(listImam, listSelectedImam, true, onClickCheckBox)
            rvFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvFilterImam.adapter = adapterImam


            // Reset refills only the sheet's copy with all nine imams.
            btnReset.setOnClickListener {
                cbSemuaImam.isChecked = true
                listSelectedImam.clear()
                listSelectedImam.addAll(listOf("bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah","malik", "ahmad", "darimi"))
                adapterImam.notifyDataSetChanged()

            }

            // Toggles every imam, then ticks the box only if something remains selected.
            cbSemuaImam.setOnClickListener {
                adapterImam.setAllCheckUncheck(cbSemuaImam.isChecked)
                cbSemuaImam.isChecked = adapterImam.listChecked.isEmpty().not()
            }

            btnTerapkan.setOnClickListener {
                // Only the imam selection is checked here. The grade filter is passed unchanged from
                // the stored selection.
                if(adapterImam.listChecked == listCheckedImam) {
                    return@setOnClickListener
                }else if(adapterImam.listChecked.size == 0){
                    Toast.makeText(requireContext(), "Imam tidak boleh kosong",Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Stored before getFilterImam reads it, and the current grade filter is sent
                // along.
                listCheckedImam = adapterImam.listChecked
                mBottomDialogFilter?.hide()
                mShimmerViewContainer.setVisibility(View.VISIBLE);
                mShimmerViewContainer.startShimmer();
                activity.getDataIndeksv2(this, getFilterImam(), getFilterDerajat())
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }


    // Comma-separated, quoted list of the selected imam keys
    fun getFilterImam() : String{
        var NamaImam = "' '"
        // The result always begins with the seed "' '", so the non-empty branch always applies and
        // every later key is prefixed with a comma. For example, {muslim, nasai} gives
        // "' ','muslim','nasai'".
        for(Imam in listCheckedImam){
            // Each key matches at most one of these tests, and a key not listed adds nothing. The
            // output order follows the set's iteration order, which for the initial mutableSetOf
            // is insertion order.
            if(Imam == "bukhari") NamaImam += if (NamaImam != "") ",'bukhari'" else "'bukhari'"
            if(Imam == "muslim") NamaImam += if (NamaImam != "") ",'muslim'" else "'muslim'"
            if(Imam == "abudaud") NamaImam += if (NamaImam != "") ",'abudaud'" else "'abudaud'"
            if(Imam == "tirmidzi") NamaImam += if (NamaImam != "") ",'tirmidzi'" else "'tirmidzi'"
            if(Imam == "nasai") NamaImam += if (NamaImam != "") ",'nasai'" else "'nasai'"
            if(Imam == "ibnumajah") NamaImam += if (NamaImam != "") ",'ibnumajah'" else "'ibnumajah'"
            if(Imam == "malik") NamaImam += if (NamaImam != "") ",'malik'" else "'malik'"
            if(Imam == "ahmad") NamaImam += if (NamaImam != "") ",'ahmad'" else "'ahmad'"
            if(Imam == "darimi") NamaImam += if (NamaImam != "") ",'darimi'" else "'darimi'"
        }
        // Even with no matching key the result is the seed "' '", never an empty string.
        return NamaImam
    }

    // Builds a union query over all derajat tables for the selected grades
    fun getFilterDerajat() : String{
        // Starts empty, so the first grade term gets no leading "or".
        var Kondisi = ""
        // The grade terms are joined with "or". For example, {hasan, dhaif} gives "( derajat like
        // '%hasan%' ) or ( derajat like '%dhaif%' )".
        for(Derajat in listCheckedDerajat){
            // like with %...% matches the word anywhere in the grade text, so a grade such as
            // "hasan shahih" satisfies both the shahih and hasan terms.
            if(Derajat == "shahih") Kondisi += if (Kondisi != "") " or ( derajat like '%shahih%' )" else "( derajat like '%shahih%' )"
            if(Derajat == "hasan") Kondisi += if (Kondisi != "") " or ( derajat like '%hasan%' )" else "( derajat like '%hasan%' )"
            if(Derajat == "dhaif") Kondisi += if (Kondisi != "") " or ( derajat like '%dhaif%' )" else "( derajat like '%dhaif%' )"
            if(Derajat == "maudhu") Kondisi += if (Kondisi != "") " or ( derajat like '%maudhu%' )" else "( derajat like '%maudhu%' )"
            // "lainnya" is the complement of the other four patterns. It picks grade texts
            // containing none of shahih, hasan, dhaif or maudhu, so it adds the remaining rows to
            // whatever else is ticked.
            if(Derajat == "lainnya") Kondisi += if (Kondisi != "") " or not (( derajat like '%maudhu%' ) or ( derajat like '%shahih%' ) or ( derajat like '%dhaif%' ) or ( derajat like '%hasan%' ) ) " else "not (( derajat like '%maudhu%' ) or ( derajat like '%shahih%' ) or ( derajat like '%dhaif%' ) or ( derajat like '%hasan%' ) ) "
        }

        // An empty grade set returns an empty string. The apply handlers refuse an empty selection
        // before this runs.
        if(Kondisi != ""){
            // The same condition goes into one select per imam table, each tagging its rows with a
            // constant imam key. The selects are joined by union, which also drops duplicate rows.
            // All nine tables are queried whatever imams are ticked; the imam restriction travels
            // separately in getFilterImam's string.
            Kondisi = " select 'bukhari' as imam, NoHdt, Derajat from derajat_bukhari where ( "+ Kondisi +" )" +
                    "union select 'muslim' as imam, NoHdt, Derajat from derajat_muslim where ( "+ Kondisi +" )" +
                    "union select 'abudaud' as imam, NoHdt, Derajat from derajat_abudaud where ( "+ Kondisi +" )" +
                    "union  select 'tirmidzi' as imam, NoHdt, Derajat from derajat_tirmidzi where ( "+ Kondisi +" ) " +
                    "union select 'nasai' as imam, NoHdt, Derajat from derajat_nasai where ( "+ Kondisi +" ) " +
                    "union  select 'ibnumajah' as imam, NoHdt, Derajat from derajat_ibnumajah where ( "+ Kondisi +" ) " +
                    "union select 'ahmad' as imam, NoHdt, Derajat from derajat_ahmad where ( "+ Kondisi +" ) " +
                    "union select 'malik' as imam, NoHdt, Derajat from derajat_malik where ( "+ Kondisi +" ) " +
                    "union select 'darimi' as imam, NoHdt, Derajat from derajat_darimi where ( "+ Kondisi +" )   "
        }
        return Kondisi
    }

    /**
     * Adds a placeholder row saying the filter found nothing, with the NA circle and no click
     * handler. setData calls it only when both the page and the list are empty.
     */
    fun setEmptyRow() {
        stopShimmer()
        // This JSONObject is never used by the row.
        val row = JSONObject()
        val inflater = activity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.menu_item, null)

        val mTitle = view.findViewById(R.id.mi_title) as TextView
        val mSubtitle = view.findViewById(R.id.mi_subtitle) as TextView
        val mInitial = view.findViewById(R.id.mi_initial) as TextView
        val mIcon = view.findViewById(R.id.mi_circle) as ImageView

        mTitle.setText("Hasil filter tidak ditemukan")
        mSubtitle.setText("Filter dalam kondisi aktif. Silakan cek ulang filter")
        mInitial.setText("NA")
        mIcon.setImageResource(R.drawable.circle_na)

        linearLayout.addView(view)
    }

    /**
     * Stops the animation and sets the placeholder to GONE rather than INVISIBLE, so it no longer
     * takes layout space. setData and setEmptyRow both call it before adding rows.
     */
    private fun stopShimmer() {
        mShimmerViewContainer.stopShimmer()
        mShimmerViewContainer.visibility = View.GONE;
    }

}
