/*
 * After the base success step runs, a pro activity gets RestoreToastRunnable on the UI thread.
 * Otherwise getInAppPurchase is called on the current thread, and RestoreResultCallbackB handles
 * its result.
 */
package com.talberex.hadits

class RestoreSqliteCallback(private val purchase: FragmentPurchase) : SQLiteCallback() {
    override fun success() {
        super.success()
            if(purchase.activity_2!!.isPro) {
                purchase.activity_2!!.runOnUiThread(RestoreToastRunnable(purchase))
            } else {
                purchase.activity_2!!.getInAppPurchase(RestoreResultCallbackB(purchase))
            }
    }

}
