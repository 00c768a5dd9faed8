package com.talberex.hadits

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.Serializable
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements Serializable alongside Fragment; fields holding views and the activity are not
 * serializable, so serializing an instance with those set would fail.
 */
class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {
    internal var selectableTextView: SelectableTextView? = null
    internal var popupWindow: SelectionPopupWindow? = null
    internal var popupIsVisible = false

    /**
     * Selection bounds use -1 for "no selection"; both are expected to be set together before a
     * selected range is used.
     */
    internal var startSelection: Int = -1
    internal var endSelection: Int = -1
    internal var selectedItem: JSONObject? = null
    private var readMode = false

    private var selectMuallaqot = false
    private var mTouchX = 0
    private var mTouchY = 0
    private var mTouchXMuallaq = 0
    private var mTouchYMuallaq = 0
    private var popupX = 0
    private var noHaditsMuallaqot = ""
    private var indexSanad: ArrayList<Any>? = null
    private var indexSanadMuallaq: ArrayList<Any>? = null
    var textTerjemahMuallaqot: SelectableTextView? = null
        private set
    var textArabMuallaqot: SelectableTextView? = null
        private set
    lateinit var tvTerjemah: TextView
    var textTerjemah: SelectableTextView? = null
        private set
    lateinit var tvTextArab: TextView
    var textArab: SelectableTextView? = null
        private set
    private var contentMatan = ""
    private var isFawaidExpand = false
    lateinit var mContainerTeksArab: LinearLayout
    lateinit var mContainerTeksTerjemah: LinearLayout
    internal var ttNoLain: TextView? = null
    internal var tvBab: TextView? = null
    internal var tvNamaKitab: TextView? = null
    internal var hdrTitle: TextView? = null
    private var mFawaid: TextView? = null
    private var mFawaidContainer: FrameLayout? = null
    private var mFawaidHeader: LinearLayout? = null
    private var mMoreContainer: FrameLayout? = null
    internal var mNamaKitab: String? = null
    var noHadits = 0
        private set
    var imam: String? = null
        private set
    internal var isShowing = false
    internal var dataHaditsTerkait: JSONArray? = null
    internal var frKitab: FrameLayout? = null
    internal var frameLayout: FrameLayout? = null
    internal var isMuallaqAvailable = false
    internal var isAudioChecked = false
    internal var adaEnglish = false
    internal var email = ""

    var mainActivity: MainActivity? = null
        private set
    var localView: View? = null
        private set
    private var doUndo = false
    internal var audio = ""
    private var tvTitle: TextView? = null
    private var mSeekBar: ProgressBar? = null
    private var tvDuration: TextView? = null
    private var mMiniPlayer: LinearLayout? = null
    private var mPlayPauseBg: LinearLayout? = null
    private var mForward: ImageView? = null
    private var mReplay: ImageView? = null
    private var mPlayPause: ImageView? = null
    private var timer: Timer? = null
    private var timerSnack: Timer? = null
    private var taskRunning = false
    private var taskSnack: TimerTask? = null
    private var progressBarAudio: ProgressBar? = null
    private var audioReady = false
    private var isPlayAudioLock = true
    private var isAlreadyPlay = false
    private var mBottomDialogPengaturanTampilan: BottomSheetDialog? = null
    var mBottomDialogHaditsTerkait: BottomSheetDialog? = null
        private set
    private var divider: View? = null
    private var dividerArab: LinearLayout? = null
    private var dividerTerjmah: LinearLayout? = null
    private var mClose: ImageView? = null
    private var btnCatatan: LinearLayout? = null
    private var btnShowAll: ImageView? = null
    internal var imgCatatan: ImageView? = null
    private var popupCatatan: PopupWindow? = null
    lateinit var sqLiteTransaction: SQLiteTransaction
    private var isMarkah = false

    var mNoLain = ""
    var mNamaBab = ""

    fun setSelectMuallaqot(selectMuallaqot: Boolean) {
        this.selectMuallaqot = selectMuallaqot
    }

    fun setMarkah(isMarkah: Boolean) {
        this.isMarkah = isMarkah
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The listener dereferences mainActivity with !!, so an animated transition requires
     * mainActivity to be set before it ends.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (nextAnim != 0) {
            val anim = AnimationUtils.loadAnimation(mainActivity, nextAnim)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Runs only after a transition animation finishes, so the parent scrolls to
                    // the top once the new layout is in place rather than mid-animation.
                    mainActivity!!.scrollToTop()
                }
            })
            return anim
        }
        // When no animation resource is given (nextAnim is 0), the default behaviour applies and
        // no scroll-to-top is triggered.
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * Created enabled, so this fragment takes over back handling from the moment it is registered
     * until it disables itself.
     */
    inner class OnCreateBackCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // stop the audio and release the media player
            stopAudio()
            mMediaPlayer = null

            VAR_MUAT0=false
            VAR_MUAT=false
            VAR_HAPUS=false
            mKitab = null
            anchorView = null
            myArrList = null
            // Clears shared static-like state (media player, flags, lists, anchor) so the next
            // kitab screen starts fresh instead of reusing this one's selections and audio.
            isAudioChecked = false

            // Calls the fragment's onPause directly, ahead of any lifecycle pause, so the
            // pause-time work runs before the back navigation starts.
            onPause()

            // reset the source index back to 0
            if (mainActivity!!.getSUMBER() == 4 || mainActivity!!.getSUMBER() == 5 || mainActivity!!.getSUMBER() == 6) {
                mainActivity!!.setSUMBER(0)
            }
            isShowing = false
            mainActivity!!.initLayoutCollapse()
            isEnabled = false
            mainActivity!!.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true) // Enable the options menu

        retainInstance = false

        val callback = OnCreateBackCallback()
        // Tying the callback to this fragment as lifecycle owner removes it automatically when the
        // fragment is destroyed, so a stale handler never intercepts back presses on other
        // screens.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    companion object {
        internal val TAG = "Hadits"
        private val DEFAULT_SELECTION_LEN = 5
        private val MAX_MATAN = 10
    }
}
