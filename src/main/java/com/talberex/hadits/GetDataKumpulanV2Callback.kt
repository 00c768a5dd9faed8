/*
 * Shows a query result's rows array in FragmentListKumpulan and stores its length in
 * MainActivity.totalCari. A null result, a missing rows key or a non-array value falls back to
 * setEmptyRow.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class GetDataKumpulanV2Callback(private val activity: MainActivity, private val fragment: FragmentListKumpulan) : CallbackContext() {
    override fun success(result: JSONObject?) {
        // The base success handler runs before the result is read.
        super.success()
        try {
            if (result != null) {
                if (!result.has("rows")) {
                    activity.pageCari = 0
                    // Only the absent-key case resets pageCari to 0.
                    fragment.setEmptyRow()
                } else {
                    val rowss = result.optJSONArray("rows")
                    if (rowss != null) {
                        activity.totalCari = rowss.length()
                        // An empty array reaches setData as well, with totalCari set to 0.
                        fragment.setData(rowss)
                    } else {
                        fragment.setEmptyRow()
                    }
                }
            } else {
                fragment.setEmptyRow()
            }
            // hideLoading runs after every branch and in the catch block.
            activity.hideLoading()
        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
            activity.hideLoading()
        }
    }
}
