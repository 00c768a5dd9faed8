/*
 * On success, logs trackdupbab step 1 and the size of dataBab for imam. It then calls
 * execDataKitab with imam, mappingByImamResponse, versionData and cb. dataBab is read only for
 * that size in the log. On error it runs base handling, logs step 2 and the message, and calls no
 * further step.
 */
package com.talberex.hadits

import android.util.Log

import com.talberex.hadits.api.response.MappingByImamResponse

class ExecDataBabCallback(
    private val activity: MainActivity,
    private val imam: String,
    private val dataBab: List<*>,
    private val mappingByImamResponse: MappingByImamResponse,
    private val versionData: Int,
    private val cb: CallbackContext
) : SQLiteCallback() {
    override fun success() {
        activity.ErrorLog("trackdupbab", "execDataBab 1 $imam")
        Log.d("Hadits", "items run => size " + dataBab.size + " " + imam + " bab")
        activity.execDataKitab(imam, mappingByImamResponse, versionData, cb)
    }

    override fun error(message: String) {
        super.error(message)
        activity.ErrorLog("trackdupbab", "execDataBab 2 $imam")
        Log.d("Hadits", "items error => $message")
    }
}
