/*
 * Writes a batch of kitab rows into the per-imam table datakitab_<imam> and reports the outcome
 * through the callback on the main dispatcher. When versionData is zero or below, every item goes
 * into one multi-row INSERT whose values are passed as a single JSONArray. Otherwise each item is
 * looked up by ID_Kitab and then updated or inserted on its own. Any exception, including a null
 * field hit by !!, is reported once through error, and success is sent only if none was.
 */
package com.talberex.hadits

import android.util.Log
import com.talberex.hadits.api.response.AlldatakitabItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun SQLitePlugin.runKitabUpdate(
    versionData: Int,
    imam: String,
    dataKitab: List<AlldatakitabItem>,
    queryBuilder: StringBuilder,
    values: MutableList<Any>,
    cb: SQLiteCallback
) {
    // Set in the catch so the finally block skips success after an error has been sent.
    var failed = false
    try {
        if (versionData <= 0) {
            for (item in dataKitab) {
                queryBuilder.append("(?, ?, ?, ?), ")
                values.add(item.iDKitab!!)
                values.add(item.kitabIndonesia!!)
                values.add(item.kitabArab!!)
                values.add(item.kitabEnglish!!)
            }
            // Two items build "(?, ?, ?, ?), (?, ?, ?, ?), ", and trimming drops the final ", " so
            // the VALUES list is well formed.
            val query = queryBuilder.toString().trimEnd(',', ' ')
            // An empty list leaves the query empty, so nothing runs, yet success is still
            // reported.
            if(query.isNotEmpty()) {
                val cmd = "INSERT INTO datakitab_$imam (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES $query"
                executeSqlStatementQuery(db, cmd, JSONArray(values), null)
            }
        }else{
            val cmdInsert = "INSERT INTO datakitab_$imam (ID_Kitab, Kitab_Indonesia, Kitab_Arab, Kitab_English) VALUES (?, ?, ?, ?)"
            val cmdUpdate = "UPDATE datakitab_$imam SET Kitab_Indonesia = ?, Kitab_Arab = ?, Kitab_English = ? WHERE ID_Kitab = ?"
            Log.d("trackdupdatebaru","kitab imam "+imam+" panjang  "+dataKitab.size)


            for (item in dataKitab) {
                val idkita = item.iDKitab
                val Kitab_Indonesia= item.kitabIndonesia
                val Kitab_Arab = item.kitabArab
                val Kitab_English = item.kitabEnglish



                // Update the row if it already exists, otherwise insert it
                val query = "select * from datakitab_$imam where ID_Kitab = ?"
                db!!.rawQuery(query, arrayOf(idkita.toString())).use { cursor ->
                    if (cursor.moveToFirst()) {
                        // UPDATE binds the three text columns first and ID_Kitab last, the reverse
                        // of the INSERT order below.
                        val insertStmt = db!!.compileStatement(cmdUpdate)

                        insertStmt.bindString(1, Kitab_Indonesia!!)
                        insertStmt.bindString(2, Kitab_Arab!!)
                        insertStmt.bindString(3, Kitab_English!!)
                        insertStmt.bindLong(4, idkita!!.toLong())
                        insertStmt.execute()
                        insertStmt.clearBindings()
                        insertStmt.close()
                    } else {
                        val insertStmt = db!!.compileStatement(cmdInsert)
                        insertStmt.bindLong(1, idkita!!.toLong())
                        insertStmt.bindString(2, Kitab_Indonesia!!)
                        insertStmt.bindString(3, Kitab_Arab!!)
                        insertStmt.bindString(4, Kitab_English!!)
                        insertStmt.execute()
                        insertStmt.clearBindings()
                        insertStmt.close()
                    }
                }

            }
        }
    } catch (e: Exception) {
        failed = true
        withContext(Dispatchers.Main){
            // A null message becomes the string "null" through toString.
            cb.error(e.message.toString())
        }
    }
    finally {
        // Reports success only when no error was sent.
        if (!failed) {
            withContext(Dispatchers.Main){
                cb.success()
            }
        }
    }
}
