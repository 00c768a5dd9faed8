/*
 * Decides from the stored expiry whether the user's purchase is still active and switches read
 * mode on or off to match. The expiry is compared in seconds or in milliseconds depending on its
 * digit count. An active purchase close to expiry gets a reminder, and a lapsed one triggers a
 * product lookup if the in-app check has not finished. Once that check is done, a user who is
 * neither purchased nor renewable is flagged and alerted once inside the grace window; outside it,
 * usage counts are reset. The optional callback is notified last.
 */
package com.talberex.hadits

import android.util.Log
import java.util.Calendar

class CheckProCallback(
    private val mainActivity: MainActivity,
    private val callback: SQLiteCallback?
) : CallbackContext() {

    override fun success() {
        var now = System.currentTimeMillis()
        var cal = Calendar.getInstance()
        val nowTgl = cal.time
        // A second Calendar gives a Date separate from nowTgl, so setting date to the expiry below
        // leaves nowTgl at the current time.
        cal = Calendar.getInstance()
        var date = cal.time
        val purchasedExpires = mainActivity.userLocalData!!.purchaseExpires
        mainActivity.userLocalData!!.onGrace = false
        Log.d("Hadits", "CekPro $now:$purchasedExpires")
        Log.d("Hadits", "CekPro " + mainActivity.userLocalData!!.getBooleanKeyValue("inappgoogle"))
        // A null expiry throws here, before any comparison.
        date.time = purchasedExpires!!
        // A 10-digit expiry is stored in seconds, so compare against the current time in seconds
        if (purchasedExpires.toString().length == 10) {
            // For example, 1700000000 has 10 digits, so now is divided by 1000. A 13-digit
            // millisecond value skips to the direct comparison below.
            now = Math.round((now / 1000).toFloat()).toLong()
            if (now < mainActivity.userLocalData!!.purchaseExpires!!) {


                mainActivity.switchOnReadMode()
                mainActivity.ErrorLog("trackdcheckpro", "ini true 1")
                mainActivity.userLocalData!!.purchased = true

                date.time = purchasedExpires
                val days = mainActivity.dateDiff(date, nowTgl)
                // Only a dateDiff result of 1 or 2 days shows the reminder; 0 and 3 do not.
                if (days <= 2 && days > 0) {
                    mainActivity.showAlert(
                        mainActivity.getString(R.string.app_name),
                        mainActivity.getString(R.string.tenggang_info)
                    )
                }
            } else {

                mainActivity.switchOffReadMode()
                mainActivity.userLocalData!!.purchased = false


                // The product lookup runs only while isDoneCheckInApp is false.
                if (!mainActivity.isDoneCheckInApp) {
                    mainActivity.getAvailableProducts()
                }

            }
        } else {


            if (now < purchasedExpires) {
                mainActivity.ErrorLog("trackdcheckpro", "ini true 2")

                mainActivity.switchOnReadMode()
                mainActivity.userLocalData!!.purchased = true

                date.time = purchasedExpires
                val days = mainActivity.dateDiff(date, nowTgl)
                if (days <= 2 && days > 0) {
                    mainActivity.showAlert(
                        mainActivity.getString(R.string.app_name),
                        mainActivity.getString(R.string.tenggang_info)
                    )
                }


            } else {

                mainActivity.switchOffReadMode()
                mainActivity.userLocalData!!.purchased = false
                mainActivity.userLocalData!!.onGrace = false

                if (!mainActivity.isDoneCheckInApp) {
                    mainActivity.getAvailableProducts()
                }
            }

        }
        // date still holds the expiry set above, so days26 measures the expiry against the current
        // day.
        val days26 = mainActivity.dateDiff(date, nowTgl)
        Log.d(
            "CekPro",
            " Diff $days26:$date:$now:" + mainActivity.isDoneCheckInApp
        )
        if (mainActivity.isDoneCheckInApp) {
            if (!mainActivity.userLocalData!!.isPurchased &&
                !mainActivity.userLocalData!!.isRenewable
            ) {

                // A difference from -7 through 0 counts as grace. For example, -3 sets onGrace,
                // while 1 or -8 falls to the else branch and resets the counts.
                if (days26 <= 0 && days26 >= -7) {
                    mainActivity.userLocalData!!.onGrace = true
                    if (!mainActivity.alertIsShowing) {
                        if (!mainActivity.sudahAlertInGrace) {
                            // alertIsShowing is set before the UI runnable is posted and
                            // sudahAlertInGrace is set inside it, so later calls show no second
                            // grace alert.
                            mainActivity.alertIsShowing = true
                            mainActivity.runOnUiThread(Runnable {
                                val cal7 = Calendar.getInstance()
                                cal7.time = date
                                // The alert shows the end of grace as the expiry plus seven days.
                                cal7.add(
                                    Calendar.DAY_OF_MONTH,
                                    7
                                )
                                mainActivity.sudahAlertInGrace = true
                                mainActivity.showAlert(
                                    mainActivity.getString(R.string.subs_alert),
                                    mainActivity.getString(
                                        R.string.info_tenggang,
                                        MainActivity.getDate(cal7.time.time, "dd/MM/yyyy kk:mm:ss")
                                    )
                                )

                            })
                        }
                    }
                } else {
                    mainActivity.userLocalData!!.posterCount = 10
                    mainActivity.userLocalData!!.haditsPilihanCount = 2
                    mainActivity.userLocalData!!.lastReadCount = 2
                }
            }
        }





        // The callback runs after every branch above, possibly before a posted grace alert has
        // actually appeared.
        if (callback != null) {
            callback!!.success()
        }
    }
}
