package com.talberex.hadits

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.roundToInt

// ---- fonts and text sizes ----

/**
 * What each size name (fontSizeName: Small, Medium, Large) does: the factor on the Arabic font's
 * own size, and the translation size in sp. Medium is the size a font comes with.
 */
private val sizeSteps = mapOf(
    "Small" to Pair(0.8f, 16),
    "Medium" to Pair(1f, 18),
    "Large" to Pair(1.25f, 22)
)

/** The font file assets/fonts/<name>.ttf, or null (default typeface) when it cannot be read. */
private fun MainActivity.arabicTypeface(name: String): Typeface? = try {
    // createFromAsset throws a RuntimeException when the asset is missing or unreadable; it is
    // logged here and the caller gets null.
    Typeface.createFromAsset(assets, "fonts/$name.ttf")
} catch (e: RuntimeException) {
    ErrorLog("Hadits", "font $name: ${e.message}")
    null
}

/**
 * Applies an Arabic font and the size name in fontSizeName (Medium when none was chosen yet).
 * A newly chosen font brings its own size ([size]); applying the current font again, as the size
 * choices do, keeps the size it came with, so only the size name changes the text. The Arabic size
 * is that size times the size name's factor; the translation size follows the size name. The
 * choice is stored and the open hadith pages are drawn again with it.
 */
fun MainActivity.updateFont(fontName: String, size: Int) {
    // userLocalData must already be set, or the !! throws.
    val local = userLocalData!!
    val storedBase = local.getIntKeyValue("fontBaseSize")
    val base = when {
        fontName != this.fontName -> size
        storedBase > 0 -> storedBase
        else -> fontSize.roundToInt()
    }
    // An unknown or unset size name falls back to Medium, so getValue on the next line cannot
    // throw.
    if (!sizeSteps.containsKey(fontSizeName)) fontSizeName = "Medium"
    val step = sizeSteps.getValue(fontSizeName)
    this.fontName = fontName
    // Example: base 26 under Large is 26 × 1.25 = 32.5, which roundToInt makes 33, so fontSize
    // becomes 33.0.
    fontSize = (base * step.first).roundToInt().toFloat()
    // The translation size depends only on the size name, never on the font.
    latinFontSize = step.second.toFloat()
    customFont = arabicTypeface(fontName)
    // The scaled size is stored for display, and the unscaled base is stored apart from it.
    // Choosing Large twice from base 26 therefore stays at 33 instead of compounding to 41.
    local.storeFont(fontName, fontSize.toInt(), step.second)
    local.storeKeyValue("fontBaseSize", base)
    local.storeKeyValue("fontSizeName", fontSizeName)
    // Only previewer pages whose view exists are redrawn, with the new font name and the rounded
    // Arabic size.
    supportFragmentManager.fragments
        .filterIsInstance<FragmentHaditsPreviewer>()
        .filter { it.view != null }
        .forEach { it.updateFont(fontName, fontSize.toInt(), 0) }
}

/**
 * Reads the stored font choice at start-up: font name, both text sizes, the size name (Medium
 * when none was chosen) and the typeface.
 */
fun MainActivity.loadFontSetting() {
    val local = userLocalData!!
    // The current fontName is kept when none is stored.
    fontName = local.fontName ?: fontName
    fontSize = local.getFontSize().toFloat()
    latinFontSize = local.getLatinFontSize().toFloat()
    val sizeName = local.getStringKeyValue("fontSizeName")
    fontSizeName = if (sizeName != null && sizeSteps.containsKey(sizeName)) sizeName else "Medium"
    // When no base was stored yet, it is derived back from the stored scaled size. For example, 33
    // under Large gives 33 / 1.25 = 26.4, rounded to 26, so the next updateFont scales from that
    // base.
    if (local.getIntKeyValue("fontBaseSize") <= 0) {
        local.storeKeyValue("fontBaseSize", (fontSize / sizeSteps.getValue(fontSizeName).first).roundToInt())
    }
    customFont = arabicTypeface(fontName)
}

// ---- coach marks and promos ----

/** Property form of isFirstOpenBuku/setFirstOpenBuku, as DialogFragmentCoachMark4 uses it. */
var UserLocalData.firstOpenBuku: Boolean
    get() = isFirstOpenBuku()
    set(value) = setFirstOpenBuku(value)

/** Call form of the rtl flag, as the coach marks and FragmentHaditsItem use it. */
fun SelectableTextView.setRtl(rtl: Boolean) {
    this.rtl = rtl
}

/**
 * The reader's tutorial on the first opened hadith: DialogFragmentCoachMark1 leads on to 5, 6, 2
 * and 4, and the last one clears firstOpenBuku, so it is shown until the user has gone through it.
 */
fun MainActivity.showCoachMark() {
    // Once the last coach mark has cleared the flag, this returns at once on every later call.
    if (!userLocalData!!.isFirstOpenBuku()) return
    // The tag check means a call made while the tutorial is registered adds no second dialog.
    if (supportFragmentManager.findFragmentByTag("coachmark") != null) return
    DialogFragmentCoachMark1.newInstance().show(supportFragmentManager, "coachmark")
}

/** The landscape art of each promo in listAds, in the same order. */
private val adsLandscape = intArrayOf(R.drawable.ads_1_landscape, R.drawable.ads_2_landscape, R.drawable.ads_3_landscape)

/** Shows the PRO promo (DialogFragmentAds) to a user who is not PRO; [from] is kept as the last screen. */
fun MainActivity.showAdsV2(from: String) {
    // PRO users never see the promo, and the "ads" tag guards against a second copy.
    if (isPro()) return
    if (supportFragmentManager.findFragmentByTag("ads") != null) return
    DialogFragmentAds.newInstance(from).show(supportFragmentManager, "ads")
}

/** Remembers which promo of listAds is shown, so that loadBitmap can use its landscape art. */
fun MainActivity.setAdsIndex(i: Int) {
    // loadBitmap reads adsIndex; an index outside adsLandscape makes it keep the res it was given.
    adsIndex = i
}

/**
 * Loads a promo picture into [target], decoded no larger than the screen needs. In landscape the
 * landscape art of the promo set with setAdsIndex is used.
 */
fun MainActivity.loadBitmap(res: Int, target: ImageView) {
    val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val drawable = if (landscape && adsIndex in adsLandscape.indices) adsLandscape[adsIndex] else res
    val bounds = BitmapFactory.Options()
    // The first decode only fills outWidth and outHeight and allocates no pixels.
    bounds.inJustDecodeBounds = true
    BitmapFactory.decodeResource(resources, drawable, bounds)
    val width = resources.displayMetrics.widthPixels
    var sample = 1
    // The sample doubles while half the current width is still at least the screen width. Example:
    // a 4000 px image on a 1080 px screen gives 4000/2 = 2000 ≥ 1080, so sample becomes 2. Then
    // 4000/4 = 1000 < 1080 stops the loop, and the image decodes 2000 px wide. If the bounds
    // decode failed, outWidth is negative and sample stays 1.
    while (width > 0 && bounds.outWidth / (sample * 2) >= width) sample *= 2
    val options = BitmapFactory.Options()
    options.inSampleSize = sample
    val bitmap = BitmapFactory.decodeResource(resources, drawable, options)
    // BitmapFactory returns null for resources it cannot decode, such as vector drawables, so the
    // view then loads the resource itself.
    if (bitmap != null) target.setImageBitmap(bitmap) else target.setImageResource(drawable)
}

// ---- screen chrome ----

/** The screen's size in pixels. */
val MainActivity.screenSize: Point
    get() = Point(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)

/**
 * Rounds to the nearest pixel: 8 dp at density 2.75 gives 22.
 */
fun MainActivity.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

/** A short message; callers may be off the main thread. A null or empty message shows nothing. */
fun MainActivity.showToast(msg: String?) {
    // The check runs on the calling thread, so nothing is posted for an empty message.
    if (msg.isNullOrEmpty()) return
    runOnUiThread { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
}

/** The loading indicator (the dialog of showLoading); callers may be off the main thread. */
fun MainActivity.showProgress(show: Boolean = true) {
    // runOnUiThread runs at once when the caller is already on the main thread and otherwise posts
    // the work.
    runOnUiThread { if (show) showLoading() else hideLoading() }
}

/**
 * hideProgress, dismissLoading, EndLoading and progresVisibilty all route through showProgress and
 * so share its thread switch.
 */
fun MainActivity.hideProgress() {
    showProgress(false)
}

fun MainActivity.dismissLoading() {
    showProgress(false)
}

/** Ends the loading the reader started (FragmentKitab) once the hadith is on screen. */
fun MainActivity.EndLoading() {
    showProgress(false)
}

fun MainActivity.progresVisibilty(visible: Boolean) {
    showProgress(visible)
}

fun MainActivity.showBottomNavigation() {
    // This does nothing when bottomNavigationView is null.
    runOnUiThread { bottomNavigationView?.visibility = View.VISIBLE }
}

fun MainActivity.hideBottomNavigation() {
    runOnUiThread { bottomNavigationView?.visibility = View.GONE }
}

/**
 * Marks the bottom bar's tab of a screen that was reached from the bottom bar ("catatan",
 * "penanda" and "markah" belong to the annotate tab), so that the search box searches that tab.
 */
fun MainActivity.setActiveBar(tab: String) {
    // Any other tab returns here and leaves the selected item unchanged.
    val item = when (tab) {
        "catatan", "penanda", "markah" -> R.id.mnu_annotate
        else -> return
    }
    runOnUiThread {
        // The field records the tab even when bottomNavigationView is null.
        bottomNavigationSelectedItem = item
        bottomNavigationView?.menu?.findItem(item)?.isChecked = true
    }
}

/** Scrolls the activity's scroll view (scrollView) back to its top. */
fun MainActivity.scrollToTop() {
    runOnUiThread {
        // Both scroll view types animate back to the top, any other ViewGroup jumps there, and a
        // null scrollView does nothing.
        when (val view: ViewGroup? = scrollView) {
            is ScrollView -> view.smoothScrollTo(0, 0)
            is NestedScrollView -> view.smoothScrollTo(0, 0)
            else -> view?.scrollTo(0, 0)
        }
    }
}

/**
 * Puts the action bar back as the other pages expect it when the reader is left: shown, without the
 * hadith's subtitle, with the page scrolled to its top.
 */
fun MainActivity.initLayoutCollapse() {
    // The bar is shown and its subtitle cleared before the page is scrolled up.
    supportActionBar?.show()
    setSubtitle(null)
    scrollToTop()
}

// ---- blank hadith text ----

/** Shows [layout] as the "what to do" dialog unless one is already open; [bind] wires its buttons. */
private fun MainActivity.showTodoDialog(layout: Int, bind: (Dialog) -> Unit) {
    runOnUiThread {
        // The spinner is hidden first, even when no dialog ends up being shown.
        hideLoading()
        if (isFinishing || todoDialog?.isShowing == true) return@runOnUiThread
        val dialog = Dialog(this, R.style.AlertDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        bind(dialog)
        dialog.show()
        // The dialog is kept so the next call can tell that it is still open.
        todoDialog = dialog
    }
}

/**
 * The hadith's text could not be read: the loading ends and the user is told what to do (rebuild
 * the search index, update the book data, clear the local data). The reader's callbacks call it
 * from any thread, sometimes twice for one failure, so one dialog is shown.
 */
fun MainActivity.showTodoWhenBlank() {
    showTodoDialog(R.layout.todo_blank) { dialog ->
        dialog.findViewById<View>(R.id.mOk).setOnClickListener { dialog.dismiss() }
    }
}

/**
 * The account page's guide for texts that stay blank: clearing the app's data in the device
 * settings, which its button opens.
 */
fun MainActivity.showTodoWhenBlank2() {
    showTodoDialog(R.layout.todo_play) { dialog ->
        dialog.findViewById<View>(R.id.mTutup).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.mOk).setOnClickListener {
            dialog.dismiss()
            // The package URI names this app, so the settings screen opens on its own details
            // page.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ErrorLog("Hadits", "app settings: ${e.message}")
            }
        }
    }
}

// ---- options menu ----

/**
 * The options-menu items the activity handles: share the app, the Arabic font and size sub-items,
 * report an error, rebuild the search index and contact the developer. The others (search,
 * filter, hadith info, reading mode, matan only) belong to the screens, so false lets them have it.
 */
fun MainActivity.onMainMenuItem(item: MenuItem): Boolean {
    when (item.itemId) {
        R.id.mn_bagiapps -> shareApp()
        R.id.mn_contact -> popupContactDev(getString(R.string.alert_developer))
        R.id.mn_laporkan -> showReportDialog()
        R.id.mn_indexing -> confirmReindexing()
        // Each font comes with its own size at Medium; updateFont scales that size by the chosen
        // size name.
        R.id.scheherazade -> updateFont("Scheherazade-R", 34)
        R.id.lateef -> updateFont("LateefRegOT", 34)
        R.id.droidnaskh -> updateFont("DroidNaskh", 24)
        R.id.uthtaha -> updateFont("UthmanTN1Ver10", 26)
        R.id.uthafs -> updateFont("UthmanicHafs1Ver09", 26)
        R.id.fssmall -> updateFontSize("Small")
        R.id.fsmedium -> updateFontSize("Medium")
        R.id.fslarge -> updateFontSize("Large")
        else -> return false
    }
    // Checkable items, such as the font and size choices, show as selected after they are handled.
    if (item.isCheckable) item.isChecked = true
    return true
}

/** Keeps the font and applies the size name, as the reader's display sheet does. */
private fun MainActivity.updateFontSize(sizeName: String) {
    // This must be set before updateFont, which reads it. Since fontName is the current font,
    // updateFont takes the stored base or current size and never uses the 24.
    fontSizeName = sizeName
    updateFont(fontName, 24)
}

/** Shares a recommendation of the app with its store link. */
private fun MainActivity.shareApp() {
    val link = "https://play.google.com/store/apps/details?id=$packageName"
    socialShare(getString(R.string.share_info, getString(R.string.app_name), link))
}

/** Opens an e-mail to the developer with [text] as its body, in the mail app the user chooses. */
fun MainActivity.popupContactDev(text: String) {
    // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps.
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email_developer)))
    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.hubungi_developer))
    intent.putExtra(Intent.EXTRA_TEXT, text)
    try {
        startActivity(Intent.createChooser(intent, getString(R.string.hubungi_developer)))
    } catch (e: ActivityNotFoundException) {
        // Without any mail app, the developer's address is shown as a toast instead.
        showToast(getString(R.string.email_developer))
    }
}

/**
 * Asks before the search index is rebuilt. On yes the rows of hadits_all are deleted (the table is
 * made first when it is missing, so the delete always succeeds); ConfirmReindexingCallback then
 * builds it again with generateFTS2, which restarts the app.
 */
fun MainActivity.confirmReindexing() {
    AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(R.string.menu_indexing)
        .setMessage(R.string.reindex_confirm)
        .setCancelable(false)
        .setPositiveButton(R.string.b_ya) { _, _ ->
            showLoading()
            // Both statements are queued on one transaction and run in order: first the table is
            // created if missing, then its rows are deleted.
            val tx = SQLiteTransaction(database!!)
            tx.executeSql(
                "CREATE VIRTUAL TABLE IF NOT EXISTS hadits_all USING fts4(imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English)",
                JSONArray(), ReindexingEmptyCallback()
            )
            tx.executeSql("DELETE FROM hadits_all", JSONArray(), ConfirmReindexingCallback(this))
            tx.run(null)
        }
        .setNegativeButton(R.string.b_tidak, null)
        .show()
}

// ---- report an error ----

/**
 * The report dialog (kirim_laporan) for the hadith on screen (imam, noHadits). An empty report is
 * refused; a written one is sent to the server and the dialog closes.
 */
fun MainActivity.showReportDialog() {
    val dialog = Dialog(this, R.style.AlertDialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.kirim_laporan)
    // When imam is null or has no DataBuku in haditsSetting, the subtitle is left empty.
    val book = imam?.let { MainActivity.haditsSetting.opt(it) as? DataBuku }
    dialog.findViewById<TextView>(R.id.tvSubtitle).text = if (book != null) "${book.judul} - $noHadits" else ""
    val etLaporan = dialog.findViewById<EditText>(R.id.etCatatan)
    dialog.findViewById<View>(R.id.bCancel).setOnClickListener { dialog.dismiss() }
    dialog.findViewById<View>(R.id.bSubmit).setOnClickListener {
        // The text is trimmed, so a report of only spaces counts as empty.
        val text = etLaporan.text.toString().trim()
        if (text.isEmpty()) {
            etLaporan.error = getString(R.string.alert_empty)
            showToast(getString(R.string.alert_empty))
            return@setOnClickListener
        }
        // The dialog closes without waiting for the server; the outcome arrives later as a toast.
        kirimLaporan(text)
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Sends a report on the current hadith to the server (kirimLaporan: [email, imam, nohdt, text]);
 * the server answers true once it has it.
 */
private fun MainActivity.kirimLaporan(text: String) {
    // The server reads the values by position, so their order must stay email, imam, hadith
    // number, text.
    val params = JSONArray()
    params.put(userLocalData!!.loggedUser.username)
    params.put(imam ?: "")
    params.put(noHadits)
    params.put(text)
    serverRequest!!.CallDataInBackground("kirimLaporan", params, object : CallbackContext() {
        override fun success(value: JSONObject?) {
            // A null answer, or one without result set to true, is reported as a connection
            // failure.
            if (value?.optBoolean("result") == true) {
                showToast(getString(R.string.laporan_terkirim))
            } else {
                ErrorLog("Hadits", "kirimLaporan: $value")
                showToast(getString(R.string.failed_connect_server))
            }
        }

        override fun error(value: String?) {
            ErrorLog("Hadits", "kirimLaporan: $value")
            showToast(getString(R.string.failed_connect_server))
        }
    })
}

// ---- about, restart ----

/** The about page (fragment_about): version, what the app does, and the licences of what it bundles. */
fun MainActivity.showAbout() {
    val dialog = Dialog(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
    dialog.setContentView(R.layout.fragment_about)
    val version = try {
        // A NameNotFoundException or a null versionName both end as "0" in the version text.
        packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
    dialog.findViewById<TextView>(R.id.tvVersi).text = getString(R.string.about_version, version ?: "0")
    val container = dialog.findViewById<LinearLayout>(R.id.mContainerLicense)
    for (licence in resources.getStringArray(R.array.about_licenses)) {
        // Each row is inflated with container as parent but not attached, then added, giving one
        // row per licence string.
        val row = layoutInflater.inflate(R.layout.item_license, container, false)
        row.findViewById<TextView>(R.id.tvLicense).text = licence
        container.addView(row)
    }
    dialog.findViewById<View>(R.id.btnClose).setOnClickListener { dialog.dismiss() }
    dialog.show()
}

/**
 * The bottom tab that the "home" page opens: after a restart asked for from the account page
 * (restartAcitivty(true), as after a language switch) the account tab, once; else the home tab.
 */
fun MainActivity.homeTab(): Int {
    // Without the extra, the home tab is returned.
    if (!intent.getBooleanExtra("fromAccount", false)) return R.id.mnu_toc
    // Removing the extra means only the first call after such a restart returns the account tab.
    intent.removeExtra("fromAccount")
    return R.id.mnu_setting
}

/**
 * Starts the app again from its launcher screen in a new task, as after clearing its data; unlike
 * restartAcitivty nothing of the current task is kept.
 */
fun MainActivity.restartApp() {
    // The launcher intent can be null, and then MainActivity is started directly.
    val intent = packageManager.getLaunchIntentForPackage(packageName) ?: Intent(this, MainActivity::class.java)
    // CLEAR_TASK together with NEW_TASK removes the old task's activities before the new one
    // starts.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
    // finishAffinity also finishes the activities below this one in its task that share its
    // affinity.
    finishAffinity()
}
