/*
 * On success, calls callback.success() when a callback was given; with a null callback it does
 * nothing.
 */
package com.talberex.hadits

import org.json.JSONObject

class DelCatatanCallback(private val callback: CallbackContext?) : SQLiteCallback() {
    override fun success(result: JSONObject?) {
        if (callback != null) {
            callback.success()
        }
    }
}
