/*
 * Builds activity.dataSumber from the rows of a source query, indexed by each row's Id and holding
 * Sumber cut at its first comma. After the array is filled, it hides loading on the UI thread
 * unless this is the first run. Any exception only logs the raw result.
 */
package com.talberex.hadits

import android.content.Intent
import android.util.Log
import org.json.JSONObject

class OpenDbSuccess13Callback(val activity: MainActivity): SQLiteCallback() {
    override fun success(jsonObject: JSONObject?) {
        super.success(jsonObject)
        try {
            val rowSumber = jsonObject!!.optJSONArray("rows")
            // One slot more than the row count, so 3 rows allow Ids 0 to 3; a larger Id throws.
            activity.dataSumber = Array(rowSumber.length()+1) { null }
            rowSumber.run {
                for (i in 0 until rowSumber.length()) {
                    val sumber = rowSumber.optJSONObject(i).optString("Sumber")
                    val pos = sumber.indexOf(",")
                    // pos > 0 keeps the whole text when it starts with a comma; for example, "A,
                    // B" becomes "A".
                    val strSumS = if (pos > 0) sumber.substring(
                        0,
                        pos
                    ) else sumber
                    activity.dataSumber!![rowSumber.optJSONObject(i).optInt("Id")] =
                        strSumS
                }


                if (activity.userLocalData!!.isFirstRun.not()) {
                    activity.runOnUiThread {
                        activity.hideLoading()
                    }
                    if (Intent.ACTION_VIEW == activity.notificationAction) {
                        Log.d("Hadits","Buka kitab ${activity.imam}:${activity.noHadits}")
                        activity.runOnUiThread {
                        }
                    }
                }

            }
            }catch (e: Exception) {
                Log.d("Hadits","Data SUmber Mapping "+jsonObject)

            }
    }

}
