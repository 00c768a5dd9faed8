/*
 * Checks the chapter-data update from three entry points: the home banner that leads to
 * FragmentUpdateData, a failed run started from that page, and the reupdate button on one book of
 * the contents page. After each run, updateResult waits for dataUpdate to stop and for a popup
 * that has an mMessage view, then returns that message. babNames reads databab_bukhari directly,
 * so the assertions check what the run left in the database rather than what a screen shows. The
 * shared database is closed before and after every test.
 */
package com.talberex.hadits

import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.talberex.hadits.BrowseTest.Companion.openBookContents

import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Updating the books' chapter data from the server (update page, home banner, contents reupdate). */
@RunWith(RobolectricTestRunner::class)
class UpdateDataTest : AppTest() {
    @Before
    @After
    fun closeDatabase() = closeSharedDatabase()

    @Test
    fun olderDataShowsTheBannerAndTheUpdateBringsTheServersChapters() {
        val main = startHome()
        val home = main.visible<FragmentMain>()!!.requireView()
        // The banner only shows once the home page has found newer data, so the test waits for it
        // before tapping.
        idleUntil { home.findViewById<View>(R.id.viewUpdate).isShown }
        home.findViewById<View>(R.id.llUpdate).performClick()
        idleUntil { main.visible<FragmentUpdateData>()?.view != null }
        val page = main.visible<FragmentUpdateData>()!!.requireView()
        assertEquals("Ada update data versi 2", page.findViewById<TextView>(R.id.mVersi).text.toString())

        page.findViewById<View>(R.id.mUpdate).performClick()
        assertEquals("Data berhasil diperbarui.", updateResult(main))
        // After a full update the page shows the new version, and main.dataVersion follows it to
        // "2".
        assertEquals("Versi data 2", page.findViewById<TextView>(R.id.mVersi).text.toString())
        assertEquals("2", main.dataVersion)

        main.onBackPressed()
        idleUntil { main.visible<FragmentMain>() != null }
        openBookContents(main, 0)
        val contents = main.visible<FragmentDaftarIsi>()!!
        // The edition suffix on the titles shows that both the book list and its chapters now come
        // from the server's data.
        assertEquals("Kitab Contoh Pertama: Niat dan Amal (edisi v2)", contents.titles()[0])
        contents.rows()[0].performClick()
        idleUntil { main.visible<FragmentBab>()?.rows()?.isNotEmpty() == true }
        assertEquals(listOf("Bab contoh tentang niat (edisi v2)", "Bab contoh tentang amal (edisi v2)"), main.visible<FragmentBab>()!!.titles())
    }

    @Test
    fun aServerFailureKeepsTheChaptersAndShowsTheError() {
        val main = startHome()
        // The mapping call for the book fails, so the run ends with the connection message below.
        server.failNext("GetDataMapingByImam")
        main.setActivePage("update")
        idleUntil { main.visible<FragmentUpdateData>()?.view != null }
        val page = main.visible<FragmentUpdateData>()!!.requireView()

        page.findViewById<View>(R.id.mUpdate).performClick()
        assertEquals("Gagal memperbarui data. Periksa koneksi internet lalu coba lagi.", updateResult(main))
        // The chapters are still the three installed ones and the version stays "0", so a failed
        // run leaves the data unchanged.
        assertEquals(listOf("Bab contoh tentang niat", "Bab contoh tentang amal", "Bab contoh tentang adab"), babNames(main))
        assertEquals("0", main.dataVersion)
        // The page offers the update again.
        assertTrue(page.findViewById<View>(R.id.tvUpdate).isShown && page.findViewById<View>(R.id.mUpdate).isShown)
    }

    @Test
    fun reupdateOnTheContentsPageRebuildsThatBookWithAProgressDialog() {
        val main = startHome()
        main.findViewById<View>(R.id.mnu_read).performClick()
        idleUntil { main.visible<FragmentDaftarIsi>()?.rows()?.isNotEmpty() == true }
        val bukhari = main.visible<FragmentDaftarIsi>()!!.rows()[0]
        assertTrue(bukhari.findViewById<View>(R.id.btnReupdate).isShown)

        bukhari.findViewById<View>(R.id.btnReupdate).performClick()
        // The newest dialog right after the tap is the progress dialog; it holds progressUpdate
        // and is closed by the time the result popup appears.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing && progress.findViewById<View>(R.id.progressUpdate) != null)
        assertEquals("Data berhasil diperbarui.", updateResult(main))
        assertTrue(!progress.isShowing)
        // All three chapters of this book are rebuilt with the server's titles.
        assertEquals(listOf("Bab contoh tentang niat (edisi v2)", "Bab contoh tentang amal (edisi v2)", "Bab contoh tentang adab (edisi v2)"),
            babNames(main))
        // One book rebuilt is not the whole data: the installed version stays.
        assertEquals("0", main.dataVersion)
    }

    /** Waits for the run to end and gives the message of its result popup (popup_update). */
    private fun updateResult(main: MainActivity): String {
        // Both conditions are needed: a popup from an earlier step could otherwise be read before
        // this run has finished.
        idleUntil { !main.dataUpdate.running && resultPopup() != null }
        return resultPopup()!!.findViewById<TextView>(R.id.mMessage).text.toString()
    }

    /**
     * Only a dialog that is showing and has an mMessage view counts, which rules out the progress
     * dialog and any closed popup.
     */
    private fun resultPopup(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.mMessage) != null }

    private fun babNames(main: MainActivity): List<String> {
        // Rows are ordered by ID_Bab so the list can be compared in chapter order.
        val rows = main.database!!.executeSQL("select Bab_Indonesia from databab_bukhari order by ID_Bab", JSONArray())!!.getJSONArray("rows")
        return (0 until rows.length()).map { rows.getJSONObject(it).getString("Bab_Indonesia") }
    }
}
