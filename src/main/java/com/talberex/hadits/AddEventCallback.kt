/*
 * Logs the outcome of an add-event request. Only on success does it report the panel opening to
 * tracking, sending a null imam as an empty string.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class AddEventCallback(
    private val event: String,
    private val mainActivity: MainActivity,
    private val imam: String?,
    private val nohadits: Int
) : CallbackContext() {


    override fun success(json: JSONObject?) {
        Log.d("addEvent", "" + json)
        Log.d("trackopenpanel", "berhasil $json evenntya $event")
        mainActivity.trackOpenPanel(imam ?: "", nohadits.toString(), event)
    }

    override fun error(s: String?) {
        super.error(s)
        Log.d("trackopenpanel", "gagal $s")
    }
}
