/*
 * Forwards a greeting-cards result to cb and replaces a null result with an empty JSONObject.
 * Error strings go to cb after the base error handling.
 */
package com.talberex.hadits

import org.json.JSONObject

class GetGreetingCardsCallback(private val cb: CallbackContext) : CallbackContext() {
    override fun success(result: JSONObject?) {
        try {
            if (result != null) {
                cb.success(result)
            } else {
                cb.success(JSONObject())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun error(s: String?) {
        super.error(s)
        cb.error(s)
    }
}
