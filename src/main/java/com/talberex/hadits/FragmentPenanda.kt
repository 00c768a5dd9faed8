/*
 * Shows the user's saved Penanda entries as a scrollable list of inflated rows, with multi-select
 * through a support action mode and deletions that can be undone for five seconds. MainActivity
 * loads the data and calls back into setData, setEmptyRow or emptySearch, while this fragment
 * builds the rows and hands deletions to MainActivity's delPenanda, delMultiPenanda,
 * delPermanenPenanda and undoDelPenanda. Selection lives in view tags: each row view carries its
 * JSON record, and its item_container carries a Boolean selected flag that totalSelected must stay
 * in step with. When the fragment is hidden or paused, the selected records are saved through
 * UserLocalData under imam_NoHdt keys, and setData restores them on the next load.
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

class FragmentPenanda : Fragment() {

    /**
     * Created in onCreateView; holds the selection saved on hide or pause so that setData can
     * restore it after a reload.
     */
    private lateinit var userLocalData: UserLocalData
    val TAG = "Penanda"
    private var mProgressView: ProgressBar? = null
    lateinit var mainActivity: MainActivity
    private var mainMenu: Menu? = null
    private var frameLayout: SwipeRefreshLayout? = null
    private lateinit var scrollView: ScrollView
    private var hasCheckedItems: Boolean = false
    private var mActionMode: ActionMode? = null
    /**
     * Number of rows whose item_container tag is true; every select, deselect, swipe and restore
     * path changes it by one, and updateActionMode uses it to start, retitle or finish the action
     * mode.
     */
    var totalSelected = 0
    var doUndo = false
    var fromActionMode = false
    private var tvKembali:TextView? = null
    private var viewEmptySearch:LinearLayout? = null

    /**
     * Together with task and taskRunning, this tracks at most one pending permanent deletion; the
     * reference is set to null whenever the pending task runs or is undone, and recreated on
     * demand in showSnackBar.
     */
    private var timer: Timer? = null
    /**
     * True from the moment showSnackBar schedules a task until that task runs or the undo action
     * cancels it.
     */
    private var taskRunning = false
    /**
     * Assigned only in showSnackBar; the undo listener and the next showSnackBar call use
     * whichever task was scheduled last.
     */
    private lateinit var task: TimerTask

    private lateinit var linearLayout: LinearLayout
    /**
     * Accessor used by the inner ActionModeCallback and the swipe listener to reach the row
     * container.
     */
    fun getLinearLayout(): LinearLayout {
        return linearLayout
    }

    /**
     * Called with null from onDestroyActionMode so the next selection makes updateActionMode start
     * a fresh mode instead of reusing a finished one.
     */
    fun setMActionMode(mActionMode: ActionMode?) {
        this.mActionMode = mActionMode
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val vFragment = inflater.inflate(R.layout.fragment_penanda, container, false)


        // Any exception during setup is only printed, so the inflated view is still returned even
        // if some listeners were not attached.
        try {
            // mainActivity is set in onAttach, which the fragment lifecycle runs before
            // onCreateView, so the lateinit is ready here.
            mainActivity.progresVisibilty(false)

            userLocalData = UserLocalData(context)
            this.linearLayout = vFragment.findViewById<LinearLayout>(R.id.haditsItem_container)

            mProgressView = vFragment.findViewById(R.id.vLoading)

            frameLayout = vFragment.findViewById(R.id.swipeLayout)
            // Pull-to-refresh shows the list again, reloads from page zero through changeList,
            // stops the spinner at once and hides the empty-search panel shown by emptySearch.
            frameLayout!!.setOnRefreshListener {
                if (frameLayout != null) {
                    frameLayout!!.visibility = View.VISIBLE
                }
                changeList()
                frameLayout!!.isRefreshing = false
                if (viewEmptySearch != null) {
                    viewEmptySearch!!.visibility = View.GONE
                }
            }
            viewEmptySearch = vFragment.findViewById(R.id.viewEmptySearch)
            tvKembali = vFragment.findViewById(R.id.tvKembali)
            if (tvKembali != null) {
                // Same steps as the refresh listener, so this view also restores the list after an
                // empty search result.
                tvKembali!!.setOnClickListener { view: View? ->
                    if (frameLayout != null) {
                        frameLayout!!.visibility = View.VISIBLE
                    }
                    changeList()
                    frameLayout!!.isRefreshing = false
                    if (viewEmptySearch != null) {
                        viewEmptySearch!!.visibility = View.GONE
                    }
                }
            }


            scrollView = vFragment.findViewById(R.id.scrollview)
            // Paging trigger: diff is the distance in pixels between the bottom of the last child
            // and the bottom of the visible area, so 0 means scrolled fully to the end.
            scrollView.viewTreeObserver.addOnScrollChangedListener {

                    val view:View = scrollView.getChildAt(scrollView.childCount - 1) as View
                    val diff:Int = (view.bottom - (scrollView.height + scrollView
                            .scrollY))
                    val pageCari = arguments

                    // reached the bottom: load the next page when the current one is full
                    if(diff == 0){
                        if(mainActivity.isPro()){
                            // Each page adds 20 rows, so a count that is a multiple of 20 suggests
                            // more may exist: with 40 rows 40 % 20 is 0 and another page is
                            // requested, while 37 rows means the last page was short and nothing
                            // loads; 0 rows also passes.
                            if(linearLayout.childCount % 20 == 0){
                                mainActivity.loadListPenanda(this)
                            }
                        }


                    }

            }

            // Per-view state starts fresh each time the view is recreated, including a new Timer
            // for pending deletions.
            fromActionMode = false
            taskRunning = false
            setHasOptionsMenu(true)
            totalSelected = 0
            timer = Timer()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return vFragment
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails with a ClassCastException if the host activity is not MainActivity; all later
        // calls depend on this cast.
        mainActivity = activity as MainActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Paging is reset before the first load so loadListPenanda starts from the first page.
            mainActivity.ResetPageCari()
            mainActivity.loadListPenanda(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Full reload: removes all rows, zeroes the selection so updateActionMode ends any action
     * mode, clears the filter and page index in MainActivity, then requests the first page again.
     */
    fun changeList() {
        clearItem()
        totalSelected = 0
        updateActionMode()
        mainActivity.resetFilter()
        mainActivity.pageCari = 0

        mainActivity.loadListPenanda(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        try{
            Log.d(TAG, "Hidden change Penanda "+hidden)
            // Shown again: the rows survived while hidden, so the selection count and checkbox
            // visuals are rebuilt from the Boolean tags that onDestroyActionMode left in place.
            if(!hidden){
                mainActivity.progresVisibilty(false)
                mainActivity.showBottomNavigation()
                mainActivity.supportActionBar!!.title = "Annotate"
                mainActivity.supportActionBar!!.subtitle = null

                totalSelected = 0
                var oSelected = JSONObject()
                // Reads the selected flag from each row's first child, the item_container; rows
                // without that tag (info, purchase or empty rows) compare unequal to true and are
                // skipped.
                for (i in 0..linearLayout.childCount - 1) {
                    val linearParent: ViewGroup = linearLayout.getChildAt(i) as ViewGroup
                    val itemSelected = linearParent.getChildAt(0).getTag()
                    if (itemSelected == true) {
                        totalSelected++
                        val rlCheckBox: RelativeLayout = linearParent.findViewById(R.id.rlCheckBox)
                        val ivInitial: RelativeLayout = linearParent.findViewById(R.id.ivInitial)
                        rlCheckBox.visibility = View.VISIBLE
                        ivInitial.visibility = View.GONE
                        linearParent.getChildAt(0).setBackgroundResource(R.drawable.selected_border)
                    }
                }
                Log.d(TAG,"Resume Penanda "+totalSelected)
                // With a non-zero count this starts a new action mode, because the mode was
                // finished when the fragment was hidden.
                updateActionMode()

                if(mainActivity.mFromBottomNavigation){
                    mainActivity.showBottomNavigation();
                    mainActivity.setActiveBar("penanda");
                }
            } else {
                // Hidden: the stored selection is replaced with the rows currently tagged as
                // selected, then the action mode is finished.
                mainActivity.progresVisibilty(false)

                userLocalData.clearPenanda();

                var oSelected = JSONObject()
                for (i in 0..linearLayout.childCount - 1) {
                    val linearParent: ViewGroup = linearLayout.getChildAt(i) as ViewGroup
                    val itemSelected = linearParent.getChildAt(0).getTag()
                    if (itemSelected as Boolean) {
                        val itemTag = linearParent.getTag() as JSONObject
                        // Key is imam, an underscore and NoHdt, e.g. imam "abc" with NoHdt 12
                        // gives "abc_12"; setData looks up the same key to restore the selection.
                        oSelected.put(itemTag.getString("imam") + "_" + itemTag.getInt("NoHdt"), itemTag)
                    }
                }
                userLocalData.storePenandaTemp(oSelected)
                // Finishing after the selection is stored matters: onDestroyActionMode clears the
                // checkbox visuals, but while the fragment is hidden it keeps the tags.
                if (mActionMode != null)
                    mActionMode!!.finish()
            }
        }catch(e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearItem(){
        linearLayout.removeAllViews()
    }

    override fun onResume() {
        super.onResume()

        Log.d(TAG,"Resume Penanda ")

    }

    /**
     * Runs after each invalidateOptionsMenu (setData calls it) and sets which toolbar items appear
     * on this screen; the search item gets its own hint.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        Log.d(TAG, "Fragment Preparemenu")
        mainMenu = menu
        val searchItem = menu.findItem(R.id.action_search)
        searchItem.isVisible = true
        val sv = searchItem.actionView as SearchView
        sv.queryHint = resources.getString(R.string.search_highlights)

        val bagikanItem = menu.findItem(R.id.mn_bagikan)
        bagikanItem.isVisible = false
        val bagiAppsItem = menu.findItem(R.id.mn_bagiapps)
        bagiAppsItem.isVisible = true

        val fontItem = menu.findItem(R.id.mn_font)
        fontItem.isVisible = false
        val fsItem = menu.findItem(R.id.mn_fontsize)
        fsItem.isVisible = false
        val menuLapor = menu.findItem(R.id.mn_laporkan);
        menuLapor.isVisible = false;
        val menuInfo = menu.findItem(R.id.mn_info);
        menuInfo.isVisible = false;
        val indexingItem = menu.findItem(R.id.mn_indexing)
        indexingItem.isVisible = false
        val filterItem = menu.findItem(R.id.action_filter)
        // The filter icon shows whether MainActivity currently has a filter active.
        if(mainActivity.mFilterAktif){
            filterItem.setIcon(R.drawable.ic_filter_active_24dp)
        }else{
            filterItem.setIcon(R.drawable.ic_filter_list_24dp)
        }

        val cAudio = menu.findItem(R.id.mAudio);
        cAudio.isVisible = false

        val cReading = menu.findItem(R.id.mReading);
        cReading.isVisible = false

        val cMatan = menu.findItem(R.id.mnMatan);
        cMatan.isVisible = false
    }

    /**
     * Adds one placeholder row explaining that the active filter matched nothing; setEmptyRow
     * calls it whenever a filter is active.
     */
    fun setEmptyRowFilter(){
        val mi = JSONObject()
        val inflater: LayoutInflater = mainActivity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.menu_item, null)
        val title: TextView = view.findViewById(R.id.mi_title)
        val subtitle: TextView = view.findViewById(R.id.mi_subtitle)
        val initial: TextView = view.findViewById(R.id.mi_initial)
        val circle: ImageView = view.findViewById(R.id.mi_circle)
        title.text = "Hasil filter tidak ditemukan"
        subtitle.text = "Filter dalam kondisi aktif. Silakan cek ulang filter."
        initial.text = "NA";
        circle.setImageResource(R.drawable.circle_na)
        linearLayout.addView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        //popup
        if(mainActivity.popup != null) {
            val pu = mainActivity.popup;
            if (pu!!.isShowing) {
                pu.dismiss();
            }
        }
    }
    /**
     * Appends one page of rows to the list; MainActivity calls it after loadListPenanda, so rows
     * from earlier pages stay in place.
     */
    fun setData(rows: JSONArray){
        try{
            Log.d(TAG,"Set Data Penanda")
            mainActivity.invalidateOptionsMenu();
            // Selection saved on hide or pause, keyed by imam_NoHdt; rows found in it are shown as
            // selected again below.
            val mTag = userLocalData.getPenandaTemp();
            // For users who are not logged in, a login prompt row is added ahead of the data rows.
            if(!userLocalData.getUserLoggedIn()){
                showInfoRow();
            }
            // Walks the array from the last index down to 0, so the last record ends up at the top
            // of the appended rows.
            for (index in rows.length() - 1 downTo 0) {

                val mi = rows.getJSONObject(index)
                // Only records whose tanda is 0 become rows; others are skipped without a view.
                if(mi.getInt("tanda") == 0){
                    // For a non-Pro user, the first tanda-0 record reached at index 5 or above
                    // adds the purchase row and returns, so no further rows are built and the
                    // stored selection is not cleared.
                    if(!mainActivity.isPro() && index >= 5){
                        addPurchaseItem()
                        return;
                    }
                    // Book metadata comes from the static haditsSetting map by imam; a missing key
                    // makes this cast throw, and the outer catch only logs, ending the page at
                    // that point.
                    var oBuku: DataBuku = MainActivity.haditsSetting[mi.getString("imam")] as DataBuku
                    val first = "${oBuku.judul} - ${mi.getString("NoHdt")}"
                    val second = mi.getString("Isi_Indonesia")
                    val initial = oBuku.initial!!
                    val circle = oBuku.circle

                    val provider = ListDataProvider(first, second, initial,circle, mi, "")
                    val view = (mainActivity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.menu_item, null)
                    val item_container: FrameLayout = view.findViewById(R.id.item_container);
                    val title: TextView = view.findViewById(R.id.mi_title)
                    val subtitle: TextView = view.findViewById(R.id.mi_subtitle)
                    val initialview: TextView = view.findViewById(R.id.mi_initial)
                    val circleview: ImageView = view.findViewById(R.id.mi_circle)
                    val timeView: TextView = view.findViewById(R.id.mi_time)
                    title.setText(provider.title)
                    subtitle.setText(provider.subtitle)
                    initialview.setText(provider.initial)
                    circleview.setImageResource(provider.circle);

                    Log.d("Penanda",""+mi.optString("tgl_add")+":"+mi.optLong("tgl_add"));
                    // older entries store seconds, newer ones milliseconds
                    var target = Calendar.getInstance();
                    // Values above the constant are taken as milliseconds; smaller ones are taken
                    // as seconds and scaled, e.g. tgl_add 1600000000 becomes 1600000000000 ms. A
                    // missing field gives 0 and goes through the seconds branch.
                    if(mi.optLong("tgl_add") > 1543993000000){
                        target.setTimeInMillis(mi.optLong("tgl_add"))
                    }else{
                        target.setTimeInMillis(mi.optLong("tgl_add")*1000)
                    }



                    timeView.setText(mainActivity.getTimeAgo(target.time))
                    timeView.visibility = View.VISIBLE
                    linearLayout.addView(view)
                    // The row view's tag holds the full JSON record; the hide, pause and
                    // bulk-delete loops read it back to build keys and delete lists.
                    view.tag = mi;
                    // Tapping a row hands the record, imam and NoHdt to MainActivity and switches
                    // to the kitab page; errors are only logged.
                    item_container.setOnClickListener { v->
                        var oo = provider.getObject();
                        mainActivity.setCurrentObject(oo);
                        try {
                            mainActivity.setOpenFrom("sorotan")
                            mainActivity.setImam(oo.getString("imam"))
                            mainActivity.setNoHadits(oo.getInt("NoHdt"))

                            mainActivity.mFromBottomNavigation = false
                            mainActivity.setActivePage("kitab")
                        }catch(e: Exception){
                            Log.d(TAG,e.message!!)
                        }

                    }
                    //animation
                    val llListener = LinearLayoutTouchListener(mainActivity)
                    // Swiping right to left fades the row out over 100 ms and only then removes it
                    // and asks MainActivity to delete it, so the animation finishes before the
                    // view goes away.
                    llListener.setOnSwipe(object: OnSwipe {
                        override fun onSwipeRightToLeft(event: MotionEvent){
                            try{
                                val mImam: String = mi.optString("imam")
                                val mNoHdt: Int = mi.optInt("NoHdt")
                                view.animate().translationX(0F).alpha(0F)
                                        .setDuration(100)
                                        .setListener(object : AnimatorListenerAdapter() {
                                            override fun onAnimationEnd(animation: Animator) {
                                                super.onAnimationEnd(animation)

                                                // A selected row that is swiped away must also leave
                                                // the count, or the action mode title would stay too
                                                // high.
                                                if (item_container.tag == true) {
                                                    totalSelected--
                                                }
                                                getLinearLayout().removeView(view)
                                                updateActionMode()
                                                fromActionMode = false;
                                                // On success the snackbar starts the five-second
                                                // window after which delPermanenPenanda makes the
                                                // deletion final unless undone.
                                                mainActivity.delPenanda(mImam,mNoHdt,object: SQLiteCallback(){
                                                    override fun success(obj: JSONObject?) {
                                                        mainActivity.runOnUiThread{
                                                            try{
                                                                doUndo = false
                                                                showSnackBar("Penanda berhasil dihapus",mImam, mNoHdt,false)
                                                            }catch(e: Exception){
                                                                Log.d(TAG,e.message!!)
                                                            }
                                                        }
                                                    }
                                                })

                                            }
                                        })
                            }catch(e: Exception){
                                Log.d(TAG,e.message!!)
                            }
                        }
                        // Left-to-right swipes do nothing.
                        override fun onSwipeLeftToRight(event: MotionEvent){

                        }
                    })

                    // The touch listener sits on item_container, which also has the click and
                    // long-click listeners below.
                    item_container.setOnTouchListener(llListener)

                    //action mode
                    var rlCheckBox: RelativeLayout = view.findViewById(R.id.rlCheckBox)
                    var ivInitial: RelativeLayout = view.findViewById(R.id.ivInitial)
                    // Every new row starts unselected; the Boolean tag on item_container is the
                    // selection state read everywhere else.
                    item_container.tag = false;
                    // Restores a selection saved before the fragment was hidden or paused,
                    // counting it and updating the action mode.
                    if(!mTag.isNull(mi.getString("imam")+"_"+mi.getInt("NoHdt"))){
                        rlCheckBox.visibility = View.VISIBLE
                        ivInitial.visibility = View.GONE
                        item_container.tag = true;
                        totalSelected++
                        item_container.setBackgroundResource(R.drawable.selected_border)
                        updateActionMode();

                    }

                    // Tapping the initial circle selects the row: it swaps in the checkbox, tags
                    // the container, highlights it and bumps the count.
                    ivInitial.setOnClickListener{ view ->
                        rlCheckBox.animate()
                        rlCheckBox.visibility = View.VISIBLE
                        ivInitial.animate()
                        ivInitial.visibility = View.GONE
                        item_container.tag = true;
                        totalSelected++
                        item_container.setBackgroundResource(R.drawable.selected_border)
                        updateActionMode();

                    }

                    // Tapping the checkbox reverses the selection and lowers the count; finishing
                    // the action mode follows when the count reaches zero.
                    rlCheckBox.setOnClickListener{view ->
                        rlCheckBox.animate()
                        rlCheckBox.visibility = View.GONE
                        ivInitial.animate()
                        ivInitial.visibility = View.VISIBLE
                        item_container.tag =false;
                        item_container.setBackgroundResource(R.drawable.bottom_border)
                        totalSelected--
                        updateActionMode();
                    }

                    // Long press toggles selection based on whether the checkbox is visible, then
                    // returns true so the press is consumed and no click follows.
                    item_container.setOnLongClickListener{ v ->
                        Log.d(TAG,"Long Click")
                        if(rlCheckBox.visibility == View.VISIBLE){
                            rlCheckBox.animate()
                            rlCheckBox.visibility = View.GONE
                            ivInitial.animate()
                            ivInitial.visibility = View.VISIBLE
                            item_container.setBackgroundResource(R.drawable.bottom_border)
                            totalSelected--
                            item_container.tag =false;
                        }else{
                            item_container.tag =true;
                            totalSelected++
                            rlCheckBox.animate()
                            rlCheckBox.visibility = View.VISIBLE
                            ivInitial.animate()
                            ivInitial.visibility = View.GONE
                            item_container.setBackgroundResource(R.drawable.selected_border)
                        }

                        updateActionMode();
                        true
                    }


                }



            }
            // With exactly 5 rows a non-Pro user has reached the limit, so the purchase row is
            // added and the method returns before the stored selection is cleared.
            if(!mainActivity.isPro() && rows.length() == 5){
                addPurchaseItem()
                return
            }
            // Once restored, the saved selection is emptied so a later reload does not select the
            // same rows again.
            userLocalData.storePenandaTemp(JSONObject())
            updateActionMode();
        }catch(e: Exception){
            if(e.message == null){
                Log.d(TAG,"error setdata penanda")
            }else{
                Log.d(TAG,e.message!!)
            }

        }

    }

    /**
     * Keeps the action mode in line with totalSelected: a count above zero starts one if none
     * exists, zero finishes the current one, and any live mode gets the count in its title.
     */
    fun updateActionMode(){
        try{
            hasCheckedItems = totalSelected != 0;
            if (hasCheckedItems && mActionMode == null)
                // Passes a new callback each time; startSupportActionMode returns the mode kept in
                // mActionMode until onDestroyActionMode clears it.
                mActionMode = mainActivity.startSupportActionMode(ActionModeCallback())
            else if (!hasCheckedItems && mActionMode != null) {
                // there are no selected items, finish the actionMode
                mActionMode!!.finish();
            }

            if (mActionMode != null){
                mActionMode!!.title = ""+totalSelected+" terpilih"
            }
        }catch(e: Exception){
            if(e.message == null){
                Log.d(TAG,"error action Mode")
            }else{
                Log.d(TAG,e.message!!)
            }

        }

    }

    /**
     * Adds the row shown at the free-version limit; tapping it records this screen as the last one
     * and opens the purchase page.
     */
    fun addPurchaseItem(){
        try{
            val inflater: LayoutInflater = mainActivity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = inflater.inflate(R.layout.purchase_item, null)
            val title = view.findViewById<TextView>(R.id.tv_title)
            val subtitle = view.findViewById<TextView>(R.id.tv_subtitle)

            title.setText("Batas maksimal sorotan tercapai")
            subtitle.setText("Maksimal sorotan pada versi Free adalah 5. Tekan untuk Upgrade ke PRO")
            view.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    mainActivity.setLastScreen("sorotan")
                    mainActivity.setActivePage("propurchase")
                }
            })
            linearLayout.addView(view)
        }catch(e: Exception){
            Log.d(TAG,e.message!!)
        }


    }

    /**
     * Adds a login prompt row whose click opens the login screen through MainActivity.
     */
    fun showInfoRow(){
        val mi = JSONObject()
        val inflater: LayoutInflater = mainActivity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.menu_item, null)
        val title: TextView = view.findViewById(R.id.mi_title)
        val subtitle: TextView = view.findViewById(R.id.mi_subtitle)
        val initial: TextView = view.findViewById(R.id.mi_initial)
        val circle: ImageView = view.findViewById(R.id.mi_circle)
        title.text = getString(R.string.anjuran_login)
        subtitle.text = getString(R.string.anjuran_login_info)
        initial.text = "LI";
        circle.setImageResource(R.drawable.circle_na)
        view.setOnClickListener { v ->
            mainActivity.viewLogin();
        }
        linearLayout.addView(view)
    }

    /**
     * Shows the undo snackbar and schedules the permanent deletion five seconds later; mMulti
     * tells delPermanenPenanda whether this follows a bulk delete, where imam and number are
     * passed empty and 0.
     */
    fun showSnackBar(message: String?, mImam: String?, mNoHDt: Int, mMulti: Boolean){
        // Undo sets doUndo, drops the Timer reference and cancels the task; the overridden cancel
        // calls undoDelPenanda, and a cancelled TimerTask does not run, so the permanent deletion
        // never happens.
        val actionListener = View.OnClickListener {
            doUndo = true
            if(timer != null){
                timer!!.purge();
                timer = null
                task.cancel()
                taskRunning = false
            }
        }

        // The snackbar is anchored to the activity's coordinatorLayout, not to this fragment's
        // view.
        val coordView = mainActivity.findViewById<View>(R.id.coordinatorLayout) as CoordinatorLayout
        val snackbar: Snackbar = Snackbar.make(coordView, message!!, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.batal), actionListener)
        snackbar.setActionTextColor(Color.WHITE)
        val sbView = snackbar.view
        val textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setTextColor(Color.WHITE)
        sbView.setBackgroundColor(Color.parseColor("#333333"))
        snackbar.setCallback(object: Snackbar.Callback() {

            override fun onDismissed(snackbar: Snackbar, event: Int) {
                super.onDismissed(snackbar, event)
            }
        })
        // the deletion becomes permanent unless undone within 5 seconds
        // A pending deletion is made permanent now before the next one is scheduled.
        if(taskRunning){
            // Both callers invoke this from runOnUiThread, and runOnUiThread runs at once when
            // already on the UI thread, so the earlier deletion is made permanent here and
            // taskRunning is already false on the next check.
            task.run()
        }
        if(!taskRunning){
            // A new task captures this call's imam, number and mMulti, so each pending deletion
            // makes permanent or undoes only its own entry.
            task = object : TimerTask() {
                override fun run() {
                    Log.d(TAG,"Del Permanent")

                    // When the timer fires, run is on the Timer thread, so the work is posted to
                    // the UI thread.
                    mainActivity.runOnUiThread {
                        doUndo = false
                        // After the permanent delete succeeds the list is cleared and reloaded
                        // from MainActivity.
                        mainActivity.delPermanenPenanda(
                                mImam,mNoHDt, mMulti,
                                object : CallbackContext() {
                                    override fun success() {
                                        mainActivity.runOnUiThread {
                                            Log.d(TAG, "Dismises..")
                                            clearItem()
                                            mainActivity.loadListPenanda(this@FragmentPenanda)
                                        }
                                    }
                                })

                        // Cancels and drops the Timer that ran this task, so the next showSnackBar
                        // creates a new one.
                        taskRunning = false
                        timer!!.cancel();
                        timer!!.purge();
                        timer = null;
                        taskRunning = false
                    }

                }

                // Overridden so that cancelling the task also restores the entry through
                // undoDelPenanda and reloads the list.
                override fun cancel(): Boolean {
                    Log.d(TAG,"Cancel Del Permanent")
                    mainActivity.runOnUiThread {
                        mainActivity.undoDelPenanda(
                                mImam,mNoHDt,
                        object: CallbackContext() {
                            override fun success() {
                                mainActivity.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        mainActivity.loadListPenanda(this@FragmentPenanda)
                                    }
                                })
                            }
                        }
                        );
                    }
                    // Returning the base result keeps the usual TimerTask rule: the task will not
                    // run after this.
                    return super.cancel()
                }
            }
            // The Timer is null after a task ran or was undone, so a new one is made before
            // scheduling.
            if (timer == null) {
                timer = Timer();
            }
            // 5000 ms is the undo window, matching the long snackbar shown below.
            timer!!.schedule(task, 5000);
            taskRunning = true
        }
        snackbar.show()
    }

    fun showProgress(show: Boolean){
    }

    /**
     * Same save as hiding: replaces the stored selection with the currently tagged rows and
     * finishes the action mode.
     */
    override fun onPause() {
        super.onPause()
        try {
            userLocalData.clearPenanda();

            var oSelected = JSONObject()
            for (i in 0..linearLayout.childCount - 1) {
                val linearParent: ViewGroup = linearLayout.getChildAt(i) as ViewGroup
                val itemSelected = linearParent.getChildAt(0).getTag()
                if (itemSelected == true) {
                    val itemTag = linearParent.getTag() as JSONObject
                    oSelected.put(itemTag.getString("imam") + "_" + itemTag.getInt("NoHdt"), itemTag)
                }
            }
            userLocalData.storePenandaTemp(oSelected)
            if (mActionMode != null)
                mActionMode!!.finish()

        }catch(e: Exception){
            e.printStackTrace();
        }

    }

    /**
     * With a filter active, the filter placeholder is added whatever the row count; otherwise the
     * empty-list row is added only when the list has no rows.
     */
    fun setEmptyRow(){
        if(mainActivity.mFilterAktif){
            setEmptyRowFilter()
            return
        }
        if(linearLayout.childCount == 0){
            val mi = JSONObject()
            val inflater: LayoutInflater = mainActivity.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view: View = inflater.inflate(R.layout.menu_item, null)
            val title: TextView = view.findViewById(R.id.mi_title)
            val subtitle: TextView = view.findViewById(R.id.mi_subtitle)
            val initial: TextView = view.findViewById(R.id.mi_initial)
            val circle: ImageView = view.findViewById(R.id.mi_circle)
            title.text = getString(R.string.belum_ada_sorotan)
            subtitle.text = getString(R.string.info_blm_sorotan)
            initial.text = "NA";
            initial.setTextColor(resources.getColor(R.color.ufuq_neutral_500))
            circle.setImageResource(R.drawable.circle_na)
            linearLayout.addView(view)
        }

    }

    /**
     * Hides the list and shows the empty-search panel; the refresh listener and tvKembali undo
     * this.
     */
    fun emptySearch(){
        if(viewEmptySearch != null){
            viewEmptySearch!!.visibility = View.VISIBLE;
        }
        if(frameLayout != null){
            frameLayout!!.visibility = View.GONE
        }
    }



    /**
     * Drives the contextual toolbar that appears while rows are selected; it reaches the
     * fragment's rows and counters directly as an inner class.
     */
    inner class ActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.context_menu, menu)
            return true
        }

        /**
         * Returns false because the menu does not change after creation.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        /**
         * Only the delete item is handled; any other item returns false so the click is left to
         * the system.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {

            var bl:Boolean = false;
            try{
                if(item.itemId == R.id.menu_delete){

                    fromActionMode = false ;
                    try{
                        // Sized by totalSelected, so it relies on the count matching the number of
                        // rows tagged true.
                        var delParent = arrayOfNulls<View>(totalSelected)
                        var index = -1;
                        for(i in 0..getLinearLayout().childCount - 1){

                            val linearParent:ViewGroup = getLinearLayout().getChildAt(i) as ViewGroup;
                            val itemSelected = linearParent.getChildAt(0).getTag()
                            Log.d(TAG,"Tag "+itemSelected)
                            if(itemSelected != null){
                                if(itemSelected as Boolean){
                                    index++;
                                    delParent[index] = linearParent
                                }
                            }

                        }

                        // Collects each selected row's JSON record for a single bulk delete call.
                        var arrSelected = JSONArray()
                        for (i in delParent.indices) {
                            val mTag = delParent[i]!!.tag
                            arrSelected.put(mTag);
                        }



                        // The count is copied first because mode.finish() below runs
                        // onDestroyActionMode, which resets totalSelected to zero before the async
                        // callback fires.
                        var totalDeleted = totalSelected;
                        mainActivity.delMultiPenanda(arrSelected, object: SQLiteCallback(){
                            override fun success() {
                                mainActivity.runOnUiThread{
                                    try{
                                        doUndo = false
                                        totalSelected = 0
                                        // remove row
                                        var newData = JSONArray();
                                        // The rows stay on screen until the database call
                                        // succeeds, then are removed in one pass.
                                        for (i in delParent.indices) {
                                            getLinearLayout().removeView(delParent[i])
                                        }

                                        // Empty imam and 0 with mMulti true make the scheduled
                                        // permanent deletion a bulk one.
                                        showSnackBar(""+totalDeleted+"  Sorotan berhasil dihapus","",0, true)
                                    }catch(e: Exception){
                                        Log.d(TAG,e.message!!)
                                    }
                                }
                            }
                        })

                    }catch(e:Exception){
                        e.printStackTrace();
                    }

                    // Finishing ends the mode and returns the rows to the unselected look.
                    mode.finish()
                    bl = true;
                }
            }catch(e:Exception){
                e.printStackTrace();
            }
            return bl

        }

        /**
         * Clears checkbox visuals on every selected row, but resets tags only while the fragment
         * is resumed and visible, so a mode ended by hiding or pausing keeps tags that
         * onHiddenChanged can use to rebuild the selection.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            Log.d(TAG,"Destroy Action Mode")
            if(totalSelected > 0){
                totalSelected = 0;
                for(i in 0..getLinearLayout().childCount - 1){
                    val mvg: ViewGroup = getLinearLayout().getChildAt(i) as ViewGroup
                    val mSelected = mvg.getChildAt(0).tag
                    if(mSelected != null){
                        if(mSelected as Boolean){
                            var rlCheckBox:RelativeLayout = mvg.findViewById(R.id.rlCheckBox)
                            var ivInitial:RelativeLayout = mvg.findViewById(R.id.ivInitial)
                            rlCheckBox.visibility = View.GONE;
                            ivInitial.visibility = View.VISIBLE;
                            mvg.getChildAt(0).setBackgroundResource(R.drawable.bottom_border)
                            if (isResumed && !isHidden) {
                                mvg.getChildAt(0).tag = false
                            }
                        }
                    }
                }
            }

            // Clears the field so updateActionMode starts a new mode next time a row is selected.
            setMActionMode(null)
        }

    }
}
