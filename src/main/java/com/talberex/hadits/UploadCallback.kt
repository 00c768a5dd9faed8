/*
 * Accepts the JSON success response and ignores it.
 */
package com.talberex.hadits

import org.json.JSONObject

class UploadCallback: CallbackContext() {

    override fun success(response: JSONObject?) {
    }
}
