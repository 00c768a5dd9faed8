/*
 * Writes bab rows into the per-imam table databab_$imam inside a transaction that must already be
 * open on SQLitePlugin.db, since this function ends it. On a first load it builds one multi-row
 * INSERT by appending to the caller's queryBuilder and values. On later versions it looks up each
 * row by its ID_Kitab and ID_Bab pair and runs either a compiled UPDATE or a compiled INSERT. Any
 * exception is reported to cb on the main dispatcher, and the finally block then closes the
 * transaction.
 */
package com.talberex.hadits

import android.util.Log
import com.talberex.hadits.api.response.AlldatababItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.zetetic.database.sqlcipher.SQLiteStatement
import org.json.JSONArray

internal suspend fun executeSqlBabBlock(
    versionData: Int,
    imam: String,
    dataBab: List<AlldatababItem>,
    queryBuilder: StringBuilder,
    values: MutableList<Any>,
    plugin: SQLitePlugin,
    cb: SQLiteCallback
) {
    // Set only in catch, so that finally neither commits nor calls cb.success after cb.error has
    // already been called.
    var failed = false
    try {
        // First load: bulk insert everything; later versions update existing rows or insert new ones
        if (versionData <= 0) {
            dataBab.forEach { bab ->
                queryBuilder.append("(?, ?, ?, ?, ?, ?, ?, ?), ")
                values.add(bab.kitabIDKitab!!)
                values.add(bab.iDBab!!)
                values.add(bab.babIndonesia!!)
                values.add(bab.babArab!!)
                values.add(bab.babEnglish!!)
                values.add(bab.keteranganBabArab!!)
                values.add(bab.keteranganBabIndo!!)
                values.add(bab.keteranganBabEnglish!!)
            }
            val finalQuery =
                queryBuilder.toString().trimEnd(',', ' ')
            if (finalQuery.isNotEmpty()) {
                val sql =
                    "INSERT INTO databab_$imam (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES $finalQuery"
                plugin.executeSqlStatementQuery(SQLitePlugin.db, sql, JSONArray(values), null)
            }
        } else {
            // The UPDATE binds the six text columns first and the two keys last, so its positions
            // differ from the INSERT.
            val sqlInsert = "INSERT INTO databab_$imam (ID_Kitab, ID_Bab, Bab_Indonesia, Bab_Arab, Bab_English, Keterangan_Bab_Arab, Keterangan_Bab_Indo, Keterangan_Bab_English) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
            val sqlUpdate = "UPDATE databab_$imam SET Bab_Indonesia = ?, Bab_Arab = ?, Bab_English = ?, Keterangan_Bab_Arab = ?, Keterangan_Bab_Indo = ?, Keterangan_Bab_English = ? WHERE ID_Kitab = ? and ID_Bab = ?"
            Log.d("trackdupdatebaru","bab imam $imam panjang  ${dataBab.size}")
            dataBab.forEach { bab ->
                val idKitab = bab.kitabIDKitab
                val idBab = bab.iDBab
                val babIndo = bab.babIndonesia
                val babArab = bab.babArab
                val babEng = bab.babEnglish
                val ketArab = bab.keteranganBabArab
                val ketIndo = bab.keteranganBabIndo
                val ketEng = bab.keteranganBabEnglish

                // A null id turns into the string "null" here and matches no row, so that row
                // takes the insert path, where !! then throws.
                val cursorCheck = SQLitePlugin.db!!.rawQuery(
                    "select * from databab_$imam where ID_Kitab = ? and ID_Bab = ?",
                    arrayOf(idKitab.toString(), idBab.toString())
                )
                cursorCheck.use { cursor ->
                    val sqlliteStatement: SQLiteStatement
                    // A row with this ID_Kitab and ID_Bab already exists, so it is updated; when
                    // none exists, a new row is inserted.
                    if (cursor.moveToFirst()) {
                        if (cursor.moveToFirst()) {
                            sqlliteStatement = SQLitePlugin.db!!.compileStatement(sqlUpdate)
                            sqlliteStatement.bindString(1, babIndo!!)
                            sqlliteStatement.bindString(2, babArab!!)
                            sqlliteStatement.bindString(3, babEng!!)
                            sqlliteStatement.bindString(4, ketArab!!)
                            sqlliteStatement.bindString(5, ketIndo!!)
                            sqlliteStatement.bindString(6, ketEng!!)
                            // Positions 7 and 8 feed the WHERE clause, so these keys pick the row
                            // to update.
                            sqlliteStatement.bindLong(7, idKitab!!.toLong())
                            sqlliteStatement.bindLong(8, idBab!!.toLong())
                            sqlliteStatement.execute()
                            sqlliteStatement.clearBindings()
                            // Each statement is compiled and closed for its own row. cursor.use
                            // closes the lookup cursor after the branch runs, including when a
                            // bind throws.
                            sqlliteStatement.close()
                        }
                    } else {
                        sqlliteStatement = SQLitePlugin.db!!.compileStatement(sqlInsert)
                        sqlliteStatement.bindLong(1, idKitab!!.toLong())
                        sqlliteStatement.bindLong(2, idBab!!.toLong())
                        sqlliteStatement.bindString(3, babIndo!!)
                        sqlliteStatement.bindString(4, babArab!!)
                        sqlliteStatement.bindString(5, babEng!!)
                        sqlliteStatement.bindString(6, ketArab!!)
                        sqlliteStatement.bindString(7, ketIndo!!)
                        sqlliteStatement.bindString(8, ketEng!!)
                        sqlliteStatement.execute()
                        sqlliteStatement.clearBindings()
                        sqlliteStatement.close()
                    }
                }
            }
        }
    } catch (e: Exception) {
        failed = true
        // Errors are reported on the main dispatcher, the same context that finally uses to report
        // success.
        withContext(Dispatchers.Main) {
            cb.error(e.message.toString())
        }
    } finally {
        // This runs after errors too. The transaction is marked successful only if every row was
        // written, so a failure rolls back earlier rows and cb gets only error.
        withContext(Dispatchers.Main) {
            if (!failed) SQLitePlugin.db!!.setTransactionSuccessful()
            SQLitePlugin.db!!.endTransaction()
            if (!failed) cb.success()
        }
    }
}
