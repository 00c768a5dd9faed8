/*
 * Walks the reading pages over the sample rows of the bundled database: a book's contents,
 * chapters and hadith lists, its info page with fawaid and the imam's biography, chapter search,
 * the collections and subject-index tabs, their imam and grade filter sheets, and the five-hadith
 * limit of the free version. Tests start from the home page with startHome and move only by taps
 * and back presses. The file-level helpers find the visible page with visible() and read its rows
 * from haditsItem_container by mi_title and mi_subtitle. SQLitePlugin keeps the connection in a
 * static field, so closeSharedDatabase runs before and after every test.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Browsing a book (info, contents, chapters, hadith lists), the collections and the subject index. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest : AppTest() {
    /**
     * The close after each test also drops the connection that saw the row inserted by
     * aFreeListStopsAtFiveHadithsWithTheUpgradeRow.
     */
    @Before
    @After
    fun closeDatabase() = closeSharedDatabase()

    @Test
    fun bookContentsAndChapterShowTheChaptersHadiths() {
        val main = startHome()
        // Opens the first book card, Bukhari, and its contents through the info page.
        openBookContents(main, 0)
        val contents = main.visible<FragmentDaftarIsi>()!!
        assertEquals(listOf("Kitab Contoh Pertama: Niat dan Amal", "Kitab Contoh Kedua: Adab Sehari-hari"), contents.titles())

        contents.rows()[0].performClick()
        idleUntil { main.visible<FragmentBab>()?.rows()?.isNotEmpty() == true }
        val chapters = main.visible<FragmentBab>()!!
        assertEquals(listOf("Bab contoh tentang niat", "Bab contoh tentang amal"), chapters.titles())

        chapters.rows()[0].performClick()
        // Three rows are expected: the chapter's two hadiths and a third row whose subtitle is the
        // chapter note.
        idleUntil { main.visible<FragmentHaditsItem>()?.rows()?.size == 3 }
        val hadiths = main.visible<FragmentHaditsItem>()!!
        assertEquals(listOf("Shahih Bukhari - 1", "Shahih Bukhari - 2"), hadiths.titles().take(2))
        assertEquals("Keterangan contoh untuk bab ini.", hadiths.subtitles()[2])
        // The list shows the text as written (no markup), and no row offers the book's reupdate.
        assertEquals("Diriwayatkan dalam data contoh, ia berkata: \"Ini kalimat contoh tentang menyalakan pelita di malam hari.\" " +
                "(Teks sampel Bukhari nomor 2.)", hadiths.subtitles()[1])
        assertFalse(hadiths.rows().any { it.findViewById<View>(R.id.btnReupdate).isShown })
    }

    @Test
    fun bookInfoShowsItsFawaidAndTheImamsBiography() {
        val main = startHome()
        openBookInfo(main, 0)
        val info = main.visible<KitabInfoFragment>()!!
        // The info page holds one view per fawaid entry, each naming the hadith in mImam.
        val fawaid = info.mFawaidContainer!!
        assertEquals(listOf("HR. Shahih Bukhari 1", "HR. Shahih Bukhari 3"),
            (0 until fawaid.childCount).map { fawaid.getChildAt(it).findViewById<TextView>(R.id.mImam).text.toString() })

        // mMoreFawaid opens the full fawaid list, which for this sample book has the same two
        // entries.
        info.requireView().findViewById<View>(R.id.mMoreFawaid).performClick()
        idleUntil { main.visible<FragmentFawaid>()?.view != null }
        assertEquals(2, main.visible<FragmentFawaid>()!!.requireView().findViewById<ListView>(R.id.listviewFawaid).adapter.count)

        // Back returns to the same info fragment, so the instance read earlier is tapped again.
        main.onBackPressed()
        idleUntil { main.visible<KitabInfoFragment>() != null }
        info.requireView().findViewById<View>(R.id.mImam).performClick()
        idleUntil { main.visible<FragmentBioImam>()?.view != null }
        assertTrue(main.visible<FragmentBioImam>()!!.requireView().findViewById<TextView>(R.id.mContent).text
            .startsWith("Biografi contoh: Bukhari"))
    }

    @Test
    fun chapterSearchListsTheMatchingChapters() {
        val main = startHome()
        main.findViewById<View>(R.id.mnu_read).performClick()
        idleUntil { main.visible<FragmentDaftarIsi>()?.rows()?.isNotEmpty() == true }
        val books = main.visible<FragmentDaftarIsi>()!!
        // Tapping the first book keeps the same page, which switches to that book's contents;
        // isDaftarIsi marks the switch.
        books.rows()[0].performClick()
        idleUntil { books.isDaftarIsi }

        main.window.decorView.findViewById<View>(R.id.action_search).performClick()
        // The search box is looked for anywhere under the window, once the search action has
        // expanded it.
        idleUntil { main.window.decorView.searchView() != null }
        // The second argument true submits the query, which lists the matching chapters in
        // FragmentBab.
        main.window.decorView.searchView()!!.setQuery("adab", true)
        idleUntil { main.visible<FragmentBab>()?.rows()?.isNotEmpty() == true }
        assertEquals(listOf("Bab contoh tentang adab"), main.visible<FragmentBab>()!!.titles())
    }

    @Test
    fun aCollectionAndAnIndexSubjectListTheirHadiths() {
        val main = startHome()
        openBrowseTab(main, 1)
        // Collections are picked by title, not by position.
        main.visible<FragmentKumpulan>()!!.rows().first { it.title() == "Hadits Qudsi" }.performClick()
        idleUntil { main.visible<FragmentListKumpulan>()?.rows()?.isNotEmpty() == true }
        assertEquals(listOf("Shahih Bukhari - 3", "Shahih Muslim - 4", "Musnad Ahmad - 5", "Sunan Darimi - 2"),
            main.visible<FragmentListKumpulan>()!!.titles())

        main.onBackPressed()
        openBrowseTab(main, 2)
        main.visible<FragmentIndeks>()!!.rows().first { it.title() == "Iman (contoh)" }.performClick()
        idleUntil { main.visible<FragmentListHadits>()?.rows()?.isNotEmpty() == true }
        assertEquals(listOf("Shahih Bukhari - 1", "Sunan Abu Daud - 7", "Sunan Tirmidzi - 6", "Sunan Nasa'i - 5", "Sunan Ibnu Majah - 4"),
            main.visible<FragmentListHadits>()!!.titles())
    }

    @Test
    fun anImamFilterThatMatchesNothingShowsTheEmptyState() {
        val list = openQudsi(startHome())

        val sheet = openFilter(list, R.id.btnFilterImam)
        // The all-imams box and Tirmidzi's row are both toggled; no hadith of this collection
        // matches, so the only row left is the empty-state text.
        sheet.findViewById<CheckBox>(R.id.cbSemuaImam).performClick()
        sheet.findViewById<RecyclerView>(R.id.rvFilterImam).rowWithTitle("Tirmidzi").findViewById<CheckBox>(R.id.cbFilter).performClick()
        sheet.findViewById<View>(R.id.btnTerapkan).performClick()
        idleUntil { list.titles() == listOf("Hasil filter tidak ditemukan") }
        assertEquals(listOf("Hasil filter tidak ditemukan"), list.titles())
    }

    @Test
    fun swappingAnImamOrAGradeInACollectionsFiltersAppliesTheNewChoice() {
        val list = openQudsi(startHome())

        // The sheets keep their choices between openings, so each step toggles rows on top of the
        // last one: tapping Bukhari first leaves Muslim 4, Ahmad 5 and Darimi 2.
        applyFilter(list, R.id.btnFilterImam, R.id.rvFilterImam, listOf("Muslim 4", "Ahmad 5", "Darimi 2"), "Bukhari")
        // Bukhari comes back after the other imams, with as many imams as before.
        applyFilter(list, R.id.btnFilterImam, R.id.rvFilterImam, listOf("Bukhari 3", "Ahmad 5", "Darimi 2"), "Bukhari", "Muslim")
        // Dropping Shahih removes Bukhari 3, and Muslim stays out from the imam step.
        applyFilter(list, R.id.btnFilterDerajat, R.id.rvFilterDerajat, listOf("Ahmad 5", "Darimi 2"), "Shahih")
        // With Shahih back and Dhaif dropped, Bukhari 3 returns beside Ahmad 5 and Darimi 2.
        applyFilter(list, R.id.btnFilterDerajat, R.id.rvFilterDerajat, listOf("Bukhari 3", "Ahmad 5", "Darimi 2"), "Shahih", "Dhaif")
        // btnFilter opens a sheet whose imam list turns Muslim back on and Ahmad off, and the
        // grade choice is kept.
        applyFilter(list, R.id.btnFilter, R.id.rvFilterImam, listOf("Bukhari 3", "Muslim 4", "Darimi 2"), "Muslim", "Ahmad")
    }

    @Test
    fun swappingAnImamOrAGradeInAnIndexSubjectsFiltersAppliesTheNewChoice() {
        val main = startHome()
        openBrowseTab(main, 2)
        main.visible<FragmentIndeks>()!!.rows().first { it.title() == "Ilmu (contoh)" }.performClick()
        // The subject holds five hadiths; waiting for all five makes the first filter start from
        // the full list.
        idleUntil { main.visible<FragmentListHadits>()?.rows()?.size == 5 }
        val list = main.visible<FragmentListHadits>()!!

        applyFilter(list, R.id.btnFilterImam, R.id.rvFilterImam, listOf("Muslim 5", "Abu Daud 4", "Tirmidzi 3", "Nasa'i 2"), "Bukhari")
        // The imam row is titled Nasai while the list shows Nasa'i; toggling it with Bukhari swaps
        // which of the two is shown.
        applyFilter(list, R.id.btnFilterImam, R.id.rvFilterImam, listOf("Bukhari 6", "Muslim 5", "Abu Daud 4", "Tirmidzi 3"), "Bukhari", "Nasai")
        // Dropping Shahih leaves Abu Daud 4 and Tirmidzi 3.
        applyFilter(list, R.id.btnFilterDerajat, R.id.rvFilterDerajat, listOf("Abu Daud 4", "Tirmidzi 3"), "Shahih")
        // With Shahih back and Dhaif dropped, Bukhari 6 and Muslim 5 return, and Nasa'i 2 stays
        // out by the imam choice.
        applyFilter(list, R.id.btnFilterDerajat, R.id.rvFilterDerajat, listOf("Bukhari 6", "Muslim 5", "Abu Daud 4", "Tirmidzi 3"), "Shahih", "Dhaif")
        // The combined sheet swaps Bukhari and Nasai again; Nasa'i 2 comes back while Dhaif is
        // still dropped.
        applyFilter(list, R.id.btnFilter, R.id.rvFilterImam, listOf("Muslim 5", "Abu Daud 4", "Tirmidzi 3", "Nasa'i 2"), "Bukhari", "Nasai")
    }

    @Test
    fun clearingAndSelectingAllGradesKeepsEveryHadith() {
        val main = startHome()
        openBrowseTab(main, 2)
        main.visible<FragmentIndeks>()!!.rows().first { it.title() == "Ilmu (contoh)" }.performClick()
        idleUntil { main.visible<FragmentListHadits>()?.rows()?.size == 5 }
        val list = main.visible<FragmentListHadits>()!!
        val all = list.titles()
        assertTrue(all.contains("Sunan Nasa'i - 2")) // graded Maudhu

        val sheet = openFilter(list, R.id.btnFilterDerajat)
        val semua = sheet.findViewById<CheckBox>(R.id.cbSemuaDerajat)
        // The first tap on the all-grades box clears it, the second selects every grade again.
        semua.performClick()
        assertFalse(semua.isChecked)
        semua.performClick()
        sheet.findViewById<View>(R.id.btnTerapkan).performClick()
        // The titles are expected not to change, so the wait is on the shimmer placeholder going
        // away rather than on the titles.
        idleUntil { !list.requireView().findViewById<View>(R.id.shimmer_view_container).isShown }
        assertEquals(all, list.titles())
    }

    @Test
    fun aFreeListStopsAtFiveHadithsWithTheUpgradeRow() {
        val main = startHome()
        // Adds a sixth hadith, Muslim 6, under ID_Indeks 1, the subject opened next, so that it
        // has more than the free five.
        main.database!!.executeSQL("insert into indeks_hadits (ID_Indeks, imam, NoHdt) values (?, ?, ?)", JSONArray().put(1).put("muslim").put(6))
        openBrowseTab(main, 2)
        main.visible<FragmentIndeks>()!!.rows().first { it.title() == "Iman (contoh)" }.performClick()
        idleUntil { main.visible<FragmentListHadits>()?.rows()?.isNotEmpty() == true }
        val list = main.visible<FragmentListHadits>()!!
        // Six rows: the first five hadiths and the upgrade row, with Muslim 6 left out.
        assertEquals(6, list.rows().size)
        assertFalse(list.titles().contains("Shahih Muslim - 6"))
        assertEquals("Indeks hadits pada versi Free maksimal 5. Tekan untuk upgrade", list.subtitles()[5])

        // The upgrade row opens the purchase page, whose page name is propurchase.
        list.rows()[5].performClick()
        idleUntil { main.visible<FragmentPurchase>() != null }
        assertEquals("propurchase", main.activePage)
    }

    private fun openBookInfo(main: MainActivity, book: Int) {
        main.visible<FragmentMain>()!!.requireView().findViewById<ViewGroup>(R.id.mBukuContainer).getChildAt(book)
            .findViewById<View>(R.id.mCardContainer).performClick()
        // Waits for the fawaid rows, not only the page, because the test reads them at once.
        idleUntil { (main.visible<KitabInfoFragment>()?.mFawaidContainer?.childCount ?: 0) > 0 }
    }

    private fun openBrowseTab(main: MainActivity, tab: Int) {
        main.findViewById<View>(R.id.mnu_read).performClick()
        idleUntil { main.visible<FragmentBrowse>()?.view != null }
        main.visible<FragmentBrowse>()!!.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        // Tab 1 waits on FragmentKumpulan's rows and any other tab on FragmentIndeks's rows; the
        // tests here pass 1 or 2.
        idleUntil { (if (tab == 1) main.visible<FragmentKumpulan>() else main.visible<FragmentIndeks>())?.rows()?.isNotEmpty() == true }
    }

    /** Opens the Hadits Qudsi collection from the browse page's collections tab. */
    private fun openQudsi(main: MainActivity): FragmentListKumpulan {
        openBrowseTab(main, 1)
        main.visible<FragmentKumpulan>()!!.rows().first { it.title() == "Hadits Qudsi" }.performClick()
        idleUntil { main.visible<FragmentListKumpulan>()?.rows()?.isNotEmpty() == true }
        return main.visible<FragmentListKumpulan>()!!
    }

    private fun openFilter(list: Fragment, button: Int): Dialog {
        list.requireView().findViewById<View>(button).performClick()
        // Filter sheets are dialogs; the latest one is returned once it is showing.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * A RecyclerView's children are only the rows it has laid out; first throws
     * NoSuchElementException when none has the title.
     */
    private fun RecyclerView.rowWithTitle(title: String): View =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvTitle).text == title }

    /**
     * Opens a filter sheet of [list], taps the rows titled [tap] in its [rows] list, then Terapkan, and waits
     * for the hadiths [shown] (row titles without the book's first word, as "Muslim 4").
     */
    private fun applyFilter(list: Fragment, button: Int, rows: Int, shown: List<String>, vararg tap: String) {
        val view = openFilter(list, button).findViewById<RecyclerView>(rows)
        // Measuring and laying out the list at 1000 by 3000 makes it bind its rows, so
        // rowWithTitle can find them among its children.
        view.measure(0, 0)
        view.layout(0, 0, 1000, 3000)
        tap.forEach { view.rowWithTitle(it).findViewById<CheckBox>(R.id.cbFilter).performClick() }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnTerapkan).performClick()
        // Drops each title's first word and the dash: "Sunan Abu Daud - 4" becomes "Abu Daud 4".
        val ends = { list.titles().map { it.substringAfter(" ").replace(" - ", " ") } }
        idleUntil { ends() == shown }
        // Checked again after the wait so that a timeout fails showing both lists.
        assertEquals(shown, ends())
    }

    /**
     * Declared on AppTest so that other test classes can reuse it with their own idleUntil.
     */
    companion object {
        /** Opens the contents of the home page's [book]-th book (0 is Bukhari) through its info page. */
        fun AppTest.openBookContents(main: MainActivity, book: Int) {
            main.visible<FragmentMain>()!!.requireView().findViewById<ViewGroup>(R.id.mBukuContainer).getChildAt(book)
                .findViewById<View>(R.id.mCardContainer).performClick()
            idleUntil { main.visible<KitabInfoFragment>()?.view != null }
            // mTOC on the info page opens the contents, which are ready once isDaftarIsi is true.
            main.visible<KitabInfoFragment>()!!.requireView().findViewById<View>(R.id.mTOC).performClick()
            idleUntil { main.visible<FragmentDaftarIsi>()?.isDaftarIsi == true }
        }
    }
}

/**
 * Closes the database connection SQLitePlugin keeps in a static field, so that the next test opens
 * its own fresh copy of the bundled database instead of the rows an earlier test changed.
 */
internal fun closeSharedDatabase() {
    SQLitePlugin.db?.close()
    SQLitePlugin.db = null
}

/** The page on screen of type T (pages and the browse tabs). */
internal inline fun <reified T : Fragment> MainActivity.visible(): T? =
    supportFragmentManager.fragments.flatMap { listOf(it) + if (it.isAdded) it.childFragmentManager.fragments else emptyList() }
        .filterIsInstance<T>().lastOrNull { it.isVisible }

/** The rows of a list page (haditsItem_container). */
internal fun Fragment.rows(): List<View> {
    // Empty while the page has no view or no haditsItem_container, so idleUntil conditions can
    // poll before the page is built.
    val list = view?.findViewById<LinearLayout>(R.id.haditsItem_container) ?: return emptyList()
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/**
 * A row without mi_title gives the text "null", since toString on a null CharSequence returns that
 * word.
 */
internal fun View.title(): String = findViewById<TextView>(R.id.mi_title)?.text.toString()

internal fun Fragment.titles(): List<String> = rows().map { it.title() }

internal fun Fragment.subtitles(): List<String> = rows().map { it.findViewById<TextView>(R.id.mi_subtitle)?.text.toString() }

/**
 * Searches the view tree depth-first and returns the first SearchView in child order, or null.
 */
internal fun View.searchView(): SearchView? {
    if (this is SearchView) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).searchView()?.let { return it }
    return null
}
