/*
 * Drives the reader, the annotate tab and the app's sync against the test server. Each change is
 * checked both in the app's own SQLite tables and in the server's stored annotations. Most tests
 * sign in by calling the server's JSON-RPC endpoint directly and storing the session in
 * UserLocalData, then start the home screen. Changes travel asynchronously, so every check waits
 * with idleUntil until both sides agree. settle advances the main looper while real time passes,
 * for the snackbars' undo windows. The helpers find the current page, popup, list rows and
 * snackbar by walking the live fragment and view trees.
 */
package com.talberex.hadits

import android.os.Looper
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.R as MaterialR
import com.google.android.material.snackbar.Snackbar

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Bookmarks, highlights and notes from the reader, their lists in the annotate tab, and their sync. */
@RunWith(RobolectricTestRunner::class)
class AnnotationTest : AppTest() {
    /**
     * The default account for signIn() and the key for the server's annotation and last-read
     * lookups.
     */
    private val email = "reader@app.example"

    // ---- helpers ----

    private fun rpc(method: String, vararg params: Any): JSONObject {
        // Sends a JSON-RPC 2.0 request with id 1 and the params as a positional array, then
        // returns the whole parsed reply, so callers read "result" themselves. The body is written
        // before the input stream is read, and a reply that is not JSON makes the JSONObject
        // constructor throw.
        val c = URL(server.baseUrl() + "/api.hadits-service.example/haditsappNeon.php").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", JSONArray(params.toList())).toString().toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** Registers [who] on the server and keeps the session as LoginActivity does. */
    private fun signIn(who: String = email) {
        // The register reply is not checked, so only the login below decides whether signing in
        // worked; a reply without "result" makes getJSONObject throw.
        rpc("register", who, "Pembaca", "rahasia")
        val user = rpc("login", who, "rahasia").getJSONObject("result")
        UserLocalData(RuntimeEnvironment.getApplication()).apply {
            // The User is built from the login's name, username and session, together with the
            // password given to register.
            storeUserData(User(user.getString("name"), user.getString("username"), "rahasia", user.getString("session")))
            userLoggedIn = true
        }
    }

    /** Runs the looper for [ms] of real time (the snackbars' undo timers run on real time). */
    private fun settle(ms: Long = 1000) {
        // Loops until [ms] of wall-clock time have passed. Each pass moves the looper's clock by
        // 50 ms and sleeps at least 10 ms, so 1000 ms of real time advances the looper by at most
        // about 5 s.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Takes the last attached previewer and, inside it, the FragmentKitab showing [no] whose view
     * exists. It stays null until both are there, which is what open() waits on.
     */
    private fun page(main: MainActivity, no: Int): FragmentKitab? =
        main.supportFragmentManager.fragments.filterIsInstance<FragmentHaditsPreviewer>().lastOrNull { it.isAdded }
            ?.childFragmentManager?.fragments?.filterIsInstance<FragmentKitab>()?.firstOrNull { it.noHadits == no && it.view != null }

    /** Opens a hadith as the book lists do and waits until its page shows its texts. */
    private fun open(main: MainActivity, imam: String, no: Int): FragmentKitab {
        // The hadith is set on the activity before the page switch. The wait ends only when the
        // translation text is filled in, and settle then gives the page a further 300 ms.
        main.imam = imam
        main.noHadits = no
        main.setActivePage("kitab")
        idleUntil { page(main, no)?.textTerjemah?.text?.isNotEmpty() == true }
        settle(300)
        return page(main, no)!!
    }

    /** Selects [length] characters of the translation from [start], as the selection handles do. */
    private fun select(kitab: FragmentKitab, start: Int, length: Int) {
        val text = kitab.textTerjemah!!
        // A press that is then cancelled goes through the text view's touch handling without
        // becoming a tap; only after that is the selection set.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 1f, 1f, 0))
        // In the highlight test, start 5 with length 10 gives the span from 5 to 15 that is
        // checked later. writeNote uses 0 and 12, the twelve letters of "Diriwayatkan".
        text.setSelection(start, length)
    }

    /**
     * Buttons are looked up in the popup's own view, not the page's, and popupWindow!! throws when
     * no popup is open.
     */
    private fun popupButton(kitab: FragmentKitab, id: Int): View = kitab.popupWindow!!.popUpView.findViewById(id)

    /**
     * Runs [sql] on the app's own database with no bound parameters and returns its rows array, so
     * length() is the row count.
     */
    private fun rows(main: MainActivity, sql: String): JSONArray = main.database!!.executeSQL(sql, JSONArray())!!.getJSONArray("rows")

    private fun annotateTab(main: MainActivity): FragmentAnnotate {
        // Selects the item as the bottom bar would. The wait ends once FragmentAnnotate is
        // resumed, and single() then fails if more than one exists.
        main.bottomNavigationView!!.selectedItemId = R.id.mnu_annotate
        idleUntil { main.supportFragmentManager.fragments.any { it is FragmentAnnotate && it.isResumed } }
        settle(300)
        return main.supportFragmentManager.fragments.filterIsInstance<FragmentAnnotate>().single()
    }

    private fun markahTab(annotate: FragmentAnnotate): FragmentMarkah =
        annotate.childFragmentManager.fragments.filterIsInstance<FragmentMarkah>().single()

    /**
     * Every row, including the upgrade row and the empty-list row, carries mi_title, so the tests
     * compare those messages through this list too.
     */
    private fun titles(list: LinearLayout): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.mi_title).text.toString() }

    /** Drags a list row most of the way to the left. */
    private fun swipeLeft(row: View) {
        val c = row.findViewById<View>(R.id.item_container)
        val at = IntArray(2).also { c.getLocationOnScreen(it) }
        val x = at[0] + c.width - 5f
        val y = at[1] + 5f
        // Starts 5 px inside the row's right edge and moves left to 30% and then 80% of its width.
        // With a width of 1000 the x goes 995, 695, 195, and the release at 300 ms happens where
        // the move stopped.
        for ((t, action, dx) in listOf(Triple(0L, MotionEvent.ACTION_DOWN, 0f), Triple(20L, MotionEvent.ACTION_MOVE, 0.3f),
                Triple(40L, MotionEvent.ACTION_MOVE, 0.8f), Triple(300L, MotionEvent.ACTION_UP, 0.8f))) {
            c.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x - dx * c.width, y, 0))
        }
    }

    /**
     * Looks only at the coordinator's direct children and takes the last SnackbarLayout among
     * them, or null when there is none.
     */
    private fun snackbar(main: MainActivity): View? {
        val coordinator = main.findViewById<ViewGroup>(R.id.coordinatorLayout)
        return (0 until coordinator.childCount).map { coordinator.getChildAt(it) }.lastOrNull { it is Snackbar.SnackbarLayout }
    }

    private fun snackbarText(main: MainActivity): String? =
        snackbar(main)?.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()

    /** The reader records the hadith as read after 5 s; waiting for it lets the page be left safely. */
    private fun waitForLastRead() = idleUntil { server.lastRead(email).isNotEmpty() }

    // ---- bookmarks ----

    @Test
    fun bookmarkFromTheReaderIsListedAndSwipedAway() {
        signIn()
        val main = startHome()
        val kitab = open(main, "bukhari", 2)
        val view = kitab.requireView()
        // Tapping gradeHdt swaps in gradeHdt2 and sends the bookmark, whose NoHdt the server
        // stores as the string "2".
        view.findViewById<View>(R.id.gradeHdt).performClick()
        idleUntil { rows(main, "select * from markah where flag_synch = 1").length() == 1 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.gradeHdt2).visibility)
        assertEquals("2", server.annotations("markah", email).single().get("NoHdt").asString)
        waitForLastRead()

        val markah = markahTab(annotateTab(main))
        // A row's title is the book's name followed by the hadith number.
        assertEquals(listOf("Shahih Bukhari - 2"), titles(markah.getLinearLayout()))
        swipeLeft(markah.getLinearLayout().getChildAt(0))
        // Nothing is undone here, so the deletion goes on to both the server and the local table,
        // and both are awaited.
        idleUntil { snackbar(main) != null }
        assertEquals(main.getString(R.string.markah_hapus), snackbarText(main))
        idleUntil { server.annotations("markah", email).isEmpty() && rows(main, "select * from markah").length() == 0 }
        assertTrue(server.annotations("markah", email).isEmpty())
        assertEquals(0, rows(main, "select * from markah").length())
        // With no bookmarks left, the list holds a single row carrying the belum_ada_markah
        // message.
        idleUntil { titles(markah.getLinearLayout()) == listOf(main.getString(R.string.belum_ada_markah)) }
        assertEquals(listOf(main.getString(R.string.belum_ada_markah)), titles(markah.getLinearLayout()))
    }

    @Test
    fun theReaderShowsABookmarkAndUnmarkingRemovesIt() {
        signIn()
        val main = startHome()
        var stored = false
        // Stored through MainActivity rather than the reader, so the page opened below must show
        // it from what is already stored.
        main.addMarkah("muslim", 3, 0, object : CallbackContext() { override fun success() { stored = true } })
        idleUntil { stored && server.annotations("markah", email).isNotEmpty() }
        val view = open(main, "muslim", 3).requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.gradeHdt2).visibility)

        // Tapping the filled icon removes the bookmark both locally and on the server, and swaps
        // the icons back.
        view.findViewById<View>(R.id.gradeHdt2).performClick()
        idleUntil { server.annotations("markah", email).isEmpty() && rows(main, "select * from markah").length() == 0 }
        assertTrue(server.annotations("markah", email).isEmpty())
        assertEquals(0, rows(main, "select * from markah").length())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.gradeHdt).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.gradeHdt2).visibility)
    }

    @Test
    fun aSignedOutReaderIsAskedToSignInAndNothingIsStored() {
        // Without signIn() the tap brings up the sign-in alert instead of storing a bookmark.
        val main = startHome()
        open(main, "bukhari", 1).requireView().findViewById<View>(R.id.gradeHdt).performClick()
        settle(300)
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        // Only the start of the message is compared with alert_annotate.
        assertTrue(alert.findViewById<TextView>(android.R.id.message).text.startsWith(main.getString(R.string.alert_annotate)))
        assertEquals(0, rows(main, "select * from markah").length())
    }

    // ---- highlights ----

    @Test
    fun aHighlightShowsOnReopeningUntilItIsDeleted() {
        signIn()
        val main = startHome()
        var kitab = open(main, "bukhari", 2)
        select(kitab, 5, 10)
        // btnHighligh in the selection popup stores the selected text; with start 5 and length 10
        // that is "ayatkan da".
        popupButton(kitab, R.id.btnHighligh).performClick()
        idleUntil { rows(main, "select * from penanda where flag_synch = 1").length() == 1 }
        val stored = server.annotations("penanda", email).single()
        assertEquals("ayatkan da", stored.get("content").asString)
        assertEquals("5", stored.get("startSelect").asString)
        waitForLastRead()

        // Going back and reopening builds the page again, so the span below comes from the stored
        // highlight and not from the earlier selection.
        main.onBackPressed()
        settle(300)
        kitab = open(main, "bukhari", 2)
        val text = kitab.textTerjemah!!.text as Spanned
        // single() fails if the highlight was drawn twice.
        val span = text.getSpans(0, text.length, PenandaSpan::class.java).single()
        assertEquals(5, text.getSpanStart(span))
        assertEquals(15, text.getSpanEnd(span))

        popupButton(kitab, R.id.btnDel).performClick()
        idleUntil { server.annotations("penanda", email).isEmpty() && rows(main, "select * from penanda").length() == 0 }
        assertTrue(server.annotations("penanda", email).isEmpty())
        assertEquals(0, rows(main, "select * from penanda").length())
    }

    // ---- notes ----

    /** Writes [note] on the first 12 characters of the translation through the reader's note popup. */
    private fun writeNote(main: MainActivity, kitab: FragmentKitab, note: String) {
        select(kitab, 0, 12)
        popupButton(kitab, R.id.btnCatatan).performClick()
        val add = ShadowDialog.getLatestDialog()
        add.findViewById<EditText>(R.id.etCatatan).setText(note)
        add.findViewById<View>(R.id.bSimpan).performClick()
        // Saving waits for the one catatan_hadits row with flag_synch 1, so callers can check the
        // server right after.
        idleUntil { rows(main, "select * from catatan_hadits where flag_synch = 1").length() == 1 }
    }

    /** Deletes the page's note from its edit popup and waits until the deletion is final. */
    private fun deleteNote(main: MainActivity, kitab: FragmentKitab) {
        // On a page that has a note, btnCatatan opens the edit popup, and its bHapus starts the
        // deletion.
        kitab.requireView().findViewById<View>(R.id.btnCatatan).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bHapus).performClick()
        // The wait covers the deletion reaching both sides, which also lets the undo snackbar run
        // out untouched.
        idleUntil { server.annotations("catatan", email).isEmpty() && rows(main, "select * from catatan_hadits").length() == 0 }
        assertTrue(server.annotations("catatan", email).isEmpty())
        assertEquals(0, rows(main, "select * from catatan_hadits").length())
    }

    @Test
    fun aNoteIsWrittenEditedAndDeletedWithUndo() {
        signIn()
        val main = startHome()
        val kitab = open(main, "bukhari", 3)
        writeNote(main, kitab, "catatan pertama")
        // The content is the selected text, the first 12 characters "Diriwayatkan", not the note;
        // the server keeps the note under "catatan".
        assertEquals("Diriwayatkan", server.annotations("catatan", email).single().get("content").asString)
        val noteButton = kitab.requireView().findViewById<View>(R.id.btnCatatan)
        // The note button's tag holds the note's text, which the edit popup then shows.
        assertEquals("catatan pertama", noteButton.tag)

        noteButton.performClick()
        val edit = ShadowDialog.getLatestDialog()
        assertEquals("catatan pertama", edit.findViewById<EditText>(R.id.etCatatan).text.toString())
        edit.findViewById<EditText>(R.id.etCatatan).setText("catatan diubah")
        edit.findViewById<View>(R.id.bSimpan).performClick()
        // Saving an edit changes the catatan value on the server and then in the table.
        idleUntil { server.annotations("catatan", email).firstOrNull()?.get("catatan")?.asString == "catatan diubah" }
        assertEquals("catatan diubah", rows(main, "select catatan from catatan_hadits").getJSONObject(0).getString("catatan"))

        // Deleted, then taken back from the snackbar within its 5 seconds.
        noteButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bHapus).performClick()
        idleUntil { snackbar(main) != null }
        assertEquals(main.getString(R.string.catatan_hapus), snackbarText(main))
        snackbar(main)!!.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        // 5500 ms outlasts the 5 s window, so a deletion that undo failed to cancel would already
        // have gone through before the checks.
        settle(5500)
        assertEquals(1, rows(main, "select * from catatan_hadits where tanda = 0").length())
        assertEquals(1, server.annotations("catatan", email).size)

        // Ends by deleting for real, leaving no note behind.
        deleteNote(main, kitab)
    }

    @Test
    fun aSecondNoteOnTheSamePageIsDeletedLikeTheFirst() {
        signIn()
        val main = startHome()
        val kitab = open(main, "bukhari", 3)
        // A second note, written after the first was deleted, has to go the same way; each
        // deleteNote call checks that both sides end up empty.
        writeNote(main, kitab, "catatan pertama")
        deleteNote(main, kitab)
        writeNote(main, kitab, "catatan kedua")
        deleteNote(main, kitab)
    }

    // ---- the annotate tab ----

    @Test
    fun aFreeUserSeesFiveBookmarksAndTheUpgradeRow() {
        signIn()
        val main = startHome()
        // Bookmarks are added one at a time, each waiting for its callback before the next.
        for (no in 1..6) {
            var stored = false
            main.addMarkah("bukhari", no, 0, object : CallbackContext() { override fun success() { stored = true } })
            idleUntil { stored }
        }
        idleUntil { server.annotations("markah", email).size == 6 }
        val list = markahTab(annotateTab(main)).getLinearLayout()
        idleUntil { list.childCount > 0 }
        val shown = titles(list)
        // Six bookmarks give five rows plus the batas_markah row, six in all. The first five are
        // compared as a set because their order is not checked.
        assertEquals(6, shown.size)
        assertEquals((1..5).map { "Shahih Bukhari - $it" }.toSet(), shown.take(5).toSet())
        assertEquals(main.getString(R.string.batas_markah), shown.last())
    }

    @Test
    fun searchingTheBookmarksListsOnlyTheMatches() {
        signIn()
        val main = startHome()
        // The plain CallbackContext ignores the answers, so the wait below counts the server's
        // records instead.
        for ((imam, no) in listOf("bukhari" to 2, "muslim" to 3)) main.addMarkah(imam, no, 0, CallbackContext())
        idleUntil { server.annotations("markah", email).size == 2 }
        val annotate = annotateTab(main)
        val markah = markahTab(annotate)
        idleUntil { titles(markah.getLinearLayout()).size == 2 }

        // In this data only Muslim 3 matches the search term.
        annotate.search("kurma")
        idleUntil { titles(markah.getLinearLayout()) == listOf("Shahih Muslim - 3") }
        assertEquals(listOf("Shahih Muslim - 3"), titles(markah.getLinearLayout()))

        annotate.search("tidak ada kata ini")
        settle(300)
        // With no match, the empty-search view replaces the list's swipe layout.
        assertEquals(View.VISIBLE, markah.requireView().findViewById<View>(R.id.viewEmptySearch).visibility)
        assertEquals(View.GONE, markah.requireView().findViewById<View>(R.id.swipeLayout).visibility)
    }

    @Test
    fun selectedBookmarksAreDeletedTogether() {
        signIn()
        val main = startHome()
        for (no in 1..3) main.addMarkah("bukhari", no, 0, CallbackContext())
        idleUntil { server.annotations("markah", email).size == 3 }
        val markah = markahTab(annotateTab(main))
        val list = markah.getLinearLayout()
        idleUntil { list.childCount == 3 }
        val keep = titles(list)[1]
        // Long clicks on the first and third rows select them, and the middle row's title is kept
        // to check that it survives.
        for (i in listOf(0, 2)) list.getChildAt(i).findViewById<View>(R.id.item_container).performLongClick()
        settle(300)

        // The delete item sits in the action mode's menu, so it is found by walking the window's
        // views for its ActionMenuItemView.
        actionItem(main.window.decorView, R.id.menu_delete)!!.performClick()
        idleUntil { snackbar(main) != null }
        // markah_hapus_multi is formatted with the 2 selected rows.
        assertEquals(main.getString(R.string.markah_hapus_multi, 2), snackbarText(main))
        assertEquals(listOf(keep), titles(list))
        idleUntil { server.annotations("markah", email).size == 1 && rows(main, "select * from markah").length() == 1 }
        // The title's last word is the hadith number, for example "2" from "Shahih Bukhari - 2",
        // and that is what the server's NoHdt is compared with.
        assertEquals(keep.substringAfterLast(" "), server.annotations("markah", email).single().get("NoHdt").asString)
        assertEquals(1, rows(main, "select * from markah").length())
    }

    /**
     * Depth-first search for the menu item view whose item id is [id], or null when no such view
     * has been laid out.
     */
    private fun actionItem(view: View, id: Int): View? = when {
        view is ActionMenuItemView && view.itemData.itemId == id -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { actionItem(view.getChildAt(it), id) }
        else -> null
    }

    /** Signs in, stores two highlights and opens the highlights tab; returns the app and the tab's list. */
    private fun twoHighlightsListed(): Pair<MainActivity, LinearLayout> {
        signIn()
        val main = startHome()
        var stored = 0
        val counted = object : CallbackContext() { override fun success() { stored++ } }
        // Both calls share one counter, so the wait ends only when both are stored. Each range
        // fits its text: 60 to 66 covers the six letters of "pelita", and 10 to 15 the five of
        // "kurma".
        main.addPenanda("bukhari", 2, "pelita", 60, 66, 0, "0", counted)
        main.addPenanda("muslim", 3, "kurma", 10, 15, 0, "0", counted)
        idleUntil { stored == 2 }
        val annotate = annotateTab(main)
        // Page 1 of the annotate pager is the highlights list, and settle lets it be created
        // before it is looked up.
        annotate.requireView().findViewById<ViewPager>(R.id.annotate_pager).currentItem = 1
        settle(300)
        val list = annotate.childFragmentManager.fragments.filterIsInstance<FragmentPenanda>().single().getLinearLayout()
        return main to list
    }

    @Test
    fun undoingAHighlightsDeletionBringsItBack() {
        val (main, list) = twoHighlightsListed()
        val shown = titles(list)
        assertEquals(setOf("Shahih Bukhari - 2", "Shahih Muslim - 3"), shown.toSet())

        swipeLeft(list.getChildAt(0))
        // The test waits both for the snackbar and for the row to leave the list.
        idleUntil { snackbar(main) != null && list.childCount == 1 }
        snackbar(main)!!.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        // Undo puts the row back in its old place. The second check after 5.5 s shows the removal
        // did not come back when the window closed.
        idleUntil { list.childCount == 2 }
        assertEquals(shown, titles(list))
        settle(5500)
        assertEquals(shown, titles(list))
        // No penanda row is left with a tanda other than 0, and the server has kept both
        // highlights.
        assertEquals(0, rows(main, "select * from penanda where tanda <> 0").length())
        assertEquals(2, server.annotations("penanda", email).size)
    }

    @Test
    fun twoHighlightsSwipedAwayWithinFiveSecondsAreBothDeleted() {
        val (main, list) = twoHighlightsListed()

        // The second swipe starts while the first one's snackbar is still up; after one removal,
        // the former second row is at index 0.
        swipeLeft(list.getChildAt(0))
        idleUntil { list.childCount == 1 }
        swipeLeft(list.getChildAt(0))
        // Waits until no title starts with "Shahih", which allows for the list showing its
        // empty-list row.
        idleUntil { titles(list).none { it.startsWith("Shahih") } }
        // After both windows have passed, neither highlight remains locally or on the server.
        settle(5500)
        assertEquals(0, rows(main, "select * from penanda").length())
        assertTrue(server.annotations("penanda", email).isEmpty())
    }

    // ---- sync ----

    @Test
    fun syncSendsWhatTheServerMissedAndMarksItSynced() {
        signIn()
        val main = startHome()
        var done = 0
        val counted = object : CallbackContext() { override fun success() { done++ } }
        main.addMarkah("bukhari", 2, 0, counted)
        // This first bookmark reaches the server before the failures are set up.
        idleUntil { rows(main, "select * from markah where flag_synch = 1").length() == 1 }
        // The server is down for each change made now.
        for (method in listOf("addMarkah", "delMarkah", "addPenanda", "addCatatan")) server.failNext(method)
        main.addMarkah("bukhari", 1, 0, counted)
        main.addPenanda("bukhari", 1, "kalimat", 3, 10, 0, "0", counted)
        main.addCatatan("bukhari", 1, "Diriwayatkan", "catatan luring", 0, counted)
        main.delMarkah("bukhari", 2, counted)
        // Each of the four calls still answers success, so done reaches 5: the first add plus
        // these four.
        idleUntil { done == 5 }
        // delPermanenMarkah adds a sixth answer, and the wait also needs exactly one request body
        // naming delMarkah.
        main.delPermanenMarkah("bukhari", 2, false, counted)
        idleUntil { done == 6 && server.requests().count { it.get("body").asString.contains("\"delMarkah\"") } == 1 }
        settle(300)
        val unsynced = "select imam, nohdt from markah where flag_synch = 0 union all select imam, nohdt from penanda where flag_synch = 0 " +
            "union all select imam, nohdt from catatan_hadits where flag_synch = 0"
        // There are four unsynced rows: bookmark 1, the highlight, the note, and bookmark 2, whose
        // removal the server missed.
        assertEquals(4, rows(main, unsynced).length())

        main.synchData()
        // The sync counts as finished once mStatusSynchCatatan is false and isDoneSynch is true.
        idleUntil { !main.mStatusSynchCatatan && main.isDoneSynch }
        settle(300)
        // Only bookmark 1 is left on the server, so bookmark 2's removal was sent during the sync.
        assertEquals(listOf("1"), server.annotations("markah", email).map { it.get("NoHdt").asString })
        assertEquals("kalimat", server.annotations("penanda", email).single().get("content").asString)
        assertEquals("catatan luring", server.annotations("catatan", email).single().get("catatan").asString)
        assertEquals(0, rows(main, unsynced).length())
        assertEquals(0, rows(main, "select * from markah where tanda = 2").length())
    }

    // ---- last read ----

    @Test
    fun homePushesTheLocalLastReadAndPullsTheAccounts() {
        // Another user than the other tests', whose reader pages may still record a last read.
        val me = "pembaca.lain@app.example"
        signIn(me)
        // Two reads are kept only locally and one only on the server, written straight through
        // rpc.
        UserLocalData(RuntimeEnvironment.getApplication()).apply {
            addLastRead("bukhari", 1, "2025-01-01 08:00:00")
            addLastRead("muslim", 2, "2025-01-02 08:00:00")
        }
        rpc("addLastRead", me, "darimi", 4, "2025-01-03 08:00:00")
        val main = startHome()
        // Starting home is what pushes and pulls. The wait ends when both the server and
        // main.lastRead hold all three, 2 local plus 1 from the server.
        idleUntil { server.lastRead(me).size == 3 && main.lastRead.length() == 3 }
        val all = setOf("bukhari|1", "muslim|2", "darimi|4")
        // Entries are compared as imam|number keys in sets, so order and read times do not matter;
        // the server names the number no_hdt and the app names it no.
        assertEquals(all, server.lastRead(me).map { "${it.get("imam").asString}|${it.get("no_hdt").asInt}" }.toSet())
        val local = main.lastRead
        assertEquals(all, (0 until local.length()).map { local.getJSONObject(it) }.map { "${it.getString("imam")}|${it.getInt("no")}" }.toSet())
    }
}
