/*
 * Receives the answer of a counting query, stores the number of rows that came back in the
 * fragment's totalFree, and logs that count through the activity.
 */
package com.talberex.hadits

import org.json.JSONObject

class StartFindCountCallback(private val fragment: FragmentPencarian?,private val activity : MainActivity) : CallbackContext() {
    override fun success(result: JSONObject?) {
        // Absent or null rows leave totalFree unchanged.
        if (!result!!.isNull("rows")) {
            val rows = result.optJSONArray("rows")
            // totalFree is the raw row count, before any filtering.
            fragment!!.totalFree = rows.length()

            activity.ErrorLog("trackdadhepanjang","ini "+rows.length())
        }
    }
}
