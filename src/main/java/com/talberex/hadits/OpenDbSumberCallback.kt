/*
 * Fills activity.dataSumber, an array indexed by each row's Id that holds its Sumber text up to
 * the first comma, so "A, B" becomes "A".
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class OpenDbSumberCallback(activity: MainActivity) : SQLiteCallback() {
    private val activity: MainActivity
    init {
        this.activity = activity
    }

    override fun success(data: JSONObject?) {
        super.success(data)
        try {
            val sumber = data!!.optJSONArray("rows")
            // Sized as row count plus one, so with 3 rows only Ids 0 to 3 fit. A larger Id throws,
            // and the catch only logs.
            activity.dataSumber = arrayOfNulls(sumber.length() + 1)
            val line2 = sumber.length()
            for (ss in 0 until line2) {
                var key = sumber.optJSONObject(ss).optString("Sumber")
                val d = key.indexOf(",")
                if (d > 0) key = key.substring(0, d)
                activity.dataSumber!![sumber.optJSONObject(ss).getInt("Id")] = key
            }
        } catch (e3: Exception) {
            Log.d("Hadits", "Data SUmber Mapping $data")
        }
    }
}
