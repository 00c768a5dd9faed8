/*
 * Shows the hadiths of one book in a swipeable ViewPager2 with one FragmentKitab page per hadith
 * number, and keeps MainActivity's title, position and subtitle in step with the visible page.
 * onCreateView reads the arguments "totalHadits", "imam" and "nohadits", builds the adapter and
 * registers a page callback. On page selection the callback updates the activity and runs noLaen
 * to fetch the alternate numbering. While scrolling it restarts a 5-second timer that records the
 * last-read hadith locally, in the activity and on the server. The timer task posts its work to
 * the handler created at the end of onCreateView, and onHiddenChanged restarts or cancels the same
 * timer.
 */
package com.talberex.hadits

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject

class FragmentHaditsPreviewer : Fragment() {
    val TAG: String = "HaditPreviewer"

    /**
     * Besides supplying pages, the adapter keeps an array of the pages it created, which the
     * scroll callback, updateFont, hideSelection and onResume read.
     */
    private var mAppSectionsPagerAdapter2: AppSectionsPagerAdapter2? = null
    private var mViewPager2: ViewPager2? = null

    /**
     * Holds at most one pending last-read task; every restart cancels the previous one first, and
     * onDestroy and hiding the fragment cancel it too.
     */
    var timer: Timer? = null

    /**
     * Created on the main thread in onCreateView; TimerTask.run executes on the Timer's own
     * thread, so the activity and UI work is posted through this handler.
     */
    var handler: Handler? = null
        private set

    /**
     * One-based number of the hadith on screen, always page position + 1.
     */
    var noHadits:Int = 0

    private var totalHadits:Int = 0
    var imam: String? = null
        private set

    private var judul: String = ""
    private var mainActivity: MainActivity? = null

    private var mNamaKitab = ""

    private var sqLiteTransaction: SQLiteTransaction? = null

    private var localView: View? = null

    /**
     * Stays empty unless the user is logged in; it is sent as the first value of every read
     * report.
     */
    private var email = ""

    fun getActivity_2(): MainActivity? = mainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is not retained across configuration changes and is rebuilt with its
        // activity.
        retainInstance = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending last-read task so it cannot fire after the fragment is gone.
        timer?.cancel()
        localView = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView: View = inflater.inflate(R.layout.fragment_hadits_previewer, container, false)

        try {
            // If the host is not a MainActivity, the cast throws, the catch below logs it, and the
            // view is returned without an adapter.
            mainActivity = activity as MainActivity
            mainActivity!!.showLoading()
            // Requires a non-null activity database; noLaen runs its queries through this
            // transaction object.
            sqLiteTransaction = SQLiteTransaction(mainActivity!!.database!!)

            arguments.let { safeArgs ->

                localView = rootView
                // Bundle.getInt gives 0 for a missing key; totalHadits becomes the page count and
                // also the size of the adapter's page array.
                totalHadits = safeArgs!!.getInt("totalHadits")
                imam = safeArgs.getString("imam")

                mViewPager2 = rootView.findViewById(R.id.hadits_viewpager)

                if (mainActivity!!.userLocalData!!.userLoggedIn)
                    email = mainActivity!!.userLocalData!!.loggedUser.username

                mAppSectionsPagerAdapter2 = AppSectionsPagerAdapter2(
                    this, totalHadits, imam
                )

                mViewPager2!!.adapter = mAppSectionsPagerAdapter2

                val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

                    // currentFragment is the page last seen in onPageScrolled, and scrollCounter
                    // counts scroll callbacks since the last scroll-state change.
                    private var currentFragment: FragmentKitab? = null
                    private var scrollCounter = 0

                    override fun onPageSelected(position: Int) {
                        try {
                            // Positions start at 0, so position 4 shows hadith 5.
                            noHadits = position + 1
                            Log.d(TAG, "PageSelected Viewer " + imam + ":" + noHadits)
                            mainActivity!!.setImam(imam)
                            mainActivity!!.setNoHadits(noHadits)
                            mainActivity!!.setHaditsPosition(totalHadits, noHadits)
                            mainActivity!!.ErrorLog("trackdadhe3", imam + noHadits)
                            mainActivity!!.setTitle((MainActivity.haditsSetting[imam] as DataBuku).judul + " - " + noHadits)
                            mainActivity!!.imam = imam
                            mainActivity!!.noHadits = noHadits

                            // The alternate-number lookup finishes asynchronously and then sets
                            // the activity subtitle.
                            noLaen(imam!!, noHadits)


                        } catch (e: Exception) {
                            Log.d(TAG, e.message!!)
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        // Every state change resets the counter, so the divider reset in
                        // onPageScrolled needs more than two scroll callbacks within one state.
                        scrollCounter = 0
                        when (state) {
                            ViewPager2.SCROLL_STATE_IDLE, ViewPager2.SCROLL_STATE_SETTLING -> {
                                if (currentFragment != null) {
                                    // hide selected divider
                                    currentFragment!!.hideDivider()
                                }
                            }
                        }
                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                        try {
                            // The page array has totalHadits entries, and only indices below size
                            // - 1 are tracked; with 10 hadiths, positions 0 to 8 pass and position
                            // 9 is skipped.
                            if (position < mAppSectionsPagerAdapter2!!.listFragmentKitab!!.size - 1) {

                                // The entry is null until the adapter has created the fragment for
                                // that position.
                                currentFragment =
                                    mAppSectionsPagerAdapter2!!.listFragmentKitab[position]

                                // From the third callback since the last state change, the page's
                                // divider is shown again and its text selection is cleared.
                                scrollCounter++

                                if (currentFragment != null && (scrollCounter > 2)) {
                                    // reset selected divider
                                    currentFragment!!.showDivider()

                                    currentFragment!!.removeSelection()
                                }

                                // Each scroll callback cancels and reschedules the task, so the
                                // last-read record is written only after 5000 ms without further
                                // scrolling.
                                if (currentFragment != null) {
                                    if (timer != null) {
                                        timer?.cancel()
                                        timer = null
                                    }
                                    timer = Timer()
                                    timer?.schedule(object : TimerTask() {
                                        override fun run() {
                                            Log.d(
                                                TAG,
                                                "PageSelected addLastRead " + imam + ":" + noHadits
                                            )
                                            // imam and noHadits are read when the runnable
                                            // executes, not when it was scheduled, so the page
                                            // showing at that moment is the one recorded.
                                            handler!!.post(Runnable {
                                                Log.d(
                                                    TAG,
                                                    "PageSelected addLastRead " + imam + ":" + noHadits
                                                )
                                                val dateFormat: DateFormat =
                                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                val todayObj = Calendar.getInstance().time

                                                // The read is recorded with a local timestamp in
                                                // user data, then in the activity, on the server,
                                                // and as an analytics event.
                                                mainActivity!!.userLocalData!!.addLastRead(
                                                    imam!!,
                                                    noHadits,
                                                    dateFormat.format(todayObj)
                                                )

                                                mainActivity!!.addLastRead(imam, noHadits, null)

                                                insertbacahadits(imam, noHadits)
                                                mainActivity!!.gaLogEvent(
                                                    "Buka",
                                                    imam,
                                                    "" + noHadits,
                                                    "",
                                                    ""
                                                )

                                                // Clearing the field after firing lets the next
                                                // scroll create a fresh Timer.
                                                if (timer != null)
                                                    timer?.cancel()
                                                timer = null
                                            })
                                        }
                                    }, 5000)
                                }
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "error paging")
                        }

                    }
                }

                // The callback is registered before the initial setCurrentItem, so a jump to any
                // page other than the first also goes through onPageSelected.
                mViewPager2!!.registerOnPageChangeCallback(onPageChangeCallback)

                noHadits = safeArgs.getInt("nohadits")
                mainActivity!!.imam = imam
                mainActivity!!.noHadits = noHadits
                // Page index is nohadits - 1, so nohadits 1 opens page 0 without animation.
                mViewPager2!!.setCurrentItem(safeArgs.getInt("nohadits") - 1, false)
                mainActivity!!.setHaditsPosition(totalHadits, noHadits)

                // This Timer has no task yet and is replaced on the first scroll; the handler
                // created next must exist before any timer task fires.
                timer = Timer()
                handler = Handler()

                mainActivity!!.setTitle((MainActivity.haditsSetting[imam] as DataBuku).judul + " - " + safeArgs.getInt("nohadits"))
            }
        }catch (e: Exception){
            Log.d(TAG, "exception : "+e.message)
        }

        return rootView
    }

    //region Log

    //untuk melihat terakhir kali hadits di buka
    fun insertbacahadits(imam: String?, hadits: Int) {
        // Reports a hadith read in the background to "/bacahadist/" with email, imam, number and a
        // URL whose path is imam then number; the response is ignored.
        val serverSearchRequest = ServerSearchRequest(requireContext())

        val buka = "https://hadits.example/" + imam + "/" + hadits

        val params = JSONArray()

        params.put(email)
        params.put(imam)
        params.put(hadits)
        params.put(buka)


        serverSearchRequest.CallDataInBackground(params, "/bacahadist/", object : CallbackContext() {
            override fun success(result: JSONObject?) {
            }
        })

    }
    //endregion

    fun updateFont(font: String?, size: Int, mode: Int) {
        // The current page is looked up first by the "android:switcher:<pager id>:<index>" tag; if
        // no fragment carries that tag, the adapter's page array is used instead.
        val activePage = childFragmentManager.findFragmentByTag(
            "android:switcher:" + R.id.hadits_viewpager + ":" + mViewPager2!!
                .currentItem
        ) as FragmentKitab?
        if (activePage != null) {
            activePage.updateFont(font, size, mode)

            //untuk font size yang berbeda
            if ((mViewPager2!!.currentItem + 1) < totalHadits - 1) {
                // The next page is refreshed only when currentItem + 1 < totalHadits - 1; with 10
                // hadiths and current index 7, page 8 is updated, but from index 8 the test 9 < 9
                // fails.
                val nextPage = childFragmentManager.findFragmentByTag(
                    "android:switcher:" + R.id.hadits_viewpager + ":" + (mViewPager2!!
                        .currentItem + 1)
                ) as FragmentKitab?
                if (nextPage != null) {
                    nextPage.updateFont(font, size, mode)
                }
            }
        } else {
            // Fallback path: the page comes from the adapter array and may be null if that
            // position was never created.
            val currentPage = mAppSectionsPagerAdapter2!!.getActivePage(mViewPager2!!.currentItem)
            if (currentPage != null) {
                currentPage.updateFont(font, size, mode)
            }

            //untuk font size yang berbeda
            if ((mViewPager2!!.currentItem + 1) < totalHadits - 1) {
                val nextPage = mAppSectionsPagerAdapter2!!.getActivePage(mViewPager2!!.currentItem + 1)
                if (nextPage != null) {
                    nextPage.updateFont(font, size, mode)
                }
            }
        }
    }

    /**
     * Looks up rows with nohdt equal to the given number in the table named mapping_ followed by
     * the imam value. It then formats the alternate numbers with their source name and sets the
     * text as both the activity's noLaen and its subtitle.
     */
    fun noLaen(imamNoLaen: String, noHdt: Int) {

        var params = JSONArray()
        params.put(noHdt)

        if (sqLiteTransaction != null) {
            sqLiteTransaction!!.executeSql(
                "select * from mapping_"+imamNoLaen+" where  nohdt = ? ", params, object : SQLiteCallback() {
                    override fun success(result: JSONObject?) {
                        Log.d("initag", "Search No Lain")

                        // The result callback touches activity views, so its work is moved onto
                        // the UI thread.
                        mainActivity!!.runOnUiThread(kotlinx.coroutines.Runnable {
                            try {

                                if (result != null) {

                                    // With a non-null but empty "rows" array, noLain stays empty
                                    // and the subtitle is cleared.
                                    var noLain = ""
                                    mainActivity!!.ErrorLog("trackdadhesub", "3")
                                    val alamiyah = getString(R.string.versi_alamiyah)
                                    if (!result.isNull("rows")) {
                                        val rows = result.getJSONArray("rows")
                                        if (rows != null && rows.length() > 0) {
                                            // Only the first row's IdSumber picks the source name
                                            // shown for the whole list.
                                            val idSumber = rows.getJSONObject(0).getInt("IdSumber")
                                            // A source id missing from dataSumber throws here; the
                                            // catch logs it and the subtitle is left unchanged.
                                            val sumber = mainActivity!!.dataSumber!![idSumber]!!
                                            var nomornya = ""
                                            // Numbers are joined with ", "; NoMapping values "12"
                                            // and "13" give "12, 13".
                                            for (z in 0 until rows.length()) {
                                                if (z > 0) nomornya += ", "
                                                nomornya += rows.getJSONObject(z)
                                                    .getString("NoMapping")

                                            }

                                            val infoversi = getString(R.string.info_versi)
                                            noLain = getString(R.string.title_nolain, nomornya, sumber)
                                        }
                                        mainActivity!!.setNoLaen(noLain)
                                        mainActivity!!.setSubtitle(noLain)
                                    } else {
                                        mainActivity!!.ErrorLog("trackdadhesub", "4")
                                    }
                                }
                            } catch (e: Exception) {
                                mainActivity!!.ErrorLog("trackdadhesub", "5")
                                Log.d("initag", e.message ?: "error")
                            }
                        })
                    }
                })
        }
        // run is called on the same transaction object after executeSql, with a null argument.
        if (sqLiteTransaction != null) {
            sqLiteTransaction!!.run(null)
        }

    }

    /**
     * Clears the text selection on the visible page only, using the same tag-first, array-second
     * lookup as updateFont; called when the fragment is hidden.
     */
    fun hideSelection(){
        val activePage = childFragmentManager.findFragmentByTag(
            "android:switcher:" + R.id.hadits_viewpager + ":" + mViewPager2!!
                .currentItem
        ) as FragmentKitab?
        if (activePage != null) {
            activePage.removeSelection()
        } else {
            val currentPage = mAppSectionsPagerAdapter2!!.getActivePage(mViewPager2!!.currentItem)
            if (currentPage != null) {
                currentPage.removeSelection()
            }
        }
    }

    /**
     * Restores the title from the current imam and noHadits and shows the bottom navigation.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "Resume change hadit Previewer ")
        try {

            mainActivity!!.setTitle(
                (MainActivity.haditsSetting[imam] as DataBuku).judul + " - " + noHadits
            )
            mainActivity!!.showBottomNavigation()

            val currentItem = mViewPager2!!.currentItem

            // The wait message appears only when the current index is not below the page array's
            // size.
            if (currentItem < mAppSectionsPagerAdapter2!!.listFragmentKitab.size) {
                val currentFragment = mAppSectionsPagerAdapter2!!.listFragmentKitab[currentItem]
            } else {
                mainActivity!!.showMessage(getString(R.string.app_name_v2), "Masih proses loading data. Silakan tunggu sampai progress bar berhenti.")
            }
        }catch(e:Exception){
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "Pause change hadit Previewer ")
    }

    /**
     * When shown, restores the title, hides the bottom navigation and restarts the 5-second
     * last-read timer. That task records locally and on the server, not through the activity or
     * analytics as the scroll path does. When hidden, it cancels the timer and clears the page
     * selection.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        try{
            if (!hidden) {
                mainActivity!!.setTitle(
                    (MainActivity.haditsSetting[imam] as DataBuku).judul + " - " + noHadits
                )
                // Unlike onResume, this hides the bottom navigation.
                mainActivity!!.hideBottomNavigation()

                val currentItem = mViewPager2!!.currentItem

                val currentFragment = mAppSectionsPagerAdapter2!!.listFragmentKitab[currentItem]
                if (timer != null) {
                    timer?.cancel()
                    timer = null
                }
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        Log.d(TAG, "PageSelected addLastRead " + imam + ":" + noHadits)
                        handler!!.post(Runnable {
                            Log.d(TAG, "PageSelected addLastRead " + imam + ":" + noHadits)
                            val dateFormat: DateFormat =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            val todayObj = Calendar.getInstance().time

                            mainActivity!!.userLocalData!!.addLastRead(
                                imam!!,
                                noHadits,
                                dateFormat.format(todayObj)
                            )

                            insertbacahadits(imam, noHadits)

                            // Resets the field after firing so later calls start from a fresh
                            // Timer.
                            if (timer != null)
                                timer?.cancel()
                            timer = null
                        })
                    }
                }, 5000)
            } else {
                if (timer != null) {
                    timer?.cancel()
                    timer = null
                }
                hideSelection()
            }
        }catch(e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Provides one FragmentKitab per hadith, each with arguments "nohadits" (position + 1) and
     * "imam", and remembers each created page by position so the host fragment can reach the live
     * instance.
     */
    class AppSectionsPagerAdapter2 (fragment: Fragment, totalHadits: Int, imam: String?) : FragmentStateAdapter(fragment) {

        /**
         * One slot per hadith, all null until createFragment fills them.
         */
        val listFragmentKitab = arrayOfNulls<FragmentKitab>( totalHadits )

        private val imam = imam
        private val mPages = totalHadits



        override fun getItemCount(): Int = mPages

        override fun createFragment(position: Int): Fragment {
            val fragment: FragmentKitab = FragmentKitab()
            val args = Bundle()
            args.putInt("nohadits", position + 1)
            args.putString("imam", imam)
            fragment.arguments = args

            // A page created again for the same position overwrites the slot; nothing in this
            // adapter clears a slot.
            listFragmentKitab[position] = fragment

            return fragment
        }

        /**
         * Returns null for a position not yet created and throws for one outside 0 to totalHadits
         * - 1.
         */
        fun getActivePage(currentPosition: Int): FragmentKitab? {
            return listFragmentKitab[currentPosition]
        }

    }

}
