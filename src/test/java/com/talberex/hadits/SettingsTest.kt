/*
 * Robolectric tests for reading settings, language switching, the reader's coach marks and promo,
 * the options menu, the about dialog and the error report dialog, each driven by clicks on real
 * views and dialogs. Most steps click and then call idleUntil with the condition true, which
 * awaits no particular state before the next step. openHadith sets the activity's imam and
 * noHadits, switches to the reader and searches the previewer's child fragments for the page of
 * that number. A restart is checked by building a new activity, from the intent the old one
 * started when the app restarts itself. Server records and failNext let tests check which reports
 * were sent.
 */
package com.talberex.hadits

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.android.billingclient.api.BillingClient

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.time.Duration

/** Reading settings, language, coach marks and promo, options menu, about page and error reports. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    /** Opens hadith [no] of [imam] in the reader and returns its page once the Arabic text is shown. */
    private fun openHadith(main: MainActivity, imam: String, no: Int): FragmentKitab {
        // The hadith is chosen by setting imam and noHadits on the activity; the page switch comes
        // after both.
        main.imam = imam
        main.noHadits = no
        main.setActivePage("kitab")
        var page: FragmentKitab? = null
        idleUntil {
            // Several FragmentKitab pages can sit under the newest previewer; the nohadits
            // argument and a created view pick the one asked for.
            page = main.supportFragmentManager.fragments.filterIsInstance<FragmentHaditsPreviewer>().lastOrNull()?.childFragmentManager?.fragments?.filterIsInstance<FragmentKitab>()
                ?.firstOrNull { it.arguments?.getInt("nohadits") == no && it.view != null }
            // The Arabic text is filled in after the view exists, so polling goes on until it is
            // not empty.
            page?.arabic()?.text?.isNotEmpty() == true
        }
        // page is assigned inside the polled condition; once that condition held, it is not null.
        return page!!
    }

    private fun FragmentKitab.arabic(): TextView = requireView().findViewById(R.id.textArab)

    private inline fun <reified T> MainActivity.page(): T = supportFragmentManager.fragments.filterIsInstance<T>().last()

    /**
     * Robolectric's shadow typeface keeps the font description; its family name holds the asset
     * path, such as "fonts/Scheherazade-R.ttf".
     */
    private fun fontFile(view: TextView): String = shadowOf(view.typeface).fontDescription.familyName

    /** Taps row [index] of the settings list (font or size page) shown on top. */
    private fun ListView.tapRow(index: Int) {
        // Calls the list's item click listener with the row view, its position and its id, as a
        // tap would.
        performItemClick(getChildAt(index), index, adapter.getItemId(index))
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The app started again from [restart], past its splash screen. */
    private fun restarted(restart: Intent): MainActivity {
        // setup runs create, start and resume; the wait covers the database load and the first
        // page shown.
        val main = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        idleUntil { main.isDbLoaded && main.activePage.isNotEmpty() }
        return main
    }

    // ---- fonts and sizes (reading settings) ----

    @Test
    fun fontAndSizeChosenInTheSettingsChangeTheReaderAndAreKeptAfterARestart() {
        val main = startHome()
        val arab = openHadith(main, "bukhari", 1).arabic()
        assertEquals("fonts/Scheherazade-R.ttf", fontFile(arab))
        // The default Arabic font is shown at size 34.
        assertEquals(34f, arab.textSize)

        main.setActivePage("settingbaca")
        idleUntil { true }
        val settings = main.page<FragmentSettingBaca>().requireView()
        settings.findViewById<View>(R.id.btnFontArab).performClick()
        idleUntil { true }
        // Row 2 of the font list is Droid Naskh, as the name shown afterwards confirms.
        main.page<FragmentSettingFont>().requireView().findViewById<ListView>(R.id.radioGroupFont).tapRow(2)
        main.onBackPressed()
        settings.findViewById<View>(R.id.btnFontSize).performClick()
        idleUntil { true }
        // Row 2 of the size list is Large.
        main.page<FragmentSettingSize>().requireView().findViewById<ListView>(R.id.radioGroupFont).tapRow(2)
        main.onBackPressed()
        idleUntil { true }
        assertEquals("Droid Naskh", settings.findViewById<TextView>(R.id.tvFontName).text.toString())
        assertEquals("Large", settings.findViewById<TextView>(R.id.tvFontSize).text.toString())

        main.onBackPressed()
        idleUntil { true }
        // The same TextView as before now uses the new font, so the open reader is updated when
        // settings close.
        assertEquals("fonts/DroidNaskh.ttf", fontFile(arab))
        assertEquals(30f, arab.textSize) // Droid Naskh's 24 at the Large step

        // A new activity built without an intent; font and size still apply, so the choice was
        // kept in storage.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { again.isDbLoaded }
        val reopened = openHadith(again, "bukhari", 1)
        assertEquals("fonts/DroidNaskh.ttf", fontFile(reopened.arabic()))
        assertEquals(30f, reopened.arabic().textSize)
        assertEquals(22f, reopened.requireView().findViewById<TextView>(R.id.textTerjemah).textSize) // the Large translation size
    }

    @Test
    fun readModeStaysOffForAUserWhoIsNotLoggedIn() {
        val main = startHome()
        main.setActivePage("settingbaca")
        idleUntil { true }
        val readMode = main.page<FragmentSettingBaca>().requireView().findViewById<CheckBox>(R.id.checkModeBaca)
        // The click checks the box, but for a user who is not logged in the app clears it again
        // and stores false.
        readMode.performClick()
        idleUntil { true }
        assertFalse(readMode.isChecked)
        assertFalse(main.userLocalData!!.getBooleanKeyValue("readMode"))
        val prompt = latestDialog() as AlertDialog
        assertTrue(prompt.isShowing)
        // The prompt's message mentions logging in.
        assertTrue(prompt.findViewById<TextView>(android.R.id.message)!!.text.contains("login"))
    }

    // ---- language ----

    @Test
    fun switchingToEnglishRestartsOnTheAccountPageInEnglish() {
        val main = startHome()
        main.findViewById<View>(R.id.mnu_setting).performClick()
        idleUntil { true }
        main.page<FragmentAccount>().requireView().findViewById<View>(R.id.lcl_en).performClick()
        idleUntil { true }
        val confirm = latestDialog() as AlertDialog
        // Confirming the switch finishes this activity and starts a new one.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertTrue(main.isFinishing)

        // The intent the old activity started is used to build the restarted one.
        val english = restarted(shadowOf(main).nextStartedActivity)
        assertEquals("en", english.currentLocale)
        assertTrue(english.supportFragmentManager.fragments.last { it.isVisible } is FragmentAccount)
        assertEquals("Account", english.bottomNavigationView!!.menu.findItem(R.id.mnu_setting).title.toString())
        // Resources now resolve to the English strings.
        assertEquals("Reading display", english.getString(R.string.customize_reading_display))
    }

    @Test
    fun withoutEnglishDataTheLanguageStaysAndClearingTheDataIsOffered() {
        val main = startHome()
        main.userLocalData!!.storeKeyValue("adaEnglish", false) // a database from before the English texts
        main.findViewById<View>(R.id.mnu_setting).performClick()
        idleUntil { true }
        main.page<FragmentAccount>().requireView().findViewById<View>(R.id.lcl_en).performClick()
        idleUntil { true }
        val offer = latestDialog() as AlertDialog
        assertTrue(offer.isShowing)
        // The negative button declines clearing the data; no activity is started and the locale
        // stays id_ID.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { true }
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("id_ID", main.userLocalData!!.getStringKeyValue("locale"))
        assertEquals("Akun", main.bottomNavigationView!!.menu.findItem(R.id.mnu_setting).title.toString())
    }

    @Test
    fun anAppLeftDuringItsSplashDoesNotCrashWhenTheSplashTimeIsUp() {
        // With a language chosen and the first run over, a start goes straight to the splash.
        UserLocalData(RuntimeEnvironment.getApplication()).apply {
            setLanguageSelected(true)
            setFirstRun(false)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // One second in, the splash is still on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is SplashFragment })
        // The activity is destroyed during the splash, then three more seconds pass, beyond the
        // splash's time; the test passes if nothing throws.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil { !controller.get().notCheckedPurchased } // the start-up's database work has ended too
        // No page was ever opened, so activePage stays empty.
        assertEquals("", controller.get().activePage)
    }

    // ---- coach marks and promo ----

    /** Taps "understood" on each step of the reader's tutorial, as each one comes up. */
    private fun goThroughTheTutorial(main: MainActivity) {
        // The tutorial's dialogs come in this order, each with its own "understood" button.
        val steps = listOf(
            DialogFragmentCoachMark1::class.java to R.id.btnPahamHadits,
            DialogFragmentCoachMark5::class.java to R.id.btnPaham,
            DialogFragmentCoachMark6::class.java to R.id.btnPaham,
            DialogFragmentCoachMark2::class.java to R.id.btnPaham,
            DialogFragmentCoachMark4::class.java to R.id.btnPaham
        )
        // Each step is tapped once it is the only one on screen (the one before closes 500 ms after it opens).
        for ((step, button) in steps) {
            var shown: List<DialogFragment> = emptyList()
            idleUntil {
                // Only dialogs that are showing count, since a fragment can remain after its
                // dialog has closed.
                shown = main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }
                shown.size == 1 && step.isInstance(shown[0])
            }
            // The step's class name is the message, so a failure names the step that went wrong.
            assertEquals(step.simpleName, listOf(step), shown.map { it.javaClass })
            shown[0].dialog!!.findViewById<View>(button).performClick()
        }
        // Waits until every coach dialog is closed; the promo dialog is left out, since it may
        // open at this point.
        idleUntil { main.supportFragmentManager.fragments.none { it is DialogFragment && it !is DialogFragmentAds && it.dialog?.isShowing == true } }
    }

    @Test
    fun theReaderTutorialRunsOnceThenThePromoLeadsToPurchase() {
        val main = startHome()
        openHadith(main, "bukhari", 1)
        goThroughTheTutorial(main)
        // For a user without a subscription the promo, tagged "ads", appears after the last step.
        idleUntil { main.supportFragmentManager.findFragmentByTag("ads") != null }
        // The tutorial is marked as done.
        assertFalse(main.userLocalData!!.isFirstOpenBuku())

        // Turning the device builds the activity again, and the promo with it.
        val turned = controller.recreate().get()
        idleUntil { (turned.supportFragmentManager.findFragmentByTag("ads") as DialogFragmentAds?)?.dialog?.isShowing == true }
        val promo = turned.supportFragmentManager.findFragmentByTag("ads") as DialogFragmentAds
        // Tapping the promo opens the purchase page and records "first open" as the last screen.
        promo.dialog!!.findViewById<View>(R.id.adsContainer).performClick()
        idleUntil { true }
        assertTrue(turned.supportFragmentManager.fragments.last { it.isVisible } is FragmentPurchase)
        assertEquals("first open", turned.lastScreen)

        turned.onBackPressed()
        openHadith(turned, "bukhari", 2)
        // A second hadith opens without a coach mark: the tutorial runs once.
        assertNull(turned.supportFragmentManager.findFragmentByTag("coachmark"))
    }

    @Test
    fun aSubscriberFinishesTheTutorialWithoutThePromo() {
        // This class has no @After, so the purchase is cleared in finally even when an assertion
        // fails.
        BillingClient.testGivePurchase("com.talberex.hadits.android.pro.yearly", System.currentTimeMillis())
        try {
            val main = startHome()
            idleUntil { main.isPro() }
            openHadith(main, "bukhari", 1)
            goThroughTheTutorial(main)
            assertFalse(main.userLocalData!!.isFirstOpenBuku())
            // A subscriber gets no promo after the tutorial.
            assertNull(main.supportFragmentManager.findFragmentByTag("ads"))
        } finally {
            BillingClient.testClearPurchases()
        }
    }

    // ---- options menu ----

    @Test
    fun reindexingFromTheMenuRebuildsTheSearchIndexAndRestarts() {
        val main = startHome()
        // The table is emptied first, so a full count afterwards shows it was rebuilt.
        main.database!!.executeSQL("DELETE FROM hadits_all", org.json.JSONArray())
        main.findViewById<View>(R.id.mnu_search).performClick()
        idleUntil { true }
        // Clicks the item of the activity's options menu; a confirmation dialog follows.
        shadowOf(main).clickMenuItem(R.id.mn_indexing)
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the rebuild the activity finishes and starts itself again.
        idleUntil { main.isFinishing }
        assertNotNull(shadowOf(main).nextStartedActivity)
        val count = main.database!!.executeSQL("SELECT count(*) AS n FROM hadits_all", org.json.JSONArray())!!
            .getJSONArray("rows").getJSONObject(0).getInt("n")
        // The rebuilt table's row count must match this exact number.
        assertEquals(62169, count)
    }

    @Test
    fun shareAppFromTheMenuOffersTheStoreLink() {
        val main = startHome()
        shadowOf(main).clickMenuItem(R.id.mn_bagiapps)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text holds the app's store page address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.talberex.hadits"))
    }

    // ---- about ----

    @Test
    fun aboutPageShowsTheVersionAndTheLicences() {
        val main = startHome()
        main.findViewById<View>(R.id.mnu_setting).performClick()
        idleUntil { true }
        main.page<FragmentAccount>().requireView().findViewById<View>(R.id.mnAbout).performClick()
        idleUntil { true }
        val about = latestDialog()
        assertTrue(about.isShowing)
        assertEquals("Versi 1.0", about.findViewById<TextView>(R.id.tvVersi).text.toString())
        val licences = main.resources.getStringArray(R.array.about_licenses)
        val rows = about.findViewById<LinearLayout>(R.id.mContainerLicense)
        // One row per licence in the resource array, the first row with the first licence.
        assertEquals(licences.size, rows.childCount)
        assertEquals(licences[0], rows.getChildAt(0).findViewById<TextView>(R.id.tvLicense).text.toString())
        about.findViewById<View>(R.id.btnClose).performClick()
        // The close button dismisses the dialog.
        assertFalse(about.isShowing)
    }

    // ---- report an error ----

    /** The report dialog opened from the reader's menu on hadith [no] of bukhari. */
    private fun openReport(main: MainActivity, no: Int): Dialog {
        openHadith(main, "bukhari", no)
        // The report is opened from the options menu while the reader shows the hadith.
        shadowOf(main).clickMenuItem(R.id.mn_laporkan)
        idleUntil { true }
        return latestDialog()
    }

    @Test
    fun theReportDialogRefusesAnEmptyMessageAndSendsAFilledOne() {
        val main = startHome()
        val report = openReport(main, 2)
        report.findViewById<View>(R.id.bSubmit).performClick()
        // An empty message is refused with a toast and the dialog stays open.
        assertEquals(main.getString(R.string.alert_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(report.isShowing)

        report.findViewById<EditText>(R.id.etCatatan).setText("Terjemahan kalimat kedua terpotong")
        report.findViewById<View>(R.id.bSubmit).performClick()
        // The dialog closes at once on submit; the toast comes later, once the server has
        // answered.
        assertFalse(report.isShowing)
        idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.laporan_terkirim) }
        assertEquals(main.getString(R.string.laporan_terkirim), ShadowToast.getTextOfLatestToast())
        val sent = server.records("laporan").single()
        assertEquals("bukhari", sent.get("imam").asString)
        assertEquals("2", sent.get("nohdt").asString)
        assertEquals("Terjemahan kalimat kedua terpotong", sent.get("text").asString)
        // Exactly one request names kirimLaporan, so the report was sent once.
        assertEquals(1, server.requests().count { it.get("body").asString.contains("kirimLaporan") })
    }

    @Test
    fun aReportTheServerDoesNotTakeIsReportedAsFailed() {
        val main = startHome()
        // Set before opening the report so the report's own request is the one that fails.
        server.failNext("kirimLaporan")
        val report = openReport(main, 3)
        report.findViewById<EditText>(R.id.etCatatan).setText("Nomor hadits tidak sesuai")
        report.findViewById<View>(R.id.bSubmit).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.failed_connect_server) }
        assertEquals(main.getString(R.string.failed_connect_server), ShadowToast.getTextOfLatestToast())
        // A failed report leaves no laporan record on the server.
        assertTrue(server.records("laporan").isEmpty())
    }
}
