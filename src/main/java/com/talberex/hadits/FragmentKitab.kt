/*
 * Shows one hadith, chosen by the "imam" and "nohadits" arguments, with its Arabic text,
 * translation, optional muallaq portions, grade header, fawaid and related-hadith sheets, and lets
 * the reader select words to copy, share, highlight or annotate. onCreateView binds every view and
 * listener first, and only then asks the activity to load the hadith and starts the audio lookup.
 * Translation text flows through beautifyTextTerjemah. It applies the stored only-matan and
 * read-mode options, colours quoted speech, and calls cariSanad to strip sanad brackets while
 * recording their offsets in indexSanad; addClickablePerawi later turns those offsets into
 * clickable narrator spans. Audio uses the activity's shared MediaPlayer and timer. Both playback
 * and copying first consult a local lock flag and, when it is set, a server check that can end in
 * a limit dialog.
 */
package com.talberex.hadits

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.talberex.hadits.api.ApiClient
import com.talberex.hadits.api.ApiInterface
import com.talberex.hadits.api.RemoteRepository
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment for one hadith page. It keeps the views it inflates, the selection state shared by the
 * four selectable text views and their single popup, and the audio state that decides whether a
 * tap on play toggles the shared player, reloads a file or first asks the server. It also handles
 * selection menu items as the OnActionItemClickListener, in onActionItemClick.
 */
@SuppressLint("ValidFragment")
class FragmentKitab : Fragment(), Serializable, OnActionItemClickListener {
    /**
     * Text view whose selection the popup buttons and action items act on. The touch, tap and
     * long-press listeners reassign it, so after any touch it points at the view the user touched
     * last.
     */
    internal var selectableTextView: SelectableTextView? = null
    /**
     * Single popup shared by all four text views. showPopup receives whichever view owns the
     * current selection, and hide is called before each new show.
     */
    internal var popupWindow: SelectionPopupWindow? = null
    internal var popupIsVisible = false

    internal var startSelection: Int = -1
    internal var endSelection: Int = -1
    /**
     * Row for the current hadith, read by the matan and reading menu toggles. They take
     * Isi_English or Isi_Indonesia from it and split the text at the "# Muallaq #" marker.
     */
    internal var selectedItem: JSONObject? = null
    private var readMode = false

    internal var selectMuallaqot = false
    /**
     * Last touch position in the main Arabic or translation view. The touch listeners write it and
     * the long-click handlers read it; the touch that starts a press arrives before the long click
     * fires.
     */
    private var mTouchX = 0
    private var mTouchY = 0
    /**
     * Same as mTouchX/mTouchY, but written and read by the two muallaq views.
     */
    private var mTouchXMuallaq = 0
    private var mTouchYMuallaq = 0
    private var popupX = 0
    private var noHaditsMuallaqot = ""
    /**
     * Start and end offsets of each sanad that cariSanad finds in the main text, stored as
     * "start,end" strings. addClickablePerawi turns each entry into a clickable span and uses its
     * 1-based position as the sanad number. Entries pile up across renders until the
     * display-settings checkboxes clear the list.
     */
    private lateinit var indexSanad:ArrayList<String>;
    /**
     * Same list for the muallaq text. It is filled when cariSanad gets isMuallaq true and is read
     * by addClickablePerawiMuallaq.
     */
    private lateinit var indexSanadMuallaq:ArrayList<String>;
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
    /**
     * Hadith number from the "nohadits" argument. It is used in SQL arguments, share links, audio
     * lookups and the page title, and stays 0 when there are no arguments.
     */
    var noHadits = 0
        private set
    /**
     * Book key from the "imam" argument. It selects the book in MainActivity.haditsSetting and is
     * appended to table names such as derajat_ and penguat_.
     */
    var imam: String? = null
        private set
    internal var isShowing = false
    /**
     * Related hadiths for the related-hadith sheet; null makes the sheet show its empty label
     * instead of a list.
     */
    internal var dataHaditsTerkait: JSONArray? = null
    internal lateinit var frKitab: FrameLayout
    lateinit var frameLayout: FrameLayout
    /**
     * While false, showing the Arabic or translation text leaves the muallaq containers hidden.
     */
    internal var isMuallaqAvailable = false
    /**
     * Gate for the play button: taps do nothing until this is true. The back callback resets it to
     * false.
     */
    internal var isAudioChecked = false
    /**
     * Whether English text is available, read from the "adaEnglish" key. It selects the English
     * column in queries and adds the English paragraph to the header text.
     */
    internal var adaEnglish = false
    /**
     * Username of the logged-in user, or empty when nobody is logged in. It is the first item of
     * every lock-check payload and is logged with copies, shares and plays.
     */
    internal var email = ""

    /** The main activity */
    var mainActivity: MainActivity? = null
        private set
    var localView: View? = null
        private set
    private var doUndo = false
    /**
     * Audio file name that the play handler appends to the audio base address. While it is empty,
     * the play button shows the coming-soon dialog.
     */
    internal var audio = ""
    private var tvTitle: TextView? = null
    private var mSeekBar: ProgressBar? = null
    private var tvDuration: TextView? = null
    private var mMiniPlayer: LinearLayout? = null
    private var mPlayPauseBg: LinearLayout? = null
    private var mForward: ImageView? = null
    private var mReplay: ImageView? = null
    private var mPlayPause: ImageView? = null
    /**
     * Created in onCreateView; only the delayed delete task in showSnackbar cancels and purges it.
     */
    private var timer: Timer? = null
    /**
     * Timer that runs the delayed permanent note delete scheduled by showSnackbar. The undo action
     * cancels it and sets it back to null.
     */
    private var timerSnack: Timer? = null
    /**
     * True while a permanent delete is pending. It stops a second snackbar from scheduling another
     * task within the same 5 seconds.
     */
    private var taskRunning = false
    private var taskSnack: TimerTask? = null
    private var progressBarAudio: ProgressBar? = null
    /**
     * Set once the activity's player has prepared a file with a positive duration. playPause
     * clears it when it records the play.
     */
    private var audioReady = false
    private var isPlayAudioLock = true
    /**
     * Set by playPause the first time a file plays on this page. After that, a tap on play for a
     * different file reloads it through playmp3, whose prepared listener runs the lock check
     * again.
     */
    private var isAlreadyPlay = false
    private var mBottomDialogPengaturanTampilan: BottomSheetDialog? = null
    /**
     * Related-hadith sheet. Its cancel and dismiss listeners set this back to null, so a non-null
     * value means the sheet is currently open.
     */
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
    internal var isMarkah = false

    var mNoLain = ""
    var mNamaBab = ""

    /** The older preview path's counter (0 to 10) and its texts by "arab"/"terjemah" key. */
    internal var preview = 0
    internal var previewInfo: HashMap<String, String>? = HashMap()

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
     * When a custom animation resource is given, it is loaded and the activity scrolls to the top
     * once the animation ends. With nextAnim 0, the default animation from Fragment is used.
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
                    // Runs for both entering and leaving transitions that carry an animation
                    // resource.
                    mainActivity!!.scrollToTop()
                }
            })
            return anim
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * Back-press handler that tears the page down before leaving. It stops the audio, clears
     * page-wide state, and runs onPause to hide the popup and cursors. It then resets sources 4, 5
     * and 6 to source 0, marks the popup as not showing and restores the collapsed layout.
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
            isAudioChecked = false

            onPause()

            // reset the source index back to 0
            if (mainActivity!!.getSUMBER() == 4 || mainActivity!!.getSUMBER() == 5 || mainActivity!!.getSUMBER() == 6) {
                mainActivity!!.setSUMBER(0)
            }
            isShowing = false
            mainActivity!!.initLayoutCollapse()
            // Disabling the callback first means the activity's onBackPressed below is not routed
            // back into this same enabled callback, so the press pops the page only once.
            isEnabled = false
            mainActivity!!.onBackPressed()
        }
    }

    /**
     * Enables the options menu and registers the back callback. The callback uses this fragment as
     * its lifecycle owner, so the dispatcher calls it only while the fragment is started and
     * removes it when the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true) // Enable the options menu

        retainInstance = false

        val callback = OnCreateBackCallback()
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Inflates the page, binds every view field and listener, and applies the stored font, sizes
     * and visibility options. Only then does it ask the activity to load the hadith and start the
     * audio lookup, so every view field is assigned before those calls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        var rootView: View?
        rootView = inflater.inflate(R.layout.fragment_kitabv2, container, false)

        // Any exception during setup is only printed. The root view is still returned, so a
        // failure part-way leaves a page with only the steps before it applied.
        try {
            // The hosting activity must be a MainActivity; every later step goes through this
            // reference.
            mainActivity = activity as MainActivity?
            mainActivity!!.showLoading()
            mainActivity!!.hideBottomNavigation()
            localView = rootView!!
            // Without arguments, imam stays null and noHadits stays 0.
            if (arguments != null) {
                imam = arguments!!.getString("imam")
                noHadits = arguments!!.getInt("nohadits")
            }
            // Transaction that previewHadits uses for the text and grade query.
            sqLiteTransaction = SQLiteTransaction(mainActivity!!.database!!)
            setHasOptionsMenu(true)

            indexSanad = ArrayList()
            indexSanadMuallaq = ArrayList()
            // A logged-out user keeps an empty email, which is still sent as the first item of
            // each lock-check payload.
            if (mainActivity!!.userLocalData!!.userLoggedIn) {
                email = mainActivity!!.userLocalData!!.loggedUser.username
            }

            // Created here; only the delete task in showSnackbar touches it afterwards.
            timer = Timer()
            //view
            frKitab = localView!!.findViewById(R.id.frKitab)
            textArab = rootView!!.findViewById(R.id.textArab)
            textArabMuallaqot = rootView!!.findViewById(R.id.textArabMuallaq)
            // Both Arabic views are flagged right-to-left; the muallaq one only when the layout
            // contains it.
            textArab!!.isRtl = true
            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.isRtl = true
            }

            textTerjemah = rootView!!.findViewById(R.id.textTerjemah)
            textTerjemahMuallaqot = rootView!!.findViewById(R.id.textTerjemahMuallaq)

            tvNamaKitab = rootView!!.findViewById(R.id.hdrNamaKitab)

            frameLayout = rootView!!.findViewById(R.id.frKitab)
            divider = rootView!!.findViewById(R.id.divider)
            btnCatatan = rootView!!.findViewById(R.id.btnCatatan)
            // The note text lives in the button's tag, which viewCatatanIcon sets. With no tag
            // there is nothing to edit, so a short toast is shown instead of the editor.
            btnCatatan!!.setOnClickListener {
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

            // The flag is cleared before the snackbar is shown, so the read-mode hint appears only
            // once while the stored flag stays false.
            if (mainActivity!!.userLocalData!!.isFirstswitchOnReadMode) {
                mainActivity!!.userLocalData!!.isFirstswitchOnReadMode = false
                showCustomSnackbar(rootView)
            }

            // Non-pro users see the blocker over the fawaid and an upgrade label on the more
            // button; pro users get the show-all label.
            if (!mainActivity!!.isPro) {
                mFawaidBlocker.visibility = View.VISIBLE
                mMoreShowFawaid.text = getString(R.string.upgrade_pro)
            } else {
                mFawaidBlocker.visibility = View.GONE
                mMoreShowFawaid.text = "Tampilkan Semua"
            }

            // Play tap flow. Nothing happens until isAudioChecked is true, and an empty file name
            // shows the coming-soon dialog. Once the activity's player reports a positive
            // duration, there are three cases. The same file as the activity's playing audio is
            // toggled by playPause. A different file is reloaded by playmp3 if this page has
            // played before. Otherwise the spinner shows while checekLockAudio decides whether to
            // play.
            mPlayPause?.setOnClickListener {
                if (isAudioChecked) {
                    if (audio.isNotEmpty()) {
                        if (mainActivity!!.mediaPlayer!!.duration > 0) {
                            try {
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

            // Non-pro taps only record the upgrade click and point the activity at the purchase
            // page. For pro users the fawaid toggles between a fixed 200 dp and its full wrapped
            // height. At density 2.75, for example, the collapsed height is 550 px.
            mMoreShowFawaid.setOnClickListener {
                if (!mainActivity!!.isPro) {
                    mainActivity!!.logger("c_upgrade_pro_fawaid_hadits", "click")
                    mainActivity!!.lastScreen = "baca kitab"
                    mainActivity!!.buttonClick = "fawaid"
                    mainActivity!!.activePage = "propurchase"
                } else {
                    if (isFawaidExpand) {
                        val layoutParams = mFawaid!!.layoutParams
                        layoutParams.height = (200 * (resources.displayMetrics.density)).toInt() // Set to 200dp in pixels
                        mFawaid!!.layoutParams = layoutParams
                        isFawaidExpand = false
                        mMoreShowFawaid.text = "Tampilkan Semua"
                    } else {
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
                override fun success(view: View?) {
                    view!!.findViewById<ImageView>(R.id.btnShare).setOnClickListener(shareClickListener())
                    view.findViewById<ImageView>(R.id.btnCatatan).setOnClickListener(catatanClickListener())
                    view.findViewById<ImageView>(R.id.btnCopy).setOnClickListener(copyClickListener())
                    view.findViewById<ImageView>(R.id.btnHighligh).setOnClickListener(highlightClickListener())
                    val btnDel = view.findViewById<ImageView>(R.id.btnDel)
                    btnDel.setOnClickListener(deleteClickListener(btnDel))
                }
            })

            // Loads fonts/<fontName>.ttf from the app assets. Arabic views use fontSize, while the
            // translation and fawaid use latinFontSize.
            val face = mainActivity!!.assets
            val typeface = Typeface.createFromAsset(face, "fonts/" + mainActivity!!.fontName + ".ttf")
            textArab!!.typeface = typeface
            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.typeface = typeface
            }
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
            // Each toggle saves the new choice to userLocalData before applying it; onResume
            // reapplies the saved value when the page returns.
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

            // Only a stored hidden state is applied here; a stored visible state leaves the views
            // as they were inflated.
            if (!mainActivity!!.userLocalData!!.visibilityTextArab) {
                textArabVisibility(false)
            }
            if (!mainActivity!!.userLocalData!!.visibilityTextTerjemah) {
                textTerjemahVisibility(false)
            }

            // Selection highlight colour for each selectable view; the muallaq views get it only
            // when they exist in the layout.
            textArab!!.setDefaultSelectionColor(ContextCompat.getColor(requireContext().applicationContext, R.color.textColorSelected))
            if (textArabMuallaqot != null) {
                textArabMuallaqot!!.setDefaultSelectionColor(ContextCompat.getColor(requireContext().applicationContext, R.color.textColorSelected))
            }
            val textActionModeArab = TextViewActionMode()
            textActionModeArab.setOnActionItemClickListener(this)
            // The long press fires after the touch listener below has stored the press position in
            // mTouchX/mTouchY, so the word under the finger can be selected. popupX is reset, and
            // selectableTextView points at this view for the action items.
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
                    // Uses the muallaq touch position recorded by the muallaq touch listener.
                    showSelectionCursorsMuallaqot(mTouchXMuallaq, mTouchYMuallaq)
                    selectableTextView = textArabMuallaqot
                    isSelectMuallaqot = true
                    selectableTextView = textArabMuallaqot
                    true
                }
            }

            // A short tap clears this view's selection cursor and the popup.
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

            // Stores the touch position for the long-click handler and hides the cursors in the
            // other three views, so only one selection shows at a time. Returning false leaves the
            // event to the view, so its click and long-click listeners still fire.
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

            // Whenever the selection cursor moves, the popup is hidden and shown again at the new
            // cursor point inside frameLayout.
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

            // Reads the same mTouchX/mTouchY as the Arabic view; the translation touch listener
            // writes them before this runs.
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

            // Unlike the Arabic tap handler, this one also makes the translation the selectable
            // view.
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

            // Unlike the Arabic touch listener, this one records the position without hiding the
            // other views' cursors.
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

            // Same popup repositioning as the Arabic views, anchored to the translation view.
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

            // Bottom-bar buttons: related hadiths, sanad preview, share link and display settings.
            val layoutTerkait = rootView!!.findViewById<LinearLayout>(R.id.btnTerkait)
            layoutTerkait.setOnClickListener { showHaditsTerkait() }

            val layoutSanad = rootView!!.findViewById<LinearLayout>(R.id.btnSanad)
            layoutSanad.setOnClickListener { previewSanad() }

            val layoutShare = rootView!!.findViewById<LinearLayout>(R.id.btnShare)
            // Shares a plain-text link built from imam and noHadits through the system chooser
            // titled "Bagikan". The app name is the subject.
            layoutShare.setOnClickListener {
                mainActivity!!.getBuku(imam)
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

            // Content and audio are requested only after all the views and listeners above are in
            // place.
            mainActivity!!.previewHadits(this, imam, noHadits)

            checkAudio()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return rootView
    }

    /**
     * Shows the read-mode hint as a snackbar whose own text is discarded. Its layout is emptied
     * and replaced by custom_snackbar, given a transparent background and bottom padding. The
     * layout's button opens the reading settings page.
     */
    @SuppressLint("MissingInflatedId")
    private fun showCustomSnackbar(view: View) {
        val snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG)

        val customView = layoutInflater.inflate(R.layout.custom_snackbar, null)

        val textViewMessage = customView.findViewById<TextView>(R.id.btnUbah)

        textViewMessage.setOnClickListener {
            mainActivity!!.setActivePage("settingbaca")

        }

        // Casting to SnackbarLayout gives access to the container whose children are swapped for
        // the custom view.
        val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
        snackbarLayout.removeAllViews()
        snackbarLayout.addView(customView)
        snackbarLayout.setPadding(24, 0, 24, 120)
        snackbarLayout.setBackgroundColor(Color.TRANSPARENT)
        snackbar.show()
    }
    /**
     * Hides or shows both Arabic views and updates the toggle label. Hiding also hides the muallaq
     * container; showing reveals it only when isMuallaqAvailable is true, so a hadith without
     * muallaq text keeps it hidden.
     */
    fun textArabVisibility(set:Boolean){
        if (!set){
            textArab!!.visibility = View.GONE
            textArabMuallaqot!!.visibility = View.GONE
            tvTextArab.text = getString(R.string.tampilkanarab)
            mContainerTeksArab.visibility = View.GONE

        } else {
            textArab!!.visibility = View.VISIBLE
            textArabMuallaqot!!.visibility = View.VISIBLE
            if (isMuallaqAvailable){
                mContainerTeksArab.visibility = View.VISIBLE
            }
            tvTextArab.text = getString(R.string.sembunyikanarab)
        }
    }
    /**
     * Same rule as textArabVisibility, for the translation. Only the muallaq container is switched
     * here; the muallaq translation view's own visibility is left as it is.
     */
    fun textTerjemahVisibility(set:Boolean){

        if (!set){
            textTerjemah!!.visibility = View.GONE
            mContainerTeksTerjemah!!.visibility = View.GONE
            tvTerjemah.text = getString(R.string.tampilkanterjemah)

        } else {
            textTerjemah!!.visibility = View.VISIBLE
            if (isMuallaqAvailable){
                mContainerTeksTerjemah!!.visibility = View.VISIBLE
            }
            tvTerjemah.text = getString(R.string.sembunyikanterjemah)
        }
    }

    // Plays the audio directly when it is not locked locally; otherwise asks the server
    // whether playback is still allowed and shows the limit pop-up when it is not.
    private fun checekLockAudio(){
        try {

            val statuspro: String = if(mainActivity!!.userLocalData?.purchaseProduct == "com.talberex.hadits.bundle.pro.monthly"){
                "all"
            } else if (mainActivity!!.userLocalData?.purchaseProduct == "com.talberex.hadits.bundle.pro.yearly"){
                "all"
            } else {
                mainActivity!!.isPro().toString()
            }


            val deviceid: String = Settings.Secure.getString(mainActivity!!.contentResolver, Settings.Secure.ANDROID_ID)
            val jsonArry = JSONArray()
            jsonArry.put(email)
            jsonArry.put(deviceid)
            jsonArry.put(statuspro)

            // The local flag is checked first, so an unlocked user never waits for the server. A
            // missing userLocalData also takes the server path.
            if (mainActivity!!.userLocalData != null && !mainActivity!!.userLocalData!!.isPlayLock) {
                mainActivity!!.ErrorLog("trackdplaylock", "masuk sini ${mainActivity!!.userLocalData?.isPlayLock}")
                progressBarAudioVisibility(false)
                playPause()
            } else {
                mainActivity!!.getServersearchRequest()!!.CallDataInBackground(jsonArry,
                    "/ApiCeklockplayuser", object: CallbackContext(){
                        override fun success(`object`: JSONObject?) {
                            super.success(`object`)
                            try {
                                mainActivity!!.ErrorLog("trackdplaylock","apa ini ${`object`}")

                                // The server's "result" field holds a JSON object encoded as a
                                // string, so it is parsed a second time. A missing field or
                                // response makes the parse throw, and the catch below then hides
                                // the spinner.
                                val jsonResult = JSONObject(`object`?.getString("result") ?: "")
                                if(!jsonResult.getBoolean("lock_user")) {
                                    mainActivity!!.ErrorLog("trackdplaylock", "masuk sini 2 ${mainActivity!!.userLocalData?.isPlayLock}")

                                    // Clearing the local lock means later plays skip the server
                                    // check and go straight to playPause.
                                    mainActivity!!.userLocalData?.isPlayLock = false
                                    playPause()
                                } else {
                                    progressBarAudioVisibility(false)
                                    mainActivity!!.gaLogEvent("limit_play_audio",imam,"$noHadits","","")
                                    // popUpLimit reads "pesan" from this same result and, for pro
                                    // users, also "no_hp" and "pretext".
                                    popUpLimit(jsonResult)
                                }
                            } catch (e: Exception) {
                                mainActivity!!.ErrorLog("trackdplaylock","error ${e.message}")
                                progressBarAudioVisibility(false)
                                mainActivity!!.ErrorLog("trackdemail", "Gagal membaca data JSON: ${e.message}")
                            }
                        }

                        override fun error(message: String?) {
                            super.error(message)
                            message?.let {
                                progressBarAudioVisibility(false)
                                // Messages that mention the backend host are replaced by a generic
                                // connection toast, and any other message is shown as it is. A
                                // null message shows nothing.
                                if (it.contains("backend.example")) {
                                    mainActivity!!.showToast("error koneksi")
                                    return
                                }
                                mainActivity!!.showToast(it)
                            }
                        }

                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On the IO dispatcher, builds a RemoteRepository over the API client and asks it for this
     * hadith's audio. It passes an empty first argument, the imam (or empty) and the number as
     * text. The response goes to CheckAudioCallback together with this fragment.
     */
    internal fun checkAudio() {
        try {
            CoroutineScope(Dispatchers.IO).launch {
                val remoteRepository = RemoteRepository(
                    requireContext(),
                    ApiClient.getClient(requireContext()).create(ApiInterface::class.java)
                )
                remoteRepository.getHaditsAudio(
                    "",
                    imam ?: "",
                    noHadits.toString(),
                    callback = CheckAudioCallback(this@FragmentKitab)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private lateinit var rv: RecyclerView
    private var listItemSelect = mutableListOf<String>()
    private lateinit var tvItemSelect : TextView
    private lateinit var bookmarkMenu : View
    private lateinit var mTanggalBar : View
    private lateinit var tvTanggal : TextView
    private lateinit var intentKitab: Intent
    private lateinit var mSearchView : SearchView
    private var lastPos : Int = 0
    private val dua = 2000
    private var messageError = "0"
    var loadingBar: View? = null
    private val PERMISSION_ID = 222
    public var isShowAds: Boolean = false

    private var mArabicText: TextView? = null
    private var mTVtl: TextView? = null
    private var mTVawi: TextView? = null
    private var mTVtr: TextView? = null
    private var mTVxp: TextView? = null
    private var mTVxplamp: TextView? = null
    private var arabicFont = "Mushaf1_7.ttf"
    private var arabicFontSize = 1
    private var mOrientation = 2
    private var mRANGEPLUSID = 0
    private lateinit var mAlertBuilder: AlertDialog.Builder
    private var listenerNext : Boolean = false
    private var rvHadist : RecyclerView? = null
    private var position : Int = 0
    private var mtvJudulBaris : TextView? = null
    


    /**
     * Replaces the activity's shared MediaPlayer with a new one for url and starts loading it,
     * without playing. The listeners are attached before the data source is set, so the prepared
     * listener is already in place when preparation finishes. That listener marks the audio ready
     * and may run the lock check.
     */
    fun playmp3(url : String){
        // Play audiofile
        if(mainActivity!!.mediaPlayer != null){
            if (mainActivity!!.mediaPlayer!!.isPlaying) {
                mainActivity!!.timerTask.cancel()
                mainActivity!!.mediaPlayer!!.stop()
                mainActivity!!.mediaPlayer!!.release()
                Glide.with(requireContext())
                    .load(R.drawable.icon_24_play_white)
                    .into(mPlayPause!!)
            }
        }

        mainActivity!!.mediaPlayer = null
        // audioChange is set right before the check below, so the icon is reset to play while the
        // new file loads.
        mainActivity!!.audioChange = true
        if (mainActivity!!.mediaPlayer == null) {
            mainActivity!!.mediaPlayer = MediaPlayer()
            mainActivity!!.audioBufferingDone = false
            mainActivity!!.mediaPlayer!!.setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            )
        }


        mainActivity!!.mediaPlayer!!.setOnCompletionListener{ mp ->
            mainActivity!!.ErrorLog("trackdaudio","selesai kitab")

            // The completion listener acts only after buffering has reported 100 percent. It then
            // stops the progress timer, resets both play icons (this page's and the activity's)
            // and hides the activity's mini player.
            if(mainActivity!!.audioBufferingDone) {
                mainActivity!!.ErrorLog("SEEK", "Playing Completer ")
                mainActivity!!.timerTask?.cancel()
                Glide.with(requireContext())
                    .load(R.drawable.icon_24_play_white)
                    .into(mPlayPause!!)

                Glide.with(requireContext())
                    .load(R.drawable.ic_play_black_24)
                    .into(mainActivity!!.mPlayPause!!)

                mainActivity!!.hideMiniPlayer()
            }
        }
        // Any buffering report of 100 percent marks the file as fully buffered for the completion
        // listener.
        mainActivity!!.mediaPlayer!!.setOnBufferingUpdateListener{ mp, percent ->
            if(percent == 100) mainActivity!!.audioBufferingDone = true
            mainActivity!!.ErrorLog("SEEK", "Playing buffering " + percent)
        }
        mainActivity!!.mediaPlayer!!.setOnPreparedListener {
            mainActivity!!.ErrorLog("SEEK", "Playing Prepare ")
            // When this page has played before, the lock check runs again for the new file and, if
            // it is allowed, starts it through playPause; otherwise the file just waits for a tap.
            // The duration label is built from the length in whole seconds.
            if(this.mainActivity!!.mediaPlayer!!.duration > 0) {
                if(isAlreadyPlay == true){
                    //Setting progressbar
                    progressBarAudioVisibility(true)

                    checekLockAudio()
                }
                audioReady = true
                // The green background shows the reader that the file is ready to play.
                mPlayPauseBg?.setBackgroundResource(R.drawable.bg_oval_green)
                tvDuration!!.text = Utils.convertTimeToText(mainActivity!!.toMinute(mainActivity!!.mediaPlayer!!.duration / 1000))
            }
        }
        if(mainActivity!!.audioChange){
            mainActivity!!.runOnUiThread {
                Glide.with(mainActivity!!.applicationContext)
                    .load(R.drawable.icon_24_play_white)
                    .into(mPlayPause!!)
            }
        }else{
            mainActivity!!.runOnUiThread {
                if (mainActivity!!.mediaPlayer!!.isPlaying) {
                    Glide.with(mainActivity!!.applicationContext)
                        .load(R.drawable.icon_24_pause_white)
                        .into(mPlayPause!!)
                } else {
                    Glide.with(mainActivity!!.applicationContext)
                        .load(R.drawable.icon_24_play_white)
                        .into(mPlayPause!!)
                }
            }
        }

        try {
            //Checking Network
            if(mainActivity!!.networkOnline){
                if(mainActivity!!.checkNetworkDone) {
                    // setDataSource and prepareAsync run inside the coroutine, so exceptions they
                    // throw are caught there; only failures before the launch reach the catch
                    // blocks here.
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            mainActivity!!.mediaPlayer!!.setDataSource(url)
                            mainActivity!!.mediaPlayer!!.prepareAsync()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    return
                }
            }
            mainActivity?.showToast("Network it not available")

        } catch (e: IllegalArgumentException) {
            mainActivity!!.ErrorLog("SEEK", "Playing 1 " + url)
            e.printStackTrace()
        } catch (e: SecurityException) {
            mainActivity!!.ErrorLog("SEEK", "Playing 2 " + url)
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            mainActivity!!.ErrorLog("SEEK", "Playing 3 " + url)
            e.printStackTrace()
        } catch (e: IOException) {
            mainActivity!!.ErrorLog("SEEK", "Playing 4 " + url)
            e.printStackTrace()
        }
    }

    /**
     * Turns a translation into styled text in fixed stages: free-use counting for non-pro users,
     * the only-matan filter, read-mode breaks, dark-grey colouring of quoted speech, and then
     * repeated cariSanad calls that strip sanad brackets and record their offsets. If an exception
     * occurs, the text built so far, which may be empty, is still parsed as HTML and returned.
     */
    fun beautifyTextTerjemah(ctn:String, findValue:Boolean, matanOnly:Boolean): Spanned {
        var temph = ""
        try {

            var terjemah = ctn
            mainActivity!!.ErrorLog("trackdadheterjemah", terjemah)
            val orangPro = mainActivity!!.isPro
            // Each call with an option on counts one use. Counts 0, 1 and 2 are raised by one. The
            // call that finds 3 (MAX_MATAN) offers the upgrade and stores the option as off before
            // it is read again below, so that call already renders without it.
            if (!orangPro) {
                if (mainActivity!!.userLocalData?.getBooleanKeyValue("readMode")!!) {
                    val usageCount =
                        mainActivity!!.userLocalData?.getIntKeyValue("readModeCount")!!
                    if (usageCount < MAX_MATAN) {
                        val c = usageCount + 1
                        mainActivity!!.userLocalData?.storeKeyValue("readModeCount", c)

                    } else {
                        val title = getString(R.string.mn_reading)
                        val msg = getString(R.string.mn_reading_pro)
                        confirmreadMode(title, msg, object : CallbackContext() {
                            override fun success() {
                                getMainActivity()!!.setActivePage("propurchase")
                            }

                        })
                        mainActivity!!.userLocalData?.storeKeyValue("readMode", false)
                    }
                }

                if (mainActivity!!.userLocalData?.getBooleanKeyValue("onlyMatan")!!) {
                    val usageCount =
                        mainActivity!!.userLocalData?.getIntKeyValue("onlyMatanCount")!!
                    if (usageCount < MAX_MATAN) {
                        val c = usageCount + 1
                        mainActivity!!.userLocalData?.storeKeyValue("onlyMatanCount", c)

                    } else {
                        val title = getString(R.string.mn_reading)
                        val msg = getString(R.string.mn_matan_pro)
                        confirmreadMode(title, msg, object : CallbackContext() {
                            override fun success() {
                                getMainActivity()!!.setActivePage("propurchase")
                            }

                        })
                        mainActivity!!.userLocalData?.storeKeyValue("onlyMatan", false)
                    }
                }

            }

            // Only-matan keeps just the regex matches, joined in order. Each match starts with any
            // character, continues with characters other than '[', and ends on a quote or period.
            // Text outside every match is dropped, and the result is prefixed with "Narrated "
            // when findValue is true or "Dari " otherwise.
            if (mainActivity!!.userLocalData?.getBooleanKeyValue("onlyMatan")!!) {
                try {
                    var findHadits =  Regex(".([^\\[])+(?=[\".]).").findAll(terjemah, 0)
                    var newContent=""
                    for(matchResult in findHadits){
                        val foundValue = matchResult.value
                        val pertama = matchResult.range
                        Log.d(TAG, "REGEX matanOnly =>  "+foundValue+":"+pertama)
                        newContent+=terjemah.substring(pertama.first,pertama.last+1)
                        Log.d(TAG, "REGEX matanOnly =>  "+foundValue+":"+pertama+"=> "+newContent)
                    }
                     val from =  if(findValue) { "Narrated "} else { "Dari "}
                     terjemah = from+newContent
                }catch (mex:Exception){
                    Toast.makeText(requireContext(),"Gagal memuat hanya matan.${mex.message}",Toast.LENGTH_SHORT)
                }

            }

            // Read mode appends "<br><br>" after each pengapit match: a quoted passage that ends
            // in punctuation and its closing quote, or the spaces after a sentence end. For "Ia
            // berkata. Lalu pergi." the matches are the space at 11 and the empty end at 23, so
            // the text becomes "Ia berkata. <br><br>Lalu pergi.<br><br>" before the trim below.
            if (mainActivity!!.userLocalData?.getBooleanKeyValue("readMode")!!) {
                try {

                    // breaks the text into paragraphs after quotes and sentence ends
                    val pengapit = Regex("(?<=\\s)([\\\"']).*?[.!,?]\\1[\\\"]?\\s*|(?<=[.?!])\\s*(?![\\\"'?!.])")

                    var temptext = ""
                    var lastSeen = 0
                    val findHadits =  pengapit.findAll(terjemah, 0)
                    for(matchResult in findHadits){
                        val foundValue =matchResult.value
                        val pertama = matchResult.range
                        Log.d(TAG, "REGEX ReadMode =>  "+foundValue+":"+pertama)
                        // Each step copies the text from the previous match end up to this match's
                        // end, then the break.
                        temptext+=terjemah.substring(lastSeen,pertama.last+1)+"<br><br>"
                        lastSeen = pertama.last+1
                    }
                    // Text after the last match is appended unchanged. When the last match ends at
                    // the end of the text, the last four characters of the built text are dropped
                    // instead, which leaves "<br>" after the final sentence in the example above.
                    if(temptext.isNotEmpty()){
                        if(lastSeen<terjemah.length && lastSeen !=0){
                            terjemah = terjemah.substring(lastSeen,terjemah.length)
                            terjemah = temptext+terjemah
                        }else{
                            if(lastSeen<terjemah.length){
                                terjemah = temptext
                            }else{
                                temptext = temptext.substring(0,temptext.length-4)
                                terjemah = temptext
                            }
                        }
                    }


                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "Gagal generate mode baca", Toast.LENGTH_SHORT)
                }

            }

            val lenAmil = terjemah.length
            var augustus = false
            var lastIndex = 0

            // Walks the text once and toggles on each double quote. Text between a pair, quotes
            // included, is wrapped in a dark-grey font tag, and everything outside is copied as it
            // is. Example: a "b" c becomes a <font color='#212121'>"b"</font> c.
            for (i in 0 until lenAmil) {


                val ekor: String = terjemah[i].toString()
                if(ekor == "\"" && !augustus){

                    lastIndex = i
                    augustus = true
                }else if(ekor == "\"" && augustus){

                    val mtnName = terjemah.substring(lastIndex,i+1)

                    temph += "<font color='#212121'>${mtnName}</font>"// colour quoted text dark grey
                    augustus = false
                }else if(!augustus){
                    temph += terjemah[i]
                }
            }

            // An unclosed quote wraps everything from it to the end of the text.
            if(augustus){
                val mtnName = terjemah.substring(lastIndex,terjemah.length)
                temph += "<font color='#212121'>${mtnName}</font>"// colour quoted text dark grey
            }
            mainActivity!!.ErrorLog("trackdinisnd", temph)
            mainActivity!!.ErrorLog("trackdinisnd", "pertama ${terjemah.indexesOf("patung-patung").toString()}")



            // Each cariSanad call removes one bracket pair or one stray ']', so the loop ends once
            // no '[' or no ']' remains. The dark-grey tags added above are why cariSanad subtracts
            // their length from the offsets it records.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                while(temph.indexOf("[")>=0 && temph.indexOf("]")>0){
                    temph = cariSanad(temph, matanOnly)
                }
                return Html.fromHtml(temph, Html.FROM_HTML_MODE_LEGACY)
            } else {
                // Below API 24 the whole text is wrapped in a grey font tag first. The method then
                // falls through to the deprecated fromHtml at the end instead of returning here.
                temph = "<font color='#727272'>${temph}</font>"
                while(temph.indexOf("[")>=0 && temph.indexOf("]")>0){
                    temph = cariSanad(temph, matanOnly)
                }
            }


        } catch (ex: Exception) {
            mainActivity!!.ErrorLog(
                "trackdadheterjemah", "error ${ex.message} ${ex.printStackTrace()} startto ${ex.stackTraceToString()}"
            )
            ex.printStackTrace()
        }
        @Suppress("DEPRECATION")
        val result = Html.fromHtml(temph)
        return result
    }

    /**
     * Records the play and toggles the shared player. A page that has played before always records
     * the play, the monitor entry and the lock check. The first time, the same happens only when
     * the prepared file differs from the activity's playing audio, and the page is then marked as
     * played. In every case the mini player is shown, and the player is paused if playing or
     * started otherwise.
     */
    private fun playPause() {
        if(isAlreadyPlay){
            mainActivity!!.ErrorLog("trackdplaylock","ini ada")
            audioReady = false
            mainActivity!!.setPlayingAudio(audio)
            mainActivity!!.insertMonitorPlay(email,imam?:"",noHadits.toString(),mainActivity!!.bahasa,"baca kitab",mainActivity!!.isPro.toString())
            mainActivity!!.checkPlayLock()
            mainActivity?.logger("c_play_audio_hadits","click")
        }else if(audioReady) {
            if (mainActivity!!.playingAudio != audio) {
                mainActivity!!.ErrorLog("trackdplaylock","ini ada")
                audioReady = false
                isAlreadyPlay = true
                mainActivity!!.setPlayingAudio(audio)
                mainActivity!!.insertMonitorPlay(email,imam?:"",noHadits.toString(),mainActivity!!.bahasa,"baca kitab",mainActivity!!.isPro.toString())
                mainActivity!!.checkPlayLock()
                mainActivity?.logger("c_play_audio_hadits","click")

            }
        }

        // Starting restarts the progress timer; pausing leaves the old one running, but it posts
        // nothing while the player is not playing.
        miniplyervisibility(true)
        if(mainActivity!!.mediaPlayer!!.isPlaying) {

            mainActivity!!.mediaPlayer!!.pause()
            Glide.with(requireContext()).load(R.drawable.icon_24_play_white).into(mPlayPause!!)
        }
        else {

            mainActivity!!.mediaPlayer!!.start()
            Glide.with(requireContext()).load(R.drawable.icon_24_pause_white).into(mPlayPause!!)
            checkAudioPlaying()
        }
    }
    /**
     * Keeps the play icon and progress bar in step with the shared player while it plays.
     */
    private fun checkAudioPlaying(){

        // Replaces the activity's timer with a new one; the old timer is cancelled first.
        mainActivity!!.timerTask?.cancel()
        mainActivity!!.timerTask = Timer()
        // The first run comes after 1000 ms and then every 2 ms. Each run that finds the player
        // playing with a positive duration posts the position and duration to sendMsgToUI.
        mainActivity!!.timerTask.schedule(

            object:TimerTask() {

                override fun run() {


                    try{
                        if(getMainActivity()!!.mediaPlayer != null && getMainActivity()!!.mediaPlayer!!.isPlaying && getMainActivity()!!.mediaPlayer!!.duration>0){

                            sendMsgToUI(getMainActivity()!!.mediaPlayer!!.currentPosition, getMainActivity()!!.mediaPlayer!!.duration)
                        }

                    }catch(ex:IllegalArgumentException ){
                        getMainActivity()!!.ErrorLog("SEEK","Playing showMiniPlayer thread illegal Arg ${ex.message}" )
                        ex.printStackTrace()

                    }catch(ex:SecurityException ){
                        getMainActivity()!!.ErrorLog("SEEK","Playing showMiniPlayer thread Security${ex.message}" )
                        ex.printStackTrace()
                    }catch(exs:IllegalStateException ){
                        getMainActivity()!!.ErrorLog("SEEK","Playing showMiniPlayer thread illegalState${exs.message}" )
                        exs.printStackTrace()
                    }catch(exio:IOException ){

                        getMainActivity()!!.ErrorLog("SEEK","Playing showMiniPlayer thread IOEx${exio.message}" )
                        exio.printStackTrace()
                    }
                }
            },
            1000, 2
        )

    }

    /**
     * Runs on the UI thread. It sets the icon from the player's state and scales the bar to the
     * duration, so 30000 ms into a 120000 ms file fills a quarter of it.
     */
    private fun sendMsgToUI(mainbil:Int,maxbile:Int){
        mainActivity!!.runOnUiThread {

            if (   mainActivity!!.mediaPlayer!!.isPlaying){
                Glide.with(mainActivity!!.applicationContext).load(R.drawable.icon_24_pause_white).into(mPlayPause!!)
            }else{
                Glide.with(mainActivity!!.applicationContext).load(R.drawable.icon_24_play_white).into(mPlayPause!!)
            }
            mSeekBar!!.max = maxbile
            mSeekBar!!.progress = mainbil

        }
    }

    /**
     * Wires the mini player's skip and close buttons and sets its title to "<book title> -
     * <number>".
     */
    internal fun setAudio() {
        // Skip back / forward by 10 seconds while playing
        mReplay?.setOnClickListener {
            if( mainActivity!!.mediaPlayer!!.isPlaying){
                // Skips only when the result stays in range. At 7 s, replay does nothing, since
                // 7000 - 10000 is negative; forward likewise does nothing within 10 s of the end.
                if (mainActivity!!.mediaPlayer!!.currentPosition - 10000 >= 0) {
                    mainActivity!!.mediaPlayer!!.seekTo(mainActivity!!.mediaPlayer!!.currentPosition - 10000)
                }
            }
        }
        mForward?.setOnClickListener {
            if( mainActivity!!.mediaPlayer!!.isPlaying){
                if(mainActivity!!.mediaPlayer!!.currentPosition + 10000 <=  mainActivity!!.mediaPlayer!!.duration){
                    mainActivity!!.mediaPlayer!!.seekTo(mainActivity!!.mediaPlayer!!.currentPosition + 10000)
                }
            }
        }
        // Closing pauses rather than stops the player, so a later start resumes from the same
        // point, and then hides the mini player.
        mClose?.setOnClickListener {
            if(mainActivity!!.mediaPlayer!!.isPlaying){
                mainActivity!!.mediaPlayer!!.pause()
                Glide.with(requireContext()).load( R.drawable.icon_24_play_white).into(mPlayPause!!)
            }
            miniplyervisibility(false)
        }
        tvTitle?.text = "${ mainActivity?.changeImamtokitab(imam ?: "")} - $noHadits"
    }


    private fun miniplyervisibility(display : Boolean) {
        mMiniPlayer?.visibility = if (display) View.VISIBLE else View.GONE
    }

    /**
     * The spinner and the play button are never visible together; the spinner stands in for the
     * button during the lock check.
     */
    internal fun progressBarAudioVisibility(display : Boolean) {
        progressBarAudio?.visibility = if (display) View.VISIBLE else View.GONE
        mPlayPause?.visibility =  if (display) View.GONE else View.VISIBLE
    }

    /**
     * Clears every selection on the page: the popup is hidden, and the cursors and selections are
     * removed in all four text views.
     */
    fun removeSelection() {
        popupWindow!!.hide()
        textArab!!.hideCursor()
        textArabMuallaqot?.hideCursor()
        textTerjemah!!.hideCursor()
        textTerjemahMuallaqot?.hideCursor()
        textArab!!.removeSelection()
        textArabMuallaqot?.removeSelection()
        textTerjemah!!.removeSelection()
        textTerjemahMuallaqot?.removeSelection()
    }

    fun showDivider() {
        divider!!.visibility = View.VISIBLE
    }

    fun hideDivider() {
        divider!!.visibility = View.GONE
    }

    /**
     * Opens the activity's sanad sheet for this hadith; imam must be set.
     */
    fun previewSanad(){
        mainActivity!!.bottomSheetSanad(this,imam!!,noHadits)
    }

    /**
     * Builds the display-settings sheet: the text-size grid, the Arabic font grid, and the
     * read-mode and only-matan checkboxes. Each writes its choice to the activity or to
     * userLocalData. The sheet's peek height is set to this page's measured height.
     */
    private fun showPengaturanTampilan() {
        val activity = getActivity() as MainActivity?
        val layoutInflater =
            activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = layoutInflater.inflate(
            R.layout.layout_pengaturan_tampilan,
            activity.scrollView, false
        )

        mBottomDialogPengaturanTampilan = BottomSheetDialog(
            activity,
            R.style.AppBottomSheetDialogTheme
        )
        mBottomDialogPengaturanTampilan!!.setContentView(view)
        mBottomDialogPengaturanTampilan!!.show()
        val bottomSheet =
            mBottomDialogPengaturanTampilan!!.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?
        bottomSheet!!.setBackground(null)
        val parrentLayout = getView()
        val behavior: BottomSheetBehavior<FrameLayout> =
            mBottomDialogPengaturanTampilan!!.getBehavior()
        behavior.setPeekHeight(parrentLayout!!.getMeasuredHeight())

        val btnClose = view.findViewById<ImageView>(R.id.btnClose)
        val gridUkuranHuruf = view.findViewById<GridView>(R.id.grid_list_ukuran_teks)
        val gridFontStyle = view.findViewById<GridView>(R.id.grid_list_font_arab)
        val cbModeBaca = view.findViewById<CheckBox>(R.id.checkModeBaca)
        val cbOnlyMatan = view.findViewById<CheckBox>(R.id.checkOnlyMatan)

        btnClose.setOnClickListener(View.OnClickListener { v: View? -> mBottomDialogPengaturanTampilan!!.dismiss() })

        val listUkuranTeks = ArrayList<FontSizeModel>()
        listUkuranTeks.add(FontSizeModel("Kecil", "", 12))
        listUkuranTeks.add(FontSizeModel("Sedang", "", 14))
        listUkuranTeks.add(FontSizeModel("Besar", "", 16))

        // Stored size names map to grid positions: Medium is 1, Large is 2, and anything else
        // (Small) is 0.
        var selectedFontSize: Int
        val fontName = mainActivity!!.fontSizeName
        if (fontName == "Medium") {
            selectedFontSize = 1
        } else if (fontName == "Large") {
            selectedFontSize = 2
        } else {
            selectedFontSize = 0
        }

        val adapterUkuranTeks = FontSizeAdapterV2(
            listUkuranTeks, requireContext(),
            selectedFontSize, mainActivity!!
        )
        gridUkuranHuruf.setAdapter(adapterUkuranTeks)
        gridUkuranHuruf.setClickable(true)
        gridUkuranHuruf.setOnItemClickListener(AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, id: Long ->
            mainActivity!!.ErrorLog("trackdclick", "ada ada")
            adapterUkuranTeks.setSelected(position)
            adapterUkuranTeks.notifyDataSetChanged()
            // Each choice stores the size name and reapplies the current font through the
            // activity; the numeric argument is 24 for all three sizes.
            when (position) {
                0 -> {
                    mainActivity!!.fontSizeName = "Small"
                    mainActivity!!.updateFont(mainActivity!!.fontName, 24)
                }

                1 -> {
                    mainActivity!!.fontSizeName = "Medium"
                    mainActivity!!.updateFont(mainActivity!!.fontName, 24)
                }

                else -> {
                    mainActivity!!.fontSizeName = "Large"
                    mainActivity!!.updateFont(mainActivity!!.fontName, 24)
                }
            }
        })
        // Five entries, each showing the same Arabic sample in a different font. Their order
        // matches the position mapping below and the font submenu order in onPrepareOptionsMenu.
        val listFontStyle = ArrayList<FontSizeModel>()
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "Scheherazade-R",
                26
            )
        )
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "LateefRegOT",
                26
            )
        )
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "DroidNaskh",
                18
            )
        )
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "UthmanTN1Ver10",
                21
            )
        )
        listFontStyle.add(
            FontSizeModel(
                "\u0645\u064e\u0643\u0652\u062a\u064f\u0648\u0652\u0628\u064c",
                "UthmanicHafs1Ver09",
                21
            )
        )

        val fontName2 = mainActivity!!.fontName

        // Preselects the grid entry for the stored font, with Scheherazade-R and any unknown name
        // at 0.
        when (fontName2) {
            "LateefRegOT" -> selectedFontSize = 1
            "DroidNaskh" -> selectedFontSize = 2
            "UthmanTN1Ver10" -> selectedFontSize = 3
            "UthmanicHafs1Ver09" -> selectedFontSize = 4
            else -> selectedFontSize = 0
        }

        val adapterFontStyle = FontSizeAdapterV2(
            listFontStyle, requireContext(),
            selectedFontSize, mainActivity!!
        )
        gridFontStyle.setAdapter(adapterFontStyle)
        gridFontStyle.setClickable(true)
        gridFontStyle.setOnItemClickListener(AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, id: Long ->
            adapterFontStyle.setSelected(position)
            adapterFontStyle.notifyDataSetChanged()

            // Sizes passed with each font: 34 for the first two, 24 for DroidNaskh and 26 for the
            // two Uthman fonts.
            when (position) {
                0 -> mainActivity!!.updateFont(
                    "Scheherazade-R",
                    34
                )

                1 -> mainActivity!!.updateFont(
                    "LateefRegOT",
                    34
                )

                2 -> mainActivity!!.updateFont("DroidNaskh", 24)
                3 -> mainActivity!!.updateFont(
                    "UthmanTN1Ver10",
                    26
                )

                else -> mainActivity!!.updateFont(
                    "UthmanicHafs1Ver09",
                    26
                )
            }
        })

        val lp: ViewGroup.LayoutParams = gridFontStyle.getLayoutParams()
        // Twice the per-row height, which gives the grid room for two rows of fonts.
        lp.height = resources.getDimensionPixelSize(R.dimen.new_height_bg_fontV2) * 2
        gridFontStyle.setLayoutParams(lp)

        val readMode = mainActivity!!.userLocalData!!.getBooleanKeyValue("readMode")!!
        val onlyMatan =
            mainActivity!!.userLocalData!!.getBooleanKeyValue("onlyMatan")!!
        cbModeBaca.setChecked(readMode)
        cbOnlyMatan.setChecked(onlyMatan)

        // A user who is not pro or not logged in gets the box unticked again, with nothing stored.
        // Otherwise both sanad offset lists are emptied before the new option is stored and
        // ReadModeUpdate runs, so offsets from the old text are not reused as spans.
        cbModeBaca.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (!mainActivity!!.isPro() || !mainActivity!!.userLocalData!!.getUserLoggedIn()) {
                cbModeBaca.setChecked(false)
                return@OnCheckedChangeListener
            }
            indexSanad.clear()
            indexSanadMuallaq.clear()

            mainActivity!!.userLocalData!!.storeKeyValue("readMode", isChecked)

            mainActivity!!.runOnUiThread(ReadModeUpdate(this@FragmentKitab))
        })

        // Same guard and reset as the read-mode box, followed by OnlyMatanUpdate.
        cbOnlyMatan.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (!mainActivity!!.isPro() || !mainActivity!!.userLocalData!!.getUserLoggedIn()) {
                cbOnlyMatan.setChecked(false)
                return@OnCheckedChangeListener
            }
            indexSanad.clear()
            indexSanadMuallaq.clear()

            mainActivity!!.userLocalData!!.storeKeyValue("onlyMatan", isChecked)
            mainActivity!!.runOnUiThread(OnlyMatanUpdate(this@FragmentKitab))
        })
        // These click listeners only explain the refusal; the change listeners above already undo
        // the tick.
        if (!mainActivity!!.userLocalData!!.getUserLoggedIn()) {
            cbModeBaca.setOnClickListener(View.OnClickListener { v: View? ->
                alertOk("Mohon login sebelum mengatur Mode Baca atau Hanya Isi Hadits")
            })
            cbOnlyMatan.setOnClickListener(View.OnClickListener { v: View? ->
                alertOk("Mohon login sebelum mengatur Mode Baca atau Hanya Isi Hadits")
            })
        } else if (!mainActivity!!.isPro()) {
            cbModeBaca.setOnClickListener(View.OnClickListener { v: View? ->
                alertOk("Fitur ini hanya tersedia bagi pengguna PRO.")
            })

            cbOnlyMatan.setOnClickListener(View.OnClickListener { v: View? ->
                alertOk("Fitur ini hanya tersedia bagi pengguna PRO.")
            })
        }
    }

    /**
     * Non-cancelable dialog with the app name as title and one Ok button that only closes it.
     */
    fun alertOk(message: String) {
        val activity = getActivity() as MainActivity
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.app_name_v2))
        builder.setMessage(message)
        builder.setCancelable(false)

        builder.setPositiveButton("Ok") { dialog: DialogInterface?, which: Int -> }
        builder.show()
    }

    /**
     * Opens the related-hadith sheet. With data, it lists the items through HaditsTerkaitAdapter.
     * For non-pro users with more than three items (four, for example), an upgrade row is added
     * that closes the sheet and opens the purchase page. Any failure while building the sheet is
     * only printed.
     */
    private fun showHaditsTerkait() {
        try {
            mainActivity!!.logger("v_hadits_terkait", "view")
            val activity = getActivity() as MainActivity?
            val layoutInflater =
                activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = layoutInflater.inflate(
                R.layout.layout_hadits_terkait,
                activity.scrollView, false
            )

            mBottomDialogHaditsTerkait =
                BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme)
            mBottomDialogHaditsTerkait!!.setContentView(view)
            mBottomDialogHaditsTerkait!!.show()
            val bottomSheet =
                mBottomDialogHaditsTerkait!!.findViewById<View?>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?
            bottomSheet!!.setBackground(null)

            val parrentLayout = getView()
            val behavior: BottomSheetBehavior<FrameLayout> =
                mBottomDialogHaditsTerkait!!.getBehavior()
            // Peek height is set to this page's measured height, as in the settings sheet.
            behavior.setPeekHeight(parrentLayout!!.getMeasuredHeight())

            val btnClose = view.findViewById<ImageView>(R.id.btnClose)
            val tvNull = view.findViewById<TextView>(R.id.tvNull)
            val rvHaditsTerkait = view.findViewById<RecyclerView>(R.id.rvHaditsTerkait)
            val itemContainer = view.findViewById<LinearLayout>(R.id.container_item)

            btnClose.setOnClickListener(View.OnClickListener { v: View? ->
                if (mBottomDialogHaditsTerkait != null) {
                    mBottomDialogHaditsTerkait!!.dismiss()
                }
            })
            // Both cancel and dismiss clear the field, so a non-null field always means the sheet
            // is open.
            mBottomDialogHaditsTerkait?.setOnCancelListener(DialogInterface.OnCancelListener { dialog: DialogInterface? ->
                mBottomDialogHaditsTerkait = null
            })
            mBottomDialogHaditsTerkait?.setOnDismissListener(DialogInterface.OnDismissListener { dialog: DialogInterface? ->
                mBottomDialogHaditsTerkait = null
            })


            if (dataHaditsTerkait == null) {
                tvNull.setVisibility(View.VISIBLE)
            } else {
                val adapter = HaditsTerkaitAdapter(
                    mainActivity!!, dataHaditsTerkait!!,
                    adaEnglish, this
                )
                rvHaditsTerkait.setLayoutManager(
                    LinearLayoutManager(
                        requireContext()
                    )
                )
                rvHaditsTerkait.setAdapter(adapter)

                if (!mainActivity!!.isPro()) {
                    if (dataHaditsTerkait!!.length() > 3) {
                        val layoutInflater2 = mainActivity!!.getApplicationContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                        val viewPro = layoutInflater2.inflate(
                            R.layout.item_pro_hadits_terkait,
                            null
                        )
                        viewPro.setOnClickListener(
                            View.OnClickListener { v: View? ->
                                if (mBottomDialogHaditsTerkait != null) {
                                    mBottomDialogHaditsTerkait!!.dismiss()
                                }
                                mainActivity!!.setActivePage("propurchase")
                            })
                        itemContainer.addView(viewPro)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the first bracket in content and returns the new text; callers loop until no pair
     * remains. A ']' before the first '[' is removed by replacing the six characters ending with
     * it by the five before it. Otherwise the pair is stripped around its text and the pair's
     * offsets are recorded in indexSanad, or in indexSanadMuallaq when isMuallaq is true.
     */
    fun cariSanad(content: String, isMuallaq: Boolean): String {
        var content = content;
        var indexAwal = content.indexOf("[");
        var indexAkhir = content.indexOf("]");
        if (indexAwal > indexAkhir) {
            var teksKutip1 = content.substring((indexAkhir - 5), indexAkhir + 1);
            var teksKutip2 = content.substring((indexAkhir - 5), indexAkhir);

            content = content.replaceFirst(teksKutip1, teksKutip2);
        } else if (indexAwal >= 0 && indexAkhir > 0) {
            var sebelum = indexAwal;
            var sesudah = indexAkhir;

            var teksKutip1 = content.substring(indexAwal, indexAkhir + 1);
            var teksKutip2 = content.substring((indexAwal + 1), indexAkhir);

            // Shift the positions by the length of the markup that precedes the sanad
            var jumFont = countFontTagsBefore(content, teksKutip1);
            var jumBr = countFontBrBefore(content, teksKutip1);
            var jumMuallaq = countFontMuallaqBefore(content, teksKutip1);
            // Each dark-grey font pair before the sanad adds 29 characters of markup (22 for the
            // opening tag and 7 for </font>). Each "<br><br>" renders as two line breaks, so it
            // counts as 6 extra characters, and each "# Muallaq #" marker counts as 3. Example:
            // "Dari [Abu] berkata" with no markup stores "5,9". Earlier pairs are already
            // stripped, so the offsets refer to the bracket-free text.
            if (isMuallaq) {
                indexSanadMuallaq.add(((sebelum - (jumFont * 29) - (jumBr * 6) - (jumMuallaq * 3))).toString() + "," + ((sesudah - (jumFont * 29) - (jumBr * 6) - (jumMuallaq * 3))).toString());
            } else {
                indexSanad.add(((sebelum - (jumFont * 29) - (jumBr * 6) - (jumMuallaq * 3))).toString() + "," + ((sesudah - (jumFont * 29) - (jumBr * 6) - (jumMuallaq * 3))).toString());
            }

            // replaceFirst with string arguments replaces literally, so the first "[Abu]" becomes
            // "Abu" and the text shrinks by two characters.
            content = content.replaceFirst(teksKutip1, teksKutip2);
        }
        return content
    };

    /**
     * Counts dark-grey opening tags before the first occurrence of target; returns 0 when target
     * is absent.
     */
    fun countFontTagsBefore(text: String, target: String): Int {
        val index = text.indexOf(target)

        if (index == -1) return 0
        val substring = text.substring(0, index)
        return Regex("<font color='#212121'>").findAll(substring).count()
    }

    /**
     * Counts "<br><br>" pairs before the first occurrence of target; returns 0 when target is
     * absent.
     */
    fun countFontBrBefore(text: String, target: String): Int {
        val index = text.indexOf(target)

        if (index == -1) return 0
        val substring = text.substring(0, index)
        return Regex("<br><br>").findAll(substring).count()
    }

    /**
     * Counts "# Muallaq #" markers before the first occurrence of target; returns 0 when target is
     * absent.
     */
    fun countFontMuallaqBefore(text: String, target: String): Int {
        val index = text.indexOf(target)

        if (index == -1) return 0
        val substring = text.substring(0, index)
        return Regex("# Muallaq #").findAll(substring).count()
    }

    /**
     * Colours the first {...} passage blue and writes its braces as numeric character references.
     * Every literal copy of that passage is replaced at once. With those literal braces gone, the
     * next loop pass in beuatifyArab finds the following passage.
     */
    fun cariTeksQuranArab(content: String): String {
        var content = content;
        var indexAwal = content.indexOf("{");
        var indexAkhir = content.indexOf("}");
        if (indexAwal >= 0 && indexAkhir > 0) {
            var teksKutip1 = content.substring(indexAwal, indexAkhir + 1);
            var teksKutip2 = content.substring((indexAwal + 1), indexAkhir);
            content = content.replace(teksKutip1, "<font color='#1564c0'>&#123" + teksKutip2 + "&#125</font>");
        }
        return content
    };

    /**
     * Switches between the full and the mini grade image; the two image click listeners in
     * previewHadits call it to swap them.
     */
    fun toggleGrade(showMini: Boolean) {
        var txtGrade: ImageView = localView!!.findViewById<ImageView>(R.id.gradeHdt);
        var txtGradeMini: ImageView = localView!!.findViewById<ImageView>(R.id.gradeHdt2);
        if (showMini) {
            txtGrade.visibility = View.GONE;
            txtGradeMini.visibility = View.VISIBLE;
        } else {
            txtGrade.visibility = View.VISIBLE;
            txtGradeMini.visibility = View.GONE;
        }
    }

    /**
     * Wraps every braced passage through cariTeksQuranArab, then parses the result as HTML with
     * the deprecated single-argument form.
     */
    fun beuatifyArab(ctn: String): Spanned {
        var ctn = ctn;

        while (true) {
            if (ctn.indexOf("{") >= 0 && ctn.indexOf("}") > 0) {
                ctn = cariTeksQuranArab(ctn)
            } else {
                break
            }
        }

        return Html.fromHtml(ctn);
    }

    fun indexesOf(s: String?, substr: String, ignoreCase: Boolean = true) =
            s?.let { (if (ignoreCase) Regex(substr, RegexOption.IGNORE_CASE) else Regex(substr)).findAll(it).map { it.range.first }.toList() }
                    ?:emptyList<Int>()

    /** indexesOf called on the text itself. */
    private fun String.indexesOf(substr: String): List<Int> = indexesOf(this, substr)

     /**
      * Picks the grade arrow by case-insensitive substring, checked in the order shahih, hasan,
      * then dhaif or dha'if, so "Hasan Shahih" gets the shahih arrow. Anything else gets the other
      * arrow, and a null grade throws.
      */
     fun getBackgroundDerajatArrow(derajat:String?):Int {
         var bg: Int = R.drawable.arrow_lainnya;
         if (derajat!!.lowercase(Locale.ROOT).indexOf("shahih") > -1) {
             bg = R.drawable.arrow_shahih;
         } else if (derajat.lowercase(Locale.ROOT).indexOf("hasan") > -1) {
             bg = R.drawable.arrow_hasan;

         } else if (derajat.lowercase(Locale.ROOT).indexOf("dhaif") > -1 || derajat.lowercase(Locale.ROOT).indexOf("dha'if") > -1) {

             bg = R.drawable.arrow_dhaif;


         }
         return bg;

    }

    /**
     * Same matching as getBackgroundDerajatArrow, but returns the background drawables.
     */
    fun getBackgroundDerajat(derajat: String?): Int {
        var bg: Int = R.drawable.bg_arrow_lainnya;
        if (derajat!!.lowercase(Locale.ROOT).indexOf("shahih") > -1) {
            bg = R.drawable.bg_arrow_shahih;
        } else if (derajat.lowercase(Locale.ROOT).indexOf("hasan") > -1) {
            bg = R.drawable.bg_arrow_hasan;

        } else if (derajat.lowercase(Locale.ROOT).indexOf("dhaif") > -1 || derajat.lowercase(Locale.ROOT).indexOf("dha'if") > -1) {

            bg = R.drawable.bg_arrow_dhaif;


        }
        return bg;
    }

    /**
     * Loads the header and text for this hadith. It sets the title and the line spacing for the
     * current Arabic font, then queries had_agregat joined with derajat_<imam> for the Arabic,
     * Indonesian and optional English text plus the grade and source. The query listener fills the
     * grade header or description, the translation block and the preview texts, then ends the
     * loading indicator.
     */
    fun previewHadits() {

        try {
            mainActivity!!.showLoading();

            hdrTitle = localView!!.findViewById(R.id.hdrTitle);
            // Book settings for imam. The cast throws if the key has no DataBuku, and the catch
            // below then skips the whole load.
            val dataBuku = MainActivity.haditsSetting[this.imam] as DataBuku

            hdrTitle!!.text = getString(R.string.hadits_no) + ' ' +noHadits.toString()
            ttNoLain = localView!!.findViewById(R.id.hdrSubTitle);

            btnShowAll = localView!!.findViewById<View>(R.id.hdrShowAll) as ImageView;
            tvBab = localView!!.findViewById(R.id.tvBab);
            ttNoLain!!.setText("")
            // The title's tag holds the grade or description line that the query listener sets
            // below. The info dialog shows it with the book and chapter names, using "N/A" for
            // missing parts.
            hdrTitle!!.setOnClickListener{
                showMessage(getString(R.string.title_detail_hadits), ((hdrTitle?.tag as? String)?:"")+"\n\n"+getString(R.string.kitab)+" : "+(mNamaKitab?:"N/A")+"\n\n"+getString(R.string.bab)+" : "+(getMNamaBab()?:"N/A"))
            }
            ttNoLain!!.setOnClickListener{
                hdrTitle?.tag
                getString(R.string.kitab)+" : "+mNamaKitab
                getString(R.string.bab)+" : "+getMNamaBab()
            }

            // Scheherazade-R gets 0.8 line spacing; DroidNaskh and the two Uthman fonts get 1.0;
            // other fonts 0.9. The muallaq Arabic view gets 0.8 in every branch here.
            if (mainActivity!!.fontName == "Scheherazade-R") {
                textArab!!.setLineSpacing(
                        0.0F, 0.8F
                );
                textArabMuallaqot?.setLineSpacing(
                        0.0F, 0.8F
                );

            } else if (mainActivity!!.fontName == "DroidNaskh" || mainActivity!!.fontName == "UthmanTN1Ver10" || mainActivity!!.fontName == "UthmanicHafs1Ver09") {
                textArab!!.setLineSpacing(
                        0.0F, 1.0F
                );
                textArabMuallaqot?.setLineSpacing(
                        0.0F, 0.8F
                );
            } else {
                textArab!!.setLineSpacing(
                        0.0F, 0.9F
                );
                textArabMuallaqot?.setLineSpacing(
                        0.0F, 0.8F
                );
            }

                mainActivity!!.runOnUiThread {
                    adaEnglish = mainActivity!!.userLocalData!!.getBooleanKeyValue("adaEnglish");

                    // Query arguments in placeholder order: imam first, then the number.
                    val args = JSONArray()
                    args.put(imam)
                    args.put(noHadits)
                    CoroutineScope(Dispatchers.Main).launch {
                        previewHadits("");
                    }

                    var judulBab = "";
                    judulBab = getString(R.string.bab) + ": " + (getMNamaBab() ?: "N/A")



                    // The layout is null until the subtitle has been laid out, and then the
                    // show-all button keeps its current visibility. Otherwise the button shows
                    // only when the last line is ellipsized.
                    val layout = ttNoLain!!.getLayout()
                    layout?.let{
                        mainActivity!!.ErrorLog("trackdadheb"," a");
                        val lines = layout.getLineCount()
                        if (lines > 0) {
                            // Check the last line for ellipsis
                            mainActivity!!.ErrorLog("trackdadheb"," b");
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                mainActivity!!.ErrorLog("trackdadheb"," c");
                                btnShowAll!!.visibility = View.VISIBLE
                            }else{
                                mainActivity!!.ErrorLog("trackdadheb"," d");
                                btnShowAll!!.visibility = View.GONE
                            }
                        }

                    }



                    // Each tap flips between unlimited lines with an up chevron and two lines with
                    // a down chevron; the expanded state lives in this listener object.
                    btnShowAll!!.setOnClickListener(object : View.OnClickListener {
                        var isExpanded: Boolean = false

                        override fun onClick(v: View) {
                            isExpanded = !isExpanded
                            if (isExpanded) {
                                btnShowAll!!.setImageResource(R.drawable.chevron_up_green)
                                ttNoLain!!.maxLines = Int.MAX_VALUE
                            } else {
                                btnShowAll!!.setImageResource(R.drawable.chevron_down_green)
                                val incremental = 2
                                ttNoLain!!.maxLines = incremental
                            }
                        }
                    })

                    mainActivity!!.ErrorLog("cekapa", ttNoLain!!.getLineCount().toString())
                    val txtGrade = localView!!.findViewById<ImageView>(R.id.gradeHdt);
                    val txtGradeMini = localView!!.findViewById<ImageView>(R.id.gradeHdt2);

                    // The book key is appended to the table name, while imam and number are bound
                    // as arguments. Without English, the column is filled with the text 'null'.
                    var sql = "select a.isi_arab, a.isi_indonesia, 'null' as isi_english, e.derajat, e.IdSumber from had_agregat a " +
                            " left outer join derajat_" + imam + " e on e.nohdt = a.nohdt " +
                            "  where a.imam = ? and a.nohdt = ? ";
                    if (adaEnglish) sql = "select a.isi_arab, a.isi_indonesia, a.isi_english, e.derajat, e.IdSumber from had_agregat a " +
                            " left outer join derajat_" + imam + " e on e.nohdt = a.nohdt " +
                            "  where a.imam = ? and a.nohdt = ? ";
                    sqLiteTransaction.executeSql(sql, args, object : DatabaseRowTransactionListener{
                        override fun onQueryExecuted(tx: SQLiteTransaction, result: SQLiteResult) {
                            if (result.rows.length() > 0) {
                                val row = result.rows[0];
                                mainActivity!!.ErrorLog("gradecek", row["derajat"].toString())

                                // A graded book with a non-empty grade shows the grade between
                                // guillemets in bold, with the matching arrow. Otherwise the
                                // Indonesian text serves as the description and both grade images
                                // are hidden. The literal texts "null" and "undefined" count as
                                // missing.
                                if (dataBuku.isDerajat && row["derajat"].toString() != "null" && row["derajat"].toString() != "") {
                                    hdrTitle!!.tag = getString(R.string.benchmark_hadits) + ": " + abbGrade(row["IdSumber"].toString()) + " " + row["derajat"].toString()
                                    ttNoLain!!.typeface = Typeface.create("sans-serif", Typeface.BOLD)
                                    ttNoLain!!.setTextColor(Color.parseColor("#000000"))
                                    val hdrTitle22 = localView!!.findViewById<TextView>(R.id.hdrSubmTitle);
                                    hdrTitle22.typeface = Typeface.create("sans-serif", Typeface.BOLD)
                                    hdrTitle22.setTextColor(Color.parseColor("#eb9b06"))
                                    ttNoLain!!.setText(String.format("\u00BB %s \u00AB", row["derajat"]))
                                    txtGrade.visibility = View.VISIBLE
                                    txtGradeMini.visibility = View.GONE
                                    txtGrade.setImageResource(getBackgroundDerajatArrow(row["derajat"] as String))
                                    txtGradeMini.setImageResource(getBackgroundDerajatArrow(row["derajat"] as String))
                                } else {
                                    ttNoLain!!.text = row["isi_indonesia"].toString()
                                    hdrTitle!!.tag =getString(R.string.deskripsiHadits) + ":"+ if(row["isi_indonesia"].toString() != "undefined" && row["isi_indonesia"].toString() != "" && !row["isi_indonesia"].equals(null) && row["isi_indonesia"].toString() != "null")row["isi_indonesia"].toString()else "N/A";
                                    if (row["isi_indonesia"].equals(null)|| row["isi_indonesia"].toString() == "null" || row["isi_indonesia"].toString() == "" || row["isi_indonesia"].toString() == "undefined") {
                                        ttNoLain!!.setText(Html.fromHtml("<i>Tidak ada derajat hadits untuk kitab dan hadits ini</i>"))
                                        hdrTitle!!.tag = "Tidak ada derajat hadits untuk kitab dan hadits ini"
                                    }
                                    ttNoLain!!.tag = getString(R.string.deskripsi_babII)+": "+getMNamaBab();

                                    ttNoLain!!.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                                    ttNoLain!!.setTextColor(Color.parseColor("#000000"))
                                    val hdrTitle22 = localView!!.findViewById<TextView>(R.id.hdrSubmTitle);
                                    hdrTitle22.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                                    hdrTitle22.setTextColor(Color.parseColor("#000000"))
                                    // Double breaks are protected by a placeholder while single
                                    // <br> tags are removed, then restored.
                                    ttNoLain!!.text = row["isi_indonesia"].toString().replace("<br><br>", "<||||||||>").replace("<br>", "").replace("<||||||||>", "<br><br>")
                                    // cekSanad runs only when a dark-grey tag appears after the
                                    // first character of the subtitle text.
                                    if (ttNoLain!!.text.toString().indexOf("<font color='#212121'>") > 0) cekSanad(ttNoLain!!.text.toString())

                                    txtGrade.visibility = View.GONE
                                    txtGradeMini.visibility = View.GONE
                                }
                                // The subtitle text becomes the English paragraph (when
                                // available), the Indonesian text and a disclaimer, run through
                                // beautifyTextTerjemah with both flags true.
                                try {
                                    var terjemahan = "";
                                    if (adaEnglish) {
                                        terjemahan += "<font color='#037B5E'>" + getString(R.string.terjemahan_al6hadits) + " (Al6) : " + row["isi_english"].toString() + "</font><br><br>";
                                    }

                                    terjemahan += row["isi_indonesia"].toString()+"<br><br>";

                                    terjemahan += "<font color='#037B5E'>"+getString(R.string.terjemahan_kemenagri)+": "+getString(R.string.terjemahan_kemenag_disclaimer)+"</font>";
                                    ttNoLain!!.text = beautifyTextTerjemah(terjemahan,true, true);

                                } catch (e: Exception) {
                                    previewInfo!!["arab"+preview.toString().substring(1)] = "Tidak ada terjemahan pada bahasa anda pada saat ini"
                                    previewInfo!!["terjemah"+preview.toString().substring(1)] = "Tidak ada terjemahan pada bahasa anda pada saat ini"
                                }

                                // preview steps from 0 to 10 and wraps: 9 becomes 10, and 10
                                // becomes 0.
                                if (preview >= 10) {
                                    preview = 0;
                                } else {
                                    preview += 1;
                                }
                                previewHadits("repeat");
                                previewInfo!!["arab"+preview.toString().substring(1)] = cariTeksQuranArab(row["isi_arab"].toString())

                                mainActivity!!.EndLoading();
                            }
                        }

                    });

                    // Tapping the full grade image swaps it for the mini one, and tapping the mini
                    // image swaps back.
                    txtGrade.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            toggleGrade(true);
                        }
                    })

                    txtGradeMini.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            toggleGrade(false);
                        }
                    })

                    sqLiteTransaction.run(null);
                }

            return;
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Click span with an extra long-click hook; the sanad spans below implement the hook as a
     * no-op.
     */
    internal abstract inner class MyClickableSpan : ClickableSpan() {
        abstract fun onLongClick(widget: View)
    }
    /**
     * Shows or hides both muallaq containers together.
     */
    fun muallaqVisibility(visibility: Boolean) {
        if (visibility)
        {
            mContainerTeksTerjemah.visibility = View.VISIBLE
            mContainerTeksArab.visibility = View.VISIBLE
            mainActivity!!.ErrorLog("muallaqshow", "true")
        }
        else
        {
            mContainerTeksTerjemah.visibility = View.GONE
            mContainerTeksArab.visibility = View.GONE
            mainActivity!!.ErrorLog("muallaqshow", "false")
        }
    }

    // Add our clickable spans
    fun addClickablePerawi(str: CharSequence): SpannableString {

        val rawi = SpannableString(str)
        mainActivity!!.ErrorLog("trackdinisnd","ini " + str)
        mainActivity!!.ErrorLog("trackdinisnd","pertama itu " + rawi)

        for (index in indexSanad.indices) {

            val start = Integer.parseInt(indexSanad[index].substringBefore(","))
            // The stored end is the index of ']' before the pair was stripped, so one less is the
            // exclusive end of the name: "5,9" gives 5 up to 8, which is "Abu" in "Dari Abu
            // berkata".
            val end = Integer.parseInt(indexSanad[index].substringAfter(",")) - 1
            val text = str.subSequence(start, end).toString()

            rawi.setSpan(object : MyClickableSpan() {

                override fun onClick(tv: View) {
                    val k = mainActivity!!.getKodePerawi((index + 1).toString(), noHadits.toString(), imam!!)
                    try {
                        val arr = k.getJSONArray("rows")
                        if (arr.getJSONObject(0) != null) {

                            val obj = arr.getJSONObject(0)
                            popupRawi(obj.getInt("Kode_Rawi").toString())
                        }
                    }
                    catch (e: Exception)
                    {
                        mainActivity!!.ErrorLog("trackdadheerro",e.message)

                    }

                }

                // Draws the span in the dark primary colour without an underline, instead of the
                // default link style.
                override fun updateDrawState(ds: TextPaint) {
                    // OVERRIDE TO CUSTOMIZE LINK COLOR (GETS RID OF SHITTY BLUE LINKS)
                    ds.color = resources.getColor(R.color.colorPrimaryDark)
                    ds.isUnderlineText = false
                }

                override fun onLongClick(view: View) {
                }

            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Set italic
            rawi.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        mainActivity!!.ErrorLog("trackdrawi","str " + str)
        mainActivity!!.ErrorLog("trackdrawi","rawi " + rawi)

        return rawi
    }
    /**
     * Same italic spans for the muallaq text, built from indexSanadMuallaq; tapping them does
     * nothing.
     */
    fun addClickablePerawiMuallaq(str: CharSequence): SpannableString {

        val rawi = SpannableString(str)
        mainActivity!!.ErrorLog("trackdinisnd","ini " + str)
        mainActivity!!.ErrorLog("trackdinisnd","pertama itu " + rawi)

        for (index in indexSanadMuallaq.indices) {

            val start = Integer.parseInt(indexSanadMuallaq[index].substringBefore(","))
            val end = Integer.parseInt(indexSanadMuallaq[index].substringAfter(",")) - 1
            val text = str.subSequence(start, end).toString()

            rawi.setSpan(object : MyClickableSpan() {


                override fun onClick(tv: View) {
                }

                override fun updateDrawState(ds: TextPaint) {
                    // OVERRIDE TO CUSTOMIZE LINK COLOR (GETS RID OF SHITTY BLUE LINKS)
                    ds.color = resources.getColor(R.color.colorPrimaryDark)
                    ds.isUnderlineText = false
                }

                override fun onLongClick(view: View) {
                }

            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Set italic
            rawi.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        mainActivity!!.ErrorLog("trackdrawi","str " + str)
        mainActivity!!.ErrorLog("trackdrawi","rawi " + rawi)

        return rawi
    }

    /**
     * Opens the narrator profile sheet for code kode. The activity returns rows directly, and the
     * first row fills the name fields and a nine-bar chart of counts per book. Bars, labels and
     * colours are added in the same order, from bukhari to darimi, so each bar's index matches its
     * label and colour. Scholar comments are fetched last into the sheet's container.
     */
    fun popupRawi(kode:String){
        try {
            mainActivity!!.logger("v_profil_perawi","view")
            val k = mainActivity!!.getPerawi(kode, CallbackContext())
            val arr = k.getJSONArray("rows")

            if (arr.getJSONObject(0) != null) {
                val obj = arr.getJSONObject(0)
                val inflater = mainActivity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
                val view = inflater!!.inflate(R.layout.rawi_item, mainActivity?.scrollView, false)



                val dialog = BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme)

                dialog.setContentView(view)
                dialog.show()

                // Clear the sheet background and set its peek height
                val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
                bottomSheet.background = null

                val behavior = dialog.behavior
                // Peek height is set to this page's measured height, as in the other sheets.
                behavior.setPeekHeight(this.view!!.measuredHeight)


                val nama_perawi : TextView = view.findViewById(R.id.nama_perawi)
                val kalangan : TextView = view.findViewById(R.id.tvKalangan)
                val kuniyah : TextView = view.findViewById(R.id.tvKuniyah)
                val tvNegeri : TextView = view.findViewById(R.id.tvNegeri)
                val tvTahun : TextView = view.findViewById(R.id.tvTahun)
                val chartSanad : BarChart = view.findViewById(R.id.chartSanad)

                //set up a name
                nama_perawi.text = obj.getString("Nama")
                kalangan.text = obj.getString("Kalangan")
                kuniyah.text = obj.getString("Kuniyah")
                tvNegeri.text = obj.getString("Negeri_Hidup")
                tvTahun.text = obj.getString("Tahun_Wafat")

                //set up the close button
                val btnClose = view.findViewById<ImageView>(R.id.btnClose)
                btnClose.setOnClickListener{
                    dialog.dismiss()
                }
                val container = view.findViewById<LinearLayout>(R.id.containerKomentarUlama)
                val labels: ArrayList<String?> = ArrayList()

                val mCurrentSetting : JSONObject = MainActivity.haditsSetting

                // Labels are the books' initials from haditsSetting; each of these nine keys must
                // hold a DataBuku, or the cast throws and the sheet is left incomplete.
                labels.add((mCurrentSetting.get("bukhari") as DataBuku).initial)
                labels.add((mCurrentSetting.get("muslim") as DataBuku).initial)
                labels.add((mCurrentSetting.get("abudaud") as DataBuku).initial)
                labels.add((mCurrentSetting.get("tirmidzi") as DataBuku).initial)
                labels.add((mCurrentSetting.get("nasai") as DataBuku).initial)
                labels.add((mCurrentSetting.get("ibnumajah") as DataBuku).initial)
                labels.add((mCurrentSetting.get("ahmad") as DataBuku).initial)
                labels.add((mCurrentSetting.get("malik") as DataBuku).initial)
                labels.add((mCurrentSetting.get("darimi") as DataBuku).initial)

                val entries = ArrayList<BarEntry>()

                val myColors = intArrayOf(
                    ContextCompat.getColor(requireActivity(), R.color.colorBukhari),
                    ContextCompat.getColor(requireActivity(), R.color.colorMuslim),
                    ContextCompat.getColor(requireActivity(), R.color.colorAbudaud),
                    ContextCompat.getColor(requireActivity(), R.color.colorTirmidzi),
                    ContextCompat.getColor(requireActivity(), R.color.colorNasai),
                    ContextCompat.getColor(requireActivity(), R.color.colorIbnumajah),
                    ContextCompat.getColor(requireActivity(), R.color.colorAhmad),
                    ContextCompat.getColor(requireActivity(), R.color.colorMalik),
                    ContextCompat.getColor(requireActivity(), R.color.colorDarimi))

                entries.add(BarEntry((obj.getInt("bukhari")).toFloat(), 0))
                entries.add(BarEntry((obj.getInt("muslim")).toFloat(), 1))
                entries.add(BarEntry((obj.getInt("abudaud")).toFloat(), 2))
                entries.add(BarEntry((obj.getInt("tirmidzi")).toFloat(), 3))
                entries.add(BarEntry((obj.getInt("nasai")).toFloat(), 4))
                entries.add(BarEntry((obj.getInt("ibnumajah")).toFloat(), 5))
                entries.add(BarEntry((obj.getInt("ahmad")).toFloat(), 6))
                entries.add(BarEntry((obj.getInt("malik")).toFloat(), 7))
                entries.add(BarEntry((obj.getInt("darimi")).toFloat(), 8))

                val barDataSet = BarDataSet(entries, "")

                // Bar values are converted to whole numbers and shown through
                // SanadPreviewer.formatRibuan.
                val formatter = ValueFormatter { value, _, _, _ -> SanadPreviewer.formatRibuan(value.toInt())}

                barDataSet.setValueFormatter(formatter)
                barDataSet.barSpacePercent = 10f
                barDataSet.setColors(myColors)

                val dataSets = ArrayList<IBarDataSet>()
                dataSets.add(barDataSet)

                chartSanad.legend.isEnabled = false

                // This chart API takes the x labels together with the data sets, and each
                // BarEntry's second argument is its x index.
                val data: BarData = BarData(labels, dataSets)
                data.setValueTextSize(10f)

                chartSanad.xAxis.position = XAxis.XAxisPosition.BOTTOM
                chartSanad.getAxisLeft().setDrawGridLines(false)
                chartSanad.getXAxis().setDrawGridLines(false)
                chartSanad.getAxisLeft().setEnabled(false)
                chartSanad.setDrawGridBackground(false)
                chartSanad.getAxisRight().setEnabled(false)
                chartSanad.setDescription("")
                chartSanad.data = data

                mainActivity!!.getKomentarImam(kode, KomentarImamCallback(this, container))
            }
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

    }

    /**
     * Hides the fawaid views first, so an empty or blank result leaves the section hidden. The
     * text comes from the activity on the calling thread and is shown only when it has non-blank
     * content.
     */
    fun findFawaid() {
        mFawaid!!.visibility = View.GONE
        mFawaidContainer!!.visibility = View.GONE
        mFawaidHeader!!.visibility = View.GONE
        mMoreContainer!!.visibility = View.GONE

        // Fetch fawaid
        mainActivity!!.ErrorLog("Fawaid", "Fetch fawaid " + imam + " " + noHadits)
        val fawaidData = mainActivity!!.fetchFawaid(imam!!, noHadits)
        mainActivity!!.ErrorLog("trackdadhefawaid","fawaid")
        mainActivity!!.ErrorLog("trackdadhefawaid",fawaidData)
        if (fawaidData.isEmpty()) return
        if (fawaidData.isNotBlank() && fawaidData != "")
        {
            mFawaid!!.visibility = View.VISIBLE
            mFawaidContainer!!.visibility = View.VISIBLE
            mFawaidHeader!!.visibility = View.VISIBLE
            mMoreContainer!!.visibility = View.VISIBLE
            mFawaid!!.text = fawaidData
        }

    }


    /**
     * Queries the supporting hadiths in penguat_<imam>, joined with their text in had_agregat, for
     * this number; the English column is included only when available. The result goes to
     * PembandingUiUpdate on the UI thread.
     */
    fun loadHaditsPembanding() {
        try {
            val nohadits = JSONArray()
            nohadits.put(noHadits)

            val transaction = SQLiteTransaction(mainActivity!!.database!!)
            val adaEnglish = mainActivity!!.userLocalData!!.getBooleanKeyValue("adaEnglish")
            transaction.executeSql(
                    if (adaEnglish) "select a.nama, a.nobanding, nourut, c.isi_indonesia, c.isi_english  from penguat_$imam a  inner join had_agregat c on c.nohdt = a.nobanding and c.imam = a.nama where  a.nohdt = ?  "
                    else "select a.nama, a.nobanding, nourut, c.isi_indonesia, 'null' as isi_english  from penguat_$imam a  inner join had_agregat c on c.nohdt = a.nobanding and c.imam = a.nama where  a.nohdt = ?  ",
                    nohadits,
                    object : SQLiteCallback() {

                        override fun success(res: JSONObject?) {
                            this@FragmentKitab.mainActivity!!.runOnUiThread(PembandingUiUpdate(res, this@FragmentKitab))
                        }
                    }
            )
            transaction.run(null)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Simple dialog with a single Ok button that only closes it.
     */
    fun showMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(message).setTitle(title)
        builder.setPositiveButton("Ok", null)
        val dialog = builder.create()
        dialog.show()
    }

    // Stores the note text on the note button and shows the active note icon
    fun viewCatatanIcon(tab: FrameLayout, catatan: String?) {
        // The tag is what the note button's click handler in onCreateView opens for editing.
        btnCatatan!!.tag = catatan
        if (imgCatatan != null) imgCatatan!!.setImageResource(R.drawable.ic_catatan_active)
    }

    /**
     * Looks up this hadith's row in mapping_<imamNoLaen> and passes it, with nohdt, to
     * noLaenSuccessTask on the UI thread.
     */
    fun noLaen(imamNoLaen: String, nohdt: Int) {
        val arg = JSONArray()
        arg.put(nohdt)
        getSqLiteTransaction().executeSql(
            "select * from mapping_$imamNoLaen where  nohdt = ? ",
            arg,
            object : SQLiteCallback() {
                override fun success(r: JSONObject?) {
                    Log.d(TAG, "Search No Lain")
                    getMainActivity()!!.runOnUiThread(noLaenSuccessTask(r, this@FragmentKitab, nohdt))
                }
            })
    }

    /**
     * Non-cancelable upgrade prompt. The positive button runs cb.success; the negative one just
     * closes.
     */
    fun confirmreadMode(title: String, msg: String, cb: CallbackContext) {
        val builder =
            AlertDialog.Builder(requireContext())
        builder.apply {
            setTitle(title)
            setMessage(msg)
            setCancelable(false)
            setPositiveButton(
                getString(R.string.menu_upgrade),
                DialogInterface.OnClickListener { dialog, id ->
                    cb.success()
                })
            setNegativeButton(getString(R.string.nanti),
                DialogInterface.OnClickListener { dialog, id ->

                })
        }
        builder.show()
    }

    /**
     * Deletes at once; there is no separate confirmation step here.
     */
    fun confirmDeleteNote() {
        deleteNotes()
    }

    /**
     * Deletes the note for this hadith through the activity and, on success, runs
     * deleteNotesSuccessTask on the UI thread.
     */
    fun deleteNotes() {
        mainActivity!!.delCatatan(imam, noHadits, object : CallbackContext() {
            override fun success() = getMainActivity()!!.runOnUiThread(deleteNotesSuccessTask(this@FragmentKitab))
        })
    }

    /**
     * Shows the text and the hadith's page link in the share layout. 500 ms after the dialog is
     * shown, it passes the dialog's container to the activity's shareView and then closes the
     * dialog, so the container has had time to lay out first. The email parameter receives the
     * selected text from popupPilihanShare and fills tvContent.
     */
    private fun popupShare(email: String) {
        Log.d("trackdinishare","popup")
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.share_text_to_image)
        dialog.setCanceledOnTouchOutside(true)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        mainActivity!!.getBuku(imam)
        val setKitab = "https://hadits.example/$imam/$noHadits"
        val tvContent = dialog.findViewById<TextView>(R.id.tvContent)
        val tvLink = dialog.findViewById<TextView>(R.id.tvLink)
        val container= dialog.findViewById<LinearLayout>(R.id.container)
        tvContent.text = email
        tvLink.text = setKitab
        Handler(Looper.getMainLooper()).postDelayed({
            mainActivity!!.shareView(container,this@FragmentKitab.imam, this@FragmentKitab.noHadits.toString(),"baca hadits",this@FragmentKitab.email,"")
            dialog.dismiss()
        }, 500)
    }

    /**
     * Note editor for a new note. The cancel handler gets the dialog, and the save handler gets
     * the dialog and this fragment. Tapping outside does not close it.
     */
    fun popupCatatan() {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.add_catatan)
        dialog.setCanceledOnTouchOutside(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        val catatan = dialog.findViewById<TextView>(R.id.etCatatan)
        dialog.findViewById<TextView>(R.id.bCancel).setOnClickListener(popupCatatanCancelTask(dialog))
        dialog.findViewById<TextView>(R.id.bSimpan).setOnClickListener(popupCatatanSaveTask(dialog, this))
        catatan.requestFocus()
    }

    /**
     * Coming-soon dialog shown when the hadith has no audio file; only its Ok button closes it.
     */
    fun popUpAudioSegeraHadir() {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_audio_segera_hadir)
        dialog.setCanceledOnTouchOutside(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        val btnOk = dialog.findViewById<TextView>(R.id.btnOk)
        btnOk.setOnClickListener{
            dialog.dismiss()
        }

    }

    @Throws(JSONException::class)
    fun popUpLimit(resultJson:JSONObject) {
        val pesan = resultJson.getString("pesan")
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_info_limit)
        dialog.setCanceledOnTouchOutside(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        val title = dialog.findViewById<TextView>(R.id.tvTitle)
        val subtitle = dialog.findViewById<TextView>(R.id.tvSubtitle)
        val btnNanti = dialog.findViewById<TextView>(R.id.btnNanti)
        val btnLogin = dialog.findViewById<TextView>(R.id.btnLogin)
        subtitle.text = pesan
        btnNanti.setOnClickListener{
            dialog.dismiss()
        }
        if(!mainActivity!!.userLocalData!!.userLoggedIn) {
            btnLogin.text = "Login"
        } else if(!mainActivity!!.isPro()){
            btnLogin.text = "Upgrade Pro"
        } else {
            btnLogin.text = "Tambah Credit"
        }
        btnLogin.setOnClickListener{
            if(!mainActivity!!.userLocalData!!.userLoggedIn) {
                mainActivity!!.viewLogin()
                dialog.dismiss()
            } else if(!mainActivity!!.isPro()){
                mainActivity!!.setActivePage("propurchase")
                dialog.dismiss()
            } else {
                // pretext has its {email} placeholder replaced with the user's email, and no_hp is
                // the number the message goes to; a missing key throws here, inside the click.
                val no = resultJson.getString("no_hp")
                resultJson.getString("email")
                var text = resultJson.getString("pretext")
                text = text.replace("{email}",mainActivity!!.getEmail(),false)
                // The same dialog is reused: the title changes, the subtitle is hidden, and both
                // buttons get new labels and handlers.
                dialog.setCanceledOnTouchOutside(true)
                title.text = "Anda ingin menambah credit melalui?"
                subtitle.visibility = View.GONE
                btnNanti.text = "Email"
                btnLogin.text = "WhatsApp"

                btnLogin.setOnClickListener{
                    dialog.dismiss()
                    // Uses the messaging app's own URL scheme when its package resolves on the
                    // device, and otherwise the web address of the same service.
                    var url = if (Intent().apply { setPackage("com.whatsapp") }
                            .resolveActivity(requireActivity().packageManager) != null) {
                        "whatsapp://send?text=$text&phone=$no"
                    } else {
                        "https://api.whatsapp.com/send?phone=$no&text=$text"
                    }
                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(i)
                }
                btnNanti.setOnClickListener{
                    dialog.dismiss()
                    mainActivity!!.popupContactDev(text)
                }

            }
        }

    }

    /**
     * Note editor prefilled with the existing note, with handlers for cancel, delete and save.
     */
    private fun popupEditCatatan(catatan: String) {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_edit_catatan)
        dialog.setCanceledOnTouchOutside(false)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog.window != null) {
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        }
        dialog.show()
        val catatanView = dialog.findViewById<EditText>(R.id.etCatatan)
        catatanView.setText(catatan)
        dialog.findViewById<TextView>(R.id.bCancel).setOnClickListener(popupEditCatatanCancelTask(dialog))
        val simpan=dialog.findViewById<TextView>(R.id.bSimpan)
        dialog.findViewById<TextView>(R.id.bHapus).setOnClickListener(popupEditCatatanDeleteTask(dialog, this))
        simpan.setOnClickListener(popupEditCatatanSaveTask(dialog, this))
        catatanView.requestFocus()
    }


    //Call for fragment become visible again
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            try {
                mainActivity!!.title = (MainActivity.haditsSetting[imam] as DataBuku).getJudul()+" - $noHadits"
                mainActivity!!.setSubtitle(mNoLain)
                mainActivity!!.hideBottomNavigation()
            } catch (e: Exception) {
                try {
                    e.printStackTrace()

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * mn_info shows the detail dialog. mnMatan and mReading flip their stored flag, tick the item
     * and re-render the translation from selectedItem. English is used when the page was opened
     * from search with language "eng", or otherwise when the locale is "en", but only if
     * Isi_English is non-empty and not "null"; Indonesian is the fallback. selectedItem must be
     * set, or the re-render throws and the exception is only printed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        Log.e("Kitab","PReseeddd ")
        when(item.itemId){
            R.id.mn_info ->{
                showMessage(getString(R.string.title_detail_hadits),
                    (hdrTitle?.tag as? String ?: "") + "\n\n" +
                            getString(R.string.kitab) + " : " + (mNamaKitab ?: "N/A") + "\n\n" +
                            getString(R.string.bab) + " : " + (mNamaBab ?: "N/A")
                )
            }
            R.id.mnMatan ->{
                val onlyMatan = !mainActivity!!.userLocalData!!.getBooleanKeyValue("onlyMatan")
                mainActivity!!.userLocalData!!.storeKeyValue("onlyMatan", onlyMatan)
                item.isChecked = onlyMatan
                mainActivity!!.ErrorLog("trackdadhematan", onlyMatan.toString())

                mainActivity!!.runOnUiThread {
                    Log.d(TAG, "Dismises..")
                    try {
                        mainActivity!!.ErrorLog("trackdpencrian","ini 2 "+mainActivity!!.openFrom)
                        if(mainActivity!!.openFrom == "pencarian"){
                            if(mainActivity!!.bahasa == "eng"){
                                if(selectedItem!!.optString("Isi_English") != null && selectedItem!!.optString("Isi_English").isNotEmpty() &&  selectedItem!!.optString("Isi_English") != "null") {
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"),true)
                                    // The text after the marker goes to the muallaq view; with no
                                    // marker, substringAfter returns an empty string, so the text
                                    // is not shown twice.
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "").trim(), true, true)
                                }else{
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                                }
                            }else{
                                textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                            }
                        }else{
                            if(mainActivity!!.currentLocale != "en"){
                                textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false ,true)
                            }else{
                                if(selectedItem!!.optString("Isi_English")!= null && selectedItem!!.optString("Isi_English").isNotEmpty() && selectedItem!!.optString("Isi_English") != "null") {

                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"),true)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "").trim(), true, true)
                                }else{
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Same re-render as mnMatan after flipping the read-mode flag; readMode also keeps the
            // new value in this fragment.
            R.id.mReading ->{
                readMode = !mainActivity!!.userLocalData!!.getBooleanKeyValue("readMode")
                mainActivity!!.userLocalData!!.storeKeyValue("readMode", readMode)
                item.isChecked = readMode
                mainActivity!!.ErrorLog("trackdadheread", readMode.toString())

                mainActivity!!.runOnUiThread {
                    Log.d(TAG, "Dismises..")
                    try {
                        mainActivity!!.ErrorLog("trackdpencrian","ini 3 "+mainActivity!!.openFrom)
                        if(mainActivity!!.openFrom == "pencarian"){
                            if(mainActivity!!.bahasa == "eng"){
                                if(selectedItem!!.optString("Isi_English") != null && selectedItem!!.optString("Isi_English").isNotEmpty() &&  selectedItem!!.optString("Isi_English") != "null") {
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"),true)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "").trim(), true, true)
                                }else{
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                                }
                            }else{
                                textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                            }
                        }else{
                            if(mainActivity!!.currentLocale != "en"){
                                textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false ,true)
                            }else{
                                if(selectedItem!!.optString("Isi_English")!= null && selectedItem!!.optString("Isi_English").isNotEmpty() && selectedItem!!.optString("Isi_English") != "null") {
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringBefore("# Muallaq #"),true)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_English").substringAfter("# Muallaq #", "").trim(), true, true)
                                }else{
                                    textTerjemah!!.text = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringBefore("# Muallaq #"),false)
                                    textTerjemahMuallaqot!!.text  = beautifyTextTerjemah(selectedItem!!.optString("Isi_Indonesia").substringAfter("# Muallaq #", "").trim(), false, true)
                                }
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called prior to the options menu being displayed. Sets the visibility of the menu items
     * and checks the current font and font size entries.
     *
     * @param menu the options menu
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the entries that do not apply to this page and shows share-to-apps, report and
        // info. The font and size entries and the reading toggles are hidden too, but the entries
        // matching the current choices are still ticked, using the same order as the settings
        // grids.
        super.onPrepareOptionsMenu(menu)

        try {

            val menuShare = menu.findItem(R.id.mn_bagikan) as MenuItem
            menuShare.isVisible = false

            val menuAppShare= menu.findItem(R.id.mn_bagiapps) as MenuItem
            menuAppShare.isVisible = true

            val menuFont=  menu.findItem(R.id.mn_font) as MenuItem
            menuFont.isVisible = false

            val menuLapor= menu.findItem(R.id.mn_laporkan) as MenuItem
            menuLapor.isVisible = true

            val miInfo =  menu.findItem(R.id.mn_info) as MenuItem
            miInfo.setVisible(true)

            val miFontSize=  menu.findItem(R.id.mn_fontsize) as MenuItem
            miFontSize.isVisible = false

            val miMenuFilter=  menu.findItem(R.id.action_filter) as MenuItem
            miMenuFilter.isVisible = false

          val miPilihForApp=  menu.findItem(R.id.mn_indexing) as MenuItem
            miPilihForApp.isVisible = false

            // Font submenu positions follow the font grid: Scheherazade-R 0, LateefRegOT 1,
            // DroidNaskh 2, UthmanTN1Ver10 3, UthmanicHafs1Ver09 4.
            val cmi: Menu? = menuFont.subMenu
            if (mainActivity!!.fontName == "Scheherazade-R") {

                cmi?.getItem(0)?.setChecked(true)

            }
            else if (mainActivity!!.fontName == "LateefRegOT") {

                cmi?.getItem(1)?.setChecked(true)

            }
            else if (mainActivity!!.fontName == "DroidNaskh") {

                cmi?.getItem(2)?.setChecked(true)
            }
            else if (mainActivity!!.fontName == "UthmanTN1Ver10") {
                cmi?.getItem(3)?.setChecked(true)
            }
            else if (mainActivity!!.fontName == "UthmanicHafs1Ver09") {

                cmi?.getItem(4)?.setChecked(true)
            }


            // Size submenu positions: Small 0, Medium 1, Large 2.
            val cmiSize: Menu? = miFontSize.subMenu
            if (mainActivity!!.fontSizeName == "Small") {

                cmiSize?.getItem(0)?.setChecked(true)
            }
            else if (mainActivity!!.fontSizeName == "Medium") {

                cmiSize?.getItem(1)?.setChecked(true)

            }
            else if (mainActivity!!.fontSizeName == "Large") {


                cmiSize?.getItem(2)?.setChecked(true)

            }

            val miMenuAudio=  menu.findItem(R.id.mAudio) as MenuItem

            miMenuAudio.setVisible(false)

            val miMenuReadMode= menu.findItem(R.id.mReading) as MenuItem

            miMenuReadMode.setVisible(false)
            miMenuReadMode.isChecked= mainActivity!!.userLocalData!!.getBooleanKeyValue("readMode")

            val menuMatan= menu.findItem(R.id.mnMatan) as MenuItem

            menuMatan.setVisible(false)
            menuMatan.isChecked= mainActivity!!.userLocalData!!.getBooleanKeyValue("onlyMatan")

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reapplies the activity's current custom font, sizes and line spacing to the text views and
     * the fawaid; it returns at once when the view is gone.
     */
    fun updateFont(value: String?, first: Int, second: Int) {



        //Update tampilan ketika preferences terjadi perubahan
        if (localView == null) {
            return
        }



         textArab!!.setTypeface(mainActivity!!.customFont)
         textArab!!.setTextSize(mainActivity!!.fontSize);
         if (textArabMuallaqot!=null)textArabMuallaqot!!.setTypeface(mainActivity!!.customFont)
         if (textArabMuallaqot!=null)textArabMuallaqot!!.setTextSize(mainActivity!!.fontSize)

        // Spacing per font: Scheherazade-R 0.8, DroidNaskh and the two Uthman fonts 1.0, anything
        // else 0.9, applied to both Arabic views.
        if (mainActivity!!.fontName == "Scheherazade-R") {
                textArab!!.setLineSpacing(0f, 0.8f)
            if (textArabMuallaqot!=null) textArabMuallaqot!!.setLineSpacing(0f, 0.8f)
         } else if (mainActivity!!.fontName == "DroidNaskh" || mainActivity!!.fontName =="UthmanTN1Ver10" || mainActivity!!.fontName =="UthmanicHafs1Ver09") {
                 textArab!!.setLineSpacing(0f, 1.0f)
                if (textArabMuallaqot!=null) textArabMuallaqot!!.setLineSpacing(0f, 1.0f)

         }
         else {
                textArab!!.setLineSpacing(0f, 0.9f)
                if (textArabMuallaqot != null) textArabMuallaqot!!.setLineSpacing(0f, 0.9f)
        }

        textArab!!.invalidate()
        if (textArabMuallaqot!=null)textArabMuallaqot!!.invalidate()


        textTerjemah!!.setTextSize(mainActivity!!.latinFontSize)
        mFawaid!!.setTextSize(mainActivity!!.latinFontSize)
        if (textTerjemahMuallaqot!=null) textTerjemahMuallaqot!!.setTextSize(mainActivity!!.latinFontSize)


    }

    /**
     * Asks whether to share the selection as an image (popupShare) or as text (insertCopyUser with
     * isShare true); each choice closes this dialog first.
     */
    fun popupPilihanShare( textToShare:String ) {
        val dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_pilihan_share)
        dialog.setCanceledOnTouchOutside(true)

        dialog.window?.setBackgroundDrawable( ColorDrawable( Color.TRANSPARENT));

        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN ) //tidak tampil keyboard waktu popup dibuka
        // set dimments must be after setcontent view
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()



        val btnI: TextView = dialog.findViewById<View>(R.id.btnImage) as TextView
        val btnT: TextView = dialog.findViewById<View>(R.id.btnText) as TextView


        btnI.setOnClickListener {
            dialog.dismiss()
            popupShare(textToShare)
        }
        btnT.setOnClickListener {
            dialog.dismiss()
            Log.d(  "trackdemail","adagak $email")
            insertCopyUser(textToShare, imam ?: "",noHadits.toString(), true)
        }




    }

    /**
     * Selects the word around the touch in the translation. It walks back to the character after
     * the previous space (or to 0) and forward to the next space, then shows the handles and the
     * popup and hides its delete button. Example: in "ab cd ef", a touch at 4 walks back to the
     * space at 2, starts at 3, stops at the space at 5 and selects "cd".
     */
    private fun showSelectionCursors2(x: Int, y: Int) {
        var offset = textTerjemah!!.getPreciseOffset(x, y)
        // A touch past the last character maps to the last one; a negative offset skips the
        // selection.
        if (offset >= textTerjemah!!.length()) offset--

        if (offset > -1) {
            val text: CharSequence = textTerjemah!!.text
            //seek word back
            var front = true
            var startpos = offset
            while (front) {
                if (text[startpos] == ' ') {
                    startpos++
                    front = false
                } else {
                    startpos--
                }
                if (startpos <= 0) front = false
            }
            //seek word forward
            front = true
            while (front) {
                if (text[offset] == ' ') {
                    front = false
                } else {
                    offset++
                }
                if (offset >= text.length) front = false
            }
            // The end is kept below the text length before the handles are placed.
            if (offset >= textTerjemah!!.text.length) offset = textTerjemah!!.text.length - 1

            popupWindow!!.hide()

            textTerjemah!!.showSelectionControls(if (startpos <= 0) 0 else startpos, offset)

            val popupPositions = textTerjemah!!.pointerPosition
            popupWindow!!.showPopup(frameLayout, popupPositions[0], popupPositions[1], textTerjemah)
            isShowing = true
            val btnDel = popupWindow!!.popUpView.findViewById<View>(R.id.btnDel) as ImageView
            btnDel.visibility = View.GONE

        }
    }

    /**
     * Same word selection as showSelectionCursors2, for the muallaq translation view.
     */
    private fun showSelectionCursors2Muallaqot(x: Int, y: Int) {
        var offset = textTerjemahMuallaqot!!.getPreciseOffset(x, y)
        if (offset >= textTerjemahMuallaqot!!.length()) offset--

        if (offset > -1) {
            val text: CharSequence = textTerjemahMuallaqot!!.text
            //seek word back
            var front = true
            var startpos = offset
            while (front) {
                if (text[startpos] == ' ') {
                    startpos++
                    front = false
                } else {
                    startpos--
                }
                if (startpos <= 0) front = false
            }
            //seek word forward
            front = true
            while (front) {
                if (text[offset] == ' ') {
                    front = false
                } else {
                    offset++
                }
                if (offset >= text.length) front = false
            }
            if (offset >= textTerjemahMuallaqot!!.text.length) offset = textTerjemahMuallaqot!!.text.length - 1

            popupWindow!!.hide()

            textTerjemahMuallaqot!!.showSelectionControls(if (startpos <= 0) 0 else startpos, offset)

            val popupPositions = textTerjemahMuallaqot!!.pointerPosition
            popupWindow!!.showPopup(frameLayout, popupPositions[0], popupPositions[1], textTerjemahMuallaqot)
            isShowing = true
            val btnDel = popupWindow!!.popUpView.findViewById<View>(R.id.btnDel) as ImageView
            btnDel.visibility = View.GONE

        }
    }

    /**
     * Shows a red snackbar with an undo action for a deleted note. Unless a delete is already
     * pending, it schedules the permanent delete on timerSnack. Undo cancels the pending task, and
     * it is the task's cancel override that asks the activity to restore the note, so every cancel
     * of taskSnack restores it.
     */
    fun showSnackbar(text: String?, imam: String?, noHadits: Int) {
        val message = text;
        // Undo acts only while timerSnack exists. It shows the active note icon again, stops and
        // clears the timer, cancels the task and clears taskRunning, so the next delete can
        // schedule its own task.
        val snackbarAction = View.OnClickListener {
            doUndo = true;
            if(timerSnack!=null){
                if(imgCatatan!=null)
                    imgCatatan?.setImageResource(R.drawable.ic_catatan_active)
                timerSnack!!.cancel()
                timerSnack!!.purge()
                timerSnack = null;
                taskSnack!!.cancel()
                taskRunning = false
            }
        }

        val snackbar =
            mainActivity!!.findViewById<CoordinatorLayout>(R.id.coordinatorLayout).let { Snackbar.make(it, message!!, Snackbar.LENGTH_LONG) }
        snackbar.setAction("Batalkan", snackbarAction).setActionTextColor(android.graphics.Color.WHITE)
        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
        textView.setTextColor(android.graphics.Color.WHITE)
        snackbarView.setBackgroundColor(android.graphics.Color.RED)
        snackbar.setCallback(SnackbarCallback())
        // A second delete within the 5 seconds only shows another snackbar; the pending task keeps
        // its original imam and number.
        if(!taskRunning) {
            // Deletes the note permanently unless the user undoes it within 5 seconds
            taskSnack = object : TimerTask() {
                override fun run() {
                    Log.d(TAG, "Del Permanent")
                    mainActivity!!.runOnUiThread{
                        mainActivity!!.delPermanenCatatan(imam,noHadits,false, DelPermanenCatatanCallback())

                        // This cancels the field timer made when the page was created, not
                        // timerSnack.
                        timer!!.cancel()
                        timer!!.purge()
                        taskRunning = false
                    }
                    doUndo = false;
                }

                // Runs whenever the task is cancelled, which here happens only through the undo
                // action.
                override fun cancel(): Boolean {
                    Log.d(TAG, "Cancel Del Permanent")
                    mainActivity!!.runOnUiThread{
                        mainActivity!!.undoDelCatatan(imam,noHadits, UndoDelCatatanCallback())

                    }
                    return super.cancel()
                }
            }
            if(timerSnack==null)
                timerSnack = Timer()
            taskRunning = true
            timerSnack!!.schedule(taskSnack, 5000)
        }
        snackbar.show()
    }

    /**
     * Arabic version of the word selection: the start walks back to the character after the
     * previous space and the end forward to the next space, clamped to the last index.
     */
    private fun showSelectionCursors(x: Int, y: Int) {

        val start = textArab!!.getPreciseOffset(x, y)
        Log.d("trackdshosel","start $start x $x y $y panjang ${textArab!!.length()}")
        var startSelect = if(start>=textArab!!.length()) start-1 else start

        if(startSelect>-1) {
            // Expand the selection to the word around the touched offset
            var newStart = startSelect
            val text = textArab!!.text
            var finish = true;
            while(finish) {
                if(text[newStart]==' ') {
                    newStart++
                    finish = false
                }
                else
                    newStart--
                if (newStart <= 0)
                    finish = false
            }

            var end = startSelect
            finish = true;
            while(finish) {
                if(text[end]==' ')
                    finish = false
                else
                    end++
                if (end >= text.length)
                    finish = false
            }

            // startSelect is reused as the end offset passed to showSelectionControls.
            startSelect = if(end >= textArab!!.text.length) textArab!!.text.length-1 else end
            popupWindow!!.hide()
            val startPopop = if (newStart > 0) newStart else 0;
            textArab!!.showSelectionControls(startPopop, startSelect)
            val pointerPosition = textArab!!.pointerPosition
            popupWindow!!.showPopup(frameLayout,pointerPosition[0], pointerPosition[1], textArab)
            isShowing = true
            val btnDel = popupWindow!!.getPopUpView().findViewById<ImageView>(R.id.btnDel)
            btnDel.visibility = View.GONE;
        }
    }

    /**
     * Same word selection for the muallaq Arabic view.
     */
    private fun showSelectionCursorsMuallaqot(x: Int, y: Int) {

        val start = textArabMuallaqot!!.getPreciseOffset(x, y)
        var startSelect = if(start>=textArabMuallaqot!!.length()) start-1 else start

        if(startSelect>-1) {
            var newStart = startSelect
            val text = textArabMuallaqot!!.text
            var finish = true;
            while(finish) {
                if(text[newStart]==' ') {
                    newStart++
                    finish = false
                }
                else
                    newStart--
                if (newStart <= 0)
                    finish = false
            }

            var end = startSelect
            finish = true;
            while(finish) {
                if(text[end]==' ')
                    finish = false
                else
                    end++
                if (end >= text.length)
                    finish = false
            }

            startSelect = if(end >= textArabMuallaqot!!.text.length) textArabMuallaqot!!.text.length-1 else end
            popupWindow!!.hide()
            val startPopop = if (newStart > 0) newStart else 0;
            textArabMuallaqot?.showSelectionControls(startPopop, startSelect)
            val pointerPosition = textArabMuallaqot!!.pointerPosition
            popupWindow!!.showPopup(frameLayout,pointerPosition[0], pointerPosition[1], textArabMuallaqot)
            isShowing = true
            val btnDel = popupWindow!!.getPopUpView().findViewById<ImageView>(R.id.btnDel)
            btnDel.visibility = View.GONE;
        }
    }

    /**
     * Hides the popup and drops the view references once the view is destroyed, so the fragment
     * does not hold them afterwards.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        popupWindow?.hide()
        localView = null;
        popupWindow = null;
        textArab = null;
        textArabMuallaqot = null;
        textTerjemah = null;
        textTerjemahMuallaqot = null;
        popupCatatan = null;
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Shows the bottom navigation on attach; onCreateView and onResume hide it again while the
     * page is up.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        mainActivity = activity as MainActivity?

        mainActivity!!.showBottomNavigation()
    }

    /**
     * Hides the popup and all selection cursors whenever the page pauses; the back callback also
     * calls this directly.
     */
    override fun onPause() {
        super.onPause()
        try {
            popupWindow!!.hide()

            textArab!!.hideCursor()
            textArabMuallaqot?.hideCursor()
            textTerjemah!!.hideCursor()
            textTerjemahMuallaqot?.hideCursor()
            Log.d(TAG, "FragmentKitab Pause $noHadits")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Hides the bottom navigation again and, when the page is visible, clears any selection UI and
     * reapplies the stored Arabic and translation visibility.
     */
    override fun onResume() {
        super.onResume()

        try {
            mainActivity!!.hideBottomNavigation()
            if(this.isVisible) {
                popupWindow!!.hide()
                textArab!!.hideCursor()
                textArabMuallaqot?.hideCursor()
                textTerjemah!!.hideCursor()
                textTerjemahMuallaqot?.hideCursor()
                Log.d(TAG, "FragmentKitab Resume $noHadits")
                if (localView != null) {
                    setTvTextArab(localView!!.findViewById(R.id.tvSembunyikanArab))
                    setTvTerjemah(localView!!.findViewById(R.id.tvSembunyikanTerjemah))

                    if (!mainActivity!!.userLocalData!!.getVisibilityTextArab()) {
                        textArabVisibility(false);
                    } else {
                        textArabVisibility(true);
                    }
                    if (!mainActivity!!.userLocalData!!.getVisibilityTextTerjemah()) {
                        textTerjemahVisibility(false);
                    } else {
                        textTerjemahVisibility(true);
                    }
                }
            } else {
                Log.d(TAG, "FragmentKitab Resume but Not Visible $noHadits")

            }
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }


    /**
     * Handles selection menu items on selectableTextView: copy, highlight (penanda), note and
     * share.
     */
    override fun onActionItemClick(item: MenuItem) {
        if(item.itemId == R.id.mn_copy) {
            Log.d("trackdemail","adagak $email")
            val start = selectableTextView!!.cursorSelection!!.start

            val end = selectableTextView!!.cursorSelection!!.end

            // Negative offsets become 0, and a backwards selection is read in order: start 10 and
            // end 4 copy characters 4 to 9.
            val startCol = if(start<0) 0 else start
            val endCol = if(end<0) 0 else end
            val selectText = if (startCol > endCol) selectableTextView!!.text.subSequence(endCol, startCol) else selectableTextView!!.text.subSequence(startCol, endCol)
            insertCopyUser(selectText.toString(), imam ?: "" ,noHadits.toString(),false)

        }
        else if(item.itemId == R.id.mn_penanda) {
            try {

                val text = selectableTextView!!.text
                // A spannable copy of the current text, handed to ClickSuccessRunnable once the
                // activity has saved the highlight.
                val spannable: Spannable = SpannableString(text)
                val startSelect = selectableTextView!!.selectionStart
                val endSelect = selectableTextView!!.selectionEnd

                popupWindow!!.hide()
                val selectText = selectableTextView!!.text.subSequence(startSelect, endSelect)
                // The flag is "1" for the main Arabic view and "0" for every other view, including
                // the muallaq Arabic one.
                val arab:String = if(selectableTextView == textArab) "1" else "0"
                localView!!.findViewById<FrameLayout>(R.id.frKitab).rootView.invalidate()
                mainActivity!!.addPenanda(imam,noHadits,selectText.toString(), startSelect,endSelect,0,arab,object:CallbackContext(){
                    override fun success() {

                        mainActivity!!.runOnUiThread(ClickSuccessRunnable(this@FragmentKitab,startSelect,endSelect,spannable))
                    }
                })

            } catch (e:Exception) {
                e.printStackTrace()
            }
        } else if (item.itemId == R.id.mn_catatan) {

            popupCatatan()

            mainActivity!!.gaLogEvent("Catatan",imam,noHadits.toString(),"","")
        } else if (item.itemId == R.id.mn_share) {
            try {
                val text = selectableTextView!!.getText()
                val startSelect = selectableTextView!!.selectionStart
                val endSelect = selectableTextView!!.selectionEnd

                val selectText = text.subSequence(startSelect, endSelect)
                Log.d("trackdinishare", "popup")
                popupPilihanShare(selectText.toString())
                mainActivity!!.gaLogEvent("Share",imam,noHadits.toString(),"","")
            } catch (e:Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Copies or shares text after the copy-limit check. The plan sent is "all" for the two bundle
     * subscriptions, and otherwise the text of isPro. When the local isLock flag is false, the
     * action happens at once and is then reported. Otherwise the server decides, and a locked
     * answer opens popUpLimit. A null userLocalData also takes the server path.
     */
    fun insertCopyUser(textToShare: String, imam: String, nohdt: String, isShare: Boolean) {

        try {
            var plan = ""
            if (mainActivity!!.userLocalData?.purchaseProduct == "com.talberex.hadits.bundle.pro.monthly" || mainActivity!!.userLocalData?.purchaseProduct == "com.talberex.hadits.bundle.pro.yearly")
                plan = "all"
            else
                plan = mainActivity!!.isPro().toString()

            val deviceId: String =
                Settings.Secure.getString(mainActivity!!.contentResolver, Settings.Secure.ANDROID_ID)
            val listEmail = JSONArray()
            listEmail.put(email)
            listEmail.put(deviceId)
            listEmail.put(plan)

            // Unlocked users copy or share directly; otherwise ask the server first
            if (mainActivity!!.userLocalData?.isLock == false) {
                if (!isShare) {
                    val clipboard = mainActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("hadits", textToShare)
                    clipboard.setPrimaryClip(clip)
                    popupWindow!!.hide()
                    mainActivity!!.showToast(getString(R.string.copy_berhasil))
                } else {
                    val buku = mainActivity!!.getBuku(imam)
                    // Shared text format: the selection, then "(<HR>. <book title>: <number>)",
                    // then the share link for this hadith; the share is also recorded through
                    // insertShare.
                    popupWindow!!.share(textToShare + " (" + getString(R.string.HR) + ". " + buku!!.judul + ": " + noHadits + ") - https://share.example/" + imam + "/" + noHadits)
                    mainActivity!!.insertShare(imam,noHadits.toString(), email, "text", "https://share.example/" + imam + "/" +  noHadits, "random","")
                }

                // Each completed copy or share is reported with the text length and the pro
                // status, followed by the activity's own copy-lock check.
                mainActivity!!.insertMonitorCopy(email,
                    imam,
                    nohdt,
                    textToShare.length.toString(),
                    mainActivity!!.isPro().toString())

                mainActivity!!.checkCopyLock()
            } else {
                mainActivity!!.serversearchRequest!!.CallDataInBackground(listEmail,
                    "/ApiCeklockcopyuser",
                    object : CallbackContext() {
                        override fun success(`object`: JSONObject?) {
                            super.success(`object`)
                            try {

                                // As in checekLockAudio, the "result" field is a JSON string that
                                // is parsed a second time; a parse failure is only logged.
                                val tampil = JSONObject(`object`?.getString("result") ?: "")
                                val ceklock: Boolean = tampil.getBoolean("lock_user")

                                getMainActivity()!!.ErrorLog("trackdcopyuser", "apa " + `object`)
                                // An unlocked answer clears the local flag, so later copies skip
                                // the server. It then reports and performs the action the same way
                                // the local path does.
                                if (ceklock == false) {
                                    getMainActivity()!!.userLocalData?.isLock = false
                                    getMainActivity()!!.insertMonitorCopy(email,
                                        imam,
                                        nohdt,
                                        textToShare.length.toString(),
                                        getMainActivity()!!.isPro().toString())
                                    getMainActivity()!!.checkCopyLock()
                                    if (!isShare) {
                                        val clipboard =
                                            getMainActivity()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        val clip =
                                            ClipData.newPlainText("hadits", textToShare)
                                        clipboard.setPrimaryClip(clip)
                                        popupWindow!!.hide()
                                        getMainActivity()!!.showToast(getString(R.string.copy_berhasil))
                                    } else {
                                        val buku = getMainActivity()!!.getBuku(imam)
                                        popupWindow!!.share(textToShare + " (" + getString(R.string.HR) + ". " + buku!!.judul + ": " + getNoHadits() + ") - https://share.example/" + imam + "/" + getNoHadits())
                                        getMainActivity()!!.insertShare(imam,
                                            getNoHadits().toString(),
                                            email,
                                            "text",
                                            "https://share.example/" + imam + "/" + getNoHadits(),"random","")
                                    }
                                } else {
                                    getMainActivity()!!.gaLogEvent("limit_copy_text", imam, "" + getNoHadits(),"","")
                                    popUpLimit(tampil)
                                }
                            } catch (e: Exception) {
                                getMainActivity()!!.ErrorLog("trackdemail", "Gagal membaca data JSON: " + e.message)
                            }
                        }

                        // Messages that mention the backend host become a generic connection
                        // toast; other messages are shown as they are, and a null message shows
                        // nothing.
                        override fun error(message: String?) {
                            super.error(message)
                            if (message != null) {
                                if (message.contains("backend.example")) {
                                    getMainActivity()!!.showToast("error koneksi")
                                } else {
                                    getMainActivity()!!.showToast(message)
                                }
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes every TouchableSpan and ForegroundColorSpan from the view's text; text that is not
     * Spannable is left alone.
     */
    fun clearHighlight(textView: TextView) {
        val text = textView.text
        if (text !is Spannable) return

        val spans = text.getSpans(
            0, text.length,
            TouchableSpan::class.java
        )

        for (span in spans) {
            text.removeSpan(span)
        }

        val colorSpans = text.getSpans(
            0,
            text.length,
            ForegroundColorSpan::class.java
        )

        for (span in colorSpans) {
            text.removeSpan(span)
        }

        textView.invalidate()
    }

    /**
     * Runs the SQL in params[0] with no arguments on a background thread and hands the result to
     * cb on the main thread. On failure, an empty JSONObject is passed instead.
     */
    inner class loadAdapter(private var cb: CallbackContext?) :
        AsyncTask<String, Void, JSONObject>() {
        private val query = ""
        override fun doInBackground(vararg params: String): JSONObject {
            val args = JSONArray()
            var result = JSONObject()
            try {
                result = getMainActivity()!!.database!!.executeSQL(params[0], args)!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        override fun onPostExecute(result: JSONObject) {
            if (cb != null) {
                cb!!.success(result)
            }
            super.onPostExecute(result)
        }


    }
    /**
     * Click span that paints with the normal text colour and the pressed background colour,
     * without underline.
     */
    abstract class TouchableSpan
        (
        private val mNormalTextColor: Int,
        private val mPressedTextColor: Int,
        private val mPressedBackgroundColor: Int
    ) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.linkColor = mNormalTextColor
            ds.color = mNormalTextColor
            ds.bgColor =
                mPressedBackgroundColor
            ds.isUnderlineText = false
        }
    }

    companion object {
        // TAG digunakan untuk debugging
        internal val TAG = "Hadits"
        private val DEFAULT_SELECTION_LEN = 5
        /**
         * Number of free renders with read mode or only-matan on before beautifyTextTerjemah turns
         * the option off for non-pro users.
         */
        private const val MAX_MATAN = 3
    }
}
