/*
 * Builds the catatan upload. Each row from the response's "rows" array gets the device uuid and
 * token, and the batch goes to the server as "synchCatatan" together with the logged-in username.
 * UnsynchCatatanSuccessCallback receives the same rows so it can update the local table
 * afterwards.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class UnsynchCatatanCallback(private val activity: MainActivity): CallbackContext() {
    override fun success(response: JSONObject?) {
        try{
            val datArr = JSONArray() // tipe datanya jsonarray
            val data = response!!.optJSONArray("rows")
            for(i in 0 until data.length()){
                val row = data.optJSONObject(i)
                // put edits the row objects in place, so the array passed on below also carries
                // uuid and token.
                row.put("uuid", Device.uuid)
                row.put("token", activity.device!!.getToken())
                datArr.put(row)
            }

            val params = JSONArray()
            val user = activity.userLocalData!!.loggedUser
            params.put(user.username)
            params.put(datArr)

            Log.d("Hadits", "getUncyn catatan ${data.length()}")

            activity.serverRequest!!.CallDataInBackground("synchCatatan", params, UnsynchCatatanSuccessCallback(activity, user, data))


        }catch (e: Exception){
            Log.d("Hadits", e.message!!)
        }
    }
}
