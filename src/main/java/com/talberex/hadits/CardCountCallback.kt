/*
 * Logs a successful result under the setDataValue tag, and errors go on to the base handler.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class CardCountCallback : CallbackContext() {
    override fun success(result: JSONObject?) {
        Log.d("setDataValue",""+result)
    }


    override fun error(msg: String?) {
        super.error(msg)
    }

}
