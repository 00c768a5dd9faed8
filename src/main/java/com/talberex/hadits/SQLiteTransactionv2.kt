/*
 * Wraps a SQLitePlugin so that lidwa.db is opened when the object is built, and bab, kitab and
 * tema data can be passed to the plugin's matching executeSQL methods. Each run method forwards
 * imam, the list and i unchanged and wraps the caller's callback. Success is passed through.
 * Errors are only logged under the trackdinputer tag, with a bab, kitab or tema prefix.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class SQLiteTransactionv2 constructor(private val db: SQLitePlugin) {
    private var executes = JSONArray()

    init {
        callDB()
    }

    fun runDataBab(dataBab: List<*>, imam: String, i: Int, callback: SQLiteCallback?) {
        try {
            // callback may be null, and then the wrapper notifies no one; the caller is never told
            // of errors, so it cannot rely on callback to learn of a failure.
            db.executeSQLBab(imam, dataBab, i, object : SQLiteCallback() {
                override fun success() {
                    super.success()
                    if (callback != null) {
                        callback.success()
                    }
                }

                override fun error(message: String) {
                    super.error(message)
                    Log.d("trackdinputer", "bab $message")
                }
            })
        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
        }
    }

    fun runDataKitab(dataKitab: List<*>, imam: String, i: Int, callback: SQLiteCallback?) {
        try {
            db.executeSQLKitab(imam, dataKitab, i, object : SQLiteCallback() {
                override fun success() {
                    super.success()
                    if (callback != null) {
                        callback.success()
                    }
                }

                override fun error(message: String) {
                    super.error(message)
                    Log.d("trackdinputer", "kitab $message")
                }
            })
        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
        }
    }

    fun runDataTema(dataTema: List<*>, imam: String, i: Int, callback: SQLiteCallback?) {
        try {
            db.executeSQLTema(imam, dataTema, i, object : SQLiteCallback() {
                override fun success() {
                    super.success()
                    if (callback != null) {
                        callback.success()
                    }
                }

                override fun error(message: String) {
                    super.error(message)
                    Log.d("trackdinputer", "tema $message")
                }
            })
        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
        }
    }


    /**
     * Opens lidwa.db with name, createFromResource and createFromLocation options and an empty
     * callback, so no one is told how the open turned out.
     */
    private fun callDB() {
        val jo = JSONObject()
        jo.put("name", "lidwa.db")
        jo.put("createFromResource", 1)
        jo.put("createFromLocation", 1)
        db.openDB("lidwa.db", jo, object : SQLiteCallback() {})
    }

}
