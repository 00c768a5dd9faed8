/*
 * Runs the second step of building the hadits_all search table without restarting the activity.
 * After the first transaction succeeds, it copies had_agregat rows into hadits_all in a new
 * transaction started on the UI thread. Each outcome dismisses alertProgress, hides loading and
 * cancels timerFTS, then sets it to null. Success clears loadDB, marks the index as created, calls
 * updateContent and stores the indexing flags. Failures show failed_generated and report the JSON
 * through kirimError.
 */
package com.talberex.hadits

import android.os.Build
import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

class GenerateFtsCallback(private val activity: MainActivity) : SQLiteCallback() {
    override fun success(json: JSONObject?) {
        Log.d("Hadits", "Running tx21")
        activity.runOnUiThread {
            // A separate transaction performs the copy, so it starts only after the first step has
            // reported success.
            val tx = SQLiteTransaction(activity.database!!)
            tx.executeSql("insert into hadits_all select imam, NoHdt, Isi_Arab, Isi_Indonesia, Isi_Arab_Gundul, Isi_English from had_agregat", JSONArray(), object : SQLiteCallback() {
                override fun success(json: JSONObject?) {
                    Log.d("Hadits", "Running tx3")
                    activity.runOnUiThread {
                        activity.hideLoading()
                        try {
                            // The try block stops at the first step that throws; for example, a
                            // null alertProgress skips every flag below and the timer cancel, and
                            // only a stack trace is printed.
                            activity.alertProgress!!.dismiss()
                            activity.loadDB = false
                            activity.dataIndeksCreated = true
                            activity.timerFTS!!.cancel()
                            activity.timerFTS = null
                            // isFTS5 is recorded only on API 24 (Android N) or later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                activity.userLocalData!!.storeKeyValue("isFTS5", true)
                            }
                            // updateContent runs before isIndexingDone and isNotComplete are
                            // stored.
                            activity.updateContent()
                            activity.userLocalData!!.storeKeyValue("isIndexingDone", true)
                            activity.userLocalData!!.storeKeyValue("isNotComplete", false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun error(json: JSONObject?) {
                    Log.d("Hadits", "Error Running tx3")
                    activity.runOnUiThread {
                        activity.hideLoading()
                        try {
                            activity.alertProgress!!.dismiss()
                            activity.loadDB = false
                            // After a failed copy, loadDB and dataIndeksCreated are both false, so
                            // the index counts as not loading and not built.
                            activity.dataIndeksCreated = false
                            activity.showMessage(activity.getString(R.string.app_name_v2), activity.getString(R.string.failed_generated))
                            activity.kirimError("FTS Create Error => $json")
                            activity.timerFTS!!.cancel()
                            activity.timerFTS = null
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
     * If the first step fails, loadDB and dataIndeksCreated keep their values, and no try
     * surrounds these steps.
     */
    override fun error(json: JSONObject?) {
        activity.runOnUiThread {
            activity.alertProgress!!.dismiss()
            activity.hideLoading()
            activity.showMessage(activity.getString(R.string.app_name_v2), activity.getString(R.string.failed_generated))
            activity.kirimError("FTS Create Error => $json")
            activity.timerFTS!!.cancel()
            activity.timerFTS = null
        }
    }
}
