/*
 * Wraps another callback, pulling username out of the JSON text held in result and forwarding it,
 * while passing errors straight through.
 */
package com.talberex.hadits

import org.json.JSONObject

class NamaUserCallback(val callback: CallbackContext) : CallbackContext() {
    override fun success(obj: JSONObject?) {
        super.success(obj)
        obj?.run {
            // result holds JSON text, so it is parsed again, and a missing key throws.
            val name = JSONObject(getString("result")).getString("username")
            callback.success(name)
        }
    }

    override fun error(errorMessage: String?) {
        super.error(errorMessage)
        callback.error(errorMessage)
    }
}
