/*
 * After the server answers a note event, updates the local catatan_hadits row matched by imam and
 * hadits number. addCatatan and updateCatatan both set flag_synch to 1, while delCatatan deletes
 * the row only when tanda is 2.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class SendCatatanCallback(
    private val imam: String,
    private val noHdt: Int,
    private val event: String,
    private val activity: MainActivity
) : CallbackContext() {

    /**
     * The response data is only logged; the local change runs whatever it contains.
     */
    override fun success(data: JSONObject?) {

        //update flag jadi 1
        Log.d("Hadits", "Done Sent to server " + data)
        // Parameters follow placeholder order, imam first and noHdt second, which matches all
        // three statements.
        val where = JSONArray()
        where.put(imam)
        where.put(noHdt)
        val v = this.event
        // == compares content, so any string equal to one of these literals matches;
        // any other event name falls through all branches.
        if (v == "addCatatan") {
            activity.executeSQL(null)
                .execute(
                    arrayOf(
                        DataSQL(
                            "update catatan_hadits set flag_synch = 1 where imam = ? and nohdt = ?",
                            where,
                            null
                        )
                    )
                )
        } else if (v == "updateCatatan") {
            activity.executeSQL(null)
                .execute(
                    arrayOf(
                        DataSQL(
                            "update catatan_hadits set flag_synch = 1 where imam = ? and nohdt = ?",
                            where,
                            null
                        )
                    )
                )
        } else if (v == "delCatatan") {
            //langsung hapus
            activity.executeSQL(null)
                .execute(
                    arrayOf(
                        DataSQL(
                            "delete from catatan_hadits where imam = ? and nohdt = ? and tanda = 2",
                            where,
                            null
                        )
                    )
                )
        }
    }
}
