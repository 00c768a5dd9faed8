/*
 * Forwards a version-check response to cb and turns off the activity's progress indicator, logging
 * the response beside lastVersion. A null result throws at the log line, so cb receives an error
 * carrying the exception message instead.
 */
package com.talberex.hadits

import android.util.Log

import kotlin.jvm.internal.Ref

import org.json.JSONObject

internal class GetLastVersiDataCallback
(private val lastVersion: Ref.ObjectRef<String>, private val cb: CallbackContext, private val activity: MainActivity) : CallbackContext() {

    override fun success(result: JSONObject?) {
        try {
            Log.d("UPDATE", lastVersion.element.toString() + ":" + result!!)
            cb.success(result)
            activity.showProgress(false)

        } catch (e: Exception) {
            e.printStackTrace()
            cb.error(e.message)
            activity.showProgress(false)
        }
    }
}
