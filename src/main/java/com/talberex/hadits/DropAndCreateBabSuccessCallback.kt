/*
 * Logs trackdupbab step 3 for imam before base success handling. On error, it logs step 4 and the
 * message after base error handling. Neither path calls any further method.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class DropAndCreateBabSuccessCallback(private val activity: MainActivity, private val imam: String) :
    SQLiteCallback() {
    override fun success(result: JSONObject?) {
        activity.ErrorLog("trackdupbab", "dropandcreate 3 $imam")
        super.success(result)
    }

    override fun error(message: String) {
        super.error(message)
        activity.ErrorLog("trackdupbab", "dropandcreate 4 $imam")
        Log.d("Hadits", "items => Error $message")
    }
}
