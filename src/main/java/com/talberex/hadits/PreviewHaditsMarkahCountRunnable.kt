/*
 * Runs on the UI thread with a note query result: it clears the fragment's popupIsVisible flag,
 * then shows the note icon on frKitab if the rows array has an entry.
 */
package com.talberex.hadits

import org.json.JSONArray
import org.json.JSONObject

internal class PreviewHaditsMarkahCountRunnable internal constructor(
    private val fragment: FragmentKitab,
    private val result: JSONObject?
) : Runnable {
    override fun run() {
        try {
            fragment.popupIsVisible = false
            if (result != null && !result.isNull("rows")) {
                val jsonArray: JSONArray = result.getJSONArray("rows")
                if (jsonArray != null) {//cek jika ada Catatan
                    if (jsonArray.length() > 0) {
                        // Only the first row is used; optString gives an empty string when catatan
                        // is absent.
                        val mJSonArray: JSONObject = jsonArray.optJSONObject(0)
                        val mValue: String = mJSonArray.optString("catatan")
                        fragment.viewCatatanIcon(fragment.frKitab, mValue)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
