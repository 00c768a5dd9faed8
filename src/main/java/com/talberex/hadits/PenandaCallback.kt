/*
 * Once the server reports success, it updates the local penanda table. For addPenanda, the
 * matching imam and hadith row gets flag_synch = 1. For delPenanda, the row is deleted only if its
 * tanda is 2. The result content is never examined, and other events do nothing.
 */
package com.talberex.hadits

import org.json.JSONArray
import org.json.JSONObject

class PenandaCallback(private val imam : String,private val noHdt : Int,private val event : String,private val activity : MainActivity) : CallbackContext() {
    override fun success(result: JSONObject?) {

        val params = JSONArray()
        params.put(imam)
        params.put(noHdt)

        if (event == "addPenanda"){
            activity.executeSQL(null).execute(
                    DataSQL("update penanda set flag_synch = 1 where imam = ? and nohdt = ?", params,null)!!
            )
        } else if (event == "delPenanda"){

            activity.executeSQL(null).execute(
                    DataSQL("delete from penanda where imam = ? and nohdt = ? and tanda = 2", params,null)!!
            )

        }

    }
}
