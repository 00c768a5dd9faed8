/*
 * Exercises the home page, FragmentMain, of a started MainActivity. It covers the book list with
 * hadith counts, the last-read shortcut, the search field, opening a book's info page, and offline
 * mode offered after a failed section without a network. A test finds the single FragmentMain,
 * acts on its views or on MainActivity's fields, waits for the fragment or flag that follows, and
 * checks texts through visibleTexts.
 */
package com.talberex.hadits

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.android.material.textfield.TextInputEditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /**
     * single() throws if there is no FragmentMain or more than one, so a duplicated home page
     * fails every test.
     */
    private fun home(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<FragmentMain>().single()

    @Test
    fun homeShowsTheNineBooksWithTheirCountsAndTheLastRead() {
        val main = startHome()
        val texts = visibleTexts(home(main).requireView())
        for ((book, count) in listOf("Shahih Bukhari" to 6908, "Shahih Muslim" to 6908, "Musnad Ahmad" to 6907, "Sunan Darimi" to 6907)) {
            // The count text is expected to be the visible text directly after the book's title,
            // in layout order.
            assertEquals("$count Hadits", texts[texts.indexOf(book) + 1])
        }
        assertTrue(texts.contains("Mulai Membaca"))

        // Setting imam and noHadits and then opening "kitab" opens the reader on Muslim 3. The
        // test waits for userLocalData to hold that last read before going back, so home can show
        // "HR. Shahih Muslim 3".
        main.imam = "muslim"
        main.noHadits = 3
        main.setActivePage("kitab")
        idleUntil { main.userLocalData!!.getLastRead().length() > 0 }
        main.onBackPressed()
        idleUntil { visibleTexts(home(main).requireView()).contains("HR. Shahih Muslim 3") }
        assertTrue(visibleTexts(home(main).requireView()).contains("HR. Shahih Muslim 3"))
    }

    @Test
    fun aWordTypedInTheHomeSearchFieldIsSearched() {
        val main = startHome()
        val field = home(main).requireView().findViewById<TextInputEditText>(R.id.mCariHadits)
        field.requestFocus()
        field.setText("contoh")
        // IME_ACTION_SEARCH stands in for the keyboard's search key. It must open
        // FragmentPencarian and store the typed word in searchText.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { main.supportFragmentManager.fragments.any { it is FragmentPencarian && it.isVisible } }
        assertEquals("contoh", main.searchText)
    }

    @Test
    fun tappingABookOpensItsInfoPageAndBackReturnsHome() {
        val main = startHome()
        home(main).requireView().findViewById<View>(R.id.mBukuContainer).let { row ->
            (row as android.view.ViewGroup).getChildAt(0).findViewById<View>(R.id.mCardContainer).performClick()
        }
        idleUntil { main.supportFragmentManager.fragments.any { it is KitabInfoFragment && it.isVisible } }
        assertEquals("bukhari", main.imam)
        // Home is hidden, not removed, while the info page shows. Back removes KitabInfoFragment
        // and shows home again.
        assertTrue(home(main).isHidden)
        main.onBackPressed()
        idleUntil { !home(main).isHidden }
        assertTrue(main.supportFragmentManager.fragments.none { it is KitabInfoFragment })
        assertTrue(home(main).isVisible)
    }

    @Test
    fun aFailedSectionWithoutNetworkOffersOfflineMode() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the failures that server.failNext gives getPopulerData leave the
        // home section failed.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        server.failNext("getPopulerData", 10)
        val main = startHome()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnOk) != null }
        // Confirming the dialog's OK button must turn on offline mode and hide the trending
        // section.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        idleUntil { main.getOfflineMode() }
        assertTrue(main.getOfflineMode())
        assertEquals(View.GONE, home(main).requireView().findViewById<View>(R.id.layoutTrending).visibility)
    }
}
