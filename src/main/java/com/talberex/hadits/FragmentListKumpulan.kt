/*
 * Shows one hadith collection as a scrolling list of rows and lets the user narrow it by imam and
 * by grade (derajat). onCreateView reads the collection key and title from the arguments, starts a
 * shimmer placeholder and asks MainActivity for the first batch through getDataKumpulan.
 * MainActivity hands rows back through setData, which builds one row view per JSON object, adds a
 * not-found row when nothing comes back, or caps the free version at five rows plus an upgrade
 * row. Three bottom sheets edit copies of the two selection sets; applying stores the edited sets
 * in the fields and calls getDataKumpulanv2 with the SQL fragments that getFilterImam and
 * getFilterDerajat build from those fields. For pro users, a scroll listener requests more rows
 * when the list reaches its end and its row count is a multiple of 20.
 */
package com.talberex.hadits

import android.content.Context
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every lifecycle method and callback here casts the host activity to MainActivity, so this
 * fragment can only be hosted by it.
 */
class FragmentListKumpulan : Fragment () {

    private val TAG: String = "ListHadits"
    /**
     * Placeholder shown while a request is in flight. It is made visible in onCreateView and on
     * each filter apply, and hidden by stopShimmer when rows or the empty row arrive.
     */
    private lateinit var mShimmerViewContainer: ShimmerFrameLayout
    /**
     * Collection key read from the "kumpulan" argument. It is passed to getDataKumpulan and
     * returned by getSubJenis, and stays null until onCreateView runs.
     */
    private var subJenis: String? = null
    /**
     * Title from the "judul" argument. It is shown as the action bar subtitle and saved through
     * UserLocalData in onViewCreated.
     */
    private var judul: String? = null
    /**
     * Imam keys currently applied, starting with all nine selected. The bottom sheets edit a copy,
     * and on apply this field is replaced by the adapter's set, which getFilterImam then reads.
     */
    private var listCheckedImam: MutableSet<String> = mutableSetOf("bukhari","muslim","abudaud","tirmidzi","nasai","ibnumajah","malik","ahmad","darimi")
    /**
     * Grade keys currently applied, starting with all five selected. It is replaced on apply like
     * the imam set and read by getFilterDerajat.
     */
    private var listCheckedDerajat: MutableSet<String> = mutableSetOf("shahih","hasan","dhaif","maudhu","lainnya")
    private lateinit var btnFilter: LinearLayout
    private lateinit var btnFilterImam: LinearLayout
    private lateinit var btnFilterDerajat: LinearLayout

    /**
     * Bar holding the three filter buttons; it is made visible at the end of onCreateView.
     */
    private var viewFilter: HorizontalScrollView? = null

    /**
     * While true, the scroll listener does not request more rows and onViewCreated does not save
     * the title.
     */
    private var mLoadFromResume: Boolean = false
    private var jenis: String? = null
    /**
     * Sheet most recently opened by any of the three filter methods. Each opener replaces it with
     * a new dialog, and apply hides it.
     */
    private var mBottomDialogFilter: BottomSheetDialog? = null


    /**
     * Container of the row views. Its childCount is read by the scroll listener for paging and by
     * setData for the empty and free-version checks.
     */
    private var linearLayout: LinearLayout? = null
    /**
     * Scroll view around the row container; its scroll position decides when the next page is
     * requested.
     */
    private var frameLayout: ScrollView? = null
    /**
     * MainActivity cached in onAttach. It shadows the Fragment activity property, so every use of
     * activity in this class reads this field.
     */
    private var activity: MainActivity? = null
    private var mView: View? = null
    /**
     * Menu last passed to onPrepareOptionsMenu.
     */
    private var mainMenu: Menu? = null
    /**
     * Created in onCreateView, which runs before onViewCreated, so onViewCreated can use it.
     */
    private var userLocalData: UserLocalData? = null

    /**
     * Builds the view, reads the arguments, wires the filter buttons and the paging listener, and
     * starts the first load. The arguments must be present, since the !! on the bundle throws
     * otherwise.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_hadits_item, container, false)

        userLocalData = UserLocalData(context)
        // Registering for the options menu makes onPrepareOptionsMenu run for this fragment.
        setHasOptionsMenu(true)
        val bundle = arguments;
        jenis  = bundle!!.getString("jenis")
        Log.d(TAG,"Create view Page " + (activity as MainActivity).pageCari );
        subJenis  = bundle!!.getString("kumpulan")
        judul  = bundle!!.getString("judul")
        linearLayout = mView!!.findViewById(R.id.haditsItem_container)
        frameLayout  = mView!!.findViewById(R.id.scrollView)
        mShimmerViewContainer = mView!!.findViewById(R.id.shimmer_view_container)
        viewFilter = mView!!.findViewById(R.id.viewFilter)
        btnFilter = mView!!.findViewById(R.id.btnFilter)
        btnFilterImam = mView!!.findViewById(R.id.btnFilterImam)
        btnFilterDerajat = mView!!.findViewById(R.id.btnFilterDerajat)
        // The shimmer stays visible until setData or setEmptyRow calls stopShimmer.
        mShimmerViewContainer.visibility = View.VISIBLE
        mShimmerViewContainer.startShimmer()
        // Load the next page when the list is scrolled to the bottom
        frameLayout!!.viewTreeObserver.addOnScrollChangedListener (ViewTreeObserver.OnScrollChangedListener() {
            // Distance in pixels between the bottom of the scroll content and the bottom of the
            // visible area; it is 0 exactly at the end. For example, a child bottom of 3000 with a
            // height of 1000 and a scrollY of 2000 gives 0.
            val counter = frameLayout!!.getChildAt(frameLayout!!.childCount - 1).bottom-(frameLayout!!.height+frameLayout!!.scrollY)

            // Only pro users page; the free list stops at five rows plus an upgrade row.
            if(counter==0 && (activity as MainActivity).isPro() && !mLoadFromResume){
                // More rows are requested only when the row count is a multiple of 20. With 40
                // rows it asks for more; with 37 it does not.
                if(linearLayout!!.childCount%20  ==0){
                    (activity as MainActivity).getDataKumpulan(this@FragmentListKumpulan, arguments!!.getString("kumpulan")!!)
                }

            }
        })

        (activity as MainActivity).getDataKumpulan(this@FragmentListKumpulan, subJenis!!)
        // Each button opens its own sheet: the combined sheet, imams only, or grades only.
        btnFilter.setOnClickListener(View.OnClickListener {
            bottomSheetFilter()
        })
        btnFilterImam.setOnClickListener(View.OnClickListener {
            bottomSheetFilterImam()
        })
        btnFilterDerajat.setOnClickListener(View.OnClickListener {
            bottomSheetFilterDerajat()
        })
        viewFilter?.visibility = View.VISIBLE
        return mView
    }

    /**
     * Caches MainActivity and sets the action bar title. This runs before onCreateView, so on the
     * first attach judul has not yet been read from the arguments; onResume sets the subtitle
     * again once it has.
     */
    override fun onAttach(context: Context) {

        super.onAttach(context)
        activity = getActivity() as MainActivity?
        activity!!.supportActionBar!!.setTitle(getString(R.string.menu_browse))

        activity!!.supportActionBar!!.setSubtitle(judul)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments;

        Log.d(TAG,"View creadeed Page " + (activity as MainActivity).pageCari );
        // The title is saved only on a normal create. The !! on userLocalData relies on
        // onCreateView having created it before this callback.
        if( bundle != null && !mLoadFromResume) {
            userLocalData!!.saveJudulList(bundle!!.getString("judul"))
        }



    }

    /**
     * After clearing, childCount is 0, so the next setData can show the empty row and the
     * free-version limit counts from zero again.
     */
    fun clearItem(){
        linearLayout!!.removeAllViews()
    }

    /**
     * Opens the sheet that edits imams and grades together. Both lists are edited on copies of the
     * fields, so dismissing the sheet leaves the applied filter as it was; only the apply button
     * writes the fields back. Any exception while building the sheet is printed and swallowed.
     */
    private fun bottomSheetFilter() {

        try{
            // The activity's scroll view is passed only for layout parameters. attachToRoot is
            // false, so the dialog becomes the real parent.
            val bottomSheetView =
                (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(
                        R.layout.layout_filter,
                        activity!!.scrollView,
                        false
                    )
            mBottomDialogFilter = BottomSheetDialog(
                activity!!,R.style.AppBottomSheetDialogTheme
            )

            mBottomDialogFilter!!.setContentView(bottomSheetView)
            // The Material container view is looked up after show and its background is cleared,
            // so only the inflated layout's own background is drawn.
            mBottomDialogFilter?.show()
            (mBottomDialogFilter!!.findViewById(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?)!!
                .setBackground(null)
            val settingView = getView()

            if (mBottomDialogFilter != null && mBottomDialogFilter!!.behavior != null) {
                // Peek height is set to the fragment root view's measured height, so the collapsed
                // sheet opens about as tall as the fragment.
                mBottomDialogFilter!!.behavior.peekHeight = settingView!!.getMeasuredHeight()
            }

            val btnReset = bottomSheetView.findViewById(R.id.btnReset) as TextView
            val rvFilterImam = bottomSheetView.findViewById(R.id.rvFilterImam) as RecyclerView
            val rvFilterDerajat = bottomSheetView.findViewById(R.id.rvFilterDerajat) as RecyclerView
            val semuaImamCB = bottomSheetView.findViewById(R.id.cbSemuaImam) as CheckBox
            val semuaDerajatCB = bottomSheetView.findViewById(R.id.cbSemuaDerajat) as CheckBox
            val btnTerapkan = bottomSheetView.findViewById(R.id.btnTerapkan) as LinearLayout


            // Display name and key pairs for the nine imams. The keys match those in
            // listCheckedImam and in getFilterImam.
            var model1 = FilterImamDerajatModel("Bukhari","bukhari")
            var model2 = FilterImamDerajatModel("Muslim","muslim")
            var model3 = FilterImamDerajatModel("Abu Daud","abudaud")
            var model4 = FilterImamDerajatModel("Tirmidzi","tirmidzi")
            var model5 = FilterImamDerajatModel("Nasai","nasai")
            var model6 = FilterImamDerajatModel("Ibnu Majah","ibnumajah")
            var model7 = FilterImamDerajatModel("Muwatha Malik","malik")
            var model8 = FilterImamDerajatModel("Ahmad","ahmad")
            var model9 = FilterImamDerajatModel("Darimi","darimi")

            val dataImam = mutableListOf(model1,model2,model3,model4,model5,model6,model7,model8,model9)
            // Keeps a reference to the current field set, not a copy. It is used later to compare
            // against the edited selection.
            var listCheckedImamTemp = listCheckedImam

            // This local copy shadows the field of the same name for the rest of the method. That
            // is why apply writes the field through this.listCheckedImam.
            val listCheckedImam =  listCheckedImam.toMutableSet()
            // More than 8 means all nine imams are selected, so the select-all box starts checked.
            if (listCheckedImamTemp.size > 8){
                semuaImamCB.isChecked = true
            } else {
                semuaImamCB.isChecked = false
            }
            var itemClickedListenerImam= object: OnItemClickListenerPencarian {
                override fun onItemClick(count: Int, value: String) {

                    // When the adapter reports a count above 8, all nine imams are selected, which
                    // keeps select-all in step with taps on single rows.
                    if (count > 8){
                        semuaImamCB.isChecked = true

                    } else {
                        semuaImamCB.isChecked = false
                    }

                }
            }
            // The adapter gets the editable copy, not the field.
            var adapterImam = FilterImamDerajatAdapter(dataImam, listCheckedImam,true, itemClickedListenerImam)

            rvFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvFilterImam.adapter = adapterImam
            // Checks or unchecks every imam, then resyncs the box from the resulting set size, so
            // the box shows unchecked whenever the set ends up empty.
            semuaImamCB.setOnClickListener {
                adapterImam.setAllCheckUncheck(semuaImamCB.isChecked)
                if (adapterImam!!.listChecked.size == 0){
                    semuaImamCB.isChecked = false
                } else {
                    semuaImamCB.isChecked = true
                }
            }


            val dataDerajat = mutableListOf(
                FilterImamDerajatModel("Shahih","shahih"),
                FilterImamDerajatModel("Hasan","hasan"),
                FilterImamDerajatModel("Dhaif","dhaif"),
                FilterImamDerajatModel("Maudhu'","maudhu"),
                FilterImamDerajatModel("Lainnya","lainnya")
            )
            // Same split as for imams: the field is kept for comparison and the copy is used for
            // editing.
            val listCheckedTemp = listCheckedDerajat
            val listChecked =  listCheckedDerajat.toMutableSet()

            // More than 4 means all five grades are selected.
            if (listCheckedTemp.size > 4){
                semuaDerajatCB.isChecked = true
            } else {
                semuaDerajatCB.isChecked = false
            }
            var itemClickedListener = object: OnItemClickListenerPencarian {
                override fun onItemClick(count: Int, value: String) {

                    // The threshold of 5 matches the start check of more than 4.
                    if (count >= 5){
                        semuaDerajatCB.isChecked = true
                    } else {
                        semuaDerajatCB.isChecked = false
                    }

                }
            }
            var adapterDerajat = FilterImamDerajatAdapter(dataDerajat, listChecked,false, itemClickedListener)

            rvFilterDerajat.layoutManager = LinearLayoutManager(requireContext())
            rvFilterDerajat.adapter = adapterDerajat
            // Reset refills both edited sets in place with the full defaults. These are the same
            // set objects given to the adapters, and both lists are redrawn. Nothing is applied
            // until the apply button is pressed.
            btnReset.setOnClickListener {
                semuaDerajatCB.isChecked = true
                listChecked.clear()
                listChecked.addAll(listOf("shahih", "hasan", "dhaif", "maudhu", "lainnya"))

                adapterDerajat.notifyDataSetChanged()
                semuaImamCB.isChecked = true
                listCheckedImam.clear()
                listCheckedImam.addAll(listOf("bukhari","muslim","abudaud","tirmidzi","nasai","ibnumajah","malik","ahmad","darimi"))

                adapterImam.notifyDataSetChanged()
            }
            // Same select-all handling as the imam box.
            semuaDerajatCB.setOnClickListener {
                adapterDerajat.setAllCheckUncheck(semuaDerajatCB.isChecked)
                if (adapterDerajat!!.listChecked.size == 0){
                    semuaDerajatCB.isChecked = false
                } else {
                    semuaDerajatCB.isChecked = true
                }
            }
            btnTerapkan.setOnClickListener{
                // The apply step compares the edited selections with the starting ones. When
                // both are unchanged, the sheet stays open.
                if (listCheckedTemp == adapterDerajat!!.listChecked && listCheckedImamTemp == adapterImam!!.listChecked){

                } else {
                    // If either set is empty, a toast is shown and the sheet stays open with the
                    // fields unchanged. For example, clearing all grades while changing imams
                    // still gives the toast.
                    if(adapterDerajat!!.listChecked.size == 0 || adapterImam!!.listChecked.size == 0){
                        Toast.makeText(requireContext(), "Imam atau Derajat tidak boleh kosong", Toast.LENGTH_SHORT).show()
                    } else {
                        // The fields are assigned before getDataKumpulanv2 is called because
                        // getFilterImam and getFilterDerajat read the fields, not the adapters.
                        listCheckedDerajat = adapterDerajat.listChecked
                        mBottomDialogFilter?.hide()
                        // Inside this lambda, this is the fragment, so it reaches the field that
                        // the local copy of the same name hides.
                        this.listCheckedImam = adapterImam.listChecked
                        mBottomDialogFilter?.hide()
                        // The shimmer shows again until MainActivity returns rows through setData.
                        mShimmerViewContainer.visibility = View.VISIBLE
                        mShimmerViewContainer.startShimmer()
                        (activity as MainActivity).getDataKumpulanv2(this, getFilterImam(), getFilterDerajat())
                    }

                }

            }
        } catch (e :Exception){
            e.printStackTrace()
        }



    }

    /**
     * Grade-only version of the combined sheet, with the same layout setup, copy-on-edit and
     * select-all handling. Apply changes only listCheckedDerajat and reuses the current imam field
     * in the query.
     */
    private fun bottomSheetFilterDerajat() {


        try{
            val bottomSheetView =
                (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(
                        R.layout.layout_filter_derajat,
                        activity!!.scrollView,
                        false
                    )
            mBottomDialogFilter = BottomSheetDialog(
                activity!!,R.style.AppBottomSheetDialogTheme
            )

            mBottomDialogFilter!!.setContentView(bottomSheetView)
            mBottomDialogFilter?.show()
            (mBottomDialogFilter!!.findViewById(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?)!!
                .setBackground(null)
            val settingView = getView()

            if (mBottomDialogFilter != null && mBottomDialogFilter!!.behavior != null) {
                mBottomDialogFilter!!.behavior.peekHeight = settingView!!.getMeasuredHeight()
            }

            val rvFilterDerajat = bottomSheetView.findViewById(R.id.rvFilterDerajat) as RecyclerView
            val semuaDerajatCB = bottomSheetView.findViewById(R.id.cbSemuaDerajat) as CheckBox
            val btnReset = bottomSheetView.findViewById(R.id.btnReset) as TextView
            val btnTerapkan = bottomSheetView.findViewById(R.id.btnTerapkan) as LinearLayout


            val dataDerajat = mutableListOf(
                FilterImamDerajatModel("Shahih","shahih"),
                FilterImamDerajatModel("Hasan","hasan"),
                FilterImamDerajatModel("Dhaif","dhaif"),
                FilterImamDerajatModel("Maudhu'","maudhu"),
                FilterImamDerajatModel("Lainnya","lainnya")
            )
            // This is a reference to the field, used only for the comparison on apply. The
            // editable copy is on the next line.
            val listCheckedTemp = listCheckedDerajat
            val listChecked =  listCheckedDerajat.toMutableSet()

            if (listCheckedTemp.size > 4){
                semuaDerajatCB.isChecked = true
            } else {
                semuaDerajatCB.isChecked = false
            }
            var itemClickedListener = object: OnItemClickListenerPencarian {
                override fun onItemClick(count: Int, value: String) {

                    if (count >= 5){
                        semuaDerajatCB.isChecked = true
                    } else {
                        semuaDerajatCB.isChecked = false
                    }

                }
            }
            var adapterDerajat = FilterImamDerajatAdapter(dataDerajat, listChecked,false, itemClickedListener)

            rvFilterDerajat.layoutManager = LinearLayoutManager(requireContext())
            rvFilterDerajat.adapter = adapterDerajat
            // Restores all five grades in the edited copy only; the field changes on apply.
            btnReset.setOnClickListener {
                semuaDerajatCB.isChecked = true
                listChecked.clear()
                listChecked.addAll(listOf("shahih", "hasan", "dhaif", "maudhu", "lainnya"))

                adapterDerajat.notifyDataSetChanged()
            }
            semuaDerajatCB.setOnClickListener {
                adapterDerajat.setAllCheckUncheck(semuaDerajatCB.isChecked)
                if (adapterDerajat!!.listChecked.size == 0){
                    semuaDerajatCB.isChecked = false
                } else {
                    semuaDerajatCB.isChecked = true
                }
            }
            btnTerapkan.setOnClickListener{
                // Applying does nothing unless the selected grades changed.
                if (listCheckedTemp != adapterDerajat!!.listChecked ){
                    if (adapterDerajat!!.listChecked.size == 0){
                        Toast.makeText(requireContext(), "Derajat tidak boleh kosong", Toast.LENGTH_SHORT).show()
                    } else {
                        // Assigned before the request because getFilterDerajat reads the field.
                        listCheckedDerajat = adapterDerajat.listChecked
                        mBottomDialogFilter?.hide()
                        mShimmerViewContainer.visibility = View.VISIBLE
                        mShimmerViewContainer.startShimmer()
                        (activity as MainActivity).getDataKumpulanv2(this, getFilterImam(), getFilterDerajat())
                    }

                }

            }
        } catch (e :Exception){
            e.printStackTrace()
        }

    }

    /**
     * Imam-only version of the combined sheet. Apply changes only listCheckedImam and reuses the
     * current grade field in the query.
     */
    private fun bottomSheetFilterImam() {


        try{
            val bottomSheetView =
                (activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(
                        R.layout.layout_filter_imam,
                        activity!!.scrollView,
                        false
                    )
            mBottomDialogFilter = BottomSheetDialog(
                activity!!,R.style.AppBottomSheetDialogTheme
            )

            mBottomDialogFilter!!.setContentView(bottomSheetView)
            mBottomDialogFilter?.show()
            (mBottomDialogFilter!!.findViewById(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?)!!
                .setBackground(null)
            val settingView = getView()

            if (mBottomDialogFilter != null && mBottomDialogFilter!!.behavior != null) {
                mBottomDialogFilter!!.behavior.peekHeight = settingView!!.getMeasuredHeight()
            }

            val rvFilterImam = bottomSheetView.findViewById(R.id.rvFilterImam) as RecyclerView
            val semuaImamCB = bottomSheetView.findViewById(R.id.cbSemuaImam) as CheckBox
            val btnReset = bottomSheetView.findViewById(R.id.btnReset) as TextView
            val btnTerapkan = bottomSheetView.findViewById(R.id.btnTerapkan) as LinearLayout


            val dataImam = mutableListOf(
                FilterImamDerajatModel("Bukhari","bukhari"),
                FilterImamDerajatModel("Muslim","muslim"),
                FilterImamDerajatModel("Abu Daud","abudaud"),
                FilterImamDerajatModel("Tirmidzi","tirmidzi"),
                FilterImamDerajatModel("Nasai","nasai"),
                FilterImamDerajatModel("Ibnu Majah","ibnumajah"),
                FilterImamDerajatModel("Muwatha Malik","malik"),
                FilterImamDerajatModel("Ahmad","ahmad"),
                FilterImamDerajatModel("Darimi","darimi")

            )
            // This is a reference to the field, used for the comparison when applying. Edits
            // go to the copy below.
            val listCheckedTemp = listCheckedImam
            val listChecked =  listCheckedImam.toMutableSet()

            // All nine selected means the select-all box starts checked.
            if (listCheckedTemp.size > 8){
                semuaImamCB.isChecked = true
            } else {
                semuaImamCB.isChecked = false
            }
            var itemClickedListener = object: OnItemClickListenerPencarian {
                override fun onItemClick(count: Int, value: String) {

                    if (count > 8){
                        semuaImamCB.isChecked = true
                    } else {
                        semuaImamCB.isChecked = false
                    }

                }
            }
            var adapterImam = FilterImamDerajatAdapter(dataImam, listChecked,true, itemClickedListener)

            rvFilterImam.layoutManager = LinearLayoutManager(requireContext())
            rvFilterImam.adapter = adapterImam
            btnReset.setOnClickListener {
                semuaImamCB.isChecked = true
                listChecked.clear()
                // Restores all nine imams in the edited copy only; the field changes on apply.
                listChecked.addAll(listOf("bukhari","muslim","abudaud","tirmidzi","nasai","ibnumajah","malik","ahmad","darimi"))

                adapterImam.notifyDataSetChanged()
            }
            semuaImamCB.setOnClickListener {
                adapterImam.setAllCheckUncheck(semuaImamCB.isChecked)
                if (adapterImam!!.listChecked.size == 0){
                    semuaImamCB.isChecked = false
                } else {
                    semuaImamCB.isChecked = true
                }
            }
            btnTerapkan.setOnClickListener{
                // Applying does nothing unless the selected imams changed. An empty
                // selection is rejected with a toast.
                if (listCheckedTemp != adapterImam!!.listChecked ){
                    if (adapterImam!!.listChecked.size == 0){
                        Toast.makeText(requireContext(), "Imam tidak boleh kosong", Toast.LENGTH_SHORT).show()
                    } else {
                        // Assigned before the request because getFilterImam reads the field.
                        listCheckedImam = adapterImam.listChecked
                        mBottomDialogFilter?.hide()
                        mShimmerViewContainer.visibility = View.VISIBLE
                        mShimmerViewContainer.startShimmer()
                        (activity as MainActivity).getDataKumpulanv2(this, getFilterImam(), getFilterDerajat())
                    }

                }

            }
        } catch (e :Exception){
            e.printStackTrace()
        }

    }

    // Comma separated list of the selected imams, quoted for an SQL IN clause
    public fun getFilterImam(): String {

        // Keys are read in the set's iteration order. For the initial field, mutableSetOf gives a
        // LinkedHashSet, so that is the order of its declaration. Keys other than the nine known
        // ones add nothing.
        val listImam = listCheckedImam
        // The result starts with a quoted blank, so every later imam can be joined with a leading
        // comma. For example, {muslim, ahmad} gives ' ','muslim','ahmad'.
        var  sql = "' '"
        // The 'bukhari' branch adds its own comma. The other branches check sql != "", and because
        // sql never starts empty, each of them also adds a leading comma.
        for (imam in listImam){
            if (imam == "bukhari") {
                sql = "${sql},'bukhari'"
            }
            if (imam == "muslim") {
                if(sql != ""){
                    sql = "${sql},"
                }
                sql = "${sql}'muslim'"
            }
            if (imam == "abudaud") {
                if(sql != ""){
                    sql = "${sql},"
                }
                sql = "${sql}'abudaud'"
            }
            if (imam == "tirmidzi") {
                if(sql != ""){
                    sql = "${sql},"
                }
                sql = "${sql}'tirmidzi'"
            }
            if (imam == "nasai") {
                if(sql != ""){
                    sql = "${sql},"
                }
                sql = "${sql}'nasai'"
            }
            if (imam == "ibnumajah") {
                if(sql != ""){
                    sql = "${sql},"
                }
                sql = "${sql}'ibnumajah'"
            }
            if (imam == "malik") {
                if(sql != ""){
                    sql = "${sql},"
                }
                sql = "${sql}'malik'"
            }
            if (imam == "ahmad") {
                if(sql != ""){
                    sql = "${sql},"
                }
                sql = "${sql}'ahmad'"
            }
            if (imam == "darimi") {
                if(sql != ""){
                    sql = "${sql},"
                }
                sql = "${sql}'darimi'"
            }
        }
        // An empty set returns just the quoted blank "' '".
        return sql
    }

    /**
     * Returns the "kumpulan" argument, or null until onCreateView has run.
     */
    public fun getSubJenis(): String?{
        return subJenis
    }


    // Union query over every derajat table, limited to the selected grades
    public fun getFilterDerajat(): String {

        // Each selected grade adds a LIKE test, joined by "or". "lainnya" adds a test for rows
        // whose derajat contains none of the other four words. For example, {shahih, lainnya}
        // gives "( derajat like '%shahih%' ) or not (( ... ))".
        val listDer = listCheckedDerajat
        var  sql = ""
        for (derajat in listDer){
            if (derajat == "shahih") {
                // The first condition gets no leading "or"; later ones are prefixed with " or "
                // once sql is non-empty.
                sql = if (sql != "") "${sql} or ( derajat like '%shahih%' )" else "( derajat like '%shahih%' )"
            }
            if (derajat == "hasan") {
                if(sql != ""){
                    sql = "${sql} or "
                }
                sql = "${sql}( derajat like '%hasan%' )"
            }
            if (derajat == "dhaif") {
                if(sql != ""){
                    sql = "${sql} or "
                }
                sql = "${sql}( derajat like '%dhaif%' )"
            }
            if (derajat == "maudhu") {
                if(sql != ""){
                    sql = "${sql} or "
                }
                sql = "${sql}( derajat like '%maudhu%' )"
            }
            if (derajat == "lainnya") {
                if(sql != ""){
                    sql = "${sql} or "
                }
                sql = "${sql}not (( derajat like '%maudhu%' ) or ( derajat like '%shahih%' ) or ( derajat like '%dhaif%' ) or ( derajat like '%hasan%' ) ) "
            }
        }
        // An empty set returns "" and no union is built. Otherwise the same condition is placed in
        // nine selects, one per derajat table, each tagging its rows with a constant imam column.
        // UNION drops duplicate rows across them.
        if (sql != ""){
            sql = " select 'bukhari' as imam, NoHdt, Derajat from derajat_bukhari where ( ${sql} )" +
                    "union select 'muslim' as imam, NoHdt, Derajat from derajat_muslim where ( ${sql} )" +
                    "union select 'abudaud' as imam, NoHdt, Derajat from derajat_abudaud where ( ${sql} )" +
                    "union  select 'tirmidzi' as imam, NoHdt, Derajat from derajat_tirmidzi where ( ${sql} )" +
                    " union select 'nasai' as imam, NoHdt, Derajat from derajat_nasai where ( ${sql} )" +
                    " union  select 'ibnumajah' as imam, NoHdt, Derajat from derajat_ibnumajah where ( ${sql} )" +
                    " union select 'ahmad' as imam, NoHdt, Derajat from derajat_ahmad where ( ${sql} )" +
                    " union select 'malik' as imam, NoHdt, Derajat from derajat_malik where ( ${sql} )" +
                    " union select 'darimi' as imam, NoHdt, Derajat from derajat_darimi where ( ${sql} )   "
        }

        return sql
    }


    // handle menu support
    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the items that belong to other screens and leaves only mn_bagiapps shown. Each id
        // must exist in the activity's menu, or the call on findItem's result throws.
        super.onPrepareOptionsMenu(menu)
        mainMenu = menu
        setHasOptionsMenu(true)
        menu.findItem(R.id.mn_bagikan).setVisible(false)
        menu.findItem(R.id.mn_bagiapps).setVisible(true)
        menu.findItem(R.id.mn_font).setVisible(false)
        menu.findItem(R.id.mn_fontsize).setVisible(false)
        menu.findItem(R.id.mn_laporkan).setVisible(false)
        menu.findItem(R.id.mn_info).setVisible(false)
        menu.findItem(R.id.mn_indexing).setVisible(false)
        menu.findItem(R.id.action_filter).setVisible(false)
        menu.findItem(R.id.mAudio).setVisible(false)
        menu.findItem(R.id.mReading).setVisible(false)
        menu.findItem(R.id.mnMatan).setVisible(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "opitons press fragment")
        // The home (up) button goes back through the activity.
        if (item.itemId == android.R.id.home) {
            activity!!.onBackPressed()
            return true
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets the title again each time the fragment resumes. By then onCreateView has read judul
     * from the arguments.
     */
    override fun onResume() {
        super.onResume()
        activity!!.supportActionBar!!.setTitle(getString(R.string.menu_browse))

        activity!!.supportActionBar!!.setSubtitle(judul)

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(TAG,"Hidden change Page ListKumpulan " + hidden)
        // When the fragment is shown again, this restores a fixed title, the subtitle and the
        // bottom navigation.
        if(!hidden){
            activity!!.supportActionBar!!.setTitle("Kumpulan Hadits")
            activity!!.supportActionBar!!.setSubtitle(judul)
            activity!!.showBottomNavigation()
        }

    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG,"listkumpulan destroy ")
    }
    /**
     * Appends a row built from the "pro" entry of MainActivity.haditsSetting, with a fixed
     * subtitle about the five-row free limit. Tapping it records "kumpulan" as the last screen and
     * opens the "propurchase" page.
     */
    fun addPurchaseItem() {
        try {
            val setting = MainActivity.haditsSetting["pro"] as DataBuku
            val title = setting.judul!!
            val auth = setting.buku!!
            val initial = setting.initial!!
            val circle = setting.circle
            val menuObject = JSONObject()
            // An empty JSONObject stands in as the row object; this row's click handler does not
            // read it.
            val listDataProvider = ListDataProvider(title, auth, initial, circle,menuObject, "")
            val layoutInflater = activity!!.applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val vi: View = layoutInflater.inflate(R.layout.menu_item, null)
            val titleText: TextView = vi.findViewById(R.id.mi_title)
            val subTitleText: TextView = vi.findViewById(R.id.mi_subtitle)
            val initialText: TextView = vi.findViewById(R.id.mi_initial)
            val circleImage: ImageView = vi.findViewById(R.id.mi_circle)
            titleText.text = listDataProvider.getTitle()
            subTitleText.setText("Kumpulan hadits pada versi Free maksimal 5. Tekan untuk upgrade")
            initialText.setText(listDataProvider.getInitial())
            circleImage.setImageResource(listDataProvider.getCircle())
            linearLayout!!.addView(vi)
            vi.setOnClickListener {
                try{
                    (activity as MainActivity).setLastScreen("kumpulan")
                    (activity as MainActivity).setActivePage("propurchase")
                } catch (e: Exception){
                    Log.d(TAG, e.message!!)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }
    }

    /**
     * Builds one row from a JSON object that needs "imam", "NoHdt" and "Isi_Indonesia". The imam
     * value picks the book entry in MainActivity.haditsSetting, and a missing key throws, so the
     * catch below skips the row.
     */
    fun viewRow(row:JSONObject) {
        try {
            val setting = MainActivity.haditsSetting[row.getString("imam")] as DataBuku
            var isi = ""
            // In English, the English text is used unless optString returns the literal "null",
            // which Android's JSONObject gives for a JSON null value; otherwise the Indonesian
            // text is used. Either text goes through cariTema before display.
            if((activity as MainActivity).currentLocale == "en"){ // English
                if(row.optString("Isi_English")!=null && row.optString("Isi_English")!="null"){
                    isi = (activity as MainActivity).cariTema(row.getString("Isi_English"))
                } else {
                    isi = (activity as MainActivity).cariTema(row.getString("Isi_Indonesia"))
                }
            } else {
                isi = (activity as MainActivity).cariTema(row.getString("Isi_Indonesia"))
            }
            // Joins the book title and number; a title T with NoHdt 12 gives "T - 12".
            val title = setting.judul + " - " + row.getString("NoHdt")
            val initial = setting.initial!!
            val circle = setting.circle

            val menuObject = row
            val listDataProvider = ListDataProvider(title,isi, initial, circle,menuObject, "")

            val layoutInflater = activity!!.applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val vi: View = layoutInflater.inflate(R.layout.menu_item, null)
            val titleText: TextView = vi.findViewById(R.id.mi_title)
            val subTitleText: TextView =  vi.findViewById(R.id.mi_subtitle)
            val initialText: TextView =  vi.findViewById(R.id.mi_initial)
            val circleImage: ImageView = vi.findViewById(R.id.mi_circle)
            titleText.text= listDataProvider.getTitle()
            subTitleText.text = listDataProvider.getSubtitle()
            initialText.text = listDataProvider.getInitial()
            circleImage.setImageResource(listDataProvider.getCircle())
            linearLayout!!.addView(vi)

            // A tap stores the row as MainActivity's current object, logs the click, then sets the
            // open-from source, the imam, the hadith number (read as an int) and finally the
            // "kitab" page.
            vi.setOnClickListener(View.OnClickListener {
                val object1 = listDataProvider.getObject()

                (activity as MainActivity).setCurrentObject(object1)
                try {
                    (activity as MainActivity).logger("c_konten_kumpulan","click")

                    (activity as MainActivity).setOpenFrom("kumpulan")
                    (activity as MainActivity).setImam(object1.getString("imam"))
                    (activity as MainActivity).setNoHadits(object1.getInt("NoHdt"))
                    (activity as MainActivity).setActivePage("kitab")
                    return@OnClickListener


                } catch (e: Exception) {
                    Log.d("HaditsItem", e.message!!)
                }
            })
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * MainActivity hands each batch back through this method, and each call appends to the rows
     * already shown.
     */
    fun setData(rows: JSONArray) {
        // The shimmer is stopped first, so the placeholder goes away even if building rows fails.
        stopShimmer()
        try {
            (activity as MainActivity).invalidateOptionsMenu()
            Log.d(TAG,"Total List Rows " + rows.length())
            // The not-found row is added only when the batch is empty and nothing is shown yet. An
            // empty batch after earlier rows adds nothing.
            if(rows.length()==0 && linearLayout!!.childCount==0){
                setEmptyRow()
            }   else {

                // Free version shows at most 5 rows, followed by an upgrade item
                if( (activity as MainActivity).isPro() || linearLayout!!.childCount<5){
                    val iJ = rows.length()
                    for (i in 0 until iJ) {
                        if(!(activity as MainActivity).isPro() && i >= 5){
                            addPurchaseItem()
                            return
                        }
                        viewRow(rows.getJSONObject(i))
                    }
                }

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds one informational row saying the filter found nothing; this row has no click handler.
     */
    fun setEmptyRow() {
        stopShimmer()

        var    row = JSONObject()
        val title = "Hasil filter tidak ditemukan"
        val initial = "NA"
        val circle = R.drawable.circle_na
        val layoutInflater = activity!!.applicationContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val vi: View = layoutInflater.inflate(R.layout.menu_item, null)
        val titleText: TextView = vi.findViewById(R.id.mi_title)
        val subTitleText: TextView = vi.findViewById(R.id.mi_subtitle)
        val initialText: TextView = vi.findViewById(R.id.mi_initial)
        val circleImage: ImageView = vi.findViewById(R.id.mi_circle)
        titleText.text = title
        subTitleText.text = "Filter dalam kondisi aktif. Silakan cek ulang filter"
        initialText.text = initial
        circleImage.setImageResource(circle)
        linearLayout!!.addView(vi)

    }

    /**
     * Stops the animation and sets the placeholder to GONE, so it takes no space in the layout.
     */
    private fun stopShimmer(){
        mShimmerViewContainer.stopShimmer()
        mShimmerViewContainer.visibility = View.GONE
    }

}
