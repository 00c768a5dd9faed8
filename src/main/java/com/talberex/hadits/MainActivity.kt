/*
 * Hosts every screen as a fragment in fragment_container and keeps the state the screens share in
 * public fields. onCreate applies the stored locale before super.onCreate, builds the helpers and
 * fills the book tables. It then starts openDatabase, an asynchronous chain whose end runs
 * onDbReady and sets isDbLoaded. Navigation keeps its own page list instead of the fragment back
 * stack: addPage hides the top page and adds the new one, popbackFragment removes the top and
 * shows the one below, and selectTab empties the list before adding a tab's root. Callers set
 * imam, noHadits and similar fields before setActivePage, since openPage reads them.
 */
package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.graphics.Typeface
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.billing.BillingClientLifecycle
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.gms.security.ProviderInstaller
import com.talberex.hadits.api.ApiClient
import com.talberex.hadits.api.ApiInterfaceOpenPanel
import com.talberex.hadits.api.response.OpenPanelPayload
import com.talberex.hadits.api.response.RequestBodyOpenPanel
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.Timer
import java.util.TimerTask

/**
 * The app's one activity: it opens the database, chooses the first screen (language choice,
 * onboarding or splash) and then switches pages with setActivePage / activePage.
 */
class MainActivity : AppCompatActivity() {
    @JvmField var userLocalData: UserLocalData? = null
    @JvmField var serverRequest: ServerRequest? = null
    @JvmField var database: SQLitePlugin? = null
    @JvmField var fbLogger: AppEventsLogger? = null
    @JvmField var splashScreen: FragmentSplashScreen? = null
    @JvmField var releaseDate: String? = ""
    @JvmField var fromSplash = false
    /**
     * isDbLoaded and alldbLoaded turn true together in onDbReady. handleNotification reads
     * isDbLoaded to decide whether to open a hadith at once.
     */
    @JvmField var isDbLoaded = false
    @JvmField var loadDB = true
    @JvmField var dataIndeksCreated = false
    @JvmField var alertProgress: Dialog? = null
    /**
     * Ticks every second while generateFTS runs, and each tick writes the elapsed seconds into
     * alertProgress.
     */
    @JvmField var timerFTS: Timer? = null
    /**
     * Both are set by applyLocale. currentLocale is the language code, and bahasa is "eng" only
     * for English and "id" for every other language, so "ar" also gives "id".
     */
    @JvmField var currentLocale = "id"
    @JvmField var bahasa = "id"
    @JvmField var dataSumber: Array<String?>? = null
    /**
     * Null until openDatabase's success sets it; running it marks the data as loaded.
     */
    @JvmField var onDbReady: CallbackContext? = null
    @JvmField var alldbLoaded = false
    @JvmField var notificationAction: String? = null
    @JvmField var openFromNatification = false
    @JvmField var device: Device? = null
    /**
     * Each flag turns true when its step of the sync starts, in synchData, getUnsynchPenanda and
     * getUnsynchCatatan.
     */
    @JvmField var mStatusSynchMarkah = false
    @JvmField var mStatusSynchPenanda = false
    @JvmField var mStatusSynchCatatan = false
    @JvmField var isDoneCheckInApp = false
    @JvmField var notCheckedPurchased = true
    @JvmField var alertIsShowing = false
    @JvmField var sudahAlertInGrace = false
    /**
     * Created once by initBilling and kept for the activity's life.
     */
    @JvmField var billingClientLifecycle: BillingClientLifecycle? = null
    /**
     * These two apply to the next addPage only, which sets them back to enter-from-right and
     * exit-to-left after each use. A caller that wants another pair sets them just before opening
     * the page.
     */
    @JvmField var animFirst = R.anim.enter_from_right
    @JvmField var animLast = R.anim.exit_to_left

    // ---- state read and written by the screens (see the area files MainActivity*.kt) ----
    @JvmField var imam: String? = null
    @JvmField var noHadits = 0
    @JvmField var openFrom: String = ""
    @JvmField var lastScreen: String = ""
    @JvmField var buttonClick: String = ""
    @JvmField var currentObject: JSONObject? = null
    @JvmField var mFromBottomNavigation = false
    @JvmField var notFromSearch = false
    @JvmField var fromOpenBuku = false
    @JvmField var mLastOpenFragment: String = ""
    @JvmField var searchBab: String = ""
    @JvmField var activeFragmentAnnotate: Fragment? = null
    /**
     * The current tab's root page, set by selectTab; GaleryArbain reaches the home page through
     * it.
     */
    @JvmField var activeFragmentFromNavigation: Fragment? = null
    @JvmField var bottomNavigationView: BottomNavigationView? = null
    /**
     * Starts at 0, which no menu id equals, so the first tab selection always goes through
     * selectTab.
     */
    @JvmField var bottomNavigationSelectedItem = 0
    @JvmField var scrollView: ViewGroup? = null
    @JvmField var popup: PopupWindow? = null
    @JvmField var mViewUpdate: View? = null
    @JvmField var subtitle: String? = null
    @JvmField var infoUpgradeClosed = false
    @JvmField var mBottomDialogSanad: BottomSheetDialog? = null
    @JvmField var toggle: ActionBarDrawerToggle? = null
    @JvmField var listAds = intArrayOf(R.drawable.ads_1, R.drawable.ads_2, R.drawable.ads_3)
    @JvmField var dataFawaid: JSONArray? = null
    @JvmField var selectedFawaid: String = ""
    @JvmField var dataVersionByImam = 0
    @JvmField var fontName: String = "Scheherazade-R"
    @JvmField var fontSizeName: String = ""
    @JvmField var fontSize = 34f
    @JvmField var latinFontSize = 18f
    @JvmField var customFont: Typeface? = null
    @JvmField var pageCari = 0
    @JvmField var totalCari = 0
    @JvmField var selectedSuggestion: String = ""
    @JvmField var mFilterAktif = false
    @JvmField var searchText: String? = ""
    @JvmField var checkNetworkDone = false
    @JvmField var networkOnline = true
    @JvmField var offlineMode = false
    @JvmField var fromFilter = false
    @JvmField var tmpSearchData: JSONArray? = null
    @JvmField var valueSearch: String = ""
    @JvmField var listCheckedDerajat: MutableSet<String> = HashSet()
    @JvmField var listCheckedImam: MutableSet<String> = HashSet()
    @JvmField var listLastRead: JSONArray = JSONArray()
    @JvmField var serversearchRequest: ServerSearchRequest? = null
    @JvmField var isDoneSynch = false
    @JvmField var email: String = ""
    @JvmField var isEligible = false
    @JvmField var isEligibleYearly = false
    @JvmField var alreadyCheckPro = false
    @JvmField var mAudioLock: String? = null
    @JvmField var mediaPlayer: MediaPlayer? = null
    @JvmField var mPlayPause: ImageView? = null
    @JvmField var mSelectedListAudio: JSONArray = JSONArray()
    @JvmField var mSubtitlePodcast: TextView? = null
    @JvmField var playingAudio: String = ""
    @JvmField var audioBufferingDone = false
    @JvmField var audioChange = false
    @JvmField var timerTask: Timer = Timer()
    @JvmField var mListPodcast: JSONObject? = null
    @JvmField var mKategoriGreetingCard: String = ""
    @JvmField var selectedListPlaylist: JSONObject? = null
    @JvmField var listPoster: JSONArray = JSONArray()
    @JvmField var mIvImagePlayerList: ImageView? = null
    @JvmField var mListGreetingCard: JSONArray? = null
    @JvmField var selectedlaylistId = 0
    @JvmField var listArbain: JSONObject? = null
    @JvmField var listPlaylist: JSONObject? = null
    @JvmField var mGreetingCardDesc: TextView? = null
    @JvmField var mGreetingCardName: TextView? = null
    @JvmField var mIvImageGreetingCardList: ImageView? = null
    @JvmField var mListPlaylist: JSONArray? = null
    @JvmField var mMGreetingcardContainer: View? = null
    @JvmField var mMPlayerlistContainer: View? = null
    @JvmField var mPlaylistDesc: TextView? = null
    @JvmField var mPlaylistName: TextView? = null
    @JvmField var mRvGreetingCardHorizontal: RecyclerView? = null
    @JvmField var mRvPlaylistHorizontal: RecyclerView? = null
    @JvmField var posterToShare: String = ""
    @JvmField var titleThematic: String = ""
    @JvmField var listHaditsHarian: JSONArray? = null
    @JvmField var SUMBER = 0
    @JvmField var totalHadits = 0
    @JvmField var noLaen: String = ""
    @JvmField var invoicePreview: ImageView? = null
    @JvmField var invoiceUri: Uri? = null
    @JvmField var adsIndex = 0
    @JvmField var todoDialog: Dialog? = null
    @JvmField val dataUpdate = DataUpdate()
    @JvmField var indeks: String? = null
    @JvmField var judulIndeks: String? = null
    @JvmField var kumpulan: String? = null
    @JvmField var judulKumpulan: String? = null

    /** FragmentCatatan sets the hadith to open under this name. */
    @get:JvmName("getNoHaditsUpper")
    @set:JvmName("setNoHaditsUpper")
    var NoHadits: Int
        get() = noHadits
        set(value) {
            // The JvmName renaming keeps this property's setter from clashing with the setNoHadits
            // function below; both write noHadits.
            noHadits = value
        }

    // Java-style accessors that callers use beside the property forms above.
    fun getImam(): String? = imam
    fun setImam(imam: String?) { this.imam = imam }
    fun setNoHadits(noHadits: Int) { this.noHadits = noHadits }
    fun setOpenFrom(openFrom: String) { this.openFrom = openFrom }
    fun setLastScreen(lastScreen: String) { this.lastScreen = lastScreen }
    fun setButtonClick(buttonClick: String) { this.buttonClick = buttonClick }
    fun setCurrentObject(currentObject: JSONObject) { this.currentObject = currentObject }
    fun setSelectedFawaid(selectedFawaid: String) { this.selectedFawaid = selectedFawaid }
    fun setValueSearch(valueSearch: String) { this.valueSearch = valueSearch }
    fun setOfflineMode(offlineMode: Boolean) { this.offlineMode = offlineMode }
    fun getOfflineMode(): Boolean = offlineMode
    fun getEmail(): String = email
    /**
     * Also pushes the text to the action bar at once, so a null subtitle clears it there too.
     */
    fun setSubtitle(subtitle: String?) { this.subtitle = subtitle; supportActionBar?.subtitle = subtitle }
    fun getMediaPlayer(): MediaPlayer? = mediaPlayer
    fun getMSelectedListAudio(): JSONArray = mSelectedListAudio
    fun getMSubtitlePodcast(): TextView? = mSubtitlePodcast
    fun getPlayingAudio(): String = playingAudio
    fun setPlayingAudio(playingAudio: String) { this.playingAudio = playingAudio }
    fun getAudioChange(): Boolean = audioChange
    fun getTimerTask(): Timer = timerTask
    fun getServersearchRequest(): ServerSearchRequest? = serversearchRequest
    fun setMListPlaylist(list: JSONArray) { mListPlaylist = list }
    fun setSelectedListPlaylist(playlist: JSONObject?) { selectedListPlaylist = playlist }
    fun getSelectedListPlaylist(): JSONObject? = selectedListPlaylist
    fun setSelectedlaylistId(id: Int) { selectedlaylistId = id }
    fun getSelectedlaylistId(): Int = selectedlaylistId
    fun setMKategoriGreetingCard(kategori: String) { mKategoriGreetingCard = kategori }
    fun setTitleThematic(title: String) { titleThematic = title }
    fun setPosterToShare(poster: String) { posterToShare = poster }
    fun isInfoUpgradeClosed(): Boolean = infoUpgradeClosed

    val isFromSplash: Boolean
        get() = fromSplash

    /**
     * Renamed on the JVM so this getter does not clash with the isOnGrace() function below. Both
     * read userLocalData, so neither works before onCreate has set it.
     */
    @get:JvmName("isOnGraceValue")
    val isOnGrace: Boolean
        get() = userLocalData!!.isGrace()

    fun isOnGrace(): Boolean = isOnGrace

    /** The pages opened so far, newest last; the newest is the one shown. */
    private val pages = ArrayList<Fragment>()
    /**
     * Built on the first showLoading and reused afterwards; the user cannot cancel it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * True for two seconds after a back press that found no page to go back to.
     */
    private var backPressedOnce = false

    /** Setting the page opens it, as setActivePage does. */
    @set:JvmName("assignActivePage")
    var activePage: String = ""
        set(page) {
            // Every assignment opens a page, even when the key equals the current one. The field
            // is written first, so it already names the new page while openPage runs.
            field = page
            openPage(page)
        }

    /**
     * The property setter carries the JVM name assignActivePage so that this function can keep the
     * name setActivePage.
     */
    fun setActivePage(page: String) {
        activePage = page
    }

    /** Stored so that the data version survives the restart that follows the language choice. */
    @set:JvmName("assignDataVersion")
    var dataVersion: String
        get() = userLocalData!!.getIntKeyValue("dataVersion").let { if (it < 0) "0" else it.toString() }
        set(version) = userLocalData!!.storeKeyValue("dataVersion", version.toIntOrNull() ?: 0)

    /**
     * The value is stored as an int: setting "12" stores 12, and a non-numeric string stores 0. A
     * stored value below zero reads back as "0".
     */
    fun setDataVersion(version: String) {
        dataVersion = version
    }

    fun setFromSplash(fromSplash: Boolean) {
        this.fromSplash = fromSplash
    }

    fun isDbLoaded(): Boolean = isDbLoaded

    override fun onCreate(savedInstanceState: Bundle?) {
        userLocalData = UserLocalData(this)
        // The locale goes in before super.onCreate and setContentView, so the layouts inflate with
        // strings in the stored language.
        applyLocale(Locale(userLocalData!!.getStringKeyValue("locale")!!))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        // Reselecting the shown tab returns true without rebuilding it. Another item goes through
        // selectTab, and an item without a root page returns false, which leaves the bar's
        // selection unchanged.
        bottomNavigationView!!.setOnNavigationItemSelectedListener { item ->
            item.itemId == bottomNavigationSelectedItem || selectTab(item.itemId)
        }
        // Called before the database opens, so isDbLoaded is still false and a hadith from a
        // notification is only recorded for openHaditsHarian.
        handleNotification(intent)
        serverRequest = ServerRequest(this)
        serversearchRequest = ServerSearchRequest(this)
        device = Device(this)
        if (userLocalData!!.userLoggedIn) email = userLocalData!!.loggedUser.username
        loadFontSetting()
        DataInfoBuku.init()
        initMiniPlayer()
        fbLogger = AppEventsLogger.newLogger(this)
        fillHaditsSetting()
        database = SQLitePlugin(this)
        // openDatabase only starts the chain; the first page below is added before the data is
        // ready.
        openDatabase()

        // The checks run in order, so a new install with no language chosen sees the language page
        // before the first-run onboarding.
        when {
            !userLocalData!!.isLanguageSelected() -> addPage(FragmentSplashLanguage())
            userLocalData!!.isFirstRun() -> {
                splashScreen = FragmentSplashScreen()
                addPage(splashScreen!!)
            }
            else -> addPage(SplashFragment())
        }
        // ProviderInstaller updates the device's security provider in the background and reports
        // the outcome to the listener.
        ProviderInstaller.installIfNeededAsync(this, SslProviderInstallListener())
    }

    /** The nine books and the collections, keyed as the content tables are (bukhari ... darimi). */
    private fun fillHaditsSetting() {
        // Each row holds the key, short code, colour, title string and circle drawable. The row's
        // position gives the order number, so bukhari is "1" and darimi is "9".
        val books = arrayOf(
            arrayOf("bukhari", "B", R.color.colorBukhari, R.string.bukhari, R.drawable.circle_bukhari),
            arrayOf("muslim", "M", R.color.colorMuslim, R.string.muslim, R.drawable.circle_muslim),
            arrayOf("abudaud", "AD", R.color.colorAbudaud, R.string.abudaud, R.drawable.circle_abudaud),
            arrayOf("tirmidzi", "T", R.color.colorTirmidzi, R.string.tirmidzi, R.drawable.circle_tirmidzi),
            arrayOf("nasai", "N", R.color.colorNasai, R.string.nasai, R.drawable.circle_nasai),
            arrayOf("ibnumajah", "IM", R.color.colorIbnumajah, R.string.ibnumajah, R.drawable.circle_ibnumajah),
            arrayOf("ahmad", "A", R.color.colorAhmad, R.string.ahmad, R.drawable.circle_ahmad),
            arrayOf("malik", "MK", R.color.colorMalik, R.string.malik, R.drawable.circle_malik),
            arrayOf("darimi", "D", R.color.colorDarimi, R.string.darimi, R.drawable.circle_darimi)
        )
        // haditsSetting and kumpulanHadits live in the companion object and outlive the activity.
        // Each onCreate puts the same keys again, replacing the entries with titles in the current
        // language.
        books.forEachIndexed { i, b ->
            val judul = getString(b[3] as Int)
            haditsSetting.put(b[0] as String, DataBuku(b[0] as String, b[1] as String, b[2] as Int, judul, judul, (i + 1).toString(), b[4] as Int))
        }
        // pro gets order "0" and the app name as its title.
        haditsSetting.put("pro", DataBuku("pro", "P", R.color.colorPro, getString(R.string.app_name), getString(R.string.app_name), "0", R.drawable.circle_pro))
        val collections = arrayOf(
            arrayOf("qudsi", R.color.colorQudsi, R.string.kumpulan_qudsi, R.drawable.circle_qudsi),
            arrayOf("marfu", R.color.colorMarfu, R.string.kumpulan_marfu, R.drawable.circle_marfu),
            arrayOf("mauquf", R.color.colorMauquf, R.string.kumpulan_mauquf, R.drawable.circle_mauquf),
            arrayOf("maqthu", R.color.colorMaqthu, R.string.kumpulan_maqthu, R.drawable.circle_maqthu),
            arrayOf("mursal", R.color.colorMursal, R.string.kumpulan_mursal, R.drawable.circle_mursal),
            arrayOf("munqathi", R.color.colorMunqathi, R.string.kumpulan_munqathi, R.drawable.circle_munqathi),
            arrayOf("muallaq", R.color.colorMuallaq, R.string.kumpulan_muallaq, R.drawable.circle_muallaq),
            arrayOf("mutawatir", R.color.colorMutawatir, R.string.kumpulan_mutawatir, R.drawable.circle_mutawatir),
            arrayOf("quran", R.color.colorQuran, R.string.kumpulan_quran, R.drawable.circle_quran)
        )
        collections.forEachIndexed { i, k ->
            val judul = getString(k[2] as Int)
            // The short code is the first letter of the title in the current language, so it
            // changes with the locale.
            kumpulanHadits.put(k[0] as String, DataBuku(k[0] as String, judul.substring(0, 1), k[1] as Int, judul, judul, (i + 1).toString(), k[3] as Int))
        }
    }

    /**
     * Copies the bundled database on first open, then runs the open chain: the update scripts,
     * the counts per book, the sources, the full-text check, and last the index and pro checks
     * (OpenDbIndexCallback19), after which onDbReady runs the queued index.
     */
    private fun openDatabase() {
        val options = JSONObject()
        options.put("name", "lidwa.db")
        options.put("createFromResource", 1)
        options.put("createFromLocation", 1)
        database!!.openDB("lidwa.db", options, object : SQLiteCallback() {
            override fun success() {
                runUpdScript(0)
                val tx = SQLiteTransaction(database!!)
                tx.executeSql("select imam as id, count(*) as jumlahHadist from had_agregat group by imam", JSONArray(), OpenDbSuccessCallback(this@MainActivity))
                tx.executeSql("select Id, Sumber from sumber", JSONArray(), OpenDbSuccess13Callback(this@MainActivity))
                tx.executeSql("SELECT name FROM sqlite_master WHERE name='hadits_all'", JSONArray(), OpenDbCallback18(this@MainActivity))
                // indexTx starts empty and is handed to OpenDbIndexCallback19. It only runs when
                // onDbReady fires, so whatever is queued on it comes after the open chain.
                val indexTx = SQLiteTransaction(database!!)
                onDbReady = object : CallbackContext() {
                    override fun success() {
                        indexTx.run(null)
                        isDbLoaded = true
                        alldbLoaded = true
                        // fragmentSplashPage5 is a static field that may be null, and its text is
                        // only updated while it has a view.
                        FragmentSplashScreen.fragmentSplashPage5?.let { if (it.view != null) it.updateText() }
                    }
                }
                // The transaction runs last, after onDbReady is set, so the chain can never finish
                // before there is a callback to call.
                tx.run(OpenDbIndexCallback19(this@MainActivity, indexTx))
            }

            override fun error(message: String) {
                super.error(message)
                // A failed open only shows a message asking the user to clear the app's data;
                // nothing is retried.
                showMessage(getString(R.string.app_name_v2), getString(R.string.clear_data))
            }
        })
    }

    /** Tables that databases from older versions lack; each script runs after the one before it. */
    private val updScripts = arrayOf(
        "CREATE TABLE IF NOT EXISTS markah (imam TEXT, nohdt INTEGER, tanda INTEGER DEFAULT 0, flag_synch INTEGER DEFAULT 0, tgl INTEGER, tgl_add INTEGER)",
        "CREATE TABLE IF NOT EXISTS penanda (imam TEXT, nohdt INTEGER, jenis_text TEXT, content TEXT, startSelect INTEGER, endSelect INTEGER, tanda INTEGER DEFAULT 0, flag_synch INTEGER DEFAULT 0, tgl INTEGER, tgl_add INTEGER)",
        "CREATE TABLE IF NOT EXISTS catatan_hadits (imam TEXT, nohdt INTEGER, content TEXT, catatan TEXT, tanda INTEGER DEFAULT 0, flag_synch INTEGER DEFAULT 0, tgl INTEGER, tgl_add INTEGER)"
    )

    /** Columns added after the first release; on a database that has them already the ALTER fails harmlessly. */
    private val alterScripts = arrayOf(
        "ALTER TABLE markah ADD COLUMN tgl_add INTEGER",
        "ALTER TABLE markah ADD COLUMN flag_synch INTEGER DEFAULT 0",
        "ALTER TABLE penanda ADD COLUMN tgl_add INTEGER",
        "ALTER TABLE penanda ADD COLUMN flag_synch INTEGER DEFAULT 0",
        "ALTER TABLE catatan_hadits ADD COLUMN tgl_add INTEGER",
        "ALTER TABLE catatan_hadits ADD COLUMN flag_synch INTEGER DEFAULT 0",
        "ALTER TABLE catatan_hadits ADD COLUMN tanda INTEGER DEFAULT 0"
    )

    /** Runs update script [index]; RunUpdScriptCallback starts the next one, the ALTERs come last. */
    fun runUpdScript(index: Int) {
        val tx = SQLiteTransaction(database!!)
        // Indexes 0 to 2 each create one table and pass the next index on through
        // RunUpdScriptCallback. Index 3 runs all seven ALTERs in one transaction.
        if (index < updScripts.size) {
            tx.executeSql(updScripts[index], JSONArray(), RunUpdScriptCallback(index, this))
        } else {
            // callbacks[i] goes with alterScripts[i], so both arrays must keep the same length and
            // order.
            val callbacks = arrayOf(AlterTableCallback1(), AlterTableCallback2(), AlterTableCallback3(), AlterTableCallback4(),
                AlterTableCallback5(), AlterTableCallback6(), AlterTableCallback7())
            alterScripts.forEachIndexed { i, sql -> tx.executeSql(sql, JSONArray(), callbacks[i]) }
        }
        tx.run(null)
    }

    /** Opens the hadith a notification named, once the data is ready. */
    fun openHaditsHarian() {
        // Runs on the UI thread because it opens a page, and the caller may be on another thread.
        runOnUiThread {
            if (openFromNatification && imam != null && noHadits > 0) {
                // The flag is cleared before the page opens, so a second call cannot open the same
                // hadith twice.
                openFromNatification = false
                setActivePage("kitab")
            }
        }
    }

    /**
     * Opens the screen of a page key. Callers set imam, noHadits, openFrom, the animations and
     * the other state first; "home" and the bottom tabs start again from their own page.
     */
    private fun openPage(page: String) {
        // home and about return early and add no page. Any other key without a case goes to
        // contentPage, and a null from it opens nothing.
        val fragment: Fragment = when (page) {
            "home" -> {
                // Going home through selectTab drops every page opened so far.
                selectTab(homeTab())
                return
            }
            "kitab" -> FragmentHaditsPreviewer().withArgs(Bundle().apply {
                putString("imam", imam)
                putInt("nohadits", noHadits)
                // An imam that getBuku does not know gives a total of 0.
                putInt("totalHadits", getBuku(imam)?.jumlahHadits ?: 0)
            })
            "pencarian" -> FragmentPencarian().withArgs(Bundle().apply { putString("text", searchText) })
            "profile" -> ProfileFragment()
            "family" -> FamilyMember()
            "purchase", "propurchase" -> FragmentPurchase()
            "subs_info" -> SubsFragment()
            "terms" -> TOUFragment()
            "privacy" -> PrivacyFragment()
            "settingbaca" -> FragmentSettingBaca()
            "settingfont" -> FragmentSettingFont()
            "settingsize" -> FragmentSettingSize()
            "about" -> {
                showAbout()
                return
            }
            "galeryHadits" -> HaditsPlihanFragment()
            "galeryLastRead" -> GaleryLastRead()
            "galeryArbain" -> GaleryArbain()
            "galeryPoster" -> GaleryPosterFragment()
            "moregreeting" -> FragmentGreetingCategory()
            "galeryGreetingCard" -> GreetingCardFragment()
            "moreplaylist" -> FragmentMorePlaylist()
            "galeryplaylistnew" -> FragmentPlaylistNew()
            "morepodcast" -> FragmentPodcast()
            else -> contentPage(page) ?: return
        }
        addPage(fragment)
        // The coach mark is shown only for the hadith page, after that page is added.
        if (page == "kitab") showCoachMark()
    }

    private fun Fragment.withArgs(args: Bundle): Fragment {
        // Arguments are set while the fragment is built, before addPage attaches it, as fragments
        // require.
        arguments = args
        return this
    }

    /** The root page of each bottom tab. */
    private fun tabFragment(item: Int): Fragment? = when (item) {
        // A new root page is built on every selection, so a tab never keeps its earlier state.
        R.id.mnu_toc -> FragmentMain()
        R.id.mnu_read -> FragmentBrowse()
        R.id.mnu_search -> FragmentSearch()
        // The annotate page is also kept in activeFragmentAnnotate, where other code can reach it.
        R.id.mnu_annotate -> FragmentAnnotate().also { activeFragmentAnnotate = it }
        R.id.mnu_setting -> FragmentAccount()
        else -> null
    }

    /** Shows a bottom tab's root page in place of every page opened so far. */
    fun selectTab(item: Int): Boolean {
        val fragment = tabFragment(item) ?: return false
        // Once the list is emptied, the tab's root is the only page, so back from it goes straight
        // to the exit prompt.
        emptyStack()
        // The id is stored before the bar is changed. Setting selectedItemId fires the listener,
        // which then sees the same id and returns true instead of calling selectTab a second time.
        bottomNavigationSelectedItem = item
        mFromBottomNavigation = true
        activeFragmentFromNavigation = fragment
        bottomNavigationView!!.visibility = View.VISIBLE
        if (bottomNavigationView!!.selectedItemId != item) bottomNavigationView!!.selectedItemId = item
        addPage(fragment)
        return true
    }

    /** A notification's tap (action BUKA with imam and no) opens that hadith once the data is ready. */
    private fun handleNotification(intent: Intent?) {
        notificationAction = intent?.action
        if (intent?.action != "BUKA") return
        val notifImam = intent.getStringExtra("imam")
        // The number comes as a string extra: "12" becomes 12, while a missing or non-numeric
        // value gives null and the tap is ignored.
        val notifNo = intent.getStringExtra("no")?.toIntOrNull()
        if (!notifImam.isNullOrEmpty() && notifNo != null) {
            imam = notifImam
            noHadits = notifNo
            openFrom = "notifikasi"
            openFromNatification = true
            // When the data is already loaded, as for a tap that arrives through onNewIntent while
            // the app runs, the hadith opens at once.
            if (isDbLoaded) openHaditsHarian()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        setupSearchView(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_leaderboard) {
            addPage(FragmentLeaderboard())
            return true
        }
        // onMainMenuItem gets the item first; only when it returns false does the default handling
        // run.
        return onMainMenuItem(item) || super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleAccountResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return the new notification rather than the one
        // that started the activity.
        setIntent(intent)
        handleNotification(intent)
    }

    /** Hides the current page and adds the new one on top of it. */
    private fun addPage(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // The animations and the hide only apply when there is a page below, so the very first
        // page comes in without animation.
        if (pages.isNotEmpty()) {
            transaction.setCustomAnimations(animFirst, animLast)
            transaction.hide(pages.last())
        }
        transaction.add(R.id.fragment_container, fragment)
        // commitAllowingStateLoss lets the change be committed even after onSaveInstanceState, at
        // the cost that it may be lost if the state is restored.
        transaction.commitAllowingStateLoss()
        // pages changes at once even though the commit runs later, so pages.last() already gives
        // the new page.
        pages.add(fragment)
        animFirst = R.anim.enter_from_right
        animLast = R.anim.exit_to_left
    }

    /** Removes every page, before the app goes home from the start-up screens. */
    fun emptyStack() {
        // Only the top page needs hiding, because addPage hid every page below it.
        pages.lastOrNull()?.let { hidePage(it) }
        val transaction = supportFragmentManager.beginTransaction()
        pages.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
        pages.clear()
    }

    /** Goes back one page; false when there is no page to go back to. */
    fun popbackFragment(): Boolean {
        // The last page is never popped. With one page left the call returns false, and
        // onBackPressed moves on to the exit prompt.
        if (pages.size < 2) return false
        val top = pages.removeAt(pages.size - 1)
        hidePage(top)
        supportFragmentManager.beginTransaction()
            .remove(top)
            .show(pages.last())
            .commitAllowingStateLoss()
        return true
    }

    /** The pages stop their own work (timers, players) when they are hidden, so a page is hidden before it goes. */
    private fun hidePage(fragment: Fragment) {
        if (fragment.isAdded && !fragment.isHidden) {
            // commitNow applies the hide at once, before the caller's remove transaction is
            // committed.
            supportFragmentManager.beginTransaction().hide(fragment).commitNowAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // Callbacks registered on the dispatcher, for example by a fragment, take precedence over
        // the page list.
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            super.onBackPressed()
            return
        }
        if (popbackFragment()) return
        // With the toast shown at 0 s, a second press at 1.5 s exits, while one at 3 s only shows
        // the toast again, since the flag is reset after 2000 ms.
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }
        backPressedOnce = true
        Toast.makeText(this, getString(R.string.info_backpressed), Toast.LENGTH_SHORT).show()
        window.decorView.postDelayed({ backPressedOnce = false }, 2000)
    }

    /** Stores the language; it applies from the next start (restartAcitivty). */
    fun updateLocale(ctx: Context, locale: Locale) {
        // The stored string is what Locale.toString gives, and onCreate passes it to the Locale
        // constructor on the next start. This activity's resources change at once too.
        userLocalData!!.storeKeyValue("locale", locale.toString())
        applyLocale(locale)
    }

    private fun applyLocale(locale: Locale) {
        // Setting the default also changes formatting across the process, such as the output of
        // getDate.
        Locale.setDefault(locale)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
        currentLocale = locale.language
        bahasa = if (currentLocale == "en") "eng" else "id"
    }

    /** Starts the activity again; fromAccount brings the user back to the account page. */
    fun restartAcitivty(fromAccount: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        // The flag travels as an extra of the intent that starts the new instance.
        intent.putExtra("fromAccount", fromAccount)
        finish()
        startActivity(intent)
    }

    /**
     * Builds the full-text table hadits_all from had_agregat. GenerateFtsCallback fills it once
     * the table is created, while alertProgress shows how long it has been running.
     */
    fun generateFTS() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.install_progress)
        // The dialog cannot be cancelled, so it stays until hideLoadingPopup dismisses it.
        dialog.setCancelable(false)
        dialog.show()
        alertProgress = dialog
        val tvProgress = dialog.findViewById<TextView>(R.id.tvProgress)
        val started = System.currentTimeMillis()
        timerFTS = Timer()
        timerFTS!!.schedule(object : TimerTask() {
            override fun run() {
                // Counts elapsed whole seconds: 65 500 ms after the start, the dialog shows 65.
                val seconds = (System.currentTimeMillis() - started) / 1000
                // The timer runs on its own thread, so the text is set on the UI thread.
                runOnUiThread { tvProgress.text = getString(R.string.process_reindexing, seconds) }
            }
        }, 0, 1000)
        loadDB = true
        val tx = SQLiteTransaction(database!!)
        // The old table is dropped first, so the create always starts from an empty table.
        tx.executeSql("DROP TABLE IF EXISTS hadits_all", JSONArray(), null)
        tx.executeSql(
            "CREATE VIRTUAL TABLE hadits_all USING fts4(imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English)",
            JSONArray(), GenerateFtsCallback(this)
        )
        tx.run(null)
    }

    /** Re-index (menu or account page): hadits_all is built again, then the app restarts (GenerateFts2Callback). */
    fun generateFTS2() {
        // This variant shows the plain loading dialog rather than the timed progress one.
        showLoading()
        val tx = SQLiteTransaction(database!!)
        tx.executeSql("DROP TABLE IF EXISTS hadits_all", JSONArray(), null)
        tx.executeSql(
            "CREATE VIRTUAL TABLE hadits_all USING fts4(imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English)",
            JSONArray(), GenerateFts2Callback(this)
        )
        tx.run(null)
    }

    fun hideLoadingPopup() {
        // Dismisses both kinds of progress dialog, so either generateFTS variant can end with it.
        hideLoading()
        alertProgress?.dismiss()
    }

    /** Shows the current page again once the data behind it has changed. */
    fun updateContent() {
        val page = pages.lastOrNull() ?: return
        // Detaching and attaching again makes the same fragment build its view anew, so
        // onCreateView runs again with the new data.
        supportFragmentManager.beginTransaction().detach(page).attach(page).commitAllowingStateLoss()
    }

    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = Dialog(this)
            loadingDialog!!.setContentView(R.layout.progress)
            loadingDialog!!.setCancelable(false)
        }
        loadingDialog!!.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun showMessage(title: String, message: String?) {
        // Builds the dialog on the calling thread, so it must be called from the UI thread;
        // showAlert is the variant that moves there itself.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** Debug log; it needs no Context (ShareReceiver calls it on a bare instance). */
    fun ErrorLog(tag: String, message: String?) {
        // A null message is logged as an empty string.
        Log.d(tag, message ?: "")
    }

    /** Screen and click analytics ("v_halaman_*"/"view", "c_*"/"click"). */
    fun logger(event: String, action: String) {
        // Writes to the log only, under the tag Hadits; nothing is sent from here.
        Log.d("Hadits", "$action: $event")
    }

    /** Sends an app event to the OpenPanel analytics service; TrackOpenPanelCallback logs the outcome. */
    fun trackOpenPanel(imam: String, noHdt: String, event: String) {
        // The event goes with the imam and the hadith number as its properties; the client id and
        // secret come from string resources.
        val body = RequestBodyOpenPanel("track", OpenPanelPayload(event, mapOf("imam" to imam, "nohdt" to noHdt)))
        val callback = TrackOpenPanelCallback()
        ApiClient.getClientOpenPanel(this).create(ApiInterfaceOpenPanel::class.java)
            .trackOpenPanel("application/json", getString(R.string.openpanel_client_id), getString(R.string.openpanel_client_secret), body)
            .enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    // Only 2xx codes count as success. The code itself, such as "202" or "401",
                    // goes to the callback as a string.
                    if (response.isSuccessful) callback.success(response.code().toString())
                    else callback.error(response.code().toString())
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    // A network failure passes on the exception's message, which can be null.
                    callback.error(t.message)
                }
            })
    }

    /** Sends an error report to the server. */
    fun kirimError(message: String) {
        // Parameters are positional, as [username, message].
        val params = JSONArray()
        params.put(userLocalData!!.getLoggedUser().username)
        params.put(message)
        serverRequest!!.CallDataInBackground("kirimError", params, CallbackContext())
    }

    /**
     * Runs statements one after another in the background; each DataSQL's callback gets the rows,
     * the runner's callback gets success() at the end.
     */
    inner class ExecuteSQL(private val callback: SQLiteCallback?) {
        fun execute(statements: Array<DataSQL>) {
            // Each call launches a new coroutine on the IO dispatcher. Every callback therefore
            // runs off the main thread and has to move to the UI thread before touching views.
            CoroutineScope(Dispatchers.IO).launch {
                for (statement in statements) {
                    val result = database!!.executeSQL(statement.query!!, statement.params ?: JSONArray())
                    // A null result counts as a failure, with the query in the message; the loop
                    // goes on to the next statement either way.
                    if (result != null) statement.callbackContext?.success(result)
                    else statement.callbackContext?.error("error ${statement.query}")
                }
                // The runner's success comes after every statement, even when some of them failed.
                callback?.success()
            }
        }
    }

    fun executeSQL(callback: SQLiteCallback?): ExecuteSQL = ExecuteSQL(callback)

    /** Pro while the stored purchase is valid; CheckProCallback keeps that flag up to date. */
    @get:JvmName("isProValue")
    val isPro: Boolean
        get() = userLocalData!!.isPurchased

    /**
     * The isPro getter is renamed on the JVM so it does not clash with this function; both read
     * isPurchased from userLocalData.
     */
    fun isPro(): Boolean = isPro

    /** Decides pro status from the stored expiry (CheckProCallback), then runs [callback]. */
    fun checkPro(callback: SQLiteCallback?) {
        // success() is called directly, so the check starts at once rather than after a query.
        CheckProCallback(this, callback).success()
    }

    /** Creates the user_data table that mirrors the purchase expiry, then stores [tgl] in it. */
    fun checkExpireDateTable(tgl: Long) {
        val tx = SQLiteTransaction(database!!)
        // The value column has no type. CheckExpireDateTableCallback receives tgl to store once
        // the create has run.
        tx.executeSql("CREATE TABLE IF NOT EXISTS user_data (forkey TEXT, value)", JSONArray(), CheckExpireDateTableCallback(this, tgl))
        tx.run(null)
    }

    /** Connects to Google Play Billing for as long as the activity lives (BillingClientLifecycle). */
    fun initBilling() {
        // Only one BillingClientLifecycle is made per activity; later calls return at once.
        if (billingClientLifecycle != null) return
        billingClientLifecycle = BillingClientLifecycle(this)
        // As a lifecycle observer, it follows the activity's lifecycle events.
        lifecycle.addObserver(billingClientLifecycle!!)
    }

    fun queryPurchases() {
        billingClientLifecycle?.queryPurchases()
    }

    /**
     * Asks Google Play for the user's subscriptions: a purchased one is registered, and then the
     * pro status is decided again with the in-app check done.
     */
    fun getAvailableProducts() {
        // Billing connects on ON_CREATE, which a screen closed during start-up never sends again.
        if (isDestroyed) return
        initBilling()
        billingClientLifecycle!!.setPurchaseCallback(object : CallbackContext() {
            override fun success(value: List<*>?) {
                // Only the first purchase in the PURCHASED state is registered; pending purchases
                // and any after it are skipped.
                value?.filterIsInstance<Purchase>()
                    ?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    ?.let { registerPurchases(it) }
                // The flag is set whether or not a purchase was found.
                isDoneCheckInApp = true
                // checkPro runs on the UI thread, whatever thread the answer came on.
                runOnUiThread { checkPro(null) }
            }
        })
        queryPurchases()
    }

    /** Stores a Google Play subscription as the user's purchase; it runs a month or a year from its time. */
    fun registerPurchases(purchase: Purchase) {
        val json = JSONObject(purchase.originalJson)
        // A purchase without a product gives "", which counts as monthly below.
        val product = purchase.products.firstOrNull() ?: ""
        val expiry = Calendar.getInstance()
        expiry.timeInMillis = purchase.purchaseTime
        // Only a product id containing "yearly" gets a year. Calendar clamps the day, so a monthly
        // purchase made on the 31st before a 30-day month ends on the 30th.
        expiry.add(if (product.contains("yearly")) Calendar.YEAR else Calendar.MONTH, 1)
        // purchaseState is read from the original JSON, and a missing field gives 0.
        userLocalData!!.setReceipt(purchase.originalJson, purchase.purchaseTime, json.optInt("purchaseState"), expiry.timeInMillis)
        userLocalData!!.setPurchaseProduct(product)
        userLocalData!!.setRenewable(purchase.isAutoRenewing)
        userLocalData!!.storeKeyValue("inappgoogle", true)
    }

    fun switchOnReadMode() {
        userLocalData!!.setSwitchOnReadMode(true)
    }

    fun switchOffReadMode() {
        userLocalData!!.setSwitchOnReadMode(false)
    }

    /** Whole days from [to] to [from] (negative once [from] has passed). */
    fun dateDiff(from: Date, to: Date): Long = TimeUnit.MILLISECONDS.toDays(from.time - to.time)

    fun showAlert(title: String, message: String) {
        // Moves to the UI thread itself, so background callbacks can call it. The dialog only
        // closes through OK, which clears alertIsShowing.
        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> alertIsShowing = false }
                .show()
        }
    }

    /**
     * Sends what was changed offline to the server for a signed-in user: bookmarks, then
     * highlights (UnsynchMarkahSuccessCallback), then notes (UnsynchPenandaSuccessCallback).
     */
    fun synchData() {
        // Nothing is sent for a signed-out user, and the sync flags stay as they are.
        if (!userLocalData!!.userLoggedIn) return
        mStatusSynchMarkah = true
        // Unlike ExecuteSQL, this query runs at once on the calling thread; only rows with
        // flag_synch 0 are sent.
        val rows = database!!.executeSQL("select imam, nohdt as NoHdt, tanda, tgl, tgl_add from markah where flag_synch = 0", JSONArray())!!.optJSONArray("rows")
        val data = JSONArray()
        for (i in 0 until rows.length()) {
            // put changes the row itself and returns it, so the rows handed to the callback carry
            // the uuid and token too.
            data.put(rows.optJSONObject(i).put("uuid", Device.uuid).put("token", device!!.getToken()))
        }
        val user = userLocalData!!.loggedUser
        // Parameters are positional, as [username, rows].
        val params = JSONArray().put(user.username).put(data)
        serverRequest!!.CallDataInBackground("synchMarkah", params, UnsynchMarkahSuccessCallback(this, user, rows))
    }

    fun getUnsynchPenanda() {
        mStatusSynchPenanda = true
        // The rows reach UnsynchPenandaCallback on an IO thread; the runner has no callback of its
        // own.
        ExecuteSQL(null).execute(arrayOf(DataSQL(
            "select imam, nohdt as NoHdt, jenis_text, content, startSelect, endSelect, tanda, tgl, tgl_add from penanda where flag_synch = 0",
            JSONArray(), UnsynchPenandaCallback(this))))
    }

    fun getUnsynchCatatan() {
        mStatusSynchCatatan = true
        // Same pattern as getUnsynchPenanda, for the notes table.
        ExecuteSQL(null).execute(arrayOf(DataSQL(
            "select imam, nohdt as NoHdt, content, catatan, tanda, tgl, tgl_add from catatan_hadits where flag_synch = 0",
            JSONArray(), UnsynchCatatanCallback(this))))
    }

    /** The last step of a sync: its time is stored and the sync flags are cleared. */
    fun synchServer() {
        // The time stored is the device clock in milliseconds, written before the flags are
        // cleared.
        userLocalData!!.setLastSynch(System.currentTimeMillis())
        SynchServerSuccessCallback(this).success()
        isDoneSynch = true
    }

    /** Asks the server how many greeting cards the user has (CardCountCallback by default). */
    fun getCardCount(callback: CallbackContext?) {
        val params = JSONArray().put(userLocalData!!.loggedUser.username)
        serverRequest!!.CallDataInBackground("getCardCount", params, callback ?: CardCountCallback())
    }

    /** Holds the callback that a local search's rows go to (FindAdapterExecuteCallback). */
    class findAdapter(@JvmField var callbackContext: CallbackContext?)

    companion object {
        /**
         * A new formatter is made per call, so none is shared between threads; it formats in the
         * default locale that applyLocale sets.
         */
        @JvmStatic
        fun getDate(milliSeconds: Long, dateFormat: String): String =
            SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(milliSeconds))

        /** imam key (and "pro") -> DataBuku. */
        @JvmField val haditsSetting = JSONObject()

        /** collection key (qudsi ... quran) -> DataBuku. */
        @JvmField val kumpulanHadits = JSONObject()
    }
}
