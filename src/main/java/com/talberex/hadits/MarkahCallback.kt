/*
 * After the server answers, it brings the local markah table in line. For addMarkah, the row for
 * this imam and hadith number is marked synced (flag_synch = 1). For delMarkah, the row is deleted
 * only when its tanda is 2. Any other event changes nothing locally.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class MarkahCallback(private val imam : String,private val noHdt : Int,private val event : String,private val activity : MainActivity) : CallbackContext() {
    override fun success(result: JSONObject?) {

        Log.d("Hadits","Done Send Markah To Server "+imam+" : "+noHdt)

        // Both statements bind imam first and then noHdt, matching the order of their two
        // placeholders.
        val params = JSONArray()
        params.put(imam)
        params.put(noHdt)


        if (event == "addMarkah"){
            activity.executeSQL(null).execute(
                    DataSQL("update markah set flag_synch = 1 where imam = ? and nohdt = ?", params,null)!!
            )
        } else if (event == "delMarkah"){

            activity.executeSQL(null).execute(
                    DataSQL("delete from markah where imam = ? and nohdt = ? and tanda = 2", params,null)!!
            )

        }

    }
}
