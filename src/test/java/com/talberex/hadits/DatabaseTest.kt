/*
 * Checks the hadith database behind MainActivity. Starting the activity must open the database and
 * fill each book's hadith count. The full-text table built by generateFTS must answer a MATCH
 * query. A failing statement in an SQLiteTransaction must reach its error callback. Every test
 * starts the activity with startMain, then reads the static haditsSetting map or runs SQL on
 * main.database.
 */
package com.talberex.hadits

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest : AppTest() {

    @Test
    fun startOpensTheDatabaseAndCountsEachBook() {
        val main = startMain()
        // haditsSetting is a static map on MainActivity keyed by imam name, and each entry is cast
        // to DataBuku to read its count.
        assertEquals(6908, (MainActivity.haditsSetting["bukhari"] as DataBuku).jumlahHadits)
        assertEquals(6908, (MainActivity.haditsSetting["muslim"] as DataBuku).jumlahHadits)
        assertEquals(6907, (MainActivity.haditsSetting["darimi"] as DataBuku).jumlahHadits)
        // dataSumber may hold null slots, so after filterNotNull the assertion needs at least one
        // loaded source.
        assertTrue(main.dataSumber!!.filterNotNull().isNotEmpty())
    }

    @Test
    fun generatedFullTextTableFindsASampleHadith() {
        val main = startMain()
        main.generateFTS()
        // generateFTS does not leave the index ready when it returns, so the query waits for
        // dataIndeksCreated before it can rely on hadits_all.
        idleUntil { main.dataIndeksCreated }
        assertTrue(main.dataIndeksCreated)
        // The search word is bound through the JSONArray rather than spliced into the SQL, and
        // executeSQL's result carries the matches under "rows". Exactly one match is expected:
        // Muslim's hadith 3.
        val rows = main.database!!.executeSQL("select imam, NoHdt from hadits_all where hadits_all match ?", JSONArray().put("kurma"))!!
            .getJSONArray("rows")
        assertEquals(1, rows.length())
        assertEquals("muslim", rows.getJSONObject(0).getString("imam"))
        assertEquals(3, rows.getJSONObject(0).getInt("NoHdt"))
    }

    @Test
    fun aFailingStatementReachesTheErrorPath() {
        val main = startMain()
        var error: JSONObject? = null
        var committed = false
        val tx = SQLiteTransaction(main.database!!)
        // This callback overrides only error, and the run's callback below overrides only success.
        // The test waits for that success, so the statement's error must already have been
        // delivered by the time the run reports it.
        tx.executeSql("select * from no_such_table", JSONArray(), object : SQLiteCallback() {
            override fun error(objects: JSONObject?) {
                error = objects
            }
        })
        tx.run(object : SQLiteCallback() {
            override fun success() {
                committed = true
            }
        })
        idleUntil { committed }
        assertTrue(error!!.getString("message").contains("no_such_table"))
    }
}
