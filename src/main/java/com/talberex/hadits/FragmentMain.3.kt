package com.talberex.hadits

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONObject

class FragmentMain : Fragment() {
    private var mContainer: LinearLayout? = null
    lateinit var cardSearch: CardView
    private var rvTrending: RecyclerView? = null
    private var gridViewGreet: GridView? = null
    private var gridViewposter: GridView? = null
    private var mContainerLayout: LinearLayout? = null
    private var layoutKartuUcapan: LinearLayout? = null
    private var layoutTrending: LinearLayout? = null
    private var layoutPodcastHadits: LinearLayout? = null
    private var layoutHaditsTematik: LinearLayout? = null
    private var layoutGaleriHadits: LinearLayout? = null
    private var layoutHaditsArbain: LinearLayout? = null
    private var layoutHaditsPilihan: LinearLayout? = null
    private var animDrawable5: AnimationDrawable? = null
    private var mArbainLoad: LinearLayout? = null
    private var mTrendingload: LinearLayout? = null
    private var mHaditsPilihanLoad: LinearLayout? = null
    private var mPodcastContainer: LinearLayout? = null
    private var mPosterLoadingCard: HorizontalScrollView? = null

    private var podcastLoad: Boolean = false
    private var greetingLoad: Boolean = false
    private var playListLoad: Boolean = false
    private var arbainLoad: Boolean = false
    private var userLocalData: UserLocalData? = null

    private var mBukuContainer: LinearLayout? = null
    private var mBukuContainer2: LinearLayout? = null
    private var mBukuContainer3: LinearLayout? = null
    private var mLastReadContainer: LinearLayout? = null
    private var mArbainContainer: LinearLayout? = null
    lateinit var mContainerArbain: ConstraintLayout
    private var mPLContainer: LinearLayout? = null
    private var mPlaylistContainer: LinearLayout? = null
    private var mGreetingContainer: LinearLayout? = null
    private var mPL1: LinearLayout? = null
    private var mListPoster: JSONArray? = null
    private var mLastReadLoad: LinearLayout? = null
    private var mAudioPlaylist: ImageView? = null
    private var mJudulPlaylist: TextView? = null
    private var mMoreLast: TextView? = null
    private var mTrendingContainer: LinearLayout? = null
    private var ready: Boolean = false
    private var bgContent: IntArray = IntArray(31)
    private var bgArbain: IntArray = IntArray(43)
    var mainActivity: MainActivity? = null

    lateinit var rvSearch: RecyclerView
    private var outlineCariHadits: TextInputLayout? = null
    private var mCariHadits: TextInputEditText? = null

    private var mViewUpdate: LinearLayout? = null
    private var mBtnClose: ImageView? = null
    private var mLlUpdate: LinearLayout? = null
    private var email: String = ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The theme is set on the context before inflating, so views created by this inflate
        // resolve their attributes against AppThemeMaterial.
        requireContext().setTheme(R.style.AppThemeMaterial)
        val view = inflater.inflate(R.layout.fragment_main2, container, false)
        // Any failure below, including a failed cast or a null hit by !!, is caught and printed,
        // and the inflated view is still returned; fields not yet assigned then stay null.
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

            // The close button hides the update banner and records the dismissal on the activity
            // through infoUpgradeClosed.
            mBtnClose!!.setOnClickListener {
                mViewUpdate!!.visibility = View.GONE
                mainActivity!!.infoUpgradeClosed = true
            }

            mLlUpdate!!.setOnClickListener {
                mainActivity!!.activePage = "update" //masuk ke halaman update
            }


            // email stays the empty string unless a user is logged in.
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

            // The returned value is discarded; this call has no effect on the fields here.
            resources.getDimensionPixelSize(R.dimen.spaceInPixels)
            mLastReadLoad = view.findViewById(R.id.lastReadLoad)
            // The layout must give this view an AnimationDrawable background, otherwise the cast
            // throws and the rest of setup is skipped by the catch.
            val animDrawable10 = mLastReadLoad!!.background as AnimationDrawable
            // Each loading placeholder fades in over 10 ms and out over 2000 ms, so frame changes
            // are a quick appear and a slow fade.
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
            // This placeholder animation is kept in a field and is not started here.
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
            userLocalData = UserLocalData(context)


            // bgContent is replaced with a 14-element array, so its earlier 31-element size no
            // longer holds after this point.
            bgContent = IntArray(14)
            bgArbain = IntArray(43)

            view.findViewById<TextView>(R.id.moreHadits).apply {
                this.setOnClickListener {
                    mainActivity!!.activePage = "galeryHadits"
                }
            }

            view.findViewById<TextView>(R.id.morePoster)
                .setOnClickListener {
                    // mListPoster is never assigned in onCreateView, so this !! throws inside the
                    // click listener unless another path has set it first.
                    mainActivity!!.listPoster = mListPoster!!
                    mainActivity!!.activePage = "galeryPoster"

                }

            mMoreLast = view.findViewById(R.id.moreLast)
            mMoreLast!!.setOnClickListener {
                // The label text decides the target: when it still reads start_read the book page
                // opens, otherwise the last-read gallery.
                if (mMoreLast!!.text == getString(R.string.start_read)) {
                    mainActivity!!.activePage = "buku" //masuk ke halaman buku
                } else {
                    mainActivity!!.activePage = "galeryLastRead"
                }
            }

            view.findViewById<TextView>(R.id.moreArbain)
                .setOnClickListener {
                    // The arbainLoad, playListLoad, podcastLoad and greetingLoad flags all start
                    // false and are not set in onCreateView, so these "more" links do nothing
                    // until other code marks their content loaded.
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


            // The activity's poster list, podcast object and greeting cards are reset to empty
            // before any data is loaded, so earlier content is not shown again.
            mainActivity!!.listPoster = JSONArray()

            // mBukuContainer is cleared again right before the books are added, so repeated view
            // creation does not duplicate entries.
            mBukuContainer?.removeAllViews()

            // The second argument takes the values 1, 2 and 3, three books each, matching
            // mBukuContainer, mBukuContainer2 and mBukuContainer3.
            addBuku("bukhari", 1)
            addBuku("muslim", 1)
            addBuku("abudaud", 1)
            addBuku("tirmidzi", 2)
            addBuku("nasai", 2)
            addBuku("ibnumajah", 2)
            addBuku("malik", 3)
            addBuku("ahmad", 3)
            addBuku("darimi", 3)

            // The empty podcast object keeps the "playlist" and "hadits" keys so later readers
            // find both arrays present.
            mainActivity!!.mListPodcast = JSONObject("{playlist : [], hadits : [] }")
            mainActivity!!.mListGreetingCard = JSONArray("[]")
            // Data is reloaded only if every database is already loaded; otherwise ready stays
            // false here.
            mainActivity!!.runOnUiThread {
                if (mainActivity!!.alldbLoaded) {
                    ready = true
                    reloadData()
                }
            }

            val mainHandler = Handler(Looper.getMainLooper())
            // The handler is new, so clearing its callbacks removes messages posted with this
            // handler as target; messages posted through another handler on the same looper stay.
            mainHandler.removeCallbacksAndMessages(null)
            // The view event is logged one second later, and only if mainActivity is still set at
            // that time.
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

}
