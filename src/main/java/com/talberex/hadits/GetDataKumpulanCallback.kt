/*
 * Shows a query result's rows array in FragmentListKumpulan and stores its length in
 * MainActivity.totalCari. A null result, a missing rows key or a non-array value falls back to
 * setEmptyRow.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONObject

class GetDataKumpulanCallback(private val activity: MainActivity, private val fragment: FragmentListKumpulan) : CallbackContext() {
    override fun success(respon: JSONObject?) {
        // The base success handler runs first, before the result is read.
        super.success()


        try {
            if (respon != null) {
                if (!respon.has("rows")) {
                    // Only a missing rows key resets pageCari to 0.
                    activity.pageCari = 0
                    fragment.setEmptyRow()
                } else {
                    val rows = respon.optJSONArray("rows")
                    if (rows != null) {
                        activity.totalCari = rows.length()
                        // There is no zero-length check here, so an empty array goes to setData
                        // with totalCari set to 0.
                        fragment.setData(rows)
                    } else {
                        fragment.setEmptyRow()
                    }
                }
            } else {
                fragment.setEmptyRow()
            }

            // Loading is hidden on every path, including the catch block.
            activity.hideLoading()
        } catch (e: Exception) {
            Log.d("Hadits", e.message!!)
            activity.hideLoading()
        }
    }
}
