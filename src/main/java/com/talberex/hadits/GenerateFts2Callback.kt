/*
 * Runs the second step of building the hadits_all search table. Once the first transaction
 * succeeds, it copies every had_agregat row into hadits_all in a new transaction started on the UI
 * thread. On success it marks indexing as done in MainActivity and userLocalData, sets firstAlert
 * in the userDetails preferences and restarts the activity. Either failure hides the loading
 * popup, shows failed_generated and reports the error JSON through kirimError.
 */
package com.talberex.hadits

import android.content.Context
import android.os.Build
import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

class GenerateFts2Callback(private val activity: MainActivity) : SQLiteCallback() {
    override fun success(json: JSONObject?) {
        Log.d("Hadits", "hadits_all Running tx21")
        activity.runOnUiThread {
            // A fresh transaction on activity.database runs the copy; the json from the first step
            // is not used.
            val tx = SQLiteTransaction(activity.database!!)
            // The insert has no placeholders, so an empty JSONArray is passed as its arguments.
            tx.executeSql("insert into hadits_all select imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English from had_agregat", JSONArray(), object : SQLiteCallback() {
                override fun success(json: JSONObject?) {
                    Log.d("Hadits", "hadits_all Running tx3")
                    activity.runOnUiThread {
                        try {
                            Log.d("Hadits", "hadits_all done")
                            activity.loadDB = false
                            activity.dataIndeksCreated = true
                            // isFTS5 is stored only on API 24 (Android N) and above; on older
                            // devices that key is not written.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                activity.userLocalData!!.storeKeyValue("isFTS5", true)
                            }
                            val prefs = activity.applicationContext.getSharedPreferences("userDetails", Context.MODE_PRIVATE)
                            val editor = prefs.edit()
                            editor.putBoolean("firstAlert", true)
                            // commit writes synchronously, so firstAlert is stored before the
                            // flags below and the restart.
                            editor.commit()
                            activity.userLocalData!!.storeKeyValue("isIndexingDone", true)
                            activity.userLocalData!!.storeKeyValue("isNotComplete", false)
                            // The restart comes last, after every flag is stored; an exception
                            // earlier in the try skips it and is only logged.
                            activity.restartAcitivty(false)
                        } catch (e: Exception) {
                            Log.e("Hadits", "hadits_all fafiled " + e.message)
                        }
                    }
                }

                override fun error(json: JSONObject?) {
                    Log.d("Hadits", "Error Running tx3")
                    activity.runOnUiThread {
                        activity.hideLoadingPopup()
                        try {
                            activity.loadDB = false
                            // dataIndeksCreated is set to false so the index is not treated as
                            // built after a failed copy.
                            activity.dataIndeksCreated = false
                            activity.showMessage(activity.getString(R.string.app_name_v2), activity.getString(R.string.failed_generated))
                            activity.kirimError("hadits_all FTS Create Error => $json")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
            tx.run(null)
        }

    }

    /**
     * If the first step fails, the copy into hadits_all never runs, and loadDB and
     * dataIndeksCreated are left unchanged.
     */
    override fun error(json: JSONObject?) {
        activity.runOnUiThread {
            activity.hideLoadingPopup()
            activity.showMessage(activity.getString(R.string.app_name_v2), activity.getString(R.string.failed_generated))
            activity.kirimError("FTS Create Error => $json")
        }
    }
}
