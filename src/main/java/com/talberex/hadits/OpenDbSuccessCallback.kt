/*
 * Copies each row's jumlahHadist into the DataBuku kept under its id in MainActivity.haditsSetting
 * and stores it again. A failure hides loading, then shows the failed_generated message on the UI
 * thread. A database error hides loading and shows the clear_data message.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class OpenDbSuccessCallback(var activity: MainActivity) : SQLiteCallback() {

    override fun success(jsonObject: JSONObject?) {
        // The !! sits outside the try, so a null result throws without reaching the catch below.
        super.success(jsonObject!!)
        try {
                val rowIndex = jsonObject.optJSONArray("rows")
                for (i in 0 until rowIndex.length()) {
                    val row = rowIndex.optJSONObject(i)
                    // A missing id fails this cast and ends the loop, but earlier rows keep their
                    // updates.
                    val buku = MainActivity.haditsSetting.get(row.optString("id")) as DataBuku
                    Log.d("Hadits", "${row.getString("id")}:${row.getString("jumlahHadist")}")
                    buku.jumlahHadits = row.optInt("jumlahHadist")
                    MainActivity.haditsSetting.put(row.optString("id"), buku)

                }

        } catch (e: Exception) {
            activity.hideLoading()
            e.printStackTrace()
            activity.runOnUiThread {
                activity.showMessage(activity.getString(R.string.app_name_v2),activity.getString(R.string.failed_generated))
            }
        }
    }

    override fun error(jsonObject: JSONObject?) {
        super.error(jsonObject)
        Log.d("Hadits","Error open DB "+jsonObject)
        with(activity) {
            runOnUiThread {
                hideLoading()
                showMessage(getString(R.string.app_name_v2), getString(R.string.clear_data))
            }
        }
    }
}
