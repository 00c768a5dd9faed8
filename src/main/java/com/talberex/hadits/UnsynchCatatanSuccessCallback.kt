/*
 * Handles the server's answer to a catatan upload. When "result" is true, each uploaded row is
 * settled locally: rows with tanda 2 are deleted, and the others get flag_synch = 1 and a new tgl.
 * After that, the card count is refreshed and the loading view is hidden.
 */
package com.talberex.hadits

import android.util.Log
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class UnsynchCatatanSuccessCallback(private val activity: MainActivity, private val user: User, private val rows: JSONArray): CallbackContext() {
    override fun success(response: JSONObject?) {
        Log.d("Hadits", response!!.toString())
        // This call comes before the result is checked, so it runs whatever the server answered.
        activity.synchServer()

        try{
            activity.ErrorLog("trackdsync", "catatan ${user.username} ini response")
            if(response.optBoolean("result")){
                // The time is read once, so every row in this batch gets the same tgl value.
                val calendar = Calendar.getInstance()
                for (i in 0 until rows.length()) {
                    val js = rows.optJSONObject(i)
                    val params = JSONArray()
                    // The order must match the update's placeholders: tgl, then imam, then nohdt.
                    params.put(calendar.timeInMillis)
                    params.put(js.optString("imam"))
                    params.put(js.optInt("NoHdt"))

                    if(js.optInt("tanda") == 2){ // artinya data masih terhapus
                        activity.executeSQL(null).execute(arrayOf<DataSQL>(DataSQL("delete from catatan_hadits where imam = ? and nohdt = ? and tanda = 2", JSONArray().put(js.optString("imam")).put(js.optInt("NoHdt")), null)))
                    }else{
                        activity.executeSQL(null).execute(arrayOf<DataSQL>(DataSQL("update catatan_hadits set flag_synch = 1, tgl = ? where imam = ? and nohdt = ?", params, null)))
                    }

                }
            }

            activity.getCardCount(null)
            activity.hideLoading()

        }catch (e: Exception){
            Log.d("Hadits", e.message!!)
        }
    }
}
