/*
 * Fills FragmentPenanda from a query result's rows array and shares the paging fields pageCari and
 * totalCari with MainActivity. The first page clears earlier items. A missing key, a non-array
 * value or a zero-length array each ends in the fragment's empty state.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class FindPenandaCallback(private val activity: MainActivity, private val fragment: FragmentPenanda) : CallbackContext() {
    override fun success(json: JSONObject?) {
        super.success()
        try {
            if (json != null) {
                if (activity.pageCari == 1) {
                    fragment.clearItem()
                }
                if (!json.has("rows")) {
                    // Only the missing-key case resets pageCari to 0; a null or empty rows array
                    // leaves it as it was.
                    activity.pageCari = 0
                    fragment.emptySearch()
                } else {
                    val serverData = json.optJSONArray("rows")
                    if (serverData != null) {
                        // For example, rows of length 0 stores totalCari 0 and shows emptySearch
                        // rather than passing an empty array to setData.
                        activity.totalCari = serverData.length()
                        if (activity.totalCari == 0) {
                            fragment.emptySearch()
                        } else {
                            fragment.setData(serverData)
                        }
                    } else {
                        fragment.emptySearch()
                    }
                }
            }
            // Progress is turned off after both the data path and the null-json path, and again in
            // the catch block.
            fragment.showProgress(false)
        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
            fragment.showProgress(false)
        }
    }
}
