package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.shimmer.ShimmerFrameLayout
import org.json.JSONArray
import org.json.JSONObject

/**
 * Search results screen; activity, userLocalData and TAG must be set before lifecycle callbacks
 * run, since most methods dereference them with !! and would throw otherwise.
 */
class FragmentPencarian : Fragment() {
    lateinit var TAG: String
    internal var activity: MainActivity? = null

    var listCheckedImam: Set<*>? = null

    var listCheckedDerajat: Set<*>? = null

    var isOnline: Boolean = false

    @set:JvmName("setIsLokal")
    var isLokal: Boolean = false
    private var searchText: String? = null

    private var listData: JSONArray? = null
    var totalRow = 0


    private var linearLayout: LinearLayout? = null

    private var emptySearchPro: Boolean = false

    private var searchMoreProGLobal: LinearLayout? = null
    var userLocalData: UserLocalData? = null


    private lateinit var tvHasilPro: TextView

    private lateinit var mShimmerViewContainerPro: ShimmerFrameLayout

    private var mainMenu: Menu? = null

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Any failure here, including an uninitialized TAG or a null activity or action bar, is
        // swallowed and only printed, so showing the page never crashes on it.
        try {
            Log.d(TAG, "Hidden change Page Cari $hidden")
            if (!hidden) {

                activity!!.supportActionBar!!.title = getString(R.string.title_cari)
                activity!!.supportActionBar!!.subtitle = searchText
                // Runs after the subtitle assignment above, so the visible subtitle depends on
                // what setSubtitle(null) does in MainActivity; swapping the two lines can change
                // what is shown.
                activity!!.setSubtitle(null)
                activity!!.showBottomNavigation()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun resetBuffer() {
        // Replaces the buffer with an empty array rather than null, so later reads see zero items.
        listData = JSONArray()
    }


    fun setEmptyDataPro() {
        tvHasilPro.text = getString(R.string.hadits_not_found_sultan)
        mShimmerViewContainerPro.stopShimmer()
        mShimmerViewContainerPro.visibility = View.GONE
        if (searchMoreProGLobal != null) {
            searchMoreProGLobal!!.visibility = View.GONE
        }

        // Sets the flag before emptySearch() runs, so that call can see the empty state.
        emptySearchPro = true
        emptySearch()
    }

    fun stopShimmerPro() {
        mShimmerViewContainerPro.stopShimmer()
        mShimmerViewContainerPro.visibility = View.GONE
    }

    fun startShimmerPro() {

        mShimmerViewContainerPro.startShimmer()
        mShimmerViewContainerPro.visibility = View.VISIBLE
    }


    override fun onResume() {
        super.onResume()
        activity!!.showBottomNavigation()
        activity!!.supportActionBar!!.title = searchText

        activity!!.supportActionBar!!.subtitle = ""


    }

    override fun onPause() {
        super.onPause()
        try {
            Log.d(TAG, "Pause 3 ")

            // Persists the current page list, total row count and online flag whenever the
            // fragment pauses, so they can be restored later; a null userLocalData ends the save
            // silently through the catch below.
            userLocalData!!.setPageList(activity!!.pageCari)
            val pageParam = JSONObject()
            // Only totalRow is written to the param object; searchText and listData are not saved
            // here.
            pageParam.put("totalRow", totalRow)

            userLocalData!!.saveUserParam(pageParam)
            userLocalData!!.setOnline(isOnline)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity is not a MainActivity, and a null host makes the !!
        // below throw, so this fragment can only live inside MainActivity.
        activity = getActivity() as MainActivity?
        if (activity!!.bottomNavigationSelectedItem == R.id.mnu_search) {
            // Set only when the search tab is the selected bottom navigation item; onHiddenChanged
            // and onResume later overwrite this title.
            activity!!.supportActionBar!!.title = "ini"
            if (searchText != null) {
                activity!!.supportActionBar!!.subtitle = searchText
            } else {
                activity!!.supportActionBar!!.subtitle = null
            }
        }
    }


    /**
     * Hides the menu items that belong to other pages and keeps the share-app item; every id here
     * must exist in the menu, or findItem returns null and the property access throws.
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
        // Returning false leaves the click unconsumed, so normal menu handling still runs after
        // showFilter.
        mnFilter.setOnMenuItemClickListener {
            activity!!.showFilter(this@FragmentPencarian)
            false
        }
        // The filter item is hidden even though its listener and icon are still set, so it never
        // shows from this fragment as written.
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


    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "markah Destory")
        // A popup left open by the activity is dismissed so it does not outlive this fragment.
        if (activity!!.popup != null && activity!!.popup!!.isShowing) {
            activity!!.popup!!.dismiss()
        }
        // Dropping the list container means clearItem, addPurchaseItem and addNeedOnline must not
        // be called afterwards; clearItem would throw, the other two only log.
        linearLayout = null
    }

    fun clearItem() {
        linearLayout!!.removeAllViews()
    }


    /**
     * Appends an upgrade row built from the "pro" entry of haditsSetting; a missing entry, a null
     * title, book or initial, or a null linearLayout is caught and only logged, and no row is
     * added.
     */
    fun addPurchaseItem() {
        try {
            val dSetting = MainActivity.haditsSetting["pro"] as DataBuku
            val mTitle = dSetting.judul!!
            val mSubTitle = dSetting.buku
            val mInitial = dSetting.initial


            val mCircle = dSetting.circle
            val fKitab = JSONObject()

            // fKitab is an empty object, so the row carries no book data; only its title, initial
            // and circle are used.
            val lData = ListDataProvider(mTitle, mSubTitle!!, mInitial!!, mCircle, fKitab, "")
            val inflater = activity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val menuItem = inflater.inflate(R.layout.menu_item, null)

            val mTitles = menuItem.findViewById<TextView>(R.id.mi_title)
            val mSubTitles = menuItem.findViewById<TextView>(R.id.mi_subtitle)
            val mInitials = menuItem.findViewById<TextView>(R.id.mi_initial)
            val mCircles = menuItem.findViewById<ImageView>(R.id.mi_circle)
            mTitles.text = lData.title
            // The subtitle is a fixed text instead of lData's subtitle, telling free users their
            // results are capped at 5.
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
     * Appends a row suggesting online search; pro users see a wifi icon and the prompt to go
     * online, others see the upgrade prompt. Both variants open the purchase page on click.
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


            // Both branches hide the initial badge and show the check icon instead, so mInitials
            // set to "OFF" below is not visible.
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
     * Shows the info dialog; it cannot be closed by touching outside, only by the OK button or
     * back.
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
        // Looked up after show(), because the content view of a Dialog is created when it is first
        // shown.
        val btnOk = dialogAlert.findViewById<TextView>(R.id.btnOk)
        btnOk.setOnClickListener { dialogAlert.dismiss() }

    }

}
