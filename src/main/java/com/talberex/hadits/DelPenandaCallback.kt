package com.talberex.hadits

import android.util.Log
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class DelPenandaCallback(private val rows: JSONArray, private val activity: MainActivity) : CallbackContext() {
    override fun success(result: JSONObject?) {
        try {
            // Local rows are removed only when the server answers true ({"result": true}); a
            // null result throws and is only logged.
            if (result!!.optBoolean("result")) {
                val cal = Calendar.getInstance()

                val param = JSONArray()
                var where = ""
                // Each row adds one bracketed pair; two rows give "( imam = ? and nohdt = ? ) or (
                // ... )" with four bound values in the same order.
                for (x in 0..rows.length() - 1) {
                    val item = rows.optJSONObject(x)
                    if (where != "") where += " or "

                    // Values are bound as parameters instead of being concatenated into the query
                    where += "( imam = ? and nohdt = ? )"
                    param.put(item.optString("imam"))
                    param.put(item.optString("NoHdt"))
                }

                where = "(" + where + ")"

                // An empty rows array leaves "()" and the statement is not valid SQL.
                activity.executeSQL(null).execute(
                    DataSQL("delete from penanda where " + where + " and tanda = 2", param, null)!!
                )
            }
        } catch (exeption: java.lang.Exception) {
            Log.d("Hadits", exeption.toString())
        }
    }
}
