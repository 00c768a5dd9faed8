/*
 * Once the server reports result true, deletes every given row from catatan_hadits in one
 * statement. Rows are matched by imam and NoHdt, and only rows with tanda 2 are removed.
 */
package com.talberex.hadits

import android.util.Log
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class SendDelCatatanCallback(rows:JSONArray, activity:MainActivity) :
    CallbackContext() {
    private val rows:JSONArray
    private val activity:MainActivity

    init{
        this.rows=rows
        this.activity=activity
    }

    override fun success(data:JSONObject?) {
        try {

            if (data!!.optBoolean("result")) {


                Calendar.getInstance()

                // Builds one "( imam = ? and nohdt = ?)" group per row, joined with " or ". Two
                // rows give two groups and four parameters, in the same order as the rows.
                var whe: String? = ""
                val params = JSONArray()
                for (ii in 0 until rows.length()) {
                    val row = rows.optJSONObject(ii)
                    if (whe != "") {
                        whe += " or "
                    }
                    whe += "( imam = ? and nohdt = ?) "
                    params.put(row.optString("imam"))
                    params.put(row.optString("NoHdt"))
                }
                // The outer parentheses keep the whole OR group apart from the trailing "and tanda
                // = 2", so that condition applies to every row.
                whe = "($whe)"
                activity.executeSQL(null).execute(
                    arrayOf(
                        DataSQL(
                            "delete from catatan_hadits where $whe and tanda = 2",
                            params,
                            null
                        )
                    )

                )

            }
        } catch (e: Exception) {
            Log.d("Hadits", e.message ?: e.toString())
        }
    }
}
