/*
 * A Fragment that builds its list by hand as menu_item views in a LinearLayout. It asks
 * MainActivity.loadListMarkah for pages and gets them back through setData, setEmptyRow,
 * emptySearch and showProgress. Each row view carries its JSON row as its tag, and its
 * item_container carries a Boolean selection mark; totalSelected counts the marks and decides when
 * the action mode opens or closes. Deleting goes through MainActivity in two steps: delMarkah or
 * delMultiMarkah first, then, after the undo window, delPermanenMarkah, or undoDelMarkah on undo.
 * Each callback that returns from MainActivity moves to the main thread and checks isAdded before
 * touching views.
 */
package com.talberex.hadits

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
 * The bookmarks tab of FragmentAnnotate: one row per bookmarked hadith, which opens the hadith.
 * A row is deleted by swiping it left, or several at once from the action mode; the deletion
 * becomes final after 5 seconds unless the snackbar's undo is pressed. Free users see five rows
 * and an upgrade row.
 */
class FragmentMarkah : Fragment() {
    private val TAG = "Markah"
    /**
     * Set in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mainActivity: MainActivity
    private lateinit var userLocalData: UserLocalData
    /**
     * Set in onCreateView, so setData, clearItem and the other list methods need the view to exist
     * first.
     */
    private lateinit var linearLayout: LinearLayout
    private var frameLayout: SwipeRefreshLayout? = null
    private var scrollView: ScrollView? = null
    private var viewEmptySearch: LinearLayout? = null
    private var mProgressView: ProgressBar? = null
    private var mActionMode: ActionMode? = null
    /**
     * The number of rows whose container tag is true. toggleSelected and the swipe handler keep it
     * in step, and it goes back to 0 when the list is cleared or the action mode ends.
     */
    private var totalSelected = 0

    // The deletion still open to undo: its timer task and what makes it final.
    private var timer: Timer? = null
    private var task: TimerTask? = null
    /**
     * Holds the deletion's finishing call until it runs or is undone; null means no deletion is
     * open.
     */
    private var finishTask: (() -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host is not MainActivity, which every other member
        // assumes.
        mainActivity = activity as MainActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_markah, container, false)
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        userLocalData = UserLocalData(context)
        linearLayout = view.findViewById(R.id.haditsItem_container)
        mProgressView = view.findViewById(R.id.vLoading)
        viewEmptySearch = view.findViewById(R.id.viewEmptySearch)
        frameLayout = view.findViewById(R.id.swipeLayout)
        frameLayout!!.setOnRefreshListener {
            changeList()
            // The swipe spinner stops at once; the reload it started carries on without it.
            frameLayout!!.isRefreshing = false
        }
        // The way back from the "not found" view loads the whole list again.
        view.findViewById<TextView>(R.id.tvKembali).setOnClickListener { changeList() }

        scrollView = view.findViewById(R.id.scrollview)
        scrollView!!.viewTreeObserver.addOnScrollChangedListener {
            val sv = scrollView ?: return@addOnScrollChangedListener
            val last = sv.getChildAt(sv.childCount - 1) ?: return@addOnScrollChangedListener
            // At the end of the list another page is asked for only when the rows fill whole pages
            // of 20; paging is for pro users.
            val rows = (0 until linearLayout.childCount).count { linearLayout.getChildAt(it).tag is JSONObject }
            // last.bottom equals height plus scrollY only when scrolled fully down. For example,
            // 40 data rows ask for a third page, while 35 mean the last page was short, so no more
            // is asked for. Info rows have no JSONObject tag and are not counted.
            if (last.bottom - (sv.height + sv.scrollY) == 0 && mainActivity.isPro && rows > 0 && rows % 20 == 0) {
                mainActivity.loadListMarkah(this)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress bar stays on until showProgress(false) is called.
        showProgress(true)
        mainActivity.loadListMarkah(this)
    }

    /** Shows the whole list again from its first page, leaving a search. */
    fun changeList() {
        frameLayout?.visibility = View.VISIBLE
        viewEmptySearch?.visibility = View.GONE
        // Rows and selection are cleared first, so the page that comes back is shown as the first
        // one.
        clearItem()
        mainActivity.loadListMarkah(this)
    }

    fun getLinearLayout(): LinearLayout = linearLayout

    fun showProgress(show: Boolean) {
        mProgressView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun clearItem() {
        linearLayout.removeAllViews()
        totalSelected = 0
        // Finishing calls onDestroyActionMode, which then finds no rows left to unmark.
        mActionMode?.finish()
    }

    /** Hides the list so that only the "not found" message and its way back show. */
    fun emptySearch() {
        viewEmptySearch?.visibility = View.VISIBLE
        frameLayout?.visibility = View.GONE
    }

    /** Like the other annotation tabs: search and share-app only, the filter icon showing its state. */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Without a search item the method stops here, and the other items keep their state.
        val searchItem = menu.findItem(R.id.action_search) ?: return
        searchItem.isVisible = true
        (searchItem.actionView as? SearchView)?.queryHint = getString(R.string.search_bookmarks)
        menu.findItem(R.id.mn_bagiapps)?.isVisible = true
        for (id in intArrayOf(R.id.mn_bagikan, R.id.mn_font, R.id.mn_fontsize, R.id.mn_laporkan, R.id.mn_info,
                R.id.mn_indexing, R.id.mAudio, R.id.mReading, R.id.mnMatan)) {
            menu.findItem(id)?.isVisible = false
        }
        // The icon shows mFilterAktif as it is when the menu is prepared. setData calls
        // invalidateOptionsMenu so this runs again.
        menu.findItem(R.id.action_filter)?.setIcon(
            if (mainActivity.mFilterAktif) R.drawable.ic_filter_active_24dp else R.drawable.ic_filter_list_24dp
        )
    }

    /** The selection and its action mode do not outlive the page. */
    override fun onPause() {
        super.onPause()
        mActionMode?.finish()
    }

    /**
     * Adds [rows] ({imam, NoHdt, Isi_Indonesia, tgl_add}) under the rows already shown; they come
     * oldest first, so each page is shown newest first. A signed-out user first gets the login
     * row, a free user the upgrade row after five.
     */
    fun setData(rows: JSONArray) {
        mainActivity.invalidateOptionsMenu()
        // The login row goes in only when nothing has been added yet, that is, on the first page.
        if (linearLayout.childCount == 0 && !userLocalData.userLoggedIn) addInfoRow(
            getString(R.string.anjuran_login), getString(R.string.anjuran_login_info), "LI"
        ) { mainActivity.viewLogin() }
        for (index in rows.length() - 1 downTo 0) {
            val row = rows.optJSONObject(index) ?: continue
            // Rows whose imam has no DataBuku in haditsSetting are skipped and never shown.
            val buku = MainActivity.haditsSetting.opt(row.optString("imam")) as? DataBuku ?: continue
            addRow(row, buku)
        }
        // This counts the page's rows, skipped ones included. For a free user, a page of five or
        // more ends with the upgrade row.
        if (!mainActivity.isPro && rows.length() >= 5) addInfoRow(
            getString(R.string.batas_markah), getString(R.string.batas_markah_info), "PRO"
        ) {
            // lastScreen is set first, so it is already in place when activePage switches to the
            // purchase page.
            mainActivity.lastScreen = "markah"
            mainActivity.activePage = "propurchase"
        }
    }

    /** The placeholder of an empty list. */
    fun setEmptyRow() {
        // Nothing, not even the login row, may be shown yet; otherwise no placeholder is added.
        if (linearLayout.childCount == 0) {
            addInfoRow(getString(R.string.belum_ada_markah), getString(R.string.info_blm_markah), "NA", null)
        }
    }

    private fun addInfoRow(title: String, subtitle: String, initial: String, onClick: (() -> Unit)?) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.menu_item, null)
        view.findViewById<TextView>(R.id.mi_title).text = title
        view.findViewById<TextView>(R.id.mi_subtitle).text = subtitle
        view.findViewById<TextView>(R.id.mi_initial).text = initial
        view.findViewById<ImageView>(R.id.mi_circle).setImageResource(R.drawable.circle_na)
        // Rows without a handler cannot be tapped. Info rows also get no tag, so selection and
        // paging ignore them.
        if (onClick != null) view.findViewById<View>(R.id.item_container).setOnClickListener { onClick() }
        linearLayout.addView(view)
    }

    private fun addRow(row: JSONObject, buku: DataBuku) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.menu_item, null)
        val itemContainer: FrameLayout = view.findViewById(R.id.item_container)
        val checkBox: RelativeLayout = view.findViewById(R.id.rlCheckBox)
        val initialView: RelativeLayout = view.findViewById(R.id.ivInitial)
        // For NoHdt 12 the title reads "<judul> - 12".
        view.findViewById<TextView>(R.id.mi_title).text = "${buku.judul} - ${row.optInt("NoHdt")}"
        view.findViewById<TextView>(R.id.mi_subtitle).text = row.optString("Isi_Indonesia")
        view.findViewById<TextView>(R.id.mi_initial).text = buku.initial
        view.findViewById<ImageView>(R.id.mi_circle).setImageResource(buku.circle)

        // tgl_add is in milliseconds; rows from older versions have seconds.
        val added = Calendar.getInstance()
        val tglAdd = row.optLong("tgl_add")
        // A stored 1500000000 is below the threshold, so it is read as seconds and becomes
        // 1500000000000 milliseconds. A millisecond value above the threshold is used as it is.
        added.timeInMillis = if (tglAdd > 1543993000000) tglAdd else tglAdd * 1000
        val time = view.findViewById<TextView>(R.id.mi_time)
        time.text = mainActivity.getTimeAgo(added.time)
        time.visibility = View.VISIBLE

        // The row carries its data, the container whether it is selected.
        view.tag = row
        // Starts unselected. The action mode callbacks read this mark as the row's first child, so
        // item_container must stay the first child of menu_item.
        itemContainer.tag = false
        linearLayout.addView(view)

        itemContainer.setOnClickListener {
            // Opening a row ends any selection first.
            mActionMode?.finish()
            mainActivity.currentObject = row
            mainActivity.openFrom = "markah"
            mainActivity.imam = row.optString("imam")
            mainActivity.noHadits = row.optInt("NoHdt")
            mainActivity.mFromBottomNavigation = false
            // Every field the reader reads is set before activePage switches to it.
            mainActivity.activePage = "kitab"
        }
        // The initial circle, the checkbox and a long press all toggle selection; a plain tap
        // opens the row.
        val toggle = View.OnClickListener { toggleSelected(itemContainer, checkBox, initialView) }
        initialView.setOnClickListener(toggle)
        checkBox.setOnClickListener(toggle)
        itemContainer.setOnLongClickListener {
            toggleSelected(itemContainer, checkBox, initialView)
            true
        }

        val swipe = LinearLayoutTouchListener(mainActivity)
        swipe.setOnSwipe(object : OnSwipe {
            override fun onSwipeRightToLeft(e: MotionEvent) {
                // The row is removed at once, before MainActivity answers.
                linearLayout.removeView(view)
                // A selected row leaving lowers the count, which can close the action mode.
                if (itemContainer.tag == true) {
                    totalSelected--
                    updateActionMode()
                }
                val imam = row.optString("imam")
                val noHadits = row.optInt("NoHdt")
                mainActivity.delMarkah(imam, noHadits, object : CallbackContext() {
                    override fun success() {
                        mainActivity.runOnUiThread {
                            // The answer can arrive after the fragment has left, so the snackbar
                            // is shown only while it is added.
                            if (isAdded) showSnackBar(getString(R.string.markah_hapus), imam, noHadits, false)
                        }
                    }
                })
            }

            // Left-to-right swipes do nothing.
            override fun onSwipeLeftToRight(e: MotionEvent) {}
        })
        itemContainer.setOnTouchListener(swipe)
    }

    private fun toggleSelected(itemContainer: FrameLayout, checkBox: RelativeLayout, initialView: RelativeLayout) {
        // A null or false tag both count as unselected, so the first toggle selects.
        val selected = itemContainer.tag != true
        itemContainer.tag = selected
        checkBox.visibility = if (selected) View.VISIBLE else View.GONE
        initialView.visibility = if (selected) View.GONE else View.VISIBLE
        itemContainer.setBackgroundResource(if (selected) R.drawable.selected_border else R.drawable.bottom_border)
        totalSelected += if (selected) 1 else -1
        updateActionMode()
    }

    /** The action mode is open exactly while rows are selected; its title counts them. */
    private fun updateActionMode() {
        // The mode opens only on the first selection; later changes only retitle it. At zero,
        // finishing it lets onDestroyActionMode clear the field.
        if (totalSelected > 0 && mActionMode == null) {
            mActionMode = mainActivity.startSupportActionMode(ActionModeCallback())
        } else if (totalSelected <= 0) {
            mActionMode?.finish()
        }
        // With three rows selected, the title is markah_terpilih formatted with 3.
        mActionMode?.title = getString(R.string.markah_terpilih, totalSelected)
    }

    /**
     * Offers undo for [message]'s deletion for 5 seconds, then makes it final and shows the list
     * again; [multi] (imam "" and 0) stands for every pending deletion. A deletion still waiting
     * becomes final first, so each one has its own 5 seconds.
     */
    private fun showSnackBar(message: String, imam: String, noHadits: Int, multi: Boolean) {
        // Two swipes within 5 seconds: the first deletion becomes final as the second snackbar
        // appears, and only the second can be undone.
        finishPending()
        // The lambda keeps this deletion's imam, number and multi flag for when it becomes final.
        val finish = {
            mainActivity.delPermanenMarkah(imam, noHadits, multi, object : CallbackContext() {
                override fun success() {
                    mainActivity.runOnUiThread { if (isAdded) changeList() }
                }
            })
        }
        val pending = object : TimerTask() {
            override fun run() {
                // run is called on the Timer thread, so it moves to the main thread. The identity
                // check skips a task that was replaced or undone in the meantime, since
                // finishPending already handled it then.
                mainActivity.runOnUiThread { if (task === this) finishPending() }
            }
        }
        task = pending
        finishTask = finish
        // One Timer thread is created when first needed and reused for every deletion until
        // onDestroy.
        if (timer == null) timer = Timer()
        timer!!.schedule(pending, 5000)

        val coordinator = mainActivity.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        val snackbar = Snackbar.make(coordinator, message, Snackbar.LENGTH_LONG)
        snackbar.setAction(getString(R.string.batal)) {
            // Too late once the task has run: the deletion is final then.
            if (task === pending && pending.cancel()) {
                task = null
                finishTask = null
                // A multi deletion is undone with imam "" and the 0 its caller passed.
                mainActivity.undoDelMarkah(if (multi) "" else imam, noHadits, object : CallbackContext() {
                    override fun success() {
                        mainActivity.runOnUiThread { if (isAdded) changeList() }
                    }
                })
            }
        }
        snackbar.setActionTextColor(Color.WHITE)
        snackbar.view.setBackgroundColor(Color.parseColor("#333333"))
        snackbar.show()
    }

    /** Makes the deletion that waits for its undo time final now. */
    private fun finishPending() {
        // Returns when no deletion is open.
        val finish = finishTask ?: return
        task?.cancel()
        task = null
        // Both fields are cleared before finish runs, so a second call cannot make the same
        // deletion final twice.
        finishTask = null
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A deletion still open to undo becomes final when the fragment is destroyed.
        finishPending()
        // The pager may show this same instance again, and it then starts a new timer.
        timer?.cancel()
        timer = null
    }

    inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.context_menu, menu)
            return true
        }

        /**
         * Returning false means the menu is left as it was created.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

        /** Deletes the selected rows together, undoably like a swipe. */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Only the delete item is handled; other items are left to other handlers.
            if (item.itemId != R.id.menu_delete) return false
            val selected = JSONArray()
            val views = ArrayList<View>()
            for (i in 0 until linearLayout.childCount) {
                val row = linearLayout.getChildAt(i) as ViewGroup
                // The first child is item_container, whose tag holds the selection mark.
                if (row.getChildAt(0).tag == true) {
                    selected.put(row.tag)
                    views.add(row)
                }
            }
            // Rows are collected first and removed afterwards, because removing during the index
            // loop would shift later rows and skip some.
            views.forEach { linearLayout.removeView(it) }
            // The count is taken now for the snackbar text, since selected is not read again.
            val count = selected.length()
            // Set to zero before finishing, because onDestroyActionMode finds none of the removed
            // rows and the swipe-style count updates are not used here.
            totalSelected = 0
            mode.finish()
            mainActivity.delMultiMarkah(selected, object : SQLiteCallback() {
                override fun success() {
                    mainActivity.runOnUiThread {
                        if (isAdded) showSnackBar(getString(R.string.markah_hapus_multi, count), "", 0, true)
                    }
                }
            })
            return true
        }

        /** Clears the selection marks of the rows still shown. */
        override fun onDestroyActionMode(mode: ActionMode) {
            // Only rows still in the list are unmarked. This also runs after onPause or clearItem
            // finishes the mode.
            for (i in 0 until linearLayout.childCount) {
                val row = linearLayout.getChildAt(i) as ViewGroup
                val container = row.getChildAt(0)
                if (container.tag == true) {
                    container.tag = false
                    container.setBackgroundResource(R.drawable.bottom_border)
                    row.findViewById<View>(R.id.rlCheckBox).visibility = View.GONE
                    row.findViewById<View>(R.id.ivInitial).visibility = View.VISIBLE
                }
            }
            totalSelected = 0
            // Reset so the next selection opens a new action mode.
            mActionMode = null
            Log.d(TAG, "action mode closed")
        }
    }
}
