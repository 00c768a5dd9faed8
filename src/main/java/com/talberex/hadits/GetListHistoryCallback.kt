/*
 * Unwraps the result array from a purchase-history response and forwards it to cb. A null result
 * is caught and only printed. Errors are logged after the base handling, and cb is not told of
 * them.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class GetListHistoryCallback(private val cb: CallbackContext) : CallbackContext() {
    override fun success(result: JSONObject?) {
        try {
            Log.d("Hadits", "getPurhcase Local Result $result")
            val data = result!!.optJSONArray("result")
            cb.success(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun error(s: String?) {
        super.error(s)
        Log.d("Hadits", "errorlistpurchase $s")
    }
}
