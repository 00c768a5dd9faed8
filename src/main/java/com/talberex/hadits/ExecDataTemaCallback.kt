/*
 * Reports how a SQLite run over one imam's theme list ended. On success it logs and passes the
 * mapping response's releasedate to cb. On error it runs the base handling and then only logs, so
 * cb gets no reply.
 */
package com.talberex.hadits

import android.util.Log

import com.talberex.hadits.api.response.MappingByImamResponse

internal class ExecDataTemaCallback(private val activity: MainActivity, private val imam: String, private val dataTema: List<*>, private val cb: CallbackContext, private val mappingByImamResponse: MappingByImamResponse) : SQLiteCallback() {
    override fun success() {
        activity.ErrorLog("trackdupbab", "execDataTema 1 $imam")
        Log.d("Hadits", "items run => size " + dataTema.size +" "+ imam +" tema")
        cb.success(mappingByImamResponse.releasedate)
    }

    override fun error(message: String) {
        super.error(message)
        activity.ErrorLog("trackdupbab", "execDataTema 2 $imam")
        Log.d("Hadits", "items error => $message")

    }
}
