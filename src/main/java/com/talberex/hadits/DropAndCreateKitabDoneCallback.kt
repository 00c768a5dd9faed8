/*
 * On success, logs trackdupbab step 5 for imam and passes imam and cb on to deleteTema. On error,
 * it runs base handling, then logs step 6 and the message without calling anything further.
 */
package com.talberex.hadits

import android.util.Log

class DropAndCreateKitabDoneCallback(
    private val activity: MainActivity,
    private val imam: String,
    private val cb: CallbackContext
) : SQLiteCallback() {
    override fun success() {
        Log.d("Hadits", "items run => ")
        activity.ErrorLog("trackdupbab", "dropandcreatekitab 5 $imam")
        activity.deleteTema(imam, cb)
    }

    override fun error(message: String) {
        super.error(message)
        activity.ErrorLog("trackdupbab", "dropandcreatekitab 6 $imam")
        Log.d("Hadits", "items error => $message")
    }
}
