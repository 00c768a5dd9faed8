/*
 * Copies each result row's jumlahHadist into the DataBuku stored under that row's id in
 * MainActivity.haditsSetting, then stores the entry again. Any failure ends the loop, hides
 * loading on the UI thread and shows the failed_incomplete message. An object error hides loading,
 * while a string error only logs.
 */
package com.talberex.hadits

import android.util.Log
import org.json.JSONObject

class OpenDbSuccess12Callback(var activity: MainActivity) : SQLiteCallback() {

    override fun success(jsonObject: JSONObject?) {
        super.success(jsonObject)
        try {
            Log.d("Hadits","Jumlah Hadits")
            // A null result or a missing rows array throws here and goes to the catch.
            val rowIndex = jsonObject!!.optJSONArray("rows")
            for (i in 0 until rowIndex.length()) {
                val row = rowIndex.optJSONObject(i)
                // An id missing from haditsSetting fails this cast, so earlier rows keep their new
                // counts and later rows are skipped.
                val buku = MainActivity.haditsSetting.get(row.optString("id")) as DataBuku
                Log.d("Hadits","Jumlah Hadits => ${row.getString("id")}:${row.getString("jumlahHadist")}")
                // optInt gives 0 when jumlahHadist is missing or not numeric.
                buku.jumlahHadits = row.optInt("jumlahHadist")
                MainActivity.haditsSetting.put(row.optString("id"), buku)

            }

        }catch (e:Exception){
            e.printStackTrace()
            activity.runOnUiThread {
                activity.hideLoading()
                activity.showMessage(activity.getString(R.string.app_name_v2),activity.getString(R.string.failed_incomplete))
            }

        }

    }

    override fun error(jsonObject: JSONObject?) {
        super.error(jsonObject)
        Log.d("Hadits","Error open DB "+jsonObject)
        Log.d("Hadits","Error open kesatu")

        with(activity){
            runOnUiThread {
                hideLoading()
            }
        }
    }
    /**
     * This variant only logs and leaves the loading indicator alone.
     */
    override fun error(message: String) {
        super.error(message)
        Log.d("Hadits","Error String open DB "+message)

    }

}
