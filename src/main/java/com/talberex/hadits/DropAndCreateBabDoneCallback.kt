/*
 * On success, logs trackdupbab step 5 for imam and then calls dropandcreateKitab with the same
 * imam and cb. On error, it runs base handling and logs step 6 and the message, starting no next
 * call.
 */
package com.talberex.hadits

import android.util.Log

class DropAndCreateBabDoneCallback(
    private val activity: MainActivity,
    private val imam: String,
    private val cb: CallbackContext
) : SQLiteCallback() {
    override fun success() {
        Log.d("Hadits", "items run => ")
        activity.ErrorLog("trackdupbab", "dropandcreate 5 $imam")
        activity.dropandcreateKitab(imam, cb)
    }

    override fun error(message: String) {
        super.error(message)
        activity.ErrorLog("trackdupbab", "dropandcreate 6 $imam")
        Log.d("Hadits", "items error => $message")
    }
}
