/*
 * Relays the result of a local search to the adapter's callback context on the UI thread and then
 * hides the loading indicator. On error it also reports the JSON through kirimError.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class FindAdapterExecuteCallback(private val activity: MainActivity, private val adapter: MainActivity.findAdapter) : SQLiteCallback() {
    override fun success(json: JSONObject?) {
        activity.runOnUiThread {
            // callbackContext is nullable, so when it is missing the reply is skipped but loading
            // is still hidden.
            adapter.callbackContext?.success(json)
            activity.hideLoading()
        }
    }

    override fun error(json: JSONObject?) {
        Log.d("Hadits", "Error Qu $json")

        activity.runOnUiThread {
            adapter.callbackContext?.error(json)
            activity.kirimError("SearchLokal Error => $json")
            activity.hideLoading()
        }

    }
}
