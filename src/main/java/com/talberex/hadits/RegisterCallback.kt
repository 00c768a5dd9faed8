/*
 * Registration callback whose success logs the JSON response and reads its result integer, and
 * whose error passes the status to the base class.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class RegisterCallback : CallbackContext() {

    override fun error(status:String?){
        super.error(status)
    }

    override fun success(data: JSONObject?) {
        Log.d("Hadits",data!!.toString())
        try {
            data.optInt("result")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
