/*
 * Collects SQL statements as JSON descriptors and sends them as one batch to the plugin's
 * backgroundExecuteSqlBatch action against lidwa.db. The constructor queues BEGIN, executeSql
 * appends the caller's statements, and run appends COMMIT and then sends the batch. Each
 * descriptor's qid is its position in the queue and is also the key in the callback map. Results
 * that come back are routed by that key to the callback registered for their statement.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class SQLiteTransaction constructor(private val db: SQLitePlugin) {
    /**
     * Pending statement descriptors in send order; each entry's index equals its qid.
     */
    private var executes = JSONArray()
    private var cbcs = HashMap<String, SQLiteCallback?>()

    init {
        try {
            val length = executes.length()
            val jb = JSONObject()
            jb.put("sql", "BEGIN")
            jb.put("params", JSONArray())
            jb.put("qid", length)
            // qid is stored as an int but read back with getString, so map keys are strings such
            // as "0", matching optString("qid") on the results.
            cbcs[jb.getString("qid")] = object : SQLiteCallback() {
                override fun success(result: JSONObject?) {

                }
            }
            executes.put(jb)
        } catch (e: Exception) {
            Log.d("SQLTransaction", e.message!!)
        }
    }

    fun executeSql(s: String, array: JSONArray, callback: SQLiteCallback?) {
        try {
            val length = executes.length()
            val jb = JSONObject()
            jb.put("sql", s)
            jb.put("params", array)
            jb.put("qid", length)
            cbcs[jb.getString("qid")] = callback
            executes.put(jb)

        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
        }
    }

    fun run(cb: SQLiteCallback?) {
        try {
            val length = executes.length()
            val jb = JSONObject()
            jb.put("sql", "COMMIT")
            jb.put("params", JSONArray())
            // With BEGIN, two queued statements and COMMIT the qids are 0, 1, 2 and 3, and only
            // the caller callbacks at 1 and 2 report anything.
            jb.put("qid", length)
            cbcs[jb.getString("qid")] = object : SQLiteCallback() {
                override fun success(result: JSONObject?) {

                }
            }
            executes.put(jb)
            val data = JSONArray()
            val jo = JSONObject()
            val ja = JSONObject()
            ja.put("dbname", "lidwa.db")
            jo.put("dbargs", ja)
            jo.put("executes", executes)
            data.put(jo)
            db.execute(
                "backgroundExecuteSqlBatch",
                data,
                object : SQLiteCallback() {
                    override fun success(array: JSONArray?) {
                        super.success(array)
                        try {
                            for (i in 0 until array!!.length()) {
                                val resultObj = array.optJSONObject(i)
                                val cb = cbcs[resultObj.optString("qid")]
                                if (cb != null) {
                                    if (resultObj.get("type") === "success") {
                                        cb.success(resultObj.optJSONObject("result"))
                                    } else {
                                        cb.error(resultObj.optJSONObject("result"))
                                    }
                                }

                            }
                            // The queue and callback map are reset only after every result has
                            // been dispatched; if dispatch throws, the exception is logged and cb
                            // is not called.
                            executes = JSONArray()
                            cbcs = HashMap()
                            cb?.success()
                        } catch (e: Exception) {
                            Log.d("Hadits", "backgroundExecSQL : " + e.message)
                        }
                    }

                    // A failed batch is only logged; neither the per-statement callbacks nor cb
                    // are called.
                    override fun error(message: String) {
                        super.error(message)
                        Log.d("Hadit", message)
                    }
                })
        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
        }
    }
}
