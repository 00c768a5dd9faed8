/*
 * Forwards the result array of a member-list response to cb after logging it. The error override
 * adds nothing to the base handling.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class GetListMemberCallback(private val cb: CallbackContext) : CallbackContext() {
    override fun success(result: JSONObject?) {
        // This read is outside the try, so a null result throws to the caller.
        val data = result!!.optJSONArray("result")
        Log.d("List Member", data.toString())
        try {
            cb.success(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun error(s: String?) {
        super.error(s)

    }
}
