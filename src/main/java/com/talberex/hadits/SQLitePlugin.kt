/*
 * Runs SQL for the app on a SQLCipher database held in the companion's db, which every instance
 * shares. openDB has to succeed first: it copies the bundled asset when asked and opens or reopens
 * db, and runStatement dereferences db with !!. execute runs a whole batch on Dispatchers.IO and
 * reports every statement's outcome in one callback, while executeSQL runs one statement on the
 * caller's thread. runStatement picks how to run a statement from its type and builds the answer,
 * and rows turns each cursor row into a JSON object.
 */
package com.talberex.hadits

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.zetetic.database.sqlcipher.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONObject

/**
 * Native port of the Cordova sqlite-storage API over the app's database file: openDB copies the
 * bundled database out of the assets on first open, execute runs SQLiteTransaction's batches in
 * the background, and the execute* helpers run one statement at once. Every query answers
 * {rows:[...]}.
 */
class SQLitePlugin(private val context: Context) {

    /**
     * With createFromResource/createFromLocation the asset of the same name is copied to the
     * databases folder when no database file exists yet.
     */
    fun openDB(name: String, options: JSONObject, cb: SQLiteCallback) {
        try {
            val file = context.getDatabasePath(name)
            // Checked before the copy, so a database file that already exists is never
            // overwritten, and fresh stays true right after a first copy.
            val fresh = !file.exists()
            if (fresh && (options.has("createFromResource") || options.has("createFromLocation"))) {
                file.parentFile?.mkdirs()
                context.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
            }
            // Reopens when nothing usable is open, when the file was just created, or when name
            // points to another file; otherwise the open db is reused and only the callback fires.
            if (db == null || !db!!.isOpen || fresh || dbPath != file.path) {
                db = SQLiteDatabase.openOrCreateDatabase(file)
                dbPath = file.path
            }
            cb.success()
        } catch (e: Exception) {
            Log.d("Hadits", "openDB $name: ${e.message}")
            // The callback gets the exception message, or "openDB <name>" when there is none, and
            // db keeps its earlier value.
            cb.error(e.message ?: "openDB $name")
        }
    }

    /**
     * backgroundExecuteSqlBatch: args[0].executes is a list of {sql, params, qid}. Each statement
     * answers {qid, type: "success"/"error", result}; the callback gets them all in order.
     */
    fun execute(action: String, args: JSONArray, cb: SQLiteCallback) {
        if (action != "backgroundExecuteSqlBatch") {
            cb.error("unknown action $action")
            return
        }
        // Read before the coroutine starts, so a malformed args throws JSONException to the caller
        // instead of reaching cb.
        val executes = args.getJSONObject(0).getJSONArray("executes")
        // cb.success is called once, from the background thread, after every statement. A failing
        // statement is recorded as an error entry and the next one still runs.
        CoroutineScope(Dispatchers.IO).launch {
            val results = JSONArray()
            for (i in 0 until executes.length()) {
                val statement = executes.getJSONObject(i)
                val result = JSONObject()
                // optString gives an empty qid when the statement has none.
                result.put("qid", statement.optString("qid"))
                try {
                    result.put("result", runStatement(statement.getString("sql"), statement.optJSONArray("params")))
                    result.put("type", "success")
                } catch (e: Exception) {
                    result.put("result", JSONObject().put("message", e.message))
                    result.put("type", "error")
                }
                results.put(result)
            }
            cb.success(results)
        }
    }

    /** Runs one statement at once; null when it fails. */
    fun executeSQL(sql: String, params: JSONArray): JSONObject? {
        // Runs on the calling thread; any exception, including one from db not yet being opened,
        // is logged and becomes null.
        return try {
            runStatement(sql, params)
        } catch (e: Exception) {
            Log.d("Hadits", "executeSQL $sql: ${e.message}")
            null
        }
    }

    /**
     * Same as executeSQL but drops the answer, so failures show only in the log.
     */
    fun executeCommand(sql: String, params: JSONArray) {
        executeSQL(sql, params)
    }

    private fun runStatement(sql: String, params: JSONArray?): JSONObject {
        val database = db!!
        // A missing params array binds nothing.
        val values = params ?: JSONArray()
        val result = JSONObject()
        // getSqlStatementType reports INSERT, UPDATE, REPLACE and DELETE all as STATEMENT_UPDATE,
        // so that branch tells inserts apart by their leading keyword.
        when (DatabaseUtils.getSqlStatementType(sql)) {
            DatabaseUtils.STATEMENT_SELECT, DatabaseUtils.STATEMENT_PRAGMA -> {
                // Query arguments are bound as text, so a number 5 is passed as "5".
                val args = Array(values.length()) { values.optString(it) }
                database.rawQuery(sql, args).use { result.put("rows", rows(it)) }
            }
            DatabaseUtils.STATEMENT_UPDATE -> {
                val statement = database.compileStatement(sql)
                for (i in 0 until values.length()) {
                    when (val value = values.opt(i)) {
                        // Bind positions are 1-based, so array index i goes to parameter i+1. Ints
                        // and longs bind as integers, other numbers as doubles, and anything else,
                        // booleans included, as its text.
                        null, JSONObject.NULL -> statement.bindNull(i + 1)
                        is Int, is Long -> statement.bindLong(i + 1, (value as Number).toLong())
                        is Number -> statement.bindDouble(i + 1, value.toDouble())
                        else -> statement.bindString(i + 1, value.toString())
                    }
                }
                if (sql.trimStart().startsWith("insert", true)) {
                    // executeInsert returns the new rowid, and rowsAffected is fixed at 1.
                    result.put("insertId", statement.executeInsert())
                    result.put("rowsAffected", 1)
                } else {
                    // executeUpdateDelete counts the changed rows, so an UPDATE that matches
                    // nothing reports 0.
                    result.put("rowsAffected", statement.executeUpdateDelete())
                }
                statement.close()
                result.put("rows", JSONArray())
            }
            else -> {
                // Other statements, such as CREATE or BEGIN, go to execSQL with the raw values and
                // answer with empty rows.
                database.execSQL(sql, Array(values.length()) { values.opt(it) })
                result.put("rows", JSONArray())
            }
        }
        return result
    }

    private fun rows(cursor: Cursor): JSONArray {
        val rows = JSONArray()
        while (cursor.moveToNext()) {
            val row = JSONObject()
            for (c in 0 until cursor.columnCount) {
                // Values keep their SQLite storage class: INTEGER as Long, FLOAT as Double, NULL
                // as JSONObject.NULL, and any other type is read with getString.
                row.put(cursor.getColumnName(c), when (cursor.getType(c)) {
                    Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(c)
                    Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(c)
                    Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                    else -> cursor.getString(c)
                })
            }
            rows.put(row)
        }
        return rows
    }

    companion object {
        /**
         * Static, so every SQLitePlugin and any Java caller share the one open database.
         */
        @JvmStatic
        var db: SQLiteDatabase? = null

        /** The file [db] was opened from. */
        private var dbPath: String? = null
    }
}
