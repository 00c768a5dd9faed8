/*
 * Puts a query result's rows array into FragmentListHadits and records the row count in
 * MainActivity.totalCari for paging. A null result, a missing rows key or a non-array value each
 * shows the empty row instead.
 */
package com.talberex.hadits

import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

class GetDataIndeksV2Callback(private val activity: MainActivity, private val fragment: FragmentListHadits) : CallbackContext() {
    override fun success(respon: JSONObject?) {

        try {
            if (respon != null) {
                if (!respon.has("rows")) {
                    // pageCari is reset to 0 only when the rows key is absent.
                    activity.pageCari = 0
                    fragment.setEmptyRow()
                } else {
                    // optJSONArray returns null when rows exists but is not an array, and that
                    // case reaches the empty-row branch.
                    val rows: JSONArray? = respon.optJSONArray("rows")
                    if (rows != null) {
                        activity.totalCari = rows.length()
                        fragment.setData(rows)
                    } else {
                        fragment.setEmptyRow()
                    }
                }
            } else {
                fragment.setEmptyRow()
            }
            // hideLoading runs after every branch and again in the catch block.
            activity.hideLoading()
        } catch (e: Exception) {
            activity.hideLoading()
            Log.d("Hadits", e.message!!)
        }
    }
}
