/*
 * Settles penanda rows once the server answers an upload. If anything changes, each row with tanda
 * 2 is deleted locally, and every other row is marked flag_synch = 1 with a shared tgl. Control
 * then passes to getUnsynchCatatan.
 */
package com.talberex.hadits

import android.util.Log
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class UnsynchPenandaSuccessCallback(private val activity: MainActivity, private val user: User, private val rows: JSONArray): CallbackContext() {

    override fun success(response: JSONObject?) {
        try{
            activity.ErrorLog("trackdsync", "penanda ${user.username} ini response")

            // Only a true answer ({"result": true}) changes the local rows; anything else leaves
            // them unsynced for a later retry.
            if(response!!.optBoolean("result")){
                // The time is taken once before the loop, so three rows, for example, all receive
                // the same timeInMillis.
                val calendar = Calendar.getInstance()
                for (i in 0 until rows.length()) {
                    val js = rows.optJSONObject(i)
                    val params = JSONArray()
                    // The binding order follows the update statement: tgl first, then imam and
                    // nohdt.
                    params.put(calendar.timeInMillis)
                    params.put(js.optString("imam"))
                    params.put(js.optInt("NoHdt"))
                    if(js.optInt("tanda") == 2){ // artinya data udah terhapus
                        activity.executeSQL(null).execute(arrayOf<DataSQL>(DataSQL("delete from penanda where imam = ? and nohdt = ? and tanda = 2", JSONArray().put(js.optString("imam")).put(js.optInt("NoHdt")), null)))
                    }else{
                        activity.executeSQL(null).execute(arrayOf<DataSQL>(DataSQL("update penanda set flag_synch = 1, tgl = ? where imam = ? and nohdt = ?", params, null)))
                    }

                }
            }

            // This runs after a true or a false result alike; an exception in the block skips it.
            activity.getUnsynchCatatan()
        }catch (e: Exception){
            Log.d("Hadits", e.message!!)
        }
    }
}
