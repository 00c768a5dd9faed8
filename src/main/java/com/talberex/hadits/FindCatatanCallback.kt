/*
 * Fills FragmentCatatan from a query result that holds a rows array, using MainActivity's paging
 * fields. On page 1 the fragment's items are cleared first, and the number of rows is stored in
 * totalCari.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class FindCatatanCallback(private val activity: MainActivity, private val fragment: FragmentCatatan) : CallbackContext() {
    override fun success(json: JSONObject?) {
        super.success()
        try {
            if (json != null) {
                if (activity.pageCari == 1) fragment.clearItem()
                if (!json.has("rows")) {
                    // A result with no rows key resets pageCari to 0 and shows the empty state.
                    activity.pageCari = 0
                    fragment.emptySearch()
                } else {
                    val rows = json.optJSONArray("rows")
                    if (rows != null) {
                        activity.totalCari = rows.length()
                        // An empty array, with length 0, sets totalCari to 0 and shows the empty
                        // state instead of calling setData.
                        if (activity.totalCari == 0) fragment.emptySearch() else {
                            fragment.setData(rows)
                        }
                    } else {
                        fragment.emptySearch()
                    }
                }
            }
            // Progress is turned off on every path, including a null json and the catch block
            // below.
            fragment.showProgress(false)
        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
            fragment.showProgress(false)
        }
    }

}
