package com.talberex.hadits

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.facebook.appevents.AppEventsLogger

import org.json.JSONArray
import org.json.JSONObject

import java.util.Locale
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
    @JvmField var isDbLoaded = false
    @JvmField var loadDB = true
    @JvmField var dataIndeksCreated = false
    @JvmField var alertProgress: Dialog? = null
    @JvmField var timerFTS: Timer? = null
    @JvmField var currentLocale = "id"
    @JvmField var bahasa = "id"
    @JvmField var animFirst = R.anim.enter_from_right
    @JvmField var animLast = R.anim.exit_to_left

    /** The pages opened so far, newest last; the newest is the one shown. */
    private val pages = ArrayList<Fragment>()
    private var loadingDialog: Dialog? = null
    private var backPressedOnce = false

    /** Setting the page opens it, as setActivePage does. */
    @set:JvmName("assignActivePage")
    var activePage: String = ""
        set(page) {
            field = page
            openPage(page)
        }

    fun setActivePage(page: String) {
        activePage = page
    }

    /** Stored so that the data version survives the restart that follows the language choice. */
    @set:JvmName("assignDataVersion")
    var dataVersion: String
        get() = userLocalData!!.getIntKeyValue("dataVersion").let { if (it < 0) "0" else it.toString() }
        set(version) = userLocalData!!.storeKeyValue("dataVersion", version.toIntOrNull() ?: 0)

    fun setDataVersion(version: String) {
        dataVersion = version
    }

    fun setFromSplash(fromSplash: Boolean) {
        this.fromSplash = fromSplash
    }

    fun isDbLoaded(): Boolean = isDbLoaded

    override fun onCreate(savedInstanceState: Bundle?) {
        userLocalData = UserLocalData(this)
        applyLocale(Locale(userLocalData!!.getStringKeyValue("locale")!!))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        serverRequest = ServerRequest(this)
        fbLogger = AppEventsLogger.newLogger(this)
        database = SQLitePlugin(this)
        openDatabase()

        when {
            !userLocalData!!.isLanguageSelected() -> addPage(FragmentSplashLanguage())
            userLocalData!!.isFirstRun() -> {
                splashScreen = FragmentSplashScreen()
                addPage(splashScreen!!)
            }
            else -> addPage(SplashFragment())
        }
    }

    /** Copies the bundled database on first open; loading ends when it is open. */
    private fun openDatabase() {
        val options = JSONObject()
        options.put("name", "lidwa.db")
        options.put("createFromResource", 1)
        options.put("createFromLocation", 1)
        database!!.openDB("lidwa.db", options, object : SQLiteCallback() {
            override fun success() {
                isDbLoaded = true
                loadDB = false
                FragmentSplashScreen.fragmentSplashPage5?.let { if (it.view != null) it.updateText() }
            }

            override fun error(message: String) {
                super.error(message)
                showMessage(getString(R.string.app_name_v2), getString(R.string.clear_data))
            }
        })
    }

    /** Opens the fragment for a page key; keys whose screen is not in the app yet change nothing. */
    private fun openPage(page: String) {
        val fragment: Fragment = when (page) {
            else -> return
        }
        addPage(fragment)
    }

    /** Hides the current page and adds the new one on top of it. */
    private fun addPage(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        if (pages.isNotEmpty()) {
            transaction.setCustomAnimations(animFirst, animLast)
            transaction.hide(pages.last())
        }
        transaction.add(R.id.fragment_container, fragment)
        transaction.commitAllowingStateLoss()
        pages.add(fragment)
        animFirst = R.anim.enter_from_right
        animLast = R.anim.exit_to_left
    }

    /** Removes every page, before the app goes home from the start-up screens. */
    fun emptyStack() {
        val transaction = supportFragmentManager.beginTransaction()
        pages.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
        pages.clear()
    }

    /** Goes back one page; false when there is no page to go back to. */
    fun popbackFragment(): Boolean {
        if (pages.size < 2) return false
        supportFragmentManager.beginTransaction()
            .remove(pages.removeAt(pages.size - 1))
            .show(pages.last())
            .commitAllowingStateLoss()
        return true
    }

    override fun onBackPressed() {
        if (popbackFragment()) return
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
        userLocalData!!.storeKeyValue("locale", locale.toString())
        applyLocale(locale)
    }

    private fun applyLocale(locale: Locale) {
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
        dialog.setCancelable(false)
        dialog.show()
        alertProgress = dialog
        val tvProgress = dialog.findViewById<TextView>(R.id.tvProgress)
        val started = System.currentTimeMillis()
        timerFTS = Timer()
        timerFTS!!.schedule(object : TimerTask() {
            override fun run() {
                val seconds = (System.currentTimeMillis() - started) / 1000
                runOnUiThread { tvProgress.text = getString(R.string.process_reindexing, seconds) }
            }
        }, 0, 1000)
        loadDB = true
        val tx = SQLiteTransaction(database!!)
        tx.executeSql("DROP TABLE IF EXISTS hadits_all", JSONArray(), null)
        tx.executeSql(
            "CREATE VIRTUAL TABLE hadits_all USING fts5(imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English)",
            JSONArray(), GenerateFtsCallback(this)
        )
        tx.run(null)
    }

    /** Shows the current page again once the data behind it has changed. */
    fun updateContent() {
        val page = pages.lastOrNull() ?: return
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

    fun showMessage(title: String, message: String) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** Screen and click analytics ("v_halaman_*"/"view", "c_*"/"click"). */
    fun logger(event: String, action: String) {
        Log.d("Hadits", "$action: $event")
    }

    /** Sends an error report to the server. */
    fun kirimError(message: String) {
        val params = JSONArray()
        params.put(userLocalData!!.getLoggedUser().username)
        params.put(message)
        serverRequest!!.CallDataInBackground("kirimError", params, CallbackContext())
    }
}
