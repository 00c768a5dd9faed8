/*
 * Drives the app's home page. It wires the search box with book suggestions and a language menu,
 * nine collection cards, last-read rows, arbain entries, daily picks, podcasts, playlist and
 * greeting-card sections and a tabbed trending list, and it runs the podcast mini player in a
 * bottom sheet. Most data comes from MainActivity through callbacks that write back into this
 * fragment's fields and containers. reloadData, gated by the ready flag, rebuilds the last-read
 * part and starts getTrending, whose fetches also start the other section loads. Playback state is
 * shared with the activity (mediaPlayer, playingAudio, audioChange, mSelectedListAudio), while
 * timerTask here polls the player and sendMsgToUI copies its position to the sheet and to the
 * activity's compact player.
 */
package com.talberex.hadits

import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.example.android.common.logger.Log
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talberex.hadits.api.ApiClient
import com.talberex.hadits.api.ApiInterface
import com.talberex.hadits.api.RemoteRepository
import com.talberex.hadits.api.response.DataPopulerKartuUcapan
import com.talberex.hadits.api.response.DataPopulerKartuUcapanResponse
import com.talberex.hadits.api.response.DataPopulerPodcast
import com.talberex.hadits.api.response.DataPopulerPodcastResponse
import com.talberex.hadits.api.response.DataPopulerPoster
import com.talberex.hadits.api.response.DataPopulerPosterResponse
import com.talberex.hadits.api.response.DataPopulerText
import com.talberex.hadits.api.response.DataPopulerTextResponse
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Query values sent to /getPopulerData, indexed like the trending tabs in getTrending: 0 text, 1
 * poster, 2 greeting card, and any other index podcast, matching the branches in
 * preProcessTrending and getDataPopuler.
 */
val optionDataPopular = listOf<String>(
    "text",
    "poster",
    "kartu ucapan",
    "podcast",
)

class FragmentMain : Fragment() {
    // Assigned in onCreateView; as a lateinit it throws if read before that, which is what the
    // init block tests with isInitialized.
    lateinit var mainActivity: MainActivity
    // view
    private var mBtnClose: ImageView? = null
    private var mPosterWindow: PopupWindow? = null
    private var mTrendingContainer: LinearLayout? = null
    private var mJudulPlaylist: TextView? = null
    private lateinit var mTitlePlayer: TextView
    private lateinit var gridViewAdapter: PlaylistHeaderAdapter
    // Current mini-player sheet. Each showMiniPlayer call replaces it with a new dialog; the
    // completion listener, the player menu and the share and read actions dismiss it.
    private var mBottomSheetMiniPlayer: BottomSheetDialog? = null
    // Sheet opened by popupArbain, kept so its open action can dismiss it after navigating.
    private var mBottomDialogArbain: BottomSheetDialog? = null
    private var bgPLListBG = IntArray(50)
    // Gradient chosen for each arbain row, indexed by row, so getData and addArbain can pick one
    // that differs from the row before; onCreateView resets it to 43 slots.
    private var bgArbain = IntArray(43)
    private lateinit var mSeekBar: AppCompatSeekBar
    private lateinit var mDuration: TextView
    private lateinit var mPosition: TextView
    private var animDrawable5: AnimationDrawable? = null
    // Segment of the playing podcast that the sheet currently shows. showMiniPlayer starts it at
    // the first segment, and scrolling, seeking and the polling updates move it. The read and
    // share actions take imam, no_hadits and content from it.
    lateinit var selectedItemPodcast: JSONObject
    // These flags become true when the matching callback has delivered data; the more links for
    // arbain, podcasts, greeting cards and playlists ignore taps until then.
    var arbainLoad = false
    var podcastLoad = false
    var posterLoad = false
    var greetingLoad = false
    var playListLoad = false
    var mCariHadits: TextInputEditText? = null
        private set
    var outlineCariHadits: TextInputLayout? = null
        private set
    lateinit var rvSearch: RecyclerView
    private lateinit var adapterTrending: AdapterTrending
    internal var allLoaded = false
    // These two flags are raised while a notification-driven open or play is in progress and are
    // exposed through the getters and setters below.
    private var adaNotifPlaylist = false
    private var adaNotifPodcast = false
    // Arbain rows built by getData from the arbain list; updateArbain walks it and randomize
    // shuffles it in place.
    private var listArbain: ArrayList<HaditsItem>? = null
    var gridViewAdapterposter: PosterCardAdapter? = null
    lateinit var adapterPagerArbain: AdapterPagerArbain
    lateinit var mContainerArbain: ConstraintLayout
    private var rvTrending: RecyclerView? = null
    var mContainer: LinearLayout? = null
        private set
    private lateinit var mViewPager: RecyclerView
    // Drawable shown as the search field's end icon, kept in step with bahasa by the language
    // menu.
    private var iconEnd = 0
    // Makes getPilihan request the daily picks at most once per fragment instance, although
    // getDataPopuler calls it on every trending fetch.
    private var isPilihanLoaded = false
    // Until this is true, reloadData returns right after setting the title. onCreateView, onResume
    // and dbReady set it once MainActivity reports its databases loaded.
    private var ready = false
    lateinit var cardSearch: CardView
    lateinit var mNext: LinearLayout
    lateinit var imgNext: ImageView
    private lateinit var imgPodcast: ImageView
    lateinit var imgBack: ImageView
    var userLocalData: UserLocalData? = null
        private set
    // Gradient per daily-pick row, indexed by the row's position; onCreateView replaces it with 14
    // slots.
    var bgContent = IntArray(31)
    // Gradient per last-read row; reloadData replaces it with 32 slots before each rebuild.
    var bgLastReadContent = IntArray(31)
    var mGreetingContainer: LinearLayout? = null
        private set
    // Filled from the logged-in user's username and passed as the email argument of insertShare
    // and shareView; stays empty for guests.
    var email = ""
        private set
    // Language code sent with every search (id, arb or eng), chosen in the end-icon menu.
    var bahasa = "id"
        private set
    private var dialogInternet: Dialog? = null
    private lateinit var mBacaPodcast: LinearLayout
    private lateinit var mLastReadLoad: LinearLayout
    private lateinit var mArbainLoad: LinearLayout
    private lateinit var mHaditsPilihanLoad: LinearLayout
    var mLastReadContainer: LinearLayout? = null
        private set
    private lateinit var mShimmerPodcast: ShimmerFrameLayout
    private var gridViewGreet: GridView? = null
    var listHaditsArbain: JSONArray? = null
    var mArbainContainer: LinearLayout? = null
        private set
    // Trending lists cached per tab, at most ten entries each; a non-empty list is redrawn without
    // another request when its tab is picked again.
    private val listPopulerHadits: ArrayList<DataPopulerText> = ArrayList()
    private val listPopulerGaleri: ArrayList<DataPopulerPoster> = ArrayList()
    private val listPopulerKartuUcapan: ArrayList<DataPopulerKartuUcapan> = ArrayList()
    private val listPopulerPodcast: ArrayList<DataPopulerPodcast> = ArrayList()
    private var layoutHaditsTematik: LinearLayout? = null
    var mListPoster: JSONArray? = null
    private var layoutHaditsPilihan: LinearLayout? = null
    private var layoutHaditsArbain: LinearLayout? = null
    private var mTrendingload: LinearLayout? = null
    private var mBukuContainer: LinearLayout? = null
    private var mBukuContainer2: LinearLayout? = null
    private var mBukuContainer3: LinearLayout? = null
    private lateinit var mMoreLast: TextView
    private var mViewUpdate: LinearLayout? = null
    lateinit var mBack: LinearLayout
    lateinit var mNavigation: LinearLayout
    private var layoutTrending: LinearLayout? = null
    private var mSeekInTouch = false
    private var mContainerLayout: LinearLayout? = null
    private var mLlUpdate: LinearLayout? = null
    private var mPL1: LinearLayout? = null
    private lateinit var mPodcastContainer: LinearLayout
    private var mPause: ImageView? = null
    private lateinit var mAudioPlaylist: ImageView
    private var layoutPodcastHadits: LinearLayout? = null
    private lateinit var mSelectedPodcast: HaditsItem
    private lateinit var mSharePodcast: LinearLayout
    private lateinit var mShareWaPodcast: LinearLayout
    var gridViewposter: GridView? = null
        private set
    var mPosterLoadingCard: HorizontalScrollView? = null
        private set
    private var layoutKartuUcapan: LinearLayout? = null
    private var layoutGaleriHadits: LinearLayout? = null
    private var mPLContainer: LinearLayout? = null
    var mPlaylistContainer: LinearLayout? = null
        private set
    var listPlaylistHadits = JSONObject()
    private val stop = AtomicBoolean(false)
    lateinit var viewPager2: ViewPager2
    // Podcast segments keyed by playlist id as a string, stored by GetPodcastCallback and read by
    // playPodcast.
    var listPodcastHadits = JSONObject()
    // Timer that polls the media player. checkMusicPlaying replaces it, and playback completion,
    // the stop action and a change of track cancel it.
    private var timerTask: Timer? = null
    // Playlist id, category and audio file of the last notification-driven open or play, kept for
    // the getters below.
    private var idPlaylistNotif = ""
    private var catPlaylistNotif = ""
    private var audioNotif = ""

    // At construction onCreateView has not run yet, so timerTask is taken from the activity only
    // when mainActivity is already set; otherwise it stays null until checkMusicPlaying creates
    // one.
    init {
        if (::mainActivity.isInitialized) timerTask = mainActivity?.getTimerTask()
    }

    // Remote config held by the App application object; the fragment must be attached for
    // activity!! to succeed.
    fun getRemoteConfig(): HaditsRemoteConfig = (activity!!.application as App).getRemoteConfig()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The theme is set before inflating so the layout resolves its attributes against
        // AppThemeMaterial.
        requireContext().setTheme(R.style.AppThemeMaterial)
        val view = inflater.inflate(R.layout.fragment_main2, container, false)
        try {

            setHasOptionsMenu(true)
            mContainer = view.findViewById<View>(R.id.mContainerHadits) as LinearLayout
            rvTrending = view.findViewById<View>(R.id.rv_trending) as RecyclerView?
            gridViewGreet = view.findViewById<View>(R.id.gridViewgreet) as GridView
            gridViewposter = view.findViewById<View>(R.id.gridViewposter) as GridView
            mBukuContainer = view.findViewById<View>(R.id.mBukuContainer) as LinearLayout
            mBukuContainer2 = view.findViewById<View>(R.id.mBukuContainer2) as LinearLayout
            mBukuContainer3 = view.findViewById<View>(R.id.mBukuContainer3) as LinearLayout
            mLastReadContainer = view.findViewById<View>(R.id.mLastReadContainer) as LinearLayout
            mArbainContainer = view.findViewById<View>(R.id.mContainerArbain) as LinearLayout
            layoutTrending = view.findViewById<View>(R.id.layoutTrending) as LinearLayout?
            layoutHaditsPilihan = view.findViewById<View>(R.id.layoutHaditsPilihan) as LinearLayout?
            layoutGaleriHadits = view.findViewById<View>(R.id.layourGaleriHadits) as LinearLayout?
            layoutHaditsTematik = view.findViewById<View>(R.id.layoutHaditsTematik) as LinearLayout?
            layoutPodcastHadits = view.findViewById<View>(R.id.layoutPodcastHadits) as LinearLayout?
            layoutKartuUcapan = view.findViewById<View>(R.id.layoutKartuUcapan) as LinearLayout?
            layoutHaditsArbain = view.findViewById<View>(R.id.layoutHaditsArbain) as LinearLayout?

            mJudulPlaylist = view.findViewById<View>(R.id.mJudulPlaylist) as TextView?

            cardSearch = view.findViewById(R.id.cardSearch)
            rvSearch = view.findViewById(R.id.rvSearch)
            outlineCariHadits = view.findViewById<View>(R.id.outlineCariHadits) as TextInputLayout?
            mCariHadits = view.findViewById<View>(R.id.mCariHadits) as TextInputEditText?

            mViewUpdate = view.findViewById<View>(R.id.viewUpdate) as LinearLayout?
            mBtnClose = view.findViewById<View>(R.id.btnClose) as ImageView?
            mLlUpdate = view.findViewById<View>(R.id.llUpdate) as LinearLayout?

            mainActivity = activity as MainActivity

            // Closing the update banner also marks it closed on the activity, so reloadData stops
            // asking isAdaUpdate to show it.
            mBtnClose!!.setOnClickListener {
                mViewUpdate!!.visibility = View.GONE
                mainActivity!!.infoUpgradeClosed = true
            }

            mLlUpdate!!.setOnClickListener {
                mainActivity!!.activePage = "update" //masuk ke halaman update
            }


            // Logged-in users get their username stored as email for share logging; guests keep
            // the empty string.
            if (mainActivity!!.userLocalData!!.userLoggedIn) {
                email = mainActivity!!.userLocalData!!.loggedUser.username

            }

            mContainerLayout = view.findViewById<View>(R.id.container) as LinearLayout?
            mPLContainer = view.findViewById<View>(R.id.mPlaylistContainer) as LinearLayout?
            mTrendingContainer = view.findViewById<View>(R.id.mTrendingContainer) as LinearLayout?

            mPL1 = view.findViewById<View>(R.id.pl1) as LinearLayout?

            mPlaylistContainer = view.findViewById<View>(R.id.mContainerPlaylist) as LinearLayout?
            mGreetingContainer = view.findViewById<View>(R.id.mContainerGreeting) as LinearLayout?

            cariHadits()

            resources.getDimensionPixelSize(R.dimen.spaceInPixels)
            // The loading placeholders use AnimationDrawable backgrounds. Each one is started here
            // with a 10 ms fade-in and a 2000 ms fade-out per frame, except the trending one at
            // mTrendingload, which is only stored and is started and stopped by
            // animationLoadingTrending.
            mLastReadLoad = view.findViewById(R.id.lastReadLoad)
            val animDrawable10 = mLastReadLoad!!.background as AnimationDrawable
            animDrawable10.enterFadeDuration = 10
            animDrawable10.exitFadeDuration = 2000
            animDrawable10.start()

            val animDrawable11 = mPL1!!.background as AnimationDrawable
            animDrawable11.enterFadeDuration = 10
            animDrawable11.exitFadeDuration = 2000

            animDrawable11.start()

            mArbainLoad = view.findViewById(R.id.arbainLoad)
            val animDrawable12 = mArbainLoad!!.background as AnimationDrawable
            animDrawable12.enterFadeDuration = 10
            animDrawable12.exitFadeDuration = 2000
            animDrawable12.start()

            mTrendingload = view.findViewById(R.id.mTrendingLoad)
            animDrawable5 = mTrendingload!!.background as AnimationDrawable

            mHaditsPilihanLoad = view.findViewById(R.id.haditsPilihanLoad)
            mPodcastContainer = view.findViewById(R.id.mContainerPodcast)
            mPosterLoadingCard =
                view.findViewById(R.id.mPosterLoading)

            val animDrawable14 = mHaditsPilihanLoad!!.background as AnimationDrawable
            animDrawable14.enterFadeDuration = 10
            animDrawable14.exitFadeDuration = 2000
            animDrawable14.start()

            mBukuContainer?.removeAllViews()
            // This fragment's own UserLocalData instance: reloadData reads login state and the
            // one-time sync flags from it, while search paging and history go through
            // mainActivity.userLocalData.
            userLocalData = UserLocalData(context)


            // addHaditsPilihan writes bgContent[i] for each daily-pick index, so these 14 slots
            // bound the rows it can colour.
            bgContent = IntArray(14)
            bgArbain = IntArray(43)

            view.findViewById<TextView>(R.id.moreHadits).apply {
                this.setOnClickListener {
                    mainActivity!!.activePage = "galeryHadits"
                }
            }

            // Hands the poster list delivered by the poster callback to the activity before
            // opening the poster gallery.
            view.findViewById<TextView>(R.id.morePoster)
                .setOnClickListener {
                    mainActivity!!.listPoster = mListPoster!!
                    mainActivity!!.activePage = "galeryPoster"

                }

            // The link text decides the target. reloadData sets it to start_read when there is no
            // last-read entry, which sends the user to the books page; otherwise the link opens
            // the last-read gallery.
            mMoreLast = view.findViewById(R.id.moreLast)
            mMoreLast!!.setOnClickListener {
                if (mMoreLast!!.text == getString(R.string.start_read)) {
                    mainActivity!!.activePage = "buku" //masuk ke halaman buku
                } else {
                    mainActivity!!.activePage = "galeryLastRead"
                }
            }

            // The more links below do nothing until their section's load flag is set by its
            // callback.
            view.findViewById<TextView>(R.id.moreArbain)
                .setOnClickListener {
                    if (arbainLoad) {
                        mainActivity!!.activePage = "galeryArbain"
                    }
                }

            view.findViewById<TextView>(R.id.morePlaylistHeader)
                .setOnClickListener {
                    if (playListLoad) {

                        mainActivity!!.activePage = "moreplaylist"
                    }
                }

            view.findViewById<TextView>(R.id.morePodcast).setOnClickListener {
                if (podcastLoad) {
                    mainActivity!!.activePage = "morepodcast"
                }
            }

            view.findViewById<TextView>(R.id.moreGreeting).setOnClickListener {
                if (greetingLoad) {
                    mainActivity!!.activePage = "moregreeting"
                }
            }

            mAudioPlaylist = view.findViewById(R.id.mAudioPlaylist)


            // The activity's poster list is cleared here and refilled when the poster callback
            // arrives.
            mainActivity!!.listPoster = JSONArray()

            mBukuContainer?.removeAllViews()

            // Nine cards, three per row; the second argument picks mBukuContainer, mBukuContainer2
            // or mBukuContainer3.
            addBuku("bukhari", 1)
            addBuku("muslim", 1)
            addBuku("abudaud", 1)
            addBuku("tirmidzi", 2)
            addBuku("nasai", 2)
            addBuku("ibnumajah", 2)
            addBuku("malik", 3)
            addBuku("ahmad", 3)
            addBuku("darimi", 3)

            // Empty podcast and greeting structures, so the activity holds valid objects until the
            // callbacks replace them.
            mainActivity!!.mListPodcast = JSONObject("{playlist : [], hadits : [] }")
            mainActivity!!.mListGreetingCard = JSONArray("[]")
            // onCreateView runs on the main thread, so this block runs at once. If the activity's
            // databases are already loaded the page fills now; otherwise dbReady or onResume fill
            // it later.
            mainActivity!!.runOnUiThread {
                if (mainActivity!!.alldbLoaded) {
                    ready = true
                    reloadData()
                }
            }

            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.removeCallbacksAndMessages(null)
            // Logs the home page view one second after the view is created, if the activity is
            // set.
            mainHandler.postDelayed({
                if (mainActivity != null) {
                    mainActivity!!.logger("v_halaman_home", "view")
                }
            }, 1000)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return view
    }

    // Builds the no-internet dialog only when none is showing, so a second call while it is open
    // does nothing.
    private fun popUpNoInternetAccess(){
        try {
            if (dialogInternet == null || !dialogInternet!!.isShowing){

                dialogInternet = Dialog(requireContext(), R.style.AlertDialogTheme).apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                }
                dialogInternet?.setContentView(R.layout.popup_no_internet_access)
                dialogInternet?.setCanceledOnTouchOutside(false)
                dialogInternet?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialogInternet?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                dialogInternet?.window?.setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                dialogInternet?.show()

                val btnOk       = dialogInternet!!.findViewById<TextView>(R.id.btnOk)
                val btnTryAgain = dialogInternet!!.findViewById<TextView>(R.id.btnTryAgain)

                // OK turns on offline mode in the activity and hides the server-backed sections;
                // later connectivity checks then go straight to offlineMode instead of this
                // dialog.
                btnOk.setOnClickListener {
                    mainActivity.setOfflineMode(true)
                    offlineMode()
                }

                // Try again shows the sections and restarts getTrending, which runs connectivity
                // again and reopens this dialog if the network is still missing.
                btnTryAgain.setOnClickListener {
                    dialogInternet?.dismiss()
                    dialogInternet = null
                    showHideLayout(true)
                    getTrending()
                }
            }
        }catch (E:Exception){
            E.printStackTrace()
        }
    }

    // Closes the dialog and hides every section listed in showHideLayout; the book cards and
    // last-read rows stay visible.
    private fun offlineMode(){
        dialogInternet?.dismiss()
        dialogInternet = null
        showHideLayout(false)
    }


    // Wires the search box. searchValue is a local captured by every listener below and kept
    // current by the text watcher, so each search path reads the text as last typed.
    private fun cariHadits(){

        var searchValue = ""

        iconEnd = R.drawable.ic_end_id

        // Clears the field on any focus change, both when entering it and when leaving it.
        mCariHadits?.setOnFocusChangeListener { _, _ ->
            mCariHadits?.setText("")
        }

        // search
        val listKitab: ArrayList<String> = arrayListOf("", "bukhari", "muslim", "abudaud", "tirmidzi", "nasai", "ibnumajah", "malik", "ahmad", "darimi")

        // Position 0, the empty name, searches all books; positions 1 to 9 restrict the search to
        // listKitab[i]. The branches also differ in paging (page 1 versus 0), in fromFilter and
        // setValueSearch, and in whether resetFilter runs before or after searchHadits.
        val searchListAdapter = SearchListAdapter(mainActivity, listKitab, "", object : OnItemClickListener {
            override fun onItemClick(i: Int) {

                hideKeyboard()
                val query = searchValue

                // Example: tapping position 2 sets selectedSuggestion to muslim, stores the query
                // in search history and searches starting at page 1.
                if (i != 0) {
                    mainActivity.fromFilter = false
                    mainActivity.pageCari   = 1

                    mCariHadits?.clearFocus()
                    mainActivity.userLocalData.setPageList(1)

                    mainActivity.selectedSuggestion = listKitab[i]
                    mainActivity.userLocalData.addSearch(query)
                    mainActivity.resetFilter()
                    mainActivity.searchHadits(query, "", bahasa)
                }else{
                    mainActivity.pageCari = 0

                    mainActivity.userLocalData.setPageList(0)

                    mainActivity.selectedSuggestion = ""
                    mainActivity.userLocalData.addSearch(searchValue)
                    mCariHadits?.clearFocus()
                    mainActivity.setValueSearch(query)
                    mainActivity.searchHadits(query, "", bahasa)
                    mainActivity.resetFilter()
                }

            }

        })

        rvSearch.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = searchListAdapter
        }


        // The keyboard action runs the same unrestricted search, with the same steps, as position
        // 0 of the suggestion list. Returning false leaves the action event unconsumed.
        mCariHadits?.setOnEditorActionListener { v, actionId, event ->

            hideKeyboard()
            val query = searchValue

            mainActivity.pageCari = 0

            mainActivity.userLocalData.setPageList(0)
            mainActivity.userLocalData.addSearch(searchValue)

            mainActivity.selectedSuggestion = ""
            mCariHadits!!.clearFocus()

            mainActivity.setValueSearch(query)
            mainActivity.searchHadits(query, "", bahasa)
            mainActivity.resetFilter()

            return@setOnEditorActionListener false
        }



        // keeps searchValue in step with the typed text
        mCariHadits?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit filters the suggestion list with the typed text.
            override fun afterTextChanged(s: Editable?) {
                searchValue = s.toString()
                searchListAdapter.filter.filter(searchValue)
            }
        })



        // With text present, the end icon clears the field; on an empty field it opens the
        // language menu.
        outlineCariHadits?.setEndIconOnClickListener { view ->

            if (mCariHadits?.text?.isNotEmpty() == true) {

                mCariHadits?.setText("")

            } else {

                showFilterPopuo(view)
            }
        }
    }

    // Each menu choice sets the end icon and the language code together; unknown items return
    // false and change nothing.
    private fun showFilterPopuo(view: View) {

        val popuo = PopupMenu(requireContext(), view)
        popuo.menuInflater.inflate(R.menu.bahasa, popuo.menu)

        popuo.setOnMenuItemClickListener {menu ->

            when(menu.itemId) {


                R.id.menuId -> {

                    iconEnd = R.drawable.ic_end_id
                    setIconEnd()
                    bahasa = "id"

                    true
                }

                R.id.menuAr -> {

                    iconEnd = R.drawable.ic_end_ar
                    setIconEnd()
                    bahasa = "arb"

                    true
                }

                R.id.menuEn -> {

                    iconEnd = R.drawable.ic_end_en
                    setIconEnd()
                    bahasa = "eng"

                    true
                }

                else -> false
            }

        }
        popuo.show()
    }

    internal fun setIconEnd() {
        outlineCariHadits?.endIconDrawable = resources.getDrawable(iconEnd)
    }

    // Three outcomes: no network and not offline shows the dialog; no network in offline mode
    // hides the server-backed sections; network present clears offline mode but leaves section
    // visibility unchanged.
    internal fun connectivity(){

        if (!mainActivity.isNetworkAvailable()){

            if (!mainActivity.getOfflineMode()){
                popUpNoInternetAccess()
            }else{
                offlineMode()
            }
        }else{
            mainActivity.setOfflineMode(false)
        }
    }

    // Toggles all server-backed sections together; GONE removes them from the layout, so the
    // remaining content moves up.
    private fun showHideLayout(show:Boolean){
        layoutTrending?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutHaditsPilihan?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutGaleriHadits?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutHaditsTematik?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutPodcastHadits?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutKartuUcapan?.visibility = if (show) {View.VISIBLE} else {View.GONE}
        layoutHaditsArbain?.visibility = if (show) {View.VISIBLE} else {View.GONE}
    }

    // Arbain, posters and daily picks are requested through the activity with callbacks bound to
    // this fragment; runOnUiThread keeps each request on the main thread even when it is triggered
    // from a network callback.
    fun getListArbain (){
        mainActivity.runOnUiThread {

            mainActivity.getListArbain(ListArbainCallback (this))

        }
    }

    fun getListPoster(){
        mainActivity.runOnUiThread {

            mainActivity.getListPoster(ListPosterCallback(this))
        }
    }

    fun getListPilihan(){
        // Billing is initialised before the daily picks are requested.
        mainActivity.initBilling()
        mainActivity.runOnUiThread {

            mainActivity.getListHaditsHarian(ListPilihanCallback (this))
        }
    }

    // Fetches one trending hadith's translation in two awaited steps: reference data for imam and
    // nohdt, then a POST to /showReferensiStandard. It parses the hasil string into DataContent
    // and writes the first translation into contentView. Any failure, including a null imam or
    // nohdt, is caught and leaves the text empty.
    private suspend fun bindTrendingHadits(contentView: TextView, dataPopulerText: DataPopulerText?) {
        var textContent = ""
        val remoteRepository = RemoteRepository(
            mainActivity!!,
            ApiClient.getClient(mainActivity!!).create(ApiInterface::class.java)
        )

        try {
            val jsonObject = RemoteRepository.FetchDataShowReferensi(dataPopulerText?.imam!!, dataPopulerText.nohdt!!).await()
                ?.let { remoteRepository.postJSONInBackground("/showReferensiStandard", it, "POST").await() }
            if (jsonObject != null) {
                val hasil = jsonObject.getString("hasil")
                val tipe = object : TypeToken<DataContent>() {}.type
                val dataContent = Gson().fromJson<DataContent>(hasil, tipe)
                mainActivity!!.logger("dapat konten data item", "dapatd " + dataContent.ar)
                val contentList = dataContent.ar
                if (!contentList.isNullOrEmpty()) {
                    // Turns each literal backslash-n pair into a line break and starts a new line
                    // before the list markers a. to f., so x a. y b. z gets a break before a. and
                    // before b.; the result then passes through Html.fromHtml.
                    textContent = contentList[0].tr?.replace("\\n", " \n")?.replace("a. ", " \na. ")
                        ?.replace("b. ", " \nb. ")?.replace("c. ", " \nc. ")
                        ?.replace("d. ", " \nd. ")?.replace("e. ", " \ne. ")
                        ?.replace("f. ", " \nf. ")
                        ?.let { Html.fromHtml(it, 0).toString() } ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Selected state and tooltip are set even when the text stayed empty.
        contentView.isSelected = true
        contentView.text = textContent
        contentView.tooltipText = textContent
    }

    // Rebuilds the tab strip on each call, starting at tab 0, and loads that tab; the network
    // check runs first.
    fun getTrending() {
        connectivity()
        // Local to this call and captured by the click listener. Tab labels are positional, so
        // label i shows data for optionDataPopular[i].
        var selectedTrending = 0
        // Labels shown in the tabs; the server query comes from optionDataPopular
        val listTrending = ArrayList<String>().apply {
            add("Hadits")
            add("Galeri")
            add(getString(R.string.greeting))
            add("Podcast")
        }

        // The adapter highlights tab 0 at start; a click updates its selected index and redraws
        // the strip before loading that tab.
        adapterTrending = AdapterTrending(selectedTrending, listTrending)
        rvTrending?.adapter = adapterTrending
        rvTrending?.isClickable = true
        rvTrending?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // One repository instance serves every request made from this tab strip.
        val remoteRepository = RemoteRepository(requireContext(), ApiClient.getClient(requireContext()).create(ApiInterface::class.java))

        adapterTrending.setOnClickListener(object : AdapterTrending.OnClickListener {
            override fun onClick(element: Int) {
                adapterTrending.setSelectedIndex(element)
                adapterTrending.notifyDataSetChanged()
                selectedTrending = element
                preProcessTrending(element, remoteRepository, optionDataPopular[selectedTrending])
            }
        })

        preProcessTrending(selectedTrending, remoteRepository, optionDataPopular[selectedTrending])
    }

    // Shows the loading placeholder and clears the container, then either redraws the cached list
    // for the tab or fetches it. A tab whose fetch returned nothing keeps an empty cache and is
    // fetched again each time it is picked.
    private fun preProcessTrending(index: Int, remoteRepository: RemoteRepository, querySearch: String) {
        mainActivity?.ErrorLog("trackdmtdname", "trending $index size ${listPopulerHadits.size}")
        animationLoadingTrending(true)

        mTrendingContainer?.removeAllViews()
        when (index) {
            0 -> {
                if (listPopulerHadits.isEmpty()) getDataPopuler(remoteRepository, querySearch, index) else setTrendingHadits(listPopulerHadits)
            }
            1 -> {
                if (listPopulerGaleri.isEmpty()) getDataPopuler(remoteRepository, querySearch, index) else setTrendingGaleri(listPopulerGaleri)
            }
            2 -> {
                if (listPopulerKartuUcapan.isEmpty()) getDataPopuler(remoteRepository, querySearch, index) else setTrendingKartuUcapan(listPopulerKartuUcapan)
            }
            else -> {
                if (listPopulerPodcast.isEmpty()) getDataPopuler(remoteRepository, querySearch, index) else setTrendingPodcast(listPopulerPodcast)
            }
        }
    }

    // Each call starts the trending request and also the loads for daily picks (once only),
    // posters, podcasts, playlist header, greeting cards and arbain, so those sections refresh
    // whenever a trending tab is fetched.
    private fun getDataPopuler(remoteRepository: RemoteRepository, querySearch: String, selectedTrending: Int) {
        try {
            val dataSendValue = JSONArray().apply { put(querySearch) }
            getPilihan()
            getListPoster()
            getPodcast()
            getPlaylistHeader()
            getGreetingCard()
            getListArbain()
            mainActivity!!.serversearchRequest!!.CallDataInBackground(dataSendValue, "/getPopulerData", object : CallbackContext() {
                override fun success(JSONObject: JSONObject?) {
                    super.success(JSONObject)
                    mainActivity?.ErrorLog("trackdmtdname", "dapat 1")
                    JSONObject?.let { jsonObject ->
                        mainActivity!!.ErrorLog("trackdpoplardata", "ini $jsonObject")
                        // result is a JSON string, parsed with the response class for the tab that
                        // made the request, captured here as selectedTrending.
                        val datapopuler = jsonObject.getString("result")
                        mainActivity!!.ErrorLog("trackdpoplardata", "pertama $datapopuler")
                        mainActivity!!.ErrorLog("trackdpoplardata", "berapa $selectedTrending")
                        when (selectedTrending) {
                            0 -> {
                                listPopulerHadits.clear()
                                val dataPopulerText = Gson().fromJson(datapopuler, DataPopulerTextResponse::class.java)
                                // The text, poster and greeting tabs keep the first ten entries in
                                // server order.
                                dataPopulerText.dataPopuler?.take(10)?.let { listTerakhir ->
                                    for (list in listTerakhir) {
                                        val item = DataPopulerText(
                                            count = list?.count,
                                            id = list?.id,
                                            imam = list?.imam,
                                            nohdt = list?.nohdt
                                        )
                                        listPopulerHadits.add(item)
                                    }
                                }
                                // Drawn at once for the tab that made the request, replacing
                                // whatever the container shows.
                                setTrendingHadits(listPopulerHadits)
                            }
                            1 -> {
                                listPopulerGaleri.clear()
                                val dataPopulerPoster = Gson().fromJson(datapopuler, DataPopulerPosterResponse::class.java)
                                dataPopulerPoster.dataPopuler?.take(10)?.let { listTerakhir ->
                                    for (list in listTerakhir) {
                                        val item = DataPopulerPoster(
                                            id = list?.id,
                                            imam = list?.imam,
                                            jumlahLihat = list?.jumlahLihat,
                                            no = list?.no,
                                            url = list?.url,
                                            urlCf = list?.urlCf
                                        )
                                        listPopulerGaleri.add(item)
                                    }
                                }
                                setTrendingGaleri(listPopulerGaleri)
                            }
                            2 -> {
                                listPopulerKartuUcapan.clear()
                                val dataPopulerPoster = Gson().fromJson(datapopuler, DataPopulerKartuUcapanResponse::class.java)
                                dataPopulerPoster.dataPopuler?.take(10)?.let { listTerakhir ->
                                    for (list in listTerakhir) {
                                        val item = DataPopulerKartuUcapan(
                                            id = list?.id,
                                            imam = list?.imam,
                                            jumlahLihat = list?.jumlahLihat,
                                            kategori = list?.kategori,
                                            nohdt = list?.nohdt,
                                            poster = list?.poster,
                                            tgl = list?.tgl,
                                            urlCf = list?.urlCf
                                        )
                                        listPopulerKartuUcapan.add(item)
                                    }
                                }
                                setTrendingKartuUcapan(listPopulerKartuUcapan)
                            }
                            else -> {
                                listPopulerPodcast.clear()
                                val dataPopulerPoster = Gson().fromJson(datapopuler, DataPopulerPodcastResponse::class.java)
                                // Podcasts are filtered rather than cut: entries without an audio
                                // file are skipped and collection stops at ten, so ten playable
                                // podcasts can come from more than ten entries.
                                dataPopulerPoster.dataPopuler?.let { listTerakhir ->
                                    for (list in listTerakhir) {
                                        if (list?.fileAudio != null && listPopulerPodcast.size < 10) {
                                            val item = DataPopulerPodcast(
                                                fileAudio = list?.fileAudio,
                                                id = list?.id,
                                                idPl = list?.idPl,
                                                jumlahLihat = list?.jumlahLihat,
                                                playlist = list?.playlist,
                                                playlistCover = list?.playlistCover,
                                                podcastCover = list?.podcastCover
                                            )
                                            listPopulerPodcast.add(item)
                                        }
                                    }
                                }
                                setTrendingPodcast(listPopulerPodcast)
                            }
                        }
                    }
                }

                // On failure the placeholder stops and connectivity is rechecked, which may open
                // the no-internet dialog. The cache for this tab stays empty, so the next pick of
                // the tab retries.
                override fun error(error: String?) {
                    super.error(error)
                    connectivity()
                    animationLoadingTrending(false)
                    mainActivity!!.ErrorLog("trackdpoplardata", "gagal $error")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Draws one numbered row per entry, starting at 1. Count, book title and number are set at
    // once, and the translation arrives later from a coroutine per row. getBuku must know the imam
    // or the !! throws.
    private fun setTrendingHadits(listPopulerHadits: List<DataPopulerText?>?) {
        animationLoadingTrending(false)
        mTrendingContainer?.removeAllViews()
        if (listPopulerHadits != null) {
            var index = 1
            for (hadits in listPopulerHadits) {
                val view = (mainActivity!!.applicationContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.item_trending_hadits, null)

                val contentLayout = view.findViewById<LinearLayout>(R.id.container_item)
                val number = view.findViewById<TextView>(R.id.tv_nomor)
                val content = view.findViewById<TextView>(R.id.tv_content)
                val viewTimes = view.findViewById<TextView>(R.id.tv_dilihat)
                val imam = view.findViewById<TextView>(R.id.tv_imam)

                // Bottom padding of 24 dp in pixels; at density 2.0 that is 48 px (see
                // convertdptopx).
                contentLayout.setPadding(0, 0, 0, convertdptopx(24))
                // Tapping opens the kitab page at that hadith, with number 0 when nohdt is
                // missing.
                contentLayout.setOnClickListener {
                    mainActivity!!.logger("v_trending_hadits", "view")
                    mainActivity!!.openFrom = "trending hadits"
                    mainActivity!!.imam = hadits?.imam
                    mainActivity!!.noHadits = hadits?.nohdt?.toInt() ?: 0
                    mainActivity!!.activePage = "kitab"
                }

                number.text = "$index"
                // Each row gets its own coroutine on the main dispatcher. The awaited calls inside
                // suspend it without blocking the UI, and rows can fill in any order.
                CoroutineScope(Dispatchers.Main).launch {
                    bindTrendingHadits(content, hadits)
                }

                // Example label: a count of 42 gives 42x followed by the views string; a missing
                // count shows 0x.
                viewTimes.text = "${hadits?.count ?: 0}x ${mainActivity!!.applicationContext.getString(R.string.views)}"
                val buku = mainActivity!!.getBuku(hadits?.imam)
                imam.text = "${mainActivity!!.applicationContext.getString(R.string.HR)}. ${buku!!.judul} ${hadits?.nohdt}"
                ceknamebuk(buku.judul.toString(), imam)
                index++
                mTrendingContainer?.addView(view)
            }
        }
    }

    // Guarded by isPilihanLoaded, so repeated trending fetches request the daily picks only once.
    private fun getPilihan() {
        if (!isPilihanLoaded) {
            isPilihanLoaded = true
            getListPilihan()
        }
    }

    // Poster and greeting-card rows share one layout; a tap opens the image through showPoster2
    // with its source tag, URLs, imam and number.
    private fun setTrendingGaleri(list: MutableList<DataPopulerPoster?>?) {
        animationLoadingTrending(false)
        mTrendingContainer?.removeAllViews()
        var i = 1
        list?.forEach { p: DataPopulerPoster? ->
            val item = (mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_trending_poster, null)
            val containerItem = item.findViewById<View>(R.id.container_item) as LinearLayout
            val tvNomor = item.findViewById<View>(R.id.tv_nomor) as TextView
            val imgPoster = item.findViewById<View>(R.id.img_poster) as ImageView
            val tvDilihat = item.findViewById<View>(R.id.tv_dilihat) as TextView
            val tvImamNo = item.findViewById<View>(R.id.tv_imam_no) as TextView
            containerItem.setPadding(0, 0, 0, convertdptopx(24))
            containerItem.setOnClickListener {
                mainActivity!!.logger("v_trending_galeri", "view")
                mainActivity!!.showPoster2(
                    "trending poster",
                    p?.url ?: "",
                    p?.urlCf ?: "",
                    p?.imam ?: "",
                    p?.no.toString(),
                )
            }
            tvNomor.text = i.toString()
            tvDilihat.text = p?.jumlahLihat.toString() + "x " + mainActivity!!.applicationContext.getString(R.string.views)
            val b = mainActivity!!.getBuku(p?.imam)
            tvImamNo.text = "" + mainActivity!!.applicationContext.getString(R.string.HR) + ". " + b!!.judul + " " + p?.no
            Glide.with(requireContext()).load(p?.url ?: "?quality=10").centerCrop().into(imgPoster)
            i++
            mTrendingContainer?.addView(item)
        }
    }

    private fun setTrendingKartuUcapan(list: MutableList<DataPopulerKartuUcapan?>?) {
        animationLoadingTrending(false)
        mTrendingContainer?.removeAllViews()
        var i = 1
        list?.forEach { ucapan: DataPopulerKartuUcapan? ->
            val item = (mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_trending_poster, null)
            val containerItem = item.findViewById<View>(R.id.container_item) as LinearLayout
            val tvNomor = item.findViewById<View>(R.id.tv_nomor) as TextView
            val imgPoster = item.findViewById<View>(R.id.img_poster) as ImageView
            val tvDilihat = item.findViewById<View>(R.id.tv_dilihat) as TextView
            val tvImamNo = item.findViewById<View>(R.id.tv_imam_no) as TextView
            containerItem.setPadding(0, 0, 0, convertdptopx(24))
            containerItem.setOnClickListener {
                mainActivity!!.logger("v_trending_kartu_ucapan", "view")
                mainActivity!!.showPoster2(
                    "trending kartu ucapan",
                    ucapan?.poster ?: "",
                    "",
                    ucapan?.imam ?: "",
                    ucapan?.nohdt.toString(),
                )
            }
            tvNomor.text = i.toString()
            tvDilihat.text = ucapan?.jumlahLihat.toString() + "x " + getString(R.string.views)
            val b = mainActivity!!.getBuku(ucapan?.imam)
            tvImamNo.text = "" + getString(R.string.HR) + ". " + b!!.judul + " " + ucapan?.nohdt
            Glide.with(requireContext()).load(ucapan?.poster ?: "?quality=10").centerCrop().into(imgPoster)
            i++
            mTrendingContainer?.addView(item)
        }
    }

    // Rows start without a listen label or play action. Each row asks the activity for its
    // playlist segments, and TrendingPodcastCallback adds both only when segments and an audio
    // file exist.
    private fun setTrendingPodcast(list: MutableList<DataPopulerPodcast?>?) {
        animationLoadingTrending(false)
        mTrendingContainer?.removeAllViews()
        var i = 1
        list?.forEach { pp: DataPopulerPodcast? ->
            val item = (mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_trending_podcast, null)
            val containerItem = item.findViewById<LinearLayout>(R.id.container_item)
            val tvNomor = item.findViewById<View>(R.id.tv_nomor) as TextView
            val imgPoster = item.findViewById<View>(R.id.img_poster) as ImageView
            val tvDilihat = item.findViewById<View>(R.id.tv_dilihat) as TextView
            val tvTitle = item.findViewById<View>(R.id.tv_title) as TextView
            val tvDengarkan = item.findViewById<View>(R.id.tv_dengarkan) as TextView
            val imgPlay = item.findViewById<View>(R.id.img_play) as ImageView
            containerItem.setPadding(0, 0, 0, convertdptopx(24))

            mainActivity!!.getPlaylistHadits(pp?.idPl ?: 0, this.TrendingPodcastCallback(tvDengarkan, imgPlay, this, pp, containerItem))
            tvNomor.text = i.toString()
            tvDilihat.text = pp?.jumlahLihat.toString() + "x " + mainActivity!!.applicationContext.getString(R.string.listens)
            tvTitle.text = pp?.playlist
            i++

            // shown only when a playlist cover exists; the image loaded is the podcast cover
            if (pp?.playlistCover != null) {
                imgPoster.visibility = View.VISIBLE
                Glide.with(requireContext()).load("https://cdn.app-host.example/cover/podcast/" + pp.podcastCover).signature(ObjectKey(0)).into(imgPoster)
            }

            mTrendingContainer?.addView(item)
        }
    }

    // Shows and starts the trending placeholder animation, or hides and stops it; every
    // setTrending function and the failure path turn it off.
    private fun animationLoadingTrending(load: Boolean) {
        if (load) {
            mTrendingload?.visibility = View.VISIBLE
            animDrawable5?.setEnterFadeDuration(10)
            animDrawable5?.setExitFadeDuration(2000)
            animDrawable5?.start()
        } else {
            mTrendingload?.visibility = View.GONE
            animDrawable5?.stop()
        }
    }

    // The notification flag is true only while the category is set and the page switched, then it
    // is cleared; a failure is shown as an alert instead of being thrown.
    fun openGreetingCards(cat: String) {
        catPlaylistNotif = cat.toString()
        adaNotifPlaylist = true
        try {
            mainActivity!!.setMKategoriGreetingCard(cat.toString())
            mainActivity!!.setActivePage("galeryGreetingCard")
        } catch (e: Exception) {
            mainActivity!!.showAlert("Greeting Cards", e.toString())
        }
        adaNotifPlaylist = false
    }

    // Opens the playlist gallery for a playlist named by a notification; a non-numeric id makes
    // toInt throw, and the error is shown as an alert.
    fun openPlaylist(idPlaylist: String, cat: String) {
        idPlaylistNotif = idPlaylist.toString()
        catPlaylistNotif = cat.toString()
        adaNotifPlaylist = true
        try {
            val playlist: JSONObject = JSONObject()
            playlist.put("id", idPlaylistNotif)
            playlist.put("cat", catPlaylistNotif)

            mainActivity!!.setSelectedlaylistId(idPlaylistNotif.toInt())
            mainActivity!!.setSelectedListPlaylist(playlist)
            mainActivity!!.setActivePage("galeryplaylistnew")
        } catch (e: Exception) {
            mainActivity!!.showAlert("playlist", e.toString())
        }
        adaNotifPlaylist = false
    }

    fun getCatPlaylistNotif(): String {
        return catPlaylistNotif
    }

    fun getAdaNotifPodcast(): Boolean {
        return adaNotifPodcast
    }

    fun setAdaNotifPodcast(adaNotifPodcast: Boolean) {
        this.adaNotifPodcast = adaNotifPodcast
    }

    fun getAdaNotifPlaylist(): Boolean {
        return adaNotifPlaylist
    }

    fun setAdaNotifPlaylist(adaNotifPlaylist: Boolean) {
        this.adaNotifPlaylist = adaNotifPlaylist
    }

    fun getIdPlaylistNotif(): String {
        return idPlaylistNotif
    }

    fun getAudioNotif(): String {
        return audioNotif
    }

    // Plays a podcast named by a notification, using the segments stored under its playlist id,
    // which are null when that playlist has not loaded yet. Title and cover are left empty, and
    // adaNotifPodcast is cleared only when no exception occurs.
    fun playPodcast(idPlaylist: String, file_audio: String) {
        audioNotif = file_audio.toString()
        idPlaylistNotif = idPlaylist.toString()
        adaNotifPodcast = true

        if (listPlaylistHadits != null) {
            try {
                // The activity's progress indicator is hidden before playback is set up.
                mainActivity!!.hideProgress()
                var trackList = listPodcastHadits!!.optJSONArray(idPlaylistNotif)
                playMp3("https://cdn.app-host.example/audio/playlist/" + audioNotif, trackList, "", "")
                adaNotifPodcast = false
            } catch (e: Exception) {
                e.printStackTrace()
                mainActivity!!.showToast("Playlist $idPlaylistNotif:$e:$listPodcastHadits")
            }
        }
    }

    // Requests the podcast list; GetPodcastCallback stores it and draws the rows.
    fun getPodcast() {
        mainActivity!!.runOnUiThread {
            mainActivity!!.getPodcast(this.GetPodcastCallback(this))
        }
    }

    // Requests the playlist header data and fills the activity's playlist card with its horizontal
    // list, title, description and picture. The card is hidden when the activity has no list view
    // or the list is empty.
    fun getPlaylistHeader() {
        mainActivity!!.runOnUiThread {
            mainActivity!!.getPlaylistHeader(
                object : CallbackPlaylist() {
                    override fun success(data: JSONObject) {
                        try {
                            mainActivity!!.runOnUiThread {
                                val mRvPlaylistHorizontal = mainActivity!!.mRvPlaylistHorizontal
                                val mIvImagePlayerList = mainActivity!!.mIvImagePlayerList
                                mainActivity!!.mIvImagePlayerList?.setClipToOutline(true)
                                val mPlaylistName = mainActivity!!.mPlaylistName
                                val mCard = mainActivity!!.mMPlayerlistContainer
                                val mPlaylistDesc = mainActivity!!.mPlaylistDesc

                                if (mRvPlaylistHorizontal != null&& data.optJSONArray("list").length()>0) {
                                    mRvPlaylistHorizontal.layoutManager = LinearLayoutManager(
                                        mainActivity,
                                        LinearLayoutManager.HORIZONTAL,
                                        false
                                    )
                                    val adapter = AdapterPlaylistHorizontal(
                                        mainActivity,
                                        data.optJSONArray("list")
                                    )
                                    mRvPlaylistHorizontal.adapter = adapter
                                    if(mPlaylistName!=null){
                                        mPlaylistName.text =data.optString("title")
                                    }
                                    if(mPlaylistDesc!=null){
                                        mPlaylistDesc.text = data.optString("desc")
                                    }
                                    if(mIvImagePlayerList!=null){
                                        // The picture uses the first list-picture key, unless the
                                        // other key holds a value longer than five characters,
                                        // which then takes precedence.
                                        var imagePictureUrl = data.optString("spotify_list_picture")
                                        if (data.optString("apple_list_picture").length > 5) {
                                            imagePictureUrl =
                                                data.optString("apple_list_picture")
                                        }
                                        // Both transforms are applied in order: crop to the view,
                                        // then round the corners by 15 px.
                                        Glide.with(this@FragmentMain)
                                            .load(imagePictureUrl).apply(
                                                RequestOptions().transform(
                                                    MultiTransformation(
                                                        CenterCrop(), RoundedCorners(15)
                                                    )
                                                )
                                            )
                                            .into(mIvImagePlayerList)
                                    }



                                    mCard?.visibility=View.VISIBLE
                                } else {
                                    mCard?.visibility=View.GONE
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
        }
    }
    // Same flow as getPlaylistHeader for the greeting-card section, with its own views and a 48 px
    // corner radius.
    fun getGreetingCard() {
        mainActivity!!.runOnUiThread {
            mainActivity!!.getGreetingCards(
                object : CallbackGreeting() {
                    override fun success(data: JSONObject) {
                        try {
                            mainActivity!!.runOnUiThread {
                                val mRvPlaylistHorizontal =
                                    mainActivity!!.mRvGreetingCardHorizontal
                                val mIvImagePlayerList =
                                    mainActivity!!.mIvImageGreetingCardList
                                val mPlaylistName = mainActivity!!.mGreetingCardName
                                val mPlaylistDesc = mainActivity!!.mGreetingCardDesc
                                val mCard = mainActivity!!.mMGreetingcardContainer
                                if (mRvPlaylistHorizontal != null && data.optJSONArray("list").length()>0) {
                                    mRvPlaylistHorizontal.layoutManager = LinearLayoutManager(
                                        mainActivity,
                                        LinearLayoutManager.HORIZONTAL,
                                        false
                                    )
                                    val adapter = AdapterGreetingCardHorizontal(
                                        mainActivity,
                                        data.optJSONArray("list")
                                    )
                                    mRvPlaylistHorizontal.adapter = adapter

                                    if(mPlaylistName!=null){
                                        mPlaylistName.text =data.optString("title")
                                    }
                                    if(mPlaylistDesc!=null){
                                        mPlaylistDesc.text =data.optString("desc")
                                    }
                                    if(mIvImagePlayerList!=null){
                                        // Picture order: the first key if its value is longer than
                                        // five characters, otherwise the second key under the same
                                        // test, otherwise the image view is hidden. In that last
                                        // case Glide still receives the default banner URL.
                                        var imagePictureUrl = getString(R.string.base_api_url)+"/sality/banner/zikr.webp"
                                        if (data.optString("spotify_list_picture").length > 5) {
                                            imagePictureUrl = data.optString("spotify_list_picture")
                                        } else if (data.optString("apple_list_picture").length > 5) {
                                            imagePictureUrl =
                                                data.optString("apple_list_picture")
                                        }else{
                                            mIvImagePlayerList.visibility = View.GONE
                                        }
                                        Glide.with(this@FragmentMain)
                                            .load(imagePictureUrl).apply(
                                                RequestOptions().transform(
                                                    MultiTransformation(
                                                        CenterCrop(), RoundedCorners(48)
                                                    )
                                                )
                                            )
                                            .into(mIvImagePlayerList)
                                    }

                                    mCard?.visibility = View.VISIBLE
                                } else {
                                    mCard?.visibility = View.GONE
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
        }
    }

    // Copies objects from the start of list; both checks stop at index 2, so the result holds at
    // most two posters for any user.
    fun getDataPoster(list: JSONArray): ArrayList<JSONObject?> {
        val posters = ArrayList<JSONObject?>()
        Log.d("POSTER", list.toString())
        for (i in 0 until list.length()) {
            if (!mainActivity!!.isPro && i >= 2) {
                break
            }
            if (mainActivity!!.isPro && i >= 2) {
                break
            }
            posters.add(list.optJSONObject(i))
        }
        return posters
    }

    // Each time the home page is shown again it shows the bottom navigation and reloads its data.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mainActivity!!.showBottomNavigation()
            reloadData()
            mainActivity!!.openFromNatification = true
        }
    }

    // Request 105 returns after the image share started by shareWa. The shared file name is split
    // to log a share event: a path ending in muslim-25.jpg logs muslim and 25. A name without a
    // dash throws, and the exception is only printed.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 105) {
            mPosterWindow?.dismiss()
            try {
                val path = mainActivity!!.posterToShare
                val splitEntire = path.split("/")
                val jpg = splitEntire[splitEntire.size - 1]
                val split = jpg.split("-")
                val muslim = split[0]
                val ayah = split[1].replace(".jpg", "", true)
                mainActivity!!.gaLogEvent("Share ", muslim, "" + ayah, "", "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    // Called once MainActivity's databases are ready; it unlocks reloadData and runs it.
    fun dbReady() {
        ready = true
        reloadData()
    }

    // Rebuilds the last-read rows, starts trending, runs the one-time last-read syncs for
    // logged-in users and checks for an app update. The title is reset on every call, even before
    // the page is ready.
    fun reloadData() {
        try {

            mainActivity!!.title = getString(R.string.app_name_v2)
            mainActivity!!.subtitle = null
            if (!ready || activity == null) return
            mainActivity!!.logs("isGrace " + mainActivity!!.isOnGrace)
            val data = mainActivity!!.lastRead
            mLastReadContainer?.removeAllViews()
            // Rows are read newest first from the end of the array. Example: with five entries
            // fruitsLength is 4, so i=0 reads index 4 and i=1 reads index 3. Non-pro users stop at
            // i=2, and addLastRead attaches only rows 0 and 1 in any case.
            var fruitsLength = data.length() - 1

            bgLastReadContent = IntArray(32)

            mainActivity!!.listLastRead = JSONArray()
            var i = 0
            while (i <= fruitsLength) {
                if (i == 2 && !mainActivity!!.isPro) {
                    break
                }
                val item = data.optJSONObject(fruitsLength - i)
                val imam = item.optString("imam")
                val noHadits = item.optInt("no")
                val tgl = item.optString("tgl")
                addLastRead(imam, noHadits, tgl, i)
                if (i == fruitsLength)
                    break
                i++
            }
            // Once the firstAlert preference is true, trending always loads; while it is false,
            // trending is skipped only when the activity was opened from the splash screen.
            if (!mainActivity!!.applicationContext.getSharedPreferences(
                    "userDetails",
                    Context.MODE_PRIVATE
                )
                    .getBoolean("firstAlert", false)
            ) {
                if (!mainActivity!!.isFromSplash) {
                    getTrending()
                }
            } else {
                getTrending()
            }


            // One-time upload: on the first reload after login with at least two local entries,
            // they are sent with addLastReadMulti. The flag is stored whether or not anything was
            // sent, so having fewer entries at that moment means no upload later.
            if (userLocalData != null && userLocalData!!.userLoggedIn) {
                mainActivity!!.logs("lastread status lastread8 " + userLocalData!!.getBooleanKeyValue("firstSynchLastRead9"))
                if (!userLocalData!!.getBooleanKeyValue("firstSynchLastRead9") && fruitsLength > 0) {
                    mainActivity!!.addLastReadMulti(data, null)
                }
                userLocalData!!.storeKeyValue("firstSynchLastRead9", true)
            }
            if (data.length() == 2) {
                if (mainActivity!!.isPro) {
                }

            }
            // No history gives a placeholder row and the start_read text, which the more link uses
            // to open the books page.
            if (data.length() == 0) {
                addLastReadEmpty(0)
                mMoreLast!!.text = getString(R.string.start_read)
            } else {
                mMoreLast!!.text = getString(R.string.more)
            }

            // One-time download of the account's last-read list. The flag is stored right after
            // the request is issued, whatever its outcome, so the download runs at most once.
            if (userLocalData != null && userLocalData!!.userLoggedIn) {
                if (!userLocalData!!.getBooleanKeyValue("isGetSynchLastRead8")) {

                    mainActivity!!.getLastReadFromServer(object : CallbackContext() {
                        override fun success(result: JSONArray?) {
                            try {
                                val dataLastRead = result!!
                                var fruitsLength = dataLastRead.length() - 1
                                // Server entries are added from the last index down to 0; the rows
                                // are then rebuilt from mainActivity.lastRead with the same
                                // newest-first walk as above.
                                for (i in fruitsLength downTo 0) {
                                    val item = dataLastRead.optJSONObject(i)
                                    mainActivity!!.userLocalData!!.addLastRead(
                                        item.optString("imam"),
                                        item.optInt("no_hdt"),
                                        item.optString("tgl")
                                    )
                                }

                                //isinya hasil last read dr account setelah mendapatkan sync
                                val data = mainActivity!!.lastRead
                                mLastReadContainer?.removeAllViews()
                                fruitsLength = data.length() - 1
                                bgLastReadContent = IntArray(32)
                                mainActivity!!.listLastRead = JSONArray()
                                var i = 0
                                while (i <= fruitsLength) {
                                    if (i == 2 && !mainActivity!!.isPro) {
                                        break
                                    }
                                    val item = data.optJSONObject(fruitsLength - i)
                                    val imam = item.optString("imam")
                                    val noHadits = item.optInt("no")
                                    val tgl = item.optString("tgl")
                                    addLastRead(imam, noHadits, tgl, i)
                                    if (i == fruitsLength)
                                        break
                                    i++
                                }
                                if (data.length() == 2) {
                                    if (mainActivity!!.isPro) {
                                    }
                                }

                                if (data.length() == 0) {
                                    addLastReadEmpty(0)
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                    userLocalData!!.storeKeyValue("isGetSynchLastRead8", true)
                }

            }

            if ((mainActivity!!.isPro || mainActivity!!.isOnGrace) && data.length() > 0 && data.length() < 30) {
            } else if (!mainActivity!!.isPro) {
                data.length()
            }


            // The update banner is checked on each reload until the user closes it.
            mainActivity!!.let {
                if (!it.isInfoUpgradeClosed()) {
                    it.ErrorLog("trackdadheupdate", "ada")
                    it.isAdaUpdate(fragmentMain = this)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    fun viewUpdate(visible: Boolean) {
        if (visible) {
            mViewUpdate!!.visibility = View.VISIBLE
        } else {
            mViewUpdate!!.visibility = View.GONE
        }
    }

    // Marks the page ready once the activity's databases are loaded, then reloads; before that,
    // reloadData only sets the title.
    override fun onResume() {
        super.onResume()
        mainActivity!!.showBottomNavigation()
        if (mainActivity!!.alldbLoaded) {
            ready = true
        }
        reloadData()
    }


    // Builds one collection card. getBuku must know the imam, and the cover comes from a fixed
    // imam-to-drawable mapping; an unlisted imam keeps the layout's image. A tap opens the book
    // info page at hadith 1. A bukuNo other than 1 to 3 builds the card but attaches it nowhere.
    fun addBuku(imam: String, bukuNo: Int) {
        val buku = mainActivity!!.getBuku(imam)!!

        val ll = mainActivity!!.applicationContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val itemLastRead = ll.inflate(R.layout.item_buku, null)
        val mCardContainer = itemLastRead.findViewById<View>(R.id.mCardContainer) as LinearLayout
        val mCover = itemLastRead.findViewById<View>(R.id.mCover) as ImageView
        val mImam = itemLastRead.findViewById<View>(R.id.mImam) as TextView
        val mNomor = itemLastRead.findViewById<View>(R.id.mNomor) as TextView

        mImam.text = buku.getBuku()
        mNomor.text = buku.getJumlahHadits().toString() + " " + getString(R.string.hadits)

        when {
            imam == "tirmidzi" -> mCover.setImageResource(R.drawable.tirmidzi)
            imam == "darimi" -> mCover.setImageResource(R.drawable.darimi)
            imam == "abudaud" -> mCover.setImageResource(R.drawable.abudaud)
            imam == "muslim" -> mCover.setImageResource(R.drawable.muslim)
            imam == "ahmad" -> mCover.setImageResource(R.drawable.ahmad)
            imam == "malik" -> mCover.setImageResource(R.drawable.malik)
            imam == "nasai" -> mCover.setImageResource(R.drawable.nasai)
            imam == "bukhari" -> mCover.setImageResource(R.drawable.bukhari)
            imam == "ibnumajah" -> mCover.setImageResource(R.drawable.ibnumajah)
        }

        mCardContainer.setOnClickListener {
            mainActivity!!.imam = imam
            mainActivity!!.noHadits = 1
            mainActivity!!.openFromNatification = false
            mainActivity!!.setActivePage("infokitab")
        }
        when (bukuNo) {
            1 -> {
                mBukuContainer?.addView(itemLastRead)
            }
            2 -> {
                mBukuContainer2?.addView(itemLastRead)
            }
            3 -> {
                mBukuContainer3?.addView(itemLastRead)
            }
        }
    }

    // Rebuilds the arbain rows. Non-pro users stop after five items, and addArbain attaches only
    // indexes below 5, so at most five rows show for any user.
    fun updateArbain() {
        mArbainContainer?.removeAllViews()

        var i = 0
        for (item in listArbain!!) {
            // Each item's hadith list comes from the activity's stored arbain object under the
            // item number; a missing entry makes the !! below throw.
            val hadits = mainActivity!!.listArbain!!.optJSONObject("hadits").optJSONArray(item.no.toString())

            // Non-pro users only see the first five entries
            if (!mainActivity!!.isPro && i == 5) {
                break
            }

            if (i < 10) {
                addArbain(item.text, item.no, hadits!!, i, item.src)
            }
            i++
        }
    }

    // Lists the podcasts sorted by id, each with its segments from podcastHadits, or an empty
    // array when it has none.
    fun addPodcast(podcast: JSONArray, podcastHadits: JSONObject) {
        mPodcastContainer!!.removeAllViews()
        val mGradient = IntArray(50)
        var gradient = getGradient()
        mGradient[0] = gradient

        for (i in 0..4) {
            val poddata = podcast.optJSONObject(i)

            if (i > 0) {
                while (mGradient[i] == gradient) {
                    gradient = getGradient()
                }
            }

            mGradient[i] = gradient

            if (!mainActivity!!.isPro && i == 2) {
                break
            }
        }
        // Non-pro users get only the first two podcasts, which are then sorted.
        val sortJson = sortJsonArray(podcast)

        for (item in sortJson) {
            mainActivity!!.ErrorLog("trackdadhepodc", "id " + item)
            val hadits = podcastHadits!!.optJSONArray(item.no.toString()) ?: JSONArray()
            addPostcastItem(item, hadits, mPodcastContainer!!)
        }

    }

    // Turns podcast objects into AUDIO items and sorts them by number in ascending order. Non-pro
    // users get only the first two objects, all items share one gradient, and a non-numeric id
    // makes toInt throw.
    private fun sortJsonArray(array: JSONArray): ArrayList<HaditsItem> {
        val ar = ArrayList<HaditsItem>()

        var gradient = getGradient()

        val mLimit = array.length()

        for (i in 0 until mLimit) {

            if (!mainActivity!!.isPro && i == 2) {
                break
            }

            val poddata = array.optJSONObject(i)
            val addItem = HaditsItem(
                "AUDIO", poddata.optString("id").toInt(), poddata.optString("file_audio"),
                poddata.optString("playlist"), poddata.optString("podcast_cover"), poddata.optString("cover_version"),
                gradient
            )
            ar.add(addItem)
        }
        // Example: ids 7, 3 and 12 come out as 3, 7, 12.
        ar.sortWith(Comparator { lhs, rhs -> lhs.no.compareTo(rhs.no) })

        return ar
    }

    // Fills the greeting grid with category items from the first two objects; the loop stops at i
    // == 2 before building a third item.
    fun addKategori(kategori: JSONArray) {

        val mGradient = IntArray(50)

        var items = ArrayList<HaditsItem>()
        var gradient = getGradient()
        mGradient[0] = gradient

        for (i in 0..2) {
            val playlist = kategori.optJSONObject(i)

            gradient = getGradient()
            if (i > 0) {
                while (mGradient[i] == gradient) {
                    gradient = getGradient()
                }
            }

            mGradient[i] = gradient

            if (i == 2) {
                break
            }

            val item = HaditsItem(
                "CAT",
                0,
                "", playlist.optString("kategori"), "", "", gradient
            )
            items!!.add(item)
        }



        gridViewAdapter = PlaylistHeaderAdapter(
            (activity as MainActivity).applicationContext, R.layout.new_list_image_hadis, items!!, mainActivity!!.isPro, mainActivity!!
        , false, true)
        gridViewGreet!!.adapter = gridViewAdapter

        // Items tagged PRO open the purchase page and STILL shows a thank-you message. Any other
        // item opens the greeting gallery for its category, with the action bar title and subtitle
        // set first.
        gridViewGreet!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = gridViewGreet?.adapter?.getItem(position) as HaditsItem

            if (item.imam == "PRO") {
                mainActivity!!.setActivePage("purchase")
            }else if(item.imam == "STILL") {
                mainActivity!!.showMessage(
                    getString(R.string.thanks_pro),
                    getString(R.string.info_tetep_pro, getString(R.string.hadits_pilihan))
                )
            }else {

                mainActivity!!.setMKategoriGreetingCard(item.text)
                mainActivity!!.supportActionBar?.title = "Greeting Card"
                mainActivity!!.supportActionBar?.subtitle = item.text

                mainActivity!!.setActivePage("galeryGreetingCard")
            }
        }
    }

    // Stores the list in the activity, then reads exactly five entries from a reordered copy, so
    // it expects at least five playlists.
    fun addPlaylistHeader(kategori: JSONArray) {
        val mGradient = IntArray(50)
        mPlaylistContainer!!.removeAllViews()

        mainActivity!!.setMListPlaylist(kategori)

        var gradient = getGradient()
        mGradient[0] = gradient

        // Playlists with a cover go to the front, the rest to the back
        val addedObjects = LinkedList<JSONObject>()
        // Worked order: A with a cover, B without and C with a cover become C, A, B here.
        // addKategoriItem then inserts covered rows at index 0, so the container shows A, C, B.
        for (i in 0 until kategori.length()) {
            val `object` = kategori.optJSONObject(i)

            val path = `object`.optString("playlist_cover")
            if (path!!.length == 0) {
                addedObjects.addLast(`object`)
            } else {
                addedObjects.addFirst(`object`)
            }
        }

        for (i in 0..4) {
            val playlist = addedObjects[i]
            gradient = getGradient()
            if (i > 0) {
                while (mGradient[i] == gradient) {
                    gradient = getGradient()
                }
            }

            mGradient[i] = gradient

            val item = HaditsItem(
                "CAT", playlist.optInt("id"),
                "", playlist.optString("playlist"), playlist.optString("playlist_cover"), playlist.optString("cover_version"), gradient
            )
            // Tapping a row selects that playlist in the activity and opens the playlist gallery.
            addKategoriItem(item, mPlaylistContainer!!, object : CallbackContext() {
                override fun success(`object`: JSONObject?) {
                    mainActivity!!.ErrorLog("GREET", "=> Playlist Clicked")

                    mainActivity!!.selectedlaylistId = `object`!!.optInt("id")
                    mainActivity!!.selectedListPlaylist = `object`

                    mainActivity!!.setActivePage("galeryplaylistnew")
                }
            })
        }

    }

    // Builds one playlist row. Imam tags PRO and CAT, or an empty imam, leave the book label
    // empty, and that label is hidden further down anyway.
    fun addKategoriItem(haditsItem: HaditsItem, mPlaylistContainer: LinearLayout, clickListener: CallbackContext) {
        val inflater = mainActivity!!.applicationContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.new_list_hadis, null)

        val layoutHadis = view.findViewById<View>(R.id.layoutlisthadis) as LinearLayout
        val layoutImamHadis = view.findViewById<View>(R.id.layoutimamlisthadis) as LinearLayout
        val cardHadis = view.findViewById<View>(R.id.cardhadis) as CardView
        val tglHadis = view.findViewById<View>(R.id.mTgl) as TextView
        val cardContainer = view.findViewById<View>(R.id.mCardContainer) as FrameLayout
        val judulHadis = view.findViewById<View>(R.id.mJudul) as TextView
        val imamHadis = view.findViewById<View>(R.id.mImam) as TextView
        val coverArbain = view.findViewById<View>(R.id.mCoverArbain) as ImageView

        judulHadis!!.text = haditsItem.text

        if (haditsItem.imam == "PRO" || haditsItem.imam == "CAT" || haditsItem.imam!!.length == 0) {
            imamHadis!!.text = ""
        } else {
            val buku = mainActivity!!.getBuku(haditsItem.imam!!)
            imamHadis!!.text = getString(R.string.HR) + ". " + buku!!.judul  + " " + haditsItem.no
            ceknamebuk(buku.judul.toString(), imamHadis)
        }

        var path = haditsItem.content
        judulHadis!!.visibility = View.VISIBLE

        if (path!!.length != 0) {
            // A non-empty cover path gets the CDN prefix. The Glide signature uses the cover
            // version stored in the item, so a new version loads a fresh image instead of the
            // cached one.
            path =  "https://cdn.covers.example/cover/playlist/$path"

            coverArbain!!.visibility = View.VISIBLE

            Glide.with(mainActivity!!.applicationContext)
                .load(path)
                .centerCrop()
                .signature(ObjectKey(haditsItem.tgl))
                .into(coverArbain)

        }
        tglHadis!!.visibility = View.GONE
        imamHadis!!.visibility = View.GONE

        layoutHadis.setPadding(0, 0, 0, convertdptopx(24))

        // The click passes {id, cat} to the caller's callback after setting the thematic title to
        // the playlist name.
        layoutHadis.setOnClickListener {

            val addItem = JSONObject()

            addItem.put("id", haditsItem.no)
            addItem.put("cat", haditsItem.text)


            mainActivity!!.setTitleThematic(haditsItem.text)
            clickListener.success(addItem)
        }

        // Items with a cover are placed at the top of the container
        if (path!!.length == 0) {
            mPlaylistContainer.addView(view)
        } else {
            mPlaylistContainer.addView(view, 0)
        }
    }

    // Builds one podcast row. An AUDIO, PRO or empty imam gives an empty book label, and a cover
    // is loaded when present. Tapping plays the audio, or opens the purchase page when the item
    // has no source.
    fun addPostcastItem(haditsItem: HaditsItem, hadits: JSONArray, mPLContainer: LinearLayout) {
        var img_url = ""
        val inflater = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.new_list_podcast_hadis, null)
        val listLayout = rowView.findViewById<LinearLayout>(R.id.layoutlistpodcast)
        val cardContainer = rowView.findViewById<FrameLayout>(R.id.mCardContainer)
        val mJudul = rowView.findViewById<TextView>(R.id.mJudul)
        val mImam = rowView.findViewById<TextView>(R.id.mImam)
        val coverarbain = rowView.findViewById<ImageView>(R.id.mCoverArbain)
        mJudul.text = haditsItem.text
        if ((haditsItem.imam != "PRO") && (haditsItem.imam != "AUDIO") && (haditsItem.imam != "")) {
            val buku = mainActivity!!.getBuku(haditsItem.imam)
            val hr = getString(R.string.HR)
            mImam.text = hr + ". " + buku!!.judul + " " + haditsItem.no
        } else {
            mImam.text = ""
        }
        val keyword = mJudul.text.toString().replace(" ", "-")
        img_url = haditsItem.content
        if (haditsItem.content.length != 0) {
            img_url = "https://cdn.media-host.example/cover/podcast/" + haditsItem.content
            coverarbain.visibility = View.VISIBLE
            Glide.with(mainActivity!!.getApplicationContext()).load(img_url).centerCrop().signature(ObjectKey(haditsItem.tgl)).into(coverarbain)
        }
        val finalImg_url = img_url
        val extra = JSONObject()
        extra.put("imam", haditsItem.imam)
        extra.put("no_hadits", haditsItem.no)
        extra.put("judul", mJudul.text)
        extra.put("bg", haditsItem.bg)
        mainActivity!!.ErrorLog("imgpodcast", "text " + haditsItem.text + ", src " + haditsItem.src)
        listLayout.setPadding(0, 0, 0, convertdptopx(24))
        listLayout.setOnClickListener {
            // Items without a playable source lead to the purchase page
            if ((haditsItem.src == null) || (haditsItem.src.isBlank())
                    || (haditsItem.src.isNullOrEmpty()) || (haditsItem.src == "null") || (haditsItem.src == "")
            ) {
                mainActivity!!.setActivePage("purchase")
            } else {
                // Remembered for the player menu, whose open-playlist action reads this item's
                // number and title.
                mSelectedPodcast = haditsItem
                val mp3cdn = "https://cdn.media-host.example/audio/playlist/" + haditsItem.src
                playMp3(mp3cdn, hadits, haditsItem.text, finalImg_url)
            }
        }
        mPLContainer.addView(rowView)
    }

    // Builds one last-read row with book label and colour, relative time from tgl, and a title
    // filled in asynchronously by addLastReadTask, which also receives the row's gradient in
    // extra. Only counters 0 and 1 are attached to the container.
    fun addLastRead(imam: String, no: Int, tgl: String, counter: Int) {
        val inflater = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.new_list_hadis, null)
        val listLayout = rowView.findViewById<LinearLayout>(R.id.layoutlisthadis)
        val cardhadis = rowView.findViewById<CardView>(R.id.cardhadis)
        val mTgl = rowView.findViewById<TextView>(R.id.mTgl)
        val cardContainer = rowView.findViewById<FrameLayout>(R.id.mCardContainer)
        val mJudul = rowView.findViewById<TextView>(R.id.mJudul)
        val mImam = rowView.findViewById<TextView>(R.id.mImam)
        val buku = mainActivity!!.getBuku(imam)
        val hr = getString(R.string.HR)
        mImam.text = hr + ". " + buku!!.judul + " " + no
        ceknamebuk(buku.judul.toString(), mImam)
        // Pick a gradient different from the previous row's
        var bgcard = getGradient()
        // Each draw picks one of 12 gradients, so a clash with the previous row has a 1 in 12
        // chance per draw and the loop usually ends at once.
        if (counter > 0) {
            while (bgLastReadContent[counter - 1] == bgcard) {
                bgcard = getGradient()
            }
        }
        val extra = JSONObject()
        if (tgl.length > 0) {
            mTgl.setVisibility(LinearLayout.VISIBLE)
            // An unparsable tgl falls back to the current time in toDate, and that time is what
            // getTimeAgo receives.
            mTgl.text = mainActivity!!.getTimeAgo(toDate(tgl))
            extra.put("tgl", tgl)
        } else {
            mTgl.setVisibility(LinearLayout.GONE)
        }
        extra.put("imam", imam)
        extra.put("no_hadits", no)
        extra.put("bg", bgcard)
        CoroutineScope(Dispatchers.Main).launch {
            addLastReadTask(mJudul, this@FragmentMain, imam, no, extra)
        }
        bgLastReadContent[counter] = bgcard
        listLayout.setPadding(0, 0, 0, convertdptopx(24))
        listLayout.setOnClickListener {
            mainActivity!!.logger("c_last_read_home", "click")
            mainActivity!!.setOpenFrom("terakhir dibaca")
            mainActivity!!.setImam(imam)
            mainActivity!!.noHadits = no
            mainActivity!!.setActivePage("kitab")
        }
        cardhadis.visibility = View.GONE
        if (counter < 2) {
            mLastReadContainer?.addView(rowView)
        }
    }

    // Placeholder shown when there is no history. Unlike real rows, it applies its gradient to the
    // card background and hides the date and book label.
    fun addLastReadEmpty(counter: Int) {
        val inflater = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.new_list_hadis, null)
        val listLayout = rowView.findViewById<LinearLayout>(R.id.layoutlisthadis)
        val layoutimamlisthadis = rowView.findViewById<LinearLayout>(R.id.layoutimamlisthadis)
        val cardhadis = rowView.findViewById<CardView>(R.id.cardhadis)
        val mTgl = rowView.findViewById<TextView>(R.id.mTgl)
        val cardContainer = rowView.findViewById<FrameLayout>(R.id.mCardContainer)
        val mJudul = rowView.findViewById<TextView>(R.id.mJudul)
        val mImam = rowView.findViewById<TextView>(R.id.mImam)
        mJudul.text = getString(R.string.belum_ada_data)
        mImam.text = ""
        listLayout.setPadding(0, 0, 0, convertdptopx(24))
        var bgcard = getGradient()
        if (counter > 0) {
            while (bgLastReadContent[counter - 1] == bgcard) {
                bgcard = getGradient()
            }
        }
        bgLastReadContent[counter] = bgcard
        cardContainer.setBackgroundResource(bgcard)
        cardhadis.visibility = View.GONE
        mTgl.visibility = View.GONE
        layoutimamlisthadis.visibility = View.GONE
        mLastReadContainer?.addView(rowView)
        listLayout.setOnClickListener {
            mainActivity!!.showMessage(
                getString(R.string.last_read),
                getString(R.string.last_read_info)
            )
        }
    }

    // Builds arbain items from no, img_url and judul with an empty date. bgArbain[i] is written
    // for each index, and each item receives its own fresh gradient.
    fun getData(list: JSONArray): ArrayList<HaditsItem> {
        var bgcard: Int
        val listHadis = ArrayList<HaditsItem>()
        for (i in 0 until list.length()) {
            bgcard = getGradient()
            if (i > 0) {
                while (bgArbain[i] == bgcard) {
                    bgcard = getGradient()
                }
            }
            bgArbain[i] = bgcard
            val objCol = list.optJSONObject(i)
            val hadis_ke = objCol.optInt("no")
            val url = objCol.optString("img_url")
            val judul = objCol.optString("judul")
            val dateTime = ""
            listHadis.add(HaditsItem("", hadis_ke, url, judul, "", dateTime, getGradient()))
        }
        return listHadis
    }

    // Shuffles listArbain in place and returns that same list.
    fun randomize(): ArrayList<HaditsItem> {
        Collections.shuffle(listArbain)
        return listArbain!!
    }

    // Builds one arbain row with its ordinal label, optional reduced-size cover, a gradient that
    // differs from the previous row, and a tap that opens popupArbain; only indexes below 5 are
    // attached.
    fun addArbain(judul: String, nomor: Int, hadits: JSONArray, index: Int, img: String) {
        var judul = judul
        var nomor = nomor
        var url = img
        val inflater = mainActivity!!.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.new_list_hadis, null)
        val listLayout = rowView.findViewById<LinearLayout>(R.id.layoutlisthadis)
        val mTgl = rowView.findViewById<TextView>(R.id.mTgl)
        val cardContainer = rowView.findViewById<FrameLayout>(R.id.mCardContainer)
        val mJudul = rowView.findViewById<TextView>(R.id.mJudul)
        val mImam = rowView.findViewById<TextView>(R.id.mImam)
        val coverarbain = rowView.findViewById<ImageView>(R.id.mCoverArbain)
        mJudul.text = judul
        // English ordinals traced through the branches: 1 gives 1st, 11 gives 11th, 21 gives 21st,
        // 22 gives 22nd and 12 gives 12th. Other locales use the Hadits ke- form.
        val mHadits = if (mainActivity!!.currentLocale == "en") {
            val suffix = when {
                nomor == 11 -> "th"
                nomor == 1 || nomor % 10 == 1 -> "st"
                nomor == 2 || nomor == 22 -> "nd"
                else -> "th"
            }
            nomor.toString() + suffix + " " + getString(R.string.hadits)
        } else {
            "Hadits ke-$nomor"
        }
        mImam.text = mHadits

        coverarbain.visibility = View.GONE
        mJudul.visibility = View.VISIBLE
        mImam.visibility = View.VISIBLE
        if (img.length != 0) {
            coverarbain.visibility = View.VISIBLE
            // The cover is requested with a quality and crop query appended to the source URL.
            url = "$img?quality=10&crop=1080,1080"
            Glide.with(mainActivity!!.getApplicationContext()).load(url).centerCrop().into(coverarbain)
        }
        // Pick a gradient different from the previous row's
        var bgcard = getGradient()
        if (index > 0) {
            while (bgArbain[index - 1] == bgcard) {
                bgcard = getGradient()
            }
        }
        bgArbain[index] = bgcard
        mTgl.visibility = View.GONE
        listLayout.setPadding(0, 0, 0, convertdptopx(24))
        val finalNomor = nomor
        val finalJudul = judul
        listLayout.setOnClickListener { popupArbain(hadits, finalJudul, finalNomor) }
        if (index < 5) {
            mArbainContainer?.addView(rowView)
        }
    }

    // Opens a bottom sheet that pages through the hadiths of one arbain entry with a ViewPager2.
    // It has next and back buttons, a position counter, an open-in-book action and two share
    // actions; i is the entry number shown in the header.
    fun popupArbain(listArbainHadits:JSONArray, title:String, i: Int){
        try {
            mainActivity!!.logger("v_bottom_sheet_hadits_arbain", "view");

            val inflater = mainActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val inflatedView =
                inflater.inflate(R.layout.popuparbain2, mainActivity!!.scrollView, false)

            mBottomDialogArbain =
                BottomSheetDialog(mainActivity!!, R.style.AppBottomSheetDialogTheme).apply {
                    setContentView(inflatedView)
                }
            mBottomDialogArbain?.show()

            val bottomSheet =
                mBottomDialogArbain?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            bottomSheet.background = null
            // The peek height equals the home view's measured height.
            mBottomDialogArbain?.behavior?.peekHeight = view!!.measuredHeight

            val hListPopup: RecyclerView = inflatedView.findViewById(R.id.pager)
            val lHeader: TextView = inflatedView.findViewById(R.id.lHeader)
            val lHeaderNo: TextView = inflatedView.findViewById(R.id.lHeaderNo)
            val lNoItem: TextView = inflatedView.findViewById(R.id.lNoItem)
            val mOpen: LinearLayout = inflatedView.findViewById(R.id.mOpen)
            val mShare: LinearLayout = inflatedView.findViewById(R.id.mShare)
            val mShareWa: LinearLayout = inflatedView.findViewById(R.id.mShareWa)
            mNext = inflatedView.findViewById(R.id.mNext)
            mBack = inflatedView.findViewById(R.id.mBack)
            imgBack = inflatedView.findViewById(R.id.imgBack)
            imgNext = inflatedView.findViewById(R.id.imgNext)
            mNavigation=inflatedView.findViewById(R.id.mNavigation)
            viewPager2=inflatedView.findViewById<ViewPager2>(R.id.pager2)
            mContainerArbain=inflatedView.findViewById<ConstraintLayout>(R.id.mContainer)

            lHeader.text = title

            // Examples: 1 gives 1st, 11 gives 11th, 23 gives 23rd, 12 gives 12th and 42 gives
            // 42nd.
            if (mainActivity!!.currentLocale=="en"){
                // English ordinal suffix
                var sN="st"
                if (i==1 || i % 10 == 1){
                    sN="st"
                    if (i==11){
                        sN="th"
                    }
                }else if (i % 10 == 2 && i != 12){
                    sN="nd"
                }else if (i % 10 == 3 && i != 13){
                    sN="rd"
                }else{
                    sN="th"
                }
                lHeaderNo.text=i.toString()+sN+" "+getString(R.string.hadits)
            }else {
                lHeaderNo.text = "HADITS KE-" + i.toString()
            }

            // Tracks the visible page; next, back and both share buttons read it.
            var currentPosition=0

            // The horizontal list is configured but stays hidden; the visible pages come from
            // viewPager2.
            hListPopup.visibility = View.GONE

            hListPopup.layoutManager =
                LinearLayoutManager(mainActivity!!, LinearLayoutManager.HORIZONTAL, false)
            hListPopup.adapter = PopupArbainAdapter(listArbainHadits, mainActivity!!,mBottomDialogArbain!!)

            adapterPagerArbain = AdapterPagerArbain(this, listArbainHadits, mainActivity!!)
            viewPager2.adapter = adapterPagerArbain

            // imam and noHadits start at the first hadith and follow page changes, so the open
            // action targets the page being viewed.
            var imam=listArbainHadits.optJSONObject(0).optString("imam")
            var noHadits=listArbainHadits.optJSONObject(0).optInt("no_hadits")
            var url="https://app.example/"+imam+"/"+noHadits
            viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    // 100 ms after a page is selected, imam, number and link are updated and the
                    // counter shows position + 1 over the total, for example 2/7 on the second of
                    // seven pages.
                    Handler(Looper.getMainLooper()).postDelayed({
                        imam=listArbainHadits.optJSONObject(position).optString("imam")
                        noHadits=listArbainHadits.optJSONObject(position).optInt("no_hadits")
                        url="https://app.example/"+imam+"/"+noHadits
                        lNoItem.text =
                            (position + 1).toString() + "/" + listArbainHadits.length()
                    }, 100)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })

            // A single hadith needs no next and back buttons.
            if (listArbainHadits.length()==1){
                mNavigation.visibility=View.GONE
            }

            // Next and back stop at the ends rather than wrapping around.
            mNext.setOnClickListener {
                if (currentPosition!=listArbainHadits.length()-1) {
                    viewPager2.setCurrentItem(currentPosition + 1, true)
                }
            }
            mBack.setOnClickListener {
                if (currentPosition>0) {
                    viewPager2.setCurrentItem(currentPosition - 1, true)
                }
            }

            hListPopup.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val layoutManager = hListPopup.layoutManager as LinearLayoutManager?
                    val visibleItemIndex = layoutManager!!.findFirstVisibleItemPosition()
                    lNoItem.text = (visibleItemIndex + 1).toString() + "/" + listArbainHadits.length()
                }
            })


            lNoItem.text = (currentPosition + 1).toString() + "/" + listArbainHadits.length()

            mOpen.setOnClickListener {
                // These two sources are not books in the app, so a message dialog is shown instead
                // of navigating.
                if (imam=="Ad-Daruquthni" || imam=="Al Hujjah"){
                    try {
                        val builder = AlertDialog.Builder(mainActivity!!)
                        builder.setMessage("Kitab tidak tersedia di Ensiklopedi Hadits 9 Imam")
                            .setTitle(imam.toString())
                        builder.setPositiveButton("Ok", null)
                        val dialog = builder.create()
                        dialog.show()
                    }catch (e:Exception){e.printStackTrace()}
                    return@setOnClickListener
                }
                mainActivity!!.setOpenFrom("arba\'in")
                mainActivity!!.setImam(imam)
                mainActivity!!.noHadits = noHadits
                mainActivity!!.setActivePage("kitab")
                mBottomDialogArbain!!.dismiss()
            }

            // Share renders the card through the activity's shareView; the second share action
            // renders it to a JPEG and sends it to one fixed package.
            mShare.setOnClickListener {
                popupShare(title,listArbainHadits.optJSONObject(currentPosition),false)
            }

            mShareWa.setOnClickListener {
                popupShare(title,listArbainHadits.optJSONObject(currentPosition),true)
            }

            val snapHelper: SnapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(hListPopup)

            // Items span 70% of the screen width for a single hadith and 80% when there are more;
            // on a 1080 px wide screen that is 756 or 864 px.
            var scalePercent = 0.7f
            if (listArbainHadits.length()>1){
                scalePercent =0.8f
            }
            hListPopup.addItemDecoration(PagerSnapDecorator(mainActivity!!.applicationContext,(mainActivity!!.getResources().getDisplayMetrics().widthPixels*scalePercent).toInt(),0.01f,mainActivity!!))


        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // Renders mShareScreenshot to a JPEG and sends it, with imgMessage as text, to one fixed
    // package through a chooser. Every activity the chooser resolves gets read and write
    // permission on the file URI. When the package has no matching activity, a toast asks the user
    // to install it; a failed bitmap or any exception shows a failure message.
    private fun shareWa(txtImg: String, imgMessage: String, image: String, title:String, mShareScreenshot:LinearLayout) {
        try{
            val bmpUri = getLocalBitmapViewUri(mShareScreenshot)
            if (bmpUri!=null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri)
                shareIntent.putExtra(Intent.EXTRA_TEXT, imgMessage)
                shareIntent.type = "image/*"

                shareIntent.setPackage("com.whatsapp");

                val chooser = Intent.createChooser(shareIntent, "Share Image")

                val resInfoList: List<ResolveInfo> = requireContext().packageManager.queryIntentActivities(
                    chooser,
                    PackageManager.MATCH_DEFAULT_ONLY
                )

                // let every matching app read the shared image
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    requireContext().grantUriPermission(
                        packageName,
                        bmpUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                // The share is logged with insertShare only when the target app resolves, before
                // the chooser starts with request code 105.
                if (shareIntent.resolveActivity(requireContext().packageManager) != null) {
                    mainActivity!!.runOnUiThread {
                        mainActivity!!.insertShare(image,title.toString(),email,"arbain",
                            imgMessage,"com.whatsapp",txtImg)
                    }
                    startActivityForResult(chooser, 105)
                }else{
                    Toast.makeText(requireContext(),"Silahkan install whatsapp terlebih dahulu",Toast.LENGTH_SHORT).show()
                }

            }else{
                mainActivity!!.showMessage(getString(R.string.app_name_v2),getString(R.string.failed_share)+" Create Bitmap Failed")
            }
        }catch (e:Exception){
            e.printStackTrace()
            mainActivity!!.showMessage(getString(R.string.app_name_v2),getString(R.string.failed_share)+" - "+e.message)
        }
    }

    private fun popupShare(
        userImam: String, dataHaditsPilihan: JSONObject?,
        isBackgroundPng: Boolean
    ) {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.share_text_to_image_arbain)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
        // The link is built from imam and no_hadits of the shown hadith.
        val shareLink =
            "https://share.example/" + dataHaditsPilihan?.optString("imam") + "/" + dataHaditsPilihan?.optString(
                "no_hadits"
            )

        // For the two sources outside the app the text is kept as is; for the others a dash before
        // a link starts a new paragraph.
        val content: String =
            if (dataHaditsPilihan?.optString("imam") == "Ad-Daruquthni" || dataHaditsPilihan?.optString(
                    "imam"
                ) == "Al Hujjah"
            ) {
                dataHaditsPilihan.optString(
                    "contents"
                )
            } else {
                dataHaditsPilihan?.optString("contents")?.replace("- http", "\n\nhttp").toString()
            }

        val lHeaderNo = dialog.findViewById<View>(R.id.lHeaderNo) as TextView
        val lHeader = dialog.findViewById<View>(R.id.lHeader) as TextView
        val tvContent = dialog.findViewById<View>(R.id.tvContent) as TextView
        val tvLink = dialog.findViewById<View>(R.id.tvLink) as TextView
        lHeader.text = userImam
        val no = "HADITS KE-" + dataHaditsPilihan?.optString("no")
        lHeaderNo.text = no
        // Only the text before the first (HR. marker is shown; text without the marker is kept
        // whole.
        tvContent.text = content.substringBefore("(HR.")
        tvLink.text = shareLink
        val container = dialog.findViewById<View>(R.id.container) as LinearLayout

        // The delay gives the just-shown dialog time to lay out before its container is turned
        // into an image.
        Handler(Looper.getMainLooper()).postDelayed({

            if (isBackgroundPng) {
                val imam = dataHaditsPilihan?.optString("imam") ?: ""
                val noHadits = dataHaditsPilihan?.optString("no_hadits") ?: ""
                // Argument order maps userImam to txtImg, shareLink to imgMessage, imam to image
                // and noHadits to title.
                shareWa(userImam, shareLink, imam, noHadits, container)
            } else {
                mainActivity!!.shareView(
                    container,
                    dataHaditsPilihan?.optString("imam"),
                    dataHaditsPilihan?.optString("no_hadits"),
                    "arbain",
                    email,
                    userImam
                )
            }


            dialog.dismiss()

        }, 500)


    }


    override fun onPause() {
        super.onPause()
        mainActivity!!.ErrorLog("trackdadhetopnav", "tidk")
    }

    // Sets the look of the next and back buttons: next is inactive when vail equals totalData,
    // back is inactive when vail is 0, and values outside 0 to totalData leave the affected button
    // unchanged.
    fun navigationArbain(vail: Int, totalData: Int) {
        if (vail == totalData) {
            mNext.setBackgroundResource(R.drawable.circle_non_active)
            Glide.with(requireContext()).load(R.drawable.icon_24_chevron_non_active_next).into(imgNext)
        } else if (vail < totalData) {
            mNext.setBackgroundResource(R.drawable.circle_active)
            Glide.with(requireContext()).load(R.drawable.icon_24_chevron_active_next).into(imgNext)
        }

        if (vail == 0) {
            mBack.setBackgroundResource(R.drawable.circle_non_active)
            Glide.with(requireContext()).load(R.drawable.icon_24_chevron_non_active_back).into(imgBack)
        } else if (vail > 0) {
            mBack.setBackgroundResource(R.drawable.circle_active)
            Glide.with(requireContext()).load(R.drawable.icon_24_chevron_active_back).into(imgBack)
        }
    }

    // Uniform pick among twelve gradient drawables; callers redraw when the pick matches the
    // previous row.
    fun getGradient(): Int {
        val arrGradient = intArrayOf(
            R.drawable.gradient1, R.drawable.gradient2, R.drawable.gradient3,
            R.drawable.gradient4, R.drawable.gradient5, R.drawable.gradient6,
            R.drawable.gradient7, R.drawable.gradient8, R.drawable.gradient9,
            R.drawable.gradient10, R.drawable.gradient11, R.drawable.gradient12
        )
        return arrGradient[Random().nextInt(12)]
    }

    // Parses yyyy-MM-dd HH:mm:ss in the default locale and time zone; on a parse error it returns
    // the current time instead of throwing.
    fun toDate(date: String): Date {
        val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var parsedDate: Date
        try {
            parsedDate = formatter.parse(date)
            val millis = parsedDate.time
        } catch (e: ParseException) {
            e.printStackTrace()
            parsedDate = Date()
        }
        return parsedDate
    }

    // Builds one daily-pick row with title, book label, relative send time and a gradient that
    // differs from the previous row. Tapping opens the activity's info view for the hadith; only
    // the first five indexes are attached.
    fun addHaditsPilihan(item: JSONObject, i: Int) {

        val inflater =
            (mainActivity!!.applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        val viewHadits =
            inflater.inflate(R.layout.new_list_hadis, null)
        val mConstraintHadits: LinearLayout = viewHadits.findViewById(R.id.layoutlisthadis)
        val mConstraintImamHadits: LinearLayout = viewHadits.findViewById(R.id.layoutimamlisthadis)
        val mCardHadits: CardView = viewHadits.findViewById(R.id.cardhadis)
        val mTgl: TextView = viewHadits.findViewById(R.id.mTgl)
        val mCardContainer: FrameLayout = viewHadits.findViewById(R.id.mCardContainer)
        val mJudul: TextView = viewHadits.findViewById(R.id.mJudul)
        val mImam: TextView = viewHadits.findViewById(R.id.mImam)
        mainActivity!!.ErrorLog("Hadits", item.toString())
        mJudul.text = item.optString("judul")
        val buku = mainActivity!!.getBuku(item.optString("imam"))
        "${getString(R.string.HR)}. ${buku!!.judul} ${item.optString("no_hadits")}".also {
            mImam.text =
                it
        }
        ceknamebuk(buku.judul.toString(), mImam)

        val calendar = Calendar.getInstance()
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateObj = calendar.time
        mainActivity!!.ErrorLog("inijam", dateFormat.format(dateObj))

        mTgl.text = item.optString("tgl_kirim")?.let { toDate(it) }
            ?.let { mainActivity!!.getTimeAgo(it) }

        var gradientRandom = getGradient()

        // keep drawing until the gradient differs from the previous item's
        if (i > 0) {
            val temp: Int = bgContent[i - 1]
            while (temp == gradientRandom) {
                gradientRandom = getGradient()
            }
        }
        bgContent[i] = gradientRandom

        mConstraintHadits.setPadding(0, 0, 0, convertdptopx(24))

        mConstraintHadits.setOnClickListener { view: View ->
            val isEmptyHStat = item.optString("audiojudul").isNullOrEmpty()
            mainActivity!!.ErrorLog("audiojudul", "ada tidak ${!isEmptyHStat}")

            mainActivity!!.showInfo(
                item.optString("judul"), item.optString("content"),
                item.optString("imam"), item.optString("no_hadits"), "hadits pilihan"
            )
        }


        mCardHadits.visibility = View.GONE


        if (i < 5) {

            mContainer?.addView(viewHadits)
        }

    }

    // Hides the keyboard for the search field's window; mCariHadits must be set.
    fun hideKeyboard() {
        val imm = mainActivity!!
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mCariHadits!!.windowToken, 0)
    }

    // Captures view as a bitmap and writes it as a JPEG at quality 90 into the app's external
    // Downloads folder under a timestamped name. It returns a FileProvider content URI on Android
    // 7 and later, or a file URI before that. An IOException returns null and shows a toast.
    fun getLocalBitmapViewUri(view: View): Uri? {
        var bmpUri: Uri? = null
        var outputStream: FileOutputStream? = null // ...sementara file image disimpan secara local terlebih dahulu..
        val context = mainActivity!!.applicationContext
        val bitmap = mainActivity!!.getBitmapFromView(view)
        try {
            val file = File(
                mainActivity!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "share_hadits_" + System.currentTimeMillis() + ".jpg"
            )
            file.getParentFile().mkdirs()
            outputStream = FileOutputStream(file)
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            outputStream.close()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // >= 24
                bmpUri = FileProvider.getUriForFile(
                    context, context.applicationContext.packageName + ".com.talberex.hadits.provider",
                    file
                )
            } else {
                bmpUri = Uri.fromFile(file)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            mainActivity!!.showToast(e.message)
            mainActivity!!.runOnUiThread(Runnable {
                if (mainActivity!!.isFinishing) {
                    val runnable = Runnable {
                        mainActivity!!.showMessage(getString(
                            R.string.app_name_v2), "Failed Bitmap." + e.message
                        )
                    }
                }
            })
        }
        return bmpUri
    }

    fun getMViewPager(): RecyclerView? {
        return mViewPager
    }

    fun getImgPodcast(): ImageView? {
        return imgPodcast
    }

    fun getMShimmerPodcast(): ShimmerFrameLayout? {
        return mShimmerPodcast
    }


    // Entry point for playback. A different cdn stops and releases a playing player, drops the
    // instance, records the new cdn and sets audioChange; the same cdn only rebuilds the sheet. A
    // new player is prepared asynchronously and start() is not called here, so audio begins when
    // the sheet's play button is tapped.
    fun playMp3(cdn: String,list: JSONArray,title: String,img: String) {

        mainActivity!!.mSelectedListAudio = list
        if (cdn != mainActivity?.playingAudio) {
            if (mainActivity!!.mediaPlayer != null && mainActivity!!.mediaPlayer!!.isPlaying) {
                timerTask?.cancel()

                mainActivity!!.mediaPlayer!!.stop()
                mainActivity!!.mediaPlayer!!.release()

                if(mPause!= null) {
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                }
            }
            // For a new track the player is always rebuilt below, because the reference is set to
            // null here.
            mainActivity!!.mediaPlayer = null
            mainActivity?.playingAudio = cdn
            mainActivity!!.audioChange = true
        } else {
            mainActivity!!.audioChange = false
        }
        mainActivity!!.ErrorLog("SEEK","Playing " + cdn + " - " + mainActivity!!.audioChange)
        mainActivity!!.ErrorLog("trackdimgpod","img "  + img)

        // The new player gets music attributes and its listeners before showMiniPlayer and
        // preparation, so they are in place when the stream starts loading.
        if (mainActivity!!.mediaPlayer == null) {
            mainActivity!!.mediaPlayer = MediaPlayer()
            mainActivity!!.audioBufferingDone = false
            mainActivity!!.mediaPlayer!!.setAudioAttributes(
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
            mainActivity!!.mediaPlayer!!.setOnCompletionListener {
                // Completion only counts once the stream has fully buffered
                if(mainActivity!!.audioBufferingDone){
                    mainActivity!!.ErrorLog("SEEK","Playing Completer ")
                    timerTask?.cancel()
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                    Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24).into(mainActivity!!.mPlayPause!!)
                    mainActivity!!.hideMiniPlayer()
                    mBottomSheetMiniPlayer!!.dismiss()
                }
            }
            // Buffering reaching 100 percent sets the flag that the completion listener checks.
            mainActivity!!.mediaPlayer!!.setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener { mp, i ->
                if (i == 100) {
                    mainActivity!!.audioBufferingDone = true
                }
                mainActivity!!.ErrorLog("SEEK","Playing buffering " + i)
            })

            mainActivity!!.mediaPlayer!!.setOnPreparedListener {

                mainActivity!!.ErrorLog("SEEK","Playing Prepare ")
                // The duration label is set once the stream is prepared; 245000 ms shows as 04:05.
                if(mainActivity!!.mediaPlayer!!.duration > 0){
                    mDuration!!.text = toMinute(mainActivity!!.mediaPlayer!!.duration / 1000)
                }


            }

            mainActivity!!.ErrorLog("trackdadhepod2","img "  + img)
            mainActivity!!.ErrorLog("trackdadhepod2","podcast "  + cdn)


            // The sheet is built before preparation starts, so its labels keep their defaults
            // until the prepared listener and sendMsgToUI update them.
            showMiniPlayer(mainActivity!!.mSelectedListAudio!!,title,img,cdn)


            try {

                mainActivity!!.ErrorLog("SEEK","Playing " + cdn)
                if (cdn != mainActivity?.playingAudio?:null) {
                    if (mainActivity!!.mediaPlayer != null) {

                        timerTask?.cancel()

                        mainActivity!!.mediaPlayer!!.stop()
                        mainActivity!!.mediaPlayer!!.release()

                        Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                        Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24).into(mainActivity!!.mPlayPause!!)
                    }
                }

                // playback only starts after a finished network check found the device online
                if (mainActivity!!.networkOnline && mainActivity!!.checkNetworkDone) {
                    val uri = Uri.parse(cdn)
                    // prepareAsync() returns at once; the prepared listener fires once the stream
                    // is ready.
                    mainActivity!!.mediaPlayer!!.setDataSource(mainActivity!!, uri)
                    mainActivity!!.mediaPlayer!!.prepareAsync()
                    mainActivity?.playingAudio = cdn
                } else {
                    // Without a completed online check nothing is prepared and only a toast is
                    // shown.
                    mainActivity!!.showToast("Network it not available")
                }
            } catch (e: IllegalArgumentException) {
                mainActivity!!.ErrorLog("SEEK","Playing 1 " + cdn)
                e.printStackTrace()
            } catch (e: SecurityException) {
                mainActivity!!.ErrorLog("SEEK","Playing 2 " + cdn)
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                mainActivity!!.ErrorLog("SEEK","Playing 3 " + cdn)
                e.printStackTrace()
            } catch (e: IOException) {
                mainActivity!!.ErrorLog("SEEK","Playing 4 " + cdn)
                e.printStackTrace()
            }
        } else {
            // Same track with a player already present: only the sheet is rebuilt, and playback
            // continues untouched.
            showMiniPlayer(mainActivity!!.mSelectedListAudio!!,title,img,cdn)
        }

    }

    // Set to true while the seek bar is being dragged and false when it is released.
    fun setMSeekInTouch(mSeekInTouch: Boolean) {
        this.mSeekInTouch = mSeekInTouch
    }

    /**
     * Shows the mini player bottom sheet: binds its views and wires playback, seek,
     * scroll, share and image-loading behaviour.
     */
    fun showMiniPlayer(list: JSONArray,title: String, img: String,cdn: String)
    {
        mainActivity!!.ErrorLog("trackdadheno",cdn)

        mainActivity!!.setImgUrl(img)
        mainActivity!!.setTitlePodcast(title)
        // The sheet starts on the first segment of the selected audio list; a list with no object
        // at index 0 makes the !! throw.
        setSelectedItemPodcast(mainActivity!!.getMSelectedListAudio().optJSONObject(0)!!)
        // imam and nohadits are read once, from the first segment, and the share actions and the
        // five-second log use them even after the selected segment changes.
        val imam = getSelectedItemPodcast().optString("imam")
        val nohadits = getSelectedItemPodcast().optString("no_hadits")
        mainActivity!!.ErrorLog("trackdadhepod","img $img")
        mainActivity!!.ErrorLog("trackdadhepod","podcast $cdn")

        // A new sheet dialog is created on every call; the previous reference is dropped first.
        mBottomSheetMiniPlayer = null
        val off  = mainActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val sheetView = off.inflate(R.layout.miniplayer, null)
        mBottomSheetMiniPlayer = BottomSheetDialog(mainActivity!!, R.style.AppBottomSheetDialogTheme)
        mBottomSheetMiniPlayer!!.setContentView(sheetView)
        mBottomSheetMiniPlayer!!.show()
        val view = this.view
        // The peek height equals the fragment view's measured height.
        mBottomSheetMiniPlayer?.behavior?.setPeekHeight(view!!.measuredHeight)
        val bottomSheet  = mBottomSheetMiniPlayer?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
        bottomSheet.background = null

        val mRepeat    = sheetView.findViewById<ImageView>(R.id.mReplay)
        mPause         = sheetView.findViewById<ImageView>(R.id.mPlayPause)
        sheetView.findViewById<ImageView>(R.id.mMenu).setOnClickListener { showMenuPlayer() }
        val mNext      = sheetView.findViewById<ImageView>(R.id.mForward)
        mPosition      = sheetView.findViewById<TextView>(R.id.mPosition)
        mDuration      = sheetView.findViewById<TextView>(R.id.mDuration)
        mSeekBar       = sheetView.findViewById<AppCompatSeekBar>(R.id.mSeekBar)
        mTitlePlayer   = sheetView.findViewById<TextView>(R.id.mTitle)

        imgPodcast       = sheetView.findViewById<ImageView>(R.id.imgPodcast)

        mBacaPodcast           = sheetView.findViewById<LinearLayout>(R.id.mBaca)
        mSharePodcast          = sheetView.findViewById<LinearLayout>(R.id.mShare)
        mShareWaPodcast        = sheetView.findViewById<LinearLayout>(R.id.mShareWa)

        mShimmerPodcast       = sheetView.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer)

        // Rewinds 10 seconds when playing and at least 10 seconds in, then scrolls the segment
        // pager to the segment whose range holds depoint, using the same range test as the seek
        // bar.
        mRepeat.setOnClickListener {
            mainActivity!!.logger("c_play_bottom_sheet_podcast", "click")
            if(mainActivity!!.getMediaPlayer()!!.isPlaying) {
                if ((mainActivity!!.getMediaPlayer()!!.currentPosition - 10000) >= 0) {
                    mainActivity!!.getMediaPlayer()!!.seekTo(mainActivity!!.getMediaPlayer()!!.currentPosition - 10000)
                    val depoint = mainActivity!!.getMediaPlayer()!!.currentPosition - 10000
                    for (i in 0..(mainActivity!!.getMSelectedListAudio().length() - 1)) {
                        val isk: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i)
                        Log.d("heiinikamu", isk!!.toString())
                        if (i < (mainActivity!!.getMSelectedListAudio().length() - 1)) {
                            val isNext: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i+1)
                            if (isNext!!.optInt("detik_mulai") >= depoint && depoint >= isk.optInt("detik_mulai")) {
                                mViewPager!!.scrollToPosition(i)
                                mainActivity!!.getMSubtitlePodcast()!!.text = "${isk.optString("judul")}"

                            }
                        }else if(isk.optInt("detik_mulai") <= depoint){
                            mViewPager!!.scrollToPosition(i)
                            mainActivity!!.getMSubtitlePodcast()!!.text = "${isk.optString("judul")}"

                        }

                    }
                }
            }
        }


        // Toggles playback and its icon; starting also begins polling through checkMusicPlaying,
        // which drives the seek bar and the segment pager.
        mPause!!.setOnClickListener(View.OnClickListener {
            try {
                if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                    mainActivity!!.getMediaPlayer()!!.pause()
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                } else {
                    mainActivity!!.getMediaPlayer()!!.start()
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_pause_white).into(mPause!!)
                    checkMusicPlaying(mainActivity!!.getMSelectedListAudio(), title, img)

                }
            } catch (e: IllegalArgumentException) {
                mainActivity!!.ErrorLog("SEEK", "Playing thread illegal Arg " + e.message)
                e.printStackTrace()
            } catch (e: SecurityException) {
                mainActivity!!.ErrorLog("SEEK", "Playing thread Secuiryt Arg " + e.message)
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                mainActivity!!.ErrorLog("SEEK", "Playing thread illegal Exception " + e.message)
                e.printStackTrace()
            } catch (e: IOException) {
                mainActivity!!.ErrorLog("SEEK", "Playing thread IOExcep " + e.message)
                e.printStackTrace()
            }
        })

        // Forwards 10 seconds when playing and the target stays within the duration, then moves
        // the segment pager the same way as the rewind button.
        mNext.setOnClickListener {
            if(mainActivity!!.getMediaPlayer()!!.isPlaying) {
                if ((mainActivity!!.getMediaPlayer()!!.currentPosition + 10000) <= mainActivity!!.getMediaPlayer()!!.duration) {
                    mainActivity!!.getMediaPlayer()!!.seekTo(mainActivity!!.getMediaPlayer()!!.currentPosition + 10000)
                    val depoint = mainActivity!!.getMediaPlayer()!!.currentPosition + 10000
                    for (i in 0..(mainActivity!!.getMSelectedListAudio().length() - 1)) {
                        val isk: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i)
                        Log.d("heiinikamu", isk!!.toString())
                        if (i < (mainActivity!!.getMSelectedListAudio().length() - 1)) {
                            val isNext: JSONObject? =
                                mainActivity!!.getMSelectedListAudio().optJSONObject(i + 1)
                            if (isNext!!.optInt("detik_mulai") >= depoint && depoint >= isk.optInt(
                                    "detik_mulai"
                                )
                            ) {
                                mViewPager!!.scrollToPosition(i)
                                mainActivity!!.getMSubtitlePodcast()!!.text =
                                    "${isk.optString("judul")}"

                            }
                        } else if (isk.optInt("detik_mulai") <= depoint) {
                            mViewPager!!.scrollToPosition(i)
                            mainActivity!!.getMSubtitlePodcast()!!.text =
                                "${isk.optString("judul")}"

                        }

                    }
                }
            }
        }

        val recyclerAyat = sheetView.findViewById<LinearLayout>(R.id.mBottomSheet)
        mViewPager = sheetView.findViewById<RecyclerView>(R.id.mPager)


        // Only user drags seek, and detik_mulai values are compared with progress in milliseconds.
        // Example: with segments starting at 0, 30000 and 60000, progress 45000 matches segment 1
        // because 30000 <= 45000 <= 60000; progress past the last start matches the last segment.
        mSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mainActivity!!.getMediaPlayer()!! != null) {
                    if (fromUser) {
                        mainActivity!!.getMediaPlayer()!!.seekTo(progress)
                        mainActivity!!.ErrorLog("trackdadhemusic",progress.toString())
                        for (i in 0..(mainActivity!!.getMSelectedListAudio().length() - 1)) {
                            val isk: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i)
                            mainActivity!!.ErrorLog("trackdadhemusic",isk!!.toString())
                            if (i < (mainActivity!!.getMSelectedListAudio().length() - 1)) {
                                val isNext: JSONObject? = mainActivity!!.getMSelectedListAudio().optJSONObject(i+1)
                                if (isNext!!.optInt("detik_mulai") >= progress && progress >= isk.optInt("detik_mulai")) {
                                    mViewPager!!.scrollToPosition(i)
                                    mainActivity!!.getMSubtitlePodcast()!!.text = "${isk.optString("judul")}"

                                }
                            }else if(isk.optInt("detik_mulai") <= progress){
                                mViewPager!!.scrollToPosition(i)
                                mainActivity!!.getMSubtitlePodcast()!!.text = "${isk.optString("judul")}"

                            }
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                setMSeekInTouch(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setMSeekInTouch(false)
            }
        })

        mViewPager!!.layoutManager = LinearLayoutManager(mainActivity!!, LinearLayoutManager.HORIZONTAL, false)
        // When a swipe settles, the player jumps to the start of the segment now first visible,
        // and that segment becomes the selected one.
        mViewPager!!.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {

                    val list =mViewPager!!.layoutManager as LinearLayoutManager
                    val po = list.findFirstVisibleItemPosition()
                    val itemPo = mainActivity!!.getMSelectedListAudio().optJSONObject(po)
                    setSelectedItemPodcast(mainActivity!!.getMSelectedListAudio().optJSONObject(po)!!)
                    val startPo = itemPo!!.optInt("detik_mulai")
                    mainActivity!!.getMediaPlayer()!!.seekTo(itemPo.optInt("detik_mulai"))
                    mainActivity!!.getMSubtitlePodcast()!!.text = "${itemPo.optString("judul")}"

                }
            }
        })
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(mViewPager);

        // Dismissing the sheet while audio plays hands playback over to the activity's compact
        // mini player.
        mBottomSheetMiniPlayer!!.setOnDismissListener {
            if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }
        }
        // Dragging the sheet down until it is hidden does the same handover and then dismisses the
        // dialog.
        mBottomSheetMiniPlayer!!.setOnShowListener { dialogInterface ->
            val d = dialogInterface as BottomSheetDialog

            val bs = sheetView.parent as View

            val  bottomSheet2 = BottomSheetBehavior.from(bs)
            bottomSheet2.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(p0: View, p1: Int) {
                    if (p1 == BottomSheetBehavior.STATE_HIDDEN) {
                        if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                            showMainMiniPlayer(title, img)
                        }
                        d.dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    /* Do Nothing at the Moment */
                }
            })
        }

        mBottomSheetMiniPlayer!!.show()
        // Five seconds after opening, if playback has not started, a toast says more content is
        // being generated and a not_yet_download event with title, imam, number and cdn is logged.
        // Cancelling the sheet cancels this timer; a plain dismiss does not.
        var tRemove: Timer? = Timer()
        val handlerRemove = Handler()
        tRemove?.schedule(object : TimerTask(){
            override fun run() {
                handlerRemove.post(Runnable {
                    if(!mainActivity!!.getMediaPlayer()!!.isPlaying) {
                        val T1  = Toast.makeText(requireContext(), "Generating more content", Toast.LENGTH_LONG)
                        if (T1.view?.isShown == true) { // true if visible
                            T1.cancel()
                        }else{
                            T1.show()
                            val params = Bundle()
                            params.putString("title",title)
                            params.putString("imam",imam)
                            params.putString("nohdt",nohadits)
                            params.putString("cdn",cdn)
                            mainActivity!!.logger("not_yet_download",params)

                        }


                    }
                })
            }

        },5000 )
        mBottomSheetMiniPlayer?.setOnCancelListener {
            if (tRemove != null) {
                tRemove!!.cancel()
                tRemove = null
            }
        }
        // Opens the selected segment in the book view, closes the sheet and keeps playing audio in
        // the compact player.
        mBacaPodcast!!.setOnClickListener {
            mainActivity!!.setOpenFrom("podcast")
            mainActivity!!.setImam(getSelectedItemPodcast().optString("imam"))
            mainActivity!!.noHadits = getSelectedItemPodcast().optString("no_hadits").toInt()
            mainActivity!!.setActivePage("kitab")
            mBottomSheetMiniPlayer?.dismiss()
            if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }

        }

        // Shares a link to the selected segment. The chooser gets the IntentSender of a broadcast
        // to ShareReceiver carrying imam, number, file, category and title, so the receiver is
        // told which target was picked.
        mSharePodcast!!.setOnClickListener {
            try {
                val url = getSelectedItemPodcast().optString("content")
                // Everything after the share host prefix is kept; when content lacks the prefix,
                // substringAfter returns the whole content.
                val actualPartOfTheLink = "https://podcast-share.example/" + url.substringAfter("https://podcast-share.example");

                val sendIntent: Intent =  Intent()

                val senderi = Intent(requireContext(),ShareReceiver::class.java)

                val bee = Bundle()
                bee.putString("imam",imam)
                bee.putString("nohdt",nohadits)
                bee.putString("filename",cdn)
                bee.putString("category","podcast")
                bee.putString("title",title)
                senderi.putExtras(bee)
                val pendingIntent = PendingIntent.getBroadcast(requireContext(),0,senderi, PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_MUTABLE)

                sendIntent.action = Intent.ACTION_SEND

                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT,  actualPartOfTheLink)
                // The share is logged right after the chooser is started, with random as its
                // target.
                startActivity(Intent.createChooser(sendIntent, "send to",pendingIntent.intentSender))
                mainActivity!!.insertShare(imam,nohadits,email,
                    "podcast",
                    cdn,
                    "random",
                    title,
                )
            } catch (e: Exception) {
                e.printStackTrace()
                mainActivity!!.showMessage(getString(R.string.app_name_v2),"Gagal share hadits - ${e.message}")

            }
            mBottomSheetMiniPlayer?.dismiss()
            if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                showMainMiniPlayer(title, img)
            }
        }

        // Sends the same kind of link straight to one fixed package; if nothing handles it, a
        // toast asks the user to install it and nothing is logged.
        mShareWaPodcast!!.setOnClickListener {


            val url = getSelectedItemPodcast().optString("content")

            var actualPartOfTheLink = url.substringAfter("https://podcast-share.example");
            val sendIntent: Intent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.setPackage("com.whatsapp")
            sendIntent.putExtra(Intent.EXTRA_TEXT,  "https://podcast-share.example"+actualPartOfTheLink);
            if (sendIntent.resolveActivity(requireContext().getPackageManager()) == null) {
                Toast.makeText(requireContext(), "Silahkan install whatsapp terlebih dahulu", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            mainActivity!!.insertShare(imam,nohadits,email,
                "podcast",
                cdn,
                "com.whatsapp",
                title,
            )
            startActivity(sendIntent)
        }
        // With an image, the podcast view becomes visible and the shimmer stops only once loading
        // succeeds, so a failed load leaves the shimmer running. Without an image, both are
        // hidden.
        if (img.length > 0) {
            Glide.with(mainActivity!!.applicationContext)
                .load(img)
                .listener(
                    object: RequestListener<Drawable>{
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            getImgPodcast()!!.visibility=View.VISIBLE

                            getMShimmerPodcast()?.stopShimmer()
                            getMShimmerPodcast()?.visibility = View.GONE
                            return false
                        }



                    }
                )
                .into(imgPodcast!!)
        }else{
            getImgPodcast()!!.visibility=View.GONE

            getMShimmerPodcast()?.stopShimmer()
            getMShimmerPodcast()?.visibility = View.GONE

        }
        mTitlePlayer!!.text = title
        mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer- " + mainActivity!!.getAudioChange())
        // Only a new track installs a segment adapter built from the selected audio list.
        if(mainActivity!!.getAudioChange()) {
            mViewPager!!.adapter = PlaylistAdapter(mainActivity!!.getMSelectedListAudio(), mainActivity!!)

        }

        try {
            // A new track resets the icon to play, pushes the duration if already known and
            // scrolls to the first segment; otherwise the icon reflects whether the player is
            // running.
            if(mainActivity!!.getAudioChange()) {
                mainActivity!!.runOnUiThread {
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                    if(mainActivity!!.getMediaPlayer()!!.duration > 0) {
                        sendMsgToUI(0, mainActivity!!.getMediaPlayer()!!.duration, mainActivity!!.getMSelectedListAudio(), title, img)
                    }
                    mViewPager!!.scrollToPosition(0)


                }
            }else{
                mainActivity!!.runOnUiThread {
                    if (mainActivity!!.getMediaPlayer()!!.isPlaying) {
                        Glide.with(mainActivity!!).load(R.drawable.icon_24_pause_white)
                            .into(mPause!!)
                    } else {
                        Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white)
                            .into(mPause!!)
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 1- " + e.message)
            e.printStackTrace()
        } catch (e: SecurityException) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 2- " + e.message)
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 3- " + e.message)
            e.printStackTrace()
        } catch (e: IOException) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 4- " + e.message)
            e.printStackTrace()
        } catch (e: Exception) {
            mainActivity!!.ErrorLog("SEEK","Playing showMiniPlayer 5- " + e.message)
            e.printStackTrace()
        }
        mainActivity!!.ErrorLog("SEEK","Playing Start ")

    }

    // Polls the media player and pushes its progress to the UI while it is playing.
    private fun checkMusicPlaying(array: JSONArray, title: String, img: String) {
        // Each call cancels the previous Timer and starts a new one, kept in timerTask for the
        // close action to cancel.
        timerTask?.cancel()
        timerTask = Timer()
        // First run after 1000 ms, then every 2 ms; each run posts an update only while the player
        // is playing with a known duration.
        timerTask?.schedule(object : TimerTask() {
            override fun run() {
                try {
                    if (mainActivity!!.mediaPlayer != null) {
                        if (mainActivity!!.mediaPlayer!!.isPlaying && mainActivity!!.mediaPlayer!!.duration > 0) {
                            val position = mainActivity!!.mediaPlayer!!.currentPosition
                            val duration = mainActivity!!.mediaPlayer!!.duration

                            sendMsgToUI(position, duration, mainActivity!!.mSelectedListAudio, title, img)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    mainActivity!!.ErrorLog("SEEK", "Playing showMiniPlayer thread illegal Arg " + e.message)
                    e.printStackTrace()
                } catch (e: SecurityException) {
                    mainActivity!!.ErrorLog("SEEK", "Playing showMiniPlayer thread Security" + e.message)
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    mainActivity!!.ErrorLog("SEEK", "Playing showMiniPlayer thread illegalState" + e.message)
                    e.printStackTrace()
                } catch (e: IOException) {
                    mainActivity!!.ErrorLog("SEEK", "Playing showMiniPlayer thread IOEx" + e.message)
                    e.printStackTrace()
                }
            }
        }, 1000, 2)
    }

    // Formats whole seconds as mm:ss, with a leading minus for negatives. Examples: 125 gives
    // 02:05, -60 gives -01:00 and 3725 gives 62:05.
    private fun toMinute(totalSeconds: Int): String {
        val negativeSignStr: String = if (totalSeconds < 0) "-" else ""
        val mDetik: Double = abs(totalSeconds.toDouble())
        val minutes = Math.floor(mDetik / 60.0).toInt()
        val seconds = (mDetik % 60.0).roundToInt()

        return negativeSignStr + minutes.toString().padStart(2, '0') + ":" + seconds.toString().padStart(2, '0')
    }

    // Runs on the UI thread: sets both play/pause icons, the seek bar, the elapsed time and the
    // remaining time, then selects the segment that starts at the current second. Example:
    // position 30000 and duration 90000 show 00:30 and -01:00.
    private fun sendMsgToUI(i: Int, i1: Int, rawList: JSONArray, title: String, img: String) {
        mainActivity!!.runOnUiThread {
            if (mainActivity!!.mediaPlayer!!.isPlaying) {
                Glide.with(mainActivity!!).load(R.drawable.icon_24_pause_white).into(mPause!!)
                Glide.with(mainActivity!!).load(R.drawable.ic_pause_black_24).into(mainActivity?.mPlayPause!!)

            } else {
                Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24).into(mainActivity?.mPlayPause!!)
            }

            mSeekBar!!.max = i1
            mSeekBar!!.progress = i
            mPosition!!.text = toMinute(i / 1000)
            mDuration!!.text = toMinute((i - i1) / 1000)

            // Select the item whose start second matches the current playback second.
            for (ii in 0 until mainActivity!!.mSelectedListAudio.length()) {
                // Matching is by whole seconds: a segment starting at 45200 ms matches positions
                // from 45000 to 45999 ms, so with frequent polling the pager switches during the
                // segment's first second.
                if (floor(mainActivity?.mSelectedListAudio!!.optJSONObject(ii).optInt("detik_mulai") / 1000.0).toInt() == floor(i / 1000.0).toInt()) {
                    setSelectedItemPodcast(mainActivity?.mSelectedListAudio!!.optJSONObject(ii)!!)
                    mViewPager!!.scrollToPosition(ii)

                    val objPlaylist = mainActivity?.mSelectedListAudio!!.optJSONObject(ii)
                    Log.d("heiinikamu", objPlaylist.toString())
                    mainActivity!!.mSubtitlePodcast!!.text = objPlaylist.optString("judul")
                }
            }
            mainActivity!!.updateMiniPlayer(i, i1)
        }
    }

    // Player menu. Open goes to the playlist of the podcast last tapped in a row and moves
    // playback to the compact player; bTutup only closes the menu; mClose cancels polling, clears
    // playingAudio, stops the player and hides the compact player.
    fun showMenuPlayer() {
        try {
            val view: View = mainActivity!!.layoutInflater.inflate(R.layout.miniplayer_menu, null)
            val dialog = BottomSheetDialog(mainActivity!!, R.style.AppBottomSheetDialogTheme)

            dialog.setContentView(view)
            dialog.show()

            val bottomSheetInternal = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            (bottomSheetInternal as FrameLayout?)!!.background = null

            view.findViewById<LinearLayout>(R.id.mOpen).setOnClickListener {
                mainActivity!!.ErrorLog("GREET", "=> Playlist Clicked")

                // mSelectedPodcast is set only when a podcast row is tapped, so this action needs
                // such a tap first.
                mainActivity!!.selectedlaylistId = mSelectedPodcast!!.no

                val objPlaylist = JSONObject()
                objPlaylist.put("id", mSelectedPodcast!!.no)
                objPlaylist.put("cat", mSelectedPodcast!!.text)
                mainActivity!!.selectedListPlaylist = objPlaylist
                val gotTo = "galeryplaylistnew"
                mainActivity!!.activePage = gotTo

                if (dialog != null)
                    dialog.dismiss()
                mBottomSheetMiniPlayer!!.dismiss()
                showMainMiniPlayer("", "")
            }

            view.findViewById<LinearLayout>(R.id.bTutup).setOnClickListener {
                if (dialog != null)
                    dialog.dismiss()
            }

            view.findViewById<LinearLayout>(R.id.mClose).setOnClickListener {
                if (timerTask != null) {
                    timerTask!!.cancel()
                }
                if (dialog != null)
                    dialog.dismiss()
                mBottomSheetMiniPlayer!!.dismiss()
                // With playingAudio cleared, the next playMp3 call treats any cdn as a new track.
                mainActivity?.playingAudio = ""
                if (mainActivity!!.mediaPlayer != null) {
                    mainActivity!!.mediaPlayer!!.stop()
                    Glide.with(mainActivity!!).load(R.drawable.icon_24_play_white).into(mPause!!)
                    Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24).into(mainActivity?.mPlayPause!!)
                    mainActivity!!.hideMiniPlayer()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Shows the activity's compact player only while audio plays with a known duration. Its
    // callback toggles play and pause for value 0, and stops playback and hides the player for any
    // other value.
    fun showMainMiniPlayer(title: String, img: String) {
        if (mainActivity!!.mediaPlayer!!.isPlaying && mainActivity!!.mediaPlayer!!.duration > 0) {
            mainActivity!!.showMiniPlayer(
                mBottomSheetMiniPlayer,
                title,
                mainActivity!!.mediaPlayer!!.currentPosition,
                mainActivity!!.mediaPlayer!!.duration,
                img,
                object : CallbackContext() {
                    override fun success(i: Int) {
                        // For value 0 the icon flips to the state the player is about to enter,
                        // then the player is paused or started.
                        if (i == 0) {
                            if (mainActivity!!.mediaPlayer!!.isPlaying) {
                                Glide.with(mainActivity!!).load(R.drawable.ic_play_black_24)
                                    .into(mainActivity!!.mPlayPause!!)
                                mainActivity!!.mediaPlayer!!.pause()
                            } else {
                                Glide.with(mainActivity!!).load(R.drawable.ic_pause_black_24)
                                    .into(mainActivity!!.mPlayPause!!)
                                mainActivity!!.mediaPlayer!!.start()
                            }
                        } else {
                            mainActivity!!.mediaPlayer!!.stop()
                            if (mainActivity != null) mainActivity!!.setPlayingAudio("")
                            mainActivity!!.hideMiniPlayer()
                        }
                    }
                })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        android.util.Log.e("Kitab", "PReseeddd ")
        item.itemId
        return super.onOptionsItemSelected(item)
    }

    // Of the items listed, only the leaderboard action stays visible on the home page.
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // This method is called every time the menu is opened.
        // We can hide menu items that are irrelevant.
        menu.findItem(R.id.mn_menu)!!.isVisible = false
        menu.findItem(R.id.mn_bagikan)!!.isVisible = false
        menu.findItem(R.id.action_leaderboard)!!.isVisible = true
        menu.findItem(R.id.mn_font)!!.isVisible = false
        menu.findItem(R.id.mn_contact)!!.isVisible = false
        menu.findItem(R.id.mn_bagiapps)!!.isVisible = false
        menu.findItem(R.id.mn_fontsize)!!.isVisible = false
        menu.findItem(R.id.action_filter)!!.isVisible = false
        menu.findItem(R.id.mn_laporkan)!!.isVisible = false
        menu.findItem(R.id.mn_info)!!.isVisible = false
        menu.findItem(R.id.mn_indexing)!!.isVisible = false
        menu.findItem(R.id.mAudio)!!.isVisible = false
        menu.findItem(R.id.mReading)!!.isVisible = false
        menu.findItem(R.id.mnMatan)!!.isVisible = false

    }

    // Converts dp to px with rounding: 24 dp at density 2.625 gives 63.5, which truncates to 63
    // px.
    fun convertdptopx(i: Int): Int {
        return (i * mainActivity!!.applicationContext.resources.displayMetrics.density + 0.5f).toInt()
    }

    // Colours a book label by book title; titles not listed keep their current colours.
    fun ceknamebuk(namabuku: String, textimam: TextView) {
        when (namabuku) {
            "Muslim" -> {
                textimam.setTextColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_muslim))
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_muslim_light
                    )
                )
            }
            "Nasa'i" -> {
                textimam.setTextColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_nasai))
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_nasai_light
                    )
                )
            }
            "Tirmidzi" -> {
                textimam.setTextColor(mainActivity!!.getApplicationContext().getResources().getColor(R.color.eh_accent_tirmidzi))
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_tirmidzi_light
                    )
                )
            }
            "Ahmad" -> {
                textimam.setTextColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_musnad_ahmad
                    )
                )
                textimam.setBackgroundColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_musnad_ahmad_light
                    )
                )
            }
            "Malik" -> {
                textimam.setTextColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_muwatha_malik
                    )
                )
                textimam.setBackgroundColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_muwatha_malik_light
                    )
                )
            }
            "Abu Daud" -> {
                textimam.setTextColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_abu_daud))
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_abu_daud_light
                    )
                )
            }
            "Bukhari" -> {
                textimam.setTextColor(mainActivity!!.getApplicationContext().getResources().getColor(R.color.eh_accent_bukhari))
                textimam.setBackgroundColor(
                    mainActivity!!.getApplicationContext().getResources().getColor(
                        R.color.eh_accent_bukhari_light
                    )
                )
            }
            "Ibnu Majah" -> {
                textimam.setTextColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_ibnu_majah
                    )
                )
                textimam.setBackgroundColor(
                    mainActivity!!.applicationContext.resources.getColor(
                        R.color.eh_accent_ibnu_majah_light
                    )
                )
            }
            "Darimi" -> {
                textimam.setTextColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_darimi))
                textimam.setBackgroundColor(mainActivity!!.applicationContext.resources.getColor(R.color.eh_accent_darimi_light))
            }
        }
    }

    // The cached trending lists hold no null entries; these hand them to the row builders above.
    private fun setTrendingGaleri(list: ArrayList<DataPopulerPoster>) = setTrendingGaleri(ArrayList<DataPopulerPoster?>(list))

    private fun setTrendingKartuUcapan(list: ArrayList<DataPopulerKartuUcapan>) = setTrendingKartuUcapan(ArrayList<DataPopulerKartuUcapan?>(list))

    private fun setTrendingPodcast(list: ArrayList<DataPopulerPodcast>) = setTrendingPodcast(ArrayList<DataPopulerPodcast?>(list))

    /**
     * Takes the arbain answer of MainActivity.getListArbain ({list, hadits}). The activity keeps it
     * for the gallery, and the rows go on the home page through updateArbain, which stops at five
     * for users who are not pro.
     */
    class ListArbainCallback(private val fragment: FragmentMain) : CallbackContext() {
        override fun success(value: JSONObject?) {
            // An answer without a list returns before anything is stored, so arbainLoad stays
            // false and the more link keeps ignoring taps.
            val list = value?.optJSONArray("list") ?: return
            fragment.mainActivity.listArbain = value
            fragment.listHaditsArbain = list
            fragment.listArbain = fragment.getData(list)
            fragment.arbainLoad = true
            // The home page may have been left (another tab) before the list arrived.
            if (fragment.isAdded) fragment.updateArbain()
        }
    }

    /**
     * Takes the podcast answer of MainActivity.getPodcast ({playlist, hadits}). The activity keeps
     * it for the podcast page, the segments stay here for playPodcast, and addPodcast lists the
     * podcasts (two for users who are not pro).
     */
    inner class GetPodcastCallback(private val fragment: FragmentMain) : CallbackContext() {
        override fun success(value: JSONObject?) {
            val playlist = value?.optJSONArray("playlist") ?: return
            // A podcast answer that arrives after the fragment has left is dropped entirely,
            // including the activity's copy.
            if (!fragment.isAdded) return
            fragment.mainActivity.mListPodcast = value
            fragment.listPodcastHadits = value.optJSONObject("hadits") ?: JSONObject()
            fragment.podcastLoad = true
            fragment.addPodcast(playlist, fragment.listPodcastHadits)
        }
    }

    /**
     * Takes the segments of one trending podcast (MainActivity.getPlaylistHadits). Once they are
     * known the row shows its listen label and plays the podcast when tapped; a podcast without
     * segments or audio file keeps its row without them.
     */
    inner class TrendingPodcastCallback(
        private val tvDengarkan: TextView,
        private val imgPlay: ImageView,
        private val fragment: FragmentMain,
        private val podcast: DataPopulerPodcast?,
        private val containerItem: LinearLayout
    ) : CallbackContext() {
        override fun success(value: JSONObject?) {
            val podcast = podcast ?: return
            val idPlaylist = podcast.idPl ?: 0
            val segments = value?.optJSONObject("hadits")?.optJSONArray(idPlaylist.toString())
            val audio = podcast.fileAudio
            if (segments == null || segments.length() == 0 || audio.isNullOrEmpty()) return
            tvDengarkan.visibility = View.VISIBLE
            imgPlay.visibility = View.VISIBLE
            containerItem.setOnClickListener {
                fragment.mainActivity.logger("c_trending_podcast", "click")
                // The cover is empty when the podcast has none, which the sheet treats as no
                // image.
                val cover = if (podcast.podcastCover.isNullOrEmpty()) "" else "https://cdn.media-host.example/cover/podcast/" + podcast.podcastCover
                // The menu's "open playlist" reads the playlist id and title from this item.
                fragment.mSelectedPodcast = HaditsItem("AUDIO", idPlaylist, audio, podcast.playlist ?: "", cover, "", fragment.getGradient())
                fragment.playMp3("https://cdn.media-host.example/audio/playlist/$audio", segments, podcast.playlist ?: "", cover)
            }
        }
    }
}
