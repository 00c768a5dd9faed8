/*
 * On success, logs the dataKitab size for imam, then passes imam, mappingByImamResponse,
 * versionData and cb to execDataTema. dataKitab is used only for that log line. On error, it runs
 * base handling and logs the message without calling any next step.
 */
package com.talberex.hadits

import android.util.Log

import com.talberex.hadits.api.response.MappingByImamResponse

class ExecDataKitabCallback(
    private val dataKitab: List<*>,
    private val imam: String,
    private val activity: MainActivity,
    private val mappingByImamResponse: MappingByImamResponse,
    private val versionData: Int,
    private val cb: CallbackContext
) : SQLiteCallback() {
    override fun success() {
        Log.d("Hadits", "items run => size " + dataKitab.size + " " + imam + " kitab")
        activity.execDataTema(imam, mappingByImamResponse, versionData, cb)
    }

    override fun error(message: String) {
        super.error(message)
        Log.d("Hadits", "items error => $message")
    }
}
