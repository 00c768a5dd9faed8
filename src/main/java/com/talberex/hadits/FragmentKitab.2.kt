package com.talberex.hadits

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {

    internal lateinit var frKitab: FrameLayout
    /**
     * Tracks the text view most recently touched, long pressed or clicked, so the popup actions
     * apply to that view.
     */
    internal var selectableTextView: SelectableTextView? = null
    private var localView: View? = null
    private var indexSanad: ArrayList<Any>? = null
    private var indexSanadMuallaq: ArrayList<Any>? = null
    private var mTouchX: Int = 0
    private var mTouchY: Int = 0
    private var mTouchXMuallaq: Int = 0
    private var mTouchYMuallaq: Int = 0
    private var textArab: SelectableTextView? = null
    private var textArabMuallaqot: SelectableTextView? = null
    private var textTerjemah: SelectableTextView? = null
    private var textTerjemahMuallaqot: SelectableTextView? = null
    internal var tvNamaKitab: TextView? = null
    internal var frameLayout: FrameLayout? = null
    private var dividerTerjmah: LinearLayout? = null
    private var dividerArab: LinearLayout? = null
    private var divider: View? = null
    internal var imgCatatan: ImageView? = null
    var audio: String = ""
    var email = ""
    private var isAlreadyPlay: Boolean = false

    private var btnCatatan: LinearLayout? = null
    private var imam: String? = null
    private var noHadits: Int = 0

    internal var isShowing = false
    internal var popupWindow: SelectionPopupWindow? = null
    private var popupX = 0

    private var timer: Timer? = null
    internal var isAudioChecked: Boolean = false
    private var mMoreContainer: FrameLayout? = null
    private var mFawaidContainer: FrameLayout? = null
    private var mFawaidHeader: LinearLayout? = null
    private var mFawaid: TextView? = null
    private var isFawaidExpand = false
    private var progressBarAudio: android.widget.ProgressBar? = null

    private var mPlayPause: ImageView? = null
    private var mMiniPlayer: LinearLayout? = null
    private var mSeekBar: android.widget.ProgressBar? = null
    private var mReplay: ImageView? = null
    private var mForward: ImageView? = null
    private var mClose: ImageView? = null
    private var tvTitle: android.widget.TextView? = null
    private var tvDuration: android.widget.TextView? = null
    lateinit var mContainerTeksArab: android.widget.LinearLayout
    lateinit var mContainerTeksTerjemah: android.widget.LinearLayout
    private var mainActivity: MainActivity? = null
    private var mPlayPauseBg: LinearLayout? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        var rootView: View?
        rootView = inflater.inflate(R.layout.fragment_kitabv2, container, false)

        // All view setup runs inside one try block, so any exception here is only printed and the
        // partly wired root view is still returned to the framework.
        try {
            // The host must be a MainActivity. Any other host makes this cast throw, which the
            // outer catch swallows, and every later step is skipped.
            mainActivity = activity as MainActivity?
            mainActivity!!.showLoading()
            mainActivity!!.hideBottomNavigation()
            localView = rootView!!
            if (arguments != null) {
                imam = arguments!!.getString("imam")
                noHadits = arguments!!.getInt("nohadits")
            }
            // Requires the activity's database to be open already, otherwise the assertion throws
            // into the outer catch.
            sqLiteTransaction = SQLiteTransaction(mainActivity!!.database!!)
            setHasOptionsMenu(true)

            indexSanad = ArrayList()
            indexSanadMuallaq = ArrayList()
            // email stays empty unless a user is logged in.
            if (mainActivity!!.userLocalData!!.userLoggedIn) {
                email = mainActivity!!.userLocalData!!.loggedUser.username
            }

            timer = Timer()
            //view
            frKitab = localView!!.findViewById(R.id.frKitab)
            textArab = rootView!!.findViewById(R.id.textArab)
            textArabMuallaqot = rootView!!.findViewById(R.id.textArabMuallaq)
            textArab!!.isRtl = true
            // The muallaq views may be absent from the layout, so each one is null-checked before
            // use, while the main Arabic and translation views are asserted non-null.
            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.isRtl = true
            }

            textTerjemah = rootView!!.findViewById(R.id.textTerjemah)
            textTerjemahMuallaqot = rootView!!.findViewById(R.id.textTerjemahMuallaq)

            tvNamaKitab = rootView!!.findViewById(R.id.hdrNamaKitab)

            frameLayout = rootView!!.findViewById(R.id.frKitab)
            divider = rootView!!.findViewById(R.id.divider)
            btnCatatan = rootView!!.findViewById(R.id.btnCatatan)
            btnCatatan!!.setOnClickListener {
                // The note text is carried in the button's tag, and a null tag means the verse has
                // no note yet.
                if (btnCatatan!!.tag != null) {
                    val catatan = btnCatatan!!.tag as String
                    popupEditCatatan(catatan)
                } else {
                    Toast.makeText(requireContext(), "Catatan Kosong", Toast.LENGTH_SHORT).show()
                }
            }
            mFawaid = rootView!!.findViewById(R.id.mFawaid)
            mFawaidHeader = rootView!!.findViewById(R.id.mFawaidHeader)
            mFawaidContainer = rootView!!.findViewById(R.id.mFawaidContainer)
            val mFawaidBlocker = rootView!!.findViewById<FrameLayout>(R.id.mFawaidBlocker)
            mMoreContainer = rootView!!.findViewById(R.id.mMoreContainer)
            val mMoreShowFawaid = rootView!!.findViewById<TextView>(R.id.mMoreShowFawaid)
            mContainerTeksArab = rootView!!.findViewById(R.id.mContainerTeksArab)
            mContainerTeksTerjemah = rootView!!.findViewById(R.id.mContainerTeksTerjemah)
            dividerArab = rootView!!.findViewById(R.id.dividerArab)
            dividerTerjmah = rootView!!.findViewById(R.id.dividerTerjemah)
            imgCatatan = rootView!!.findViewById(R.id.img_catatan)
            mPlayPause = rootView!!.findViewById(R.id.mPlayPause)
            mPlayPauseBg = rootView!!.findViewById(R.id.mPlayPauseBg)
            mMiniPlayer = rootView!!.findViewById(R.id.mMiniPlayer)
            mSeekBar = rootView!!.findViewById(R.id.mSeekBar)
            tvTitle = rootView!!.findViewById(R.id.tvTitle)
            tvDuration = rootView!!.findViewById(R.id.tvDuration)
            mReplay = rootView!!.findViewById(R.id.mReplay)
            mForward = rootView!!.findViewById(R.id.mForward)
            mClose = rootView!!.findViewById(R.id.mClose)
            progressBarAudio = rootView!!.findViewById(R.id.progress_bar_audio);

            // The read-mode hint is shown only once: the flag is cleared before the snackbar
            // appears, so a failure while showing it will not repeat it.
            if (mainActivity!!.userLocalData!!.isFirstswitchOnReadMode) {
                mainActivity!!.userLocalData!!.isFirstswitchOnReadMode = false
                showCustomSnackbar(rootView)
            }

            // Non-pro users get a blocker over the fawaid, and the "more" button becomes an
            // upgrade prompt. The same isPro check decides the button's behaviour below.
            if (!mainActivity!!.isPro) {
                mFawaidBlocker.visibility = View.VISIBLE
                mMoreShowFawaid.text = getString(R.string.upgrade_pro)
            } else {
                mFawaidBlocker.visibility = View.GONE
                mMoreShowFawaid.text = "Tampilkan Semua"
            }

            // Playback runs only once the audio check has set isAudioChecked. An empty audio name
            // shows the "coming soon" popup instead. If the shared player reports no positive
            // duration, the tap does nothing.
            mPlayPause?.setOnClickListener {
                if (isAudioChecked) {
                    if (audio.isNotEmpty()) {
                        if (mainActivity!!.mediaPlayer!!.duration > 0) {
                            try {
                                // The same track already loaded in the activity's player is
                                // toggled in place. A different track is streamed directly if it
                                // has played before in this fragment; otherwise the lock check
                                // runs first, with the spinner shown.
                                if (mainActivity!!.getPlayingAudio()?.equals(audio) == true) {
                                    mainActivity!!.ErrorLog("trackdplaylock", "ini 1 main " + mainActivity!!.getPlayingAudio() + " kitab " + audio)
                                    playPause()
                                } else {
                                    mainActivity!!.ErrorLog("trackdplaylock", "ini 2 main " + mainActivity!!.getPlayingAudio() + " kitab " + audio)
                                    if (isAlreadyPlay) {
                                        playmp3("https://cdn.hadits-app.example/$audio")
                                    } else {
                                        progressBarAudioVisibility(true)
                                        checekLockAudio()
                                    }
                                }
                            } catch (e: IllegalArgumentException) {
                                e.printStackTrace()
                            } catch (e: SecurityException) {
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        popUpAudioSegeraHadir()
                    }
                }
            }

            mMoreShowFawaid.setOnClickListener {
                // For non-pro users, the tap only records analytics and navigation state on the
                // activity. Setting activePage is what moves the user to the purchase page.
                if (!mainActivity!!.isPro) {
                    mainActivity!!.logger("c_upgrade_pro_fawaid_hadits", "click")
                    mainActivity!!.lastScreen = "baca kitab"
                    mainActivity!!.buttonClick = "fawaid"
                    mainActivity!!.activePage = "propurchase"
                } else {
                    if (isFawaidExpand) {
                        val layoutParams = mFawaid!!.layoutParams
                        // The collapsed height is fixed at 200dp converted to pixels; for example,
                        // density 2.0 gives 400px.
                        layoutParams.height = (200 * (resources.displayMetrics.density)).toInt() // Set to 200dp in pixels
                        mFawaid!!.layoutParams = layoutParams
                        isFawaidExpand = false
                        mMoreShowFawaid.text = "Tampilkan Semua"
                    } else {
                        // Expanding replaces the params with WRAP_CONTENT, so the full text shows;
                        // collapsing restores the fixed 200dp height.
                        mFawaid!!.layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        isFawaidExpand = true
                        mMoreShowFawaid.text = "Minimize"
                    }
                }

            }

            // init popup window
            popupWindow = SelectionPopupWindow(requireContext(), frameLayout, object : CallbackContext() {
                // Runs when the popup supplies its view, and attaches the share, note, copy,
                // highlight and delete actions to it.
                override fun success(view: View?) {
                    view!!.findViewById<ImageView>(R.id.btnShare).setOnClickListener(shareClickListener())
                    view.findViewById<ImageView>(R.id.btnCatatan).setOnClickListener(catatanClickListener())
                    view.findViewById<ImageView>(R.id.btnCopy).setOnClickListener(copyClickListener())
                    view.findViewById<ImageView>(R.id.btnHighligh).setOnClickListener(highlightClickListener())
                    val btnDel = view.findViewById<ImageView>(R.id.btnDel)
                    btnDel.setOnClickListener(deleteClickListener(btnDel))
                }
            })

            val face = mainActivity!!.assets
            // The font is loaded from assets as "fonts/<fontName>.ttf". A missing file throws
            // here, which the outer catch handles, leaving the rest of the setup undone.
            val typeface = Typeface.createFromAsset(face, "fonts/" + mainActivity!!.fontName + ".ttf")
            textArab!!.typeface = typeface
            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.typeface = typeface
            }
            // The Arabic views use fontSize, while the translation and fawaid use latinFontSize.
            textArab!!.textSize = mainActivity!!.fontSize.toFloat()
            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.textSize = mainActivity!!.fontSize.toFloat()
            }
            textTerjemah!!.textSize = mainActivity!!.latinFontSize.toFloat()
            if (textTerjemahMuallaqot != null) {
                textTerjemahMuallaqot!!.textSize = mainActivity!!.latinFontSize.toFloat()
            }
            mFawaid!!.textSize = mainActivity!!.latinFontSize.toFloat()

            tvTextArab = rootView!!.findViewById(R.id.tvSembunyikanArab)
            // The toggle saves the new preference before or after applying it, and the saved value
            // is read again below on every creation of the view.
            tvTextArab!!.setOnClickListener {
                if (textArab!!.visibility == View.VISIBLE) {
                    mainActivity!!.userLocalData!!.visibilityTextArab = false
                    textArabVisibility(false)
                } else {
                    mainActivity!!.userLocalData!!.visibilityTextArab = true
                    textArabVisibility(true)
                }
            }

            tvTerjemah = rootView!!.findViewById(R.id.tvSembunyikanTerjemah)
            tvTerjemah!!.setOnClickListener {
                if (textTerjemah!!.visibility == View.VISIBLE) {
                    textTerjemahVisibility(false)
                    mainActivity!!.userLocalData!!.visibilityTextTerjemah = false
                } else {
                    textTerjemahVisibility(true)
                    mainActivity!!.userLocalData!!.visibilityTextTerjemah = true
                }
            }

            // Saved visibility is applied only by hiding, so the layout's default must be visible
            // for the "shown" setting to work.
            if (!mainActivity!!.userLocalData!!.visibilityTextArab) {
                textArabVisibility(false)
            }
            if (!mainActivity!!.userLocalData!!.visibilityTextTerjemah) {
                textTerjemahVisibility(false)
            }

            textArab!!.setDefaultSelectionColor(ContextCompat.getColor(requireContext().applicationContext, R.color.textColorSelected))
            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.setDefaultSelectionColor(ContextCompat.getColor(requireContext().applicationContext, R.color.textColorSelected))
            }
            val textActionModeArab = TextViewActionMode()
            textActionModeArab.setOnActionItemClickListener(this)
            // The long press has no coordinates of its own. It relies on mTouchX and mTouchY
            // stored by the touch listener on the preceding down event.
            textArab!!.setOnLongClickListener { v ->
                popupX = 0
                showSelectionCursors(mTouchX, mTouchY)
                selectableTextView = textArab
                isSelectMuallaqot = false
                selectableTextView = textArab
                true
            }
            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.setOnLongClickListener { view ->
                    popupX = 0
                    showSelectionCursorsMuallaqot(mTouchXMuallaq, mTouchYMuallaq)
                    selectableTextView = textArabMuallaqot
                    isSelectMuallaqot = true
                    selectableTextView = textArabMuallaqot
                    true
                }
            }

            textArab!!.setOnClickListener {
                textArab!!.hideCursor()
                popupWindow!!.hide()
                isShowing = false
            }

            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.setOnClickListener {
                    textArabMuallaqot?.hideCursor()
                    popupWindow!!.hide()
                    isShowing = false
                }
            }

            // Returning false lets the view still receive the click and long click. This listener
            // only records the touch point for the later long press and clears cursors in the
            // other text views, so only one selection is visible at a time.
            textArab!!.setOnTouchListener { v, event ->
                mTouchX = event.x.toInt()
                mTouchY = event.y.toInt()
                selectableTextView = textArab
                textArabMuallaqot?.hideCursor()
                textTerjemah!!.hideCursor()
                textTerjemahMuallaqot?.hideCursor()
                false
            }

            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.setOnTouchListener { v, event ->
                    mTouchXMuallaq = event.x.toInt()
                    mTouchYMuallaq = event.y.toInt()
                    selectableTextView = textArabMuallaqot
                    textArab!!.hideCursor()
                    textTerjemah!!.hideCursor()
                    textTerjemahMuallaqot?.hideCursor()
                    false
                }
            }

            // Every cursor move hides the popup before showing it at the new point, so only one
            // popup is ever on screen. A null coordinate makes the non-null assertion throw inside
            // the callback.
            textArab!!.setOnUpdateCursorLocation(object : OnUpdateCursorLocation {
                override fun OnUpdateCursorLocation(x: Int?, y: Int?) {
                    popupWindow!!.hide()
                    Log.d(TAG, "show Popup Arabic point to x:$x, y:$y")
                    popupWindow!!.showPopup(frameLayout, x!!, y!!, textArab)
                }
            })

            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.setOnUpdateCursorLocation(object : OnUpdateCursorLocation {
                    override fun OnUpdateCursorLocation(x: Int?, y: Int?) {
                        popupWindow!!.hide()
                        Log.d(TAG, "show Popup Arabic point to x:$x, y:$y")
                        popupWindow!!.showPopup(frameLayout, x!!, y!!, textArabMuallaqot)
                    }
                })
            }

            textTerjemah!!.setDefaultSelectionColor(ContextCompat.getColor(requireContext().applicationContext, R.color.textColorSelected))
            if (textTerjemahMuallaqot != null) {
                textTerjemahMuallaqot!!.setDefaultSelectionColor(ContextCompat.getColor(requireContext().applicationContext, R.color.textColorSelected))
            }

            // The Arabic text and the translation share one pair of touch fields, as do the two
            // muallaq views. The touch listener of whichever view was touched last supplies the
            // coordinates.
            textTerjemah!!.setOnLongClickListener { view ->
                showSelectionCursors2(mTouchX, mTouchY)
                selectableTextView = textTerjemah
                isSelectMuallaqot = false
                true
            }

            if (textTerjemahMuallaqot != null) {
                textTerjemahMuallaqot!!.setOnLongClickListener { view ->
                    showSelectionCursors2Muallaqot(mTouchXMuallaq, mTouchYMuallaq)
                    selectableTextView = textTerjemahMuallaqot
                    isSelectMuallaqot = true
                    true
                }
            }

            textTerjemah!!.setOnClickListener {
                textTerjemah!!.hideCursor()
                popupWindow!!.hide()
                isShowing = false
                selectableTextView = textTerjemah
            }

            if (textTerjemahMuallaqot != null) {
                textTerjemahMuallaqot!!.setOnClickListener {
                    textTerjemahMuallaqot?.hideCursor()
                    popupWindow!!.hide()
                    isShowing = false
                    selectableTextView = textTerjemahMuallaqot
                }
            }

            textTerjemah!!.setOnTouchListener { v, event ->
                mTouchX = event.x.toInt()
                mTouchY = event.y.toInt()
                selectableTextView = textTerjemah
                false
            }
            if (textTerjemahMuallaqot != null) {
                textTerjemahMuallaqot!!.setOnTouchListener { v, event ->
                    mTouchXMuallaq = event.x.toInt()
                    mTouchYMuallaq = event.y.toInt()
                    selectableTextView = textTerjemahMuallaqot
                    false
                }
            }

            textTerjemah!!.setOnUpdateCursorLocation(object : OnUpdateCursorLocation {
                override fun OnUpdateCursorLocation(x: Int?, y: Int?) {
                    popupWindow!!.hide()
                    Log.d(TAG, "show Popup Terjemah point to x:$x, y:$y")
                    popupWindow!!.showPopup(frameLayout, x!!, y!!, textTerjemah)
                }
            })

            if (textTerjemahMuallaqot != null) {
                textTerjemahMuallaqot!!.setOnUpdateCursorLocation(object : OnUpdateCursorLocation {
                    override fun OnUpdateCursorLocation(x: Int?, y: Int?) {
                        popupWindow!!.hide()
                        Log.d(TAG, "show Popup Terjemah point to x:$x, y:$y")
                        popupWindow!!.showPopup(frameLayout, x!!, y!!, textTerjemahMuallaqot)
                    }
                })
            }

            val layoutTerkait = rootView!!.findViewById<LinearLayout>(R.id.btnTerkait)
            layoutTerkait.setOnClickListener { showHaditsTerkait() }

            val layoutSanad = rootView!!.findViewById<LinearLayout>(R.id.btnSanad)
            layoutSanad.setOnClickListener { previewSanad() }

            val layoutShare = rootView!!.findViewById<LinearLayout>(R.id.btnShare)
            layoutShare.setOnClickListener {
                mainActivity!!.getBuku(imam)
                // The share intent is built and started on the main thread. The link is formed
                // from imam and the hadith number read from the arguments.
                CoroutineScope(Dispatchers.Main).launch {
                    var url: String? = ""
                    url = "https://hadits-app.example/c/$imam/$noHadits"

                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        putExtra(Intent.EXTRA_TEXT, "Hadits Arab & Terjemahan\n\n$url")
                    }

                    startActivity(Intent.createChooser(intent, "Bagikan"))

                }
            }

            val layoutTampilan = rootView!!.findViewById<LinearLayout>(R.id.btnTampilan)
            layoutTampilan.setOnClickListener { showPengaturanTampilan() }

            // Content loading starts only after all listeners are attached, so callbacks from the
            // activity find the views already wired.
            mainActivity!!.previewHadits(this, imam, noHadits)

            // The audio check runs last; until it completes, taps on play do nothing because
            // isAudioChecked is still false.
            checkAudio()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return rootView
    }

    companion object {
        /**
         * TAG must be assigned before any of the cursor callbacks log, or reading it throws.
         */
        lateinit var TAG: String
    }
}
