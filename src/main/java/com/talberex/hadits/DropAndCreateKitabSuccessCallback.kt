/*
 * Runs base success handling first and then logs trackdupbab step 3 for imam. On error, it runs
 * base handling and logs step 4 plus the message. Neither path calls another step.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class DropAndCreateKitabSuccessCallback(
    private val activity: MainActivity,
    private val imam: String
) :
    SQLiteCallback() {
    override fun success(result: JSONObject?) {
        super.success(result)
        activity.ErrorLog("trackdupbab", "dropandcreatekitab 3 $imam")
    }

    override fun error(message: String) {
        super.error(message)
        activity.ErrorLog("trackdupbab", "dropandcreatekitab 4 $imam")
        Log.d("Hadits", "items => Error $message")
    }
}
