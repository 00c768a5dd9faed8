/*
 * Forwards the note lookup result to PreviewHaditsMarkahCountRunnable on the UI thread; the log is
 * written after posting, not after the runnable runs.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

internal class PreviewHaditsMarkahCountCallback(private val fragment: FragmentKitab) : SQLiteCallback() {

    override fun success(result: JSONObject?) {
        fragment.mainActivity!!.runOnUiThread(PreviewHaditsMarkahCountRunnable(fragment, result))
        Log.d(FragmentKitab.TAG, "End Preview Markah")
    }
}
