/*
 * Forwards the response's result array to cb and does nothing when cb is null.
 */
package com.talberex.hadits

import org.json.JSONObject

class GetLastReadFromServerCallback(private val cb: CallbackContext?) : CallbackContext() {
    override fun success(result: JSONObject?) {
        val data = result!!.optJSONArray("result")
        cb?.success(data)
    }
}
