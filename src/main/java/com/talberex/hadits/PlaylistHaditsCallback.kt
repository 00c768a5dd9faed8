/*
 * Forwards results to the wrapped callback, sending an empty JSONObject in place of null. Errors
 * go to the base handler, then to the wrapped callback.
 */
package com.talberex.hadits

import org.json.JSONObject

class PlaylistHaditsCallback(val callback: CallbackContext) : CallbackContext() {
    override fun success(obj: JSONObject?) {
        try {
            // success skips the base handler, and exceptions from the wrapped callback are only
            // printed.
            obj?.let { callback.success(it) } ?: kotlin.run { callback.success(JSONObject()) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun error(errorMessage: String?) {
        super.error(errorMessage)
        callback.error(errorMessage)
    }
}
