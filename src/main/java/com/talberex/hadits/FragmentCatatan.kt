/*
 * Shows the user's saved notes as rows inflated into a LinearLayout inside a ScrollView, loaded
 * through MainActivity.loadListCatatan and built by setData from a JSONArray. Each row's outer
 * view holds its JSON item as a tag, and its first child (item_container) holds a Boolean
 * selection tag. totalSelected counts selected rows, and updateActionMode starts or finishes a
 * contextual ActionMode whose delete action removes all selected rows at once. A right-to-left
 * swipe deletes one row. Each delete shows a Snackbar with an undo action, while a TimerTask set
 * for 5000 ms later requests permanent deletion, and cancelling that task requests the undo.
 * Selected rows are saved to UserLocalData when the fragment is hidden or paused, and rows found
 * in the saved catatan data are marked selected again when setData rebuilds the list.
 */
package com.talberex.hadits

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONObject

/**
 * onCreateView dereferences mainActivity with !!, so onAttach must have run first, and the host
 * activity must be a MainActivity for the cast there to succeed.
 */
class FragmentCatatan : Fragment() {
    /***** Variable Section */
    private lateinit var scrollView: ScrollView
    /**
     * Pull-to-refresh container around the list; emptySearch hides it, and both refresh and
     * tvKembali make it visible again.
     */
    private var frameLayout: SwipeRefreshLayout? = null
    private lateinit var userLocalData: UserLocalData
    private val TAG : String = "Catatan"
    /**
     * Read by the undo path in showSnackBar: while true, a successful undoDelCatatan does not
     * clear and reload the list.
     */
    internal var fromActionMode: Boolean = false
    private lateinit var linearLayout: LinearLayout
    /**
     * Non-null only while the contextual action mode is showing; onDestroyActionMode sets it back
     * to null through setMActionMode so updateActionMode can start a fresh mode.
     */
    private var mActionMode: ActionMode? = null
    private var hasCheckedItems: Boolean = false
    /**
     * Set to true when the Snackbar action is tapped, and back to false after a delete succeeds or
     * after the permanent-delete task runs.
     */
    internal var doUndo = false
    private var mainMenu : Menu? = null
    private var viewEmptySearch: LinearLayout? = null
    private var tvKembali: TextView? = null
    /**
     * Runs the delayed permanent delete. It is nulled whenever it is cancelled, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private var timer: Timer? = null
    /**
     * Number of rows whose item_container tag is true. The click, long-click and swipe handlers
     * keep it in step with those tags, and it drives the action mode title.
     */
    internal var totalSelected: Int = 0
    var mainActivity: MainActivity? = null
    private lateinit var mProgressView: ProgressBar
    private var saveState: Bundle? = null
    /**
     * Holds the pending permanent-delete task created in showSnackBar. It is lateinit, so it
     * exists only after the first Snackbar has scheduled one.
     */
    private lateinit var task: TimerTask
    /**
     * True from the moment a task is scheduled until that task runs or the undo action cancels it.
     */
    private var taskRunning: Boolean = false

    /**
     * Lets the inner ActionModeCallback walk the rows.
     */
    fun getLinearLayout(): LinearLayout { return linearLayout}
    /**
     * Called with null by ActionModeCallback when the mode is destroyed.
     */
    fun setMActionMode(mActionMode: ActionMode?) { this.mActionMode = mActionMode }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_catatan, container, false)
        totalSelected = 0
        setHasOptionsMenu(true)
        linearLayout = v.findViewById(R.id.haditsItem_container)
        mProgressView = v.findViewById(R.id.vLoading)
        frameLayout = v.findViewById(R.id.swipeLayout)
        // Reloads from scratch through changeList. isRefreshing is cleared right away, without
        // waiting for the load to finish.
        frameLayout!!.setOnRefreshListener {
            frameLayout?.visibility = View.VISIBLE
            changeList()
            frameLayout!!.isRefreshing = false
            viewEmptySearch?.visibility = View.GONE
        }

        viewEmptySearch = v.findViewById(R.id.viewEmptySearch)
        tvKembali = v.findViewById(R.id.tvKembali)
        // Leaves the empty-search view with the same steps as pull-to-refresh.
        tvKembali?.setOnClickListener {
            frameLayout?.visibility = View.VISIBLE
            changeList()
            frameLayout!!.isRefreshing = false
            viewEmptySearch?.visibility = View.GONE
        }
        mainActivity!!.progresVisibilty(false)

        scrollView = v.findViewById(R.id.scrollview)
        // Treats the end of scrolling as the bottom of the last child minus (height + scrollY)
        // equal to 0. For example, bottom 2400, height 800 and scrollY 1600 give 0. Only PRO users
        // load more, and only when the row count is a multiple of 20: 40 rows loads, 37 does not,
        // and an empty list (0) also passes.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
            if ((scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY())) == 0) {
                if (mainActivity!!.isPro && linearLayout.getChildCount() % 20 == 0) {
                    mainActivity!!.loadListCatatan(this@FragmentCatatan)
                }
            }
        })

        fromActionMode = false
        taskRunning = false
        mainActivity!!.resetFilter()
        setHasOptionsMenu(true)
        timer = Timer()
        // Every method that reads or writes the saved selection depends on this lateinit value, so
        // they need onCreateView to have run.
        userLocalData = UserLocalData(context)
        mainActivity!!.loadListCatatan(this)
        return v;
    }




    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when no activity is attached. A host of another type makes the cast throw.
        mainActivity = activity as MainActivity?
    }

    /**
     * When shown, restores the action bar and bottom navigation, recounts the selection from the
     * row tags, restyles selected rows and resyncs the action mode. When hidden, saves the
     * selected rows' JSON through storePenandaTemp and finishes the action mode.
     */
    override fun onHiddenChanged(hidden : Boolean) {
        super.onHiddenChanged(hidden)
        try {
            Log.d(TAG, "Hidden change Catatan " + hidden)
            if (!hidden) {
                mainActivity!!.progresVisibilty(false)
                mainActivity!!.showBottomNavigation()
                mainActivity!!.supportActionBar!!.title = "Annotate"
                mainActivity!!.supportActionBar!!.subtitle = null
                totalSelected = 0
                val arObj = JSONObject()
                // On an empty list the range 0..-1 is empty, so totalSelected stays 0 and
                // updateActionMode finishes any open mode.
                for (i in 0..linearLayout.getChildCount() - 1) {
                    val item = linearLayout.getChildAt(i)
                    val itemContainer = item as ViewGroup
                    // This is the Boolean tag that setData puts on item_container. Rows from
                    // showInfoRow and the empty placeholders have a null tag, which never equals
                    // true.
                    val checkBox = item.getChildAt(0).tag
                    if (checkBox == true) {
                        totalSelected++
                        val rlCheckBox : RelativeLayout = itemContainer.findViewById(R.id.rlCheckBox)
                        val ivInitial : RelativeLayout = itemContainer.findViewById(R.id.ivInitial)
                        rlCheckBox.visibility = View.VISIBLE
                        ivInitial.visibility = View.GONE
                        itemContainer.getChildAt(0).setBackgroundResource(R.drawable.selected_border)

                    }
                }
                Log.d(TAG,"Resume Catatan "+ totalSelected)
                updateActionMode()
                if (mainActivity!!.mFromBottomNavigation) {
                    mainActivity!!.showBottomNavigation()
                    mainActivity!!.setActiveBar("catatan")
                }
            } else {
                mainActivity!!.progresVisibilty(false)
                userLocalData.clearPenanda()
                val obj = JSONObject()
                for (i in 0..linearLayout.getChildCount() - 1) {
                    val item = linearLayout.getChildAt(i)
                    val itemContainer = item as ViewGroup
                    val selected = item.getChildAt(0).tag
                    if (selected as Boolean) {
                        val rowData = itemContainer.getTag() as JSONObject
                        // Keys join imam and NoHdt with an underscore (imam "A", NoHdt 12 gives
                        // "A_12"). Two rows with the same pair overwrite each other.
                        obj.put(rowData.getString("imam")+"_"+rowData.getInt("NoHdt"),rowData)
                    }
                }
                userLocalData.storePenandaTemp(obj)
                if (mActionMode != null) mActionMode!!.finish()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Resets the filter and sets pageCari to 0 before loading, so the reload starts from the first
     * page instead of appending to the old rows.
     */
    fun changeList(){
        clearItem()
        mainActivity!!.resetFilter()
        mainActivity!!.pageCari = 0
        mainActivity!!.loadListCatatan(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try{
            mainActivity!!.ResetPageCari()
            mainActivity!!.loadListCatatan(this)
            this.saveState = savedInstanceState
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Adds a label-only row with no listeners and no tags, so the selection loops never count it.
     */
    fun setEmptyRowFilter() {
        val item = JSONObject()
        val vi = mainActivity?.getApplicationContext()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = vi.inflate(R.layout.menu_item,null)

        val title = v.findViewById(R.id.mi_title) as TextView
        val subtitle = v.findViewById(R.id.mi_subtitle) as TextView
        val initial = v.findViewById(R.id.mi_initial) as TextView
        val circle = v.findViewById(R.id.mi_circle) as ImageView
        title.text = "Hasil filter tidak ditemukan"
        subtitle.text =  "Filter dalam kondisi aktif. Silakan cek ulang filter."
        initial.text = "NA"
        circle.setImageResource(R.drawable.circle_na)
        linearLayout!!.addView(v)
    }

    fun clearItem() {
        linearLayout.removeAllViews()
    }

    /**
     * Shows the search action with a notes hint and hides every item that does not apply to notes.
     * Each findItem result is dereferenced with !!, so the menu must contain all these ids. The
     * filter icon follows mFilterAktif.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        Log.d(TAG, "Fragment Preparemenu")
        mainMenu = menu
        var mnItem = menu.findItem(R.id.action_search)
        mnItem.isVisible = true
        val searchView = mnItem.actionView as SearchView?
        searchView!!.queryHint = resources.getString(R.string.search_notes)

        mnItem = mainMenu!!.findItem(R.id.mn_bagikan)
        mnItem!!.isVisible = false
        mnItem = mainMenu!!.findItem(R.id.mn_bagiapps)
        mnItem!!.isVisible = true

        mnItem  = mainMenu!!.findItem(R.id.mn_font)
        mnItem!!.isVisible = false
        mnItem  = mainMenu!!.findItem(R.id.mn_fontsize)
        mnItem!!.isVisible = false
        mnItem  = mainMenu!!.findItem(R.id.mn_laporkan)
        mnItem!!.isVisible = false
        mnItem  = mainMenu!!.findItem(R.id.mn_info)
        mnItem!!.isVisible = false
        mnItem = mainMenu!!.findItem(R.id.mn_indexing)
        mnItem!!.isVisible = false
        mnItem = mainMenu!!.findItem(R.id.action_filter)
        if (mainActivity!!.mFilterAktif == true) {
            mnItem!!.setIcon(R.drawable.ic_filter_active_24dp)
        } else {
            mnItem!!.setIcon(R.drawable.ic_filter_list_24dp)
        }

        mnItem  = mainMenu!!.findItem(R.id.mAudio)
        mnItem.isVisible = false
        mnItem = mainMenu!!.findItem(R.id.mReading)
        mnItem.isVisible  = false

        mnItem = mainMenu!!.findItem(R.id.mnMatan)
        mnItem.isVisible = false
    }

    /**
     * Dismisses MainActivity's popup if it is still showing, so it does not outlive this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        totalSelected = 0;
        Log.d(TAG,"catatan Destory");
        if (mainActivity!!.popup != null) {
            if (mainActivity!!.popup!!.isShowing) mainActivity!!.popup!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "Resume catatan")
    }
    /**
     * Adds one row per JSON item to whatever rows are already present. Callers clear first
     * (changeList, the delete callbacks) when a full rebuild is wanted. Any exception stops the
     * build and is only logged.
     */
    fun setData(rows: JSONArray) {
        try {
            // Rows whose "imam_NoHdt" key appears in this object are built already selected, which
            // restores the selection saved in onPause.
            val catatanTemp : JSONObject = userLocalData.getCatatanTemp()
            mainActivity!!.invalidateOptionsMenu()
            // The login prompt row is added before any note rows, so it sits at the top.
            if (!userLocalData.getUserLoggedIn()) showInfoRow()
            Log.d("trackdcatatan", "ini " + rows)
            // Walks from the last index down to 0, so the array's last element is shown first.
            for (x in rows.length() - 1 downTo 0) {
                // For non-PRO users, reaching any index of 5 or more adds the purchase row and
                // returns at once. That also skips the storePenandaTemp and updateActionMode steps
                // after the loop.
                if (!mainActivity!!.isPro && x >= 5) { addPurchaseItem(); return;}
                val item = rows.optJSONObject(x)
                // An imam with no haditsSetting entry gives null, the cast throws, and the outer
                // catch ends the build at that row.
                val dataBuku = MainActivity.haditsSetting[item.optString("imam")] as DataBuku
                val title = dataBuku.judul + " - " + item.optString("NoHdt")
                val subtitle = item.optString("Isi_Indonesia")
                val initial = dataBuku.initial!!
                val circle = dataBuku.circle
                val row = ListDataProvider(title, subtitle, initial, circle, item!!,"")

                // Inflates with a null parent, so the root layout's layout_ attributes are not
                // applied when the row is added.
                val vi = mainActivity?.getApplicationContext()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val v = vi.inflate(R.layout.menu_item,null)

                val viewFrame : FrameLayout = v.findViewById(R.id.item_container)
                val title_a = v.findViewById(R.id.mi_title) as TextView
                val subtitle_a = v.findViewById(R.id.mi_subtitle) as TextView
                val initial_a= v.findViewById(R.id.mi_initial) as TextView
                val circle_a = v.findViewById(R.id.mi_circle) as ImageView
                val tgl_a = v.findViewById(R.id.mi_time) as TextView

                title_a.text = row.getTitle()
                subtitle_a.text = row.getSubtitle()
                initial_a.text = row.getInitial()
                circle_a.setImageResource(row.getCircle())

                Log.d("Catatan",item.optString("tgl_add")+":"+item.optLong("tgl_add") )
                var cal = Calendar.getInstance()
                // Values above this threshold are milliseconds, smaller ones are seconds
                if (item.optLong("tgl_add") > 1543993000000) cal.setTimeInMillis(item.optLong("tgl_add")) else cal.setTimeInMillis(item.optLong("tgl_add") * 1000)
                tgl_a.text = mainActivity!!.getTimeAgo(cal.getTime())
                tgl_a.visibility = View.VISIBLE

                // The outer view's tag carries the JSON item, which is read back by bulk delete,
                // hide and pause. Selection lives in a separate tag on viewFrame.
                v.setTag(item)

                linearLayout.addView(v)

                // A tap finishes any open action mode and then records the note and its origin in
                // MainActivity's fields.
                viewFrame.setOnClickListener {
                    val `object` = row.`object`
                    mainActivity!!.currentObject = `object`
                    if (mActionMode != null) mActionMode!!.finish()
                    try {
                        mainActivity!!.openFrom = "catatan"
                        mainActivity!!.imam = `object`.optString("imam")
                        mainActivity!!.NoHadits = `object`.optInt("NoHdt")
                        mainActivity!!.mFromBottomNavigation = false
                        mainActivity!!.activePage = "kitab"
                    } catch (e: Exception) {
                        Log.d(TAG, e.message!!)
                    }
                }
                // A right-to-left swipe fades the row out over 100 ms (translationX 0 keeps its
                // position), removes the view and then calls delCatatan. On success it shows the
                // single-item undo Snackbar. Left-to-right swipes are ignored.
                val touchListener = LinearLayoutTouchListener(mainActivity!!)
                touchListener.setOnSwipe(object : OnSwipe {
                    override fun onSwipeRightToLeft(event: MotionEvent) {
                        try {
                            val imam = item.optString("imam")
                            val NoHadits = item.optInt("NoHdt")
                            v.animate().translationX(0f).alpha(0f).setDuration(100)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        linearLayout.removeView(v)
                                        fromActionMode = false
                                        mainActivity!!.delCatatan(imam, NoHadits, object : CallbackContext() {
                                            override fun success() {
                                                mainActivity!!.runOnUiThread{
                                                    try {
                                                        doUndo = false
                                                        showSnackBar("Catatan berhasil dihapus",imam,NoHadits,false )
                                                    } catch (e : Exception) {
                                                        Log.d(TAG,e.message!!)
                                                    }

                                                }

                                            }
                                        })
                                    }
                                })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun onSwipeLeftToRight(event: MotionEvent) {}

                })

                viewFrame.setOnTouchListener(touchListener)

                //CheckBox
                val checkbox: RelativeLayout = v.findViewById(R.id.rlCheckBox)
                // item_container starts unselected (tag false) unless the saved catatan data names
                // this row.
                val initialLayout: RelativeLayout = v.findViewById(R.id.ivInitial)
                viewFrame.setTag(false)
                if (!catatanTemp.isNull(item.getString("imam")+"_"+item.getInt("NoHdt"))) {
                    checkbox.visibility = View.VISIBLE
                    initialLayout.visibility = View.GONE
                    viewFrame.setTag(true)
                    totalSelected++
                    viewFrame.setBackgroundResource(R.drawable.selected_border)
                    // Runs once per restored row. The first call starts the action mode, and later
                    // calls only update its title.
                    updateActionMode()
                }
                // Tapping the initial selects the row. Tapping the checkbox deselects it. A long
                // press toggles it. Each path changes the tag, the counter and the background
                // together.
                initialLayout.setOnClickListener {
                    checkbox.animate()
                    checkbox.visibility = View.VISIBLE
                    initialLayout.animate()
                    initialLayout.visibility = View.GONE
                    viewFrame.setTag(true)
                    totalSelected++
                    updateActionMode()
                    viewFrame.setBackgroundResource(R.drawable.selected_border)
                }
                checkbox.setOnClickListener {
                    checkbox.animate()
                    checkbox.visibility = View.GONE
                    initialLayout.animate()
                    initialLayout.visibility = View.VISIBLE
                    viewFrame.setTag(false)
                    viewFrame.setBackgroundResource(R.drawable.bottom_border)
                    totalSelected--
                    updateActionMode()

                }
                // Returning true consumes the long press, so the tap listener does not also fire
                // and navigate.
                viewFrame.setOnLongClickListener {
                    Log.d(TAG,"Long Click")
                    if (checkbox.visibility == View.VISIBLE) {
                        checkbox.animate()
                        checkbox.visibility = View.GONE
                        initialLayout.animate()
                        initialLayout.visibility = View.VISIBLE
                        totalSelected--
                        viewFrame.setTag(false)
                        viewFrame.setBackgroundResource(R.drawable.bottom_border)
                    } else {
                        viewFrame.setBackgroundResource(R.drawable.selected_border)
                        viewFrame.setTag(true)
                        totalSelected++
                        checkbox.animate()
                        checkbox.visibility = View.VISIBLE
                        initialLayout.animate()
                        initialLayout.visibility = View.GONE
                    }
                    updateActionMode()
                    true
                }
            }
            // With exactly 5 rows, all five are built and the purchase row is added below them.
            // Larger counts have already returned inside the loop.
            if (!mainActivity!!.isPro && rows.length() >= 5) {
                addPurchaseItem()
                return
            }
            // Clears the stored Penanda selection once a full build finishes.
            userLocalData.storePenandaTemp(JSONObject())
            updateActionMode()
        } catch (e: Exception) {
            if (e.message == null) Log.d(TAG, "Error set data catatan") else Log.d(TAG, e.message!!)
        }

    }

    /**
     * Handles the contextual bar started by updateActionMode. Its only action is a bulk delete of
     * the selected rows.
     */
    inner class ActionModeCallback : ActionMode.Callback {


        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.context_menu, menu)
            return true
        }

        /**
         * Returns false because the menu never changes after it is created.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.menu_delete -> {
                    try {
                        fromActionMode = false
                        // Collects rows whose tag is true and whose checkbox is visible into an
                        // array sized by totalSelected, so the counter and the tags must agree.
                        val arArr = arrayOfNulls<View>(totalSelected)
                        var currIndex = -1
                        for (i in 0..linearLayout.getChildCount() - 1) {
                            val item = linearLayout.getChildAt(i)
                            val itemContainer = item as ViewGroup
                            val checkBox = item.getChildAt(0).tag
                            Log.d(TAG,"Tag "+checkBox)
                            if (checkBox != null){
                                if (checkBox as Boolean && itemContainer.findViewById<RelativeLayout>(R.id.rlCheckBox).visibility == View.VISIBLE) {
                                    currIndex++
                                    arArr[currIndex] = itemContainer
                                }
                            }
                        }
                        //Proccess to Delete
                        val multiData = JSONArray()
                        // Detaches each collected row and gathers its JSON tag into multiData for
                        // delMultiCatatan.
                        for (i in 0..totalSelected - 1) {
                            val hapus = arArr[i]
                            val `object` = hapus!!.tag
                            multiData.put(`object`)
                            linearLayout.removeView(hapus)
                        }
                        // Taken as a snapshot because mode.finish() below runs
                        // onDestroyActionMode, which can reset totalSelected to 0 before the
                        // delete callback arrives.
                        val totalDeleted = totalSelected
                        mainActivity!!.delMultiCatatan(multiData, object : SQLiteCallback() {
                            override fun success() {
                                mainActivity!!.runOnUiThread{
                                    try{
                                        doUndo = false
                                        // A bulk delete passes multi = true with an empty imam and
                                        // 0, so the delayed task acts on the whole batch.
                                        showSnackBar(totalDeleted.toString() + "  Catatan berhasil dihapus","",0,true )
                                        totalSelected = 0
                                    } catch (e : Exception) {
                                        Log.d(TAG,e.message!!)
                                    }
                                }
                            }
                        })
                        mode.finish()
                    } catch (e: Exception) {
                        mainActivity!!.showToast("Item Clicked => " + e)
                        e.printStackTrace()
                    }

                    true
                }
                else -> false
            }

        }

        /**
         * Restores the checkbox, the initial and the plain border for rows still tagged selected,
         * then zeroes the counter. This step is skipped when nothing is counted.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            try {
                if (this@FragmentCatatan.totalSelected > 0) {
                    for (i in 0..this@FragmentCatatan.getLinearLayout().getChildCount() - 1) {
                        val item = this@FragmentCatatan.getLinearLayout().getChildAt(i)
                        val itemContainer = item as ViewGroup
                        val checkBox = item.getChildAt(0).tag
                        if (checkBox != null){
                            if (checkBox as Boolean) {
                                val rlCheckBox : RelativeLayout = itemContainer.findViewById(R.id.rlCheckBox)
                                val rlInitial : RelativeLayout = itemContainer.findViewById(R.id.ivInitial)

                                rlCheckBox.visibility = View.GONE
                                rlInitial.visibility = View.VISIBLE
                                itemContainer.getChildAt(0).setBackgroundResource(R.drawable.bottom_border)

                            }
                        }

                    }
                    this@FragmentCatatan.totalSelected = 0;
                }

                this@FragmentCatatan.setMActionMode(null)
            } catch (e: Exception) {
                this@FragmentCatatan.setMActionMode(null)
                mainActivity!!.showToast("Destroy Clicked => " + e)
            }

        }
    }


    //Add function update Multi ActionMode
    fun updateActionMode() {
        // Opens the mode when the count goes from 0 to 1 and finishes it when the count returns to
        // 0. With 3 selected, the title reads "3 terpilih".
        try {
            hasCheckedItems = totalSelected != 0
            if (hasCheckedItems && mActionMode == null) {
                mActionMode = mainActivity!!.startSupportActionMode(ActionModeCallback())
            } else if (!hasCheckedItems && mActionMode != null) mActionMode!!.finish()
            if (mActionMode != null) mActionMode!!.title = totalSelected.toString() + " terpilih"
        } catch (e: Exception) {
            if (e.message == null) Log.d(TAG, "error action Mode") else Log.d(TAG, e.message!!)
        }

    }

    /**
     * Adds the tappable upgrade row. Tapping it records "catatan" as lastScreen and sets
     * activePage to "propurchase".
     */
    fun addPurchaseItem() {
        try {
            val vi = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = vi.inflate(R.layout.purchase_item, null) as View
            val title = v.findViewById(R.id.tv_title) as TextView
            val subtitle = v.findViewById(R.id.tv_subtitle) as TextView

            title.text = "Batas maksimal catatan tercapai"
            subtitle.text = "Maksimal catatan pada versi Free adalah 5. Tekan untuk Upgrade ke PRO"
            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mainActivity!!.lastScreen = "catatan"
                    mainActivity!!.activePage = "propurchase"
                }

            })

            linearLayout!!.addView(v)
        } catch (e: Exception) {
            Log.d(TAG, e.message!!)
        }

    }

    /**
     * Adds a prompt row that opens the login view when tapped. It has no selection tag.
     */
    fun showInfoRow() {
        val item = JSONObject()
        val vi = mainActivity?.getApplicationContext()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = vi.inflate(R.layout.menu_item,null)
        val title = v.findViewById(R.id.mi_title) as TextView
        val subtitle = v.findViewById(R.id.mi_subtitle) as TextView
        val initial = v.findViewById(R.id.mi_initial) as TextView
        val circle = v.findViewById(R.id.mi_circle) as ImageView

        title.text = getString(R.string.anjuran_login)
        subtitle.text = getString(R.string.anjuran_login_info)
        initial.text = "LI"

        circle.setImageResource(R.drawable.circle_na)
        v.setOnClickListener {
            mainActivity!!.viewLogin()
        }

        linearLayout!!.addView(v)

    }

    /**
     * imam and NoHadits name the single deleted note. multi marks a batch delete. All of them are
     * captured by the TimerTask created here.
     */
    fun showSnackBar(message : String?,imam: String?, NoHadits : Int, multi : Boolean){
        try {
            // Undo cancels the timer and then the task. The task's cancel override is what
            // requests undoDelCatatan.
            val clickListener = View.OnClickListener {
                doUndo = true
                if (timer != null){
                    timer!!.cancel();
                    timer!!.purge();
                    timer = null;
                    task.cancel()
                    taskRunning = false
                }
            }
            // The Snackbar must attach to the activity's coordinatorLayout. Its LENGTH_LONG
            // display is shorter than the 5000 ms delete delay.
            val snackbar = Snackbar.make(mainActivity!!.findViewById<View>(R.id.coordinatorLayout) as CoordinatorLayout, message!!, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.batal),clickListener)
            snackbar.setActionTextColor(Color.WHITE)
            val snackbarView = snackbar.view
            val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
            textView.setTextColor(Color.WHITE)
            snackbarView.setBackgroundColor(Color.parseColor("#333333"))
            snackbar.setCallback( object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                }
            })
            // Only one pending permanent delete is scheduled at a time. While taskRunning is true,
            // the pending delete is carried out at once before a later delete schedules its task.
            if (taskRunning){
                // This method is reached on the UI thread, and runOnUiThread runs its action at
                // once there. So task.run() finishes the earlier delete and resets taskRunning and
                // timer before the next check.
                task.run()
            }
            if (!taskRunning){
                // A new task is built for each delete, so it deletes the note passed to this call.
                task  = object : TimerTask() {
                    override fun run() {
                        Log.d(TAG,"Del Permanent")
                        // Timer callbacks run on the Timer's own thread, so all work is posted to
                        // the UI thread.
                        mainActivity!!.runOnUiThread {
                            mainActivity!!.delPermanenCatatan(imam, NoHadits, multi, object : CallbackContext() {
                                override fun success() {
                                    mainActivity!!.runOnUiThread{
                                        // After the permanent delete succeeds, the list is cleared
                                        // and reloaded from the data source.
                                        clearItem()
                                        mainActivity!!.loadListCatatan(this@FragmentCatatan)
                                    }
                                }
                            })
                            timer!!.cancel();
                            timer!!.purge();
                            timer = null;
                            taskRunning = false
                        }
                        doUndo = false
                    }
                    // Runs only through the undo click. It requests undoDelCatatan for the same
                    // note and then reloads the list unless fromActionMode is set.
                    override fun cancel():Boolean {
                        Log.d(TAG, "Cancel Del Permanent")
                        mainActivity!!.runOnUiThread {
                            mainActivity!!.undoDelCatatan(imam, NoHadits, object : CallbackContext() {
                                override fun success() {
                                    mainActivity!!.runOnUiThread {
                                        if (!fromActionMode) {
                                            linearLayout.removeAllViews()
                                            mainActivity!!.loadListCatatan(this@FragmentCatatan)
                                        }
                                    }
                                }
                            })
                        }
                        // Returns the standard TimerTask result, which says whether this cancel
                        // kept a scheduled run from happening.
                        return super.cancel()
                    }
                }
                // Needed because every run or undo nulls the cancelled timer, and a cancelled
                // Timer cannot schedule again.
                if (timer == null){
                    timer = Timer()
                }
                taskRunning = true
                // The note is removed permanently 5000 ms later unless undo cancels the task
                // first.
                timer!!.schedule(task, 5000)
            }
            snackbar.show()
        } catch (e: Exception) {
            mainActivity!!.showToast(e.toString())
            e.printStackTrace()
        }

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d(TAG,"Restore view state")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
    /**
     * Clears the saved selection, so it survives pause and resume but not detaching.
     */
    override fun onDetach() {
        super.onDetach()
        userLocalData.clearCatatan()
    }


    /**
     * Replaces the stored selection with the rows selected right now, which setData reads back
     * through getCatatanTemp. It then finishes the action mode.
     */
    override fun onPause() {
        super.onPause()
        try {
            userLocalData.clearCatatan()
            val obj = JSONObject();
            for (i in 0..linearLayout.getChildCount() - 1) {
                val item = linearLayout.getChildAt(i)
                val itemContainer = item as ViewGroup
                val selected = item.getChildAt(0).tag
                // Placeholder and info rows have a null tag, which never equals true, so they are
                // skipped here.
                if (selected == true) {
                    val rowData = itemContainer.getTag() as JSONObject
                    obj.put(rowData.getString("imam")+"_"+rowData.getInt("NoHdt"),rowData)
                }
            }
            userLocalData.storeCatatanTemp(obj)
            if (mActionMode != null) mActionMode!!.finish()
        } catch (e: Exception) {
            if (e.message == null) Log.d(TAG, "onPause catatan ") else Log.d(TAG, e.message!!)
        }
    }

    /**
     * When a filter is active, the filter message is added even if rows already exist. Otherwise
     * the "no notes" row is added only when the list is empty.
     */
    fun setEmptyRow() {
        if (mainActivity!!.mFilterAktif) {
            setEmptyRowFilter()
            return;
        }
        if (linearLayout!!.getChildCount() == 0) {
            val item = JSONObject()
            val vi = mainActivity?.getApplicationContext()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = vi.inflate(R.layout.menu_item,null)

            val title = v.findViewById(R.id.mi_title) as TextView
            val subtitle = v.findViewById(R.id.mi_subtitle) as TextView
            val initial = v.findViewById(R.id.mi_initial) as TextView
            val circle = v.findViewById(R.id.mi_circle) as ImageView


            title.text = getString(R.string.belum_ada_catatan)
            subtitle.text =  getString(R.string.info_blm_catatan)
            initial.text = "NA"
            initial.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
            circle.setImageResource(R.drawable.circle_na)

            linearLayout!!.addView(v)
        }
    }

    fun showProgress(show: Boolean) {
    }

    /**
     * Swaps the list for the empty-search view. Pull-to-refresh and tvKembali reverse this.
     */
    fun emptySearch() {
        viewEmptySearch?.visibility = View.VISIBLE
        frameLayout?.visibility = View.GONE
    }


}
