/*
 * Builds the penanda upload. Each row from the response's "rows" array is given the device uuid
 * and token, and the batch is sent as "synchPenanda" together with the logged-in username.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class UnsynchPenandaCallback(private val activity: MainActivity): CallbackContext() {

    override fun success(response: JSONObject?) {
        try{
            val datArr = JSONArray()
            val data = response!!.optJSONArray("rows")
            for(i in 0 until data.length()){
                val row = data.optJSONObject(i)
                row.put("uuid", Device.uuid)
                row.put("token", activity.device!!.getToken())
                datArr.put(row)
            }


            val params = JSONArray()
            val user = activity.userLocalData!!.loggedUser
            params.put(user.username)
            params.put(datArr)

            // The row objects passed along are the ones just edited, so they also hold uuid and
            // token.
            activity.serverRequest!!.CallDataInBackground("synchPenanda", params, UnsynchPenandaSuccessCallback(activity, user, data))

        }catch (e: Exception){
            Log.d("Hadits", e.message!!)
        }
    }
}
