/*
 * Writes theme rows (ID_Kitab, ID_Bab, NoHdt) from the API items into the table tema_<imam>, then
 * reports the outcome to cb on the main thread. When versionData is zero or negative, all items go
 * into one multi-row INSERT sent through the plugin. Otherwise each item is looked up by NoHdt and
 * then updated or inserted directly on SQLitePlugin.db. Any exception, including a null field hit
 * by !!, leads to one cb.error call instead of cb.success.
 */
package com.talberex.hadits

import com.talberex.hadits.api.response.AlldatatemaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

suspend fun executeSQLTemaCoroutine(
    versionData: Int,
    imam: String,
    dataTema: List<AlldatatemaItem>,
    queryBuilder: StringBuilder,
    values: MutableList<Any>,
    plugin: SQLitePlugin,
    cb: SQLiteCallback?
) {
    var failed = false
    try {
        if (versionData <= 0) {
            for (element in dataTema) {
                // Each item adds one placeholder group and three values in the same order, so two
                // items give "(?, ?, ?), (?, ?, ?)" with six values; anything the caller already
                // put in queryBuilder and values stays in front.
                queryBuilder.append("(?, ?, ?), ")
                values.add(element.babKitabIDKitab!!)
                values.add(element.babIDBab!!)
                values.add(element.haditsNohdt!!)
            }
            val query = queryBuilder.toString().trimEnd(',', ' ')
            // With an empty dataTema the trimmed string is empty and no INSERT is sent, but
            // cb.success is still called.
            if (query.isNotEmpty()) {
                val fullQuery = "INSERT INTO tema_$imam (ID_Kitab, ID_Bab, NoHdt) VALUES $query"
                val params = JSONArray(values)
                plugin.executeSqlStatementQuery(SQLitePlugin.db, fullQuery, params, null)
            }
        } else {
            val insertQuery =
                "INSERT INTO tema_$imam (ID_Kitab, ID_Bab, NoHdt) VALUES (?, ?, ?)"
            val updateQuery =
                "UPDATE tema_$imam SET ID_Kitab = ?, ID_Bab = ? WHERE NoHdt = ?"
            dataTema.forEach { e ->
                val kitab = e.babKitabIDKitab
                val bab = e.babIDBab
                val noHdt = e.haditsNohdt
                // The NoHdt lookup picks UPDATE or INSERT per item; rows handled before a failing
                // item are already written when the exception is caught.
                SQLitePlugin.db!!.rawQuery("select * from tema_$imam where NoHdt = ?", arrayOf(noHdt)).use { cursor ->
                    if (cursor.moveToFirst()) {
                        val stmt = SQLitePlugin.db!!.compileStatement(updateQuery)
                        stmt.bindLong(1, kitab!!.toLong())
                        stmt.bindLong(2, bab!!.toLong())
                        stmt.bindLong(3, noHdt!!.toLong())
                        stmt.execute()
                        stmt.clearBindings()
                        stmt.close()
                    } else {
                        val stmt = SQLitePlugin.db!!.compileStatement(insertQuery)
                        stmt.bindLong(1, kitab!!.toLong())
                        stmt.bindLong(2, bab!!.toLong())
                        stmt.bindLong(3, noHdt!!.toLong())
                        stmt.execute()
                        stmt.clearBindings()
                        stmt.close()
                    }
                }
            }
        }
    } catch (e: Exception) {
        // kirim error via callback
        failed = true
        withContext(Dispatchers.Main) {
            cb?.error(e.toString())
        }
    } finally {
        // notifikasi selesai
        withContext(Dispatchers.Main) {
            // This runs in finally, so cb.success() is called only when cb.error() was not.
            if (!failed) cb?.success()
        }
    }
}
