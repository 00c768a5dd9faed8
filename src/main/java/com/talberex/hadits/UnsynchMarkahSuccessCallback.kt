/*
 * Settles markah rows after the server answers an upload. On a true "result", rows with tanda 2
 * are deleted locally, and the rest are marked flag_synch = 1 and share one timestamp. It then
 * moves on to getUnsynchPenanda.
 */
package com.talberex.hadits

import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class UnsynchMarkahSuccessCallback(private val activity: MainActivity, private val user: User, private val rows: JSONArray): CallbackContext() {
    override fun success(response: JSONObject?) {
        try{
            activity.ErrorLog("trackdsync", "markah ${user.username} ini response")

            if( response!!.optBoolean("result")){
                val calendar = Calendar.getInstance()
                for (i in 0 until rows.length()) {
                    val js = rows.optJSONObject(i)
                    val params = JSONArray()
                    params.put(calendar.timeInMillis)
                    params.put(js.optString("imam"))
                    params.put(js.optInt("NoHdt"))
                    // The delete binds only imam and nohdt, so it builds its own two-value array
                    // instead of using params.
                    if(js.optInt("tanda") == 2){ // artinya data masih terhapus
                        activity.executeSQL(null).execute(arrayOf<DataSQL>(DataSQL("delete from markah where imam = ? and nohdt = ? and tanda = 2", JSONArray().put(js.optString("imam")).put(js.optInt("NoHdt")), null)))
                    }else{
                        activity.executeSQL(null).execute(arrayOf<DataSQL>(DataSQL("update markah set flag_synch = 1, tgl = ? where imam = ? and nohdt = ?", params, null)))
                    }
                }
            }

            // This runs whether the result was true or false; only an exception in the block skips
            // it.
            activity.getUnsynchPenanda()

        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
