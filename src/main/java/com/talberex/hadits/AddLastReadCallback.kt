/*
 * Receives the result of a last-read save and ignores it entirely.
 */
package com.talberex.hadits

import org.json.JSONObject

class AddLastReadCallback : CallbackContext() {

    override fun success(json: JSONObject?) {
    }
}
