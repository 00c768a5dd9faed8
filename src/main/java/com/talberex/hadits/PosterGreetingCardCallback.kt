/*
 * Forwards results to the wrapped callback, sending an empty JSONObject in place of null. Errors
 * reach only the base handler, never the wrapped callback.
 */
package com.talberex.hadits

import org.json.JSONObject

class PosterGreetingCardCallback(val callback: CallbackContext) : CallbackContext() {
    override fun success(obj: JSONObject?) {
        try {
            obj?.let { callback.success(it) } ?: kotlin.run { callback.success(JSONObject()) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun error(errorMessage: String?) {
        super.error(errorMessage)
    }
}
