/*
 * Loads a query result's rows array into FragmentListHadits and stores its length in
 * MainActivity.totalCari. It falls back to setEmptyRow for a null result, a missing rows key or a
 * rows value that is not an array.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class GetDataIndeksCallback(private val activity: MainActivity, private val fragment: FragmentListHadits) : CallbackContext() {
    override fun success(respon: JSONObject?) {
        try {
            if (respon != null) {
                if (!respon.has("rows")) {
                    // Only the missing-key case resets pageCari to 0.
                    activity.pageCari = 0
                    fragment.setEmptyRow()
                } else {
                    val rows = respon.optJSONArray("rows")
                    if (rows != null) {
                        activity.totalCari = rows.length()
                        // An empty array still goes to setData, with totalCari set to 0.
                        fragment.setData(rows)
                    } else {
                        fragment.setEmptyRow()
                    }
                }
            } else {
                fragment.setEmptyRow()
            }
            // Loading is hidden on every path, including the catch block below.
            activity.hideLoading()
        } catch (e: Exception) {
            activity.hideLoading()
            Log.d("Hadits", e.message!!)
        }
    }
}
