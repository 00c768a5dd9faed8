/*
 * Drives the home page's image galleries of a running MainActivity against the test server. A test
 * opens a page with setActivePage, waits until its fragment has a view, taps grid or list cells
 * through performItemClick and reads the sheet dialog that opens. Server effects are checked
 * through server.records by endpoint. View counts are sent once a sheet has stayed open five
 * seconds. Share records are sent when share is pressed and again when an app is picked through
 * ShareReceiver's pending intent. Test purchases are cleared after each test, and FileProvider's
 * static cache is emptied around each test.
 */
package com.talberex.hadits

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import java.io.File
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home page's galleries (posters, greeting cards, arbain), sharing and the leaderboard. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest : AppTest() {

    /**
     * Waiting for a FragmentMain with a view, not only for activePage "home", means later lookups
     * into the home layout find inflated views.
     */
    private fun goHome(): MainActivity {
        val main = startMain()
        idleUntil { main.activePage == "home" && main.supportFragmentManager.fragments.any { it is FragmentMain && it.view != null } }
        return main
    }

    /**
     * FileProvider keeps the folders it shares from in a static cache, while each Robolectric test has folders of its
     * own; the cache is emptied before and after each test, so that a share finds this test's folder.
     */
    @Before
    fun forgetSharedFolders() = fileProviderCache().clear()

    /**
     * The cache is FileProvider's private static field, reached by reflection. getDeclaredField
     * throws NoSuchFieldException if the library has no field of that name.
     */
    @Suppress("UNCHECKED_CAST")
    private fun fileProviderCache() =
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<String, Any>

    /** Backs out of the sheets still open, which stops their view timers, so nothing of a test runs on into the next. */
    @After
    fun leaveQuietly() {
        // Only dialogs still showing are cancelled. The always-true wait then gives main-thread
        // work queued by the cancels a turn before the cache is cleared.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.cancel() }
        idleUntil { true }
        fileProviderCache().clear()
    }

    /** Lets the app's 5-second timers started by a test (a closed sheet's view count) run out while its screen is still there. */
    private fun letTimersRunOut() {
        // The 5500 ms is the 5-second timer plus half a second of margin, measured against
        // System.currentTimeMillis.
        val end = System.currentTimeMillis() + 5500
        idleUntil { System.currentTimeMillis() > end }
    }

    /**
     * This takes the most recently added fragment of type T that has a view and is not hidden, so
     * a page covered by another one is skipped.
     */
    private inline fun <reified T : Fragment> shown(main: MainActivity): T? =
        main.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.view != null && !it.isHidden }

    /** Opens [page] and waits until its fragment shows. */
    private inline fun <reified T : Fragment> open(main: MainActivity, page: String): T {
        main.setActivePage(page)
        idleUntil { shown<T>(main) != null }
        return shown<T>(main)!!
    }

    /** Taps cell [position] of a grid or list, as a finger does. */
    private fun tap(list: AbsListView, position: Int) {
        // performItemClick needs a view, a position and an id, so the cell view is built by the
        // adapter itself. This fires the list's item-click listener without layout or touch.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    /** The views the server counted in [category] (/bacahadist/). */
    private fun views(category: String) = server.records("bacahadist").filter { it.get("categorycontent")?.asString == category }

    /**
     * This stays null until a dialog with a tTitle view exists, so waiting on it detects the sheet
     * opening.
     */
    private fun sheetTitle(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tTitle)?.text?.toString()

    @Test
    fun thePosterGalleryListsTheServersPostersAndOpeningOneRecordsAView() {
        val main = goHome()
        // The gallery is opened only after the server's four posters are loaded, and its adapter
        // must show the same count.
        idleUntil { main.getListPoster()!!.length() == 4 }
        val grid = open<GaleryPosterFragment>(main, "galeryPoster").requireView().findViewById<AbsListView>(R.id.gridView)
        assertEquals(4, grid.adapter.count)

        tap(grid, 0)
        idleUntil { sheetTitle() != null }
        assertEquals("HR. Shahih Bukhari 2", sheetTitle())
        idleUntil { views("poster").isNotEmpty() } // the view counts once the sheet has been open 5 s
        // single() also proves that exactly one view was recorded for the poster.
        val view = views("poster").single()
        assertEquals("bukhari", view.get("imam").asString)
        assertEquals("2", view.get("nohdt").asString)
        assertEquals("https://cdn.poster-cf.example/poster/hadits/bukhari-2.png", view.get("filename").asString)
    }

    @Test
    fun aSharedPosterIsRecordedWithTheAppTheUserPicks() {
        val main = goHome()
        idleUntil { main.getListPoster()!!.length() == 4 }
        tap(open<GaleryPosterFragment>(main, "galeryPoster").requireView().findViewById(R.id.gridView), 0)
        idleUntil { sheetTitle() != null }
        // Share starts a chooser activity. Peeking waits without consuming it, so
        // nextStartedActivity below still returns it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mShare).performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals("Bagikan", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val image = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file is named from the poster's imam and number, as bukhari-2.jpg for Bukhari
        // 2.
        assertEquals("content://com.talberex.hadits.com.talberex.hadits.provider/share_images/bukhari-2.jpg", image.toString())
        pickApp(main, "com.whatsapp")
        // Two share records are expected. Pressing share sends one with sosialmedia "random", and
        // the pick sends a second with the picked package.
        idleUntil { server.records("sharecontent").size == 2 }

        val shares = server.records("sharecontent")
        assertEquals(listOf("random", "com.whatsapp"), shares.map { it.get("sosialmedia").asString })
        assertTrue(shares.all { it.get("categorycontent").asString == "poster" && it.get("nohdt").asString == "2" })
        // The sheet's 5-second view timer must finish here, while the screen still exists.
        letTimersRunOut()
    }

    /**
     * Clearing purchases after every test keeps a pro state given in one test out of the next.
     */
    @After
    fun dropPurchases() = BillingClient.testClearPurchases()

    @Test
    fun aProUserOpensThePostersPastTheFreeTwo() {
        // The purchase is given before the activity starts, and the test then waits for isPro to
        // become true.
        BillingClient.testGivePurchase("com.talberex.hadits.pro.yearly", System.currentTimeMillis())
        val main = goHome()
        idleUntil { main.isPro && main.getListPoster()!!.length() == 4 }
        val grid = open<GaleryPosterFragment>(main, "galeryPoster").requireView().findViewById<AbsListView>(R.id.gridView)
        // For a pro user the mBlock view on the third cell is GONE; for a free user it is VISIBLE.
        assertEquals(View.GONE, grid.adapter.getView(2, null, grid).findViewById<View>(R.id.mBlock).visibility)

        tap(grid, 2)
        idleUntil { sheetTitle() != null }
        assertEquals("HR. Sunan Tirmidzi 4", sheetTitle())
        // A pro user's tap opens the sheet and never the purchase page.
        assertTrue(shown<FragmentPurchase>(main) == null)
    }

    @Test
    fun aFreeUserIsSentToThePurchasePageByTheThirdPosterAndTheThirdCard() {
        val main = goHome()
        idleUntil { main.getListPoster()!!.length() == 4 }
        val grid = open<GaleryPosterFragment>(main, "galeryPoster").requireView().findViewById<AbsListView>(R.id.gridView)
        // Index 2 is the first cell past the two free ones, so a free user sees mBlock there, and
        // tapping it leads to the purchase page.
        assertEquals(View.VISIBLE, grid.adapter.getView(2, null, grid).findViewById<View>(R.id.mBlock).visibility)
        tap(grid, 2)
        idleUntil { shown<FragmentPurchase>(main) != null }
        assertEquals("purchase", main.activePage)

        // Two back presses leave the purchase page and the poster gallery and return home.
        main.onBackPressed()
        main.onBackPressed()
        idleUntil { shown<FragmentMain>(main) != null }
        val cards = openCards(main, 0)
        tap(cards, 2)
        idleUntil { shown<FragmentPurchase>(main) != null }
        assertEquals("purchase", main.activePage)
        // lastScreen names the page that sent the user to the purchase page, here the
        // greeting-card gallery.
        assertEquals("Kartu Ucapan", main.lastScreen)
    }

    /** Opens the greeting-card category in [row] of the category page; returns its card grid once filled. */
    private fun openCards(main: MainActivity, row: Int): AbsListView {
        // The category page is filled from mListGreetingCard, so it is opened only once that list
        // is non-empty.
        idleUntil { (main.mListGreetingCard?.length() ?: 0) > 0 }
        val categories = open<FragmentGreetingCategory>(main, "moregreeting").requireView().findViewById<AbsListView>(R.id.gridView)
        tap(categories, row)
        // gridViewAdapter stays null until the category's cards are set, so the grid returned here
        // already has cells to tap.
        idleUntil { shown<GreetingCardFragment>(main)?.gridViewAdapter != null }
        return shown<GreetingCardFragment>(main)!!.gridView
    }

    @Test
    fun aSharedGreetingCardStartsAChooserWithTheImagesContentUri() {
        val main = goHome()
        tap(openCards(main, 0), 0)
        // The wait lasts until the cover holds a BitmapDrawable, because the share that follows
        // must write the shown image out as a file with content.
        idleUntil { (ShadowDialog.getLatestDialog()?.findViewById<ImageView>(R.id.mCover)?.drawable as? BitmapDrawable) != null }
        assertEquals("HR. Sunan Nasa'i 3", sheetTitle())

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mShare).performClick()
        idleUntil { server.records("sharecontent").isNotEmpty() }

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val image = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", image.scheme)
        assertEquals("com.talberex.hadits.com.talberex.hadits.provider", image.authority)
        // The URI's last path segment is the file name inside the app's external Downloads folder,
        // where the shared image must have been written.
        val file = File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), image.lastPathSegment!!)
        assertTrue("the shared image is written", file.length() > 0)
        pickApp(main, "org.telegram.messenger")
        idleUntil { server.records("sharecontent").size == 2 }
        val shares = server.records("sharecontent")
        assertEquals(listOf("random", "org.telegram.messenger"), shares.map { it.get("sosialmedia").asString })
        assertTrue(shares.all { it.get("categorycontent").asString == "kartu ucapan" })
        // Both records carry the card image's URL as filename, the press record as well as the
        // pick record.
        assertTrue(shares.all { it.get("filename").asString == "https://cdn.poster-host.example/poster/ucapan/idulfitri/1-id.png" })
    }

    /** The user picks [app] in the share sheet, which hands the pick to the app's ShareReceiver callback. */
    private fun pickApp(main: MainActivity, app: String) {
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent, so only the
        // app's existing ShareReceiver intent is found. Both mutability flags are tried in turn,
        // and firstNotNullOf throws if neither lookup finds one.
        val callback = listOf(PendingIntent.FLAG_MUTABLE, PendingIntent.FLAG_IMMUTABLE).firstNotNullOf {
            PendingIntent.getBroadcast(main, 0, Intent(main, ShareReceiver::class.java), PendingIntent.FLAG_NO_CREATE or it)
        }
        // Sending EXTRA_CHOSEN_COMPONENT is what the system chooser does after a pick. Only the
        // package is checked afterwards, so the class name is built from it.
        callback.send(main, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(app, "$app.ShareActivity")))
    }

    /** A hadith read recorded the way the reader records it (/bacahadist/ with the hadith's link). */
    private fun recordRead(main: MainActivity, email: String, imam: String, no: Int) {
        var done = false
        // The arguments match what the reader sends to /bacahadist/: email, imam, hadith number as
        // text, and the hadith's link.
        main.serversearchRequest!!.CallDataInBackground(
            JSONArray().put(email).put(imam).put(no.toString()).put("https://hadits.example/$imam/$no"),
            "/bacahadist/", object : CallbackContext() {
                override fun success(value: org.json.JSONObject?) { done = true }
                // An error also sets done, so the wait ends whether or not the server took the
                // read.
                override fun error(value: String?) { done = true }
            })
        idleUntil { done }
    }

    @Test
    fun theLeaderboardRanksUsersByTheReadsTheServerCounted() {
        val main = goHome()
        recordRead(main, "aisyah@example.com", "bukhari", 1)
        for (no in 1..3) recordRead(main, "umar@example.com", "muslim", no)

        // The leaderboard opens from the options menu item, as a user would open it.
        shadowOf(main).clickMenuItem(R.id.action_leaderboard)
        // childCount counts only the rows laid out, so the wait lasts until both users' rows are
        // bound.
        idleUntil { (shown<FragmentLeaderboard>(main)?.view?.findViewById<RecyclerView>(R.id.rv_leaderboard)?.childCount ?: 0) == 2 }
        val rows = shown<FragmentLeaderboard>(main)!!.requireView().findViewById<RecyclerView>(R.id.rv_leaderboard)
        val shownRows = (0 until rows.childCount).map { i ->
            val row = rows.getChildAt(i)
            listOf(R.id.tv_rank, R.id.tv_nama, R.id.tv_poin).joinToString(" | ") { row.findViewById<TextView>(it).text }
        }
        // Ranks follow read counts: umar has 3 reads and ranks 1, aisyah has 1 and ranks 2. Each
        // name shows the email's local part followed by "*****".
        assertEquals(listOf("1 | umar ***** | 3", "2 | aisyah ***** | 1"), shownRows)
    }

    @Test
    fun theArbainGalleryShowsAFreeUserFiveHadithsAndAShuffleCard() {
        val main = goHome()
        idleUntil { main.listArbain != null }
        val list = open<GaleryArbain>(main, "galeryArbain").requireView().findViewById<AbsListView>(R.id.listviewhadistpilihan)
        // A free user gets six entries: five hadiths, then the shuffle card at position 5.
        assertEquals(6, list.adapter.count)
        val titles = (0 until 5).map { (list.adapter.getItem(it) as HaditsItem).text }
        assertEquals(5, titles.distinct().size)

        // Tapping the shuffle card as a free user shows only the info_shuffle_free toast, and the
        // list keeps its six entries.
        tap(list, 5)
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(main.getString(R.string.info_shuffle_free), ShadowToast.getTextOfLatestToast())
        assertEquals(6, list.adapter.count)
    }
}
