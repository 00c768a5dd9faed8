/*
 * Handles a successful SQLite result by hiding the loading popup, setting dataIndeksCreated to
 * false and storing isFTS5 as false. It then runs generateFTS2 on the UI thread. The error handler
 * does nothing.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class ConfirmReindexingCallback(private val activity: MainActivity) : SQLiteCallback() {

    override fun success(result: JSONObject?) {
        Log.d("Hadits", "hadits_all delete complete")
        activity.hideLoadingPopup()

        activity.dataIndeksCreated = false
        activity.userLocalData!!.storeKeyValue("isFTS5", false)
        activity.dataIndeksCreated = false
        activity.userLocalData!!.storeKeyValue("isFTS5", false)
        Log.d("Hadits", "hadits_all starting generate FTS2")
        activity.runOnUiThread { activity.generateFTS2() }
    }

    override fun error(result: JSONObject?) {
    }
}
