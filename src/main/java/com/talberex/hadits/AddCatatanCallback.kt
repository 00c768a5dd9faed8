/*
 * Inserts a note row for a hadith once the preceding SQLite step succeeds, then sends the note to
 * the server and, for notes with flagSynch 0, logs analytics events. The outer success builds the
 * parameters, puts one insert on a new transaction over the activity's database and starts it. The
 * inner callback notifies the optional caller first and then forwards the same fields to
 * sendCatatanToServer.
 */
package com.talberex.hadits

import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class AddCatatanCallback(
    private val imam: String,
    private val noHdt: Int,
    private val content: String,
    private val catatan: String,
    private val flagSynch: Int,
    private val mainActivity: MainActivity,
    private val callback: CallbackContext?
) : SQLiteCallback() {


    override fun success(json: JSONObject?) {
        val cal = Calendar.getInstance()
        // Values must stay in the insert's column order: tgl and tgl_add both get the same current
        // time in milliseconds, and tanda starts at 0.
        val jsonParam = JSONArray()
        jsonParam.put(imam)
        jsonParam.put(noHdt)
        jsonParam.put(content)
        jsonParam.put(catatan)
        jsonParam.put(cal.timeInMillis)
        jsonParam.put(cal.timeInMillis)
        jsonParam.put(0)
        jsonParam.put(flagSynch)
        val transactionAddCatatan = SQLiteTransaction(mainActivity.database!!)
        transactionAddCatatan.executeSql(
            "insert into catatan_hadits(imam, nohdt, content, catatan, tgl, tgl_add, tanda, flag_synch)" +
                    "values" + "(?,?,?,?,?,?,?,?)", jsonParam, object : SQLiteCallback() {
                override fun success(json: JSONObject?) {
                    if (callback != null) {
                        callback.success()
                    }
                    mainActivity.sendCatatanToServer(
                        imam,
                        noHdt,
                        content,
                        catatan,
                        "addCatatan"
                    )
                }
            })
        transactionAddCatatan.run(null)
        if (flagSynch == 0) {
            mainActivity.fbLogger!!.logEvent("Catatan")
            mainActivity.gaLogEvent("Catatan", imam, "" + noHdt, "", "")
        }
    }

}
