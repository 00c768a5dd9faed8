/*
 * Callback for the penanda query. It logs, then hands the result, which may be null, to
 * PreviewPenandaRunnable on the UI thread.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class PreviewPenandaCallback(private val fragment: FragmentKitab) : SQLiteCallback() {

    override fun success(result: JSONObject?) {
        Log.d(FragmentKitab.TAG, "Preview Penanda")
        fragment.mainActivity!!.runOnUiThread(PreviewPenandaRunnable(fragment, result))
    }
}
