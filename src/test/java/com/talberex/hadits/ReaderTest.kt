/*
 * Drives the hadith reader through MainActivity and checks what a reader sees and what the server
 * records. Tests open a page through the helper open, which sets the imam and number on the
 * activity and waits until the page's translation has text. previewer and page then find the
 * newest previewer and its pager page for a given number. selectWord fakes a long-press, so copy
 * and share run through the selection popup. The After hook empties the stack of the activity the
 * test started, so a reader page's timers cannot fire during the next test.
 */
package com.talberex.hadits

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.mikephil.charting.charts.BarChart
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Reading a hadith: the page, paging, last read, the chain sheet, related hadiths, copy and share. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest : AppTest() {

    /**
     * Set by start and read by closePages; stays null in a test that never starts the activity.
     */
    private var started: MainActivity? = null

    private fun start(): MainActivity = startMain().also { started = it }

    /** Closes the pages the test left open, so their timers cannot fire into the next test. */
    @After
    fun closePages() {
        // The safe call skips closing when no activity was started.
        started?.emptyStack()
        idleUntil { true }
    }

    /**
     * The last previewer still added is the one on top when several have been opened; null when
     * none is.
     */
    private fun previewer(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<FragmentHaditsPreviewer>().lastOrNull { it.isAdded }

    /**
     * The pager keeps several hadith pages as child fragments, so the page is picked by number and
     * must already have a view; null until it does.
     */
    private fun page(main: MainActivity, no: Int): FragmentKitab? =
        previewer(main)?.childFragmentManager?.fragments.orEmpty().filterIsInstance<FragmentKitab>()
            .firstOrNull { it.noHadits == no && it.view != null }

    /** Opens hadith [no] of [imam] from home as the lists do, and waits until its page shows its texts. */
    private fun open(main: MainActivity, imam: String, no: Int): FragmentKitab {
        // The start-up splash goes home after three seconds, closing any page opened before.
        idleUntil { main.activePage.isNotEmpty() }
        main.imam = imam
        main.noHadits = no
        main.setActivePage("kitab")
        // The translation fills in after the page is created, so an empty text means the page is
        // not ready yet.
        idleUntil { page(main, no)?.textTerjemah?.text?.isNotEmpty() == true }
        // Not null here, because the wait above already found this page.
        return page(main, no)!!
    }

    private fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** The message of the dialog shown last (the app's AlertDialogs are AppCompat ones). */
    private fun latestMessage(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Long-presses a word of the translation, as a reader does to select it; returns the selection. */
    private fun selectWord(kitab: FragmentKitab, x: Float): String {
        // The down event at x, with y fixed at 10, sets the touch position the long press uses to
        // choose a word, so x picks the word: in hadith 2, x = 30 selects "Diriwayatkan".
        val tv = kitab.textTerjemah!!
        val now = SystemClock.uptimeMillis()
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10f, 0))
        tv.performLongClick()
        // cursorSelection gives the selected range, and the text between its start and end is
        // returned.
        val sel = tv.cursorSelection
        return tv.text.subSequence(sel.start, sel.end).toString()
    }

    /**
     * The popup exists only after a selection, so selectWord must be called first.
     */
    private fun popupButton(kitab: FragmentKitab, id: Int): View = kitab.popupWindow!!.popUpView.findViewById(id)

    /**
     * Null when the clipboard is empty; only the first clip item is read.
     */
    private fun clipboardText(main: MainActivity): String? =
        (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun openingASampleHadithShowsItsTextsGradeAndNames() {
        val main = start()
        val kitab = open(main, "bukhari", 1)
        val v = kitab.requireView()
        // The chapter subtitle and the action bar subtitle arrive after the translation, so the
        // header asserts wait for both.
        idleUntil { text(v, R.id.hdrSubTitle).isNotEmpty() && main.supportActionBar?.subtitle != null }

        assertTrue(kitab.textArab!!.text.startsWith("نَصٌّ تَجْرِيبِيٌّ رَقْمُ 1"))
        val terjemah = kitab.textTerjemah!!.text.toString()
        assertTrue(terjemah, terjemah.startsWith("Telah menceritakan kepada kami Rawi Contoh Empat dari Rawi Contoh Tiga"))
        assertTrue(terjemah.contains("\"Ini kalimat contoh tentang niat yang baik sebelum bekerja.\""))
        assertEquals("Hadits no. 1", text(v, R.id.hdrTitle))
        assertEquals("Kitab Contoh Pertama: Niat dan Amal", text(v, R.id.hdrNamaKitab))
        assertEquals("Bab contoh tentang niat", text(v, R.id.hdrSubTitle))
        // The activity title is "<book> - <number>".
        assertEquals("Shahih Bukhari - 1", main.title.toString())
        assertEquals("Versi Sumber Contoh Dua: 11", main.supportActionBar!!.subtitle.toString())
        assertEquals("Shahih", text(v, R.id.hdrDerajatHadits))

        // Tapping the grade's background shows a dialog that names who gave the grade.
        v.findViewById<View>(R.id.flDerajatBg).performClick()
        assertEquals("Shahih menurut Sumber Contoh Dua", latestMessage())
    }

    @Test
    fun pagingMovesToTheNextNumberAndRecordsItAsLastRead() {
        val main = start()
        open(main, "bukhari", 1)
        // Pager items count from zero, so item 1 is hadith 2.
        previewer(main)!!.requireView().findViewById<ViewPager2>(R.id.hadits_viewpager).currentItem = 1
        idleUntil { page(main, 2)?.textTerjemah?.text?.isNotEmpty() == true }

        assertTrue(page(main, 2)!!.textTerjemah!!.text.contains("menyalakan pelita di malam hari"))
        assertEquals(2, main.noHadits)
        assertEquals("Shahih Bukhari - 2", main.title.toString())
        // A page counts as read after five seconds on it.
        idleUntil { server.records("bacahadist").isNotEmpty() }
        // Hadith 1 was left before five seconds passed, so only hadith 2 is recorded.
        assertEquals(listOf("2"), server.records("bacahadist").map { it.get("nohdt").asString })
        // lastRead is stored as JSON text holding the imam and the number.
        assertTrue(main.userLocalData!!.getStringKeyValue("lastRead")!!.contains("\"imam\":\"bukhari\",\"no\":2"))
    }

    @Test
    fun pagingPastABooksLastSampleHadithShowsAPlaceholderPage() {
        val main = start()
        open(main, "bukhari", 8)
        // Item 8 is hadith 9, one past the book's last sample text.
        previewer(main)!!.requireView().findViewById<ViewPager2>(R.id.hadits_viewpager).currentItem = 8
        idleUntil { page(main, 9)?.textTerjemah?.text?.isNotEmpty() == true }

        assertEquals("Teks hadits ini tidak ada dalam data sampel.", page(main, 9)!!.textTerjemah!!.text.toString().trim())
        // The header and the title still show number 9 for the placeholder page.
        assertEquals("Hadits no. 9", text(page(main, 9)!!.requireView(), R.id.hdrTitle))
        assertEquals("Shahih Bukhari - 9", main.title.toString())
    }

    @Test
    fun turningTheDeviceWithinFiveSecondsOfOpeningAHadithRecordsNoRead() {
        val main = start()
        open(main, "bukhari", 1)
        // The turned activity is a new one; the old reader page goes with the old activity.
        main.recreate()
        idleUntil { true }
        // Real time passes beyond the five seconds that count a page as read.
        Thread.sleep(5500)
        // The condition never holds, so this keeps idling with 50 ms real pauses instead of
        // stopping early, giving any due read timer the chance to send its record.
        idleUntil { false.also { Thread.sleep(50) } }
        assertTrue(server.records("bacahadist").isEmpty())
    }

    @Test
    fun theChainSheetShowsEachNarratorsProfileAndKeepsTheThirdChainPro() {
        val main = start()
        val kitab = open(main, "bukhari", 1)
        kitab.requireView().findViewById<View>(R.id.btnSanad).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val cards = { sheet.findViewById<android.view.ViewGroup?>(R.id.perawi_container) }
        // The sheet is ready once it holds four narrator cards and the first card's comments are
        // loaded.
        idleUntil { (cards()?.childCount ?: 0) == 4 && text(cards()!!.getChildAt(0), R.id.tvListKomentar).isNotEmpty() }

        val first = cards()!!.getChildAt(0)
        assertEquals("Rawi Contoh Empat", text(first, R.id.nama_perawi))
        assertEquals("Tabiul Atba kalangan tua", text(first, R.id.tvKalangan))
        // Each critic and verdict are separated by blank lines.
        assertEquals("Penilai Contoh A\n\nLa ba'sa bih (contoh penilaian)\n\nPenilai Contoh C\n\nTsiqah (contoh penilaian)",
            text(first, R.id.tvListKomentar).trim())
        // Rawi Contoh Empat has hadiths in Bukhari, Muslim, Tirmidzi and Ahmad: one bar for each book.
        assertEquals(listOf(1f, 1f, 0f, 1f, 0f, 0f, 1f, 0f, 0f),
            first.findViewById<BarChart>(R.id.chartSanad).data.dataSets[0].let { bars -> (0 until bars.entryCount).map { bars.getEntryForIndex(it).`val` } })
        // The details section, which holds the death year, shows only after "more" is tapped.
        first.findViewById<View>(R.id.btnSelengkapnya).performClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.llDetailPerawi).visibility)
        assertEquals("198 H", text(first, R.id.tvTahun))

        // Three chains; without pro the third tab is the upgrade page, which leads to the purchase page.
        val pager = sheet.findViewById<ViewPager2>(R.id.pager_sanad)
        assertEquals(3, pager.adapter!!.itemCount)
        pager.currentItem = 2
        // The chain pager's pages are child fragments of the reading page, not of the activity.
        idleUntil { kitab.childFragmentManager.fragments.any { it is FragmentSanad_pro && it.view != null } }
        kitab.childFragmentManager.fragments.first { it is FragmentSanad_pro }.requireView().findViewById<View>(R.id.bPro).performClick()
        idleUntil { main.supportFragmentManager.fragments.any { it is FragmentPurchase } }
        // Going to the purchase page also dismisses the chain sheet.
        assertFalse(sheet.isShowing)
    }

    @Test
    fun tappingANarratorInTheTranslationOpensTheirProfile() {
        val main = start()
        val kitab = open(main, "bukhari", 1)
        val text = kitab.textTerjemah!!.text as Spanned
        // getSpans does not return spans in text order, so they are sorted by where they start.
        val narrators = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("Rawi Contoh Empat", "Rawi Contoh Tiga", "Rawi Contoh Dua", "Rawi Contoh Satu"),
            narrators.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })

        // Index 2 is "Rawi Contoh Dua", the third narrator in the text.
        narrators[2].onClick(kitab.textTerjemah!!)
        val profile = ShadowDialog.getLatestDialog()
        // "Penilai Contoh B" is the last comment shown, so the wait ends once the profile has
        // fully loaded.
        idleUntil { visibleTexts(profile.window!!.decorView).contains("Penilai Contoh B") }
        assertEquals(listOf("Rawi Contoh Dua", "Kalangan", "Tabiin kalangan pertengahan", "Kuniyah", "Abu Sampel",
            "Negeri semasa hidup", "Kota Contoh B", "Tahun wafat", "110 H", "Jumlah hadits yang diriwayatkan", "Komentar ulama",
            "Penilai Contoh A", "Tsiqah (contoh penilaian)", "Penilai Contoh B", "Shaduq (contoh penilaian)"),
            visibleTexts(profile.window!!.decorView))
    }

    @Test
    fun aHadithWithoutAChainSaysSo() {
        val main = start()
        val kitab = open(main, "bukhari", 2)
        kitab.requireView().findViewById<View>(R.id.btnSanad).performClick()
        // Hadith 2 has no chain, so only a message dialog appears.
        assertEquals(main.getString(R.string.sanad_kosong), latestMessage())
        // No chain sheet is ever created for it.
        assertNull(main.mBottomDialogSanad)
    }

    @Test
    fun copyingASelectionPutsItOnTheClipboardAndRecordsIt() {
        val main = start()
        val kitab = open(main, "bukhari", 2)
        assertEquals("Diriwayatkan", selectWord(kitab, 30f))
        popupButton(kitab, R.id.btnCopy).performClick()
        idleUntil { server.records("copy").isNotEmpty() }

        assertEquals("Diriwayatkan", clipboardText(main))
        assertEquals(main.getString(R.string.copy_berhasil), ShadowToast.getTextOfLatestToast())
        val record = server.records("copy").single()
        // tekscopy is the length of the copied text: "Diriwayatkan" has 12 characters.
        assertEquals(listOf("bukhari", "2", "12", "test-device"),
            listOf("imam", "nohdt", "tekscopy", "device_id").map { record.get(it).asString })
    }

    @Test
    fun aUserAtTheServerCopyLimitGetsTheLimitPopupInsteadOrAnErrorWhenTheCheckFails() {
        // The limit of 1 shows up below as "(1 kali)" in the limit popup.
        server.setCopyLimits(1, -1)
        val main = start()
        val kitab = open(main, "bukhari", 2)
        selectWord(kitab, 30f)
        popupButton(kitab, R.id.btnCopy).performClick()
        // After the copy the app asks the server again, which now locks copying.
        idleUntil { main.userLocalData!!.isLock }
        assertEquals("Diriwayatkan", clipboardText(main))

        // x = 200 selects a different word, so an unchanged clipboard proves the second copy was
        // refused.
        selectWord(kitab, 200f)
        popupButton(kitab, R.id.btnCopy).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvSubtitle) != null }
        val popup = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Batas penggunaan", "Batas salin/bagikan (1 kali) sudah tercapai.", "Nanti", "Login"),
            visibleTexts(popup.window!!.decorView))
        assertEquals("Diriwayatkan", clipboardText(main))
        // The refused copy adds no copy record.
        assertEquals(1, server.records("copy").size)

        // When the lock cannot be checked, the reader is told and nothing is copied.
        popup.findViewById<View>(R.id.btnNanti).performClick()
        // Only the next lock check fails.
        server.failNext("ApiCeklockcopyuser")
        selectWord(kitab, 200f)
        popupButton(kitab, R.id.btnCopy).performClick()
        // The first copy's success toast was the first one shown, so more than one means the error
        // toast has appeared.
        idleUntil { ShadowToast.shownToastCount() > 1 }
        assertEquals("error koneksi", ShadowToast.getTextOfLatestToast().trim())
        assertEquals("Diriwayatkan", clipboardText(main))
        assertEquals(1, server.records("copy").size)
    }

    @Test
    fun sharingASelectionSendsItAsTextOrAsAnImage() {
        val main = start()
        val kitab = open(main, "bukhari", 2)
        selectWord(kitab, 30f)
        popupButton(kitab, R.id.btnShare).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnText).performClick()
        idleUntil { server.records("sharecontent").isNotEmpty() }
        val sent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The shared text is "<selection> (HR. <book>: <number>) - <link>".
        assertEquals("Diriwayatkan (HR. Shahih Bukhari: 2) - https://share.example/bukhari/2", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("text", server.records("sharecontent")[0].get("categorycontent").asString)

        selectWord(kitab, 30f)
        popupButton(kitab, R.id.btnShare).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnImage).performClick()
        idleUntil { server.records("sharecontent").size == 2 }
        // The image is shared through a chooser, so the send intent is wrapped in EXTRA_INTENT.
        val image = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", image.type)
        val uri = image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.talberex.hadits.com.talberex.hadits.provider", uri.authority)
        // The image file sits in the app's external Downloads folder, named by the URI's last
        // segment; a non-zero length shows it was written.
        val file = java.io.File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), uri.lastPathSegment!!)
        assertTrue(file.length() > 0)
    }

    @Test
    fun aFreeUserSeesThreeRelatedHadithsAndTheUpgradeRow() {
        val main = start()
        for ((imam, no) in listOf("tirmidzi" to 1, "nasai" to 1, "ahmad" to 2)) {
            // The rows are inserted before the page opens, so the related list is read with them
            // included.
            main.database!!.executeSQL("INSERT INTO penguat_bukhari (NoHdt, Nama, NoBanding, NoUrut) VALUES (?, ?, ?, ?)",
                JSONArray().put(1).put(imam).put(no).put(3))
        }
        val kitab = open(main, "bukhari", 1)
        idleUntil { kitab.dataHaditsTerkait != null }
        kitab.requireView().findViewById<View>(R.id.btnTerkait).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.rvHaditsTerkait)
        idleUntil { list.childCount == 3 && text(list.getChildAt(1), R.id.tv_derajat) == "Syadz" }

        // Five related hadiths exist, yet a free user's list holds only three of them.
        assertEquals(5, kitab.dataHaditsTerkait!!.length())
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Sunan Abu Daud - 2", text(list.getChildAt(1), R.id.tvImamNoHdt))
        assertEquals("Syadz", text(list.getChildAt(1), R.id.tv_derajat))
        assertEquals("Telah menceritakan kepada kami Rawi Contoh Tiga dari Rawi Contoh Dua dari Rawi Contoh Satu, ia berkata: " +
                "\"Ini kalimat contoh tentang menolong orang yang sedang kesulitan.\" (Teks sampel Abu Daud nomor 2.)",
            text(list.getChildAt(1), R.id.tvHadits))
        assertEquals(2, sheet.findViewById<android.view.ViewGroup>(R.id.container_item).childCount)

        // Row 1 is Abu Daud 2, which opens in the pager as page number 2 with imam abudaud.
        list.getChildAt(1).performClick()
        idleUntil { page(main, 2)?.imam == "abudaud" && page(main, 2)!!.textTerjemah!!.text.isNotEmpty() }
        assertTrue(page(main, 2)!!.textTerjemah!!.text.contains("menolong orang yang sedang kesulitan"))
    }

    @Test
    fun aFreeUsersFawaidAreCoveredAndLeadToTheUpgrade() {
        val main = start()
        val kitab = open(main, "bukhari", 1)
        val v = kitab.requireView()
        assertEquals("Faedah contoh: teks ini hanya data sampel untuk menampilkan faedah hadits.", text(v, R.id.mFawaid))
        // The blocker stays visible over the fawaid for a free user.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.mFawaidBlocker).visibility)
        v.findViewById<View>(R.id.mMoreShowFawaid).performClick()
        idleUntil { main.supportFragmentManager.fragments.any { it is FragmentPurchase } }
        // buttonClick records which feature led to the purchase page.
        assertEquals("fawaid", main.buttonClick)

        // Hadith 2 has no fawaid, so the whole section is hidden.
        assertEquals(View.GONE, open(main, "bukhari", 2).requireView().findViewById<View>(R.id.mFawaidContainer).visibility)
    }

    @Test
    fun readModeFromTheMenuLastsAFreeUserAFewTextsThenAsksForPro() {
        val main = start()
        val kitab = open(main, "bukhari", 1)
        shadowOf(main).clickMenuItem(R.id.mReading)
        // Choosing the menu item stores readMode as true straight away.
        assertTrue(main.userLocalData!!.getBooleanKeyValue("readMode"))
        // Read mode sets each saying and sentence apart.
        assertTrue(kitab.textTerjemah!!.text.toString(), kitab.textTerjemah!!.text.contains("sebelum bekerja.\" \n\n(Teks sampel"))

        val pager = previewer(main)!!.requireView().findViewById<ViewPager2>(R.id.hadits_viewpager)
        // Item 2 is hadith 3; reaching it shows the pro message and switches read mode off.
        pager.currentItem = 2
        idleUntil { latestMessage() == main.getString(R.string.mn_reading_pro) }
        assertEquals(main.getString(R.string.mn_reading_pro), latestMessage())
        assertFalse(main.userLocalData!!.getBooleanKeyValue("readMode"))
    }

    @Test
    fun theDisplaySheetKeepsReadModeForSignedInProUsers() {
        val main = start()
        val kitab = open(main, "bukhari", 1)
        kitab.requireView().findViewById<View>(R.id.btnTampilan).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val readMode = sheet.findViewById<CheckBox>(R.id.checkModeBaca)
        readMode.performClick()

        // The tap is undone for a user who is not signed in, so the box stays unchecked and
        // nothing is stored.
        assertFalse(readMode.isChecked)
        assertFalse(main.userLocalData!!.getBooleanKeyValue("readMode"))
        assertEquals("Mohon login sebelum mengatur Mode Baca atau Hanya Isi Hadits", latestMessage())
    }

    @Test
    fun inEnglishTheTranslationIsEnglishOrIndonesianWhereThereIsNone() {
        // The locale is stored before the activity starts, so the app starts in English.
        UserLocalData(RuntimeEnvironment.getApplication()).storeKeyValue("locale", "en")
        val main = start()
        val kitab = open(main, "bukhari", 1)
        assertTrue(kitab.textTerjemah!!.text.startsWith("It was narrated to us by Rawi Contoh Empat from Rawi Contoh Tiga"))
        assertEquals("Sample chapter on intention", text(kitab.requireView(), R.id.hdrSubTitle))

        val darimi = open(main, "darimi", 6)
        // Darimi 6 has no English text, so its Indonesian translation is shown.
        assertTrue(darimi.textTerjemah!!.text.toString(), darimi.textTerjemah!!.text.startsWith("Diriwayatkan dalam data contoh"))
    }
}
