/*
 * Robolectric tests that drive the search tab through real view clicks: the activity starts, the
 * full-text table is built, a word is typed and submitted with the keyboard's search key, and the
 * rows of the results page are read back. Each helper performs an action and then polls with
 * idleUntil for the fragment, row count or header it needs, because loading finishes on later
 * looper turns. Filter sheets are dialogs whose RecyclerView is measured and laid out by hand
 * before its rows can be found. The server object keeps named records of requests, so tests check
 * what the app sent; a purchase given for subscriber tests is cleared after each test.
 */
package com.talberex.hadits

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Search: the search tab, the results page with its filters, and the online "Sultan" search. */
@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {

    /**
     * Runs after every test so a subscription given by startIndexedPro does not carry into the
     * next test of this class.
     */
    @After
    fun dropPurchases() {
        BillingClient.testClearPurchases()
    }

    /** Starts the app with the full-text table built, as the end of onboarding leaves it. */
    private fun startIndexed(): MainActivity {
        val main = startMain()
        // The table is built in the background; a search before dataIndeksCreated turns true could
        // read an incomplete table.
        main.generateFTS()
        idleUntil { main.dataIndeksCreated }
        // Waiting for the home page lets navigation settle before a test taps the search tab.
        idleUntil { main.activePage == "home" }
        return main
    }

    /** A subscriber: the billing stand-in holds the purchase and the app's start-up check finds it. */
    private fun startIndexedPro(): MainActivity {
        // Given before the activity is built, so the purchase is already there when the app looks
        // for it at start-up.
        BillingClient.testGivePurchase("com.talberex.hadits.android.pro.yearly", System.currentTimeMillis())
        val main = startIndexed()
        // isPro turns true only after the app's purchase check has answered, so polling comes
        // before the assertion.
        idleUntil { main.isPro() }
        assertTrue(main.isPro())
        return main
    }

    private fun openSearchTab(main: MainActivity): FragmentSearch {
        main.findViewById<View>(R.id.mnu_search).performClick()
        idleUntil { main.supportFragmentManager.fragments.any { it is FragmentSearch && it.isVisible } }
        // Returns the first FragmentSearch the manager holds, which the wait above has shown to be
        // visible.
        return main.supportFragmentManager.fragments.first { it is FragmentSearch } as FragmentSearch
    }

    /** Types [word] into the search tab's field, presses the keyboard's search key and waits for the results. */
    private fun search(main: MainActivity, word: String): FragmentPencarian {
        val field = openSearchTab(main).requireView().findViewById<TextInputEditText>(R.id.mCariHadits)
        field.setText(word)
        // Fires the field's editor action as the keyboard's search key would, which starts the
        // search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { main.supportFragmentManager.fragments.any { it is FragmentPencarian && it.isVisible } }
        // Each search can add a new results page, so the last FragmentPencarian is the one for
        // this word.
        val page = main.supportFragmentManager.fragments.last { it is FragmentPencarian } as FragmentPencarian
        // Both the free and the subscriber shimmer placeholders must be hidden before the rows are
        // final.
        idleUntil { !shown(page, R.id.shimmer_view_container) && !shown(page, R.id.shimmer_view_container_pro) }
        return page
    }

    /** The titles of the rows of the results list ("Shahih Muslim - 3"), or of the Sultan list. */
    private fun titles(page: FragmentPencarian, list: Int = R.id.haditsItem_container): List<String> {
        val rows = page.requireView().findViewById<LinearLayout>(list)
        // A row's title is read from tvImamNoHdt or, failing that, mi_title; rows with neither are
        // dropped by mapNotNull, so only titled rows are counted.
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .mapNotNull { (it.findViewById<TextView>(R.id.tvImamNoHdt) ?: it.findViewById(R.id.mi_title))?.text?.toString() }
    }

    /**
     * isShown is true only when the view and every ancestor are visible and attached, so a hidden
     * parent hides the child too.
     */
    private fun shown(page: FragmentPencarian, id: Int) = page.requireView().findViewById<View>(id).isShown

    private fun text(page: FragmentPencarian, id: Int) = page.requireView().findViewById<TextView>(id).text.toString()

    /** Opens a filter sheet of the results page and taps the rows titled [tap]; then Terapkan. */
    private fun applyFilter(page: FragmentPencarian, button: Int, list: Int, vararg tap: String) {
        page.requireView().findViewById<View>(button).performClick()
        // The sheet opens as a dialog on a later turn; polling stops once the newest dialog holds
        // the list.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(list) != null }
        val sheet = ShadowDialog.getLatestDialog()
        val rows = sheet.findViewById<RecyclerView>(list)
        // No frame is drawn here, so the list is measured and laid out by hand at 1000 by 3000 to
        // create its row views; rows outside that area would not exist.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 3000)
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            // Tapping a row toggles its checkbox, so a checked row becomes unchecked and the
            // reverse: in the imam test every imam starts checked, tapping Bukhari leaves only
            // Tirmidzi, then tapping Bukhari and Tirmidzi leaves only Bukhari.
            if (row.findViewById<TextView>(R.id.tvTitle).text in tap) row.findViewById<CheckBox>(R.id.cbFilter).performClick()
        }
        // Terapkan applies the choice; the results reload afterwards, so callers poll for the new
        // rows.
        sheet.findViewById<View>(R.id.btnTerapkan).performClick()
    }

    @Test
    fun aWordFromASampleHadithFindsItAndOpeningItIsRecorded() {
        val main = startIndexed()
        val page = search(main, "kurma")
        assertEquals(listOf("Shahih Muslim - 3"), titles(page))
        // The header counts the single hit in words.
        assertEquals("Ditemukan 1 Hadits", text(page, R.id.titleHasilFree))

        // Clicking the row opens the reader at that hadith and posts a klikhadis record; both are
        // awaited, since they come on separate turns.
        page.requireView().findViewById<LinearLayout>(R.id.haditsItem_container).getChildAt(0).performClick()
        idleUntil { server.records("klikhadis").isNotEmpty() && main.activePage == "kitab" }
        assertEquals("muslim", main.imam)
        assertEquals(3, main.noHadits)
        assertTrue(main.supportFragmentManager.fragments.any { it is FragmentHaditsPreviewer && it.isVisible })
        val click = server.records("klikhadis").single()
        // Each field of the record is read as a string, so the number compares as "3".
        assertEquals(listOf("kurma", "muslim", "3"), listOf("kalimatpencarian", "imam", "nohdt").map { click.get(it).asString })
    }

    @Test
    fun theImamFilterNarrowsTheResults() {
        val main = startIndexed()
        val page = search(main, "pelita")
        // Both books hold the word; Bukhari's row comes before Tirmidzi's.
        assertEquals(listOf("Shahih Bukhari - 2", "Sunan Tirmidzi - 4"), titles(page))

        applyFilter(page, R.id.btnFilterImam, R.id.rvFilterImam, "Bukhari")
        idleUntil { titles(page).size == 1 }
        assertEquals(listOf("Sunan Tirmidzi - 4"), titles(page))

        // Swapping one imam for another (as many imams as before) applies the new choice, in either sheet.
        applyFilter(page, R.id.btnFilterImam, R.id.rvFilterImam, "Bukhari", "Tirmidzi")
        idleUntil { titles(page) == listOf("Shahih Bukhari - 2") }
        assertEquals(listOf("Shahih Bukhari - 2"), titles(page))
        // btnFilter opens the same imam list as btnFilterImam; tapping both imams again swaps
        // Bukhari back out for Tirmidzi.
        applyFilter(page, R.id.btnFilter, R.id.rvFilterImam, "Bukhari", "Tirmidzi")
        idleUntil { titles(page) == listOf("Sunan Tirmidzi - 4") }
        assertEquals(listOf("Sunan Tirmidzi - 4"), titles(page))
    }

    @Test
    fun theGradeFilterNarrowsASubscribersResults() {
        val main = startIndexedPro()
        val page = search(main, "jujur")
        // A subscriber sees all seven hits, more than the six a free user gets.
        idleUntil { titles(page).size == 7 }
        assertEquals(7, titles(page).size)

        // Every grade starts checked; unchecking Shahih, Dhaif and Lainnya leaves Hasan, which
        // holds two of the seven hits.
        applyFilter(page, R.id.btnFilterDerajat, R.id.rvFilterDerajat, "Shahih", "Dhaif", "Lainnya")
        idleUntil { titles(page).size == 2 }
        assertEquals(listOf("Sunan Abu Daud - 1", "Musnad Ahmad - 5"), titles(page))

        // Unchecking Hasan and checking Dhaif again leaves Dhaif only, which holds one hit.
        applyFilter(page, R.id.btnFilterDerajat, R.id.rvFilterDerajat, "Hasan", "Dhaif")
        idleUntil { titles(page) == listOf("Sunan Darimi - 3") }
        assertEquals(listOf("Sunan Darimi - 3"), titles(page))
    }

    @Test
    fun aQueryThatMatchesNothingShowsTheEmptyState() {
        val main = startIndexed()
        val page = search(main, "zzzqx")
        // The empty view appears on a later turn than the end of loading, so it is polled for.
        idleUntil { shown(page, R.id.viewEmptySearch) }
        assertTrue(shown(page, R.id.viewEmptySearch))
        assertFalse(shown(page, R.id.haditsItem_container))
    }

    @Test
    fun aWordFoundOnlyInAMuallaqPassageFallsBackToIt() {
        val main = startIndexed()
        val page = search(main, "teduh")
        // The fallback list holds a row titled with the app name, the muallaq hadith and a last
        // row asking whether the results fit; all three carry a title, so all are counted.
        assertEquals(listOf(main.getString(R.string.app_name), "Shahih Bukhari - 6", "Hasil pencarian kurang sesuai?"), titles(page))
        assertFalse(shown(page, R.id.viewEmptySearch))
    }

    @Test
    fun aNumberOpensThatNumberInEveryBook() {
        val main = startIndexedPro()
        // A query made only of digits is taken as a hadith number and looked up in each book.
        val page = search(main, "6908")
        idleUntil { titles(page).size == 6 }
        // Six books have a 6908th hadith; ahmad, malik and darimi end before it.
        assertEquals(listOf("Shahih Bukhari - 6908", "Shahih Muslim - 6908", "Sunan Abu Daud - 6908", "Sunan Tirmidzi - 6908",
            "Sunan Nasa'i - 6908", "Sunan Ibnu Majah - 6908"), titles(page))
    }

    @Test
    fun aFreeUserSeesSixResultsAndNotHowManyMore() {
        val main = startIndexed()
        val page = search(main, "contoh")
        assertEquals(6, titles(page).size)
        // The free header shows a fixed string, not the number of hits.
        assertEquals(main.getString(R.string.hadits_found_6), text(page, R.id.titleHasilFree))
    }

    @Test
    fun aFreeUsersOnlineSearchShowsOneHitAndTheUpsell() {
        val main = startIndexed()
        val page = search(main, "pelita")
        // The word goes to the server once, under kalimatpencarian.
        assertEquals("pelita", server.records("search").single().get("kalimatpencarian").asString)
        assertTrue(shown(page, R.id.prosearchini))
        // A free user sees one online hit in the single tvImamNoHdtPro row, while the
        // itemsearchpro list stays empty.
        assertEquals(listOf("Shahih Bukhari - 2"), listOf(text(page, R.id.tvImamNoHdtPro)))
        assertEquals(0, titles(page, R.id.itemsearchpro).size)
        // Two hits were found online; one is shown, so the link offers one more.
        assertEquals("Lihat 1 Hadits Lainnya", text(page, R.id.textmorepro))

        // For a free user the link leads to the purchase page, not to more hits.
        page.requireView().findViewById<View>(R.id.textmorepro).performClick()
        idleUntil { main.activePage == "propurchase" }
        assertTrue(main.supportFragmentManager.fragments.any { it is FragmentPurchase && it.isVisible })
    }

    @Test
    fun aSubscribersOnlineSearchListsTwentyHitsThenFiveMore() {
        val main = startIndexedPro()
        val page = search(main, "contoh")
        // The list and the header fill on separate turns, so both are awaited.
        idleUntil { titles(page, R.id.itemsearchpro).size == 20 && text(page, R.id.titleHasilFree).isNotEmpty() }
        assertEquals("Ditemukan 61 Hadits", text(page, R.id.titleHasilFree))
        val first = titles(page, R.id.itemsearchpro)
        assertEquals(20, first.size)
        // Of the 61 hits, 20 are listed: 61 - 20 = 41 left.
        assertEquals("Lihat 41 Hadits Lainnya", text(page, R.id.textmorepro))

        // Each tap on the link appends five: 25 listed and 61 - 25 = 36 left.
        page.requireView().findViewById<View>(R.id.textmorepro).performClick()
        idleUntil { titles(page, R.id.itemsearchpro).size == 25 }
        val all = titles(page, R.id.itemsearchpro)
        assertEquals(first, all.take(20))
        // The first 20 stay in place and all 25 titles differ, so the new rows are appended
        // without repeats.
        assertEquals(25, all.toSet().size)
        assertEquals("Lihat 36 Hadits Lainnya", text(page, R.id.textmorepro))
    }

    @Test
    fun scrollingToTheEndLoadsASubscribersNextPage() {
        val main = startIndexedPro()
        // 45 more hadiths with the word, in the app's data and on the server: 106 hits, more than one page of 100.
        for (no in 101..145) {
            val text = "Teks tambahan contoh nomor $no."
            // The ? placeholders are filled from the JSONArray in order: imam, number and the
            // Indonesian text; the other text columns stay empty.
            main.database!!.executeSQL("INSERT INTO had_agregat (imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English) VALUES (?, ?, '', ?, '', '')",
                JSONArray().put("bukhari").put(no).put(text))
            server.addHadith("bukhari", no, "", text, "", "")
        }
        val page = search(main, "contoh")
        // The first page stops at 100 of the 106 hits.
        idleUntil { titles(page).size == 100 }
        assertEquals(100, titles(page).size)

        val scroll = page.requireView().findViewById<ScrollView>(R.id.scrollView)
        // The child's bottom minus the viewport height is the largest scroll offset, so this
        // reaches the end.
        scroll.scrollTo(0, scroll.getChildAt(0).bottom - scroll.height)
        // The next frame tells the scroll listeners (the host does not draw frames here).
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(scroll.viewTreeObserver)
        // The second page brings the last six hits: 100 + 6 = 106.
        idleUntil { titles(page).size == 106 }
        assertEquals(106, titles(page).size)
        // The added hadiths come last, ending with number 145.
        assertEquals("Shahih Bukhari - 145", titles(page).last())
    }

    @Test
    fun whenTheSearchServerFailsSultanSaysSoAndTheLocalResultsStay() {
        val main = startIndexed()
        // Set before the search so the app's own search request is the one that fails.
        server.failNext("search")
        val page = search(main, "pelita")
        assertEquals(main.getString(R.string.hadits_not_found_sultan), text(page, R.id.titleHasilPro))
        assertFalse(shown(page, R.id.prosearchini))
        // The failure touches only the online part; both local rows are still listed.
        assertEquals(listOf("Shahih Bukhari - 2", "Sunan Tirmidzi - 4"), titles(page))
    }

    @Test
    fun offlineTheSearchStillFindsLocallyWithoutAskingTheServer() {
        val main = startIndexed()
        @Suppress("DEPRECATION")
        shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val page = search(main, "kurma")
        assertEquals(listOf("Shahih Muslim - 3"), titles(page))
        assertFalse(shown(page, R.id.containersearchpro))
        // Offline, the app sends no search request at all.
        assertTrue(server.records("search").isEmpty())
    }

    @Test
    fun theEnglishLanguageSearchesTheEnglishTexts() {
        val main = startIndexed()
        val tab = openSearchTab(main)
        tab.requireView().findViewById<TextInputLayout>(R.id.outlineCariHadits)
            .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup is not drawn, so its click listener is called directly with the English item.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.menuEn))
        assertEquals("eng", tab.getBahasa())

        val page = search(main, "lamp")
        assertEquals(listOf("Shahih Bukhari - 2", "Sunan Tirmidzi - 4"), titles(page))
        // The online request carries the language code chosen in the tab.
        assertEquals("eng", server.records("search").single().get("bahasa").asString)
    }

    @Test
    fun theSearchTabKeepsTheHistoryNewestFirstUntilItIsCleared() {
        val main = startIndexed()
        search(main, "kurma")
        // Going back leaves the results page for the search tab, so the next search starts from
        // the tab.
        main.onBackPressed()
        search(main, "pelita")
        main.onBackPressed()
        idleUntil { main.supportFragmentManager.fragments.any { it is FragmentSearch && it.isVisible } }
        val tab = main.supportFragmentManager.fragments.first { it is FragmentSearch }.requireView()
        val history = tab.findViewById<RecyclerView>(R.id.rvRiwayatPencarian)
        // Laid out by hand, as in applyFilter, so the history rows exist as child views.
        history.measure(0, 0)
        history.layout(0, 0, 1000, 1000)
        // The newest search is listed first.
        assertEquals(listOf("pelita", "kurma"),
            (0 until history.childCount).map { history.getChildAt(it).findViewById<TextView>(R.id.tv_riwayat_pencarian).text.toString() })

        tab.findViewById<View>(R.id.btn_hapus_semua).performClick()
        // The adapter is empty right after the click, with no polling.
        assertEquals(0, history.adapter!!.itemCount)
        assertTrue(tab.findViewById<View>(R.id.tv_empty_riwayat_pencarian).isShown)
    }
}
