/*
 * Decides what MainActivity does once the database opens, based on the "rows" array in the query
 * result. An empty result clears loadDB and dataIndeksCreated, hides the loading view and, when
 * the page 5 splash fragment exists, swaps the splash buttons so tvLanjutkan shows. A non-empty
 * result marks the index as created. It then either counts hadits_all rows through
 * OpenDbSuccess18Callback or opens the daily hadits screen. All view changes are posted through
 * runOnUiThread.
 */
package com.talberex.hadits

import android.util.Log
import android.view.View
import org.json.JSONArray
import org.json.JSONObject

class OpenDbCallback18(activity: MainActivity) : SQLiteCallback() {
    private val activity: MainActivity

    init {
        this.activity = activity
    }

    /**
     * On error only the loading view is hidden; the activity flags are left as they were.
     */
    override fun error(data:JSONObject?){
        super.error(data)
        activity.runOnUiThread {
            activity.hideLoading()
        }
    }

    override fun success(data: JSONObject?) {
        super.success(data)
        try {
            Log.d("Hadits", "Running tx1 " + data)
            val rows = data!!.optJSONArray("rows")
            // Zero rows takes the empty branch, and the return right after posting the UI work
            // means neither the count query nor openHaditsHarian runs.
            if (rows.length()==0){
                Log.d(
                    "Hadits",
                    "Running tx2"
                )
                activity.runOnUiThread {
                    activity.loadDB = false
                    activity.dataIndeksCreated = (false)
                    activity.hideLoading()

                    //tidak ada data,klo splashscreen page 5 create int db
                    if (activity.splashScreen != null && FragmentSplashScreen.fragmentSplashPage5 != null) {
                        // If any splash view is null, the exception is only logged, and visibility
                        // changes made before it stay applied.
                        try {
                            activity.splashScreen!!.mNext!!.visibility=View.GONE
                            activity.splashScreen!!.doneText!!.visibility=View.GONE
                            activity.splashScreen!!.tvLanjutkan!!.visibility=View.VISIBLE
                            FragmentSplashScreen.fragmentSplashPage5!!.updateText()
                            FragmentSplashScreen.bottomBar!!.visibility=View.GONE

                        } catch (e2: Exception) {
                            Log.d("Hadits", "Splash " + e2.message)
                        }
                    }
                }
                return
            }

            activity.dataIndeksCreated = (true)
            //cvek data table
            if (activity.userLocalData!!.isFirstCheckingTotal) {
                val sqLiteTransaction1 = SQLiteTransaction(activity.database!!)
                val sqLiteCallback1 = OpenDbSuccess18Callback(activity)
                sqLiteTransaction1.executeSql(
                    "select count(*) as total from  hadits_all ",
                    JSONArray(),
                    sqLiteCallback1
                )
                sqLiteTransaction1.run(null)
            } else {
               activity.openHaditsHarian()
            }
        } catch (e: Exception) {
            Log.e("Hadits", e.message!!)
        }

    }
}
