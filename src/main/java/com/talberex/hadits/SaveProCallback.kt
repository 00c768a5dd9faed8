/*
 * Callback that logs the purchase save result and ignores errors.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class SaveProCallback : CallbackContext() {

    override fun success(data:JSONObject?) {
        Log.d("googlePurhcase","result "+data)
    }

    override fun error(data:String?){

    }

}
