package com.talberex.hadits

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * Search results screen. It reads the query from the "text" argument, runs the first lookup
 * through MainActivity and loads further batches as the list is scrolled to its bottom.
 */
class FragmentPencarian : Fragment() {
    private var mView: View? = null
    internal var firstLoad = true
    internal var totalRow: Int = 0
    internal var activity: MainActivity? = null
    private var frameContainer: RelativeLayout? = null
    private var frameLayout: ScrollView? = null
    private var linearLayout: LinearLayout? = null
    internal var userLocalData: UserLocalData? = null
    private var linearLayourHasilFree: LinearLayout? = null
    private var tvHasilFree: TextView? = null

    private var viewEmptySearch: LinearLayout? = null
    private var tvCariHadits: TextView? = null

    // variables
    internal var mLoadFromResume = false
    internal val TAG = ""
    private var isOnline: Boolean = false
    private var searchText: String? = null
    private var fromFilter: String? = null
    private var listCheckedImam: Set<*>? = null
    private var listCheckedDerajat: Set<*>? = null
    // UI components
    private var mShimmerViewContainer: ShimmerFrameLayout? = null
    private var mShimmerViewContainerPro: ShimmerFrameLayout? = null
    private lateinit var btnFilter: LinearLayout
    private lateinit var btnMetodePencarian: LinearLayout
    private lateinit var btnFilterImam: LinearLayout
    private lateinit var btnFilterDerajat: LinearLayout
    private var viewFilter: HorizontalScrollView? = null
    private lateinit var viewEmptySearchPro: LinearLayout
    private lateinit var viewEmptySearchLokal: LinearLayout
    private lateinit var tvCariHaditsPro: TextView
    private lateinit var tvCariHaditsLokal: TextView
    private lateinit var tvHasilPro: TextView
    internal var linearLayoutpro: LinearLayout? = null
    private var isLokal: Boolean = false
    private lateinit var containerSearchPro: LinearLayout
    private var page: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_pencarian, container, false)
        linearLayout = mView!!.findViewById<View>(R.id.haditsItem_container) as LinearLayout
        linearLayoutpro = mView!!.findViewById<View>(R.id.itemsearchpro) as LinearLayout
        linearLayourHasilFree = mView!!.findViewById(R.id.linearHasilFree)
        frameContainer = mView!!.findViewById(R.id.frameContainer)
        tvHasilFree = mView!!.findViewById(R.id.titleHasilFree)
        activity = getActivity() as MainActivity?
        userLocalData = UserLocalData(context!!.applicationContext)
        viewEmptySearch = mView!!.findViewById<View>(R.id.viewEmptySearch) as LinearLayout
        tvCariHadits = mView!!.findViewById<View>(R.id.tvCariHadits) as TextView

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
        btnFilter.setOnClickListener { bottomSheetFilter() }
        btnMetodePencarian.setOnClickListener { bottomSheetMetodePencarian() }
        btnFilterImam.setOnClickListener { bottomSheetFilterImam() }
        btnFilterDerajat.setOnClickListener { bottomSheetFilterDerajat() }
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
            totalRow = userParam.optInt("totalRow")
            // page is still 0 here, so pageCari starts at -1 and the first increment before
            // searchOnline requests page 0.
            activity!!.pageCari = page - 1

            // Without a network the online result section is hidden from the start.
            if(!activity!!.isNetworkAvailable()){
                containerSearchPro.visibility = View.GONE
            }

            val currentArgs = arguments!!
            // Trimming every char up to ' ' removes control characters as well as spaces. A
            // missing "text" argument throws here and skips the rest of the setup.
            searchText = currentArgs.getString("text")!!.trim({ it <= ' ' })
            val patternID = "^[0-9]+$"
            // A query made only of digits counts as a hadith number rather than a text search.
            val isID = searchText!!.matches(patternID.toRegex())

            frameLayout = mView!!.findViewById<View>(R.id.scrollView) as ScrollView
            // Load the next batch of results once the list is scrolled to its bottom
            frameLayout!!.viewTreeObserver
                .addOnScrollChangedListener {
                    try {
                        // The last child of the ScrollView holds all the content, so its bottom
                        // edge marks the end of the list.
                        val view = frameLayout!!.getChildAt(frameLayout!!.childCount - 1) as View
                        // diff is 0 only when the view is scrolled exactly to the bottom, for
                        // example content bottom 1800 with height 600 and scrollY 1200.
                        val diff = view.bottom - (frameLayout!!.height + frameLayout!!.scrollY)
                        Log.d("trackdvscroll", "view "+view.bottom + " diff " + diff)
                        val patternID = "^[0-9]+$"
                        // Number lookups return a fixed result, so they never load more on scroll.
                        val isID = getSearchText()!!.matches(patternID.toRegex())

                        if (!isID) {
                            if (diff == 0 &&  activity!!.isPro()) {
                                val isOnline = isOnline()
                                if (isOnline) {
                                    activity!!.ErrorLog("trackdadhefindhadits","1")
                                    val isLokal = isLokal()

                                    if (isLokal) {
                                        activity!!.ErrorLog("trackdadhefindhadits","2")
                                        activity!!.ErrorLog("trackdadhefindhadits","max "+(linearLayout!!.getChildCount() % 20)+" conunt "+linearLayout!!.getChildCount())
                                        // If fewer than all 4 derajat or all 9 imam filters are
                                        // checked, the next batch is always requested. With every
                                        // filter checked, it is requested only when the child
                                        // count is a multiple of 20, meaning the last batch was
                                        // full.
                                        if (getListCheckedDerajat().size < 4 || getListCheckedImam().size < 9) {
                                            activity!!.ErrorLog("trackdadhefindhadits","1.1")
                                            activity!!.findHadits(this@FragmentPencarian,getSearchText()!!,getFromFilter(), firstLoad, false, getListCheckedImam(),getListCheckedDerajat())
                                        } else if (linearLayout!!.getChildCount() % 20 == 0) {
                                            activity!!.ErrorLog("trackdadhefindhadits","1.2")
                                            activity!!.findHadits(this@FragmentPencarian,getSearchText()!!,getFromFilter(), firstLoad, false, getListCheckedImam(),getListCheckedDerajat())
                                        }

                                    } else if (linearLayout!!.getChildCount() % 100 == 0) {
                                        activity!!.ErrorLog("trackdadhefindhadits","3")
                                        // pageCari is advanced before the call so each request
                                        // asks for the next page.
                                        activity!!.pageCari+=1
                                        activity!!.ErrorLog("trackdadheonline","2")
                                        activity!!.searchOnline(this@FragmentPencarian, getSearchText()!!,activity!!.pageCari)
                                    }


                                } else {
                                    activity!!.ErrorLog("trackdadhefindhadits","4")
                                    // Offline, one extra child is expected next to the rows, so 21
                                    // or 41 children mean a full batch of 20 was loaded.
                                    if ((linearLayout!!.getChildCount() - 1) % 20 == 0) {
                                        activity!!.findHadits(this@FragmentPencarian,getSearchText()!!,getFromFilter(), firstLoad, false, getListCheckedImam(),getListCheckedDerajat())
                                    }
                                }
                            }

                        }
                    } catch (e: Exception) {
                        // A failure while paging only prints the stack trace, so scrolling keeps
                        // working.
                        e.printStackTrace()
                    }
                }
            // Old rows are cleared before the first query so results from a previous search are
            // not mixed in.
            clearItem()
            setHasOptionsMenu(true)
            Log.d(TAG,"Pencarian $mLoadFromResume:$fromFilter:$totalRow:${activity!!.pageCari}")
            activity!!.title = searchText!!
            activity!!.subtitle = null

            if (activity!!.isPro()) {
                if (searchText!!.matches(patternID.toRegex())) {
                    // When the screen is rebuilt from resume, the query is not sent again.
                    if (!mLoadFromResume) {
                        isOnline = false
                        // A number lookup ignores the filter source and is always treated as not
                        // online.
                        activity!!.findHadits(this@FragmentPencarian,searchText!!,"", firstLoad, false, listCheckedImam,listCheckedDerajat)
                    }

                } else {

                    // The first callback shows the filter bar and the second hides it, both on the
                    // UI thread because the callbacks may arrive on another thread.
                    activity!!.isNetworkOnline(object : CallbackContext {
                        override fun success(s: String) {
                            activity!!.runOnUiThread {
                                viewFilter!!.visibility = View.VISIBLE
                            }
                        }
                    }, object : CallbackContext {
                        override fun success(s: String) {
                            Log.e(TAG, "Run find Hadits 1")
                            activity!!.runOnUiThread { viewFilter!!.visibility = View.GONE }
                        }
                    })


                }
            } else {
                isOnline = false

                    Log.e(TAG, "Run find Hadits 3 ")
                    if (!mLoadFromResume) {
                        // The quota counter is reduced by totalRow and clamped at zero, so 3 - 5
                        // becomes 0 instead of -2.
                        activity!!.totalCari = activity!!.totalCari - totalRow
                        if (activity!!.totalCari < 0) {
                            activity!!.totalCari = 0
                        }
                        activity!!.findHadits(this@FragmentPencarian,searchText!!,"", firstLoad, false, listCheckedImam,listCheckedDerajat)
                    }


            }


        } catch (e: Exception) {
            // Any setup failure is only logged, and the inflated view is still returned.
            Log.e("Search",e.stackTraceToString())
        }
        return mView
    }

}
