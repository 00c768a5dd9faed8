/*
 * Reads a total from the first result row and accepts the install only when it reaches 62169.
 * Below that, it hides loading and shows the install_not_done message on the UI thread. Otherwise,
 * it clears checkingTotal and loadDB, marks dataIndeksCreated, switches the splash controls to
 * tvLanjutkan and refreshes page five's text, then calls openHaditsHarian.
 */
package com.talberex.hadits

import android.util.Log
import android.view.View
import org.json.JSONObject

class OpenDbSuccess18Callback(var activity: MainActivity) : SQLiteCallback() {
    override fun success(jsonObject: JSONObject?) {
        super.success(jsonObject)
        try {
            val row = jsonObject!!.optJSONArray("rows").optJSONObject(0)
            // optInt gives 0 for a missing total, so 62168 or a missing column fails, while 62169
            // passes.
            if (row.optInt("total")<62169) {
                with(activity) {
                    runOnUiThread {
                        hideLoading()
                        showMessage(
                            getString(R.string.install_not_done),
                            getString(R.string.failed_generated)
                        )
                    }

                }

            } else {
                this.activity.apply {
                    // These flags are set on the callback's thread, before the UI block below
                    // runs.
                    userLocalData!!.checkingTotal = false
                    Log.d("Hadits","Running tx1 11 ")
                    loadDB = false
                    runOnUiThread {
                        hideLoading()
                        try{
                            Log.d("Hadits","Running tx1 12 ")
                            dataIndeksCreated = true
                            // The splash changes happen only when both splash objects exist; a
                            // null view inside throws and is just logged.
                            if (splashScreen != null&&FragmentSplashScreen.fragmentSplashPage5 !=null) {
                                Log.d("Hadits","Running tx1 13 ")
                                try {
                                    splashScreen!!.mNext!!.visibility = View.GONE
                                    splashScreen!!.doneText!!.visibility = View.GONE
                                    splashScreen!!.tvLanjutkan!!.visibility = View.VISIBLE
                                    FragmentSplashScreen.fragmentSplashPage5!!.updateText()
                                    FragmentSplashScreen.bottomBar!!.visibility = View.GONE

                                }catch (e:Exception){
                                    Log.d("Hadits","Splash "+e.message)
                                }
                            }
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }

                    // This is called outside runOnUiThread, so off the UI thread it may run before
                    // the splash updates.
                    openHaditsHarian()

                }
            }

        }catch (e: Exception) {
            // A null result or an empty rows array ends up here and is only printed.
            e.printStackTrace()
        }
    }
}
