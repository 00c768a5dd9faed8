package com.talberex.hadits

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayList
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

class FragmentMain : Fragment() {
    var mainActivity: MainActivity? = null
    private lateinit var mBtnClose: ImageView
    private lateinit var mPosterWindow: PopupWindow
    private lateinit var mTrendingContainer: LinearLayout
    private lateinit var mJudulPlaylist: TextView
    private lateinit var mTitlePlayer: TextView
    private lateinit var gridViewAdapter: PlaylistHeaderAdapter
    private lateinit var mBottomSheetMiniPlayer: BottomSheetDialog
    private lateinit var mBottomDialogArbain: BottomSheetDialog
    /**
     * These are fixed-length tables that start zeroed. Any index at or past the length throws, so
     * they must keep up with the lists that index into them.
     */
    private var bgPLListBG = IntArray(50)
    private var bgArbain = IntArray(43)
    private lateinit var mSeekBar: AppCompatSeekBar
    private lateinit var mDuration: TextView
    private lateinit var mPosition: TextView
    private lateinit var animDrawable5: AnimationDrawable
    /**
     * lateinit, so reading this before the first podcast item is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedItemPodcast: JSONObject
    /**
     * These flags are public and start false. Other classes can flip them, so this file alone does
     * not show every writer.
     */
    var arbainLoad = false
    var podcastLoad = false
    var posterLoad = false
    var greetingLoad = false
    var playListLoad = false
    /**
     * The private setter leaves the field readable from outside, but only this class can replace
     * the view. It stays null until assigned.
     */
    var mCariHadits: TextInputEditText? = null
        private set
    var outlineCariHadits: TextInputLayout? = null
        private set
    lateinit var rvSearch: RecyclerView
    private lateinit var adapterTrending: AdapterTrending
    /**
     * internal, so this flag is writable from anywhere in the same module, not only here.
     */
    internal var allLoaded = false
    private var adaNotifPlaylist = false
    private var adaNotifPodcast = false
    var listArbain: ArrayList<Any>? = null
    var gridViewAdapterposter: PosterCardAdapter? = null
    lateinit var adapterPagerArbain: AdapterPagerArbain
    lateinit var mContainerArbain: ConstraintLayout
    private lateinit var rvTrending: RecyclerView
    var mContainer: LinearLayout? = null
        private set
    private lateinit var mViewPager: RecyclerView
    private var iconEnd = 0
    private var isPilihanLoaded = false
    private var ready = false
    lateinit var cardSearch: CardView
    lateinit var mNext: LinearLayout
    lateinit var imgNext: ImageView
    private lateinit var imgPodcast: ImageView
    lateinit var imgBack: ImageView
    var userLocalData: UserLocalData? = null
        private set
    /**
     * Both arrays have the same length. Any lookup by the same position must stay within it for
     * both.
     */
    var bgContent = IntArray(31)
    var bgLastReadContent = IntArray(31)
    var mGreetingContainer: LinearLayout? = null
        private set
    /**
     * Starts as an empty string rather than null, so callers can test emptiness without a null
     * check.
     */
    var email = ""
        private set
    /**
     * Defaults to "id" until changed from inside this class.
     */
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
    private lateinit var gridViewGreet: GridView
    var listHaditsArbain: JSONArray? = null
    var mArbainContainer: LinearLayout? = null
        private set
    /**
     * These are final references to mutable lists, so the content may change but the list objects
     * are never swapped.
     */
    private val listPopulerHadits = java.util.ArrayList<Any>()
    private val listPopulerGaleri = java.util.ArrayList<Any>()
    private val listPopulerKartuUcapan = java.util.ArrayList<Any>()
    private val listPopulerPodcast = java.util.ArrayList<Any>()
    private lateinit var layoutHaditsTematik: LinearLayout
    var mListPoster: JSONArray? = null
    private lateinit var layoutHaditsPilihan: LinearLayout
    private lateinit var layoutHaditsArbain: LinearLayout
    private lateinit var mTrendingload: LinearLayout
    private lateinit var mBukuContainer: LinearLayout
    private lateinit var mBukuContainer2: LinearLayout
    private lateinit var mBukuContainer3: LinearLayout
    private lateinit var mMoreLast: TextView
    private lateinit var mViewUpdate: LinearLayout
    lateinit var mBack: LinearLayout
    lateinit var mNavigation: LinearLayout
    private lateinit var layoutTrending: LinearLayout
    private var mSeekInTouch = false
    private lateinit var mContainerLayout: LinearLayout
    private lateinit var mLlUpdate: LinearLayout
    private lateinit var mPL1: LinearLayout
    private lateinit var mPodcastContainer: LinearLayout
    private lateinit var mPause: ImageView
    private lateinit var mAudioPlaylist: ImageView
    private lateinit var layoutPodcastHadits: LinearLayout
    private lateinit var mSelectedPodcast: HaditsItem
    private lateinit var mSharePodcast: LinearLayout
    private lateinit var mShareWaPodcast: LinearLayout
    var gridViewposter: GridView? = null
        private set
    var mPosterLoadingCard: HorizontalScrollView? = null
        private set
    private lateinit var layoutKartuUcapan: LinearLayout
    private lateinit var layoutGaleriHadits: LinearLayout
    private lateinit var mPLContainer: LinearLayout
    var mPlaylistContainer: LinearLayout? = null
        private set
    /**
     * Starts as an empty object rather than null, so reads before loading see no keys instead of
     * failing.
     */
    var listPlaylistHadits = JSONObject()
    /**
     * AtomicBoolean lets any thread read or flip this flag without extra locking. The single
     * instance is final, so only its value changes.
     */
    private val stop = AtomicBoolean(false)
    lateinit var viewPager2: ViewPager2
    var listPodcastHadits = JSONObject()
    private var timerTask: Timer? = null
    /**
     * Empty strings here stand for no pending notification data, and they are non-null from the
     * start.
     */
    private var idPlaylistNotif = ""
    private var catPlaylistNotif = ""
    private var audioNotif = ""

    init {
        timerTask = mainActivity?.getTimerTask()
    }

    /**
     * Throws if the fragment is not attached, since activity is then null, and throws
     * ClassCastException unless the application object is an App.
     */
    fun getRemoteConfig(): HaditsRemoteConfig = (activity!!.application as App).getRemoteConfig()
}
